/*
 * Starts the program through Main.main as from a command line and inspects the frames it opens by
 * scanning every frame on the event thread.
 */
package com.priretec.backup.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void consoleInUtf8() {
		// The missing-config message is decoded as UTF-8 at the end of the second test, so the
		// console encoding is set to match before Main runs.
		System.setProperty("console.encoding", "UTF-8");
	}

	@After
	public void disposeFrames() throws Exception {
		TestSupport.onEdt(() -> {
			for (Frame frame : Frame.getFrames()) {
				frame.dispose();
			}
			return null;
		});
	}

	private static List<BackupToolMainFrame> shownFrames() throws Exception {
		return TestSupport.onEdt(() -> {
			List<BackupToolMainFrame> result = new ArrayList<BackupToolMainFrame>();
			for (Frame frame : Frame.getFrames()) {
				// Only main frames that are showing count, which leaves out frames disposed by
				// earlier tests.
				if (frame instanceof BackupToolMainFrame && frame.isShowing()) {
					result.add((BackupToolMainFrame) frame);
				}
			}
			return result;
		});
	}

	@Test
	public void startShowsWorkDirConfigAndArchive() throws Exception {
		File workDir = tmp.getRoot();
		tmp.newFolder("backup");
		File config = TestSupport.writeConfig(tmp.newFile("config.xml"), "db/base.mdb", "backup", "docs/*.txt");

		Main.main(new String[] { "-WorkDir=" + workDir, "-ConfigFile=" + config, "-ShowChangeWorkingDir" });
		List<BackupToolMainFrame> frames = shownFrames();
		assertEquals(1, frames.size());
		BackupToolMainFrame frame = frames.get(0);
		Thread.sleep(1100);
		List<JTextField> fields = TestSupport.onEdt(() -> TestSupport.components(frame.getContentPane(), JTextField.class));
		List<JButton> buttons = TestSupport.components(frame.getContentPane(), JButton.class);

		assertEquals(workDir.getAbsolutePath(), fields.get(0).getText());
		// The config inside the work folder shows as a relative path.
		assertEquals("config.xml", fields.get(1).getText());
		assertEquals("backup", fields.get(2).getText());
		// The template's quoted parts are literal, so the name is backup_, eight date digits, an
		// underscore, six time digits and .zip.
		assertTrue(fields.get(3).getText(), fields.get(3).getText().matches("backup_\\d{8}_\\d{6}\\.zip"));
		// With -ShowChangeWorkingDir the work folder button is shown and the config button hidden.
		assertTrue(buttons.get(0).isVisible());
		assertFalse(buttons.get(1).isVisible());
	}

	@Test
	public void startWithoutConfigFileOpensNoFrame() throws Exception {
		PrintStream savedOut = System.out;
		PrintStream savedErr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true, "UTF-8"));
		try {
			Main.main(new String[] { "-WorkDir=" + tmp.getRoot() });
			assertTrue(shownFrames().isEmpty());
		} finally {
			// Both streams are restored in finally so later tests write to the real console
			// whatever Main set.
			System.setOut(savedOut);
			System.setErr(savedErr);
		}
		assertTrue(err.toString("UTF-8").contains("Не задан параметр -ConfigFile=<путь к файлу>"));
	}

}
