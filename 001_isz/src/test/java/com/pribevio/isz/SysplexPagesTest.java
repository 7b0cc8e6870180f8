/*
 * Checks the System view's Overview, Nodes and ACBs pages of the sysplex against the server's
 * data, plus the Node detail view. Tests that change the server, by setting the flash text,
 * switching or deleting a node or changing a job name, hold a keepState AutoCloseable in
 * try-with-resources, closed when the test ends. Server replies are dismissed through answer with
 * the dialog title and button, and their text is checked. The table follows only after waitFor
 * sees the refreshed result. logon runs once before the class and logoff once after it.
 */
package com.pribevio.isz;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pribevio.isz.views.NodeDetailView;
import com.pribevio.isz.views.SystemView;

/** The System view's pages of the sysplex, the Node detail view; Switch and Delete enablement. */
public class SysplexPagesTest {

	@BeforeClass
	public static void setUp() throws Exception {
		logon();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		logoff();
	}

	@Test
	public void sysplexOverview() throws Exception {
		Composite page = shown(showSystem("Overview", PLEX));
		// containsAll lets the page carry other labels besides these four.
		assertTrue(labels(page).containsAll(List.of("Sysplex: PLEX1", "Group: ISZGRP", "Active nodes: 2", "Broadcast node: NODEA")));
		// Column 3 of the page's first table is expected to hold these three texts in this order.
		assertEquals(List.of("System IPL tonight at 23:00", "Payroll batch runs late today", "Welcome to PLEX1"),
				column(ui(() -> find(page, Table.class).get(0)), 3));
		assertEquals("Sysplex maintenance on Sunday 06:00-08:00", flash(page));
	}

	@Test
	public void setSysplexFlash() throws Exception {
		try (AutoCloseable restore = keepState()) {
			SystemView view = showSystem("Overview", PLEX);
			Composite page = shown(view);
			ui(() -> {
				find(page, Text.class).get(0).setText("Sysplex IPL at 22:00");
				return null;
			});
			click(page, "Set");
			assertTrue(answer("Server Response", "OK").contains("Flash text of sysplex PLEX1 set to: Sysplex IPL at 22:00"));
			assertEquals("Sysplex IPL at 22:00", server.state().plexFlash);
			// Setting the flash replaces the page control, so the test waits until shown returns a
			// different one, then calls settle before reading its flash text.
			waitFor("the new overview", 20_000, () -> shown(view) != page);
			settle();
			assertEquals("Sysplex IPL at 22:00", flash(shown(view)));
		}
	}

	@Test
	public void sysplexNodes() throws Exception {
		Table table = (Table) shown(showSystem("Nodes", PLEX));
		assertEquals(List.of("NODEA", "NODEB", "NODEC"), column(table, 0));
		assertEquals(List.of("Active", "Active", "Inactive"), column(table, 1));
		// Columns 5 and 6 pair the nodes: NODEA's column 5 names NODEB, NODEB's column 6 names
		// NODEA, and NODEC has neither; column 7 holds a state with a number in parentheses.
		assertEquals(List.of("NODEB", "", ""), column(table, 5));
		assertEquals(List.of("", "NODEA", ""), column(table, 6));
		assertEquals(List.of("Online (0)", "Connecting (20)", ""), column(table, 7));
	}

	@Test
	public void switchOnlyActiveWithStandbyDeleteOnlyInactive() throws Exception {
		SystemView view = showSystem("Nodes", PLEX);
		Table table = (Table) shown(view);
		// Each row holds the node, whether Switch is enabled and whether Delete is enabled; the
		// node name doubles as the assertion message.
		String[][] expected = { { "NODEA", "true", "false" }, { "NODEB", "false", "false" }, { "NODEC", "false", "true" } };
		for (String[] node : expected) {
			selectRow(table, 0, node[0]);
			assertEquals(node[0], node[1], String.valueOf(ui(viewAction(view, "Switch")::isEnabled)));
			assertEquals(node[0], node[2], String.valueOf(ui(viewAction(view, "Delete")::isEnabled)));
		}
	}

