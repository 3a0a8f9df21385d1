/*
 * Builds and runs the Swing window of a backup tool: it loads a configuration file, lets the user
 * pick a working directory, configuration file and archive folder, and starts a WorkerBackupTools
 * job with the chosen options. The constructor checks its two paths, loads the Config,
 * reconfigures logging through LoggerHelper and lays out the form. Button listeners then change
 * the shared fields workingDir, configFile, config and archiveDir, and the path text fields are
 * redrawn from them as paths relative to the working directory. A one-second Swing timer keeps the
 * archive file name current from the configured date template. Start hands that name, the resolved
 * database file, the include masks, the progress bar, the log area and the timer to the worker.
 * Closing the window, by the title bar or by Exit, goes through processWindowEvent, which may
 * pause and cancel a running job and then writes the configuration, with the displayed archive
 * path, back to the current configuration file.
 */
package com.priretec.backup.tool;

import com.priretec.backup.tool.config.Config;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
 * Main window of the tool; each instance holds one current configuration and a reference to the
 * job started last, which every Start press replaces.
 */
public class BackupToolMainFrame extends JFrame {
	/**
	 * Set to the class logger at creation so it is never null; the constructor and both Change
	 * listeners fetch it again after each LoggerHelper.reset call.
	 */
	private Logger logger = Logger.getLogger(getClass());
	private static final long serialVersionUID = -298634625910142937L;
	private JPanel contentPane;
	private JTextField textWorkingDir;
	private JTextField textConfigFile;
	private JTextField textArchivePath;
	private JTextField textNameArchiveFile;
	private JTextArea textAreaLog;
	/**
	 * workingDir, configFile and archiveDir always hold absolute copies, made with
	 * getAbsolutePath, of the paths given or chosen; the relative paths shown in the text fields
	 * are computed from them.
	 */
	private File workingDir;
	private File configFile;
	/**
	 * Current configuration, replaced only after a newly chosen file passes the archive-directory
	 * check; the timer and Start read it, and it is written back to disk on close.
	 */
	private Config config;
	private File archiveDir;
	private Timer fileNameTimer;
	/**
	 * Null until Start is first pressed; processWindowEvent uses it to detect a job that has not
	 * finished yet.
	 */
	private WorkerBackupTools workerBackupTools;
	private JButton btnSelectWorkingDir;
	private JButton btnSelectConfigFile;

	/**
	 * Create the frame.
	 * 
	 * @throws IOException
	 */
	public BackupToolMainFrame(File workingDir, File configFile) throws ConfigException, IOException {
		// Both paths are checked before anything is built: a null path gives a
		// NullPointerException and a path of the wrong kind gives an IllegalArgumentException, so
		// no window exists unless both are valid.
		if (workingDir == null) {
			throw new NullPointerException("Не задана рабочая директория");
		}
		if (!workingDir.isDirectory()) {
			throw new IllegalArgumentException("Путь " + workingDir.getAbsolutePath() + " не является директорией.");
		}
		this.workingDir = new File(workingDir.getAbsolutePath());

		if (configFile == null) {
			throw new NullPointerException("Не задан конфигурационный файл");
		}
		if (!configFile.isFile()) {
			throw new IllegalArgumentException("Путь " + configFile.getAbsolutePath() + " не является файлом.");
		}
		this.configFile = new File(configFile.getAbsolutePath());

		// Any failure while loading, not only an IOException, is wrapped in ConfigException
		// together with the file path, so the caller handles a bad configuration as one checked
		// type.
		try {
			config = ConfigHelper.load(configFile);
		} catch (Exception errorReadConfigFile) {
			throw new ConfigException("Ошибка чтения конфигурационного файла " + configFile.getAbsolutePath(), errorReadConfigFile);
		}

		// Logging is reconfigured from the working directory and the loaded config before the form
		// is built, and the logger is fetched again afterwards; an IOException from the reset
		// propagates out of the constructor.
		LoggerHelper.reset(this.workingDir, config);
		logger = Logger.getLogger(getClass());

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		GridBagLayout gbl_contentPane = new GridBagLayout();
		gbl_contentPane.columnWidths = new int[] { 0 };
		gbl_contentPane.rowHeights = new int[] { 0 };
		gbl_contentPane.columnWeights = new double[] { Double.MIN_VALUE };
		gbl_contentPane.rowWeights = new double[] { Double.MIN_VALUE };
		contentPane.setLayout(gbl_contentPane);

		setTitle("Утилита резервного копирования и оптимизации БД");
		setBounds(100, 100, 600, 500);
		setMinimumSize(new Dimension(600, 500));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// This layout replaces the one set a few lines earlier: a single column that fills the
		// width, a settings row and a button row.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		// Row 0 starts at 245 pixels and takes all extra height (weight 1.0); row 1, the button
		// bar, keeps its preferred height.
		gridBagLayout.rowHeights = new int[] { 245, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 1.0, 0.0, Double.MIN_VALUE };
		contentPane.setLayout(gridBagLayout);

		JPanel settingsPanel = new JPanel();
		GridBagConstraints gbc_settingsPanel = new GridBagConstraints();
		gbc_settingsPanel.insets = new Insets(0, 0, 5, 0);
		gbc_settingsPanel.fill = GridBagConstraints.BOTH;
		gbc_settingsPanel.gridx = 0;
		gbc_settingsPanel.gridy = 0;
		contentPane.add(settingsPanel, gbc_settingsPanel);
		GridBagLayout gbl_settingsPanel = new GridBagLayout();
		gbl_settingsPanel.columnWidths = new int[] { 0, 0 };
		gbl_settingsPanel.rowHeights = new int[] { 0, 0, 0, 0, 0 };
		gbl_settingsPanel.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		// Only row 3, the progress panel, has weight, so resizing the window grows the log area
		// while the three settings groups keep their size.
		gbl_settingsPanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE };
		settingsPanel.setLayout(gbl_settingsPanel);

