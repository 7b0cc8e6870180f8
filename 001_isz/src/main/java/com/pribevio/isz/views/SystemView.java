/*
 * Shows details of whichever single ISMNode or Sysplex is selected in the workbench, as tabs at
 * the bottom of a TabFolder. A post-selection listener passes each selection to
 * pageSelectionChanged. That method calls one of two setInput overloads, then tabSelect. Each
 * overload rebuilds its four tabs only when the kind of input changes, then hands the object to
 * every page of that kind. tabSelect makes the chosen tab's page current, publishes it as this
 * view's own selection, and rebuilds the toolbar, menu, status line and help context for it. A
 * part listener closes the Sysplex Log find dialog when the view is hidden.
 */
package com.pribevio.isz.views;

import com.pribevio.isz.AbstractTreeNode;
import com.pribevio.isz.Activator;
import com.pribevio.isz.ISMNode;
import com.pribevio.isz.Messages;
import com.pribevio.isz.Sysplex;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

/**
 * The view is also its own selection provider, so listeners on this site see the current page
 * wrapped in a StructuredSelection rather than the node.
 */
public class SystemView extends AbstractStatusViewPart implements ISelectionProvider {

	public static final String ID = "com.pribevio.isz.views.systemview"; //$NON-NLS-1$

	/**
	 * Kept in a field so the same instance can be removed from the page in dispose.
	 */
	private ISelectionListener pageSelectionListener;

	/**
	 * Kept so dispose can remove exactly this listener from the part service.
	 */
	private IPartListener2 partListener;

	/** Currently displayed node */
	private AbstractTreeNode node = null;

	/** This view's tab container */
	private TabFolder folder;

	/** Tabs for this view */
	private TabItem overviewTab, auditLogTab, storageTab, performanceTab,
			sysplexTab, sysplexLogTab, nodesTab, acbTab;

	/** Pages within each tab */
	private OverviewPage overviewPage;

	private AuditLogPage auditLogPage;

	private PerformancePage performancePage;

	private StoragePage storagePage;

	private SysplexPage sysplexPage;

	private SysplexLogPage sysplexLogPage;

	private NodesPage nodesPage;

	/**
	 * Like the other page fields, this stays null until setInput first creates the matching tab.
	 */
	private AcbPage acbPage = null;

	/** Currently active page */
	private AbstractSystemPage currentPage = null;

	/** Actions that are added to the toolbar and the menu */
	private ActionContributionItem topAction, backAction, refreshAction, forwardAction,
			latestAction, findAction;

	/** The view's parent Composite */
	private Composite viewParent;

	/** Are we creating tabs at the moment ? */
	private boolean creatingTabs = false;

	/** Selection Change Listeners **/
	private ListenerList selectionChangedListeners = new ListenerList();

	/** Save current selection **/
	private ISelection currentSelection = new StructuredSelection(
			StructuredSelection.EMPTY);

