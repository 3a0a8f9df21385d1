/*
 * Stand-in for the maker's com.priretec.util.CFile, which cannot be had: only the file copy that
 * the backup tool calls.
 */
package com.priretec.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CFile {

	/**
	 * Writes the whole stream into the file, replacing what the file held.
	 */
	public static void copy(File dest, InputStream in) throws IOException {
		Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

}
