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

import stub.MonitorState;
import stub.StubServer;

/**
 * Shared by the program's tests: one workbench and one stand-in server per test JVM, and the
 * moves a user makes (select in the node tree, run a view's action, answer a dialog).
 */
public class IszTestSupport {

	public static final String CONNECTION = "test";
	public static final String PLEX = "PLEX1 (" + CONNECTION + ")";

	public static StubServer server;

	/** Boots the workbench with the program's own advisor and the stand-in, with one connection to it. */
	public static synchronized void boot() throws Exception {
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

	/** Opens the perspective's node tree and logs on to the stand-in's connection, once. */
	public static void logon() throws Exception {
		boot();
		settle();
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
		return ui(() -> nodeTree().getItemCount() > 0 && nodeTree().getItem(0).getText().equals(PLEX));
	}

	/** Whether the sysplex's node shows the active node's icon. */
	public static boolean nodeShownActive(String node) throws Exception {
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
		waitFor("the answers to the requests", 20_000, () -> !requesting() && ui(() -> true) && !requesting());
	}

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
		return (Composite) ((PartSite) view.getSite()).getModel().getWidget();
	}

	/** Selects the tree item at the path of labels as a click would, expanding on the way. */
	public static void selectInTree(Tree tree, String... path) throws Exception {
		TreeItem item = null;
		for (int depth = 0; depth < path.length; depth++) {
			final TreeItem parent = item;
			final String label = path[depth];
			waitFor("tree item " + label, 20_000, () -> ui(() -> {
				if (parent != null)
					expand(tree, parent);
				TreeItem[] items = parent == null ? tree.getItems() : parent.getItems();
				return Arrays.stream(items).anyMatch(i -> i.getText().equals(label));
			}));
			item = ui(() -> Arrays.stream(parent == null ? tree.getItems() : parent.getItems())
					.filter(i -> i.getText().equals(label)).findFirst().get());
		}
		final TreeItem target = item;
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
		if (item.getExpanded())
			return;
		Event e = new Event();
		e.item = item;
		tree.notifyListeners(SWT.Expand, e);
		item.setExpanded(true);
	}

	/** The node items under the sysplex, expanded. */
	public static TreeItem[] plexNodes() throws Exception {
		Tree tree = nodeTree();
		return ui(() -> {
			expand(tree, tree.getItem(0));
			return tree.getItem(0).getItems();
		});
	}

	/** Selects the row whose first column is the given text, as a click would. */
	public static void selectRow(Table table, int column, String text) throws Exception {
		waitFor("row " + text, 20_000, () -> ui(() -> Arrays.stream(table.getItems()).anyMatch(i -> i.getText(column).equals(text))));
		async(() -> {
			TableItem item = Arrays.stream(table.getItems()).filter(i -> i.getText(column).equals(text)).findFirst().get();
			table.setSelection(item);
			Event e = new Event();
			e.item = item;
			table.notifyListeners(SWT.Selection, e);
		});
		ui(() -> null);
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
		if (!ui(action::isEnabled))
			throw new AssertionError("action disabled: " + text);
		async(action::run);
		ui(() -> null);
	}

	/** Types the texts into the shell's text fields in order. */
	public static void fill(Shell shell, String... texts) throws Exception {
		ui(() -> {
			List<Text> fields = find(shell, Text.class);
			for (int i = 0; i < texts.length; i++)
				fields.get(i).setText(texts[i]);
			return null;
		});
	}

	/** Whether the item is enabled when the control's context menu opens. */
	public static boolean menuEnabled(Control control, String label) throws Exception {
		return ui(() -> {
			Menu menu = control.getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			return Arrays.stream(menu.getItems()).filter(i -> i.getText().replace("&", "").equals(label)).findFirst()
					.orElseThrow(() -> new AssertionError("no menu item " + label)).isEnabled();
		});
	}

	/** Closes the server's answer to a command and hands back its text. */
	public static String serverResponse() throws Exception {
		Shell info = waitForShell(Messages.connection_response);
		String text = ui(() -> find(info, Label.class).stream().map(Label::getText).filter(t -> !t.isEmpty())
				.findFirst().orElse(""));
		press(info, "OK");
		waitFor("the answer to close", 10_000, () -> ui(info::isDisposed));
		return text;
	}

	/** Picks the item in the combo as a user would, telling its listeners. */
	public static void choose(Combo combo, String item) throws Exception {
		ui(() -> {
			int index = Arrays.asList(combo.getItems()).indexOf(item);
			if (index < 0)
				throw new AssertionError("no item " + item + " in " + Arrays.asList(combo.getItems()));
			combo.select(index);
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
		waitFor("rows " + want, 20_000, () -> column(table, column).equals(want));
	}

	/** The text in the given column of the row whose key column shows the key. */
	public static String cell(Table table, int keyColumn, String key, int column) throws Exception {
		return ui(() -> Arrays.stream(table.getItems()).filter(i -> i.getText(keyColumn).equals(key)).findFirst()
				.map(i -> i.getText(column)).orElse(null));
	}

	/** Call on the UI thread: the shell's button (or check box) with this label. */
	public static Button button(Shell shell, String label) {
		return find(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(label)).findFirst().get();
	}

	/** Changes the stand-in's state while no request runs. */
	public static void change(Runnable change) {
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

	/** Notes what commands change in the stand-in; the Runnable puts it back. */
	public static Runnable markState() {
		MonitorState s = server.state();
		synchronized (s) {
			List<MonitorState.User> users = new ArrayList<>(s.users);
			List<String> links = s.links.stream().map(l -> l.status).collect(Collectors.toList());
			List<Object[]> nodes = s.nodes.stream().map(n -> new Object[] { n.active, n.sbis, n.sbfor, n.sbstate,
					n.audit.size(), n.auditSeq, n.dumps }).collect(Collectors.toList());
			int log = s.log.size(), broadcasts = s.broadcasts.size(), seq = s.broadcastSeq;
			return () -> {
				synchronized (s) {
					s.users.clear();
					s.users.addAll(users);
					for (int i = 0; i < links.size(); i++)
						s.links.get(i).status = links.get(i);
					for (int i = 0; i < nodes.size(); i++) {
						MonitorState.Node n = s.nodes.get(i);
						Object[] o = nodes.get(i);
						n.active = (Boolean) o[0];
						n.sbis = (String) o[1];
						n.sbfor = (String) o[2];
						n.sbstate = (String) o[3];
						n.audit.subList((Integer) o[4], n.audit.size()).clear();
						n.auditSeq = (Long) o[5];
						n.dumps = (Integer) o[6];
					}
					s.log.subList(log, s.log.size()).clear();
					s.broadcasts.subList(broadcasts, s.broadcasts.size()).clear();
					s.broadcastSeq = seq;
				}
			};
		}
	}

	/** The text of the window's status line, as the user reads it. */
	public static String statusLine() throws Exception {
		return ui(() -> {
			Composite line = (Composite) ((WorkbenchWindow) workbench().getActiveWorkbenchWindow()).getStatusLineManager().getControl();
			String text = find(line, CLabel.class).get(0).getText();
			return text == null ? "" : text;
		});
	}
}
