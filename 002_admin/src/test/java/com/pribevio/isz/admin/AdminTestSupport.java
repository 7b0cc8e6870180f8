package com.pribevio.isz.admin;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;

import com.pribevio.isz.admin.views.MemberParametersView;
import com.pribevio.isz.admin.views.SessionTransfer;

import stub.AdminProtocol;

/**
 * Shared by the administration tests: the program with both plug-ins, logged on to the
 * stand-in, in the administration perspective with the OLA node selected in the node tree.
 */
public class AdminTestSupport {

	public static final String NODE = "NODEA";

	/**
	 * Synchronized, as tests of several classes may share the single logon and node selection.
	 */
	public static synchronized void openAdministration() throws Exception {
		logon();
		// The perspective is switched only when another one is showing.
		if (!Perspective.ID.equals(ui(() -> page().getPerspective().getId())))
			ui(() -> workbench().showPerspective(Perspective.ID, workbench().getActiveWorkbenchWindow()));
		selectInTree(nodeTree(), "PLEX1 (" + CONNECTION + ")", NODE);
	}

	public static AdminProtocol admin() {
		return server.admin();
	}

	/** The member table of a member list view. */
	public static Table members(IViewPart view) throws Exception {
		return ui(() -> find(control(view), Table.class).get(0));
	}

	// Sessions, analysed sessions and group lists.

	private static boolean administrationOpen;

	/**
	 * Opens the administration once per test class: selecting the node again reloads the member
	 * lists with new member objects, while the open session views keep the old ones.
	 */
	public static void openAdministrationOnce() throws Exception {
		if (!administrationOpen)
			openAdministration();
		// Set once opened; later calls in the same class keep the member objects the session views
		// hold.
		administrationOpen = true;
	}

	/** Selects the member in the member list view and runs the action that opens its view (sessions or lists). */
	public static IViewPart openSub(String listId, String member, String action, String viewId, String secondaryId) throws Exception {
		IViewPart list = showView(listId);
		waitFor(member + " listed", 20_000, () -> column(members(list), 0).contains(member));
		// Waits for loading to stop, so the row acted on holds the current member object.
		settle(); // a list loaded again meanwhile would hold new member objects
		runOn(list, member, action);
		return waitForView(viewId, secondaryId);
	}

	/**
	 * Edits the cell in the row whose first column shows the key, as a user would: the cell editor
	 * opens, takes the text (or the combo entry at that index) and Enter applies it. The table is a
	 * tab's, and the page on the tab holds its viewer.
	 */
	public static void editCell(Table table, String key, int column, String value) throws Exception {
		ui(() -> {
			TableItem item = Arrays.stream(table.getItems()).filter(i -> i.getText(0).equals(key)).findFirst().get();
			// The tab showing the table holds its page as data.
			Object page = Arrays.stream(((TabFolder) table.getParent()).getItems()).filter(t -> t.getControl() == table).findFirst().get().getData();
			// The page keeps its viewer in a private field named "viewer", reached by reflection.
			java.lang.reflect.Field field = page.getClass().getDeclaredField("viewer");
			field.setAccessible(true);
			ColumnViewer viewer = (ColumnViewer) field.get(page);
			viewer.editElement(item.getData(), column);
			Control editor = viewer.getCellEditors()[column].getControl();
			if (editor instanceof Text)
				((Text) editor).setText(value);
			else
				((CCombo) editor).select(Integer.parseInt(value));
			// DefaultSelection stands for Enter and applies the value.
			editor.notifyListeners(SWT.DefaultSelection, new Event());
			return null;
		});
	}

