/*
 * Checks the Users view, and the Sessions views it opens, against the server state st, which tests
 * change through change and put back in finally. Before each test the Users view is shown again
 * and its table taken. select then picks a sysplex or node in the node tree, waits until the
 * view's description names it and refreshes, so rows come from a fresh load. Actions are run by
 * their labels and the server's replies are read from the response dialog. Sessions views opened
 * for a user are hidden in finally so that later tests start without them.
 */
package com.pribevio.isz;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pribevio.isz.views.SessionsView;
import com.pribevio.isz.views.UsersView;

import stub.MonitorState;

/** The Users and Sessions views and their commands; the rules their actions rest on. */
public class UsersViewTest {

	/**
	 * The unfiltered NODEA rows in table order; a row shows the user name and, for PETER, the text
	 * after it too, as in "PETER T1".
	 */
	static final String[] NODEA_USERS = { "JOE", "MARY", "ANNA", "PETER T1", "WEBUSR1", "(LOGON)" };
	/**
	 * Server state shared by all tests, taken once after logon.
	 */
	static MonitorState st;
	/**
	 * Both fields are set again before each test by showUsers.
	 */
	UsersView users;
	Table table;

	@BeforeClass
	public static void setUp() throws Exception {
		logon();
		st = server.state();
	}

	@Before
	public void showUsers() throws Exception {
		users = (UsersView) showView(UsersView.ID);
		table = table(users);
	}

	/** Selects the tree item and waits for the Users view to show its users, freshly loaded. */
	void select(String... path) throws Exception {
		selectInTree(nodeTree(), path);
		// The description is expected to hold the first word of the last path element plus a
		// colon; for example, "NODEA" becomes "NODEA:".
		String name = path[path.length - 1].split(" ")[0] + ":";
		waitFor("the users of " + name, 20_000, () -> ui(() -> users.getContentDescription().contains(name)));
		// Refreshing after the switch makes the rows reflect the current server state, not an
		// earlier load.
		runAction(users, Messages.usersView_action_refresh);
		settle();
	}

	/**
	 * findFirst().get() throws NoSuchElementException when no user has that exact name, so "PETER
	 * T1" would not match but "PETER" does.
	 */
	static MonitorState.User user(String name) {
		return st.users.stream().filter(u -> u.name.equals(name)).findFirst().get();
	}

	/** Opens the Sessions view of the user through the Users view's Sessions action. */
	IViewPart sessions(String name) throws Exception {
		selectRow(table, 0, name);
		runAction(users, Messages.usersView_action_sessions);
		// The Sessions view is looked up with the row text as its secondary id.
		return ui(() -> page().findViewReference(SessionsView.ID, name).getView(false));
	}

	/** Chooses the filter type, types the value and sets the filter; returns the filter's text field. */
	Text filter(String type, String value) throws Exception {
		Text text = ui(() -> {
			// Among the window's combos, the filter combo is the one offering the TN3270 filter
			// type.
			Combo combo = find(workbench().getActiveWorkbenchWindow().getShell(), Combo.class).stream()
					.filter(c -> c.indexOf(Messages.userFilter_TN3270) >= 0).findFirst().get();
			combo.select(combo.indexOf(type));
			// Combo.select sends no Selection event, so one is sent by hand for the view to switch
			// filter type.
			combo.notifyListeners(SWT.Selection, new Event());
			// The value field is the first Text beside the combo in the same parent.
			find(combo.getParent(), Text.class).get(0).setText(value);
			return find(combo.getParent(), Text.class).get(0);
		});
		runAction(users, Messages.usersView_action_setFilter);
		settle();
		return text;
	}

	@Test
	public void listFollowsTheTreeAndRefreshes() throws Exception {
		select(PLEX, "NODEB");
		// NODEB alone shows these three users.
		waitRows(table, 0, "KARL", "LISA A", "SAM");
		select(PLEX);
		// The sysplex shows the users of all its nodes, nine in all.
		waitFor("the sysplex's users", 20_000, () -> column(table, 0).size() == 9);
		MonitorState.User sam = user("SAM");
		try {
			change(() -> sam.lock = true);
			runAction(users, Messages.usersView_action_refresh);
			// Column 3 reads as locked once the refreshed row sees SAM's lock.
			waitFor("SAM locked", 20_000, () -> Messages.usersView_column_locked.equals(cell(table, 0, "SAM", 3)));
		} finally {
			change(() -> sam.lock = false);
		}
	}

