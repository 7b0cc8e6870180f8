/*
 * Drives the Applids and Links views against the stub server. Each test picks a node of the
 * sysplex in the node tree, waits for the table rows and runs a view action. It then checks the
 * confirmation text, the table or the server's state. The class logs on once and keeps the
 * server's state in st. Tests that change st put the value back in finally and refresh until the
 * view shows it again, so the next test starts from the same rows.
 */
package com.pribevio.isz;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewPart;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pribevio.isz.views.ApplidsView;
import com.pribevio.isz.views.LinksView;

import stub.MonitorState;
import stub.StubServer;

/** The Applids and Links views and their commands; what a link row and the rights allow. */
public class ApplidsLinksTest {

	/**
	 * NODEA's links in table order. Only the names made of LNK and one digit may be started, as
	 * localAndSysplexLinksCannotBeStarted checks.
	 */
	static final String[] NODEA_LINKS = { "LNKLOC", "LNKPLX", "LNK1", "LNK2", "LNK3" };
	static MonitorState st;

	@BeforeClass
	public static void setUp() throws Exception {
		logon();
		st = server.state();
	}

	static MonitorState.Applid applid(String name) {
		// Throws NoSuchElementException when no applid has the name. The object returned is the
		// server's own entry, so assigning to it changes what the next request answers.
		return st.applids.stream().filter(a -> a.name.equals(name)).findFirst().get();
	}

	static final String[] NODEA_APPLIDS = { "CICSA", "CICSB", "TSOA" }, NODEB_APPLIDS = { "IMSP", "NETVIEW" };

	/** Shows the view, selects the node of the sysplex in the tree and waits for its rows. */
	static Table show(String viewId, String node, String... rows) throws Exception {
		Table table = table(showView(viewId));
		// Earlier requests are answered before the tree selection, so the rows waited for belong
		// to this node.
		settle();
		selectInTree(nodeTree(), PLEX, node);
		waitRows(table, 0, rows);
		return table;
	}

	/** Refreshes the view until the row shows the text in the column (the stand-in's state put back). */
	static void refreshUntil(String viewId, Table table, String row, int column, String text) throws Exception {
		runAction(showView(viewId), Messages.applidsView_action_refresh);
		// Column 0 is the row key. The wait allows 20 seconds because the refreshed rows arrive
		// asynchronously.
		waitFor(row + " " + text, 20_000, () -> text.equals(cell(table, 0, row, column)));
	}

	@Test
	public void aLateAnswerForTheNodeSelectedBeforeIsDropped() throws Exception {
		StubServer spare = startSpare();
		try {
			logon("spare", "admin", "secret");
			Table links = table(showView(LinksView.ID)), applids = table(showView(ApplidsView.ID));
			settle();
			synchronized (spare.state()) { // the spare's answers wait until the other node's are shown
				selectInTree(nodeTree(), "PLEX1 (spare)", "NODEA");
				selectInTree(nodeTree(), PLEX, "NODEB");
				waitRows(applids, 0, NODEB_APPLIDS);
				waitRows(links, 0, "LNKLOC", "LNKPLX", "LNK4");
			}
			// Settling lets the spare's delayed NODEA answers be handled. The rows must still be
			// NODEB's, because the views follow the last selection.
			settle();
			assertEquals(List.of(NODEB_APPLIDS), column(applids, 0));
			assertEquals(List.of("LNKLOC", "LNKPLX", "LNK4"), column(links, 0));
		} finally {
			// stopSpare also resets the connection list to the test connection alone, so later
			// tests see one connection.
			stopSpare(spare);
		}
	}

