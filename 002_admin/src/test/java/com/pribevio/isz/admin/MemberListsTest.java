/*
 * Checks the member list views: that each type lists its members, that a refresh drops members
 * deleted on the host, the name filter and column sorting, and Add, Copy, Rename and Delete
 * through their dialogs, comparing the table with the member names the host holds afterwards. The
 * name dialog is also checked for the names it refuses. One test connects to a second server and
 * stops it so that a delete gets no answer.
 */
package com.pribevio.isz.admin;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.admin.AdminTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.ViewPart;
import org.junit.Test;

import com.pribevio.isz.admin.views.ApplsView;
import com.pribevio.isz.admin.views.ProfilesView;
import com.pribevio.isz.admin.views.SystemsView;
import com.pribevio.isz.admin.views.TerminalsView;
import com.pribevio.isz.admin.views.UsersView;

import stub.StubServer;

/** The member lists and adding, copying, renaming and deleting members. */
public class MemberListsTest {

	@Test
	public void eachMemberListShowsTheStandInsMembers() throws Exception {
		for (String[] v : new String[][] { { ProfilesView.ID, "Profile" }, { TerminalsView.ID, "Terminal" },
				{ ApplsView.ID, "Appl" }, { SystemsView.ID, "System" } }) {
			// The content description starts with the upper-cased type, for example PROFILE
			// members refreshed.
			ViewPart view = (ViewPart) memberList(v[0], v[1]);
			assertTrue(ui(view::getContentDescription).startsWith(v[1].toUpperCase() + " members refreshed"));
		}
	}

