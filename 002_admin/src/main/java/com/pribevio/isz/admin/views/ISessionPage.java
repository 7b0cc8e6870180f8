package com.pribevio.isz.admin.views;

import com.pribevio.isz.admin.AnalysedSessionList;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;

/**
 * This class defines an interface for pages that can be included in the Sessions View
 */
public interface ISessionPage {	
	/**
	 * Gets the status of the page.
	 * @return the status of the page
	 */
	public String getStatus();
    
    /**
     * Gets the help id of the page.
     * @return the help id of the page
     */
    public String getHelpId();
    
    /**
     * Refreshes this page of sessions.
     */
    public void refresh();	
	
	/**
	 * Add items to the toolbar.
	 * @param manager the toolbar to add actions to
	 */
	public void addToolBarItems(IToolBarManager manager);
	
	/**
	 * Add items to the pull down menu.
	 * @param manager the menu manager to add actions to
	 */
	public void addMenuItems(IMenuManager manager);	

	/**
	 * Sets the analysed sessions shown by the page.
	 * @param sessionList the analysed sessions
	 */
	public default void setInput(AnalysedSessionList sessionList) {
	}

	/**
	 * Shows an error in place of the analysed sessions.
	 * @param message the error message
	 */
	public default void setError(String message) {
	}

	/**
	 * Disposes the page.
	 */
	public void dispose();
}
