package com.pribevio.isz;

import static com.pribevio.isz.harness.InProcessWorkbench.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.internal.PartSite;
import org.eclipse.ui.internal.WorkbenchWindow;

import com.pribevio.isz.preferences.PreferenceConstants;
import com.pribevio.isz.views.NodeView;
import com.pribevio.isz.views.SystemView;

import stub.MonitorState;
import stub.StubServer;

/**
 * Shared by the program's tests: one workbench and one stand-in server per test JVM, and the
 * moves a user makes (select in the node tree, run a view's action, answer a dialog).
 */
public class IszTestSupport {

	/**
	 * The sysplex item is labelled with its connection in parentheses, here "PLEX1 (test)".
	 */
	public static final String CONNECTION = "test";
	public static final String PLEX = "PLEX1 (" + CONNECTION + ")";

	public static StubServer server;

	/** Boots the workbench with the program's own advisor and the stand-in, with one connection to it. */
	public static synchronized void boot() throws Exception {
		// Called by every test. The workbench is started every time, but the server and its
		// connection are set up only once per JVM.
		start(ApplicationWorkbenchAdvisor::new);
		if (server != null)
			return;
		server = StubServer.start(0);
		setConnections(CONNECTION + ":http:localhost:" + server.getPort());
	}

	public static void setConnections(String connections) throws Exception {
		ui(() -> {
			Activator.getDefault().getPreferenceStore().setValue(PreferenceConstants.P_CONNECTIONS, connections);
			return null;
		});
	}

	/** Starts a second stand-in and lists it as the connection "spare" beside the stand-in's own. */
	public static StubServer startSpare() throws Exception {
		StubServer spare = StubServer.start(0);
		// Both entries use the format name:http:host:port, joined by ":/".
		setConnections(CONNECTION + ":http:localhost:" + server.getPort() + ":/spare:http:localhost:" + spare.getPort());
		return spare;
	}

	/** Stops the second stand-in and leaves the stand-in's own connection alone in the list. */
	public static void stopSpare(StubServer spare) throws Exception {
		spare.stop();
		setConnections(CONNECTION + ":http:localhost:" + server.getPort());
	}

	/** Opens the perspective's node tree and logs on to the stand-in's connection, once. */
	public static void logon() throws Exception {
		boot();
		settle();
		// The session is shared, so a test that finds itself already logged on skips the dialog.
		if (!loggedOn())
			logon("admin", "secret");
	}

	public static void logon(String user, String password) throws Exception {
		logon(CONNECTION, user, password);
	}

	/** Selects the bare connection, answers the log-on dialog and waits for its sysplex and the answers. */
	public static void logon(String connection, String user, String password) throws Exception {
		selectInTree(nodeTree(), connection);
		Shell login = waitForShell(Messages.loginDialog_title);
		fill(login, user, password);
		press(login, "OK");
		String plex = "PLEX1 (" + connection + ")";
		waitFor(plex + " in the node tree", 20_000,
				() -> ui(() -> Arrays.stream(nodeTree().getItems()).anyMatch(i -> i.getText().equals(plex))));
		settle();
	}

	public static boolean loggedOn() throws Exception {
		// Logged on means the first tree item is the sysplex rather than the bare connection.
		return ui(() -> nodeTree().getItemCount() > 0 && nodeTree().getItem(0).getText().equals(PLEX));
	}

	/** Whether the sysplex's node shows the active node's icon. */
	public static boolean nodeShownActive(String node) throws Exception {
		// Compares Image identity, which works because the icon is the registry's single instance.
		// get() throws for an unknown node.
		return ui(() -> Arrays.stream(plexNodes()).filter(i -> i.getText().equals(node)).findFirst().get()
				.getImage() == Activator.getDefault().getImage(Activator.IMAGE_NODE));
	}

	/** Whether every node of the tree shows the stand-in's state. */
	public static boolean treeShowsState() throws Exception {
		for (MonitorState.Node n : server.state().nodes)
			if (nodeShownActive(n.name) != n.active)
				return false;
		return true;
	}

	/** Runs the node tree's Refresh when the tree differs from the stand-in, and waits for the answer. */
	public static void refreshTree() throws Exception {
		if (treeShowsState())
			return;
		runAction(showView(NodeView.ID), Messages.nodeView_action_refresh);
		waitFor("the refreshed node tree", 10_000, IszTestSupport::treeShowsState);
	}

