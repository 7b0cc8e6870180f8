/*
 * Tree leaf for one node, either registered under a Sysplex, whose connection it takes, or
 * standing alone on a given Connection. fetchSysData sends an asynchronous querynode request on
 * that connection, and handleResponse turns a REQ_NODE reply into SystemData and tells each
 * ISysDataListener. The listener list is made on first add and dropped when it empties. The active
 * flag picks the icon, and ConnectionManager uses it to choose the first active node of a selected
 * sysplex.
 */
package com.pribevio.isz;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.graphics.Image;

public class ISMNode extends AbstractTreeNode implements ITreeNode {
	private String name;
	private Sysplex sysplex;
	private SystemData sysData = null;
	private ListenerList sysDataListenerList = null;
	private static final Object[] EMPTY_ARRAY = new Object[0];
	private static Image activeImage = Activator.getDefault().getImage("icons/node.png"); //$NON-NLS-1$
	private static Image inactiveImage = Activator.getDefault().getImage("icons/deadnode.png"); //$NON-NLS-1$
	private static Object[] noChildren = new Object[]{};
	private boolean active = false;
	/**
	 * OLA starts true; only the package or subclasses can clear it through setOla.
	 */
	private boolean ola = true;
	
	
	public ISMNode(ITreeNode sysplex, String name) {
		// Any ITreeNode other than a Sysplex fails here with a ClassCastException.
		this.sysplex = (Sysplex)sysplex;
		this.name = name;
		// The node adds itself to the sysplex's children, then inherits the sysplex's connection.
		this.sysplex.addNode(this);
		setConnection(this.sysplex.getConnection());
	}
	
	public ISMNode(String name, Connection conn) {
		sysplex = null;
		this.name = name;
		setConnection(conn);
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	public Object [] getChildren() {
		return noChildren;
	}
	
	public Image getImage() {
		return active ? activeImage : inactiveImage;
	}
	
	public Object getParent() {
		return sysplex;
	}
	
	public String getText() {
		return name;
	}

	public String getTreeText() {
		if (sysplex == null) {
			// Standalone nodes add the connection name for uniqueness: node N1 on connection C
			// shows as "N1 (C)".
			return new StringBuilder(String.valueOf(name)).append(" (").append(getConnection().getName()).append(')').toString(); //$NON-NLS-1$
		}
		return name;
	}
	public boolean hasChildren() {
		return false;
	}
	
	public String getNode() {
		return name;
	}
	
	public String getSysplexName() {
		return (sysplex == null) ? null : sysplex.getText();
	}
	
	public SystemData getSysData() {
		return sysData;
	}
	
	/**
	 * Does nothing without a connection. The reply comes to handleResponse as a REQ_NODE request.
	 */
	public void fetchSysData() {
		if (getConnection() == null) return;
		// The node name is encoded before it goes into the query string.
		Request req = new Request("querynode?node=" + Messages.encode(getNode()), Request.REQ_NODE); //$NON-NLS-1$
		getConnection().asyncRequest(req, this);
	}

	/**
	 * A REQ_NODE reply with no document leaves the old sysData and notifies nobody. Other types go
	 * to the superclass.
	 */
	public void handleResponse(Request req) {
		if (req.getRequestType() == Request.REQ_NODE) {
			if (req.getDoc() != null) {
				sysData = new SystemData(req.getDoc().getDocumentElement());
				fireSysDataChanged();
			}
		} else {
			super.handleResponse(req);
		}
	}
	
	public synchronized void addSysDataListener(ISysDataListener listener) {
		if (sysDataListenerList == null) 
			sysDataListenerList= new ListenerList(ListenerList.IDENTITY);
		sysDataListenerList.add(listener);
	}
	
	public synchronized void removeSysDataListener(ISysDataListener listener) {
		if (sysDataListenerList != null) {
			sysDataListenerList.remove(listener);
			// Setting the list back to null lets getSysDataListeners return the shared empty
			// array.
			if (sysDataListenerList.isEmpty()) sysDataListenerList = null;
		}
	}
	
	protected final Object[] getSysDataListeners() {
		// Reading the field once means the null check and getListeners see the same list even if
		// removeSysDataListener clears the field meanwhile.
		ListenerList list= sysDataListenerList;
		if (list == null)
			return EMPTY_ARRAY;
			return list.getListeners();
	}
	
	private void fireSysDataChanged() {
		Object[] listeners = getSysDataListeners();
		for (int x=0; x < listeners.length; x++) {
			ISysDataListener l = (ISysDataListener)listeners[x];
			l.sysDataChanged();
		}
	}
	
	public boolean isActive() {
		return active;
	}

	public boolean isOla() {
		return ola;
	}

	protected void setOla(boolean ola) {
		this.ola = ola;
	}
}
