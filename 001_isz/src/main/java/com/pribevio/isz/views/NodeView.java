/*
 * Shows the connections held by the shared ConnectionManager as a tree and turns a single selected
 * node into node commands. createPartControl wires the viewer, builds the actions and hooks the
 * menus. The content provider listens for connection changes and reloads the root. Every tree
 * selection runs selectionChanged, which enables actions by the node's activity and authority. For
 * Connection, Sysplex and ISMNode items it also updates the manager's selection, may ask the user
 * to confirm a sysplex switch, connects, and warns when the system is not OLA. Each command reads
 * the selected item, usually opens a dialog, and sends a query-string Request over that node's
 * connection.
 */
package com.pribevio.isz.views;

import com.pribevio.isz.AbstractTreeNode;
import com.pribevio.isz.Activator;
import com.pribevio.isz.BroadcastDialog;
import com.pribevio.isz.Connection;
import com.pribevio.isz.ConnectionManager;
import com.pribevio.isz.IConnectionListener;
import com.pribevio.isz.ISMNode;
import com.pribevio.isz.ITreeNode;
import com.pribevio.isz.Messages;
import com.pribevio.isz.PupdateDialog;
import com.pribevio.isz.Request;
import com.pribevio.isz.ShutdownDialog;
import com.pribevio.isz.Sysplex;
import com.pribevio.isz.UpdateConfigDialog;
import com.pribevio.isz.UpdateExitDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;

/**
 * Node View
 */
public class NodeView extends AbstractStatusViewPart {
	
	public static final String ID = "com.pribevio.isz.views.nodeview"; //$NON-NLS-1$

	/**
	 * Assigned in createPartControl. Every handler and listener reads the selection through it, so
	 * none of them may run before the part control exists.
	 */
	private TreeViewer viewer = null;
	
	/**
	 * Shared singleton taken once per view. The content provider, selectionChanged and the actions
	 * all read or change the connection and selection state it holds.
	 */
	private ConnectionManager conman = ConnectionManager.getInstance();
	
	/**
	 * Refresh is the only action placed in the view toolbar and pull-down. It is not in the
	 * context menu, and enableActions never changes its enabled state.
	 */
	private Action refreshAction;
	/**
	 * The remaining actions appear only in the context menu. enableActions resets them on every
	 * selection change.
	 */
	private Action logoffAction;
	private Action broadcastAction;
	private Action shutdownAction;
	private Action dumpAction;
	private Action secfreshAction;
	private Action pupdateAction;
	private Action updateConfigAction;
	private Action updateExitAction;

	/**
	 * Registers with the connection manager in its constructor and unregisters in dispose. Each
	 * instance therefore pairs one add with one remove for the life of the viewer.
	 */
	class ViewContentProvider implements IStructuredContentProvider, 
										   ITreeContentProvider, IConnectionListener {
		/**
		 * Null until the first getElements call for the view site. It is then cached and replaced
		 * only by connectionChanged.
		 */
		private ITreeNode[] root;
		
		protected ViewContentProvider() {
			conman.addConnectionListener(this);
		}
		
		/**
		 * The viewer input is the view site, so that object yields the top-level connections. Any
		 * other parent is treated as a tree node.
		 */
		public Object[] getElements(Object parent) {
			if (parent.equals(getViewSite())) {
				if (root == null) {
					root = conman.getConnections();
				}
				return root;
			}
			return getChildren(parent);
		}
		
		/**
		 * Every element is assumed to be an ITreeNode; the cast throws for anything else.
		 */
		public Object getParent(Object obj) {
			return ((ITreeNode)obj).getParent();
		}

		public Object[] getChildren(Object obj) {
			return ((ITreeNode)obj).getChildren();
		}
		
		public boolean hasChildren(Object obj) {
			return ((ITreeNode)obj).hasChildren();
		}

		public void dispose() {
			conman.removeConnectionListener(this);
		}
		
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// do nothing
		}