	@Test
	public void applidsFollowTheTreeAndRefresh() throws Exception {
		Table table = show(ApplidsView.ID, "NODEB", NODEB_APPLIDS);
		// Selecting the sysplex itself lists the applids of every node: NODEA's three, NODEB's
		// two, then CICSC.
		selectInTree(nodeTree(), PLEX);
		waitRows(table, 0, "CICSA", "CICSB", "TSOA", "IMSP", "NETVIEW", "CICSC");
		MonitorState.Applid netview = applid("NETVIEW");
		try {
			change(() -> netview.act = "N");
			// Column 2 shows the activity state. With act set to N, the refreshed row must show
			// the inactive text.
			refreshUntil(ApplidsView.ID, table, "NETVIEW", 2, Messages.applidsView_state_inactive);
		} finally {
			// Puts NETVIEW back to active and waits until the row shows it, so later tests see the
			// starting state.
			change(() -> netview.act = "Y");
			refreshUntil(ApplidsView.ID, table, "NETVIEW", 2, Messages.applidsView_state_active);
		}
	}

	@Test
	public void vtamInquire() throws Exception {
		show(ApplidsView.ID, "NODEA", NODEA_APPLIDS);
		runAction(showView(ApplidsView.ID), Messages.applidsView_action_vtaminquire);
		// The counts cover NODEA's three applids in the server's starting state.
		assertEquals("ISZ2310I VTAM inquire on NODEA: 3 applid(s), 2 active, 0 blocked", answer(Messages.connection_response, "OK"));
	}

	@Test
	public void unblockAndBlockAnApplid() throws Exception {
		Table table = show(ApplidsView.ID, "NODEB", NODEB_APPLIDS);
		IViewPart view = showView(ApplidsView.ID);
		MonitorState.Applid imsp = applid("IMSP");
		try {
			selectRow(table, 0, "IMSP");
			// Block toggles. IMSP starts blocked, so the first run unblocks it and empties column
			// 3. The second run blocks it again, and column 3 shows the blocked text.
			runAction(view, Messages.applidsView_action_block);
			assertEquals("ISZ2300I Applid IMSP unblocked on 1 node(s)", answer(Messages.connection_response, "OK"));
			waitFor("IMSP unblocked", 20_000, () -> "".equals(cell(table, 0, "IMSP", 3)));
			selectRow(table, 0, "IMSP");
			runAction(view, Messages.applidsView_action_block);
			assertEquals("ISZ2300I Applid IMSP blocked on 1 node(s)", answer(Messages.connection_response, "OK"));
			waitFor("IMSP blocked", 20_000, () -> Messages.applidsView_column_blocked.equals(cell(table, 0, "IMSP", 3)));
		} finally {
			// Leaves IMSP blocked even if the test stopped between the two toggles.
			change(() -> imsp.block = true);
		}
	}

	@Test
	public void flashAnApplid() throws Exception {
		Table table = show(ApplidsView.ID, "NODEA", NODEA_APPLIDS);
		MonitorState.Applid tsoa = applid("TSOA");
		try {
			selectRow(table, 0, "TSOA");
			runAction(showView(ApplidsView.ID), Messages.applidsView_action_flash);
			// runAction returns while the flash dialog stays open, and fill types the text into
			// its first field.
			Shell dialog = waitForShell(Messages.applidsView_flashDlg_title);
			fill(dialog, "TSO slow today");
			press(dialog, "OK");
			assertEquals("ISZ5110I Flash text of applid TSOA on 1 node(s) set to: TSO slow today", answer(Messages.connection_response, "OK"));
			// Checks that the server itself now holds the text, beyond what the dialog reported.
			assertEquals("TSO slow today", tsoa.flash);
		} finally {
			change(() -> tsoa.flash = "");
		}
	}

	@Test
	public void linksOfTheSelectedNodeAndRefresh() throws Exception {
		// Starting on NODEB, whose links include LNK4, shows that switching to NODEA makes the
		// table follow the tree.
		Table table = show(LinksView.ID, "NODEB", "LNKLOC", "LNKPLX", "LNK4");
		selectInTree(nodeTree(), PLEX, "NODEA");
		waitRows(table, 0, NODEA_LINKS);
		// st.link finds the server's entry for this node and link, so the status set here is what
		// the next refresh reports; column 1 is the status.
		MonitorState.Link lnk3 = st.link("NODEA", "LNK3");
		try {
			change(() -> lnk3.status = "INACTIVE");
			refreshUntil(LinksView.ID, table, "LNK3", 1, Messages.linksView_state_inactive);
		} finally {
			change(() -> lnk3.status = "DISCONNECTED");
			refreshUntil(LinksView.ID, table, "LNK3", 1, Messages.linksView_state_disconnected);
		}
	}

