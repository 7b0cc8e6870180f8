/*
 * Logs on, opens the Administration perspective through the Window menu and checks that its five
 * member views exist. It then waits for the users view to list every User member that the server's
 * admin protocol names.
 */
package com.pribevio.isz.admin;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.admin.AdminTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import org.eclipse.swt.widgets.Menu;
import org.junit.Test;

import com.pribevio.isz.admin.views.UsersView;

/** The administration perspective opens from the Window menu and lists the users. */
public class AdminPerspectiveTest {

	@Test
	public void adminPerspectiveFromWindowMenuListsUsers() throws Exception {
		logon();
		Menu bar = ui(() -> workbench().getActiveWorkbenchWindow().getShell().getMenuBar());
		selectMenu(bar, "Window", "Open Perspective", "Administration");
		// The page's perspective id is polled for up to 10 s until it matches.
		waitFor("the administration perspective", 10_000, () -> Perspective.ID.equals(ui(() -> page().getPerspective().getId())));
		for (String view : new String[] { "usersview", "profilesview", "terminalsview", "applsview", "systemsview" })
			assertNotNull(view, ui(() -> page().findViewReference("com.pribevio.isz.admin.views." + view)));
		// openAdministration selects the node in the node tree, which loads the member lists the
		// last check waits on.
		openAdministration();
		waitFor("the users of the stand-in", 20_000,
				() -> column(members(showView(UsersView.ID)), 0).containsAll(admin().memberNames("User")));
	}
}
