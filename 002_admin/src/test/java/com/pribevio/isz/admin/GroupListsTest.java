package com.pribevio.isz.admin;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.admin.AdminTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.junit.Test;

import com.pribevio.isz.admin.views.GroupListsView;
import com.pribevio.isz.admin.views.GroupsView;

/** The Groups view, a group's lists and the simple editor on an entry. */
public class GroupListsTest {

	/** The Groups view lists the groups, a selected row enables its actions, Group Lists shows each list. */
	@Test
	public void groupsViewAndGroupLists() throws Exception {
		openAdministrationOnce();
		IViewPart groups = showView(GroupsView.ID);
		// The rows must equal the server's group names in the same order, not just as a set.
		waitFor("the groups", 20_000, () -> column(members(groups), 0).equals(admin().memberNames("Group")));
		selectRow(members(groups), 0, "SALES");
		assertTrue(ui(() -> viewAction(groups, "Activate GROUP").isEnabled()));
		// Save stays disabled while nothing has been edited.
		assertFalse(ui(() -> viewAction(groups, "Save GROUP").isEnabled()));
		IViewPart lists = openSub(GroupsView.ID, "SALES", "GROUP Lists", GroupListsView.ID, "SALES");
		// LUNAMES is the tab shown first.
		waitFor("the LUNAMES list", 20_000, () -> rows(lists).equals(List.of("SALESLUS", "REMOTE")));
		selectTab(lists, "USERS");
		assertEquals(List.of("SALESUSR"), rows(lists));
		assertTrue(ui(() -> ((GroupListsView) lists).getContentDescription()).startsWith("Group lists refreshed"));
	}

	/** The simple editor sets a group list entry on the server, which answers with a message; Refresh reads it. */
	@Test
	public void simpleEditorSetsListEntry() throws Exception {
		openAdministrationOnce();
		IViewPart lists = openSub(GroupsView.ID, "DEV", "GROUP Lists", GroupListsView.ID, "DEV");
		selectTab(lists, "USERS");
		waitFor("the USERS list", 20_000, () -> rows(lists).equals(List.of("TESTERS")));
		selectInTree(tree(lists), "TESTERS");
		runAction(lists, "Simple Editor");
		Shell dialog = waitForShell("Parameter Editor");
		assertTrue("the existing value", labels(dialog).contains("TST*,MARY"));
		fill(dialog, "TST*,MARY,LISA", "testers");
		press(dialog, "OK");
		assertEquals("ISZ4140I USERS list TESTERS of GROUP DEV set to 'TST*,MARY,LISA'", answer("Server Response", "OK"));
		assertEquals("TST*,MARY,LISA", admin().value("Group", "DEV", "USERS", "TESTERS"));
		runAction(lists, Messages.groupListsView_refresh);
		// The test reads the cached value of the item's Parameter, so it cannot pass on a label
		// that has not been refreshed.
		waitFor("the entry read again", 20_000, () -> ui(() -> ((Parameter) tree(lists).getItem(0).getData()).getCacheValue()).equals("TST*,MARY,LISA"));
		assertTrue(ui(() -> ((GroupListsView) lists).getContentDescription()).startsWith("Group lists refreshed"));
	}

	/** Before any tab is selected the view's selection is empty. */
	@Test
	public void selectionEmptyBeforeAnyTab() throws Exception {
		openAdministrationOnce();
		// The view is opened straight away with a made-up secondary id, so no tab has been
		// selected yet.
		IViewPart lists = ui(() -> page().showView(GroupListsView.ID, "NONE", org.eclipse.ui.IWorkbenchPage.VIEW_ACTIVATE));
		// The selection is read before hide(), because the view is closed after that.
		boolean empty = ui(() -> lists.getSite().getSelectionProvider().getSelection().isEmpty());
		hide(lists);
		assertTrue("the selection before any tab", empty);
	}

	private static Tree tree(IViewPart lists) throws Exception {
		// shown() returns the control of the selected tab; for group lists that control is a Tree.
		return (Tree) shown(lists);
	}

	/** The names in the selected list. */
	private static List<String> rows(IViewPart lists) throws Exception {
		Tree tree = tree(lists);
		return ui(() -> Arrays.stream(tree.getItems()).map(i -> i.getText(0)).collect(Collectors.toList()));
	}
}
