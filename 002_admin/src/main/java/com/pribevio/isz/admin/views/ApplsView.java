/*
 * Members view for the Appl member type. The constructor passes the type name, the parameters icon
 * path, the view id and the help id to AbstractMembersView. Each of the three fill methods lets
 * the superclass build the pull-down menu, context menu or toolbar, then takes the member sessions
 * action out by its id, so that action is absent from this view.
 */
package com.pribevio.isz.admin.views;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;

public class ApplsView extends AbstractMembersView 
{

	public static final String ID = "com.pribevio.isz.admin.views.applsview"; //$NON-NLS-1$
	
	private static String viewType = "Appl";//$NON-NLS-1$
	
	private static String parametersImage = "/icons/applparms.png";//$NON-NLS-1$
	
	private static String helpID = "com.pribevio.isz.admin.applsView";//$NON-NLS-1$
	
	public ApplsView()
	{
		super(viewType, parametersImage, ID, helpID);
		
	}
	
	@Override
	protected void fillLocalPullDown(IMenuManager manager) 
	{
		// The superclass fills the menu first; removing the entry by id before that would leave
		// nothing to remove.
		super.fillLocalPullDown(manager);
		
		//don't need members sessions action
		manager.remove("com.pribevio.isz.admin.views.abstractmembersview.membersessionsaction"); //$NON-NLS-1$
	}
	
	@Override
    protected void fillContextMenu(IMenuManager manager)
	{
		super.fillContextMenu(manager);
		
		//don't need members sessions action
		manager.remove("com.pribevio.isz.admin.views.abstractmembersview.membersessionsaction"); //$NON-NLS-1$
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) 
	{
		super.fillLocalToolBar(manager);
		
		//don't need members sessions action
		manager.remove("com.pribevio.isz.admin.views.abstractmembersview.membersessionsaction"); //$NON-NLS-1$
		
	}
}
