/*
 * Exercises the Connections preference page and the log-on dialog through the UI. It covers
 * adding, editing, reordering and removing connections, and how the stored list becomes the node
 * tree. It also covers a retry after a wrong password, a log-in saved in secure storage, log-off,
 * and a log-on redirected to a second server. Every test starts logged off. Tests that change the
 * connection list or the timeout put them back in finally.
 */
package com.pribevio.isz;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Before;
import org.junit.Test;

import com.pribevio.isz.preferences.PreferenceConstants;

import stub.StubServer;

/** Configure connections; connect and log on; log off; the rules of the log-on. */
public class ConnectionsTest {

	@Before
	public void setUp() throws Exception {
		// logoff also boots the workbench and the server on its first call, so every test starts
		// from the bare connection.
		logoff();
	}

	private static List<String> texts(Shell shell) throws Exception {
		// Returns the field texts in the order find yields them, the same order fill types into.
		return ui(() -> find(shell, Text.class).stream().map(Text::getText).collect(Collectors.toList()));
	}

	@Test
	public void connectionsPageRebuildsTheNodeTree() throws Exception {
		IPreferenceStore store = ui(() -> Activator.getDefault().getPreferenceStore());
		String port = String.valueOf(server.getPort());
		// A bound socket that never answers. The backup connection pointed at it must fail through
		// the timeout, not through a refused connection.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			String silentPort = String.valueOf(silent.getLocalPort());
			selectMenu(ui(() -> workbench().getActiveWorkbenchWindow().getShell().getMenuBar()), "Window", "Preferences");
			Shell prefs = waitForShell("Preferences");
			selectInTree(ui(() -> find(prefs, Tree.class).get(0)), "Connections");
			Table table = ui(() -> find(prefs, Table.class).get(0));
			for (String[] row : new String[][] { { "test", "8080" }, { "backup", "8081" } }) {
				press(prefs, "Add...");
				Shell dialog = waitForShell(Messages.connectionDialog_title);
				fill(dialog, "", "localhost", row[1]);
				Button ok = ui(() -> find(dialog, Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().get());
				assertFalse("an empty name is refused", ui(ok::isEnabled));
				fill(dialog, row[0], "localhost", row[1]);
				press(dialog, "OK");
			}
			selectRow(table, 0, "backup");
			press(prefs, "Edit...");
			Shell edit = waitForShell(Messages.connectionDialog_title);
			// The edit dialog opens with the selected row's name, host and port, in that order.
			assertEquals(List.of("backup", "localhost", "8081"), texts(edit));
			fill(edit, "backup", "localhost", silentPort);
			press(edit, "OK");
			// Rows start as test (server port), test (8080), backup. Up gives test (server port),
			// backup, test (8080). The row whose column 3 shows the server's port is then moved
			// down and removed, leaving backup, test (8080).
			press(prefs, "Up");
			selectRow(table, 3, port);
			press(prefs, "Down");
			press(prefs, "Remove");
			List<Text> fields = ui(() -> find(prefs, Text.class));
			ui(() -> {
				// The page's last text field is the timeout, set here to 1 second.
				fields.get(fields.size() - 1).setText("1");
				return null;
			});
			press(prefs, "Apply and Close");

			// Each stored entry is name, http, host and port, followed by ":/", in the page's row
			// order.
			assertEquals("backup:http:localhost:" + silentPort + ":/test:http:localhost:8080:/",
					ui(() -> store.getString(PreferenceConstants.P_CONNECTIONS)));
			assertEquals(1, (int) ui(() -> store.getInt(PreferenceConstants.P_TIMEOUT)));
			List<String> urls = ui(() -> Arrays.stream(nodeTree().getItems()).map(i -> ((Connection) i.getData()).getUrl())
					.collect(Collectors.toList()));
			// Each tree item carries its Connection, whose URL adds the /ISZECLIP/ path to the
			// host and port.
			assertEquals(List.of("http://localhost:" + silentPort + "/ISZECLIP/", "http://localhost:8080/ISZECLIP/"), urls);
			assertEquals(List.of("backup", "test"),
					ui(() -> Arrays.stream(nodeTree().getItems()).map(TreeItem::getText).collect(Collectors.toList())));
			// built before the timeout was stored, the connection kept in the tree waits 1 second, not 30
			selectInTree(nodeTree(), "backup");
			// The status line reports the failure only after the timeout. A 10-second limit
			// therefore tells 1 second apart from 30.
			waitFor("the 1 second timeout", 10_000, () -> statusLine().startsWith("Connection backup failed"));
		} finally {
			// Puts back the single test connection and the default timeout, whatever happened in
			// the test.
			setConnections(CONNECTION + ":http:localhost:" + port);
			ui(() -> {
				store.setToDefault(PreferenceConstants.P_TIMEOUT);
				return null;
			});
		}
	}

	@Test
	public void aHostWithColonsKeepsItsFields() throws Exception {
		try {
			Shell prefs = connectionsPage();
			press(prefs, "Add...");
			Shell dialog = waitForShell(Messages.connectionDialog_title);
			// A bracketed IPv6 host contains colons, the same character that separates the stored
			// fields. The URL and the host column must still come back whole.
			fill(dialog, "v6", "[::1]", "8080");
			press(dialog, "OK");
			press(prefs, "Apply and Close");
			assertEquals(List.of("http://localhost:" + server.getPort() + "/ISZECLIP/", "http://[::1]:8080/ISZECLIP/"),
					ui(() -> Arrays.stream(nodeTree().getItems()).map(i -> ((Connection) i.getData()).getUrl()).collect(Collectors.toList())));
			Shell again = connectionsPage();
			// Column 2 of the page's table is the host.
			assertEquals("[::1]", cell(ui(() -> find(again, Table.class).get(0)), 0, "v6", 2));
			press(again, "Cancel");
		} finally {
			setConnections(CONNECTION + ":http:localhost:" + server.getPort());
		}
	}

