/*
 * Checked exception for a config file that cannot be read or names an unusable archive folder;
 * its constructors pass message and cause straight to Exception.
 */
package com.priretec.backup.tool;

public class ConfigException extends Exception {

	private static final long serialVersionUID = -2436521879330417365L;

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}

}
