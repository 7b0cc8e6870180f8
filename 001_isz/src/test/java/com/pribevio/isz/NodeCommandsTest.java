/*
 * Drives the node commands of the node tree's context menu through the running workbench and
 * checks two things: the reply text shown to the user, and what the server's MonitorState
 * recorded. Most tests pick a node under PLEX, open the command's dialog through command, fill it,
 * press OK and dismiss the response box through answer, whose returned text is then checked.
 * Server state is read and changed only inside blocks synchronized on server.state(). setUp logs
 * on and takes an AutoCloseable from keepState; tearDown closes it and then refreshes the tree.
 */
package com.pribevio.isz;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.pribevio.isz.views.NodeView;

import stub.MonitorState;

/** The node tree's Refresh and its node commands, each answered by the stand-in. */
public class NodeCommandsTest {

	/**
	 * Set by keepState before every test and closed after it, so each test gets its own.
	 */
	private AutoCloseable restore;

	@Before
	public void setUp() throws Exception {
		logon();
		restore = keepState();
	}

	@After
	public void tearDown() throws Exception {
		// The refresh comes after close, so the tree is reloaded from the server as it stands once
		// the AutoCloseable has been closed.
		restore.close();
		refreshTree();
	}

	/** Runs the node's context command and hands back the dialog it opens. */
	private static Shell command(String node, String action, String dialog) throws Exception {
		// Returns the shell titled dialog once waitForShell sees it appear after the menu command.
		selectInTree(nodeTree(), PLEX, node);
		contextMenu(nodeTree(), action);
		return waitForShell(dialog);
	}

	/**
	 * Returns the newest audit message of the node, the last entry in its list, while holding the
	 * state's monitor; an empty list makes get(-1) throw IndexOutOfBoundsException.
	 */
	private static String lastAudit(String node) {
		synchronized (server.state()) {
			List<MonitorState.Audit> audit = server.state().node(node).audit;
			return audit.get(audit.size() - 1).message;
		}
	}

	@Test
	public void refreshShowsTheNewNodeState() throws Exception {
		// NODEC starts inactive and is changed on the server only, so the tree can show it active
		// only after Refresh asks again; waitFor polls for up to 10 000 ms.
		assertFalse(nodeShownActive("NODEC"));
		synchronized (server.state()) {
			server.state().node("NODEC").active = true;
		}
		runAction(showView(NodeView.ID), Messages.nodeView_action_refresh);
		waitFor("NODEC shown active", 10_000, () -> nodeShownActive("NODEC"));
	}

	@Test
	public void broadcastToABroadcastVariable() throws Exception {
		Shell dialog = command("NODEA", Messages.nodeView_action_broadcast, Messages.broadcastDialog_title);
		// The combos are used by position: 1 and 3 hold the lists checked here, 0 picks the target
		// kind and 2 the broadcast variable.
		List<Combo> combos = ui(() -> find(dialog, Combo.class));
		assertEquals(List.of("CICSA", "CICSB", "TSOA"), ui(() -> Arrays.asList(combos.get(1).getItems())));
		assertEquals(List.of("ADMIN", "DEV", "SALES"), ui(() -> Arrays.asList(combos.get(3).getItems())));
		choose(combos.get(0), Messages.broadcastDialog_brdvar);
		choose(combos.get(2), "BV02");
		ui(() -> {
			// The fourth Text field takes the message; like every widget access here it runs
			// through ui, since SWT widgets may be touched only on their display's thread.
			find(dialog, Text.class).get(3).setText("System going down at noon");
			return null;
		});
		press(dialog, "OK");
		assertTrue(answer(Messages.connection_response, "OK").startsWith("ISZ2200I"));
		synchronized (server.state()) {
			// The last broadcast recorded is the one just sent; choosing variable BV02 is expected
			// to give the target brdvar=BV02.
			MonitorState.Broadcast sent = server.state().broadcasts.get(server.state().broadcasts.size() - 1);
			assertEquals("System going down at noon", sent.text);
			assertEquals("brdvar=BV02", sent.target);
			assertEquals("NODEA", sent.node);
		}
	}