	@Test
	public void filterSetAndCleared() throws Exception {
		select(PLEX, "NODEA");
		// The Set action is kept to check its enabled state as the text changes.
		IAction set = viewAction(users, Messages.usersView_action_setFilter);
		try {
			Text text = filter(Messages.userFilter_Profile, "PROF1");
			waitRows(table, 0, "JOE", "ANNA");
			// The text is blanked after first holding "J"; only spaces count as no text, so Set
			// turns off.
			ui(() -> {
				text.setText("J");
				text.setText("  ");
				return null;
			});
			assertFalse("Set filter once the text is deleted", ui(set::isEnabled));
			ui(() -> {
				text.setText("PROF2");
				return null;
			});
			assertTrue(ui(set::isEnabled));
		} finally {
			// Clearing in finally leaves the view unfiltered for later tests even when an
			// assertion fails.
			runAction(users, Messages.usersView_action_clearFilter);
		}
		// After Clear the full NODEA list is back and Set is off until new text is typed.
		waitRows(table, 0, NODEA_USERS);
		assertFalse("Set filter after Clear", ui(set::isEnabled));
	}

	@Test
	public void eachFilterTypeSendsItsOwnParameter() throws Exception {
		select(PLEX);
		// Each row gives the filter type, its value, then the user rows expected; for example, ACB
		// A05 keeps ANNA and KARL.
		String[][] cases = { { Messages.userFilter_ACB, "A05", "ANNA", "KARL" },
				{ Messages.userFilter_Applid, "IMSP", "JOE", "KARL", "LISA A" },
				{ Messages.userFilter_BrdVar, "BV03", "WEBUSR1", "SAM" },
				{ Messages.userFilter_Group, "ADMIN", "MARY", "LISA A" },
				{ Messages.userFilter_LU, "NETLU10*", "KARL", "LISA A" },
				{ Messages.userFilter_Profile, "PROF3", "PETER T1", "SAM" },
				{ Messages.userFilter_Terminal, "10.*", "PETER T1", "SAM" },
				{ Messages.userFilter_TN3270, "10.9.*", "SAM" },
				{ Messages.userFilter_User, "J* M*", "JOE", "MARY" } };
		try {
			for (String[] c : cases) {
				filter(c[0], c[1]);
				// The expected rows start at index 2 of each case.
				waitRows(table, 0, Arrays.copyOfRange(c, 2, c.length));
			}
		} finally {
			runAction(users, Messages.usersView_action_clearFilter);
		}
	}

	@Test
	public void sessionsOfAUserAndRefresh() throws Exception {
		select(PLEX, "NODEA");
		MonitorState.User joe = user("JOE");
		// An extra session, number 9, with placeholder fields, is added to JOE behind the Sessions
		// view.
		MonitorState.Session extra = new MonitorState.Session();
		extra.num = "9";
		extra.app = extra.acb = extra.node = extra.lgmd = extra.stat = "X";
		IViewPart view = sessions("JOE");
		try {
			// Column 1 of the Sessions table holds the session numbers.
			waitRows(table(view), 1, "1", "2", "3");
			change(() -> joe.sessions.add(extra));
			runAction(view, Messages.sessionsView_action_refresh);
			waitRows(table(view), 1, "1", "2", "3", "9");
		} finally {
			change(() -> joe.sessions.remove(extra));
			hide(view);
		}
	}

	@Test
	public void messageAUser() throws Exception {
		select(PLEX, "NODEA");
		selectRow(table, 0, "JOE");
		runAction(users, Messages.usersView_action_message);
		Shell dialog = waitForShell(NLS.bind(Messages.messageDialog_title, "JOE"));
		// OK stays disabled until a message is typed, and no visible empty error label shows
		// meanwhile.
		assertFalse("OK without a message", ui(() -> button(dialog, "OK").isEnabled()));
		assertFalse("an empty error shown", ui(() -> find(dialog, Label.class).stream().anyMatch(l -> l.isVisible() && l.getText().isEmpty())));
		fill(dialog, "Lunch at noon");
		// With Urgent pressed, the reply calls the message urgent.
		press(dialog, Messages.messageDialog_urgent);
		press(dialog, "OK");
		assertEquals("ISZ2105I Urgent message sent to JOE on node NODEA", answer(Messages.connection_response, "OK"));
	}

