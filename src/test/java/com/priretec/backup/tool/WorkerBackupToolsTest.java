/*
 * Runs WorkerBackupTools against real files in a temporary folder: a full pass over an Access
 * database made with UCanAccess, a cancel while the worker is paused, and a counter reset on a
 * missing database. The first and last tests call doInBackground on the test thread; the second
 * runs the worker through execute and cancels it from the event thread.
 */
package com.priretec.backup.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkerBackupToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String path, String text) throws Exception {
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private WorkerBackupTools worker(File dbFile, File archiveDir) {
		return new WorkerBackupTools(null, tmp.getRoot(), dbFile, archiveDir, "backup.zip", Arrays.asList("db/**", "docs/*.txt"));
	}

	@Test
	public void backupCompactsResetsCountersAndArchivesIncludedFiles() throws Exception {
		File dbFile = new File(tmp.newFolder("db"), "base.mdb");
		// immediatelyReleaseResources frees the database file once this connection closes, before
		// the worker opens it.
		try (Connection connection = DriverManager.getConnection("jdbc:ucanaccess://" + dbFile + ";newDatabaseVersion=V2000;immediatelyReleaseResources=true");
				Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE Counters (CounterName VARCHAR(50), CounterValue INTEGER)");
			statement.execute("INSERT INTO Counters VALUES ('orders', 12)");
			statement.execute("INSERT INTO Counters VALUES ('bills', 7)");
		}
		// 2000 identical letters compress to a few bytes, which the level 9 check below relies on.
		String text = new String(new char[2000]).replace('\0', 'a');
		// Of these, db/sub/extra.dat and the three lower-case .txt files directly in docs match;
		// skip.log, UPPER.TXT, the nested deep.txt and other/c.txt do not, showing that matching
		// is case-sensitive and * stays within one folder.
		for (String path : new String[] { "db/sub/extra.dat", "docs/a.txt", "docs/отчёт.txt", "docs/b.txt",
				"docs/skip.log", "docs/UPPER.TXT", "docs/sub/deep.txt", "other/c.txt" }) {
			write(path, text);
		}
		File archiveDir = tmp.newFolder("backup");
		WorkerBackupTools worker = worker(dbFile, archiveDir);
		worker.setDoPackDB(true);
		worker.setDoRunSql(true);
		worker.setLevelPack(9);
		JProgressBar progress = new JProgressBar();
		worker.setProgress(progress);

		// Called directly, so the whole run finishes before the checks.
		worker.doInBackground();

		try (Connection connection = DriverManager.getConnection("jdbc:ucanaccess://" + dbFile + ";immediatelyReleaseResources=true");
				ResultSet counters = connection.createStatement().executeQuery("SELECT CounterValue FROM Counters")) {
			int rows = 0;
			for (; counters.next(); rows++) {
				assertEquals(0, counters.getInt(1));
			}
			assertEquals(2, rows);
		}
		// Compacting leaves no extra files beside the database.
		assertEquals(new HashSet<String>(Arrays.asList("base.mdb", "sub")), new HashSet<String>(Arrays.asList(dbFile.getParentFile().list())));

		Set<String> names = new HashSet<String>();
		// Entry names are read in Cp866, the code page ZipOutRus writes them in, so the Cyrillic
		// name compares equal.
		try (ZipFile zip = new ZipFile(new File(archiveDir, "backup.zip"), Charset.forName("Cp866"))) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				names.add(entry.getName());
				if (entry.getName().endsWith(".txt")) {
					assertTrue("packed at level 9", entry.getCompressedSize() < 100);
				}
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("db/base.mdb", "db/sub/extra.dat", "docs/a.txt", "docs/отчёт.txt", "docs/b.txt")), names);
		// the archive phase spreads its 5 files over the 80 points left after the 20 of the db steps
		assertEquals(20 + 4 * 80 / 5, progress.getValue());
	}

	/**
	 * The timeout bounds the two polling loops should the worker never create the archive or never
	 * stop.
	 */
	@Test(timeout = 10000)
	public void cancelWhilePausedStopsTheWorkerAndDeletesTheArchive() throws Exception {
		write("docs/a.txt", "text");
		File archive = new File(tmp.newFolder("backup"), "backup.zip");
		// The test switches on neither database step.
		WorkerBackupTools worker = worker(new File(tmp.getRoot(), "base.mdb"), archive.getParentFile());
		JButton start = new JButton();
		worker.setDisableOnWorked(Collections.<JComponent>singletonList(start));
		// as the frame does on closing: pause, then cancel from the event thread
		worker.setPause(true);
		worker.execute();
		// Polls until the worker has created the archive file.
		while (!archive.exists()) {
			Thread.sleep(50);
		}
		TestSupport.onEdt(() -> worker.cancel(true));
		// the worker enables the button again once it has stopped
		while (!TestSupport.onEdt(start::isEnabled)) {
			Thread.sleep(50);
		}
		// A cancelled run removes its unfinished archive.
		assertFalse(archive.exists());
	}

	@Test(expected = OptimimizationDbException.class)
	public void resetOfMissingDbFails() throws Exception {
		WorkerBackupTools worker = worker(new File(tmp.getRoot(), "missing.mdb"), tmp.getRoot());
		worker.setDoRunSql(true);
		// Resetting counters in a database file that does not exist must fail with this exception.
		worker.doInBackground();
	}

}
