/*
 * Parses one XML audit element into a time and a message, and builds a two-column row of display
 * strings for a table.
 */
package com.pribevio.isz;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Data structure used to hold audit message records.
 */
public class AuditMessage {
	private static final String DATE_FORMAT = "HH:mm:ss";
	private static final String ATTR_TIME = "Time";
	private static final String ATTR_MESSAGE = "Message";

	private Date time;
	private String message;

	private String[] cols = new String[2];

	public AuditMessage(Element e) {
		String timeString = e.getAttribute(ATTR_TIME);

		// The pattern holds only hours, minutes and seconds, so the Date falls on the epoch day;
		// an unparseable value leaves time null and the first column empty.
		try {
			time = new SimpleDateFormat(DATE_FORMAT).parse(timeString);
		} catch (ParseException e1) {
			time = null;
		}

		message = e.getAttribute(ATTR_MESSAGE);

		cols[0] = time == null ? "" : DateFormat.getTimeInstance().format(time);
		cols[1] = this.message;
	}

	public Date getTime() {
		return time;
	}

	public String getMessage() {
		return message;
	}

	public String[] getCols() {
		return cols;
	}
}
