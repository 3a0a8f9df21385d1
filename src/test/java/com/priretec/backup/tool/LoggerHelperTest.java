/*
 * Checks the log4j properties built from a config's logfile section and that reset puts them into
 * effect.
 */
package com.priretec.backup.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priretec.backup.tool.config.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void configSetsLevelAndFileAndResetLogsThere() throws Exception {
		File workDir = tmp.getRoot();
		Config config = new Config();
		config.setLogfile(new Config.Logfile());
		config.getLogfile().setFile("logs/test.log");
		config.getLogfile().setLevellog("DEBUG");

		Properties properties = LoggerHelper.getConfiguredProperties(workDir, config);
		// The config's level heads the root category, followed by the console and file appenders,
		// and the log file path is resolved under the work folder.
		assertEquals("DEBUG,console,file", properties.get("log4j.rootCategory"));
		File logFile = new File(workDir, "logs/test.log");
		assertEquals(logFile.getAbsolutePath(), properties.get("log4j.appender.file.file"));

		config.getLogfile().setFile(" ");
		// A blank file name falls back to a default name, left relative rather than resolved under
		// the work folder.
		assertEquals("backup_tool_default.log", LoggerHelper.getConfiguredProperties(workDir, config).get("log4j.appender.file.file"));

		config.getLogfile().setFile("logs/test.log");
		LoggerHelper.reset(workDir, config);
		Logger.getLogger(getClass()).debug("debug line of LoggerHelperTest");
		// After reset a DEBUG line reaches the configured file, so both the level and the path
		// took effect.
		assertTrue(new String(Files.readAllBytes(logFile.toPath())).contains("debug line of LoggerHelperTest"));
	}

}