	@Test
	public void pupdateReloadsTheMember() throws Exception {
		Shell dialog = command("NODEA", Messages.nodeView_action_pupdate, Messages.pupdateDialog_title);
		// The member name is typed as prof1, and both the reply and the audit are expected to show
		// it as PROF1.
		choose(ui(() -> find(dialog, Combo.class).get(0)), "PROFILE");
		fill(dialog, "prof1");
		press(dialog, "OK");
		assertTrue(answer(Messages.connection_response, "OK").startsWith("ISZ5101I Member PROF1 of PROFILE refreshed"));
		assertEquals("ISZ5101I Member PROF1 of PROFILE refreshed by ADMIN", lastAudit("NODEA"));
	}

	@Test
	public void updateConfigReloadsTheConfiguration() throws Exception {
		Shell dialog = command("NODEB", Messages.nodeView_action_updateConfig, Messages.updateConfigDialog_title);
		choose(ui(() -> find(dialog, Combo.class).get(0)), Messages.updateConfigDialog_type_config);
		// Typing 02 is expected to name configuration ISZCFG02, and pressing the print button adds
		// "listing printed" to the audit text.
		fill(dialog, "02");
		press(dialog, Messages.updateConfigDialog_print);
		press(dialog, "OK");
		answer(Messages.connection_response, "OK");
		assertEquals("ISZ5102I Configuration ISZCFG02 reloaded, listing printed by ADMIN", lastAudit("NODEB"));
	}

	@Test
	public void updateExitReloadsTheExitPoint() throws Exception {
		Shell dialog = command("NODEA", Messages.nodeView_action_updateExit, Messages.updateExitDialog_title);
		List<Combo> combos = ui(() -> find(dialog, Combo.class));
		choose(combos.get(0), "E05");
		// Choosing the script type is expected to read back as "system exit" in the audit entry
		// for E05.
		choose(combos.get(1), Messages.updateExitDialog_type_script);
		press(dialog, "OK");
		answer(Messages.connection_response, "OK");
		assertEquals("ISZ5103I Exit point E05 reloaded as system exit by ADMIN", lastAudit("NODEA"));
	}

	@Test
	public void secfreshRefreshesSecurity() throws Exception {
		// Security refresh opens no dialog of its own: the menu command goes straight to the
		// server and only the response box appears.
		selectInTree(nodeTree(), PLEX, "NODEB");
		contextMenu(nodeTree(), Messages.nodeView_action_secfresh);
		assertTrue(answer(Messages.connection_response, "OK").startsWith("ISZ5104I"));
		assertEquals("ISZ5104I Security profiles refreshed by ADMIN", lastAudit("NODEB"));
	}

	@Test
	public void dumpAfterConfirming() throws Exception {
		// Here the dialog is a confirmation titled after the node, and it is answered Yes.
		Shell confirm = command("NODEA", Messages.nodeView_action_dump, "Dump NODEA");
		press(confirm, "Yes");
		assertEquals("ISZ5105I Dump taken: ISZA.DUMP.D0001 on NODEA", answer(Messages.connection_response, "OK"));
	}

	@Test
	public void shutdownEndsTheNode() throws Exception {
		Shell dialog = command("NODEB", Messages.nodeView_action_shutdown, "Shut Down NODEB");
		// Forcing is expected to show in the reply as "shut down (FORCE)"; the server marks NODEB
		// inactive at once, while the tree changes only when waitFor sees it redrawn.
		press(dialog, Messages.shutdownDialog_force);
		press(dialog, "OK");
		assertTrue(answer(Messages.connection_response, "OK").contains("shut down (FORCE)"));
		synchronized (server.state()) {
			assertFalse(server.state().node("NODEB").active);
		}
		waitFor("NODEB shown inactive", 10_000, () -> !nodeShownActive("NODEB"));
	}
}
