/*
 * Runs a backup job on a Swing background thread in three fixed steps: optionally rebuild the
 * database file with a bundled external optimizer and swap it in, optionally run a bundled SQL
 * script against it, then zip the files matched by include patterns under the work directory into
 * the archive directory. Callers configure the worker through the constructor and setters before
 * execution. doInBackground attaches a text-area log appender, stops the optional timer, disables
 * chosen controls and drives the steps. done reports the outcome in a dialog, detaches the
 * appender and restarts the timer. Progress moves 0, 10, 20, then climbs toward 100 as files are
 * archived, and the copy loop polls the pause flag and cancellation.
 */
package com.priretec.backup.tool;

import com.priretec.tools.dbupdate.ScriptExecutor;
import com.priretec.util.CFile;
import com.priretec.util.fs.DirScaner;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;

import ru.priretec.courier.zip.ZipEntryRus;
import ru.priretec.courier.zip.ZipOutRus;

/**
 * The result type is Void, so success or failure reaches done only through get(), which rethrows a
 * step's exception wrapped in an ExecutionException.
 */
public class WorkerBackupTools extends SwingWorker<Void, Void> {
	private Logger logger;
	/**
	 * Added in doInBackground only when a text area is set; done removes it under the same
	 * condition, so log lines stop going to the UI after the run.
	 */
	private Appender thisAppender;
	
	/**
	 * Both optional database steps default to false, so a worker configured only through the
	 * constructor just archives.
	 */
	private boolean isDoPackDB = false;
	private boolean isDoRunSql = false;
	private Component parentComponent;
	
	private File workDir;
	private File archiveDir;
	private File dbFile;
	private String archiveName;
	private List<String> fileIncludes;
	/**
	 * Compression level handed to the zip stream; setLevelPack keeps it within 0 to 9.
	 */
	private int levelPack = 0;
	/**
	 * Controls disabled while the job runs; the setter may replace this with null, which
	 * doInBackground tolerates.
	 */
	private List<JComponent> disableOnWorked = new ArrayList<JComponent>();
	private JTextArea userLoger;
	private JProgressBar progress;
	/**
	 * Stopped when the job starts and started again in done, whatever the outcome.
	 */
	private Timer timerToStopWhileProgress;
	/**
	 * Volatile because setPause is called from another thread while the copy loop in doArchive
	 * reads it.
	 */
	private volatile boolean isPause = false;
	
	// transient параметры создаваемого архива, их открывает и закрывает doArchive
	private transient File archiveFile;
	private transient OutputStream archiveStreamOut;
	private transient ZipOutRus archiveZipStreamOut;
	
	/**
	 * Fails fast: each of the five object arguments must be non-null, and the archive name and
	 * include list must be non-empty, so the steps never check them again. Only the parent
	 * component may be null.
	 */
	public WorkerBackupTools(Component paramParentComp,
			File paramWorkDir,
			File paramDbFile,
			File paramArchiveDir,
			String paramArchiveName,
			List<String> paramFileIncludes){
		logger = Logger.getLogger(this.getClass());
		parentComponent = paramParentComp;
		if (paramWorkDir == null)
			throw new NullPointerException("Argument 'workDir' is not set. It is null.");
		workDir = paramWorkDir;
		
		if (paramDbFile == null)
			throw new NullPointerException("Argument 'dbFile' is not set. It is null.");
		dbFile = paramDbFile;
		
		if (paramArchiveDir == null)
			throw new NullPointerException("Argument 'archiveDir' is not set. It is null.");
		archiveDir = paramArchiveDir;
		
		if (paramArchiveName == null)
			throw new NullPointerException("Argument 'archiveName' is not set. It is null.");
		// The pattern matches empty or whitespace-only names, so "" or "   " are rejected.
		if (paramArchiveName.matches("\\s*"))
			throw new IllegalArgumentException("Argument 'archiveName' is empty.");
		
		archiveName = paramArchiveName;
		
		if (paramFileIncludes == null)
			throw new NullPointerException("Argument 'fileIncludes' is not set. It is null.");
		if (paramFileIncludes.isEmpty())
			throw new IllegalArgumentException("Argument 'fileIncludes' is empty.");
		
		fileIncludes = paramFileIncludes;
	}
	
