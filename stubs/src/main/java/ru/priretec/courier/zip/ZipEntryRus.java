/*
 * Stand-in for the maker's ru.priretec.courier.zip.ZipEntryRus, which cannot be had: an entry of
 * ZipOutRus, whose name that stream writes in Cp866.
 */
package ru.priretec.courier.zip;

import java.util.zip.ZipEntry;

public class ZipEntryRus extends ZipEntry {

	public ZipEntryRus(String name) {
		super(name);
	}

}