	@Test
	public void startAndStopALink() throws Exception {
		Table table = show(LinksView.ID, "NODEA", NODEA_LINKS);
		IViewPart view = showView(LinksView.ID);
		MonitorState.Link lnk1 = st.link("NODEA", "LNK1"), lnk2 = st.link("NODEA", "LNK2");
		try {
			selectRow(table, 0, "LNK2");
			// Start toggles like Block. LNK2 is inactive, so it starts; LNK1 is connected, so the
			// same action stops it.
			runAction(view, Messages.linksView_action_start);
			assertEquals("ISZ2320I Link LNK2 on node NODEA started, now CONNECTED", answer(Messages.connection_response, "OK"));
			waitFor("LNK2 connected", 20_000, () -> Messages.linksView_state_connected.equals(cell(table, 0, "LNK2", 1)));
			selectRow(table, 0, "LNK1");
			runAction(view, Messages.linksView_action_start);
			assertEquals("ISZ2320I Link LNK1 on node NODEA stopped, now INACTIVE", answer(Messages.connection_response, "OK"));
			waitFor("LNK1 inactive", 20_000, () -> Messages.linksView_state_inactive.equals(cell(table, 0, "LNK1", 1)));
		} finally {
			// Both statuses are put back under one lock; waiting for LNK1 to show connected again
			// covers the refresh.
			change(() -> {
				lnk1.status = "CONNECTED";
				lnk2.status = "INACTIVE";
			});
			refreshUntil(LinksView.ID, table, "LNK1", 1, Messages.linksView_state_connected);
		}
	}

	@Test
	public void localAndSysplexLinksCannotBeStarted() throws Exception {
		Table table = show(LinksView.ID, "NODEA", NODEA_LINKS);
		IViewPart view = showView(LinksView.ID);
		for (String link : NODEA_LINKS) {
			selectRow(table, 0, link);
			// The message names the link. Start must be enabled exactly for names of LNK and one
			// digit, so LNKLOC and LNKPLX stay disabled.
			assertEquals(link, link.matches("LNK\\d"), ui(viewAction(view, Messages.linksView_action_start)::isEnabled));
		}
	}

	/** oper has no block and no startlink right: logged on as oper on a second connection, both stay disabled. */
	@Test
	public void operMayNeitherBlockNorStartLinks() throws Exception {
		String own = CONNECTION + ":http:localhost:" + server.getPort();
		setConnections(own + ":/oper:http:127.0.0.1:" + server.getPort());
		try {
			logon("oper", "oper", "oper");
			Table applids = show(ApplidsView.ID, "NODEA", NODEA_APPLIDS);
			// The first show used the test connection; selecting NODEB under the oper sysplex
			// makes the view work with oper's rights.
			selectInTree(nodeTree(), "PLEX1 (oper)", "NODEB");
			selectRow(applids, 0, "IMSP");
			IViewPart view = showView(ApplidsView.ID);
			assertFalse("Block", ui(viewAction(view, Messages.applidsView_action_block)::isEnabled));
			// Flash stays enabled, so oper lacks only the block and start rights, not every
			// action.
			assertTrue("Flash", ui(viewAction(view, Messages.applidsView_action_flash)::isEnabled));
			Table links = show(LinksView.ID, "NODEA", NODEA_LINKS);
			selectInTree(nodeTree(), "PLEX1 (oper)", "NODEB");
			selectRow(links, 0, "LNK4");
			assertFalse("Start", ui(viewAction(showView(LinksView.ID), Messages.linksView_action_start)::isEnabled));
			logoff("PLEX1 (oper)");
		} finally {
			// Restores the test connection alone even when an assertion fails.
			setConnections(own);
		}
	}
}