	public void setDoPackDB(boolean isDoPackDB) {
		this.isDoPackDB = isDoPackDB;
	}

	public void setDoRunSql(boolean isDoRunSql) {
		this.isDoRunSql = isDoRunSql;
	}

	public void setDisableOnWorked(List<JComponent> disableOnWorked) {
		this.disableOnWorked = disableOnWorked;
	}

	public void setUserLoger(JTextArea userLoger) {
		this.userLoger = userLoger;
	}

	public void setProgress(JProgressBar progress) {
		this.progress = progress;
	}

	/**
	 * Bounds are inclusive: 0 and 9 are accepted, while -1 or 10 throw.
	 */
	public void setLevelPack(int levelPack) {
		if (levelPack < 0 || levelPack > 9)
			throw new IllegalArgumentException("Argument 'levelPack' must be more by 0 and less by 9.");
		this.levelPack = levelPack;
	}

	public void setTimerToStopWhileProgress(Timer timerToStopWhileProgress) {
		this.timerToStopWhileProgress = timerToStopWhileProgress;
	}
	
	/**
	 * Поставить на паузу
	 * @param value - true - пауза
	 */
	public void setPause(boolean value) {
		this.isPause = value;
	}
	
	@Override
	protected void done() {
		// Mirrors the condition under which doInBackground added the appender.
		if (userLoger != null)
			logger.removeAppender(thisAppender);
		// get rethrows what doInBackground threw, wrapped, or throws CancellationException after a
		// cancel; the success dialog is shown only when it returns normally.
		try {
			get();
			JOptionPane.showMessageDialog(parentComponent
					,"Все заявленные процессы прошли успешно!"
					,"Завершение работы"
					, JOptionPane.INFORMATION_MESSAGE);
		}catch(CancellationException cancelExc){
			logger.info("! Отменена работа операции пользователем.");
		} catch (Exception errorRuned) {
			logger.error("!- Программа завершила работу по ошибке:");
			logger.error("Ошибка при выполнении архивирования:", errorRuned);
			// The cause is checked because get wraps the step's exception; database-step failures
			// get a dedicated message, and everything else shows the raw message.
			if (errorRuned.getCause() != null && errorRuned.getCause() instanceof OptimimizationDbException){
				JOptionPane.showMessageDialog(parentComponent
						,"Процесс оптимизации и сброса счетчика в БД невозможен!"
						+"\n"
						+"Возможно запущена копия программы!"
						,"Ошибка работы"
						, JOptionPane.ERROR_MESSAGE);
			}else{
				JOptionPane.showMessageDialog(parentComponent
						,"Ошибка при выполнении архивирования:"
						+"\n"+errorRuned.getMessage()
						,"Ошибка работы"
						, JOptionPane.ERROR_MESSAGE);
			}
		}
		if (timerToStopWhileProgress!=null)timerToStopWhileProgress.start();
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		if (userLoger != null){
			thisAppender = new TextAreaAppender(userLoger); 
			logger.addAppender(thisAppender);
		}
		// Stopped for the whole run; done restarts it.
		if (timerToStopWhileProgress!=null)timerToStopWhileProgress.stop();
		if (progress != null){
			progress.setMaximum(100);
			progress.setValue(0);
		}
		// Only components that were enabled are recorded and disabled, so the finally block
		// re-enables just those and leaves already-disabled controls as they were.
		Map<JComponent, Boolean> savedEnabled = new HashMap<JComponent, Boolean>();
		if (disableOnWorked != null)
			for (JComponent component : disableOnWorked)
				if (component.isEnabled()){
					savedEnabled.put(component,Boolean.TRUE);
					component.setEnabled(false);
				}
		
		try{
			logger.info("----------------------------");
			logger.info("Начало процесса резервного копирования.");
			logger.info("* Рабочая директория: "+(workDir==null?"<null>": workDir.getAbsolutePath()));
			// Order matters: optimize the database, then reset counters on it, then archive it
			// with the other matched files. An exception in any step skips the later ones.
			doPackDB();
			doRunSql();
			doArchive();
		} finally {
			for (JComponent component : savedEnabled.keySet())
				component.setEnabled(true);
		}
		return null;
	}
	
