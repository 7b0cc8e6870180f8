package com.pribevio.isz;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Save and restore stays off: the views opened with a secondary id get their input only from
 * setInput, so a restored instance would have none.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	/**
	 * The first window opens on this perspective. The id must be the one the perspective is
	 * registered under.
	 */
	private static final String PERSPECTIVE_ID = "com.pribevio.isz.perspective"; //$NON-NLS-1$

	/**
	 * Each workbench window gets its own advisor, which in turn builds that window's menus.
	 */
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}
}
