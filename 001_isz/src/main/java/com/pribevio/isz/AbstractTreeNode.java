package com.pribevio.isz;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.commands.common.EventManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The superclass for all nodes in the tree view.
 * This class and its subclasses form the "model".
 */
public abstract class AbstractTreeNode extends EventManager implements IResponseListener {
	/**
	 * Held only as set by setConnection; refreshUsers does nothing while it is null, but logoff
	 * and checkAuth call it directly.
	 */
	private Connection connection;
	private List<User> users = new ArrayList<User>();
	/**
	 * Epoch zero marks "never refreshed"; getUsers tests for 0 to start the first request, and
	 * handleResponse sets the time in place on this same Date object.
	 */
	private Date refreshDate = new Date(0L);
	/**
	 * Appended straight after the node parameter, so any filter must begin with its own "&user="
	 * part.
	 */
	private String userFilter = "&user=*";
	private String error = null;	// error from the last user list request

	public abstract String getNode();

	public abstract boolean isActive();

	public abstract String getText();

	public abstract boolean isOla();

	public abstract String getSysplexName();

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Sets the user name filter which will be applied to the list of users.
	 */
	public void setFilter(String filter) {
		// A null filter puts back the match-all default rather than dropping the parameter.
		userFilter = filter == null ? "&user=*" : filter;
	}

	public void refreshUsers() {
		if (connection == null)
			return;
		if (!connection.checkAuth("listusers"))
			return;	// no point sending a request that will be refused

		String query = "listusers?node=" + Messages.encode(getNode()) + userFilter;

		// The response arrives later through handleResponse
		Request req = new Request(query, Request.REQ_USERS);
		connection.asyncRequest(req, this);
	}

	/**
	 * Called once the asynchronous request from refreshUsers completes; a response carrying an
	 * error still replaces the list, leaving it empty when no document came back.
	 */
	public void handleResponse(Request req) {
		List<User> userList = new ArrayList<User>();
		error = req.getError();
		if (req.getDoc() != null) {
			NodeList nl = req.getDoc().getElementsByTagName("user");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				User u = new User(this, e);
				userList.add(u);
			}
		}

		// A new list is swapped in whole rather than the old one being filled, so a caller going
		// through the previous list never sees it half built.
		users = userList;
		refreshDate.setTime(System.currentTimeMillis());

		// Listeners are told only after the users and the refresh time are both updated.
		fireUsersChanged();
	}

	public void addUsersListener(IUsersListener listener) {
		addListenerObject(listener);
	}

	public void removeUsersListener(IUsersListener listener) {
		removeListenerObject(listener);
	}

	/**
	 * Let any views that are listening in to know that the
	 * set of users has changed.
	 */
	private void fireUsersChanged() {
		Object[] listeners = getListeners();
		for (int x = 0; x < listeners.length; x++) {
			// Every registered listener is cast to IUsersListener, so only objects added through
			// addUsersListener should be registered.
			IUsersListener l = (IUsersListener) listeners[x];
			l.usersChanged();
		}
	}

	/**
	 * Returns the users held from the last refresh. If no refresh
	 * has been done yet, one is started and the current (empty)
	 * set of users is returned.
	 */
	public Object[] getUsers() {
		// A failed refresh still sets the time, so it is not retried automatically from here.
		if (refreshDate.getTime() == 0)
			refreshUsers();
       	return users.toArray();
	}

	public int getUserCount() {
		return users.size();
	}

	public Date getRefreshDate() {
		return refreshDate;
	}

	public String getError() {
		return error;
	}

	public void logoff() {
		connection.logoff();
	}

	/**
	 * Check whether the authority code is set in the connection object.
	 *
	 * @param auth one of the AuthCode constants
	 * @return <code>true</code> if the authority code is allowed for this connection
	 */
	public boolean checkAuth(String auth) {
		return getConnection().checkAuth(auth);
	}

}
