package com.pribevio.isz.admin.views;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;

/**
 * This is the group view part of the user interface. It lists the
 * group members and gives access to their group lists.
 */
public class GroupsView extends AbstractMembersView {

    /**
     * Workbench view id passed to the superclass constructor.
     */
    public static final String ID = "com.pribevio.isz.admin.views.groupsview"; //$NON-NLS-1$
    
    /**
     * Member type name handed to AbstractMembersView; it should match the "Group" type used by
     * GroupListsView.
     */
    private static String viewType = "Group"; //$NON-NLS-1$
    
    private static String parametersImage = "/icons/groups.png"; //$NON-NLS-1$
    
    private static String helpID = "com.pribevio.isz.admin.groupsView"; //$NON-NLS-1$

	/**
     * Constructor for this view part.
     */
    public GroupsView() {
        // Parameters are passed in order: type, image, view id, help id.
        super(viewType, parametersImage, ID, helpID);
    }
    /**
     * Creates the actions for this view.
     */
    protected void makeActions() {
        //set up the common actions across all members
    	super.makeActions();		
        
    	//set up the actions specific to a group
    	makeGroupListsAction();
    }
    
    /**
     * Contributes drop-down menu entries.
     */
    protected void fillLocalPullDown(IMenuManager manager) {
    	// The superclass fills the menu first, so the removals below find the entries by id.
    	super.fillLocalPullDown(manager);
		//remove the show sessions and show parameters actions
    	//these don't apply to a group as groups don't have sessions.
    	manager.remove("com.pribevio.isz.admin.views.abstractmembersview.membersessionsaction"); //$NON-NLS-1$
    	// Removal by id depends on the exact id strings used in AbstractMembersView.
    	manager.remove("com.pribevio.isz.admin.views.abstractmembersview.memberparametersaction"); //$NON-NLS-1$
    	//add in the group lists action.
    	manager.add(groupListsAction);
    }
    
    /**
     * Contributes drop down menu entries for context menu.
     */
    protected void fillContextMenu(IMenuManager manager) {
    	// The superclass builds the context menu first, so the removals below act on its items.
    	super.fillContextMenu(manager);
		//remove the show sessions and show parameters actions
    	//these don't apply to a group as groups don't have sessions.
    	manager.remove("com.pribevio.isz.admin.views.abstractmembersview.membersessionsaction"); //$NON-NLS-1$
    	// Removal by id depends on the exact id strings used in AbstractMembersView.
    	manager.remove("com.pribevio.isz.admin.views.abstractmembersview.memberparametersaction"); //$NON-NLS-1$
    	//add in the group lists action.
    	manager.add(groupListsAction);
    }
    
    /**
     * Contributes toolbar entries.
     */
    protected void fillLocalToolBar(IToolBarManager manager) {
    	// The superclass fills the toolbar first, so the sessions action id exists as an anchor
    	// for the insert below.
    	super.fillLocalToolBar(manager);
    	//add the group lists action to the tool bar
    	manager.insertAfter("com.pribevio.isz.admin.views.abstractmembersview.membersessionsaction", groupListsAction); //$NON-NLS-1$
    	//remove the show sessions and show parameters actions
    	//these don't apply to a group as groups don't have sessions.
    	manager.remove("com.pribevio.isz.admin.views.abstractmembersview.memberparametersaction"); //$NON-NLS-1$
    	// The sessions entry is removed last because it is used above as the insert anchor.
    	manager.remove("com.pribevio.isz.admin.views.abstractmembersview.membersessionsaction"); //$NON-NLS-1$
    }
}
