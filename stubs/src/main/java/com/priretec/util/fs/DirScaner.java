/*
 * Stand-in for the maker's com.priretec.util.fs.DirScaner, which cannot be had: finds the files
 * under a base folder that match Ant-style masks (db/**, docs/*.txt), handing the work on to Ant's
 * DirectoryScanner.
 */
package com.priretec.util.fs;

import java.io.File;

import org.apache.tools.ant.DirectoryScanner;

public class DirScaner {

	private DirectoryScanner scanner = new DirectoryScanner();

	public void setBasedir(File basedir) {
		scanner.setBasedir(basedir);
	}

	public void setCaseInsensitive(boolean caseInsensitive) {
		scanner.setCaseSensitive(!caseInsensitive);
	}

	public void setIncludes(String[] includes) {
		scanner.setIncludes(includes);
	}

	public void scan() {
		scanner.scan();
	}

	/**
	 * @return the matched files, as paths relative to the base folder
	 */
	public String[] getIncludedFiles() {
		return scanner.getIncludedFiles();
	}

}
