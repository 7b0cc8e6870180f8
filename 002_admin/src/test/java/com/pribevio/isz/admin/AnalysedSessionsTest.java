package com.pribevio.isz.admin;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.admin.AdminTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewPart;
import org.junit.Test;

import com.pribevio.isz.admin.views.UserSessionsView;
import com.pribevio.isz.admin.views.UsersView;

/** A user's sessions as the server analyses them: priority, autostart, drop reasons, generic users. */
public class AnalysedSessionsTest {

	/**
	 * Tab title shared by the tests that work on the priority and autostart table, found as table
	 * index 1.
	 */
	private static final String PRIORITY = "Priority and Autostart";

	/** The renumbering rule: priorities stay 1..n without gaps; Save USER writes SESSPRI. */
	@Test
	public void priorityRenumberedAndSaved() throws Exception {
		// Worked order: PF05 to 1, then 0010 to 1 pushes PF05 to 2, then 0005 to 9 lands past the
		// last at 3.
		Table table = analysed("MARY", PRIORITY, 1);
		waitRows(table, 0, "0005", "0010", "PF05");
		editCell(table, "PF05", 2, "1");
		editCell(table, "0010", 2, "1");
		editCell(table, "0005", 2, "9");
		assertEquals(List.of("1", "2", "3"), priorities(table, "0010", "PF05", "0005"));
		// A priority above the count always becomes the last number, even for the row that already
		// holds it.
		editCell(table, "0005", 2, "9");
		assertEquals("the last one again beyond the last", "3", cell(table, 0, "0005", 2));
		// Clearing a priority takes the row out of the order, and the rows behind it close the
		// gap.
		editCell(table, "0010", 2, "");
		assertEquals(List.of("1", "2", ""), priorities(table, "PF05", "0005", "0010"));
		// "08" is read as 8, which is past the last, so 0010 goes back to 3.
		editCell(table, "0010", 2, "08");
		assertEquals("a leading zero, in decimal", List.of("1", "2", "3"), priorities(table, "PF05", "0005", "0010"));
		editCell(table, "0010", 2, "");
		// 0010 was cleared again, so only the two rows with a priority are written, in priority
		// order.
		saveMember(UsersView.ID, "MARY", "USER");
		// SESSPRI holds only the sessions that have a priority, in that order.
		assertEquals("PF05,0005", admin().value("User", "MARY", "Statement", "SESSPRI"));
	}

	/** Reset Priorities and Reset Autostart go back to the saved choices; Save writes each choice once. */
	@Test
	public void autostartChoiceResetAndSaved() throws Exception {
		Table table = analysed("JOE", PRIORITY, 1);
		waitRows(table, 0, "0002", "0001", "PF03", "PF05", "0022", "0003");
		editCell(table, "0022", 3, "1");
		editCell(table, "0001", 3, "2");
		editCell(table, "0003", 2, "1");
		assertEquals(List.of("Yes", "No", "No"), autostarts(table, "0022", "0001", "0002"));
		IViewPart view = waitForView(UserSessionsView.ID, "JOE.User");
		runAction(view, "Reset Autostart");
		runAction(view, "Reset Priorities");
		// The resets drop the edits made before them: 0022 shows its session's own setting again,
		// and 0003 loses the priority set above.
		assertEquals(List.of("Session (No)", "Yes", "No"), autostarts(table, "0022", "0001", "0002"));
		assertEquals(List.of("1", "2", "3", ""), priorities(table, "0002", "0001", "PF03", "0003"));
		// Only the edits made after the resets reach SESSAUTOS.
		editCell(table, "0001", 3, "0");
		editCell(table, "0022", 3, "1");
		saveMember(UsersView.ID, "JOE", "USER");
		assertEquals("-0002,0022", admin().value("User", "JOE", "Statement", "SESSAUTOS"));
	}

	/** The Drop Reasons tab lists only the sessions that are not shown, with the reason. */
	@Test
	public void dropReasonsListOnlyHiddenSessions() throws Exception {
		// The Drop Reasons table is the third table in the view, so its index is 2.
		Table table = analysed("JOE", "Drop Reasons", 2);
		waitRows(table, 0, "0001", "0010", "0011", "0020", "0021");
		// The reasons come in the same order as the rows listed above.
		assertEquals(List.of("Duplicate number", "Duplicate session type", "Hidden", "Dropped", "Concealed"), column(table, 2));
	}

	/** A fetch error reported after the view is closed leaves the closed pages alone. */
	@Test
	public void errorAfterCloseIgnored() throws Exception {
		analysed("LISA", PRIORITY, 1);
		UserSessionsView view = (UserSessionsView) waitForView(UserSessionsView.ID, "LISA.User");
		hide(view);
		// The view is already hidden, so this test passes if the late error report throws nothing.
		ui(() -> {
			view.sessionsChanged(Messages.analysedSessionList_user_not_known_to_ESM);
			return null;
		});
	}

	/** A generic user's sessions ask for a user id; one that does not match TST* is refused. */
	@Test
	public void genericUserAskedForMatchingUserId() throws Exception {
		Shell dialog = genericUser();
		fill(dialog, "JOE");
		assertEquals("The user ID does not match TST*.", dialogError(dialog));
		assertFalse(ui(() -> button(dialog, "OK").isEnabled()));
		// The id is typed in lower case, and the part name below shows it in upper case.
		fill(dialog, "tst001");
		press(dialog, "OK");
		IViewPart view = waitForView(UserSessionsView.ID, "TST*.User");
		selectTab(view, PRIORITY);
		// Index 1 is the priority table, as in analysed().
		waitRows(ui(() -> find(control(view), Table.class).get(1)), 0, "0001", "0022");
		assertEquals("USER TST* (TST001) Sessions", ui(() -> ((UserSessionsView) view).getPartName()));
	}

	/** A user id that matches the generic name but that the analysis does not know: return code 4. */
	@Test
	public void userUnknownToAnalysisReported() throws Exception {
		Shell dialog = genericUser();
		fill(dialog, "TST999");
		press(dialog, "OK");
		IViewPart view = waitForView(UserSessionsView.ID, "TST*.User");
		selectTab(view, PRIORITY);
		// The analysis answers asynchronously, so the test waits for the description to change.
		waitFor("the analysis error", 20_000, () -> ui(() -> ((UserSessionsView) view).getContentDescription()).equals("The user is not known to the ESM."));
	}

	/** Opens the user's sessions from the Users view, selects the tab and hands back its table. */
	private static Table analysed(String user, String tab, int index) throws Exception {
		openAdministrationOnce();
		IViewPart view = openSub(UsersView.ID, user, "USER Sessions", UserSessionsView.ID, user + ".User");
		selectTab(view, tab);
		return ui(() -> find(control(view), Table.class).get(index));
	}

	private static Shell genericUser() throws Exception {
		openAdministrationOnce();
		IViewPart list = showView(UsersView.ID);
		selectRow(members(list), 0, "TST*");
		runAction(list, "USER Sessions");
		return waitForShell("Generic User");
	}

	private static List<String> priorities(Table table, String... keys) throws Exception {
		return cells(table, 2, keys);
	}

	private static List<String> autostarts(Table table, String... keys) throws Exception {
		return cells(table, 3, keys);
	}

	/**
	 * The texts come back in the order of the keys, each found by its key in column 0.
	 */
	private static List<String> cells(Table table, int column, String... keys) throws Exception {
		List<String> texts = new java.util.ArrayList<>();
		for (String key : keys)
			texts.add(cell(table, 0, key, column));
		return texts;
	}
}
