package com.pribevio.isz;

import java.lang.reflect.Field;

import org.w3c.dom.Element;

/**
 * Model class representing a node in a sysplex
 *
 */
public class SysplexNode {
    // XML tags & attributes
    private static final String ATTR_NAME = "Name"; //$NON-NLS-1$
    private static final String ATTR_ZOS = "zos"; //$NON-NLS-1$
    private static final String ATTR_JOB = "job"; //$NON-NLS-1$
    private static final String ATTR_ACTIVE = "Active"; //$NON-NLS-1$
    private static final String ATTR_USERS = "Users"; //$NON-NLS-1$
    private static final String ATTR_SBIS = "sbis"; //$NON-NLS-1$
    private static final String ATTR_SBFOR = "sbfor"; //$NON-NLS-1$
    private static final String ATTR_SBSTATE = "sbstate"; //$NON-NLS-1$
    private static final String BLANK = ""; //$NON-NLS-1$
    
    private String name;
    private String zos;
    private String job;
    private boolean active;
    private String state;
    private int users;
    private String standby;
    private String standbyFor;
    private String standbyState;
    
    /**
     * Constructor reading data from XML
     * 
     * @param e Element to read data from
     */
    public SysplexNode(Element e) {
    	name = e.getAttribute(ATTR_NAME);
    	zos = e.getAttribute(ATTR_ZOS);
    	job = e.getAttribute(ATTR_JOB);
    	// Only an exact "Y" counts as active, unlike the "starts with Y" rule used for session
    	// flags.
    	active = e.getAttribute(ATTR_ACTIVE).equals("Y"); //$NON-NLS-1$
    	try {
    		// A missing or non-numeric user count becomes 0 rather than failing construction.
    		users = Integer.parseInt(e.getAttribute(ATTR_USERS));
    	} catch (NumberFormatException nfe) {
    		users = 0;
    	}
    	// Standby details are read only for active nodes; inactive nodes get empty strings.
    	if (active) {
    		state = Messages.nodesPage_state_active;
    		standby = e.getAttribute(ATTR_SBIS);
    		standbyFor = e.getAttribute(ATTR_SBFOR);
    		standbyState = lookupState(e.getAttribute(ATTR_SBSTATE));
    	} else {
    		state = Messages.nodesPage_state_inactive;
    		standby = BLANK;
    		standbyFor = BLANK;
    		standbyState = BLANK;
    	}
    }

	/**
	 * Get the translation of a node state code
	 * 
	 * @param statusCode Status code to look up
	 * @return Status text
	 */
	private String lookupState(String statusCode) {
		// The state code selects a Messages field by name, e.g. code "A" looks up nodeState_A;
		// renaming those fields breaks the lookup.
		String fldName = "nodeState_" + statusCode;
		String status;
		try {
			Field fld = Messages.class.getField(fldName);
			status = (String) fld.get(null);
		} catch (Exception pe) {
			status = Messages.nodeState_unknown;
		}
		return status;
	}

	public String getName() {
		return name;
	}

	public String getZos() {
		return zos;
	}

	public String getJob() {
		return job;
	}

	public boolean isActive() {
		return active;
	}

	public int getUsers() {
		return users;
	}

	public String getStandby() {
		return standby;
	}

	public String getStandbyFor() {
		return standbyFor;
	}

	public String getStandbyState() {
		return standbyState;
	}
	
	public String getState() {
		return state;
	}
}
