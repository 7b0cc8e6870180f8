package com.pribevio.isz;

import org.w3c.dom.Element;

/**
 * Model class representing a session (VTAM application)
 *
 */
public class Session {
	// XML tags & attributes
    private static final String ATTR_NETDTRACE = "NETDATAtrace"; //$NON-NLS-1$
    private static final String ATTR_MISERTRACE = "MISERtrace"; //$NON-NLS-1$
    private static final String ATTR_VTAMTRACE = "VTAMtrace"; //$NON-NLS-1$
    private static final String ATTR_DATATRACE = "Datatrace"; //$NON-NLS-1$
    private static final String ATTR_SCR = "scr"; //$NON-NLS-1$
    private static final String ATTR_STAT = "stat"; //$NON-NLS-1$
    private static final String ATTR_LGMD = "lgmd"; //$NON-NLS-1$
    private static final String ATTR_NODE = "node"; //$NON-NLS-1$
    private static final String ATTR_ACB = "acb"; //$NON-NLS-1$
    private static final String ATTR_APP = "app"; //$NON-NLS-1$
    private static final String ATTR_NUM = "num"; //$NON-NLS-1$	
    
	// Fields
    private String number;
    private String applid;
    private String acb;
    private String node;
    private String logmode;
    private String status;
    private String script;
    private boolean dataTrace;
    private boolean vtamTrace;
    private boolean miserTrace;
    private boolean netDataTrace;
    private boolean tracing;
    
    /**
     * Constructor reading xml data
     * @param e XML element representing session
     */
    public Session (Element e) {
    	// Attributes missing from the element become empty strings, never null.
    	number = e.getAttribute(ATTR_NUM);
    	applid = e.getAttribute(ATTR_APP);
    	acb = e.getAttribute(ATTR_ACB);
    	node = e.getAttribute(ATTR_NODE);
    	logmode = e.getAttribute(ATTR_LGMD);
    	status = e.getAttribute(ATTR_STAT);
    	script = e.getAttribute(ATTR_SCR);
    	dataTrace = boolAttr(e, ATTR_DATATRACE);
    	vtamTrace = boolAttr(e, ATTR_VTAMTRACE);
    	miserTrace = boolAttr(e, ATTR_MISERTRACE);
    	netDataTrace = boolAttr(e, ATTR_NETDTRACE);
    	// Derived once at construction; true if any of the four trace flags is set, e.g. VTAM only
    	// gives true.
    	tracing = dataTrace || vtamTrace || miserTrace || netDataTrace;
    }

    /**
     * Read boolean attribute from XML
     * @param e Element
     * @param attr Attribute name
     * @return <code>true</code> if attribute begins with "Y"
     */
    private boolean boolAttr(Element e, String attr) {
    	// getAttribute returns an empty string for an absent attribute, so a missing flag reads as
    	// false; "Yes" and "Y" both count as true, but lowercase "y" does not.
    	return e.getAttribute(attr).startsWith("Y"); //$NON-NLS-1$
    }
    
	// Getters
	public String getAcb() {
		return acb;
	}

	public String getApplid() {
		return applid;
	}

	public String getLogmode() {
		return logmode;
	}

	public String getNode() {
		return node;
	}

	public String getNumber() {
		return number;
	}

	public String getScript() {
		return script;
	}

	public String getStatus() {
		return status;
	}

	public boolean isTracing() {
		return tracing;
	}

	public boolean isDataTrace() {
		return dataTrace;
	}

	public boolean isVtamTrace() {
		return vtamTrace;
	}

	public boolean isMiserTrace() {
		return miserTrace;
	}

	public boolean isNetDataTrace() {
		return netDataTrace;
	}
}
