/*
 * Checks that ConfigHelper reads every config value, that a saved config reads back the same
 * through byte streams, and what the empty config holds.
 */
package com.priretec.backup.tool;

import static org.junit.Assert.assertEquals;

import com.priretec.backup.tool.config.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Flattens a config into its six single values followed by each include mask in order, so
	 * whole configs compare with one assertEquals.
	 */
	private static List<String> values(Config config) {
		List<String> result = new ArrayList<String>(Arrays.asList(config.getDbPath(), config.getLogfile().getFile(), config.getLogfile().getLevellog(),
				config.getArchive().getPath(), config.getArchive().getFileNameTemplate(), config.getArchive().getLevelPack()));
		for (Config.Archive.Files files : config.getArchive().getFiles()) {
			result.add(files.getInclude());
		}
		return result;
	}

	@Test
	public void loadSaveAndEmptyTemplate() throws Exception {
		Config config = ConfigHelper.load(TestSupport.writeConfig(tmp.newFile("config.xml"), "db/base.mdb", "backup", "db/**", "docs/*.txt"));
		List<String> expected = Arrays.asList("db/base.mdb", "logs/backup.log", "INFO", "backup", "'backup_'yyyyMMdd_HHmmss'.zip'", "9", "db/**", "docs/*.txt");
		assertEquals(expected, values(config));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ConfigHelper.save(config, out);
		assertEquals(expected, values(ConfigHelper.load(new ByteArrayInputStream(out.toByteArray()))));

		// The empty config holds empty strings everywhere except a null log level, and exactly one
		// include mask, itself empty.
		assertEquals(Arrays.asList("", "", null, "", "", "", ""), values(ConfigHelper.getEmpty()));
	}

}
