/*
 * Shared by the tests: writes a config file, runs code on the Swing event thread, finds a frame's
 * components and answers the file chooser that a «Изменить» button opens.
 */
package com.priretec.backup.tool;

import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

final class TestSupport {

	static File writeConfig(File file, String dbPath, String archivePath, String... includes) throws IOException {
		StringBuilder xml = new StringBuilder("<config xmlns=\"http://www.example.org/config\" dbPath=\"").append(dbPath).append("\">\n")
				.append("\t<logfile file=\"logs/backup.log\" levellog=\"INFO\"/>\n")
				.append("\t<archive path=\"").append(archivePath).append("\" fileNameTemplate=\"'backup_'yyyyMMdd_HHmmss'.zip'\" levelPack=\"9\">\n");
		for (String include : includes) {
			xml.append("\t\t<files include=\"").append(include).append("\"/>\n");
		}
		xml.append("\t</archive>\n</config>\n");
		Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static <T> T onEdt(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<T>(task);
		EventQueue.invokeAndWait(future);
		return future.get();
	}

	/** The components of a type under root, in the order they were added. */
	static <T extends Component> List<T> components(Container root, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			}
			if (child instanceof Container) {
				result.addAll(components((Container) child, type));
			}
		}
		return result;
	}

	/** Presses the button and picks the file in the modal file chooser it opens. */
	static void choose(AbstractButton button, File file) throws Exception {
		EventQueue.invokeLater(button::doClick);
		JFileChooser chooser = null;
		for (int tries = 0; chooser == null && tries < 100; tries++) {
			Thread.sleep(100);
			chooser = onEdt(() -> {
				for (Window window : Window.getWindows()) {
					List<JFileChooser> choosers = components(window, JFileChooser.class);
					if (window instanceof JDialog && window.isShowing() && !choosers.isEmpty()) {
						return choosers.get(0);
					}
				}
				return null;
			});
		}
		assertNotNull("no file chooser opened", chooser);
		JFileChooser found = chooser;
		onEdt(() -> {
			found.setSelectedFile(file);
			found.approveSelection();
			return null;
		});
		// the button's handler goes on once the chooser has closed
		onEdt(() -> null);
	}

}
