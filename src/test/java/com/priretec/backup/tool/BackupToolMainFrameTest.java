/*
 * Drives a real BackupToolMainFrame built on the Swing event thread over a temporary work folder
 * holding a config and its archive folder. Components are found by position: text fields 0 to 2
 * show the work folder, the config file and the archive folder, buttons 0 to 2 change them, and
 * the last button writes the chosen archive folder back. The tests check the shown paths after
 * each change, what is saved on exit and which configs the constructor refuses.
 */
package com.priretec.backup.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BackupToolMainFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File workDir;
	private File config;
	private BackupToolMainFrame frame;
	private List<JTextField> fields;
	private List<JButton> buttons;

	@Before
	public void openFrame() throws Exception {
		workDir = tmp.getRoot();
		tmp.newFolder("backup");
		config = TestSupport.writeConfig(tmp.newFile("config.xml"), "db/base.mdb", "backup", "docs/*.txt");
		// The frame is built on the event thread, and the component lists are taken once, so their
		// indexes stay fixed for each test.
		frame = TestSupport.onEdt(() -> new BackupToolMainFrame(workDir, config));
		fields = TestSupport.components(frame.getContentPane(), JTextField.class);
		buttons = TestSupport.components(frame.getContentPane(), JButton.class);
	}

	@After
	public void disposeFrame() throws Exception {
		TestSupport.onEdt(() -> {
			frame.dispose();
			return null;
		});
	}

	@Test
	public void changeButtonsUpdateTheirFields() throws Exception {
		TestSupport.writeConfig(new File(tmp.newFolder("alt"), "config2.xml"), "db/base.mdb", "alt", "docs/*.txt");
		// A config under the work folder is shown relative to it, and that config's own archive
		// folder replaces the one shown before.
		TestSupport.choose(buttons.get(1), new File(workDir, "alt/config2.xml"));
		assertEquals("alt/config2.xml", fields.get(1).getText());
		assertEquals("alt", fields.get(2).getText());

		TestSupport.choose(buttons.get(2), tmp.newFolder("store"));
		assertEquals("store", fields.get(2).getText());

		File other = tmp.newFolder("other");
		// After the work folder moves to other, the config lies outside it, so its field switches
		// to an absolute path too.
		TestSupport.choose(buttons.get(0), other);
		assertEquals(other.getAbsolutePath(), fields.get(0).getText());
		assertEquals(new File(workDir, "alt/config2.xml").getAbsolutePath(), fields.get(1).getText());
	}

	@Test
	public void exitSavesChosenArchiveFolder() throws Exception {
		// A close of the frame now only disposes it, whatever close operation the frame set for
		// itself.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// a chosen config whose archive folder is missing is refused and takes nothing over
		File refused = TestSupport.writeConfig(new File(tmp.newFolder("alt"), "config2.xml"), "db/base.mdb", "missing", "docs/*.txt");
		TestSupport.choose(buttons.get(1), refused);
		// Dismisses the message box that reports the refused config.
		TestSupport.closeMessage();
		TestSupport.choose(buttons.get(2), tmp.newFolder("store"));
		TestSupport.onEdt(() -> {
			buttons.get(buttons.size() - 1).doClick();
			return null;
		});
		// The config opened at start, not the refused one, receives the archive folder chosen
		// last.
		assertEquals("store", ConfigHelper.load(config).getArchive().getPath());
		assertEquals("missing", ConfigHelper.load(refused).getArchive().getPath());
	}

	@Test
	public void archivePathRulesAndUnreadableConfig() throws Exception {
		TestSupport.writeConfig(config, "db/base.mdb", "missing", "docs/*.txt");
		BackupToolMainFrame fallback = TestSupport.onEdt(() -> new BackupToolMainFrame(workDir, config));
		// A missing archive folder at start leaves the archive field empty instead of failing.
		assertEquals("", TestSupport.components(fallback.getContentPane(), JTextField.class).get(2).getText());
		fallback.dispose();

		tmp.newFile("notadir");
		TestSupport.writeConfig(config, "db/base.mdb", "notadir", "docs/*.txt");
		// An archive path naming a plain file, like the unparsable XML below, makes the
		// constructor throw.
		assertConfigException();

		Files.write(config.toPath(), "not xml".getBytes());
		assertConfigException();
	}

	/**
	 * Builds the frame directly; the check passes only if ConfigException is thrown with a
	 * non-empty message.
	 */
	private void assertConfigException() throws Exception {
		try {
			new BackupToolMainFrame(workDir, config);
			fail("ConfigException expected");
		} catch (ConfigException expected) {
			assertTrue(expected.getMessage().length() > 0);
		}
	}

}
