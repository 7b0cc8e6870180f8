package com.pribevio.isz.admin;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.admin.AdminTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.junit.Test;

import com.pribevio.isz.admin.views.MemberSessionsView;
import com.pribevio.isz.admin.views.ProfilesView;
import com.pribevio.isz.admin.views.SessionParametersView;
import com.pribevio.isz.admin.views.TerminalsView;
import com.pribevio.isz.admin.views.UserSessionsView;
import com.pribevio.isz.admin.views.UsersView;

/** A member's and a user's sessions, their parameters and the session drop, saved by Save. */
public class SessionsTest {

	/** PROF1's sessions; add, copy, rename and delete a session; Save PROFILE writes them. */
	@Test
	public void profileSessionsAddCopyRenameDeleteSaved() throws Exception {
		// Administration is opened only once per run, so each test starts from whatever state the
		// earlier tests left behind.
		openAdministrationOnce();
		IViewPart view = openSub(ProfilesView.ID, "PROF1", "PROFILE Sessions", MemberSessionsView.ID, "PROF1.Profile");
		Table table = table(view);
		// These are PROF1's sessions before the test changes them; the ids show as four-digit
		// numbers or PFnn keys.
		waitRows(table, 0, "0001", "PF05", "0010", "0011");
		runAction(view, "Add Session");
		// The id is typed short: "7" shows as "0007", and "8" and "12" likewise below.
		sessionId("Add Session", "7");
		selectRow(table, 0, "0001");
		runAction(view, "Copy Session");
		sessionId("Copy Session", "8");
		selectRow(table, 0, "0010");
		runAction(view, "Rename Session");
		sessionId("Rename Session", "12");
		selectRow(table, 0, "0011");
		runAction(view, "Delete Session");
		// The confirmation is answered only when the preference asks for it, so the test passes
		// with either setting.
		if (ui(() -> Activator.getDefault().getPreferenceStore().getBoolean("confirmSessionDelete")))
			answer("Delete Session", "OK");
		// Renaming 0010 to 0012 must remove 0010, and the delete must remove 0011, so the wait
		// checks the absent ids as well as the new ones.
		waitFor("the changed sessions", 20_000, () -> column(table, 0).containsAll(List.of("0007", "0008", "0012"))
				&& !column(table, 0).contains("0011") && !column(table, 0).contains("0010"));
		selectRow(table, 0, "0008");
		runAction(view, "Session Parameters");
		IViewPart copy = waitForView(SessionParametersView.ID, "PROF1.0008");
		press(editSessionParm(copy, "DESC"), "Cancel"); // the copy's DESC is kept, saved below
		hide(copy);
		saveMember(ProfilesView.ID, "PROF1", "PROFILE");
		// The stored keys include the base session "0", which the table never lists. String order
		// puts PF05 after the numbers.
		assertEquals(List.of("0", "0001", "0007", "0008", "0012", "PF05"),
				admin().member("Profile", "PROF1").sessions.keySet().stream().sorted().toList());
		assertEquals("CICS test (profile)", admin().value("Profile", "PROF1", "0008", "DESC"));
	}

	/** A terminal session's parameter edited in the Session Parameters view, saved by Save TERMINAL. */
	@Test
	public void sessionParameterEditedAndSaved() throws Exception {
		openAdministrationOnce();
		IViewPart sessions = openSub(TerminalsView.ID, "NETLU001", "TERMINAL Sessions", MemberSessionsView.ID, "NETLU001.Terminal");
		selectRow(table(sessions), 0, "0002");
		runAction(sessions, "Session Parameters");
		IViewPart parms = waitForView(SessionParametersView.ID, "NETLU001.0002");
		Shell editor = editSessionParm(parms, "DESC");
		fill(editor, "", "Printer desk");
		press(editor, "OK");
		saveMember(TerminalsView.ID, "NETLU001", "TERMINAL");
		assertEquals("Printer desk", admin().value("Terminal", "NETLU001", "0002", "DESC"));
	}

	/**
	 * JOE's sessions from the Users view, a double-click opens a session's parameters; a
	 * session dragged from PROF1 lands on JOE, once, and Save USER writes it.
	 */
	@Test
	public void userSessionsDoubleClickAndDrop() throws Exception {
		openAdministrationOnce();
		IViewPart view = openSub(UsersView.ID, "JOE", "USER Sessions", UserSessionsView.ID, "JOE.User");
		Table table = table(view);
		waitRows(table, 0, "0001", "0002", "PF03");
		doubleClick(table, "0002");
		waitForView(SessionParametersView.ID, "JOE.0002");
		IViewPart prof1 = openSub(ProfilesView.ID, "PROF1", "PROFILE Sessions", MemberSessionsView.ID, "PROF1.Profile");
		selectRow(table(prof1), 0, "PF05");
		// Dragging PF05 from PROF1 onto JOE's table must be accepted the first time.
		assertTrue(dropSelected(table(prof1), table));
		waitRows(table, 0, "0001", "0002", "PF03", "PF05");
		assertFalse("the same session id again", dropSelected(table(prof1), table));
		// A title starting with "*" marks JOE's view as changed before Save.
		assertTrue(ui(() -> view.getTitle().startsWith("*")));
		doubleClick(table, "PF05"); // the dropped session's SELCMDS: a PF session's, with no Inherit
		IViewPart pf05 = waitForView(SessionParametersView.ID, "JOE.PF05");
		Shell selcmds = editSessionParm(pf05, "SELCMDS");
		assertFalse(ui(() -> find(selcmds, org.eclipse.swt.widgets.Button.class).stream().anyMatch(b -> b.getText().startsWith("Inherit"))));
		press(selcmds, "Cancel");
		saveMember(UsersView.ID, "JOE", "USER");
		// The dropped session carries PROF1's parameters, so its DESC is saved under JOE.
		assertEquals("Sign off", admin().value("User", "JOE", "PF05", "DESC"));
	}

