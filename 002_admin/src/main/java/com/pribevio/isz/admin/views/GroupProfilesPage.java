package com.pribevio.isz.admin.views;

import org.eclipse.swt.widgets.TabItem;

/**
 * This class displays a table containing the profiles in an operator group.
 */
public class GroupProfilesPage extends AbstractGroupListsPage {
		
	/**
	 * Help context id returned by getHelpId and used by the view for F1 and dynamic help.
	 */
	private static final String HELP_ID = "com.pribevio.isz.admin.groupProfilesPage"; //$NON-NLS-1$

	/**
	 * Create the profiles page containing a table of profiles associated with
	 * an operator group.
	 *
	 * @param inputParent The GroupListsView from which this class has been called.
	 * @param inputTab An empty tab in which the results will be displayed.
	 */
	public GroupProfilesPage(GroupListsView inputParent, TabItem inputTab) {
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
