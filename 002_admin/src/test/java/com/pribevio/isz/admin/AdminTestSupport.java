package com.pribevio.isz.admin;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;

import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewPart;

import stub.AdminProtocol;

/**
 * Shared by the administration tests: the program with both plug-ins, logged on to the
 * stand-in, in the administration perspective with the OLA node selected in the node tree.
 */
public class AdminTestSupport {

	public static final String NODE = "NODEA";

	public static synchronized void openAdministration() throws Exception {
		logon();
		if (!Perspective.ID.equals(ui(() -> page().getPerspective().getId())))
			ui(() -> workbench().showPerspective(Perspective.ID, workbench().getActiveWorkbenchWindow()));
		selectInTree(nodeTree(), "PLEX1 (" + CONNECTION + ")", NODE);
	}

	public static AdminProtocol admin() {
		return server.admin();
	}

	/** The member table of a member list view. */
	public static Table members(IViewPart view) throws Exception {
		return ui(() -> find(control(view), Table.class).get(0));
	}
}
