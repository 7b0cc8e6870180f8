/*
 * Drives the System view of nodes NODEA and NODEB through its Overview, Audit Log, Storage and
 * Performance pages, and checks what each page shows against the server state that the tests also
 * read and change directly. Setting a flash, deleting a broadcast and Refresh make the view
 * rebuild its page. Those tests therefore wait until the shown page differs from the old one, or
 * until the old table is disposed, and they settle before reading. Tests that change state run
 * inside a keepState block closed by try-with-resources or undo the change in finally. One test
 * starts a second server on its own port to make Refresh fail and then recover.
 */
package com.pribevio.isz;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pribevio.isz.views.SystemView;

import stub.MonitorState;
import stub.StubServer;

/** The System view's pages of a node and its Refresh. */
public class SystemViewTest {

	/**
	 * The class logs on once, before its first test, and every test reuses that connection.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		logon();
	}

	/**
	 * The class logs off after the last test.
	 */
	@AfterClass
	public static void tearDown() throws Exception {
		logoff();
	}

	/**
	 * The first Table under the page: the broadcast table on Overview and the subpool table on
	 * Storage.
	 */
	private static Table table(Composite page) throws Exception {
		return ui(() -> find(page, Table.class).get(0));
	}

	@Test
	public void nodeOverview() throws Exception {
		// shown hands back the control of the page currently displayed in the view.
		Composite page = shown(showSystem("Overview", PLEX, "NODEA"));
		// containsAll lets the page carry further labels beyond these five.
		assertTrue(labels(page).containsAll(List.of("Program: ISZ", "Version: V5R1", "VTAM: V2R5", "MISER", "TN3270")));
		// Column 3 of the broadcast table holds the broadcast texts, in the order the page lists
		// them.
		assertEquals(List.of("System IPL tonight at 23:00", "Welcome to PLEX1"), column(table(page), 3));
		assertEquals("New logon screen from Monday", flash(page));
	}

	@Test
	public void setNodeFlash() throws Exception {
		try (AutoCloseable restore = keepState()) {
			SystemView view = showSystem("Overview", PLEX, "NODEA");
			Composite page = shown(view);
			// Widget access goes through ui; the lambda returns null only because ui expects a
			// value back.
			ui(() -> {
				find(page, Text.class).get(0).setText("Logons closed at 20:00");
				return null;
			});
			click(page, "Set");
			// The reply must name the node and the new text, and the server state must now hold
			// that text.
			assertTrue(answer("Server Response", "OK").contains("Flash text of node NODEA set to: Logons closed at 20:00"));
			assertEquals("Logons closed at 20:00", server.state().node("NODEA").flash);
			// Setting the flash replaces the page, so the identity check against the old page
			// signals the reload; the wait gives up after 20 s.
			waitFor("the new overview", 20_000, () -> shown(view) != page);
			// Pending UI events run out before the new page is read.
			settle();
			assertEquals("Logons closed at 20:00", flash(shown(view)));
		}
	}

	@Test
	public void deleteBroadcast() throws Exception {
		try (AutoCloseable restore = keepState()) {
			SystemView view = showSystem("Overview", PLEX, "NODEA");
			Table table = table(shown(view));
			// The row is picked by its text in column 3, the broadcast column.
			selectRow(table, 3, "System IPL tonight at 23:00");
			contextMenu(table, "Delete");
			assertTrue(answer("Server Response", "OK").contains("(System IPL tonight at 23:00) deleted"));
			assertTrue(server.state().broadcasts.stream().noneMatch(b -> b.text.startsWith("System IPL")));
			// A reload disposes the old table, so its disposal shows that the overview was
			// rebuilt.
			waitFor("the new overview", 20_000, () -> ui(table::isDisposed));
			settle();
			// Only the welcome broadcast is left once the IPL notice is gone.
			assertEquals(List.of("Welcome to PLEX1"), column(table(shown(view)), 3));
		}
	}

