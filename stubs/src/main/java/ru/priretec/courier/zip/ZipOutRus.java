/*
 * Stand-in for the maker's ru.priretec.courier.zip.ZipOutRus, which cannot be had: a zip stream
 * that writes entry names in Cp866, so Russian file names read right in Windows archivers.
 */
package ru.priretec.courier.zip;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipOutputStream;

public class ZipOutRus extends ZipOutputStream {

	public ZipOutRus(OutputStream out) {
		super(out, Charset.forName("Cp866"));
	}

}