	protected void doPackDB() throws Exception, OptimimizationDbException{
		logger.info("!+ Начало процесса оптимизации базы данных.");
		if (!isDoPackDB){
			logger.info("!- Выбрана опция пропуска оптимизации базы данных.");
		} else {
			logger.info("+ Определили файл базы данных для оптимизации "+dbFile.getAbsolutePath());
			// The executable is bundled as a class-path resource and copied to a temporary file so
			// it can be run; if the copy fails, the temp file is removed before rethrowing.
			File jetCompFileExe = File.createTempFile("jetcomp", ".exe");
			InputStream inputSream = ClassLoader.getSystemResourceAsStream("com/priretec/backup/tool/bin/JETCOMP.exe");
			try{
				CFile.copy(jetCompFileExe, inputSream);
				jetCompFileExe.setExecutable(true);
			}catch (Exception errorCopy){
				jetCompFileExe.delete();
				throw errorCopy;
			}finally{
				if (inputSream != null)
					inputSream.close();
			}
			
			// The optimizer writes beside the database with a _new suffix, e.g. base -> base_new;
			// a leftover from an earlier run must be deleted first or the step aborts.
			File createNewPackedDbFile = new File(dbFile.getParentFile(), dbFile.getName()+"_new");
			logger.info("+ Определили новый файл базы данных для сохранения работы программы оптимизации "+createNewPackedDbFile.getAbsolutePath());
			if (createNewPackedDbFile.exists()){
				logger.info("!+ Новый файл существует, пытаемся удалить его...");
				if (!createNewPackedDbFile.delete()){
					if (!jetCompFileExe.delete()){
						logger.warn("Не удалось удалить файл "+jetCompFileExe.getAbsolutePath());
					}
					throw new OptimimizationDbException("Не удалось оптимизировать файл базы данных: файл "+createNewPackedDbFile.getAbsolutePath()+" не был удален");
				}
			}
			
			Runtime rt = Runtime.getRuntime();
			
			// Stays -1 if launching or waiting fails, since the catch only logs; the exit-code
			// check below then fails the step.
			int resultExit = -1;
			try {
				Process pr = rt.exec(new String[]{
							jetCompFileExe.getAbsolutePath(),
							"-src:"+dbFile.getAbsolutePath(),
							"-dest:"+createNewPackedDbFile.getAbsolutePath()
						}
					,null
					, workDir);
				logger.info("+ Создан оптимизированный файл базы данных "+createNewPackedDbFile.getAbsolutePath());

				resultExit = pr.waitFor();
				logger.info("+ Программа оптимизации завершила работу с кодом "+resultExit);
			} catch (Exception errorLunch) {
				logger.error("Ошибка запуска программы оптимизации:", errorLunch);
				errorLunch.printStackTrace();
			}
			if (!jetCompFileExe.delete()){
				logger.warn("Не удалось удалить файл "+jetCompFileExe.getAbsolutePath());
			}
			
			// The original is replaced only after exit code 0, by deleting it and then renaming
			// the new file onto its name. If the rename fails after the delete, the data remains
			// only under the _new name.
			if (resultExit != 0){
				throw new OptimimizationDbException("Не удалось оптимизировать файл базы данных: Код завершения не соответствует 0");
			}else{
				logger.info("!+ Начинаем замену текущего файла базы данных на оптимизированную...");
				if (!dbFile.delete()){
					throw new OptimimizationDbException("Не удалось оптимизировать файл базы данных: Провал удаления файла "+dbFile.getAbsolutePath());
				} else {
					if (!createNewPackedDbFile.renameTo(dbFile)){
						throw new OptimimizationDbException("Не удалось оптимизировать файл базы данных: Провал переименования файла "
									+ createNewPackedDbFile.getName()+" -> "+dbFile.getName());
					}else{
						logger.info("+ Завершена замена текущего файла базы данных на оптимизированную");
					}
				}
			}
			logger.info("++ Завершена работа оптимизации файла базы данных");
		}
		// Set to 10 after this step, whether it ran or was skipped.
		if (progress != null)
			progress.setValue(10);
	}