	/**
	 * Create the status view
	 * 
	 * @param parent
	 *            Composite of the workbench
	 */
	@Override
	public void createPartControl(Composite parent) {

		// Stored because tabSelect later points the help system at this composite with the current
		// page's help id.
		viewParent = parent;

		// The actions must exist before contributeToActionBars adds refreshAction to the bars.
		makeActions();

		// This text stays until a node or sysplex arrives; after that, tabSelect replaces it with
		// the page status.
		setContentDescription(Messages.usersView_status_noInput);

		// The folder starts with no tabs; setInput adds them once the kind of input is known.
		folder = new TabFolder(parent, SWT.BOTTOM);

		contributeToActionBars();

		// Both listeners are hooked before the initial selection is read.
		hookPageSelection();
		hookPartSelection();
		// Normal and default selection both make the chosen tab's page current.
		folder.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tabSelect();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				tabSelect();
			}
		});

		// Set the default state for this page
		ISelection sel = getSite().getWorkbenchWindow().getSelectionService()
				.getSelection("com.pribevio.isz.views.nodeview"); //$NON-NLS-1$
		// Registering as provider before the initial load means the selection that tabSelect
		// publishes is already reachable through the site.
		getSite().setSelectionProvider(this);
		// The part argument is ignored, so the node view's current selection is handled as if it
		// had just changed. If nothing or several items are selected there, the view stays empty.
		pageSelectionChanged(null, sel);

		// Establish context sensitive help for this view
		PlatformUI.getWorkbench()
				.getHelpSystem().setHelp(parent, "com.pribevio.isz.systemView"); //$NON-NLS-1$

	}

	/**
	 * Create a new tab and insert the Overview page
	 */
	private void createOverviewTab() {
		// tabSelect casts each tab's data to AbstractSystemPage, so it relies on the page
		// constructor attaching itself to the tab.
		overviewTab = new TabItem(folder, SWT.NONE);
		overviewTab.setText(Messages.systemView_tab_overview);
		overviewPage = new OverviewPage(this, overviewTab);
	}

	/**
	 * Create a new tab and insert the AuditLog page
	 */
	private void createAuditLogTab() {
		auditLogTab = new TabItem(folder, SWT.NONE);
		auditLogTab.setText(Messages.systemView_tab_auditLog);
		auditLogPage = new AuditLogPage(this, auditLogTab);
	}

	/**
	 * Create a new tab and insert the Storage page
	 */
	private void createStorageTab() {
		storageTab = new TabItem(folder, SWT.NONE);
		storageTab.setText(Messages.systemView_tab_storage);
		storagePage = new StoragePage(this, storageTab);
	}

	/**
	 * Create a new tab and insert the Performance page
	 */
	private void createPerformanceTab() {
		performanceTab = new TabItem(folder, SWT.NONE);
		performanceTab.setText(Messages.systemView_tab_performance);
		performancePage = new PerformancePage(this, performanceTab);
	}

	/**
	 * Create a new tab and insert the Sysplex page
	 */
	private void createSysplexTab() {
		sysplexTab = new TabItem(folder, SWT.NONE);
		// This tab reuses the overview label, so it reads the same as the node Overview tab.
		sysplexTab.setText(Messages.systemView_tab_overview);
		sysplexPage = new SysplexPage(this, sysplexTab);
	}

	/**
	 * Create a new tab and insert the Sysplex Log page
	 */
	private void createSysplexLogTab() {
		sysplexLogTab = new TabItem(folder, SWT.NONE);
		sysplexLogTab.setText(Messages.systemView_tab_sysplexLog);
		sysplexLogPage = new SysplexLogPage(this, sysplexLogTab);
	}

	/**
	 * Create a new tab and insert the Nodes page
	 */
	private void createNodesTab() {
		nodesTab = new TabItem(folder, SWT.NONE);
		nodesTab.setText(Messages.systemView_tab_nodes);
		nodesPage = new NodesPage(this, nodesTab);
	}

	/**
	 * Create a new tab and insert the ACB page
	 */
	private void createAcbTab() {
		acbTab = new TabItem(folder, SWT.NONE);
		acbTab.setText(Messages.systemView_tab_acb);
		acbPage = new AcbPage(this, acbTab);
	}

	/**
	 * Makes the selected tab's page current and rebuilds everything that depends on it. It ends by
	 * refreshing that page.
	 */
	protected void tabSelect() {
		// Skipped while setInput disposes and adds tabs, so that selection events raised then
		// never act on a half-built set of pages.
		if (creatingTabs)
			return;
		int tabIndex = folder.getSelectionIndex();
		// The index is -1 when the folder has no tabs or none is selected.
		if (tabIndex < 0)
			return;
		TabItem tab = folder.getItem(tabIndex);
		currentPage = (AbstractSystemPage) tab.getData();
		// setSelection notifies every registered listener with the page as the single selected
		// element.
		setSelection(new StructuredSelection(currentPage));
		setContentDescription(currentPage.getStatus());
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(viewParent, currentPage.getHelpId());

		// Close any find dialog that is open
		if (sysplexLogPage != null && sysplexLogPage != currentPage)
			sysplexLogPage.closeFind();

		// Add Action items to toolbar and menu
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager barMan = bars.getToolBarManager();
		// The toolbar is cleared and refilled on each switch. The Sysplex Log page gets find,
		// navigation and refresh (six items); every other page gets only refresh.
		barMan.removeAll();
		if (currentPage == sysplexLogPage) {
			barMan.add(findAction);
			barMan.add(topAction);
			barMan.add(backAction);
			barMan.add(refreshAction);
			barMan.add(forwardAction);
			barMan.add(latestAction);
		} else {
			barMan.add(refreshAction);
		}
		IMenuManager menuMan = bars.getMenuManager();
		// The menu is also rebuilt: refresh first, then whatever items the page contributes.
		menuMan.removeAll();
		menuMan.add(refreshAction.getAction());
		currentPage.addMenuItems(menuMan);

		// Without this call, the removed and added contributions would not show in the bars.
		bars.updateActionBars();

		// The page is refreshed each time it becomes current, including right after a new input is
		// set.
		currentPage.refresh();

	}

	/**
	 * Set the content description
	 * 
	 * @param description
	 *            String
	 */
	@Override
	public void setContentDescription(String description) {
		// Overridden only to make the method public, so code holding this view can change the
		// description line.
		super.setContentDescription(description);
	}

	/**
	 * Set the correct focus
	 */
	@Override
	public void setFocus() {
		// Focus goes to the tab folder, which exists from createPartControl onward.
		folder.setFocus();
	}

	/**
	 * Create the various actions
	 */
	private void makeActions() {
		// Each action is wrapped once in an ActionContributionItem, so tabSelect can remove and
		// re-add the same items on every tab switch.
		Action action;
		
		action = new Action() {
			@Override
			public void run() {
				// The page is read from the selected tab at run time rather than taken from
				// currentPage.
				int tabIndex = folder.getSelectionIndex();
				if (tabIndex < 0) return;
				TabItem tab = folder.getItem(tabIndex);
				AbstractSystemPage page = (AbstractSystemPage) tab.getData();
				page.refresh();
			}
		};
		action.setText(Messages.systemView_action_refresh);
		action.setToolTipText(Messages.systemView_action_refresh_tooltip);
		action.setImageDescriptor(Activator
				.getImageDescriptor("/icons/refresh.gif")); //$NON-NLS-1$
		refreshAction = new ActionContributionItem(action);

		action = new Action() {
			@Override
			public void run() {
				// These navigation actions call sysplexLogPage directly; tabSelect puts them on
				// the toolbar only while that page is current.
				sysplexLogPage.top();
			}
		};
		action.setText(Messages.systemView_action_top);
		action.setToolTipText(Messages.systemView_action_top_tooltip);
		action.setImageDescriptor(Activator
				.getImageDescriptor("/icons/first.gif")); //$NON-NLS-1$
		topAction = new ActionContributionItem(action);

		action = new Action() {
			@Override
			public void run() {
				sysplexLogPage.back();
			}
		};
		action.setText(Messages.systemView_action_back);
		action.setToolTipText(Messages.systemView_action_back_tooltip);
		action.setImageDescriptor(Activator
				.getImageDescriptor("/icons/back.gif")); //$NON-NLS-1$
		backAction = new ActionContributionItem(action);

		action = new Action() {
			@Override
			public void run() {
				sysplexLogPage.forward();
			}
		};
		action.setText(Messages.systemView_action_forward);
		action.setToolTipText(Messages.systemView_action_forward_tooltip);
		action.setImageDescriptor(Activator
				.getImageDescriptor("/icons/forward.gif")); //$NON-NLS-1$
		forwardAction = new ActionContributionItem(action);

		action = new Action() {
			@Override
			public void run() {
				sysplexLogPage.bottom();
			}
		};
		action.setText(Messages.systemView_action_latest);
		action.setToolTipText(Messages.systemView_action_latest_tooltip);
		action.setImageDescriptor(Activator
				.getImageDescriptor("/icons/latest.gif")); //$NON-NLS-1$
		latestAction = new ActionContributionItem(action);

		action = new Action() {
			@Override
			public void run() {
				sysplexLogPage.find();
			}
		};
		action.setText(Messages.systemView_action_find);
		action.setToolTipText(Messages.systemView_action_find_tooltip);
		action.setImageDescriptor(Activator
				.getImageDescriptor("/icons/find.gif")); //$NON-NLS-1$
		// Ctrl+F is set as the find action's accelerator.
		action.setAccelerator(SWT.CTRL | 'f');
		findAction = new ActionContributionItem(action);

	}

	/**
	 * Add the actions to the toolbar and menu
	 */
	private void contributeToActionBars() {
		// Before any input only refresh is contributed; tabSelect replaces these contributions
		// later.
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(refreshAction);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(refreshAction);
	}

	/**
	 * Establish the selection Listener
	 */
	private void hookPageSelection() {
		pageSelectionListener = new ISelectionListener() {
			@Override
			public void selectionChanged(IWorkbenchPart part,
					ISelection selection) {
				pageSelectionChanged(part, selection);
			}

		};
		// Post-selection events are delayed during keyboard navigation, so quickly stepping
		// through the node view does not rebuild the tabs on every step.
		getSite().getPage().addPostSelectionListener(pageSelectionListener);
	}

	/**
	 * Selection Listener
	 * 
	 * @param part
	 *            IWorkbenchPart
	 * @param selection
	 *            ISelection
	 * 
	 */
	protected void pageSelectionChanged(IWorkbenchPart part,
			ISelection selection) {
		// Only a structured selection with exactly one element is used; empty, multiple or other
		// selections leave the view unchanged.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			if (sel.size() == 1) {
				Object obj = sel.getFirstElement();
				// Reselecting the displayed object does nothing, so tabs are not refreshed just
				// because focus returned to it.
				if (node != obj) {
					if (obj instanceof ISMNode) {
						setInput((ISMNode) obj);
						// Called after setInput so the new input's page is refreshed and the
						// toolbar matches it.
						tabSelect();
					}
					if (obj instanceof Sysplex) {
						setInput((Sysplex) obj);
						tabSelect();
					}
				}
			}
		}
	}

	/**
	 * Part Listener to hide the find function in the Sysplex Log when this
	 * view is hidden
	 */
	private void hookPartSelection() {
		partListener = new IPartListener2() {

			@Override
			public void partActivated(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partOpened(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partHidden(IWorkbenchPartReference partRef) {
				// getPart(false) compares without restoring the part, picking out this view among
				// all parts the service reports.
				if (partRef.getPart(false) == SystemView.this &&
						sysplexLogPage != null)
					sysplexLogPage.closeFind();
			}

			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {
			}

		};

		// The listener is registered on the part service of this view's site.
		IPartService partService = getSite().getService(
				IPartService.class);
		partService.addPartListener(partListener);

	}

	/**
	 * Load the tabs depending on the type of object selected and load the
	 * required page
	 * 
	 * @param newNode
	 *            Node
	 */
	private void setInput(final ISMNode newNode) {

		// The same node again needs no work.
		if (node == newNode)
			return;

		// Tabs are rebuilt only when the previous input was not a node (null or a Sysplex). For
		// example, going from node A to node B keeps the four pages and only changes their input.
		if (!(node instanceof ISMNode)) {
			creatingTabs = true;
			disposeContent();
			createOverviewTab();
			createAuditLogTab();
			createStorageTab();
			createPerformanceTab();
			// The flag is cleared before the pages get input; pageSelectionChanged calls tabSelect
			// afterwards.
			creatingTabs = false;
		}

		// The field is updated before the pages are fed, so the identity checks above compare
		// against this node on the next call.
		node = newNode;
		overviewPage.setInput(newNode);
		auditLogPage.setInput(newNode);
		storagePage.setInput(newNode);
		performancePage.setInput(newNode);

	}

	/**
	 * Load the tabs depending on the type of object selected
	 * 
	 * @param newPlex
	 *            Sysplex
	 */
	private void setInput(Sysplex newPlex) {

		if (node == newPlex)
			return;

		// Mirrors the node overload: switching from one sysplex to another reuses the four sysplex
		// pages.
		if (!(node instanceof Sysplex)) {
			creatingTabs = true;
			disposeContent();
			createSysplexTab();
			createSysplexLogTab();
			createNodesTab();
			createAcbTab();
			creatingTabs = false;
		}

		node = newPlex;

		sysplexPage.setInput(newPlex);
		sysplexLogPage.setInput(newPlex);
		nodesPage.setInput(newPlex);
		acbPage.setInput(newPlex);

	}

	/**
	 * Dispose content of the tab items
	 */
	private void disposeContent() {

		// Each tab's control is disposed separately, because disposing a TabItem does not dispose
		// the control it shows.
		for (TabItem tab : folder.getItems()) {
			if (tab.getControl() != null)
				tab.getControl().dispose();
			tab.dispose();
		}

	}

	@Override
	public void dispose() {
		// These null checks cover disposal before createPartControl reached the hook methods.
		if (pageSelectionListener != null) {
			getSite().getPage().removePostSelectionListener(
					pageSelectionListener);
		}
		if (partListener != null) {
			IPartService partService = getSite().getService(
					IPartService.class);
			partService.removePartListener(partListener);
		}
		// Closes any open find dialog, which would otherwise outlive the view.
		if (sysplexLogPage != null)
			sysplexLogPage.closeFind();
		super.dispose();
	}

	/**
	 * Context Provider
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// The help system asks for a new context whenever the selection changes. It gets the
		// current page's help id, or null before any tab has been selected.
		if (adapter.equals(IContextProvider.class)) {
			return new IContextProvider() {
				@Override
				public int getContextChangeMask() {
					return SELECTION;
				}

				@Override
				public IContext getContext(Object target) {
					if (currentPage != null)
						return HelpSystem.getContext(currentPage.getHelpId());
					return null;
				}

				@Override
				public String getSearchExpression(Object target) {
					return null;
				}
			};
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Add Selection Changed Listeners to this provider
	 * 
	 * @param l
	 *            ISelectionChangedListener
	 */
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener l) {
		// ListenerList does not add a listener it already holds.
		selectionChangedListeners.add(l);
	}

	/**
	 * Get currently selected structured selection
	 */
	@Override
	public ISelection getSelection() {
		return currentSelection;
	}

	/**
	 * Remove Selection Changed Listeners from this provider
	 * 
	 * @param l
	 *            ISelectionChangedListener
	 */
	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener l) {
		selectionChangedListeners.remove(l);
	}

	/**
	 * Set the current selection and notify the listeners
	 */
	@Override
	public void setSelection(ISelection selection) {
		// There is no equality check, so every call notifies all listeners even when the selection
		// is unchanged.
		currentSelection = selection;
		fireSelectionChanged(new SelectionChangedEvent(this, currentSelection));
	}

	/**
	 * Update Selection Change Listeners **
	 */
	protected void fireSelectionChanged(final SelectionChangedEvent event) {
		// getListeners returns an array snapshot, so listeners may add or remove themselves during
		// the loop.
		Object[] listeners = selectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];
			// SafeRunnable handles an exception from one listener, so the rest are still notified.
			SafeRunnable.run(new SafeRunnable() {
				@Override
				public void run() {
					l.selectionChanged(event);
				}
			});
		}
	}

}
