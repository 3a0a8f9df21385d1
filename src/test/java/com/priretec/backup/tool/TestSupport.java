/*
 * Shared by the tests: writes a config file, runs code on the Swing event thread, finds a frame's
 * components, answers the file chooser that a «Изменить» button opens and closes a message box.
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
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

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
		JFileChooser found = inShownDialog(JFileChooser.class);
		onEdt(() -> {
			found.setSelectedFile(file);
			found.approveSelection();
			return null;
		});
		// the button's handler goes on once the chooser has closed
		onEdt(() -> null);
	}

	/** Waits for a modal message box and closes it. */
	static void closeMessage() throws Exception {
		JOptionPane pane = inShownDialog(JOptionPane.class);
		onEdt(() -> {
			SwingUtilities.getWindowAncestor(pane).dispose();
			return null;
		});
	}

	private static <T extends Component> T inShownDialog(Class<T> type) throws Exception {
		T found = null;
		for (int tries = 0; found == null && tries < 100; tries++) {
			Thread.sleep(100);
			found = onEdt(() -> {
				for (Window window : Window.getWindows()) {
					List<T> inWindow = components(window, type);
					if (window instanceof JDialog && window.isShowing() && !inWindow.isEmpty()) {
						return inWindow.get(0);
					}
				}
				return null;
			});
		}
		assertNotNull("no " + type.getSimpleName() + " shown", found);
		return found;
	}

}
