/*
 * Holds one sysplex link read from an XML element's name, type, dev and status attributes. The
 * status code is mapped to display text and two flags: LOCAL sets local, CONNECTED and
 * DISCONNECTED both set active, INACTIVE sets neither.
 */
package com.pribevio.isz;

import org.w3c.dom.Element;

/**
 * Represents one Sysplex Link
 */
public class Link {
	//From the schema
	private static final String STATUS_CONNECTED = "CONNECTED"; //$NON-NLS-1$
	private static final String STATUS_DISCONN = "DISCONNECTED"; //$NON-NLS-1$
	private static final String STATUS_INACTIVE = "INACTIVE"; //$NON-NLS-1$
	private static final String STATUS_LOCAL = "LOCAL"; //$NON-NLS-1$
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_TYPE = "type"; //$NON-NLS-1$
	private static final String ATTR_DEV = "dev"; //$NON-NLS-1$
	private static final String ATTR_STATUS = "status"; //$NON-NLS-1$

	private String name;
	private String type;
	private String device;
	private String state;
	private boolean active;
	private boolean local;
	
	public Link(Element e) {
		name = e.getAttribute(ATTR_NAME);
		type = e.getAttribute(ATTR_TYPE);
		device = e.getAttribute(ATTR_DEV);
		// Both flags start false so each branch below sets only the flag it needs.
		active = false;
		local = false;
		String stateCode = e.getAttribute(ATTR_STATUS);
		// Matching is exact and case-sensitive, so a lowercase or missing status ends in the
		// unknown state with both flags false.
		if (stateCode.equals(STATUS_LOCAL)) {
			state = Messages.linksView_state_local;
			local = true;
		} else if (stateCode.equals(STATUS_INACTIVE)) {
			state = Messages.linksView_state_inactive;
		} else if (stateCode.equals(STATUS_CONNECTED)) {
			state = Messages.linksView_state_connected;
			active = true;
		} else if (stateCode.equals(STATUS_DISCONN)) {
			state = Messages.linksView_state_disconnected;
			active = true;
		} else {
			state = Messages.linksView_state_unknown;
		}
	}
	
	public String getName() {
		return name;
	}
	
	public String getType() {
		return type;
	}
	
	public String getDevice() {
		return device;
	}
	
	public boolean isActive() {
		return active;
	}

	public String getState() {
		return state;
	}
	
	public boolean isLocal() {
		return local;
	}
}
