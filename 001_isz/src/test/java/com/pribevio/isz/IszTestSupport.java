package com.pribevio.isz;

import static com.pribevio.isz.harness.InProcessWorkbench.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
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

import stub.StubServer;

/**
 * Shared by the program's tests: one workbench and one stand-in server per test JVM, and the
 * moves a user makes (select in the node tree, run a view's action, answer a dialog).
 */
public class IszTestSupport {

	public static final String CONNECTION = "test";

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
		if (ui(() -> nodeTree().getItemCount() > 0 && !nodeTree().getItem(0).getText().equals(CONNECTION)))
			return;
		selectInTree(nodeTree(), CONNECTION);
		Shell login = waitForShell(Messages.loginDialog_title);
		fill(login, "admin", "secret");
		press(login, "OK");
		waitFor("the sysplex in the node tree", 20_000, () -> ui(() -> nodeTree().getItem(0).getText().startsWith("PLEX1")));
	}

	/** Logs every connection off, as the node tree's Log Off does, for a test that starts from the log-on. */
	public static void logoff() throws Exception {
		ui(() -> {
			for (ITreeNode node : ConnectionManager.getInstance().getConnections())
				if (node instanceof AbstractTreeNode)
					((AbstractTreeNode) node).logoff();
			ConnectionManager.getInstance().updateConnections();
			return null;
		});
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
				if (parent != null && !parent.getExpanded()) {
					Event e = new Event();
					e.item = parent;
					tree.notifyListeners(SWT.Expand, e);
					parent.setExpanded(true);
				}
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

	/** Closes the dialog a command's answer opens and returns the text of its Msg. */
	public static String response() throws Exception {
		Shell shell = waitForShell(Messages.connection_response);
		String text = ui(() -> find(shell, Label.class).stream().map(Label::getText).filter(t -> !t.isEmpty())
				.findFirst().orElse(""));
		press(shell, "OK");
		waitFor("the answer closed", 10_000, () -> ui(shell::isDisposed));
		return text;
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
