/*
 * Stand-in for the maker's com.priretec.util.CodepagePrintStream, which cannot be had: a print
 * stream that writes its text to another stream in the given code page (Cp866 for a Windows
 * console).
 */
package com.priretec.util;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

public class CodepagePrintStream extends PrintStream {

	public CodepagePrintStream(PrintStream out, String encoding) throws UnsupportedEncodingException {
		super(out, true, encoding);
	}

}
