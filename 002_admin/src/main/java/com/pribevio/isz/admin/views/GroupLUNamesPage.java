/*
 * A tab page of the group lists view that keeps the inherited list page behaviour and supplies its
 * own context help id.
 */
package com.pribevio.isz.admin.views;

import org.eclipse.swt.widgets.TabItem;

public class GroupLUNamesPage extends AbstractGroupListsPage
{
	private static final String HELP_ID = "com.pribevio.isz.admin.groupLUNamesPage"; //$NON-NLS-1$

	public GroupLUNamesPage(GroupListsView parent, TabItem tab)
	{
		super(parent, tab);
	}
	
	@Override
	public String getHelpId()
	{
		return HELP_ID;
	}
}
