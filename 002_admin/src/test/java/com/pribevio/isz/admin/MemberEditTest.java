/*
 * Drives the administration views against the host model held by admin(): each test opens a member
 * list, may edit a parameter through the parameter editor, then runs Refresh, Save, Activate or
 * Save and Activate on the member and checks the answer dialogs, the parameters view, the messages
 * log view and the value the host holds afterwards. Several tests first change the host model
 * directly through admin().handle or its member objects, so the client's cached copy is stale when
 * the action runs. The package-visible helpers edit and closed are shared by these tests.
 */
package com.pribevio.isz.admin;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.admin.AdminTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.junit.Test;

import com.pribevio.isz.admin.views.MemberParametersView;
import com.pribevio.isz.admin.views.ProfilesView;
import com.pribevio.isz.admin.views.SaveActivateLogView;
import com.pribevio.isz.admin.views.TerminalsView;
import com.pribevio.isz.admin.views.UsersView;

/** Re-reading, saving and activating a member, and the host's answers to a save. */
public class MemberEditTest {

	/** Opens the member's parameters and types the value into the editor of its parameter. */
	static MemberParametersView edit(IViewPart list, String member, String type, String parm, String value) throws Exception {
		// parameters shows the member's parameters view, and editParm opens the editor dialog on
		// the named parameter under the parameter editor title.
		MemberParametersView view = parameters(list, member, type);
		Shell dialog = editParm(view, parm, Messages.parameterEditorDialog_parametor_editor);
		fill(dialog, "", value);
		// OK only changes the client's cached member; the host gets the value at the next Save, as
		// the save test checks against admin().
		press(dialog, "OK");
		return view;
	}

	/**
	 * A parameters view counts as closed once the page holds no reference for the parameters view
	 * ID with this view's secondary id; callers poll it with waitFor because the view closes only
	 * after the answer dialogs are dismissed.
	 */
	static boolean closed(IViewPart view) throws Exception {
		return ui(() -> page().findViewReference(MemberParametersView.ID, view.getViewSite().getSecondaryId()) == null);
	}

	@Test
	public void refreshMemberReadsItAgainAndClosesItsViews() throws Exception {
		// MARY gets an unsaved NAME change first, so the refresh has a local edit to throw away.
		IViewPart users = memberList(UsersView.ID, "User");
		MemberParametersView view = edit(users, "MARY", "User", "NAME", "Mary changed");
		runOn(users, "MARY", "Refresh USER");
		// Refresh asks for confirmation in a dialog naming the member; only after it come the
		// response dialog and the closing of the parameters view.
		assertTrue(answer(Messages.abstractMembersView_refresh_member1, "OK").contains("Name: MARY"));
		answer(Messages.abstractMembersView_response, "OK");
		waitFor("the parameters view closed", 20_000, () -> closed(view));
		// A disabled Save USER shows the refresh left MARY with no pending change.
		assertFalse(ui(() -> viewAction(users, "Save USER").isEnabled()));
	}

	@Test
	public void saveWritesTheEditedParameter() throws Exception {
		IViewPart users = memberList(UsersView.ID, "User");
		edit(users, "TST*", "User", "NAME", "Testers");
		runOn(users, "TST*", "Save USER");
		// The host's reply reports the new version, and afterwards Save USER is disabled again
		// because nothing is left to save.
		assertTrue(answer(Messages.abstractMember_response, "OK").contains("USER TST* replaced, version 2"));
		assertEquals("Testers", admin().value("User", "TST*", "Statement", "NAME"));
		assertFalse(ui(() -> viewAction(users, "Save USER").isEnabled()));
	}

	@Test
	public void activateShowsTheMessagesAndLogsThem() throws Exception {
		IViewPart profiles = memberList(ProfilesView.ID, "Profile");
		runOn(profiles, "PROF1", "Activate PROFILE");
		assertTrue(answer(Messages.modelController_response, "OK").contains("Activation of PROFILE PROF1 version 4 started"));
		// The log is opened only after the activation, yet already lists its message, so the log
		// keeps messages that arrived while it was closed.
		runAction(profiles, Messages.abstractMembersView_activate_messages_log);
		IViewPart log = waitForView(SaveActivateLogView.ID, null);
		assertTrue(column(table(log), 0).contains("ISZ4130I Activation of PROFILE PROF1 version 4 started"));
	}

	@Test
	public void saveAndActivateLogsTheReplysMessages() throws Exception {
		IViewPart terminals = memberList(TerminalsView.ID, "Terminal");
		edit(terminals, "NETLU001", "Terminal", "DESC", "Sales desk one");
		// The log view is opened before the save here, so the reply's messages have to reach an
		// open view; waitFor allows for them arriving after the response dialog.
		runAction(terminals, Messages.abstractMembersView_activate_messages_log);
		IViewPart log = waitForView(SaveActivateLogView.ID, null);
		runOn(terminals, "NETLU001", "Save and Activate TERMINAL");
		answer(Messages.abstractMember_response, "OK");
		waitFor("the reply's messages in the log", 20_000, () -> column(table(log), 0)
				.containsAll(java.util.List.of("ISZ4110I TERMINAL NETLU001 replaced, version 3", "ISZ4130I Activation of TERMINAL NETLU001 version 3 started")));
		assertEquals("Sales desk one", admin().value("Terminal", "NETLU001", "Statement", "DESC"));
	}

