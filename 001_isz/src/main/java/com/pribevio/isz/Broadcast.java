/*
 * Turns one XML broadcast element into an id, node, text, urgency flag and expiry, and builds a
 * four-column display row ordered id, node, expiry, text.
 */
package com.pribevio.isz;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * The data structure used to hold a broadcast.
 */
public class Broadcast {
	private static final String DATE_FORMAT = "yyyyMMddHHmmss";
	private static final String ATTR_ID = "Id";
	private static final String ATTR_NODE = "Node";
	private static final String ATTR_TEXT = "Text";
	private static final String ATTR_EXPIRE = "Expire";
	private static final String ATTR_URGENT = "Urgent";

	private String id;
	private String node;
	private String text;
	private boolean urgent;
	private Date expiry;

	private String[] cols = new String[4];

	public Broadcast(Element e) {
		id = e.getAttribute(ATTR_ID);
		node = e.getAttribute(ATTR_NODE);
		text = e.getAttribute(ATTR_TEXT);

		String expDate = e.getAttribute(ATTR_EXPIRE);
		// Expiry is read as a compact year-through-second stamp; a value that does not parse
		// leaves expiry null and its column empty instead of failing the constructor.
		try {
			expiry = new SimpleDateFormat(DATE_FORMAT).parse(expDate);
		} catch (ParseException e1) {
			expiry = null;
		}

		// Urgency needs a lowercase y, unlike the uppercase flags in Applid; any other value means
		// not urgent.
		urgent = e.getAttribute(ATTR_URGENT).equals("y");

		cols[0] = id;
		cols[1] = node;
		cols[2] = expiry == null ? "" : DateFormat.getDateTimeInstance().format(expiry);
		cols[3] = text;
	}

	public String getId() {
		return id;
	}

	public String getNode() {
		return node;
	}

	public String getText() {
		return text;
	}

	public boolean isUrgent() {
		return urgent;
	}

	public Date getExpiry() {
		return expiry;
	}

	public String[] getCols() {
		return cols;
	}
}
