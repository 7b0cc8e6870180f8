package com.pribevio.isz.views;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * One log item parsed from an Item element into six table columns, in the order time, system, job,
 * node, message ID and text.
 */
public class SysplexMessage {
	private static final String DATE_FORMAT = "yyyyMMddHHmmss"; //$NON-NLS-1$
	/** The XML attribute for the time. */
	private static final String ATTR_TIME = "T"; //$NON-NLS-1$
	/** The XML attribute for the system. */
	private static final String ATTR_SYSTEM = "S"; //$NON-NLS-1$
	/** The XML attribute for the job. */
	private static final String ATTR_JOB = "J"; //$NON-NLS-1$
	/** The XML attribute for the node. */
	private static final String ATTR_NODE = "N"; //$NON-NLS-1$
	/** The XML attribute for the message ID. */
	private static final String ATTR_MSGID = "m"; //$NON-NLS-1$
	/** The XML attribute for the block ID. */
	private static final String ATTR_BLOCK = "Id"; //$NON-NLS-1$

	private String[] cols = new String[6];
	private String blockId;
	
	public SysplexMessage(Element e) {
		String timeString = e.getAttribute(ATTR_TIME);
		Date time;
		try {
			// Times come as 14 digits, such as 20240101120000, and are shown in the locale's date
			// and time format.
			time = new SimpleDateFormat(DATE_FORMAT).parse(timeString);
			cols[0] = DateFormat.getDateTimeInstance().format(time);
		} catch (ParseException ex) {
			cols[0] = timeString;
		}
		cols[1] = e.getAttribute(ATTR_SYSTEM);
		cols[2] = e.getAttribute(ATTR_JOB);
		cols[3] = e.getAttribute(ATTR_NODE);
		cols[4] = e.getAttribute(ATTR_MSGID);
		cols[5] = e.getTextContent();
		blockId = e.getAttribute(ATTR_BLOCK);
	}

	/**
	 * Returns the array itself; changes made by a caller change this message.
	 */
	public String[] getCols() {
		return cols;
	}

	public String getBlockId() {
		return blockId;
	}
}