	/**
	 * The user sessions filter: a filter without a star matches the whole key; the filter stays
	 * after Add, Delete and an edited session parameter; Apply is off once the text is erased.
	 */
	@Test
	public void userSessionsFilterKept() throws Exception {
		openAdministrationOnce();
		IViewPart view = openSub(UsersView.ID, "MARY", "USER Sessions", UserSessionsView.ID, "MARY.User");
		Table table = table(view);
		waitRows(table, 0, "0005");
		// The filter type combo is found by its "Key/Number" item. Only visible combos count, so
		// other views' filters are skipped.
		org.eclipse.swt.widgets.Text filter = ui(() -> {
			org.eclipse.swt.widgets.Combo type = find(workbench().getActiveWorkbenchWindow().getShell(), org.eclipse.swt.widgets.Combo.class).stream()
					.filter(c -> c.isVisible() && c.indexOf("Key/Number") >= 0).findFirst().get();
			type.select(0);
			// The filter text is the first Text next to that combo.
			return find(type.getParent(), org.eclipse.swt.widgets.Text.class).get(0);
		});
		applyFilter(view, filter, "0005");
		runAction(view, "Add Session");
		// Session 10 does not match the filter "0005", so the table still shows only 0005 after
		// Add.
		sessionId("Add Session", "10");
		assertEquals("after Add", List.of("0005"), column(table, 0));
		applyFilter(view, filter, "0");
		// Without a star, "0" must match the whole key, so "0005" is not shown.
		assertEquals("no star: the whole key", List.of(), column(table, 0));
		applyFilter(view, filter, "0005");
		selectRow(table, 0, "0005");
		runAction(view, "Session Parameters");
		IViewPart parms = waitForView(SessionParametersView.ID, "MARY.0005");
		Shell editor = editSessionParm(parms, "DESC");
		fill(editor, "", "CICS test 2");
		press(editor, "OK");
		hide(parms);
		settle();
		assertEquals("after an edited parameter", List.of("0005"), column(table, 0));
		// The text ends up empty. Apply Filter must then be disabled.
		ui(() -> {
			filter.setText("P");
			filter.setText("");
			return null;
		});
		assertFalse("Apply once the text is erased", ui(viewAction(view, "Apply Filter")::isEnabled));
	}

	/** The session id rule of the add/copy/rename dialog: a number in use or out of range is refused. */
	@Test
	public void sessionIdInUseOrOutOfRangeRefused() throws Exception {
		openAdministrationOnce();
		IViewPart view = openSub(ProfilesView.ID, "DEFPROF", "PROFILE Sessions", MemberSessionsView.ID, "DEFPROF.Profile");
		waitRows(table(view), 0, "0001");
		runAction(view, "Add Session");
		Shell dialog = waitForShell("Add Session");
		// Each pair is the typed id and the error it must raise. "1" clashes with 0001, 10000 has
		// more than four digits, PF25 is past PF24, and 0 is refused too.
		for (String[] typed : new String[][] { { "1", "This session number is already in use." },
				{ "10000", "Invalid session ID." }, { "PF25", "Invalid session ID." }, { "0", "Invalid session ID." } }) {
			fill(dialog, typed[0]);
			assertEquals(typed[0], typed[1], dialogError(dialog));
			// The OK button must stay disabled as long as the error is shown.
			assertFalse(typed[0], ui(() -> button(dialog, "OK").isEnabled()));
		}
		press(dialog, "Cancel");
		waitRows(table(view), 0, "0001");
		// After Cancel, DEFPROF still holds only the base session and 0001.
		assertEquals(List.of("0", "0001"), admin().member("Profile", "DEFPROF").sessions.keySet().stream().sorted().toList());
	}

	/** Selects the parameter in the Session Parameters view and opens its editor; hands back the dialog. */
	private static Shell editSessionParm(IViewPart parms, String name) throws Exception {
		// The parameter tree is taken to be the first Tree in the view.
		selectInTree(ui(() -> find(control(parms), Tree.class).get(0)), name);
		runAction(parms, "Parameter Editor");
		return waitForShell("Parameter Editor");
	}

	/**
	 * The text is set on the UI thread. The filter only applies once Apply Filter runs.
	 */
	private static void applyFilter(IViewPart view, org.eclipse.swt.widgets.Text filter, String text) throws Exception {
		ui(() -> {
			filter.setText(text);
			return null;
		});
		runAction(view, "Apply Filter");
	}

	/**
	 * Types the id into the titled add/copy/rename dialog and confirms it with OK.
	 */
	private static void sessionId(String title, String id) throws Exception {
		Shell dialog = waitForShell(title);
		fill(dialog, id);
		press(dialog, "OK");
		// Waits up to 20 seconds for the dialog to close, so the next step does not act while it
		// is still open.
		waitFor("the dialog to close", 20_000, () -> ui(dialog::isDisposed));
	}
}
