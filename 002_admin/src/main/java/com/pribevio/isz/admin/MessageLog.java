package com.pribevio.isz.admin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.common.EventManager;

/**
 * The message log that the user gets to see.
 */
// a singleton with this construct
// instance is lazy initialised
public final class MessageLog extends EventManager {
	
	/**
	 * The lazy singleton is not synchronised, so getInstance is only safe from one thread such as
	 * the UI thread.
	 */
	private static MessageLog instance;
	
	private List<String> messagesArrayList = new ArrayList<String>();
	
	/**
	 * Private constructor
	 */
	private MessageLog() {
	}

	/**
	 * @return The message log instance.
	 */
	public static MessageLog getInstance() {
		
		if (instance == null) {
			
			instance = new MessageLog();
		}
		
		return instance;
	}
	
	/**
	 * @return the log as an array of strings
	 */
	public String[] getMessageLog() {

		// Returns a copy, so callers changing the array do not change the log.
		return this.messagesArrayList.toArray(new String[]{});
	}
	
	/**
	 * Sets the arraylist of messages to those supplied.
	 * 
	 * @param msgArrayList
	 */
	public void setMessagesArrayList(List<String> msgArrayList) {
		
		// extract the messages from the array
		this.messagesArrayList.clear();
		// The list is copied into the internal list, so the caller's list can change later without
		// affecting the log. A null list throws.
		this.messagesArrayList.addAll(msgArrayList);		
		fireLogAmended();
	}

	/**
	 * fireLogAmended - method called when the message log has been amended.
	 */
	private void fireLogAmended() {
		
		Object[] listeners = this.getListeners();
		
		for (int x = 0; x < listeners.length; x++) {
			// Every registered listener must implement ILogListener or this cast fails.
			ILogListener logListener = (ILogListener) listeners[x];
			logListener.logAmended();
		}
	}		
	
	/**
	 * add log listener
	 */
	public void addLogListener(ILogListener listener) {
		this.addListenerObject(listener);
	}		
	 
	/**
	 * unregister log listener
	 */
	public void removeLogListener(ILogListener listener) {
		this.removeListenerObject(listener);
	}		
}