		/**
		 * Root is reloaded before refresh because refresh calls getElements, which would otherwise
		 * hand back the cached array.
		 */
		public void connectionChanged() {
			root = conman.getConnections();
			viewer.refresh();
			
			// this is needed to enable buttons for default selection
			selectionChanged();
		}
	}
	
	class ViewLabelProvider extends LabelProvider {

		public String getText(Object obj) {
			return ((ITreeNode)obj).getTreeText();
		}
		
		public Image getImage(Object obj) {
			return ((ITreeNode)obj).getImage();
		}
	}

	/**
	 * The order matters. The content provider must be set before setInput, which triggers
	 * getElements. makeActions must run before the first selectionChanged, because enableActions
	 * calls setEnabled on the action fields.
	 */
	public void createPartControl(Composite parent) {
		// SWT.MULTI allows several rows to be selected, but selectionChanged disables every
		// command unless exactly one row is selected.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		viewer.setInput(getViewSite()); 
		getSite().setSelectionProvider(viewer);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getTree(), "com.pribevio.isz.nodeView"); //$NON-NLS-1$
		
		makeActions();
		
		SelectionListener selListener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			// Only plain selection is handled; double-click or Enter (default selection) does
			// nothing here.
			public void widgetSelected(SelectionEvent e) {
				selectionChanged();
			}
		};
		
		// Starting with nothing selected means the following selectionChanged call disables every
		// command rather than acting on a stale selection.
		viewer.getTree().deselectAll();
		viewer.getTree().addSelectionListener(selListener);
		
		// make sure the buttons and menus are correct
		selectionChanged();
		
		// Menus are built after makeActions because fillContextMenu adds the action objects
		// themselves.
		hookContextMenu();
		contributeToActionBars();
	}

	/**
	 * Each call assigns one action field. Their order among themselves does not matter.
	 */
	private void makeActions() {
		makeRefreshAction();
		makeLogoffAction();
		makeShutdownAction();
		makeDumpAction();
		makePupdateAction();
		makeUpdateConfigAction();
		makeUpdateExitAction();
		makeSecfreshAction();
		makeBroadcastAction();
	}

	/**
	 * Each make method follows one pattern: an anonymous Action whose run delegates to a public
	 * handler, with its label and tooltip from Messages and its icon from a plug-in path.
	 */
	private void makeBroadcastAction() {
		broadcastAction = new Action() {
			public void run() {
				openBroadcastDialog();	
			}
		};
		broadcastAction.setText(Messages.nodeView_action_broadcast);
		broadcastAction.setToolTipText(Messages.nodeView_action_broadcast_tooltip);
		broadcastAction.setImageDescriptor(
				Activator.getImageDescriptor("/icons/message.gif")); //$NON-NLS-1$
	}

	private void makeSecfreshAction() {
		secfreshAction = new Action() {
			public void run() {
				secfresh();	
			}
		};
		secfreshAction.setText(Messages.nodeView_action_secfresh);
		secfreshAction.setToolTipText(Messages.nodeView_action_secfresh_tooltip);
		secfreshAction.setImageDescriptor(
				Activator.getImageDescriptor("/icons/secfresh.gif")); //$NON-NLS-1$
	}

	private void makeUpdateExitAction() {
		updateExitAction = new Action() {
			public void run() {
				updateExit();	
			}
		};
		updateExitAction.setText(Messages.nodeView_action_updateExit);
		updateExitAction.setToolTipText(Messages.nodeView_action_updateExit_tooltip);
		updateExitAction.setImageDescriptor(
				Activator.getImageDescriptor("/icons/updateExit.gif")); //$NON-NLS-1$
	}

	private void makeUpdateConfigAction() {
		updateConfigAction = new Action() {
			public void run() {
				updateConfig();	
			}
		};
		updateConfigAction.setText(Messages.nodeView_action_updateConfig);
		updateConfigAction.setToolTipText(Messages.nodeView_action_updateConfig_tooltip);
		updateConfigAction.setImageDescriptor(
				Activator.getImageDescriptor("/icons/updateConfig.gif")); //$NON-NLS-1$
	}

	private void makePupdateAction() {
		pupdateAction = new Action() {
			public void run() {
				pupdate();	
			}
		};
		pupdateAction.setText(Messages.nodeView_action_pupdate);
		pupdateAction.setToolTipText(Messages.nodeView_action_pupdate_tooltip);
		pupdateAction.setImageDescriptor(
				Activator.getImageDescriptor("/icons/pupdate.gif")); //$NON-NLS-1$
	}

	private void makeDumpAction() {
		dumpAction = new Action() {
			public void run() {
				dump();	
			}
		};
		dumpAction.setText(Messages.nodeView_action_dump);
		dumpAction.setToolTipText(Messages.nodeView_action_dump_tooltip);
		dumpAction.setImageDescriptor(
				Activator.getImageDescriptor("/icons/dump.gif")); //$NON-NLS-1$
	}

	private void makeShutdownAction() {
		shutdownAction = new Action() {
			public void run() {
				shutdown();	
			}
		};
		shutdownAction.setText(Messages.nodeView_action_shutdown);
		shutdownAction.setToolTipText(Messages.nodeView_action_shutdown_tooltip);
		shutdownAction.setImageDescriptor(
				Activator.getImageDescriptor("/icons/shutdown.gif")); //$NON-NLS-1$
	}

	/**
	 * Logoff has no icon. It acts on the first selected element and then asks the manager to
	 * update its connections. The cast holds when the action is enabled, since enableActions
	 * enables it only for an AbstractTreeNode.
	 */
	private void makeLogoffAction() {
		logoffAction = new Action() {
			public void run() {
				AbstractTreeNode node = 
					(AbstractTreeNode)((IStructuredSelection)viewer.getSelection()).getFirstElement();
				node.logoff();
				conman.updateConnections();
			}
		};
		logoffAction.setText(Messages.nodeView_action_logoff);
		logoffAction.setToolTipText(Messages.nodeView_action_logoff_tooltip);
	}

	private void makeRefreshAction() {
		refreshAction = new Action() {
			public void run() {
				conman.refreshConnections();
			}
		};
		refreshAction.setText(Messages.nodeView_action_refresh);
		refreshAction.setToolTipText(Messages.nodeView_action_refresh_tooltip);
		refreshAction.setImageDescriptor(
				Activator.getImageDescriptor("/icons/refresh.gif")); //$NON-NLS-1$
		// F5 triggers refresh regardless of the selection.
		refreshAction.setAccelerator(SWT.F5);
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing and refilled by fillContextMenu; without this
		// the items would pile up on every right-click.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering with the site lets other contributions join the menu in the "additions"
		// group added last.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(broadcastAction);
		manager.add(pupdateAction);
		manager.add(updateConfigAction);
		manager.add(updateExitAction);
		manager.add(secfreshAction);
		manager.add(dumpAction);
		manager.add(shutdownAction);
		manager.add(new Separator());
		manager.add(logoffAction);
		manager.add(new Separator("additions")); //$NON-NLS-1$
	}

	private void contributeToActionBars() {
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
	 * Worked case: one Sysplex selected. Actions are enabled first. If checkNodeSelection is true
	 * and admin-view listeners exist, the user must confirm; cancelling returns before
	 * setSelectedItem, so the manager keeps its old selection. Then sysplexSelected fires and the
	 * OLA check runs.
	 */
	protected void selectionChanged() {
		Tree tree = viewer.getTree();
		
		// Actions are enabled only for a single selection. With zero or several items selected
		// every command is disabled.
		if (tree.getSelectionCount() != 1) {
			enableActions(null);
		} else {
			// getData returns the model element the viewer attached to the tree item.
			Object obj = tree.getSelection()[0].getData();

			enableActions(obj);
			
			if (obj instanceof Connection || 
					obj instanceof Sysplex ||
					obj instanceof ISMNode) {
				if (conman.checkNodeSelection(obj)) {
					if (conman.anyAdminViewListeners()) {
						String title = Messages.nodeView_sysplex_change_title;
						String msg = Messages.nodeView_sysplex_change_message;
				        
						if (!MessageDialog.openConfirm(
					        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					        title, msg))
				        	return;
						
						conman.fireSysplexSwitched();
						conman.setCurrentSelectedNode(null);
					}

					// This check runs even after the confirm branch fired the switch event. With
					// both kinds of listeners present, fireSysplexSwitched is therefore called
					// twice.
					if (conman.anySwitchSysplexListeners()) {
						conman.fireSysplexSwitched();
					}
				}
				
				// Only these three types update the manager's selected item. Other node types
				// still get their actions enabled but leave the manager unchanged.
				conman.setSelectedItem(obj);

				if (obj instanceof Connection) {
					((Connection)obj).connect();
				}
				
				// A Connection only connects. Sysplex and ISMNode items also announce the
				// selection and go through checkOLASystem.
				if (obj instanceof Sysplex || obj instanceof ISMNode) {
					conman.fireSysplexSelected();					
					checkOLASystem(obj);
				}
			}
		}
	}

	/**
	 * Takes the flag from a Sysplex directly. For an ISMNode it uses the parent, cast to Sysplex,
	 * and falls back to the node's own flag when there is no parent. A true flag returns at once;
	 * otherwise the not-OLA indicator is fired and a warning shown, each only when the matching
	 * listeners exist.
	 */
	private void checkOLASystem(Object obj) {
		// make sure that we are connected to an OLA system
		boolean olaInd = false;
		if (obj instanceof Sysplex) {
			olaInd = ((Sysplex) obj).isOla();
		} else if (obj instanceof ISMNode) {
			ISMNode n = (ISMNode) obj;
			Sysplex s = (Sysplex) n.getParent();
			// if the node is top level - this will be null
			if (s != null) 
				olaInd = s.isOla();
			else
				olaInd = n.isOla();
		}
		if (olaInd) return;

		if (conman.anySwitchSysplexListeners()) {
			conman.fireSysplexIndicator(ConnectionManager.CONMAN_NOT_OLA);
		}
		
		// warn user, if necessary
		if (conman.anyAdminViewListeners()) {
			MessageDialog.openWarning(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
					Messages.nodeView_warning, Messages.nodeView_not_connected_to_OLA);
		}
	}
	
	/**
	 * A null selection, or one that is not an AbstractTreeNode, disables everything. Logoff needs
	 * only a node, even an inactive one. Each other command needs an active node plus checkAuth
	 * for its keyword, and pupdate also needs isOla. Example: an inactive node enables logoff
	 * alone.
	 */
	private void enableActions(Object selection) {
		boolean enable = false;
		
		AbstractTreeNode node = null;
		if (selection instanceof AbstractTreeNode) {
			node = (AbstractTreeNode) selection;
			enable = node.isActive();
		}
		
		logoffAction.setEnabled(node != null);
		
		// Short-circuit && keeps checkAuth from being called on a null node.
		broadcastAction.setEnabled(enable && node.checkAuth("broadcast")); //$NON-NLS-1$
		dumpAction.setEnabled(enable && node.checkAuth("dump")); //$NON-NLS-1$
		shutdownAction.setEnabled(enable && node.checkAuth("shutdown")); //$NON-NLS-1$
		pupdateAction.setEnabled(enable && node.isOla() && node.checkAuth("pupdate")); //$NON-NLS-1$
		updateConfigAction.setEnabled(enable && node.checkAuth("update")); //$NON-NLS-1$
		updateExitAction.setEnabled(enable && node.checkAuth("updexit")); //$NON-NLS-1$
		secfreshAction.setEnabled(enable && node.checkAuth("secfresh")); //$NON-NLS-1$
	}

	/**
	 * Handlers read selection item 0. They are reachable from the menu only when enableActions
	 * found exactly one selected item. Cancelling the dialog sends nothing.
	 */
	public void openBroadcastDialog() {
		AbstractTreeNode node = (AbstractTreeNode)viewer.getTree().getSelection()[0].getData();
		
		BroadcastDialog dlg = new BroadcastDialog(viewer.getTree().getShell(), node);
		if (dlg.open() == Window.OK) {
			// The node name is encoded before it is put in the query, and the dialog supplies the
			// remaining parameters already prefixed with '&'.
			Request req = new Request("message?type=broadcast&node=" + //$NON-NLS-1$
					Messages.encode(node.getNode()) + dlg.getRequest(), Request.REQ_COMMAND);
			node.getConnection().runRequest(req);
		}
	}
	
	/**
	 * Same pattern as the broadcast command, except that this dialog and the next two receive only
	 * the shell, not the node.
	 */
	public void pupdate() {
		AbstractTreeNode node = (AbstractTreeNode)viewer.getTree().getSelection()[0].getData();
		
		PupdateDialog dlg = new PupdateDialog(viewer.getTree().getShell());
		if (dlg.open() == Window.OK) {
			Request req = new Request("pupdate?node=" + //$NON-NLS-1$
					Messages.encode(node.getNode()) + dlg.getRequest(), Request.REQ_COMMAND);
			node.getConnection().runRequest(req);
		}
	}
	
	public void updateConfig() {
		AbstractTreeNode node = (AbstractTreeNode)viewer.getTree().getSelection()[0].getData();
		
		UpdateConfigDialog dlg = new UpdateConfigDialog(viewer.getTree().getShell());
		if (dlg.open() == Window.OK) {
			Request req = new Request("update?node=" + //$NON-NLS-1$
					Messages.encode(node.getNode()) + dlg.getRequest(), Request.REQ_COMMAND);
			node.getConnection().runRequest(req);
		}
	}
	
	public void updateExit() {
		AbstractTreeNode node = (AbstractTreeNode)viewer.getTree().getSelection()[0].getData();
		
		UpdateExitDialog dlg = new UpdateExitDialog(viewer.getTree().getShell());
		if (dlg.open() == Window.OK) {
			Request req = new Request("updexit?node=" + //$NON-NLS-1$
					Messages.encode(node.getNode()) + dlg.getRequest(), Request.REQ_COMMAND);
			node.getConnection().runRequest(req);
		}
	}
	
	/**
	 * Example: node N1 with force chosen sends "shutdown?node=" plus the encoded N1 plus
	 * "&type=FORCE"; without force the type is END. Refresh runs right after the request is handed
	 * to runRequest.
	 */
	public void shutdown() {
		AbstractTreeNode node = (AbstractTreeNode)viewer.getTree().getSelection()[0].getData();
		
		ShutdownDialog dlg = new ShutdownDialog(viewer.getTree().getShell(),
				node.getText());
		if (dlg.open() == Window.OK) {
			Request req = new Request("shutdown?node=" + //$NON-NLS-1$
					Messages.encode(node.getNode()) + "&type=" + //$NON-NLS-1$
					(dlg.isForce() ? "FORCE" : "END"), Request.REQ_COMMAND); //$NON-NLS-1$ //$NON-NLS-2$
			node.getConnection().runRequest(req);
			refreshAction.run();
		}
	}
	
	/**
	 * Asks a yes/no question with the node's text bound into the title and prompt. The request
	 * carries only the encoded node name.
	 */
	public void dump() {
		AbstractTreeNode node = (AbstractTreeNode)viewer.getTree().getSelection()[0].getData();

		if (MessageDialog.openQuestion(viewer.getTree().getShell(),
			NLS.bind(Messages.systemView_dumpDialog_title, node.getText()),
			NLS.bind(Messages.systemView_dumpDialog_prompt, node.getText()))) {
			
			Request req = new Request("dump?node=" + //$NON-NLS-1$
					Messages.encode(node.getNode()), Request.REQ_COMMAND);
			node.getConnection().runRequest(req);
		}
	}
	
	/**
	 * Sends at once, with no dialog or confirmation.
	 */
	public void secfresh() {
		AbstractTreeNode node = (AbstractTreeNode)viewer.getTree().getSelection()[0].getData();
		
		Request req = new Request("secfresh?node=" + //$NON-NLS-1$
				Messages.encode(node.getNode()), Request.REQ_COMMAND);
		node.getConnection().runRequest(req);
	}
	
	/**
	 * Gives keyboard focus to the tree whenever the workbench activates the view.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