	protected void doRunSql() throws Exception{
		logger.info("!+ Начало процесса сброса счетчиков в файле базы данных.");
		// Returns before the progress update, so a skipped reset leaves the bar at 10 until
		// archiving starts.
		if (!isDoRunSql){
			logger.info("!- Выбрана опция пропуска сброса счетчиков в файле базы данных.");
			return;
		}
		
		logger.info("+ Определили файл базы данных для сброса счетчиков "+dbFile.getAbsolutePath());
		logger.info("+! Переименовываем файл базы данных, для исключения совместного доступа...");
		// The script works on the file under a temporary _new_reset name; a failed rename aborts
		// the step before any SQL runs.
		File tmpDbFile = new File(dbFile.getParentFile(), dbFile.getName()+"_new_reset");
		if (!dbFile.renameTo(tmpDbFile))
			throw new OptimimizationDbException("Не удалось выполнить сброс счетчиков файла базы данных: "+dbFile+"->"+tmpDbFile);
		
		InputStream inputSream = ClassLoader.getSystemResourceAsStream("com/priretec/backup/tool/sql/reset_counters.sql");
			
		// The script starts with a connection header pointing at the renamed file, followed by the
		// bundled script's lines.
		List<String> linesSqlScript = new ArrayList<String>();
		linesSqlScript.add("CONNECT ADO");
		linesSqlScript.add("(");
		linesSqlScript.add("Provider=Microsoft.Jet.OLEDB.4.0");
		linesSqlScript.add("Data Source="+tmpDbFile.getAbsolutePath());
		linesSqlScript.add(");");
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputSream));
			for(String line; (line = reader.readLine()) != null;){
				// Skips empty lines and lines starting with -- or rem; other lines are kept
				// unchanged, so "  -- note" with leading spaces is passed on.
				if (line.length() == 0 || line.startsWith("--")|| line.startsWith("rem"))
					continue;
				linesSqlScript.add(line);
			}
		}finally{
			if (inputSream != null)
				inputSream.close();
			ScriptExecutor executorSql = new ScriptExecutor();
			try{
				executorSql.runScript(linesSqlScript);
			}finally{
				logger.info("+! Возвращаем старое имя файлу базы данных...");
				if (!tmpDbFile.renameTo(dbFile))
					throw new OptimimizationDbException("Не удалось выполнить сброс счетчиков файла базы данных: "+tmpDbFile+"->"+dbFile);
			}
		}
		logger.info("++ Завершена работа сброса счетчиков в файле базы данных");
		if (progress != null)
			progress.setValue(20);
	}
	
	protected void doArchive() throws Exception{
		logger.info("!+ Начало процесса архивации.");
		// Any existing archive of the same name is replaced; if its deletion fails, nothing is
		// written.
		archiveFile = new File(archiveDir, archiveName);
		logger.info("+ Определили создаваемый файл архива "+archiveFile.getAbsolutePath());
		if (archiveFile.exists()){
			logger.info("!+ Файл архива существует, пытаемся удалить его...");
			if (!archiveFile.delete())
				throw new Exception("Не удалось создать архив: файл " + archiveFile.getAbsolutePath() + " не был удален");
		}
		
		logger.info("!+ Сканируем директорию для включения файлов в архив...");
		DirScaner dirScaner = new DirScaner();
		dirScaner.setBasedir(workDir);
		dirScaner.setCaseInsensitive(false);
		// Include patterns are matched case-sensitively under workDir, and each result is joined
		// back onto workDir below.
		dirScaner.setIncludes(fileIncludes.toArray(new String[fileIncludes.size()]));
		dirScaner.scan();
		String[] includedFiles = dirScaner.getIncludedFiles();
		logger.info("! Найдено " + includedFiles.length + " файлов");
		logger.info("!+ Начинаем упаковку файлов:");
		archiveStreamOut = new FileOutputStream(archiveFile);
		archiveZipStreamOut = new ZipOutRus(archiveStreamOut);
		archiveZipStreamOut.setLevel(levelPack);
		logger.info("!+ Установили уровень сжатия = " + levelPack);
		// The same size is used for the input buffer and for each chunk read.
		int bufSize = 2024;
		byte[] data = new byte[bufSize];
		
		try{
			int counter = 0;
			for (String fileInclude: includedFiles){
				// Progress is set before each file as 20 + done/total*80; e.g. the 4th of 10 files
				// sets 20 + 3/10*80 = 44, so the bar stays below 100 after the last file. With no
				// files, the loop never runs.
				if (progress != null)
					progress.setValue(20 + (int)((double)counter / includedFiles.length * 80D));
				File fileToPack = new File(workDir, fileInclude);
				// The entry name is the path relative to workDir with forward slashes, e.g.
				// workDir /w and file /w/db/a.dat give db/a.dat.
				String entryName = workDir.toURI().relativize(fileToPack.toURI()).getPath();
				logger.info("!++ упаковка " + entryName);
				ZipEntryRus entry = new ZipEntryRus(entryName);
				// Retry loop: a failed read asks the user, and Yes skips the file while No retries
				// it from the start.
				boolean repeatDoWhile = false;
				do{
					try{
						FileInputStream fi = new FileInputStream(fileToPack);
						BufferedInputStream bufIn = new BufferedInputStream(fi, bufSize);
						try{
							archiveZipStreamOut.putNextEntry(entry);
							int count;
							while ((count = bufIn.read(data, 0, bufSize)) != -1){
								// Pause is checked between chunks every 500 ms; cancel interrupts
								// the sleep, and the resulting exception takes the cancellation
								// path below.
								while (isPause){
									Thread.sleep(500);
								}
								archiveZipStreamOut.write(data, 0, count);
							}
						}finally{
							// The entry is closed even after a failed read, so the stream is ready
							// for the next entry.
							archiveZipStreamOut.closeEntry();
							bufIn.close();
							fi.close();
						}
					}catch (Exception e){
						// после отмены архив закрывается и удаляется ниже, без вопроса пользователю
						if (isCancelled())
							throw e;
						// The dialog must run on the event thread; invokeAndWait blocks this
						// worker until the user answers, and get reads the choice.
						FutureTask<Integer> answer = new FutureTask<Integer>(new Callable<Integer>() {
							public Integer call() {
								return JOptionPane.showConfirmDialog(parentComponent
										,"Файл " + fileToPack.getPath() + " не доступен для чтения."
										+"\n"
										+"Пропустить архивирование данного файла?"
										,"Ошибка чтения файла"
										, JOptionPane.YES_NO_OPTION);
							}
						});
						SwingUtilities.invokeAndWait(answer);
						// Closing the dialog counts as No, since only YES_OPTION ends the retry.
						repeatDoWhile = answer.get() != JOptionPane.YES_OPTION;
						if (!repeatDoWhile){
							logger.info("!-- файл пропущен для архивации "+entryName);
						}
					}
				}while (repeatDoWhile);
				// Skipped files are counted too, so progress still advances past them.
				counter ++;
			}
		}finally{
			// The zip is closed even on error; on cancel the partial archive is also deleted,
			// while after any other failure the partial file stays.
			archiveZipStreamOut.flush();
			archiveZipStreamOut.close();
			archiveStreamOut.close();
			if (isCancelled()){
				logger.info("! Удаление файла архива при отмене операции.");
				if (!archiveFile.delete())
					logger.warn("! Не удалось удалить создаваемый файл архива при отмене операции.");
			}
		}
		logger.info("++ Завершена работа процесса архивации");
	}
}
