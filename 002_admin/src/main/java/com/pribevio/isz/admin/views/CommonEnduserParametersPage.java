/*
 * A tab page of the member parameters view that keeps the inherited page behaviour and only
 * supplies its own context help id.
 */
package com.pribevio.isz.admin.views;

import org.eclipse.swt.widgets.TabItem;

/**
 * The Common End-user Parameters page
 */
public class CommonEnduserParametersPage extends AbstractMemberParametersPage
{	
private static final String HELP_ID = "com.pribevio.isz.admin.commonEnduserParametersPage"; //$NON-NLS-1$

	public CommonEnduserParametersPage(MemberParametersView parent, TabItem tab)
	{
		super(parent, tab);
	}
	
	@Override
	public String getHelpId()
	{
		return HELP_ID;
	}
}
