package com.pribevio.isz.admin.views;

import org.eclipse.swt.widgets.TabItem;

/**
 * This class displays a table containing the terminals in an operator group.
 */
public class GroupTerminalsPage extends AbstractGroupListsPage {
		
	/**
	 * Help context id of the terminals tab, used by the view when this tab is selected.
	 */
	private static final String HELP_ID = "com.pribevio.isz.admin.groupTerminalsPage"; //$NON-NLS-1$

	/**
	 * Create the terminals page containing a table of terminals associated with
	 * an operator group.
	 *
	 * @param inputParent The GroupListsView from which this class has been called.
	 * @param inputTab An empty tab in which the results will be displayed.
	 */
	public GroupTerminalsPage(GroupListsView inputParent, TabItem inputTab) {
		super(inputParent, inputTab);
	}
	
	/**
	 * @see com.pribevio.isz.admin.views.AbstractGroupListsPage#getHelpId()
	 */
	public String getHelpId() {
		//the help context id for this page
		return HELP_ID;
	}

}