	/** Logs the stand-in's connection off when logged on. */
	public static void logoff() throws Exception {
		boot();
		settle();
		if (!loggedOn())
			return;
		logoff(PLEX);
		// The connection shows bare again once its sysplex item is gone.
		waitFor("the bare connection", 20_000, () -> ui(() -> nodeTree().getItem(0).getText().equals(CONNECTION)));
	}

	/**
	 * Selects the tree item and, once the requests sent before are answered (else a late answer
	 * brings the sysplex back or asks for a new log-on), runs the node tree's context Logoff.
	 */
	public static void logoff(String... path) throws Exception {
		selectInTree(nodeTree(), path);
		settle();
		contextMenu(nodeTree(), Messages.nodeView_action_logoff);
		settle();
	}

	/**
	 * Waits until every request the program sent is answered and its answer handled; a request
	 * waiting for the log-on dialog counts as answered.
	 */
	public static void settle() throws Exception {
		// Checked twice around an empty UI run. An answer handled on a worker may post work to the
		// UI thread. The UI run lets that work happen, and the second check catches any request it
		// started.
		waitFor("the answers to the requests", 20_000, () -> !requesting() && ui(() -> true) && !requesting());
	}

	/**
	 * Busy means some non-UI thread has a frame in Connection or one of its nested classes (the
	 * name before '$'). A thread inside doLogin waits for the user and does not count.
	 */
	private static boolean requesting() {
		Thread uiThread = display().getThread();
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey() != uiThread).map(Map.Entry::getValue)
				.anyMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().split("\\$")[0].equals(Connection.class.getName()))
						&& Arrays.stream(stack).noneMatch(f -> f.getMethodName().equals("doLogin")));
	}

	public static Tree nodeTree() throws Exception {
		return ui(() -> find(control(showView(NodeView.ID)), Tree.class).get(0));
	}

	public static IViewPart showView(String id) throws Exception {
		return ui(() -> page().showView(id));
	}

	/** The composite the view's part is drawn in. */
	public static Composite control(IViewPart view) {
		// The part's model widget is the composite the view draws in.
		return (Composite) ((PartSite) view.getSite()).getModel().getWidget();
	}

	/** Selects the tree item at the path of labels as a click would, expanding on the way. */
	public static void selectInTree(Tree tree, String... path) throws Exception {
		TreeItem item = null;
		for (int depth = 0; depth < path.length; depth++) {
			final TreeItem parent = item;
			final String label = path[depth];
			// Expanding inside the wait matters because children can arrive from a request only
			// after the expand.
			waitFor("tree item " + label, 20_000, () -> ui(() -> {
				if (parent != null)
					expand(tree, parent);
				TreeItem[] items = parent == null ? tree.getItems() : parent.getItems();
				return Arrays.stream(items).anyMatch(i -> i.getText().equals(label));
			}));
			// The lookup is repeated after the wait because the item may have been rebuilt in the
			// meantime.
			item = ui(() -> Arrays.stream(parent == null ? tree.getItems() : parent.getItems())
					.filter(i -> i.getText().equals(label)).findFirst().get());
		}
		final TreeItem target = item;
		// Asynchronous, so a dialog opened by the selection listener cannot block the test thread.
		// The empty ui call returns once the selection has been handled, or once that dialog runs
		// its own loop.
		async(() -> {
			tree.setSelection(target);
			Event e = new Event();
			e.item = target;
			tree.notifyListeners(SWT.Selection, e);
		});
		ui(() -> null);
	}

	/** Expands the item as a click on its arrow would. */
	public static void expand(Tree tree, TreeItem item) {
		// An item that is already expanded is skipped, so repeated waits do not fire Expand again.
		if (item.getExpanded())
			return;
		Event e = new Event();
		e.item = item;
		// Expand is fired before setExpanded, so a lazy tree fills the children first.
		tree.notifyListeners(SWT.Expand, e);
		item.setExpanded(true);
	}

	/** The node items under the sysplex, expanded. */
	public static TreeItem[] plexNodes() throws Exception {
		Tree tree = nodeTree();
		return ui(() -> {
			// Item 0 is the sysplex only while logged on.
			expand(tree, tree.getItem(0));
			return tree.getItem(0).getItems();
		});
	}

	/** Selects the row whose first column is the given text, as a click would. */
	public static void selectRow(Table table, int column, String text) throws Exception {
		waitFor("row " + text, 20_000, () -> ui(() -> Arrays.stream(table.getItems()).anyMatch(i -> i.getText(column).equals(text))));
		async(() -> {
			// The item is looked up again on the UI thread because the table may have changed
			// since the wait.
			TableItem item = Arrays.stream(table.getItems()).filter(i -> i.getText(column).equals(text)).findFirst().get();
			table.setSelection(item);
			Event e = new Event();
			e.item = item;
			table.notifyListeners(SWT.Selection, e);
		});
		ui(() -> null);
	}

	/** Selects the row whose first column shows the key and double-clicks it. */
	public static void doubleClick(Table table, String key) throws Exception {
		selectRow(table, 0, key);
		// DefaultSelection is the event a double-click fires.
		async(() -> {
			Event e = new Event();
			e.item = table.getSelection()[0];
			table.notifyListeners(SWT.DefaultSelection, e);
		});
	}

	public static List<String> column(Table table, int column) throws Exception {
		return ui(() -> {
			List<String> texts = new ArrayList<>();
			for (TableItem item : table.getItems())
				texts.add(item.getText(column));
			return texts;
		});
	}

	/** Opens the control's context menu and selects the item at the path of labels. */
	public static void contextMenu(Control control, String... path) throws Exception {
		selectMenu(ui(() -> control.getMenu()), path);
	}

	/** Finds the view's action by its text in the toolbar, then the view menu. */
	public static IAction viewAction(IViewPart view, String text) throws Exception {
		return ui(() -> {
			for (IContributionManager manager : new IContributionManager[] {
					view.getViewSite().getActionBars().getToolBarManager(),
					view.getViewSite().getActionBars().getMenuManager() })
				for (IContributionItem item : manager.getItems())
					if (item instanceof ActionContributionItem
							&& ((ActionContributionItem) item).getAction().getText().replace("&", "").split("\t")[0]
									.equals(text.replace("&", "")))
						return ((ActionContributionItem) item).getAction();
			throw new AssertionError("no action " + text);
		});
	}

	/** Runs the view's action as a click would; a dialog it opens stays open for the test. */
	public static void runAction(IViewPart view, String text) throws Exception {
		IAction action = viewAction(view, text);
		// A disabled action fails the test instead of being run anyway.
		if (!ui(action::isEnabled))
			throw new AssertionError("action disabled: " + text);
		async(action::run);
		ui(() -> null);
	}

	/** Types the texts into the shell's text fields in order. */
	public static void fill(Shell shell, String... texts) throws Exception {
		ui(() -> {
			List<Text> fields = find(shell, Text.class);
			// Text fields are filled in widget order. More texts than fields throws.
			for (int i = 0; i < texts.length; i++)
				fields.get(i).setText(texts[i]);
			return null;
		});
	}

	/** Whether the item is enabled when the control's context menu opens. */
	public static boolean menuEnabled(Control control, String label) throws Exception {
		return ui(() -> {
			Menu menu = control.getMenu();
			// The Show event lets the menu's listeners update enablement, as opening the menu
			// would.
			menu.notifyListeners(SWT.Show, new Event());
			return Arrays.stream(menu.getItems()).filter(i -> i.getText().replace("&", "").equals(label)).findFirst()
					.orElseThrow(() -> new AssertionError("no menu item " + label)).isEnabled();
		});
	}

	/** Picks the item in the combo as a user would, telling its listeners. */
	public static void choose(Combo combo, String item) throws Exception {
		ui(() -> {
			int index = Arrays.asList(combo.getItems()).indexOf(item);
			if (index < 0)
				throw new AssertionError("no item " + item + " in " + Arrays.asList(combo.getItems()));
			combo.select(index);
			// select() fires no events, so both Selection and Modify are sent for listeners
			// watching either one.
			combo.notifyListeners(SWT.Selection, new Event());
			combo.notifyListeners(SWT.Modify, new Event());
			return null;
		});
	}

	public static Table table(IViewPart view) throws Exception {
		return ui(() -> find(control(view), Table.class).get(0));
	}

	/** Waits until the table's column shows exactly these texts, in order. */
	public static void waitRows(Table table, int column, String... texts) throws Exception {
		List<String> want = Arrays.asList(texts);
		try {
			waitFor("rows " + want, 20_000, () -> column(table, column).equals(want));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", shown " + column(table, column));
		}
	}

	/** The text in the given column of the row whose key column shows the key. */
	public static String cell(Table table, int keyColumn, String key, int column) throws Exception {
		// Returns null when no row shows the key.
		return ui(() -> Arrays.stream(table.getItems()).filter(i -> i.getText(keyColumn).equals(key)).findFirst()
				.map(i -> i.getText(column)).orElse(null));
	}

	/** Call on the UI thread: the shell's button (or check box) with this label. */
	public static Button button(Shell shell, String label) {
		return find(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(label)).findFirst().get();
	}

	/** Changes the stand-in's state while no request runs. */
	public static void change(Runnable change) {
		// Taking the state's lock holds the server's answers back until the change is complete.
		synchronized (server.state()) {
			change.run();
		}
	}

	public static void hide(IViewPart view) throws Exception {
		ui(() -> {
			page().hideView(view);
			return null;
		});
	}

	/**
	 * Logs on, shows the System view on the item at the tree path (the sysplex, or the sysplex and a
	 * node) freshly loaded, by selecting an item of the other kind first, and selects its tab.
	 */
	public static SystemView showSystem(String tab, String... path) throws Exception {
		logon();
		SystemView view = (SystemView) showView(SystemView.ID);
		boolean plex = path.length == 1;
		// Selecting an item of the other kind first makes the wanted selection a real change, so
		// the view loads afresh.
		selectInTree(nodeTree(), plex ? new String[] { PLEX, "NODEA" } : new String[] { PLEX });
		waitFor("the other tabs", 20_000, () -> ui(() -> tab(view, plex ? "Audit Log" : "Sysplex Log") != null));
		selectInTree(nodeTree(), path);
		waitFor("the tabs", 20_000, () -> ui(() -> tab(view, plex ? "Sysplex Log" : "Audit Log") != null));
		if (ui(() -> tab(view, tab).getParent().getSelection()[0] != tab(view, tab)))
			selectTab(view, tab);
		// The content description names what was loaded, for example "Sysplex PLEX1 at" or "Node
		// PLEX1/NODEA at".
		String loaded = plex ? "Sysplex PLEX1 at" : "Node PLEX1/" + path[1] + " at";
		waitFor(loaded, 20_000, () -> ui(() -> view.getContentDescription().startsWith(loaded)));
		settle();
		return view;
	}

	private static TabItem tab(IViewPart view, String label) {
		TabFolder folder = find(control(view), TabFolder.class).get(0);
		return Arrays.stream(folder.getItems()).filter(t -> t.getText().equals(label)).findFirst().orElse(null);
	}

	/** Selects the tab of the view's tab folder as a click would. */
	public static void selectTab(IViewPart view, String label) throws Exception {
		ui(() -> {
			TabItem item = tab(view, label);
			item.getParent().setSelection(item);
			Event e = new Event();
			e.item = item;
			item.getParent().notifyListeners(SWT.Selection, e);
			return null;
		});
	}

	/** What the view's current tab shows. */
	public static Composite shown(IViewPart view) throws Exception {
		return ui(() -> (Composite) find(control(view), TabFolder.class).get(0).getSelection()[0].getControl());
	}

	/** Waits for the view with the given ids to open and hands it back. */
	public static IViewPart waitForView(String id, String secondaryId) throws Exception {
		waitFor("view " + id + ":" + secondaryId, 20_000, () -> ui(() -> page().findViewReference(id, secondaryId) != null
				&& page().findViewReference(id, secondaryId).getView(false) != null));
		return ui(() -> page().findViewReference(id, secondaryId).getView(false));
	}

	/** The flash text of a System view page: its first text field. */
	public static String flash(Composite page) throws Exception {
		return ui(() -> find(page, Text.class).get(0).getText());
	}

	public static List<String> labels(Composite root) throws Exception {
		return ui(() -> find(root, Label.class).stream().map(Label::getText).collect(Collectors.toList()));
	}

	/** Presses the enabled button with the given label inside the composite, as a click would. */
	public static void click(Composite root, String label) throws Exception {
		Button button = ui(() -> find(root, Button.class).stream().filter(b -> b.getText().equals(label) && b.isEnabled())
				.findFirst().orElseThrow(() -> new AssertionError("no enabled button " + label)));
		async(() -> button.notifyListeners(SWT.Selection, new Event()));
		ui(() -> null);
	}

	/** Waits for the dialog with the given title, presses the button and hands back the dialog's text. */
	public static String answer(String title, String button) throws Exception {
		Shell shell = waitForShell(title);
		// Empty labels are dropped and the rest joined by newlines, which is the form the tests
		// compare against.
		String text = labels(shell).stream().filter(l -> !l.isEmpty()).collect(Collectors.joining("\n"));
		press(shell, button);
		// Waiting for the dialog to close keeps the next waitForShell from finding this same
		// dialog.
		waitFor("the dialog to close", 20_000, () -> ui(shell::isDisposed));
		return text;
	}

	/**
	 * Remembers the stand-in's state that monitoring commands change (flash texts, broadcasts,
	 * nodes, their activity, standby pairs and dumps, ACBs, users, applids, links and their status,
	 * audit and sysplex logs); close puts it back.
	 */
	public static AutoCloseable keepState() {
		// Node and ACB objects are changed in place, so their fields are copied, with numbers as
		// strings. The other lists are copied as lists only, so objects added later are dropped,
		// but only the links' status is saved among their fields.
		MonitorState st = server.state();
		synchronized (st) {
			String plexFlash = st.plexFlash;
			List<MonitorState.Node> nodes = new ArrayList<>(st.nodes);
			List<String[]> fields = new ArrayList<>();
			List<List<MonitorState.Audit>> audits = new ArrayList<>();
			for (MonitorState.Node n : nodes) {
				fields.add(new String[] { n.sbis, n.sbfor, n.sbstate, n.flash, n.job, String.valueOf(n.auditSeq),
						String.valueOf(n.active), String.valueOf(n.dumps) });
				audits.add(new ArrayList<>(n.audit));
			}
			List<String[]> acbs = new ArrayList<>();
			for (MonitorState.Acb a : st.acbs)
				acbs.add(new String[] { a.oon, a.sbn, a.cn, a.scn });
			List<MonitorState.Broadcast> broadcasts = new ArrayList<>(st.broadcasts);
			List<MonitorState.User> users = new ArrayList<>(st.users);
			List<MonitorState.Applid> applids = new ArrayList<>(st.applids);
			List<MonitorState.Link> links = new ArrayList<>(st.links);
			List<String> status = links.stream().map(l -> l.status).collect(Collectors.toList());
			int log = st.log.size(), seq = st.broadcastSeq;
			return () -> {
				synchronized (st) {
					st.plexFlash = plexFlash;
					// Fields are put back on the saved node objects, including any removed from
					// st.nodes in the meantime.
					for (int i = 0; i < nodes.size(); i++) {
						MonitorState.Node n = nodes.get(i);
						String[] f = fields.get(i);
						n.sbis = f[0]; n.sbfor = f[1]; n.sbstate = f[2]; n.flash = f[3]; n.job = f[4];
						n.auditSeq = Long.parseLong(f[5]);
						n.active = Boolean.parseBoolean(f[6]);
						n.dumps = Integer.parseInt(f[7]);
						restore(n.audit, audits.get(i));
					}
					// ACBs are matched by index, so st.acbs must keep its size and order; fewer
					// entries throws.
					for (int i = 0; i < acbs.size(); i++) {
						MonitorState.Acb a = st.acbs.get(i);
						String[] f = acbs.get(i);
						a.oon = f[0]; a.sbn = f[1]; a.cn = f[2]; a.scn = f[3];
					}
					restore(st.nodes, nodes);
					restore(st.broadcasts, broadcasts);
					restore(st.users, users);
					restore(st.applids, applids);
					restore(st.links, links);
					for (int i = 0; i < links.size(); i++)
						links.get(i).status = status.get(i);
					// Only log entries added after the snapshot are cut. With 12 saved and 15 now,
					// entries 12 to 14 go.
					st.log.subList(log, st.log.size()).clear();
					st.broadcastSeq = seq;
				}
			};
		}
	}

	/** The text of the window's status line, as the user reads it. */
	public static String statusLine() throws Exception {
		return ui(() -> {
			Composite line = (Composite) ((WorkbenchWindow) workbench().getActiveWorkbenchWindow()).getStatusLineManager().getControl();
			String text = find(line, CLabel.class).get(0).getText();
			// CLabel has no text while nothing has been reported.
			return text == null ? "" : text;
		});
	}

	/**
	 * The same list instance is kept, since the server holds it.
	 */
	private static <T> void restore(List<T> list, List<T> saved) {
		list.clear();
		list.addAll(saved);
	}
}
