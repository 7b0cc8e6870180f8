package com.pribevio.isz.admin;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

public class Perspective implements IPerspectiveFactory {

	/**
	 * ID for the main admin Perspective
	 */
	public static final String ID = "com.pribevio.isz.admin.perspective";

	// folder ID's
    private static final String DD_FOLDER_ID = "com.pribevio.isz.admin.folder.DD";
	private static final String DDMEMBER_PARAMETERS_FOLDER_ID = "com.pribevio.isz.admin.folder.ddmember.parameters";
    private static final String SESSIONS_FOLDER_ID = "com.pribevio.isz.admin.folder.sessions";
    private static final String SESSION_PARAMETERS_FOLDER_ID = "com.pribevio.isz.admin.folder.session.parameters";

	// initial percentages for folders
	private static final float NODE_PERCENT = 0.2f;
	private static final float DD_PERCENT = 0.8f;
	private static final float DDMEMBER_PARAMETERS_PERCENT = 0.5f;
	private static final float SESSIONS_PERCENT = 0.3f;
	private static final float SESSION_PARAMETERS_PERCENT = 0.7f;

	/**
	 * Construct the layout and its contents
	 */
	public void createInitialLayout(IPageLayout layout) {
		// Editor
		layout.setEditorAreaVisible(false);

		// NodeView
		layout.addStandaloneView("com.pribevio.isz.views.nodeview", // view ID
				true, // isCloseable
				IPageLayout.LEFT, // LEFT, RIGHT, TOP or BOTTOM
				NODE_PERCENT, // ratio for new part (0 -> 1)
				layout.getEditorArea());
		// The closeable flag passed to addStandaloneView is true, but this overrides it so the
		// node view cannot be closed.
		IViewLayout nodeLayout = layout.getViewLayout("com.pribevio.isz.views.nodeview");
		nodeLayout.setCloseable(false);			// can't close this view
		
		// DD Folder
		IFolderLayout ddFolder = layout
				.createFolder(
						DD_FOLDER_ID,
						IPageLayout.RIGHT, DD_PERCENT, // ratio for
														// new part
														// (0 -> 1)
						layout.getEditorArea());
		ddFolder.addView("com.pribevio.isz.admin.views.usersview");
		ddFolder.addView("com.pribevio.isz.admin.views.profilesview");
		ddFolder.addView("com.pribevio.isz.admin.views.terminalsview");
		ddFolder.addView("com.pribevio.isz.admin.views.applsview");
		ddFolder.addView("com.pribevio.isz.admin.views.systemsview");
		// A placeholder only fixes where the log view opens when it is shown; it is not opened at
		// start-up.
		ddFolder.addPlaceholder("com.pribevio.isz.admin.views.saveactivatelogview");

        // row 1 of the DD folder
        // DDMember parameter folder
		IFolderLayout memberParametersFolder = layout
				.createFolder(
						DDMEMBER_PARAMETERS_FOLDER_ID,
						IPageLayout.BOTTOM, DDMEMBER_PARAMETERS_PERCENT, // ratio for
														// new part
														// (0 -> 1)
						DD_FOLDER_ID);
		// The ":*" secondary-ID wildcard lets any number of member parameter views, each with its
		// own secondary ID, open in this folder.
		memberParametersFolder.addPlaceholder("com.pribevio.isz.admin.views.memberparametersview:*");

        // row 2 of the DD folder
        // sessions related to DD member folder
        IFolderLayout memberSessionsFolder = layout
                .createFolder(
                        SESSIONS_FOLDER_ID,
                        IPageLayout.RIGHT, SESSIONS_PERCENT, // ratio for
                                                        // new part
                                                        // (0 -> 1)
                        DDMEMBER_PARAMETERS_FOLDER_ID);
        memberSessionsFolder.addPlaceholder("com.pribevio.isz.admin.views.membersessionsview:*");
        memberSessionsFolder.addPlaceholder("com.pribevio.isz.admin.views.usersessionsview:*");

        // row 2 of the DD folder
        // session parameter folder
        IFolderLayout sessionParametersFolder = layout
                .createFolder(
                        SESSION_PARAMETERS_FOLDER_ID,
                        IPageLayout.RIGHT, SESSION_PARAMETERS_PERCENT, // ratio for
                                                        // new part
                                                        // (0 -> 1)
                        DD_FOLDER_ID);
        sessionParametersFolder.addPlaceholder("com.pribevio.isz.admin.views.sessionparametersview:*");

        // The show-view menu shortcuts cover only the node view and the DD folder views, not the
        // placeholder views with secondary IDs.
        layout.addShowViewShortcut("com.pribevio.isz.views.nodeview");
		layout.addShowViewShortcut("com.pribevio.isz.admin.views.usersview");
		layout.addShowViewShortcut("com.pribevio.isz.admin.views.profilesview");
        layout.addShowViewShortcut("com.pribevio.isz.admin.views.terminalsview");
        layout.addShowViewShortcut("com.pribevio.isz.admin.views.applsview");
        layout.addShowViewShortcut("com.pribevio.isz.admin.views.systemsview");
        layout.addShowViewShortcut("com.pribevio.isz.admin.views.saveactivatelogview");
	}
}