	/** Opens Window > Preferences at the Connections page. */
	private static Shell connectionsPage() throws Exception {
		selectMenu(ui(() -> workbench().getActiveWorkbenchWindow().getShell().getMenuBar()), "Window", "Preferences");
		Shell prefs = waitForShell("Preferences");
		selectInTree(ui(() -> find(prefs, Tree.class).get(0)), "Connections");
		return prefs;
	}

	@Test
	public void logonWithWrongPasswordThenRight() throws Exception {
		selectInTree(nodeTree(), CONNECTION);
		Shell login = waitForShell(Messages.loginDialog_title);
		fill(login, "admin", "wrong");
		press(login, "OK");
		// The wrong password closes the dialog and opens a new one. Waiting for the first to be
		// disposed makes the next waitForShell find the new shell.
		waitFor("the dialog again", 10_000, () -> ui(login::isDisposed));
		Shell again = waitForShell(Messages.loginDialog_title);
		assertTrue(ui(() -> find(again, Label.class).stream().anyMatch(l -> l.getText().contains("Invalid"))));
		fill(again, "admin", "secret");
		press(again, "OK");
		waitFor("the sysplex in the node tree", 20_000, IszTestSupport::loggedOn);
		assertEquals(List.of("NODEA", "NODEB", "NODEC"),
				ui(() -> Arrays.stream(plexNodes()).map(TreeItem::getText).collect(Collectors.toList())));
		// Of the two attempts, only the right password leaves a token on the server.
		assertEquals(1, server.tokens().size());
	}

	@Test
	public void logoffShowsTheBareConnection() throws Exception {
		logon();
		int tokens = server.tokens().size();
		logoff(PLEX, "NODEA");
		waitFor("the bare connection", 20_000, () -> ui(() -> nodeTree().getItem(0).getText().equals(CONNECTION)));
		// Log-off releases the session's token on the server, leaving one fewer than before.
		assertEquals(tokens - 1, server.tokens().size());
		// After log-off nothing is selected, so the context menu's Logoff and secfresh entries are
		// disabled.
		for (String command : new String[] { Messages.nodeView_action_logoff, Messages.nodeView_action_secfresh })
			assertFalse(command + " with nothing selected", menuEnabled(nodeTree(), command));
	}

	@Test
	public void savedLoginFillsTheDialog() throws Exception {
		try {
			selectInTree(nodeTree(), CONNECTION);
			Shell login = waitForShell(Messages.loginDialog_title);
			fill(login, "admin", "secret");
			// Ticking the save box makes secure storage ask for a master password twice. It then
			// offers a password hint, which is declined here.
			press(login, Messages.loginDialog_save);
			press(login, "OK");
			Shell master = waitForShell("Secure Storage");
			fill(master, "master-1", "master-1");
			press(master, "OK");
			press(waitForShell("Secure Storage - Password Hint Needed"), "No");
			waitFor("the sysplex in the node tree", 20_000, IszTestSupport::loggedOn);
			logoff();

			selectInTree(nodeTree(), CONNECTION);
			Shell again = waitForShell(Messages.loginDialog_title);
			// On the second log-on the user and password come back from storage, with the box
			// still ticked.
			assertEquals(List.of("admin", "secret"), texts(again));
			Button save = ui(() -> find(again, Button.class).stream().filter(b -> b.getText().equals(Messages.loginDialog_save))
					.findFirst().get());
			assertTrue(ui(save::getSelection));
			press(again, Messages.loginDialog_save);
			press(again, "OK");
			waitFor("the sysplex in the node tree", 20_000, IszTestSupport::loggedOn);
		} finally {
			// Removes the saved entry, so later log-ons open an empty dialog.
			SecurePreferencesFactory.getDefault().node("ISZ/" + CONNECTION).removeNode();
		}
	}

	@Test
	public void logonFollowsTheOlaRedirect() throws Exception {
		StubServer ola = StubServer.start(0);
		int tokens = server.tokens().size();
		try {
			// The main server now answers the log-on with a redirect to the second server. The
			// token counts show where the session lands: no new token on the main server, one on
			// the second.
			server.setOlaRedirect("localhost", ola.getPort());
			logon("admin", "secret");
			assertEquals(tokens, server.tokens().size());
			assertEquals(1, ola.tokens().size());
			IPreferenceStore store = ui(() -> Activator.getDefault().getPreferenceStore());
			ui(() -> {
				// Changing the timeout in the store must not drop the redirected session. The
				// checks below need it still logged on, with three nodes and no new token on the
				// second server.
				store.setValue(PreferenceConstants.P_TIMEOUT, 31);
				return null;
			});
			assertTrue("the switched connection kept after Apply", loggedOn());
			assertEquals(3, ui(() -> plexNodes().length).intValue());
			assertEquals(1, ola.tokens().size());
		} finally {
			ui(() -> {
				Activator.getDefault().getPreferenceStore().setToDefault(PreferenceConstants.P_TIMEOUT);
				return null;
			});
			// Turns the redirect off, logs off and stops the second server, so later tests log on
			// to the main server again.
			server.setOlaRedirect(null, 0);
			logoff();
			ola.stop();
		}
	}
}