	@Test
	public void refreshFilterAndSort() throws Exception {
		IViewPart users = memberList(UsersView.ID, "User");
		// LISA is deleted on the host directly, so only the list refresh can make it vanish from
		// the table.
		admin().handle("admin", "OLAGET", java.util.Map.of("SF", "IODELETE", "PDSE", "USER", "MEMBER", "LISA"), null);
		runAction(users, Messages.abstractMembersView_refresh_member_list);
		waitFor("LISA gone", 20_000, () -> !column(members(users), 0).contains("LISA"));
		ui(() -> {
			// The filter combo is the visible one offering the member entry; its filter text is
			// the first Text under the same parent.
			Combo type = find(workbench().getActiveWorkbenchWindow().getShell(), Combo.class).stream()
					.filter(c -> c.isVisible() && c.indexOf(Messages.abstractMembersView_member) >= 0).findFirst().get();
			find(type.getParent(), Text.class).get(0).setText("M*");
			type.select(0);
			// select does not fire a Selection event, so one is sent by hand for the view to see
			// the new filter type.
			type.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		runAction(users, Messages.abstractMembersView_apply_filter);
		// With LISA gone, M* leaves MARY as the only matching user.
		waitRows(members(users), 0, "MARY");
		runAction(users, Messages.abstractMembersView_clear_filter);
		Table table = members(users);
		// Compared as sets because the order of the rows is not fixed at this point.
		waitFor("every user", 20_000, () -> new HashSet<>(column(table, 0)).equals(new HashSet<>(admin().memberNames("User"))));
		ui(() -> {
			// Two clicks on the first column header are expected to leave the rows in descending
			// name order, matching the reverse-sorted host names below.
			table.getColumn(0).notifyListeners(SWT.Selection, new Event());
			table.getColumn(0).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		List<String> down = new ArrayList<>(admin().memberNames("User"));
		down.sort(Comparator.reverseOrder());
		waitRows(table, 0, down.toArray(new String[0]));
	}

	@Test
	public void addSavesTheNewMember() throws Exception {
		IViewPart users = memberList(UsersView.ID, "User");
		runAction(users, "Add USER");
		// The name is typed in lower case, yet the host reports NEWUSR, so the name reaches it
		// upper-cased.
		answerName("Add", "newusr", "Save");
		assertTrue(answer(Messages.abstractMember_response, "OK").contains("USER NEWUSR added, version 1"));
		waitFor("NEWUSR listed", 20_000, () -> column(members(users), 0).contains("NEWUSR"));
		assertNotNull(admin().member("User", "NEWUSR"));
	}

	@Test
	public void nameDialogRefusesAnEmptyOrTooLongName() throws Exception {
		IViewPart profiles = memberList(ProfilesView.ID, "Profile");
		runOn(profiles, "PROF1", "Copy PROFILE");
		Shell dialog = waitForShell("Copy Member");
		// Each name must disable both save buttons: an empty one, the nine characters of
		// PROFILE12, and PROF1, which already exists.
		for (String name : new String[] { "", "PROFILE12", "PROF1" }) {
			fill(dialog, name);
			assertFalse(name, ui(() -> button(dialog, "Save").isEnabled() || button(dialog, "Save and Activate").isEnabled()));
		}
		// The last name filled in the loop was PROF1, so the already-exists message is showing
		// now.
		List<String> shown = labels(dialog);
		assertTrue(shown.toString(), shown.contains(Messages.memberAddCopyRenameDialog_member_already_exists));
		fill(dialog, "PROFILE12");
		assertTrue(labels(dialog).contains(Messages.memberAddCopyRenameDialog_input_too_long));
		press(dialog, "Cancel");
		waitFor("the dialog closed", 20_000, () -> ui(dialog::isDisposed));
		// Cancel leaves the host's profiles as they were.
		assertEquals(Arrays.asList("DEFPROF", "PROF1", "PROF2"), admin().memberNames("Profile"));
	}

	@Test
	public void copyAndRenameSendTheTypedName() throws Exception {
		IViewPart terminals = memberList(TerminalsView.ID, "Terminal");
		runOn(terminals, "NETLU002", "Copy TERMINAL");
		answerName("Copy", "NETLU003", "Save");
		assertEquals("ISZ4123I TERMINAL NETLU002 copied to NETLU003", answer(com.pribevio.isz.Messages.connection_response, "OK"));
		// The rename is of NETLU002, the member just copied from, so afterwards the copy and the
		// renamed member are listed and NETLU002 is gone.
		runOn(terminals, "NETLU002", "Rename TERMINAL");
		answerName("Rename", "NETLU004", "Save");
		answer(com.pribevio.isz.Messages.connection_response, "OK");
		waitFor("the renamed and the copy", 20_000, () -> column(members(terminals), 0).containsAll(List.of("NETLU003", "NETLU004")));
		assertFalse(column(members(terminals), 0).contains("NETLU002"));
		assertEquals(List.of("NETLU001", "NETLU003", "NETLU004", "NETLU1*"), admin().memberNames("Terminal"));
	}

	@Test
	public void deleteAsksOnlyWhenThePreferenceSaysSo() throws Exception {
		IViewPart appls = memberList(ApplsView.ID, "Appl");
		selectMenu(ui(() -> workbench().getActiveWorkbenchWindow().getShell().getMenuBar()), "Window", "Preferences");
		Shell prefs = waitForShell("Preferences");
		selectInTree(ui(() -> find(prefs, Tree.class).get(0)), "Connections", "Administration");
		waitFor("the page", 20_000, () -> labels(prefs).contains(Messages.adminPreferencePage_product_administration));
		// Pressing the confirm checkbox makes deletes ask first from here on.
		press(prefs, Messages.adminPreferencePage_confirm_member_deletions);
		press(prefs, "Apply and Close");
		runOn(appls, "CICST", "Delete APPL");
		// Cancel in the confirmation keeps CICST on the host; OK then deletes it and a server
		// response follows.
		assertTrue(answer(Messages.abstractMembersView_delete_member1, "Cancel").contains("Name: CICST"));
		assertNotNull(admin().member("Appl", "CICST"));
		runOn(appls, "CICST", "Delete APPL");
		answer(Messages.abstractMembersView_delete_member1, "OK");
		answer(com.pribevio.isz.Messages.connection_response, "OK");
		waitFor("CICST gone", 20_000, () -> !column(members(appls), 0).contains("CICST"));
		assertNull(admin().member("Appl", "CICST"));
	}

	/** A delete that gets no answer, the server being gone, fails instead of throwing. */
	@Test
	public void deleteWithoutAnAnswerFails() throws Exception {
		// openAdministration is used here instead of the once-only variant.
		openAdministration();
		StubServer spare = startSpare();
		try {
			selectInTree(nodeTree(), "spare");
			// Switching to the spare node changes the sysplex, which must be confirmed and then
			// needs a login.
			answer(com.pribevio.isz.Messages.nodeView_sysplex_change_title, "OK");
			Shell login = waitForShell(com.pribevio.isz.Messages.loginDialog_title);
			fill(login, "admin", "secret");
			press(login, "OK");
			selectInTree(nodeTree(), "PLEX1 (spare)", NODE);
			// The spare server is stopped after the node is selected, so the delete that follows
			// gets no answer.
			spare.stop();
			// postCommand is expected to return false rather than throw when no answer comes.
			assertFalse(ui(() -> ModelController.getInstance()
					.postCommand(new ModelParameters("Appl", null, new DDMember("CICST", "Appl"), null, "delete", "members", null, null))));
		} finally {
			stopSpare(spare);
			// The finally block returns to the usual connection's node, confirming the sysplex
			// change, so later tests run against it.
			selectInTree(nodeTree(), "PLEX1 (" + CONNECTION + ")", NODE);
			answer(com.pribevio.isz.Messages.nodeView_sysplex_change_title, "OK");
		}
	}
}
