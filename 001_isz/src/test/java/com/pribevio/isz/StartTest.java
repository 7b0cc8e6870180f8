/*
 * Starts the workbench once with ApplicationWorkbenchAdvisor and checks the window it opens: the
 * perspective id, five views, the menu bar titles, and a Connections page under Window >
 * Preferences. The Preferences dialog is left with Cancel, so no setting is changed.
 */
package com.pribevio.isz;

import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.BeforeClass;
import org.junit.Test;

/** The program starts on the monitoring perspective with its menus and views. */
public class StartTest {

	@BeforeClass
	public static void boot() throws Exception {
		start(ApplicationWorkbenchAdvisor::new);
	}

	@Test
	public void windowOpensOnMonitoringPerspective() throws Exception {
		assertEquals("com.pribevio.isz.perspective", ui(() -> page().getPerspective().getId()));
		// Each view id is com.pribevio.isz.views. plus the short name, and the short name doubles
		// as the assertion message.
		for (String view : new String[] { "nodeview", "systemview", "usersview", "applidsview", "linksview" })
			assertNotNull(view, ui(() -> page().findViewReference("com.pribevio.isz.views." + view)));
		Menu bar = ui(() -> workbench().getActiveWorkbenchWindow().getShell().getMenuBar());
		// The & mnemonic markers are stripped so the titles compare as plain words, e.g. "&File"
		// becomes "File".
		String menus = ui(() -> Arrays.stream(bar.getItems()).map(i -> i.getText().replace("&", ""))
				.collect(Collectors.joining(",")));
		assertEquals("File,Edit,Window,Help", menus);
		assertTrue(ui(() -> workbench().getActiveWorkbenchWindow().getShell().getMenuBar() != null));

		selectMenu(bar, "Window", "Preferences");
		Shell prefs = waitForShell("Preferences");
		String pages = ui(() -> Arrays.stream(find(prefs, Tree.class).get(0).getItems()).map(TreeItem::getText)
				.collect(Collectors.joining(",")));
		assertTrue(pages, pages.contains("Connections"));
		press(prefs, "Cancel");
	}
}