	/**
	 * Drops the row selected in the source table onto the target table with no key held, as the
	 * drag listener and the target's drop adapter handle it; false when the drop is refused.
	 */
	public static boolean dropSelected(Table source, Table target) throws Exception {
		return ui(() -> {
			DropTarget dt = (DropTarget) target.getData(DND.DROP_TARGET_KEY);
			ViewerDropAdapter adapter = (ViewerDropAdapter) Arrays.stream(dt.getDropListeners())
					.filter(l -> l instanceof ViewerDropAdapter).findFirst().get();
			TransferData type = SessionTransfer.getInstance().getSupportedTypes()[0];
			// The data goes through the transfer, as in a real drag.
			SessionTransfer.getInstance().javaToNative(source.getSelection()[0].getData(), type);
			// Under GTK a plain drag asks for the default operation, and only of a target that takes it.
			if ((dt.getStyle() & DND.DROP_DEFAULT) == 0)
				throw new AssertionError("the target does not take a plain drag");
			// SWT's DNDEvent class is not public, so the event is built by reflection.
			Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
			dndEvent.setAccessible(true);
			Event raw = (Event) dndEvent.newInstance();
			raw.widget = dt;
			DropTargetEvent enter = (DropTargetEvent) DropTargetEvent.class.getConstructors()[0].newInstance(raw);
			// A plain drag asks for the default operation and offers copy; the adapter must turn
			// it into copy.
			enter.detail = DND.DROP_DEFAULT;
			enter.operations = DND.DROP_COPY;
			enter.currentDataType = type;
			adapter.dragEnter(enter);
			// False when the adapter does not settle on copy or refuses the drop.
			return enter.detail == DND.DROP_COPY && adapter.performDrop(SessionTransfer.getInstance().nativeToJava(type));
		});
	}

	/** The dialog's error line: the last label with text. */
	public static String dialogError(Shell shell) throws Exception {
		return ui(() -> find(shell, org.eclipse.swt.widgets.Label.class).stream().filter(l -> l.isVisible() && !l.getText().isBlank())
				.reduce((a, b) -> b).map(l -> l.getText()).orElse(""));
	}

	/** Runs Save on the member in its list view and answers the saved dialog. */
	public static void saveMember(String listId, String member, String type) throws Exception {
		runOn(showView(listId), member, "Save " + type);
		String answer = answer("Response", "OK");
		// Any other answer fails the test with the server's text.
		if (!answer.startsWith("Member " + member + " saved. " + type + " " + member + " replaced"))
			throw new AssertionError(answer);
	}

	// ---- member lists, member changes and parameters ----

	/** Opens the member list view and waits until it shows the stand-in's members of its type. */
	public static IViewPart memberList(String viewId, String type) throws Exception {
		openAdministration();
		IViewPart view = showView(viewId);
		// Waits until every member of the type the server holds is listed.
		waitFor(type + " members", 20_000, () -> column(members(view), 0).containsAll(admin().memberNames(type)));
		settle();
		return view;
	}

	/** Selects the member in the list view and runs the view's action (its text) on it. */
	public static void runOn(IViewPart view, String member, String action) throws Exception {
		selectRow(members(view), 0, member);
		runAction(view, action);
	}

	/** Types the name into the add, copy or rename dialog (action as titled) and presses the button. */
	public static void answerName(String action, String name, String button) throws Exception {
		Shell dialog = waitForShell(NLS.bind(Messages.memberAddCopyRenameDialog_title, action, Messages.memberAddCopyRenameDialog_member));
		fill(dialog, name);
		press(dialog, button);
	}

	/** Double-clicks the member in the list and waits for its parameters view to show them. */
	public static MemberParametersView parameters(IViewPart list, String member, String type) throws Exception {
		doubleClick(members(list), member);
		MemberParametersView view = (MemberParametersView) waitForView(MemberParametersView.ID, member + "." + type);
		// The parameters are read once a visible tree of the view has rows and a height.
		waitFor("the parameters read", 20_000, () -> ui(() -> find(control(view), Tree.class).stream().anyMatch(t -> t.isVisible() && t.getSize().y > 0 && t.getItemCount() > 0)));
		settle();
		return view;
	}

	/** The parameter tree of the parameters view's selected tab. */
	public static Tree parmTree(MemberParametersView view) throws Exception {
		return (Tree) shown(view);
	}

	/** Selects the parameter in the view's tab and opens its editor; hands back the dialog. */
	public static Shell editParm(MemberParametersView view, String name, String title) throws Exception {
		selectInTree(parmTree(view), name);
		runAction(view, Messages.memberParametersView_parameter_editor);
		return waitForShell(title);
	}

	/** The value column of the parameter shown at the top of the view's tab, or null. */
	public static String parmValue(MemberParametersView view, String name) throws Exception {
		Tree tree = parmTree(view);
		// Only top-level items are searched; the value is in column 1.
		return ui(() -> Arrays.stream(tree.getItems()).filter(i -> i.getText(0).equals(name)).findFirst()
				.map(i -> i.getText(1)).orElse(null));
	}
}
