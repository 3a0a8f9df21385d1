/*
 * Builds log4j settings from a bundled defaults file and overlays the level and log file name from
 * a Config. reset applies the result, but only when no log4j.configuration system property has
 * been given. Main calls it first with nulls, so only the defaults, console encoding and default
 * file name apply.
 */
package com.priretec.backup.tool;

import com.priretec.backup.tool.config.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;

public final class LoggerHelper {

	private static final String DEFAULT_LOG4J_PROPERTIES = "com/priretec/backup/tool/config/logger/defaultlog4j.properties";
	
	public static final Properties getDefaultProperties()  throws IOException {
		Properties result = new Properties();
		InputStream inputSream =ClassLoader.getSystemResourceAsStream(DEFAULT_LOG4J_PROPERTIES);
		try {
			result.load(inputSream);
		} finally {
			if (inputSream!=null) inputSream.close();
		}
		return result;
	}
	
	public static final Properties getConfiguredProperties(File workingDir, Config config) throws IOException {
		Properties result = getDefaultProperties();
		// Uses the same system property and Cp866 default as the console streams set up in Main.
		result.put("log4j.appender.console.encoding", System.getProperty("console.encoding", "Cp866"));
		// Only a non-blank level overrides the root category, which becomes
		// "<level>,console,file"; for example "DEBUG" gives "DEBUG,console,file".
		if (config!=null && config.getLogfile().getLevellog()!=null && !config.getLogfile().getLevellog().matches("\\s*")) {
			result.put("log4j.rootCategory",config.getLogfile().getLevellog() + ",console,file" );
		}
		String fileNamePattern ="backup_tool_default.log"; 
		// A whitespace-only file name keeps the default name.
		if (config!=null && !config.getLogfile().getFile().matches("\\s*")) {
			if (workingDir==null) {
				fileNamePattern = config.getLogfile().getFile();
			} else {
				if (new File(config.getLogfile().getFile()).isAbsolute()) {
					fileNamePattern = config.getLogfile().getFile();
				} else {
					// A relative name is resolved against workingDir and its backslashes become
					// forward slashes; for example work dir C:\bk with logs\a.log gives
					// C:/bk/logs/a.log.
					fileNamePattern = new File(workingDir,config.getLogfile().getFile()).getAbsolutePath().replaceAll("[\\\\]", "/");
				}
			}
		}
		result.put("log4j.appender.file.file",fileNamePattern );
		return result;
	}
	
	public static final void reset(File workingDir, Config config) throws IOException {
		String cfg = System.getProperty("log4j.configuration");
		// An external log4j configuration always wins, so nothing is reset or overwritten.
		if (cfg==null) {
			// Clearing existing appenders first prevents a second call from adding duplicate
			// console and file appenders.
			LogManager.resetConfiguration();
			Properties properties = getConfiguredProperties(workingDir, config);
			PropertyConfigurator.configure( properties );
		}
	}
	
}
