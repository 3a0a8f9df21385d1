/*
 * Checked exception whose four constructors pass message and cause straight to Exception.
 */
package com.priretec.backup.tool;

public class OptimimizationDbException extends Exception {

	private static final long serialVersionUID = 7165256714033023425L;

	public OptimimizationDbException() {
		super();
	}

	public OptimimizationDbException(String message) {
		super(message);
	}

	public OptimimizationDbException(Throwable cause) {
		super(cause);
	}

	public OptimimizationDbException(String message, Throwable cause) {
		super(message, cause);
	}

}