		JPanel workSettingsPanel = new JPanel();
		workSettingsPanel.setBorder(new TitledBorder(null, "Общие настройки:", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_workSettingsPanel = new GridBagConstraints();
		gbc_workSettingsPanel.insets = new Insets(0, 0, 5, 0);
		gbc_workSettingsPanel.fill = GridBagConstraints.BOTH;
		gbc_workSettingsPanel.gridx = 0;
		gbc_workSettingsPanel.gridy = 0;
		settingsPanel.add(workSettingsPanel, gbc_workSettingsPanel);
		GridBagLayout gbl_workSettingsPanel = new GridBagLayout();
		gbl_workSettingsPanel.columnWidths = new int[] { 0, 0, 0, 0 };
		gbl_workSettingsPanel.rowHeights = new int[] { 0, 0, 0 };
		gbl_workSettingsPanel.columnWeights = new double[] { 0.0, 1.0, 0.0, Double.MIN_VALUE };
		gbl_workSettingsPanel.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		workSettingsPanel.setLayout(gbl_workSettingsPanel);

		JLabel lblWorkingDir = new JLabel("Рабочий каталог:");
		GridBagConstraints gbc_lblWorkingDir = new GridBagConstraints();
		gbc_lblWorkingDir.insets = new Insets(0, 0, 5, 5);
		gbc_lblWorkingDir.anchor = GridBagConstraints.EAST;
		gbc_lblWorkingDir.gridx = 0;
		gbc_lblWorkingDir.gridy = 0;
		workSettingsPanel.add(lblWorkingDir, gbc_lblWorkingDir);

		textWorkingDir = new JTextField();
		// The path fields are read-only; they change only through the Change buttons and the two
		// update methods.
		textWorkingDir.setEditable(false);
		lblWorkingDir.setLabelFor(textWorkingDir);
		GridBagConstraints gbc_textWorkingDir = new GridBagConstraints();
		gbc_textWorkingDir.insets = new Insets(0, 0, 5, 5);
		gbc_textWorkingDir.fill = GridBagConstraints.HORIZONTAL;
		gbc_textWorkingDir.gridx = 1;
		gbc_textWorkingDir.gridy = 0;
		workSettingsPanel.add(textWorkingDir, gbc_textWorkingDir);
		textWorkingDir.setColumns(10);
		textWorkingDir.setText(this.workingDir.getAbsolutePath());

		btnSelectWorkingDir = new JButton("Изменить");
		// A cancelled dialog or a chosen path that is not a directory leaves everything unchanged.
		// On success the config and archive fields are redrawn against the new directory while
		// configFile and archiveDir keep their absolute paths; for example, archive folder
		// /data/arc shows as arc under working dir /data, but as /data/arc after switching to
		// /data/app, because it is no longer below it.
		btnSelectWorkingDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File newWorkingDir = chooseDirectory(BackupToolMainFrame.this.workingDir);

				if (newWorkingDir != null && newWorkingDir.isDirectory()) {
					BackupToolMainFrame.this.workingDir = new File(newWorkingDir.getAbsolutePath());
					textWorkingDir.setText(BackupToolMainFrame.this.workingDir.getAbsolutePath());
					updateTextConfigFilePath();
					updateTextArchivePath();
					// A failed logging reset is only logged, through the logger in use before the
					// reset, and the new working directory stays selected.
					try {
						LoggerHelper.reset(BackupToolMainFrame.this.workingDir, config);
						logger = Logger.getLogger(BackupToolMainFrame.this.getClass());
					} catch (IOException eResetLoggerSettings) {
						logger.fatal("Ошибка сброса конфигурации", eResetLoggerSettings);
					}
				}
			}
		});
		GridBagConstraints gbc_btnSelectWorkingDir = new GridBagConstraints();
		gbc_btnSelectWorkingDir.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnSelectWorkingDir.insets = new Insets(0, 0, 5, 0);
		gbc_btnSelectWorkingDir.gridx = 2;
		gbc_btnSelectWorkingDir.gridy = 0;
		workSettingsPanel.add(btnSelectWorkingDir, gbc_btnSelectWorkingDir);

		JLabel lblConfigFile = new JLabel("Файл настроек:");
		GridBagConstraints gbc_lblConfigFile = new GridBagConstraints();
		gbc_lblConfigFile.insets = new Insets(0, 0, 0, 5);
		gbc_lblConfigFile.anchor = GridBagConstraints.EAST;
		gbc_lblConfigFile.gridx = 0;
		gbc_lblConfigFile.gridy = 1;
		workSettingsPanel.add(lblConfigFile, gbc_lblConfigFile);

		textConfigFile = new JTextField();
		lblConfigFile.setLabelFor(textConfigFile);
		textConfigFile.setEditable(false);
		GridBagConstraints gbc_textConfigFile = new GridBagConstraints();
		gbc_textConfigFile.insets = new Insets(0, 0, 0, 5);
		gbc_textConfigFile.fill = GridBagConstraints.HORIZONTAL;
		gbc_textConfigFile.gridx = 1;
		gbc_textConfigFile.gridy = 1;
		workSettingsPanel.add(textConfigFile, gbc_textConfigFile);
		textConfigFile.setColumns(10);
		updateTextConfigFilePath();

		btnSelectConfigFile = new JButton("Изменить");
		btnSelectConfigFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens in the folder of the current configuration file, accepts files
				// only and offers no all-files filter.
				JFileChooser filechooser = new JFileChooser(BackupToolMainFrame.this.configFile.getParent());
				filechooser.setAcceptAllFileFilterUsed(false);
				filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				filechooser.setVisible(true);
				int returnVal = filechooser.showOpenDialog(BackupToolMainFrame.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					try {
						Config newConfig = ConfigHelper.load(filechooser.getSelectedFile());

						// The new file's archive path is checked before any field is touched, so a
						// failed load, or an archive path that is not an existing directory,
						// leaves config, configFile and archiveDir as they were; unlike the
						// constructor, a missing folder is not replaced by the working directory
						// here.
						File archiveDirConfig = new File(newConfig.getArchive().getPath());
						// relative archive paths are stored relative to the working directory
						if (!archiveDirConfig.isAbsolute()) {
							archiveDirConfig = new File(BackupToolMainFrame.this.workingDir, newConfig.getArchive().getPath());
						}
						if (!archiveDirConfig.isDirectory()) {
							throw new ConfigException("Указанный путь " + newConfig.getArchive().getPath() + " в конфигурационном файле не является директорией.");
						}
						// From here the new configuration is committed, config and configFile
						// first, so the text refresh and the logging reset both use the new file
						// and its settings.
						config = newConfig;
						BackupToolMainFrame.this.configFile = new File(filechooser.getSelectedFile().getAbsolutePath());
						updateTextConfigFilePath();
						archiveDir = new File(archiveDirConfig.getAbsolutePath());

						LoggerHelper.reset(BackupToolMainFrame.this.workingDir, config);
						logger = Logger.getLogger(BackupToolMainFrame.this.getClass());

						updateTextArchivePath();
					} catch (Exception eLoadConfig) {
						JOptionPane.showMessageDialog(BackupToolMainFrame.this, "Ошибка чтения " + eLoadConfig.getMessage(), "Ошибка загрузки конфигурационого файла",
								JOptionPane.ERROR_MESSAGE);
						eLoadConfig.printStackTrace();
					}
				}
			}
		});
		GridBagConstraints gbc_btnSelectConfigFile = new GridBagConstraints();
		gbc_btnSelectConfigFile.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnSelectConfigFile.gridx = 2;
		gbc_btnSelectConfigFile.gridy = 1;
		workSettingsPanel.add(btnSelectConfigFile, gbc_btnSelectConfigFile);

		JPanel optimisationBdPanel = new JPanel();
		optimisationBdPanel.setBorder(new TitledBorder(null, "Настройки оптимизации базы данных:", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_optimisationBdPanel = new GridBagConstraints();
		gbc_optimisationBdPanel.insets = new Insets(0, 0, 5, 0);
		gbc_optimisationBdPanel.fill = GridBagConstraints.BOTH;
		gbc_optimisationBdPanel.gridx = 0;
		gbc_optimisationBdPanel.gridy = 1;
		settingsPanel.add(optimisationBdPanel, gbc_optimisationBdPanel);
		GridBagLayout gbl_optimisationBdPanel = new GridBagLayout();
		gbl_optimisationBdPanel.columnWidths = new int[] { 0, 0, 0 };
		gbl_optimisationBdPanel.rowHeights = new int[] { 0, 0, 0 };
		gbl_optimisationBdPanel.columnWeights = new double[] { 1.0, 0.0, Double.MIN_VALUE };
		gbl_optimisationBdPanel.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		optimisationBdPanel.setLayout(gbl_optimisationBdPanel);

		// These two check boxes are not saved to the config; Start reads their state into the
		// worker each time it is pressed.
		JCheckBox chckbxIsOptimisationDb = new JCheckBox("Оптимизировать базу данных");
		GridBagConstraints gbc_chckbxIsOptimisationDb = new GridBagConstraints();
		gbc_chckbxIsOptimisationDb.anchor = GridBagConstraints.WEST;
		gbc_chckbxIsOptimisationDb.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxIsOptimisationDb.gridx = 0;
		gbc_chckbxIsOptimisationDb.gridy = 0;
		optimisationBdPanel.add(chckbxIsOptimisationDb, gbc_chckbxIsOptimisationDb);

		JCheckBox chckbxIsExecSqlFileResetCounters = new JCheckBox("Сбросить счетчики в базе данных");
		GridBagConstraints gbc_chckbxIsExecSqlFileResetCounters = new GridBagConstraints();
		gbc_chckbxIsExecSqlFileResetCounters.anchor = GridBagConstraints.WEST;
		gbc_chckbxIsExecSqlFileResetCounters.insets = new Insets(0, 0, 0, 5);
		gbc_chckbxIsExecSqlFileResetCounters.gridx = 0;
		gbc_chckbxIsExecSqlFileResetCounters.gridy = 1;
		optimisationBdPanel.add(chckbxIsExecSqlFileResetCounters, gbc_chckbxIsExecSqlFileResetCounters);

		JPanel archiveSettingsPanel = new JPanel();
		archiveSettingsPanel.setBorder(new TitledBorder(null, "Настройки архивирования:", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_archiveSettingsPanel = new GridBagConstraints();
		gbc_archiveSettingsPanel.insets = new Insets(0, 0, 5, 0);
		gbc_archiveSettingsPanel.fill = GridBagConstraints.BOTH;
		gbc_archiveSettingsPanel.gridx = 0;
		gbc_archiveSettingsPanel.gridy = 2;
		settingsPanel.add(archiveSettingsPanel, gbc_archiveSettingsPanel);
		GridBagLayout gbl_archiveSettingsPanel = new GridBagLayout();
		gbl_archiveSettingsPanel.columnWidths = new int[] { 0, 0, 0, 0 };
		gbl_archiveSettingsPanel.rowHeights = new int[] { 0, 0, 0 };
		gbl_archiveSettingsPanel.columnWeights = new double[] { 0.0, 1.0, 0.0, Double.MIN_VALUE };
		gbl_archiveSettingsPanel.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		archiveSettingsPanel.setLayout(gbl_archiveSettingsPanel);

		JLabel lblArchivePath = new JLabel("Путь к папке создания архива:");
		GridBagConstraints gbc_lblArchivePath = new GridBagConstraints();
		gbc_lblArchivePath.anchor = GridBagConstraints.EAST;
		gbc_lblArchivePath.insets = new Insets(0, 0, 5, 5);
		gbc_lblArchivePath.gridx = 0;
		gbc_lblArchivePath.gridy = 0;
		archiveSettingsPanel.add(lblArchivePath, gbc_lblArchivePath);

		textArchivePath = new JTextField();
		lblArchivePath.setLabelFor(textArchivePath);
		textArchivePath.setEditable(false);
		GridBagConstraints gbc_textArchivePath = new GridBagConstraints();
		gbc_textArchivePath.insets = new Insets(0, 0, 5, 5);
		gbc_textArchivePath.fill = GridBagConstraints.HORIZONTAL;
		gbc_textArchivePath.gridx = 1;
		gbc_textArchivePath.gridy = 0;
		archiveSettingsPanel.add(textArchivePath, gbc_textArchivePath);
		textArchivePath.setColumns(10);

		// Archive folder at startup: a relative configured path is taken against the working
		// directory, a path that does not exist falls back to the working directory itself, and an
		// existing path that is not a directory aborts construction with ConfigException. Example:
		// working dir /srv/app and path backups give /srv/app/backups if it exists, otherwise
		// /srv/app.
		File archiveDirConfig = new File(config.getArchive().getPath());
		if (!archiveDirConfig.isAbsolute()) {
			archiveDirConfig = new File(workingDir, config.getArchive().getPath());
		}
		if (!archiveDirConfig.exists()) {
			archiveDirConfig = this.workingDir;
		}
		if (!archiveDirConfig.isDirectory()) {
			throw new ConfigException("Указанный путь " + config.getArchive().getPath() + " в конфигурационном файле не является директорией.");
		}
		archiveDir = new File(archiveDirConfig.getAbsolutePath());
		updateTextArchivePath();

		JButton btnSelectArchivePath = new JButton("Изменить");
		// Only the frame's archiveDir changes here; the config object receives the new folder when
		// the window closes, taken from the text field.
		btnSelectArchivePath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File newArchiveDir = chooseDirectory(archiveDir);

				if (newArchiveDir != null && newArchiveDir.isDirectory()) {
					archiveDir = new File(newArchiveDir.getAbsolutePath());
					updateTextArchivePath();
				}
			}
		});
		GridBagConstraints gbc_btnSelectArchivePath = new GridBagConstraints();
		gbc_btnSelectArchivePath.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnSelectArchivePath.insets = new Insets(0, 0, 5, 0);
		gbc_btnSelectArchivePath.gridx = 2;
		gbc_btnSelectArchivePath.gridy = 0;
		archiveSettingsPanel.add(btnSelectArchivePath, gbc_btnSelectArchivePath);

		JLabel lblNameArchiveFile = new JLabel("Имя создаваемого архива:");
		GridBagConstraints gbc_lblNameArchiveFile = new GridBagConstraints();
		gbc_lblNameArchiveFile.anchor = GridBagConstraints.EAST;
		gbc_lblNameArchiveFile.insets = new Insets(0, 0, 0, 5);
		gbc_lblNameArchiveFile.gridx = 0;
		gbc_lblNameArchiveFile.gridy = 1;
		archiveSettingsPanel.add(lblNameArchiveFile, gbc_lblNameArchiveFile);

		textNameArchiveFile = new JTextField();
		textNameArchiveFile.setEditable(false);
		GridBagConstraints gbc_textNameArchiveFile = new GridBagConstraints();
		gbc_textNameArchiveFile.insets = new Insets(0, 0, 0, 5);
		gbc_textNameArchiveFile.fill = GridBagConstraints.HORIZONTAL;
		gbc_textNameArchiveFile.gridx = 1;
		gbc_textNameArchiveFile.gridy = 1;
		archiveSettingsPanel.add(textNameArchiveFile, gbc_textNameArchiveFile);
		textNameArchiveFile.setColumns(10);
		// Every 1000 ms the field is refilled by formatting the current time with the configured
		// SimpleDateFormat pattern, read from config on each tick, so a newly loaded configuration
		// takes effect on the next tick; a pattern SimpleDateFormat rejects throws
		// IllegalArgumentException on every tick and the field is not updated.
		fileNameTimer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textNameArchiveFile.setText(new SimpleDateFormat(config.getArchive().getFileNameTemplate()).format(new Date()));
			}
		});
		// The timer starts during construction, before the frame is shown; Start hands it to the
		// worker through setTimerToStopWhileProgress, and processWindowEvent stops it on close.
		fileNameTimer.start();

		JPanel runProgressPanel = new JPanel();
		runProgressPanel.setBorder(new TitledBorder(null, "Ход выполнения:", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_runProgressPanel = new GridBagConstraints();
		gbc_runProgressPanel.fill = GridBagConstraints.BOTH;
		gbc_runProgressPanel.gridx = 0;
		gbc_runProgressPanel.gridy = 3;
		settingsPanel.add(runProgressPanel, gbc_runProgressPanel);
		GridBagLayout gbl_runProgressPanel = new GridBagLayout();
		gbl_runProgressPanel.columnWidths = new int[] { 0, 0 };
		gbl_runProgressPanel.rowHeights = new int[] { 0, 0, 0 };
		gbl_runProgressPanel.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_runProgressPanel.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		runProgressPanel.setLayout(gbl_runProgressPanel);

		JProgressBar progressBar = new JProgressBar();
		GridBagConstraints gbc_progressBar = new GridBagConstraints();
		gbc_progressBar.insets = new Insets(0, 0, 5, 0);
		gbc_progressBar.fill = GridBagConstraints.HORIZONTAL;
		gbc_progressBar.gridx = 0;
		gbc_progressBar.gridy = 0;
		runProgressPanel.add(progressBar, gbc_progressBar);

		JScrollPane scrollPaneLog = new JScrollPane();
		GridBagConstraints gbc_scrollPaneLog = new GridBagConstraints();
		gbc_scrollPaneLog.fill = GridBagConstraints.BOTH;
		gbc_scrollPaneLog.gridx = 0;
		gbc_scrollPaneLog.gridy = 1;
		runProgressPanel.add(scrollPaneLog, gbc_scrollPaneLog);

		textAreaLog = new JTextArea();
		textAreaLog.setEditable(false);
		scrollPaneLog.setViewportView(textAreaLog);

		JPanel buttonPanel = new JPanel();
		GridBagConstraints gbc_buttonPanel = new GridBagConstraints();
		gbc_buttonPanel.anchor = GridBagConstraints.SOUTH;
		gbc_buttonPanel.fill = GridBagConstraints.HORIZONTAL;
		gbc_buttonPanel.gridx = 0;
		gbc_buttonPanel.gridy = 1;
		contentPane.add(buttonPanel, gbc_buttonPanel);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

		JButton btnStart = new JButton("Запустить");
		btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The database path is read from config on each press and, like the archive path,
				// is resolved against the current working directory when relative.
				File dbFile = new File(config.getDbPath());
				if (!dbFile.isAbsolute()) {
					dbFile = new File(BackupToolMainFrame.this.workingDir, config.getDbPath());
				}
				// Each configured Files entry contributes its include mask, in config order; the
				// list is presized to the number of entries.
				List<String> fileIncludes = new ArrayList<String>(config.getArchive().getFiles().size());
				for (Config.Archive.Files includeMask : config.getArchive().getFiles()) {
					fileIncludes.add(includeMask.getInclude());
				}
				// The archive name is whatever the timer last wrote into the field, so it is fixed
				// at the moment Start is pressed. A new worker is built on every press and
				// replaces the field, so processWindowEvent only sees the latest job.
				workerBackupTools = new WorkerBackupTools(BackupToolMainFrame.this, BackupToolMainFrame.this.workingDir, dbFile, archiveDir, textNameArchiveFile.getText(), fileIncludes);
				workerBackupTools.setDoPackDB(chckbxIsOptimisationDb.isSelected());
				workerBackupTools.setDoRunSql(chckbxIsExecSqlFileResetCounters.isSelected());
				workerBackupTools.setProgress(progressBar);
				workerBackupTools.setUserLoger(textAreaLog);
				workerBackupTools.setTimerToStopWhileProgress(fileNameTimer);
				workerBackupTools.setLevelPack(Integer.valueOf(config.getArchive().getLevelPack()));
				// These four buttons are passed to the worker through setDisableOnWorked; Exit is
				// not in the list, so the window can still be closed while a job runs.
				List<JComponent> disabledOnRunComponent = new ArrayList<JComponent>();
				disabledOnRunComponent.add(btnSelectWorkingDir);
				disabledOnRunComponent.add(btnSelectConfigFile);
				disabledOnRunComponent.add(btnSelectArchivePath);
				disabledOnRunComponent.add(btnStart);
				workerBackupTools.setDisableOnWorked(disabledOnRunComponent);
				workerBackupTools.execute();
			}
		});
		buttonPanel.add(btnStart);

		Component horizontalGlueForButtonPanel = Box.createHorizontalGlue();
		buttonPanel.add(horizontalGlueForButtonPanel);

		JButton btnExit = new JButton("Выход");
		btnExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Exit sends a WINDOW_CLOSING event through processWindowEvent, so it gets the
				// same confirmation, config save and EXIT_ON_CLOSE handling as the title-bar close
				// button.
				processWindowEvent(new WindowEvent(BackupToolMainFrame.this, WindowEvent.WINDOW_CLOSING));
			}
		});
		buttonPanel.add(btnExit);
	}

	/**
	 * Lets the caller hide the working-directory Change button; only the button's visibility
	 * changes, the path field stays shown.
	 */
	public void setVisibleButtonChangeWorkingDir(boolean visible) {
		btnSelectWorkingDir.setVisible(visible);
	}

	/**
	 * Lets the caller hide the configuration Change button; the path field stays shown.
	 */
	public void setVisibleButtonChangeConfigFile(boolean visible) {
		btnSelectConfigFile.setVisible(visible);
	}

	/**
	 * Shows a modal chooser for directories only, opened at initalDir, and returns the selected
	 * entry, or null when the user cancels or the dialog reports an error; callers still check
	 * isDirectory on the result.
	 */
	private File chooseDirectory(File initalDir) {
		JFileChooser filechooser = new JFileChooser(initalDir);
		filechooser.setAcceptAllFileFilterUsed(false);
		filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		filechooser.setVisible(true);
		int returnVal = filechooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			return filechooser.getSelectedFile();
		}
		return null;
	}

	private void updateTextConfigFilePath() {
		// Relativizes through URIs: File.toURI ends an existing directory's URI with a slash,
		// which lets relativize strip it as a prefix. Example: working dir /opt/tool and config
		// /opt/tool/conf/b.xml give conf/b.xml; a config outside the working directory is no
		// prefix match, so its full absolute path is shown.
		File pathConfigFile = new File(workingDir.toURI().relativize(configFile.toURI()).getPath());
		textConfigFile.setText(pathConfigFile.getPath());
	}

	private void updateTextArchivePath() {
		// Same relativization for the archive folder; this text, not archiveDir, is what
		// processWindowEvent stores in the config, so the saved path is relative when the folder
		// lies under the working directory and absolute otherwise.
		File pathArhivePath = new File(workingDir.toURI().relativize(archiveDir.toURI()).getPath());
		textArchivePath.setText(pathArhivePath.getPath());
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Only window-closing events get extra handling; every event except a declined close still
		// reaches super, where EXIT_ON_CLOSE ends the program.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			if (workerBackupTools != null && !workerBackupTools.isDone()) {
				// The job is paused while the question is shown. No resumes it and returns before
				// super, so the window stays open; Yes, or closing the dialog itself
				// (CLOSED_OPTION, which is not NO_OPTION), cancels the job with interruption.
				workerBackupTools.setPause(true);
				if (JOptionPane.showConfirmDialog(this, "Идет процесс резервного копирования.\nЗавершить его работу?", "Завершение работы", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
					workerBackupTools.setPause(false);
					return;
				} else {
					workerBackupTools.cancel(true);
				}
			}

			// Before exit the timer is stopped and the displayed archive path is copied into the
			// config, so the next start resolves it against the working directory as the
			// constructor does.
			fileNameTimer.stop();
			config.getArchive().setPath(textArchivePath.getText());

			// The config is written to the current configFile, which may be one chosen at runtime;
			// a failure while saving or closing is only logged, and the window still closes.
			OutputStream out = null;
			try {
				out = new FileOutputStream(configFile);
				ConfigHelper.save(config, out);
			} catch (Exception eSave) {
				logger.error("Ошибка сохранения конфигурационного файла", eSave);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException eCloseFile) {
						logger.error("Ошибка сохранения конфигурационного файла", eCloseFile);
					}
				}
			}
		}

		super.processWindowEvent(e);
	}
}
