/*
 * Wraps one session element from an analysis reply, reading all its attributes once in the
 * constructor. The display getters pick fallback text when the main value is empty, while the user
 * auto-start and priority values are kept apart from the element's own data for later editing.
 */
package com.pribevio.isz.admin;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class AnalysedSession
{
	/**
	 * Maps NotVisible codes to messages; an absent or unknown code gives a null reason.
	 */
	static private Map<String, String> reasonMap = new HashMap<String, String>(5);
	static {
		reasonMap.put("Drop", Messages.analysedSession_dropped);
		reasonMap.put("Hide", Messages.analysedSession_hidden);
		reasonMap.put("Conc", Messages.analysedSession_concealed);
		reasonMap.put("Dupn", Messages.analysedSession_duplicate_number);
		reasonMap.put("Dups", Messages.analysedSession_duplicate_SESTYPE);
	}

	private String id;
	private String number;
	private String description;
	private String applid;
	private String command;
	private String origin;
	private boolean autoStart;
	private String sessType;
	private String reason;
	private String renumdup;
	private String originalSessionNumber;
	/**
	 * Null means the user has made no auto-start choice, unlike the element's autoStart.
	 */
	private Boolean userAutoStart = null;
	private int userPriority = 0;

	/**
	 * getAttribute gives an empty string for a missing attribute, so with neither origin attribute
	 * set origin is a single space.
	 */
	public AnalysedSession(Element el)
	{
		number = el.getAttribute("Number");
		// A Key element with Number "3" gets id "PF3"; any other tag uses the number itself.
		if ("Key".equals(el.getTagName())) {
			id = "PF" + number;
		} else {
			id = number;
		}
		description = el.getAttribute("Description");
		command = el.getAttribute("Command");
		applid = el.getAttribute("Applid");
		origin = el.getAttribute("Onstatement") + " " + el.getAttribute("Onmember");
		reason = reasonMap.get(el.getAttribute("NotVisible"));
		// Only the exact value "Yes" turns auto-start on.
		autoStart = "Yes".equals(el.getAttribute("Autostart"));
		sessType = el.getAttribute("Sestype");
		renumdup = el.getAttribute("Renumdup");
		originalSessionNumber = el.getAttribute("OriginalSessionNumber");
	}

	public String getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Falls back in order: description, then "APPLID " plus applid, then "CMD " plus command, else
	 * null; an empty description with applid "ABC" gives "APPLID ABC".
	 */
	public String getDescriptionDisplay() {
		if ((description != null) && (description.length() != 0)) {
			return description;
		} else if ((applid != null) && (applid.length() != 0)) {
			return "APPLID " + applid;
		} else if ((command != null) && (command.length() != 0)) {
			return "CMD " + command;
		} else {
			return null;
		}
	}
	public String getCommand() {
		return command;
	}

	public String getApplid() {
		return applid;
	}

	public String getOrigin() {
		return origin;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public String getSessType() {
		return sessType;
	}

	public String getReason() {
		return reason;
	}
	
	/**
	 * A non-empty reason wins; otherwise a Renumdup of "Yes" gives the original number followed by
	 * the renumbered message.
	 */
	public String getReasonDisplay() {
		if ((reason != null) && (reason.length() != 0)) {
			return reason;
		} else if (renumdup.equals("Yes")) {
			return originalSessionNumber + Messages.analysedSession_renumbered;
		} else {
			return null;
		}
	}
	public Boolean getUserAutoStart() {
		return userAutoStart;
	}

	public void setUserAutoStart(Boolean userAutoStart) {
		this.userAutoStart = userAutoStart;
	}

	public int getUserPriority() {
		return userPriority;
	}

	public void setUserPriority(int userPriority) {
		this.userPriority = userPriority;
	}
}
