/*
 * Builds the initial page layout for this perspective. The editor area is hidden, a node view that
 * cannot be closed sits on the left, and a tabbed folder of four views fills the right. A second
 * folder below that folder starts empty and holds session and node-detail views opened later.
 */
package com.pribevio.isz;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory
{
	private static final String DETAILS_FOLDER_ID = "com.pribevio.isz.folder.details";
	private static final String SESSIONS_FOLDER_ID = "com.pribevio.isz.folder.sessions";
	private static final float SESSIONS_PERCENT = 0.50f;
	private static final float DETAILS_PERCENT = 0.75f;
	private static final float NODE_PERCENT = 0.25f;

	/**
	 * Creates the initial layout for a page.
	 */
	public void createInitialLayout(IPageLayout layout)
	{
		// suppress editor area
		layout.setEditorAreaVisible(false);
		// add nodeview
		layout.addStandaloneView("com.pribevio.isz.views.nodeview", true, IPageLayout.LEFT,
			NODE_PERCENT, layout.getEditorArea());
		// The user cannot close the node view in this perspective.
		layout.getViewLayout("com.pribevio.isz.views.nodeview").setCloseable(false);
		// add details folder
		IFolderLayout details = layout.createFolder(DETAILS_FOLDER_ID, IPageLayout.RIGHT,
			DETAILS_PERCENT, layout.getEditorArea());
		details.addView("com.pribevio.isz.views.systemview"); //$NON-NLS-1$
		details.addView("com.pribevio.isz.views.usersview"); //$NON-NLS-1$
		details.addView("com.pribevio.isz.views.applidsview"); //$NON-NLS-1$
		details.addView("com.pribevio.isz.views.linksview"); //$NON-NLS-1$
		// sessions folder
		IFolderLayout sessions = layout.createFolder(SESSIONS_FOLDER_ID, IPageLayout.BOTTOM,
			SESSIONS_PERCENT, DETAILS_FOLDER_ID);
		// The sessions folder is placed relative to DETAILS_FOLDER_ID, so it must be created after
		// that folder. The :* placeholders match any secondary id, letting several sessionsview or
		// nodedetailview instances open here.
		sessions.addPlaceholder("com.pribevio.isz.views.sessionsview:*");
		sessions.addPlaceholder("com.pribevio.isz.views.nodedetailview:*");
		// add perspective options
		layout.addShowViewShortcut("com.pribevio.isz.views.systemview"); //$NON-NLS-1$
		layout.addShowViewShortcut("com.pribevio.isz.views.nodeview"); //$NON-NLS-1$
		layout.addShowViewShortcut("com.pribevio.isz.views.usersview"); //$NON-NLS-1$
		layout.addShowViewShortcut("com.pribevio.isz.views.applidsview"); //$NON-NLS-1$
		layout.addShowViewShortcut("com.pribevio.isz.views.linksview"); //$NON-NLS-1$
	}

}
