/*
 * Starts the backup tool's Swing window. It first wraps stdout and stderr in code-page streams and
 * applies the default logging settings. Then, on the event thread, it parses the -WorkDir,
 * -ConfigFile, -ShowChangeWorkingDir and -ShowChangeConfigFile arguments and opens the main frame
 * with them.
 */
package com.priretec.backup.tool;

import com.priretec.util.CodepagePrintStream;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class Main {

	public static void main(String[] args) {
		try {
			System.setOut(new CodepagePrintStream(System.out,System.getProperty("console.encoding", "Cp866")));
			System.setErr(new CodepagePrintStream(System.err,System.getProperty("console.encoding", "Cp866")));
		} catch (UnsupportedEncodingException ex) {
			System.out.println("Unable to setup console codepage: "+ex);
		}
		try {
			// Nulls give the bundled defaults with the file name backup_tool_default.log, so
			// logging works before any config is read.
			LoggerHelper.reset(null,null);
		} catch (IOException eResetLoggerSettings) {
			System.err.println("Error reset logger settings");
			eResetLoggerSettings.printStackTrace();
			System.exit(1);
		}
		final Logger logger = Logger.getLogger(Main.class);
		// The frame is built and shown on the Swing event thread, not the main thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
											
					File workDir = null;
					File configFile = null;
					boolean isShowChangeWorkinDir = false;
					boolean isShowChangeConfigFile = false;
					
					// Each pattern must match the whole argument, ignoring case; for
					// "-workdir=D:\data", group 1 is "D:\data".
					Pattern pWorkDir =  Pattern.compile("^[-]WorkDir[=](.+?)$",Pattern.CASE_INSENSITIVE);
					Pattern pConfigFile =  Pattern.compile("^[-]ConfigFile[=](.+?)$",Pattern.CASE_INSENSITIVE);
					Pattern pShowChangeWorkinDir =  Pattern.compile("^[-]ShowChangeWorkingDir$",Pattern.CASE_INSENSITIVE);
					Pattern pShowChangeConfigFile =  Pattern.compile("^[-]ShowChangeConfigFile$",Pattern.CASE_INSENSITIVE);
					
					// An argument given twice keeps its last value, after a warning that names the
					// replaced value.
					for (String arg : args) {
						Matcher mWorkDir = pWorkDir.matcher(arg);
						Matcher mConfigFile = pConfigFile.matcher(arg);
						Matcher mShowChangeWorkinDir = pShowChangeWorkinDir.matcher(arg);
						Matcher mShowChangeConfigFile = pShowChangeConfigFile.matcher(arg);
						if (mWorkDir.matches()) {
							if (workDir!=null) {
								System.out.println("Внимание! Найдено еще определение рабочей директории. " + workDir.getPath() + " заменен на " + mWorkDir.group(1));
							}
							workDir = new File(mWorkDir.group(1));
						}
						if (mConfigFile.matches()) {
							if (configFile!=null) {
								System.out.println("Внимание! Найдено еще определение конфигурационого файла. " + configFile.getPath() + " заменен на " + mConfigFile.group(1));
							}
							configFile = new File(mConfigFile.group(1));
						}
						if (mShowChangeWorkinDir.matches()) {
							isShowChangeWorkinDir = true;
						}
						if (mShowChangeConfigFile.matches()) {
							isShowChangeConfigFile = true;
						}						
					}
					if (workDir == null) {
						// With no -WorkDir, the process's current directory is used.
						workDir = new File(System.getProperty("user.dir"));
					}
					if (configFile == null) {
						// A missing -ConfigFile only prints a message; the frame still opens with
						// a null config file.
						System.err.println("Не задан параметр -ConfigFile=<путь к файлу>");
					}
																	
					BackupToolMainFrame frame = new BackupToolMainFrame(workDir,configFile);
					frame.setVisibleButtonChangeWorkingDir(isShowChangeWorkinDir);
					frame.setVisibleButtonChangeConfigFile(isShowChangeConfigFile);
					frame.setVisible(true);									
										
				} catch (Exception e) {
					// Any failure while building the frame is logged as fatal and printed, and the
					// process is not exited.
					logger.fatal(e.getMessage(), e);
					e.printStackTrace();
				}
			}
		});

	}

}
