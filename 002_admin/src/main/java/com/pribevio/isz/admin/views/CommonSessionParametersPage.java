/*
 * A tab page of the member parameters view that keeps the inherited page behaviour and only
 * supplies its own context help id.
 */
package com.pribevio.isz.admin.views;

import org.eclipse.swt.widgets.TabItem;

/**
 * The Common Session Parameters page
 */
public class CommonSessionParametersPage extends AbstractMemberParametersPage
{
	private static final String HELP_ID = "com.pribevio.isz.admin.commonSessionParametersPage"; //$NON-NLS-1$
	
	public CommonSessionParametersPage(MemberParametersView parent, TabItem tab)
	{
		super(parent, tab);
	}
	
	@Override
	public String getHelpId()
	{
		return HELP_ID;
	}
}
