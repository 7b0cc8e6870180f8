package com.pribevio.isz.admin.views;

import org.eclipse.swt.widgets.TabItem;

/**
 * This class displays a table containing the users in an operator group.
 */
public class GroupUsersPage extends AbstractGroupListsPage {
		
	/**
	 * Help context id of the users tab, used by the view when this tab is selected.
	 */
	private static final String HELP_ID = "com.pribevio.isz.admin.groupUsersPage"; //$NON-NLS-1$

	/**
	 * Create the users page containing a table of users associated with
	 * an operator group.
	 *
	 * @param inputParent The GroupListsView from which this class has been called.
	 * @param inputTab An empty tab in which the results will be displayed.
	 */
	public GroupUsersPage(GroupListsView inputParent, TabItem inputTab) {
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