	@Test
	public void switchToStandby() throws Exception {
		try (AutoCloseable restore = keepState()) {
			SystemView view = showSystem("Nodes", PLEX);
			Table table = (Table) shown(view);
			selectRow(table, 0, "NODEA");
			contextMenu(table, "Switch");
			// Yes sends the switch; the server then names NODEA in NODEB's sbis, and the table's
			// columns 5 and 6 are expected to trade places.
			assertTrue(answer("Switch Node", "Yes").contains("Switch from node NODEA to standby node NODEB?"));
			assertTrue(answer("Server Response", "OK").contains("Node NODEB is now primary, NODEA is its standby"));
			assertEquals("NODEA", server.state().node("NODEB").sbis);
			waitFor("the switched nodes", 20_000, () -> column(table, 5).equals(List.of("", "NODEA", "")));
			assertEquals(List.of("NODEB", "", ""), column(table, 6));
		}
	}

	@Test
	public void deleteInactiveNode() throws Exception {
		try (AutoCloseable restore = keepState()) {
			SystemView view = showSystem("Nodes", PLEX);
			Table table = (Table) shown(view);
			selectRow(table, 0, "NODEC");
			contextMenu(table, "Delete");
			assertTrue(answer("Delete NODEC", "Yes").contains("Delete node NODEC?"));
			assertTrue(answer("Server Response", "OK").contains("Node NODEC deleted from sysplex PLEX1"));
			// The server's lookup gives null once NODEC is deleted, and the table must come down
			// to two rows.
			assertNull(server.state().node("NODEC"));
			waitFor("the remaining nodes", 20_000, () -> column(table, 0).equals(List.of("NODEA", "NODEB")));
		}
	}

	@Test
	public void nodeDetailsAndRefresh() throws Exception {
		try (AutoCloseable restore = keepState()) {
			Table table = (Table) shown(showSystem("Nodes", PLEX));
			selectRow(table, 0, "NODEA");
			contextMenu(table, "Details");
			NodeDetailView detail = (NodeDetailView) waitForView(NodeDetailView.ID, "NODEA");
			try {
				waitFor("the details", 20_000, () -> ui(detail::getContentDescription).startsWith("Node PLEX1/NODEA at"));
				List<String> labels = labels(control(detail));
				// Each value is the label right after its caption, so it is read at the caption's
				// index plus one.
				assertEquals("ISZA", labels.get(labels.indexOf("Job name:") + 1));
				assertEquals("NODEB", labels.get(labels.indexOf("Standby node:") + 1));
				assertTrue(ui(viewAction(detail, "Switch")::isEnabled));
				// The job name changes on the server only, so the new name can appear only after
				// Refresh fetches the node again.
				synchronized (server.state()) {
					server.state().node("NODEA").job = "ISZA2";
				}
				runAction(detail, "Refresh");
				waitFor("the new job name", 20_000, () -> labels(control(detail)).contains("ISZA2"));
			} finally {
				// hide runs in finally, so the detail view does not stay open into later tests.
				hide(detail);
			}
		}
	}

	@Test
	public void acbSummary() throws Exception {
		Table table = (Table) shown(showSystem("ACBs", PLEX));
		// 20 rows in all; the first four all belong to A01, one row for each role, placed on NODEA
		// or NODEB.
		assertEquals(20, ui(table::getItemCount).intValue());
		assertEquals(List.of("A01", "A01", "A01", "A01"), column(table, 0).subList(0, 4));
		assertEquals(List.of("Opened on", "Standby", "Controller", "Standby controller"), column(table, 1).subList(0, 4));
		assertEquals(List.of("NODEA", "NODEB", "NODEA", "NODEB"), column(table, 2).subList(0, 4));
	}
}
