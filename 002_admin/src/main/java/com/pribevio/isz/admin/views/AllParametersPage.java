/*
 * A tab page of the member parameters view that reuses the inherited page behaviour and supplies
 * its own context help id.
 */
package com.pribevio.isz.admin.views;

import org.eclipse.swt.widgets.TabItem;

/**
 * The All Parameters page
 */
public class AllParametersPage extends AbstractMemberParametersPage
{
	private static final String HELP_ID = "com.pribevio.isz.admin.memberAllParametersPage"; //$NON-NLS-1$
	
	public AllParametersPage(MemberParametersView parent, TabItem tab)
	{
		super(parent, tab);
	}
	
	@Override
	public String getHelpId()
	{
		return HELP_ID;
	}	
}
