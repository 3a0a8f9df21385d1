/*
 * Log4j appender that writes each event's rendered message, plus a newline, to a Swing text area.
 */
package com.priretec.backup.tool;

import javax.swing.JTextArea;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class TextAreaAppender extends AppenderSkeleton {

	private JTextArea logingArea;
	
	public TextAreaAppender(JTextArea logingArea) {
		super();
		// Rejecting null here means append never has to check the target.
		if (logingArea == null) throw new NullPointerException("Argument JTextArea logingArea is null.");
		this.logingArea = logingArea;
	}

	protected void append(LoggingEvent event) {
		logingArea.append(event.getRenderedMessage());
		logingArea.append("\n");
	}

	public void close() {
	}

	public boolean requiresLayout() {
		// With no layout, only the message text is shown, without level or time.
		return false;
	}

}
