/*
 * Sets up the shared members view for members of type "System", with its own parameters icon, view
 * ID and help ID. It then takes the member sessions action out of the pull-down menu, the context
 * menu and the toolbar, so this view does not offer it.
 */
package com.pribevio.isz.admin.views;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;

public class SystemsView extends AbstractMembersView {

	public static final String ID = "com.pribevio.isz.admin.views.systemsview";
	private static String viewType = "System";
	private static String parametersImage = "/icons/systemparms.png";
	private static String helpID = "com.pribevio.isz.admin.systemsView";
	
	public SystemsView() {
		super(viewType,parametersImage,ID,helpID);
	}

	protected void fillLocalPullDown(IMenuManager manager) {
		// The base class must fill the manager first, since a removal made before that would find
		// no item to take out.
		super.fillLocalPullDown(manager);
		manager.remove("com.pribevio.isz.admin.views.abstractmembersview.membersessionsaction");
	}
	
	protected void fillContextMenu(IMenuManager manager) {
		super.fillContextMenu(manager);
		manager.remove("com.pribevio.isz.admin.views.abstractmembersview.membersessionsaction");
	}
	
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
		manager.remove("com.pribevio.isz.admin.views.abstractmembersview.membersessionsaction");
	}
}
