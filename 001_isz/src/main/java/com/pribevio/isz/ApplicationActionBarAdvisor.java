/*
 * Builds the window's menu bar in two steps. The workbench calls makeActions first, which creates
 * and registers the quit, edit, preferences, reset-perspective and about actions. fillMenuBar then
 * looks each action up by its factory id and places it under File, Edit, Window or Help. The
 * window is saved in makeActions because the view and perspective shortlists need it when the
 * menus are filled.
 */
package com.pribevio.isz;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * File, Edit, Window and Help menus. Window > Preferences is the only place where connections
 * are defined.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	/**
	 * This one array drives both the registration and the Edit menu. An entry added here is
	 * therefore created and shown in the menu, in this order.
	 */
	private static final ActionFactory[] EDIT_ACTIONS = { ActionFactory.UNDO, ActionFactory.REDO,
			ActionFactory.CUT, ActionFactory.COPY, ActionFactory.PASTE, ActionFactory.DELETE,
			ActionFactory.SELECT_ALL };

	private IWorkbenchWindow window;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void makeActions(IWorkbenchWindow window) {
		this.window = window;
		register(ActionFactory.QUIT.create(window));
		for (ActionFactory factory : EDIT_ACTIONS)
			register(factory.create(window));
		register(ActionFactory.PREFERENCES.create(window));
		register(ActionFactory.RESET_PERSPECTIVE.create(window));
		register(ActionFactory.ABOUT.create(window));
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager fileMenu = new MenuManager(Messages.actionBar_menu_file, IWorkbenchActionConstants.M_FILE);
		// The additions marker gives other contributions a slot above the separator and Quit.
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		fileMenu.add(new Separator());
		fileMenu.add(getAction(ActionFactory.QUIT.getId()));

		MenuManager editMenu = new MenuManager(Messages.actionBar_menu_edit, IWorkbenchActionConstants.M_EDIT);
		for (ActionFactory factory : EDIT_ACTIONS)
			editMenu.add(getAction(factory.getId()));
		editMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

		MenuManager windowMenu = new MenuManager(Messages.actionBar_menu_window, IWorkbenchActionConstants.M_WINDOW);
		MenuManager showViewMenu = new MenuManager(Messages.actionBar_menu_showView);
		// The shortlists are built from the window saved in makeActions; the field is still null
		// if fillMenuBar runs before that.
		showViewMenu.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
		windowMenu.add(showViewMenu);
		MenuManager perspectiveMenu = new MenuManager(Messages.actionBar_menu_openPerspective);
		perspectiveMenu.add(ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window));
		windowMenu.add(perspectiveMenu);
		windowMenu.add(getAction(ActionFactory.RESET_PERSPECTIVE.getId()));
		windowMenu.add(new Separator());
		windowMenu.add(getAction(ActionFactory.PREFERENCES.getId()));

		MenuManager helpMenu = new MenuManager(Messages.actionBar_menu_help, IWorkbenchActionConstants.M_HELP);
		helpMenu.add(getAction(ActionFactory.ABOUT.getId()));

		menuBar.add(fileMenu);
		menuBar.add(editMenu);
		menuBar.add(windowMenu);
		menuBar.add(helpMenu);
	}
}