	@Test
	public void cancelAUser() throws Exception {
		select(PLEX, "NODEA");
		MonitorState.User peter = user("PETER");
		// PETER's index is kept so that finally can put him back in the same place.
		int at = st.users.indexOf(peter);
		try {
			selectRow(table, 0, "PETER T1");
			runAction(users, Messages.usersView_action_cancel);
			press(waitForShell(NLS.bind(Messages.usersView_cancelDialog_title, "PETER T1")), "Yes");
			// PETER had one session, which the cancel ends.
			assertEquals("ISZ2121I User PETER cancelled, 1 session(s) ended", answer(Messages.connection_response, "OK"));
			waitRows(table, 0, "JOE", "MARY", "ANNA", "WEBUSR1", "(LOGON)");
		} finally {
			change(() -> {
				// He is put back only when the cancel really removed him, so a failed cancel adds
				// no duplicate.
				if (!st.users.contains(peter))
					st.users.add(at, peter);
			});
		}
	}

	@Test
	public void unlockATerminal() throws Exception {
		select(PLEX, "NODEA");
		MonitorState.User mary = user("MARY");
		try {
			selectRow(table, 0, "MARY");
			runAction(users, Messages.usersView_action_unlock);
			assertEquals("ISZ2131I Terminal LU NETLU002 on node NODEA unlocked", answer(Messages.connection_response, "OK"));
			// Column 3 turns empty once MARY's terminal is unlocked.
			waitFor("MARY unlocked", 20_000, () -> "".equals(cell(table, 0, "MARY", 3)));
		} finally {
			// MARY starts out locked, so the lock is set again for later tests.
			change(() -> mary.lock = true);
		}
	}

	@Test
	public void aTerminalWithoutASpaceIsStillSentToUnlockAndTrace() throws Exception {
		select(PLEX, "NODEA");
		MonitorState.User mary = user("MARY");
		try {
			// The terminal value is given no space between its parts; finally puts back "LU
			// NETLU002".
			change(() -> mary.term = "LUNETLU002");
			runAction(users, Messages.usersView_action_refresh);
			settle();
			selectRow(table, 0, "MARY");
			runAction(users, Messages.usersView_action_unlock);
			// Both actions still reach the server, which answers unlock and trace with its
			// missing-parameter messages.
			assertEquals("ISZ0002E Parameter term is missing", answer(Messages.connection_response, "OK"));
			assertEquals("ISZ0002E Parameter LU is missing", traceVtam("MARY"));
		} finally {
			change(() -> mary.term = "LU NETLU002");
		}
	}

	@Test
	public void doubleClickOpensNoSessionsWhereTheActionIsDisabled() throws Exception {
		select(PLEX, "NODEA");
		try {
			// (LOGON) has its Sessions action disabled, so a double-click on its row must open no
			// Sessions view.
			doubleClick(table, "(LOGON)");
			assertNull("a Sessions view for (LOGON)", ui(() -> page().findViewReference(SessionsView.ID, "(LOGON)")));
		} finally {
			// A view opened anyway is hidden so that it does not leak into later tests.
			IViewReference opened = ui(() -> page().findViewReference(SessionsView.ID, "(LOGON)"));
			if (opened != null)
				hide(ui(() -> opened.getView(false)));
		}
	}

	@Test
	public void traceAUser() throws Exception {
		select(PLEX, "NODEA");
		MonitorState.User joe = user("JOE");
		try {
			assertEquals("ISZ2140I VTAM trace ON for user JOE at NETLU001", traceVtam("JOE"));
			// Column 5 of the Users table shows the tracing marker.
			waitFor("JOE traced", 20_000, () -> Messages.usersView_column_tracing.equals(cell(table, 0, "JOE", 5)));
		} finally {
			change(() -> joe.trace.clear());
		}
	}

	@Test
	public void cancelASession() throws Exception {
		select(PLEX, "NODEA");
		MonitorState.User joe = user("JOE");
		// A copy of JOE's sessions lets finally restore the whole list and its order.
		List<MonitorState.Session> before = new ArrayList<>(joe.sessions);
		IViewPart view = sessions("JOE");
		try {
			selectRow(table(view), 1, "2");
			runAction(view, Messages.sessionsView_action_cancel);
			// The cancel dialog's title binds the session number and the user.
			press(waitForShell(NLS.bind(Messages.sessionsView_cancelDialog_title, "2", "JOE")), "Yes");
			assertEquals("ISZ2120I Session 2 (TSOA) of user JOE cancelled", answer(Messages.connection_response, "OK"));
			// Sessions 1 and 3 remain after session 2 is cancelled.
			waitRows(table(view), 1, "1", "3");
		} finally {
			change(() -> {
				joe.sessions.clear();
				joe.sessions.addAll(before);
			});
			hide(view);
		}
	}

