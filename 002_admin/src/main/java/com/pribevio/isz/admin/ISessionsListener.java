package com.pribevio.isz.admin;

/**
 * Interface applied where listeners can react to the terminal sessions being changed through the users panel.
 *
 */
public interface ISessionsListener {
	/**
	 * Method to notify a class that an object in the model tree has been amended.
	 * <p>
	 * Concrete implementation should apply any changes made outside of this panel to the panel itself. A session name
	 * may be added or deleted in the model and not in the server category and terminal sessions panel. This method
	 * allows a way to notify the other panel of these changes.
	 * 
	 * @param message
	 *            error message, or null when the sessions were read
	 */
	void sessionsChanged(String message);


	/**
	 * Method to notify a class that a generic user has been processed.
	 * 
	 * @param op
	 *            the operation performed
	 */
	void genericUserProcessed(int op);


	/**
	 * Method to retitle the view, once a generic user has been given a discrete user id.
	 * 
	 * @param title
	 *            the new title
	 */
	void setViewPart(String title);
}
