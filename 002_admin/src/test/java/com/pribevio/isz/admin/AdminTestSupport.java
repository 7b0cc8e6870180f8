package com.pribevio.isz.admin;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;

import java.util.Arrays;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;

import com.pribevio.isz.admin.views.SessionTransfer;

import stub.AdminProtocol;

/**
 * Shared by the administration tests: the program with both plug-ins, logged on to the
 * stand-in, in the administration perspective with the OLA node selected in the node tree.
 */
public class AdminTestSupport {

	public static final String NODE = "NODEA";

	public static synchronized void openAdministration() throws Exception {
		logon();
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

	// Sessions, analysed sessions and group lists (A15-A24).

	private static boolean administrationOpen;

	/**
	 * Opens the administration once per test class: selecting the node again reloads the member
	 * lists with new member objects, while the open session views keep the old ones.
	 */
	public static void openAdministrationOnce() throws Exception {
		if (!administrationOpen)
			openAdministration();
		administrationOpen = true;
	}

	/** Selects the member in the member list view and runs the action that opens its view (sessions or lists). */
	public static IViewPart openSub(String listId, String member, String action, String viewId, String secondaryId) throws Exception {
		IViewPart list = showView(listId);
		selectRow(members(list), 0, member);
		runAction(list, action);
		return waitForView(viewId, secondaryId);
	}

	/** Selects the tab of the view's tab folder as a click would. */
	public static void selectTab(IViewPart view, String label) throws Exception {
		ui(() -> {
			TabFolder folder = find(control(view), TabFolder.class).get(0);
			TabItem item = Arrays.stream(folder.getItems()).filter(t -> t.getText().equals(label)).findFirst().get();
			folder.setSelection(item);
			Event e = new Event();
			e.item = item;
			folder.notifyListeners(SWT.Selection, e);
			return null;
		});
	}

	/**
	 * Edits the cell in the row whose first column shows the key, as a user would: the cell editor
	 * opens, takes the text (or the combo entry at that index) and Enter applies it. The table is a
	 * tab's, and the page on the tab holds its viewer.
	 */
	public static void editCell(Table table, String key, int column, String value) throws Exception {
		ui(() -> {
			TableItem item = Arrays.stream(table.getItems()).filter(i -> i.getText(0).equals(key)).findFirst().get();
			Object page = Arrays.stream(((TabFolder) table.getParent()).getItems()).filter(t -> t.getControl() == table).findFirst().get().getData();
			java.lang.reflect.Field field = page.getClass().getDeclaredField("viewer");
			field.setAccessible(true);
			ColumnViewer viewer = (ColumnViewer) field.get(page);
			viewer.editElement(item.getData(), column);
			Control editor = viewer.getCellEditors()[column].getControl();
			if (editor instanceof Text)
				((Text) editor).setText(value);
			else
				((CCombo) editor).select(Integer.parseInt(value));
			editor.notifyListeners(SWT.DefaultSelection, new Event());
			return null;
		});
	}

	/**
	 * Drops the row selected in the source table onto the target table, as the drag listener and
	 * the target's drop adapter handle it; false when the drop is refused.
	 */
	public static boolean dropSelected(Table source, Table target) throws Exception {
		return ui(() -> {
			DropTarget dt = (DropTarget) target.getData(DND.DROP_TARGET_KEY);
			ViewerDropAdapter adapter = (ViewerDropAdapter) Arrays.stream(dt.getDropListeners())
					.filter(l -> l instanceof ViewerDropAdapter).findFirst().get();
			TransferData type = SessionTransfer.getInstance().getSupportedTypes()[0];
			SessionTransfer.getInstance().javaToNative(source.getSelection()[0].getData(), type);
			return adapter.validateDrop(null, DND.DROP_COPY, type)
					&& adapter.performDrop(SessionTransfer.getInstance().nativeToJava(type));
		});
	}

	/** The dialog's error line: the last label with text. */
	public static String dialogError(Shell shell) throws Exception {
		return ui(() -> find(shell, org.eclipse.swt.widgets.Label.class).stream().filter(l -> l.isVisible() && !l.getText().isBlank())
				.reduce((a, b) -> b).map(l -> l.getText()).orElse(""));
	}

	/** Runs Save on the member in its list view and answers the saved dialog. */
	public static void saveMember(String listId, String member, String type) throws Exception {
		IViewPart list = showView(listId);
		selectRow(members(list), 0, member);
		runAction(list, "Save " + type);
		String answer = answer("Response", "OK");
		if (!answer.startsWith("Member " + member + " saved."))
			throw new AssertionError(answer);
	}
}
