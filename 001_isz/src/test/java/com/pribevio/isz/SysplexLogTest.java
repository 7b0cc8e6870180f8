/*
 * Pages through the sysplex log in the System view and runs its Find dialog, comparing column 5 of
 * the table with the server's log lines. lines gives the expected block of up to 100 messages from
 * an index, and step runs a view action and then waits until the column equals that block. logon
 * runs once before the class and logoff once after it.
 */
package com.pribevio.isz;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pribevio.isz.views.SystemView;

import stub.StubServer;

/** Browsing and searching the sysplex log; paging lands on the right blocks, a Find that finds nothing. */
public class SysplexLogTest {

	@BeforeClass
	public static void setUp() throws Exception {
		logon();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		logoff();
	}

	/** The messages of the stand-in's log lines from index from, up to 100 of them. */
	private static List<String> lines(int from) {
		// Copies under the state's monitor so the list is not read while it changes; with from 50
		// and 120 lines, min(120, 150) gives subList(50, 120), 70 messages.
		synchronized (server.state()) {
			List<stub.MonitorState.LogLine> log = server.state().log;
			return log.subList(from, Math.min(log.size(), from + 100)).stream().map(l -> l.text).collect(Collectors.toList());
		}
	}

	private static void step(SystemView view, Table table, String action, int from) throws Exception {
		runAction(view, action);
		// Polls for up to 20 000 ms, since the action only starts a request and the table changes
		// when it is answered.
		waitFor(action + " to show line " + from, 20_000, () -> column(table, 5).equals(lines(from)));
	}

	@Test
	public void pagesLandOnTheRightBlocks() throws Exception {
		SystemView view = showSystem("Sysplex Log", PLEX);
		Table table = (Table) shown(view);
		int size = server.state().log.size();
		assertEquals(lines(size - 100), column(table, 5));
		// Top goes to 0, Forward and Back move by 100, Latest returns to the last block, and Back
		// from there lands 100 lines earlier.
		step(view, table, "Top", 0);
		step(view, table, "Forward", 100);
		step(view, table, "Forward", 200);
		step(view, table, "Back", 100);
		step(view, table, "Latest", size - 100);
		step(view, table, "Back", size - 200);
	}

	private static String message(Shell find) throws Exception {
		// The dialog's labels are joined with no separator, so contains still matches a message
		// spread over several labels.
		return String.join("", labels(find));
	}

	@Test
	public void findGoesOnUntilFound() throws Exception {
		SystemView view = showSystem("Sysplex Log", PLEX);
		Table table = (Table) shown(view);
		runAction(view, "Find...");
		Shell find = waitForShell("Find");
		try {
			fill(find, "85% full");
			press(find, "Find");
			// The first Find reports 150 lines searched without a hit; the second goes on, the
			// found line heads the page, and the page is then the block starting at index 60.
			waitFor("not found yet", 20_000, () -> message(find).contains("Not found yet, 150 lines searched"));
			press(find, "Find");
			waitFor("the found line", 20_000, () -> column(table, 5).get(0).equals("Recovery data set on NODEA is 85% full"));
			assertEquals(lines(60), column(table, 5));
		} finally {
			press(find, "Cancel");
		}
	}

	@Test
	public void findAgainAfterAFailedFind() throws Exception {
		// A second server is stopped while the Find dialog is open; once the failed request ends,
		// the Find button must be enabled again.
		StubServer spare = startSpare();
		try {
			logon("spare", "admin", "secret");
			SystemView view = showSystem("Sysplex Log", "PLEX1 (spare)");
			runAction(view, "Find...");
			Shell find = waitForShell("Find");
			try {
				spare.stop();
				fill(find, "85% full");
				press(find, "Find");
				waitFor("Find enabled again after the failure", 20_000, () -> ui(() -> button(find, "Find").isEnabled()));
			} finally {
				press(find, "Cancel");
			}
		} finally {
			stopSpare(spare);
		}
	}

	@Test
	public void findNothingKeepsThePage() throws Exception {
		SystemView view = showSystem("Sysplex Log", PLEX);
		Table table = (Table) shown(view);
		List<String> before = column(table, 5);
		runAction(view, "Find...");
		Shell find = waitForShell("Find");
		try {
			fill(find, "no such text");
			// Forward is pressed before the first Find, which then reports 99 lines searched. A
			// second Find must add none, and the page must stay as it was.
			press(find, "Forward");
			press(find, "Find");
			waitFor("not found", 20_000, () -> message(find).contains("Not found yet, 99 lines searched"));
			press(find, "Find");
			waitFor("nothing more searched", 20_000, () -> message(find).contains("Not found yet, 99 lines searched"));
			assertEquals(before, column(table, 5));
		} finally {
			press(find, "Cancel");
		}
	}
}
