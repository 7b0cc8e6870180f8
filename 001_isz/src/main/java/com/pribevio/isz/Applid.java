/*
 * Builds an applid record from one XML element, copying name, node and description as given and
 * turning the activity code and block flag into a display label and a boolean.
 */
package com.pribevio.isz;

import org.w3c.dom.Element;

/**
 * Represents an Applid for the Applids view.
 * A basic POJO with getters.
 */
public class Applid {
	private static final String ATTR_NAME = "Name";
	private static final String ATTR_NODE = "Node";
	private static final String ATTR_DESC = "Desc";
	private static final String ATTR_ACTIVE = "Act";
	private static final String ATTR_BLOCK = "Block";

	private String name;
	private String node;
	private String description;
	private String active;
	private boolean blocked;

	public Applid(Element e) {
		name = e.getAttribute(ATTR_NAME);
		node = e.getAttribute(ATTR_NODE);
		description = e.getAttribute(ATTR_DESC);

		// The match is exact and case-sensitive, so a lowercase code or a missing attribute falls
		// through to the unknown label.
		String actCode = e.getAttribute(ATTR_ACTIVE);
		if (actCode.equals("Y"))
			active = Messages.applidsView_state_active;
		else if (actCode.equals("N"))
			active = Messages.applidsView_state_inactive;
		else if (actCode.equals("A"))
			active = Messages.applidsView_state_appl;
		else
			active = Messages.applidsView_state_unknown;

		// Only an uppercase Y marks the applid blocked; any other value, or no attribute, leaves
		// it unblocked.
		blocked = e.getAttribute(ATTR_BLOCK).equals("Y");
	}

	public String getName() {
		return name;
	}

	public String getNode() {
		return node;
	}

	public String getDescription() {
		return description;
	}

	public String getActive() {
		return active;
	}

	public boolean isBlocked() {
		return blocked;
	}

}