	@Test
	public void saveAndActivateWithActivationWarningsWarnsAndLogsThem() throws Exception {
		IViewPart users = memberList(UsersView.ID, "User");
		// Deleting DEFPROF on the host before the save makes the activation report that LISA
		// refers to an undefined profile.
		admin().handle("admin", "OLAGET", Map.of("SF", "IODELETE", "PDSE", "PROFILE", "MEMBER", "DEFPROF"), null);
		MemberParametersView view = edit(users, "LISA", "User", "NAME", "Lisa S");
		runOn(users, "LISA", "Save and Activate USER");
		// With such a warning the answer comes under the warning title and holds only the replace
		// message; the activation warning itself is looked for in the log.
		assertEquals("ISZ4110I USER LISA replaced, version 3", answer(Messages.abstractMember_warning, "OK"));
		waitFor("the parameters view closed", 20_000, () -> closed(view));
		runAction(users, Messages.abstractMembersView_activate_messages_log);
		assertTrue(column(table(waitForView(SaveActivateLogView.ID, null)), 0)
				.contains("ISZ4134W PROFILE DEFPROF referenced by USER LISA is not defined"));
	}

	@Test
	public void saveOfAMemberChangedOnTheHostReadsItAgain() throws Exception {
		IViewPart profiles = memberList(ProfilesView.ID, "Profile");
		MemberParametersView view = edit(profiles, "PROF2", "Profile", "DESC", "Mine");
		// Raising the host's version under the admin() lock leaves the client holding an older
		// version of PROF2, so the save must not overwrite the host.
		synchronized (admin()) {
			admin().member("Profile", "PROF2").version++;
		}
		runOn(profiles, "PROF2", "Save PROFILE");
		// Instead the view reads PROF2 again and shows the host's DESC, and the local value Mine
		// never reaches the host.
		waitFor("the host's value again", 20_000, () -> "Operations profile".equals(parmValue(view, "DESC")));
		assertEquals("Operations profile", admin().value("Profile", "PROF2", "Statement", "DESC"));
	}

	@Test
	public void indentedMemberReplyIsRead() throws Exception {
		IViewPart users = memberList(UsersView.ID, "User");
		edit(users, "LISA", "User", "NAME", "Lisa changed");
		DDMember lisa = (DDMember) ui(() -> ModelController.getInstance().getMembersArrayList("User").stream().filter(m -> m.getMemberName().equals("LISA")).findFirst().get());
		// The host's read reply for LISA gets a newline and two spaces between every pair of
		// adjacent tags, so the parsed document holds whitespace text between its elements.
		String reply = admin().handle("admin", "OLAGET", Map.of("SF", "IOREAD", "PDSE", "USER", "MEMBER", "LISA"), null).replace("><", ">\n  <");
		// The request is built as a read of LISA's member details so that handleResponse applies
		// the parsed reply to the cached LISA object fetched above.
		NewRequest read = new NewRequest("", NewRequest.REQ_COMMAND, new ModelParameters("User", null, lisa, null, "read", "member details", null, "*"));
		read.setDoc(javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(reply))));
		ui(() -> {
			ModelController.getInstance().handleResponse(read);
			return null;
		});
		// NAME must now equal the host's value, replacing the local edit, which shows the indented
		// reply was read like a compact one.
		assertEquals(admin().value("User", "LISA", "Statement", "NAME"), java.util.Arrays.stream(lisa.getSpecificParmsArray())
				.filter(p -> p.getName().equals("NAME")).findFirst().get().getCacheValue());
	}

	@Test
	public void listRefreshWarnsOfMembersDeletedOnTheHost() throws Exception {
		IViewPart users = memberList(UsersView.ID, "User");
		// JOE's parameters view is open before JOE is deleted on the host, so the list refresh has
		// an open view to close as well as a warning to give.
		MemberParametersView view = parameters(users, "JOE", "User");
		admin().handle("admin", "OLAGET", Map.of("SF", "IODELETE", "PDSE", "USER", "MEMBER", "JOE"), null);
		runAction(users, Messages.abstractMembersView_refresh_member_list);
		// The warning text is the deleted-members message bound to the type and the member name.
		assertEquals(NLS.bind(Messages.modelController_members_have_been_deleted, "User", "JOE"), answer(Messages.modelController_warning, "OK"));
		waitFor("the parameters view closed", 20_000, () -> closed(view));
		assertFalse(column(members(users), 0).contains("JOE"));
	}
}