	@Test
	public void auditLogGrowsOnRefresh() throws Exception {
		try (AutoCloseable restore = keepState()) {
			SystemView view = showSystem("Audit Log", PLEX, "NODEA");
			// The Audit Log page is itself a Table, so the shown control is cast directly.
			Table table = (Table) shown(view);
			MonitorState.Node node = server.state().node("NODEA");
			// The log lists the newest entry first: row 0 is the last audit entry and the last row
			// is the node's initialisation message.
			List<String> messages = column(table, 1);
			assertEquals(node.audit.size(), messages.size());
			assertEquals(node.audit.get(node.audit.size() - 1).message, messages.get(0));
			assertEquals("ISZ2001I Node NODEA initialised", messages.get(messages.size() - 1));
			// The entry is added while holding the state object's monitor, the same lock
			// refreshCurrentTab takes when it changes a flash.
			synchronized (server.state()) {
				server.state().audit(node, LocalDateTime.now(), "ISZ9999I Test entry");
			}
			runAction(view, "Refresh");
			// Refresh keeps the same table and adds one row; for example, 5 old rows become 6.
			waitFor("the new entry", 20_000, () -> column(table, 1).size() == messages.size() + 1);
			assertEquals("ISZ9999I Test entry", column(table, 1).get(0));
			// The new entry goes to the top and the old rows shift down by one unchanged, so rows
			// 1 to 5 equal the earlier 0 to 4.
			assertEquals(messages, column(table, 1).subList(1, messages.size() + 1));
		}
	}

	@Test
	public void auditLogReloadsAfterAFailedRefresh() throws Exception {
		// The port is kept so that the restarted server can listen where the connection expects
		// it.
		StubServer spare = startSpare();
		int port = spare.getPort();
		try {
			logon("spare", "admin", "secret");
			SystemView view = showSystem("Audit Log", "PLEX1 (spare)", "NODEA");
			Table table = (Table) shown(view);
			int entries = spare.state().node("NODEA").audit.size();
			assertEquals(entries, column(table, 1).size());
			// With the server stopped, the next Refresh fails.
			spare.stop();
			runAction(view, "Refresh");
			// The failed Refresh leaves the log table empty.
			waitFor("the log emptied by the failure", 20_000, () -> ui(table::getItemCount) == 0);
			settle();
			// Starting again with the same state object brings back the same number of entries.
			spare = StubServer.start(port, spare.state());
			runAction(view, "Refresh");
			// The Refresh after the restart asks for a logon first, and the log loads only after
			// the dialog is answered.
			Shell login = waitForShell(Messages.loginDialog_title);
			fill(login, "admin", "secret");
			press(login, "OK");
			waitFor("the whole log again", 20_000, () -> column(table, 1).size() == entries);
		} finally {
			// spare points at the restarted server by now, so that is the one stopped.
			stopSpare(spare);
		}
	}

	@Test
	public void storage() throws Exception {
		Composite page = shown(showSystem("Storage", PLEX, "NODEA"));
		List<String> labels = labels(page);
		// A value label directly follows its caption label, so the total is read one position
		// after "Total allocated:".
		assertEquals("1500", labels.get(labels.indexOf("Total allocated:") + 1));
		assertEquals(List.of("SP01", "SP02", "SP03"), column(table(page), 0));
		assertTrue(labels.contains("Max storage: Yes, map type: BITMAP"));
		// The second table's column 6 gives the percent free; its third row shows an empty cell.
		assertEquals("percent free, rounded half up", List.of("68%", "35%", "", "46%"), column(ui(() -> find(page, Table.class).get(1)), 6));
	}

	@Test
	public void performance() throws Exception {
		List<String> labels = labels(shown(showSystem("Performance", PLEX, "NODEA")));
		// The ACB label carries a time after "at", so only its start is compared; the label list
		// is the failure message.
		assertTrue(labels.toString(), labels.stream().anyMatch(l -> l.startsWith("ACBs: 3 now, 42 max at")));
		assertTrue(labels.contains("Receives: 200, reissued: 3"));
	}

	@Test
	public void performanceRoundsTheMiserCompressionHalfUp() throws Exception {
		// The original value is kept so that finally can put it back.
		Map<String, String> perf = server.state().node("NODEA").perf;
		String miserIn = perf.get("miserIn");
		try {
			// The test expects this input to show as 51 %, the result of rounding the compression
			// half up.
			change(() -> perf.put("miserIn", "10,50000000,24750000"));
			List<String> labels = labels(shown(showSystem("Performance", PLEX, "NODEA")));
			assertTrue(labels.toString(), labels.contains("51 %"));
		} finally {
			change(() -> perf.put("miserIn", miserIn));
		}
	}

	@Test
	public void refreshCurrentTab() throws Exception {
		try (AutoCloseable restore = keepState()) {
			// NODEB is used, with its flash changed on the server while the view still shows the
			// old one.
			SystemView view = showSystem("Overview", PLEX, "NODEB");
			Composite page = shown(view);
			synchronized (server.state()) {
				server.state().node("NODEB").flash = "Changed behind the view";
			}
			// Refresh reloads the tab that is showing, so the new page must carry the changed
			// flash.
			runAction(view, "Refresh");
			waitFor("the new overview", 20_000, () -> shown(view) != page);
			settle();
			assertEquals("Changed behind the view", flash(shown(view)));
		}
	}
}
