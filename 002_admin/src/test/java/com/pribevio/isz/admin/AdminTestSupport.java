package com.pribevio.isz.admin;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;

import com.pribevio.isz.admin.views.MemberParametersView;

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

	// ---- member lists, member changes and parameters (A1-A14, A25) ----

	/** Opens the member list view and waits until it shows the stand-in's members of its type. */
	public static IViewPart memberList(String viewId, String type) throws Exception {
		openAdministration();
		IViewPart view = showView(viewId);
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
		Table table = members(list);
		selectRow(table, 0, member);
		async(() -> {
			Event e = new Event();
			e.item = table.getSelection()[0];
			table.notifyListeners(SWT.DefaultSelection, e);
		});
		MemberParametersView view = (MemberParametersView) waitForView(MemberParametersView.ID, member + "." + type);
		waitFor("the parameters read", 20_000, () -> ui(() -> find(control(view), Tree.class).stream().anyMatch(t -> t.isVisible() && t.getSize().y > 0 && t.getItemCount() > 0)));
		settle();
		return view;
	}

	/** The parameter tree of the parameters view's selected tab. */
	public static Tree parmTree(MemberParametersView view) throws Exception {
		return ui(() -> (Tree) find(control(view), TabFolder.class).get(0).getSelection()[0].getControl());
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
		return ui(() -> java.util.Arrays.stream(tree.getItems()).filter(i -> i.getText(0).equals(name)).findFirst()
				.map(i -> i.getText(1)).orElse(null));
	}
}
