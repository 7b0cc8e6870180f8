package com.pribevio.isz;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.commands.common.EventManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds one user's attributes from XML and lazily fetches that user's sessions, telling registered
 * ISessionsListener objects when a fresh list arrives.
 */
public class User extends EventManager implements IResponseListener {
	
	private String name;								// user name
	private String qual;								// user qualifier
	private String displayName;							// display name
	private String nodeName;							// node name
	private String sysplexName = null;					// sysplex name
	private String terminal;							// terminal name
	private String profiles;							// profiles collection
	
	private boolean locked;								// locked flag
	private boolean spying;								// spying flag
	private boolean tracing;							// tracing flag
	
	private boolean dataTrace;							// tracing components
	private boolean vtamTrace;
	private boolean miserTrace;
	private boolean netDataTrace;

	private Connection connection;						// our connection
	
	private List<Session> sessions = new ArrayList<Session>();	// user sessions
	private Date sessionsDate = new Date(0);			// sessions data date/time
	
	/**
	 * Constructor
	 * 
	 * @param parent the parent sysplex or node
	 * @param e the user XML initialisation entry
	 */
	public User(AbstractTreeNode parent, Element e) {
		connection = parent.getConnection();
		this.name = e.getAttribute("name"); //$NON-NLS-1$
		this.qual = e.getAttribute("qual"); //$NON-NLS-1$
		// An empty qualifier leaves the display name as the bare name; otherwise the two are
		// joined by a space, for example "JOE" and "T1" give "JOE T1".
		this.displayName = qual.length() == 0 ? name : name + " " + qual; //$NON-NLS-1$
		this.nodeName = e.getAttribute("node"); //$NON-NLS-1$
		this.terminal = e.getAttribute("term"); //$NON-NLS-1$
		this.profiles = e.getAttribute("profile"); //$NON-NLS-1$
		
		locked = boolAttr(e, "Lock"); //$NON-NLS-1$
		spying = boolAttr(e, "Spying"); //$NON-NLS-1$
		dataTrace = boolAttr(e, "Datatrace"); //$NON-NLS-1$
		vtamTrace = boolAttr(e, "VTAMtrace"); //$NON-NLS-1$
		miserTrace = boolAttr(e, "MISERtrace");  //$NON-NLS-1$
		netDataTrace = boolAttr(e, "NETDATAtrace");  //$NON-NLS-1$
		// Tracing is set when any of the four trace components is on.
		tracing = dataTrace || vtamTrace || miserTrace || netDataTrace;
		
		// find sysplex name either from parent (sysplex) or grandparent (node - sysplex)
		
		Sysplex sysplex;
		// A node parent sits below a sysplex, so the sysplex is its parent; any other parent is
		// cast directly and must be a Sysplex.
		if (parent instanceof ISMNode) {
			sysplex = (Sysplex) ((ISMNode) parent).getParent();
		} else {
			sysplex = (Sysplex) parent;
		}
		if (sysplex != null) {
			sysplexName = sysplex.getText();
		}
	}
	
	/**
	 * Helper to decode flag attribute that starts with 'Yes'.
	 * 
	 * @param e current element
	 * @param attr attribute to use
	 * 
	 * @return true if attribute starts 'Y', false otherwise
	 */
	private boolean boolAttr(Element e, String attr) {
		// A missing attribute reads as an empty string, which gives false.
		return e.getAttribute(attr).startsWith("Y"); //$NON-NLS-1$
	}

	/**
	 * Get connection.
	 * 
	 * @return connection
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * Get name.
	 * 
	 * @return user name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return Returns user qualifier.
	 */
	public String getQual() {
		return qual;
	}
	
	/**
	 * Get display name (user name plus user qualifer, if present).
	 * 
	 * @return displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Get node name.
	 * 
	 * @return node name
	 */
	public String getNodeName() {
		return nodeName;
	}
	
	/**
	 * Get parent sysplex name.
	 * 
	 * @return sysplex name
	 */
	public String getSysplexName() {
		return sysplexName;
	}