	@Test
	public void traceASession() throws Exception {
		select(PLEX, "NODEA");
		MonitorState.Session first = user("JOE").sessions.get(0);
		IViewPart view = sessions("JOE");
		try {
			selectRow(table(view), 1, "1");
			runAction(view, Messages.sessionsView_action_trace);
			Shell dialog = waitForShell(Messages.traceDialog_title);
			press(dialog, Messages.traceDialog_label_data);
			press(dialog, "OK");
			assertEquals("ISZ2140I DATA trace ON for session 1 (CICSA) of user JOE at NETLU001", answer(Messages.connection_response, "OK"));
			// Column 8 of the Sessions table shows the tracing marker for session 1.
			waitFor("session 1 traced", 20_000,
					() -> Messages.sessionsView_column_tracing.equals(cell(table(view), 1, "1", 8)));
		} finally {
			change(() -> first.trace.clear());
			hide(view);
		}
	}

	/** Sets the user's VTAM trace through the trace dialog; hands back the server's answer. */
	String traceVtam(String user) throws Exception {
		// The user's row must be selected for the Trace action to apply to it.
		selectRow(table, 0, user);
		runAction(users, Messages.usersView_action_trace);
		Shell dialog = waitForShell(Messages.traceDialog_title);
		press(dialog, Messages.traceDialog_label_vtam);
		press(dialog, "OK");
		return answer(Messages.connection_response, "OK");
	}

	@Test
	public void spinTheTrace() throws Exception {
		select(PLEX, "NODEA");
		MonitorState.Node nodeA = st.node("NODEA");
		// The spin count is kept so that finally can restore it; the trace spun here raises it by
		// one.
		int spins = nodeA.spins;
		try {
			selectRow(table, 0, "JOE");
			runAction(users, Messages.usersView_action_trace);
			Shell dialog = waitForShell(Messages.traceDialog_title);
			press(dialog, Messages.traceDialog_button_spin);
			// The data set suffix is the new spin count as four digits; for example, spins 6 gives
			// T0007.
			assertEquals(String.format("ISZ2150I Trace of node NODEA spun off to ISZA.TRACE.T%04d", spins + 1), answer(Messages.connection_response, "OK"));
			// Spin leaves the trace dialog open, so Cancel closes it.
			assertTrue("the trace dialog stays open", ui(dialog::isVisible));
			press(dialog, "Cancel");
		} finally {
			change(() -> nodeA.spins = spins);
		}
	}

	@Test
	public void aRowDisablesTheActionsItCannotTake() throws Exception {
		select(PLEX, "NODEA");
		// (LOGON) allows no action; PETER cannot be unlocked or traced; JOE cannot be unlocked;
		// MARY, who is locked, allows all five.
		expectEnabled("(LOGON)", false, false, false, false, false);
		expectEnabled("PETER T1", true, true, true, false, false);
		expectEnabled("JOE", true, true, true, false, true);
		expectEnabled("MARY", true, true, true, true, true);
	}

	/** Sessions, Message, Cancel, Unlock and Trace, in that order. */
	void expectEnabled(String user, boolean... expected) throws Exception {
		String[] actions = { Messages.usersView_action_sessions, Messages.usersView_action_message,
				Messages.usersView_action_cancel, Messages.usersView_action_unlock, Messages.usersView_action_trace };
		selectRow(table, 0, user);
		// The failure message names the user and the action that differs.
		for (int i = 0; i < actions.length; i++)
			assertEquals(user + ": " + actions[i], expected[i], ui(viewAction(users, actions[i])::isEnabled));
	}

	@Test
	public void sessionTraceDialogStartsFromTheSessionsFlags() throws Exception {
		select(PLEX, "NODEA");
		IViewPart view = sessions("ANNA");
		try {
			selectRow(table(view), 1, "1");
			runAction(view, Messages.sessionsView_action_trace);
			Shell dialog = waitForShell(Messages.traceDialog_title);
			// ANNA's session 1 already has data trace on, so the dialog opens with Data selected,
			// while MISER trace stays off for a single session.
			assertTrue("data trace on", ui(() -> button(dialog, Messages.traceDialog_label_data).getSelection()));
			assertFalse("no MISER trace per session", ui(() -> button(dialog, Messages.traceDialog_label_miser).isEnabled()));
			assertTrue(ui(() -> button(dialog, Messages.traceDialog_label_vtam).isEnabled()));
			press(dialog, "Cancel");
		} finally {
			hide(view);
		}
	}
}