	/**
	 * Get terminal name.
	 * 
	 * @return terminal name
	 */
	public String getTerminal() {
		return terminal;
	}

	/**
	 * Get profile(s) for this user.
	 * 
	 * @return profile(s)
	 */
	public String getProfiles() {
		return profiles;
	}

	/**
	 * Get locked flag.
	 * 
	 * @return locked
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Get spying flag.
	 * 
	 * @return spying
	 */
	public boolean isSpying() {
		return spying;
	}

	/**
	 * Get tracing flag.
	 * 
	 * @return tracing
	 */
	public boolean isTracing() {
		return tracing;
	}

	/**
	 * Refresh user sessions list.
	 */
	public void refreshSessions() {
		// Does nothing without a connection or without "listsessions" authority, so the sessions
		// list keeps its previous contents.
		if (connection != null && connection.checkAuth("listsessions")) { //$NON-NLS-1$
			Request req = new Request(new StringBuilder("listsessions?user=").append(Messages.encode(getName())).append("&qual=").append(Messages.encode(getQual())).append("&node=").append(Messages.encode(getNodeName())).toString(), Request.REQ_SESSIONS); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The reply arrives later in handleResponse; callers get the current list until then.
			connection.asyncRequest(req, this);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.pribevio.isz.IResponseListener#handleResponse(com.pribevio.isz.Request)
	 */
	public void handleResponse(Request req) {
		// A reply without a document is ignored, so the old list, the date and the listeners are
		// all left as they were.
		if (req.getDoc() != null) {
			// set up a new session list to load new sessions into
			
			List<Session> sessionList = new ArrayList<Session>();
			
			NodeList nodes = req.getDoc().getElementsByTagName("session"); //$NON-NLS-1$
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				
				// add new session to list for this user
				
				Session session = new Session(e);
				sessionList.add(session);
			}
			
			// store new list
			
			sessions = sessionList;
			// The date is changed in place; callers holding the object from getSessionsDate see
			// the new time.
			sessionsDate.setTime(System.currentTimeMillis());
			
			// fire session change event
			
			fireSessionsChanged();
		}
	}
	
	/**
	 * Add listener for sessions updates.
	 * 
	 * @param listener
	 */
	public void addSessionsListener(ISessionsListener listener) {
		addListenerObject(listener);
	}

	/**
	 * Remove listener for sessions updates.
	 * 
	 * @param listener
	 */
	public void removeSessionsListener(ISessionsListener listener) {
		removeListenerObject(listener);
	}
	
	/**
	 * Fire event to alert listeners of new sessions list.
	 */
	private void fireSessionsChanged() {
		Object[] listeners = getListeners();
		for (int x = 0; x < listeners.length; x++) {
			// Every registered listener must be an ISessionsListener, or this cast fails.
			ISessionsListener l = (ISessionsListener) listeners[x];
			l.sessionsChanged();
		}
	}
	
	/**
	 * Get sessions in array form to use later.
	 * 
	 * @return array
	 */
	public Object[] getSessions() {
		// A zero time means no reply has been loaded yet, so the first call starts a refresh and
		// returns the empty list for now; later calls do not refresh.
		if (sessionsDate.getTime() == 0) {
			refreshSessions();
		}
		return sessions.toArray();
	}
	
	/**
	 * Get number of sessions for this user.
	 * 
	 * @return count
	 */
	public int getSessionCount() {
		return sessions.size();
	}
	
	/**
	 * Get date/time session information retrieved.
	 * 
	 * @return date
	 */
	public Date getSessionsDate() {
		return sessionsDate;
	}
	
	/**
	 * @return Returns dataTrace.
	 */
	public boolean isDataTrace() {
		return dataTrace;
	}

	/**
	 * @return Returns vtamTrace.
	 */
	public boolean isVtamTrace() {
		return vtamTrace;
	}

	/**
	 * @return Returns miserTrace.
	 */
	public boolean isMiserTrace() {
		return miserTrace;
	}

	/**
	 * @return Returns netDataTrace.
	 */
	public boolean isNetDataTrace() {
		return netDataTrace;
	}
}
