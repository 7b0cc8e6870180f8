/*
 * Lists the nodes of one sysplex in an eight-column table and offers details, switch and delete
 * actions on the selected row. setInput stores the sysplex and calls refresh, which clears the
 * table, checks the "listnodes" right and sends an asynchronous request with this page as
 * listener. handleResponse later rebuilds the rows from the reply's Node elements and attaches a
 * SysplexNode to each row. widgetSelected recomputes which actions are enabled from that node and
 * the sysplex's rights; it runs on user selection and also after every refresh and reply. Switch
 * and delete each send a command and then refresh.
 */
package com.pribevio.isz.views;

import com.pribevio.isz.Activator;
import com.pribevio.isz.IResponseListener;
import com.pribevio.isz.ISMLog;
import com.pribevio.isz.Messages;
import com.pribevio.isz.Request;
import com.pribevio.isz.Sysplex;
import com.pribevio.isz.SysplexNode;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A tab page displaying the nodes of a sysplex.
 *
 */
public class NodesPage extends AbstractSystemPage
	implements IResponseListener, SelectionListener
{
	/**
	 * Help ID
	 */
	private static final String HELP_ID = "com.pribevio.isz.nodesPage"; //$NON-NLS-1$

	/**
	 * Column widths for nodes view
	 */
	private static final int SBSTATE_COL_WIDTH = 100;
	private static final int SBFOR_COL_WIDTH = 75;
	private static final int SBIS_COL_WIDTH = 75;
	private static final int USERS_COL_WIDTH = 50;
	private static final int JOB_COL_WIDTH = 72;
	private static final int ZOS_COL_WIDTH = 72;
	private static final int STATE_COL_WIDTH = 64;
	/**
	 * Widths are in pixels and are passed to createColumn in the constructor, one per column.
	 */
	private static final int NODE_COL_WIDTH = 72;

	/**
	 * Response node name
	 */
	private static final String TAG_NODE = "Node"; //$NON-NLS-1$
	
	/**
	 * Table
	 */
	private Table table;
	
	/**
	 * Current sysplex
	 */
	private Sysplex plex = null;
	
	/**
	 * Actions
	 */
	private Action switchAction;
	private Action deleteAction;
	private Action detailsAction;

	/**
	 * Constructor
	 */
	public NodesPage(SystemView owner, TabItem tab)
	{
		super(owner, tab);
		
		// FULL_SELECTION highlights whole rows, and the selection listener added below keeps the
		// actions' enabled state in step with the selected row.
		table = new Table(getFolder(), SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.addSelectionListener(this);
		// Creation order fixes the cell indices used elsewhere: 0 node, 1 state, 2 zos, 3 job, 4
		// users, 5 sbis, 6 sbfor, 7 sbstate.
		createColumn(Messages.nodesPage_column_node, NODE_COL_WIDTH);
		createColumn(Messages.nodesPage_column_state, STATE_COL_WIDTH);
		createColumn(Messages.nodesPage_column_zos, ZOS_COL_WIDTH);
		createColumn(Messages.nodesPage_column_job, JOB_COL_WIDTH);
		// The users cell holds a number, so it is right-aligned.
		createColumn(Messages.nodesPage_column_users, USERS_COL_WIDTH).setAlignment(SWT.RIGHT);
		createColumn(Messages.nodesPage_column_sbis, SBIS_COL_WIDTH);
		createColumn(Messages.nodesPage_column_sbfor, SBFOR_COL_WIDTH);
		createColumn(Messages.nodesPage_column_sbstate, SBSTATE_COL_WIDTH);
		
		tab.setControl(table);

		// The actions must exist before the menu manager below adds them.
		createActions();
		
		MenuManager menuMgr = new MenuManager();
		menuMgr.add(detailsAction);
		menuMgr.add(switchAction);
		menuMgr.add(deleteAction);
		// The context menu and addMenuItems share the same Action objects, so enablement set in
		// widgetSelected applies to both menus.
		Menu menu = menuMgr.createContextMenu(table);
		table.setMenu(menu);
		
		// Double click to give details
		table.addListener (SWT.MouseDoubleClick, new Listener () 
		{
			public void handleEvent (Event event) 
			{
				// This runs even when the action is disabled; showDetails itself does nothing when
				// no row is selected.
				detailsAction.run();
			}
		});
	}

	/**
	 * Add menu items
	 * 
	 * @see com.pribevio.isz.views.AbstractSystemPage#addMenuItems(org.eclipse.jface.action.IMenuManager)
	 */
	@Override
	public void addMenuItems(IMenuManager menuMan)
	{
		menuMan.add(detailsAction);
		menuMan.add(switchAction);
		menuMan.add(deleteAction);
	}

	/**
	 * Create actions
	 */
	private void createActions()
	{
		switchAction = new Action() 
		{
			@Override
			public void run() 
			{
				int index = table.getSelectionIndex();
				if (index != -1)
				{
					TableItem item = table.getItem(index);
					// Cell 0 is passed as the primary and cell 5, the row's standby node, as the
					// backup.
					switchPlex(item.getText(0), item.getText(5));
				}
			}
		};
		switchAction.setText(Messages.nodesPage_switch);
		switchAction.setToolTipText(Messages.nodesPage_switch_tooltip);
		// Switch and delete start disabled until widgetSelected finds a suitable row; details has
		// no initial setEnabled call, so it stays enabled until the first widgetSelected call made
		// by refresh.
		switchAction.setEnabled(false);
		switchAction.setImageDescriptor(Activator.getImageDescriptor("/icons/switchplex.png")); //$NON-NLS-1$
		deleteAction = new Action() 
		{
			@Override
			public void run() 
			{
				int index = table.getSelectionIndex();
				if (index != -1)
				{
					TableItem item = table.getItem(index);
					// The node is deleted by the name in cell 0.
					deleteNode(item.getText(0));
				}
			}
		};
		deleteAction.setText(Messages.nodesPage_delete);
		deleteAction.setToolTipText(Messages.nodesPage_delete_tooltip);
		deleteAction.setEnabled(false);
		deleteAction.setImageDescriptor(Activator.getImageDescriptor("/icons/cancel.gif")); //$NON-NLS-1$
		detailsAction = new Action() 
		{
			@Override
			public void run() 
			{
				showDetails();
			}
		};
		detailsAction.setText(Messages.nodesPage_details);
		detailsAction.setToolTipText(Messages.nodesPage_details_tooltip);
		detailsAction.setImageDescriptor(Activator.getImageDescriptor("/icons/display.gif")); //$NON-NLS-1$
	}

	/**
	 * Create table column
	 * 
	 * @param name Column name
	 * @param width Column width
	 * @return A new column with the specified name and width
	 */
	private TableColumn createColumn(String name, int width)
	{
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText(name);
		// The header text doubles as the tooltip, so a header cut off by a narrow column can still
		// be read in full.
		column.setToolTipText(name);
		column.setWidth(width);
		return column;
	}

	/**
	 * Set input
	 * 
	 * @param newPlex Sysplex to display
	 */
	public void setInput(Sysplex newPlex)
	{
		// A null sysplex is stored, but refresh then does nothing, so the previous rows stay on
		// screen.
		this.plex = newPlex;
		refresh();
	}
	
	/**
	 * Request the node list for the current sysplex
	 * 
	 * @see com.pribevio.isz.views.AbstractSystemPage#refresh()
	 */
	@Override
	public void refresh()
	{
		if (plex != null)
		{
			table.removeAll();
			// With no rows the selection count is zero, so this call disables switch, delete and
			// details together.
			widgetSelected(null);
			// Without the "listnodes" right, the table stays empty and the status reports
			// unauthorised.
			if (plex.checkAuth("listnodes")) //$NON-NLS-1$
			{
				String status = NLS.bind(Messages.systemView_status_plex_loading, plex.getText());
				setStatus(status);
				
				if(plex.getConnection() != null)
				{
				    Request req = new Request("listnodes", 6); //$NON-NLS-1$
				    // The reply arrives later through handleResponse.
				    plex.getConnection().asyncRequest(req, this);
				}
			}
			else
				setStatus(Messages.unauthorised);
		}
	}

	/**
	 * Handle response
	 * 
	 * @see com.pribevio.isz.IResponseListener#handleResponse(com.pribevio.isz.Request)
	 */
	public void handleResponse(Request req)
	{
		// The reply can arrive after the page's table has been disposed; touching it then would
		// raise an SWT error, so the reply is dropped.
		if (table.isDisposed())
			return;
		
		String error = req.getError();
		if (error != null)
			setStatus(error);
		else
		{
			// Get all nodes
            NodeList nl = req.getDoc().getElementsByTagName(TAG_NODE);
            SysplexNode node;
            // Clearing again makes each reply replace the rows instead of appending to them.
            table.removeAll();
            TableItem item = null;
            for (int x=0; x<nl.getLength(); x++) 
            {
            	Element el = (Element)nl.item(x);
            	node = new SysplexNode(el);
				item = new TableItem(table, SWT.NONE);
				item.setText(0, node.getName());
				item.setText(1, node.getState());
				item.setText(2, node.getZos());
				item.setText(3, node.getJob());
				item.setText(4, String.valueOf(node.getUsers()));
				item.setText(5, node.getStandby());
				item.setText(6, node.getStandbyFor());
				item.setText(7, node.getStandbyState());
				// The node is kept on the row so widgetSelected can read isActive and getStandby
				// without reparsing the reply.
				item.setData(node);
            }
            
			String status = NLS.bind(Messages.systemView_status_plex_content,	
					plex.getText(), SimpleDateFormat.getDateTimeInstance().format(new Date()));
			setStatus(status);
			// Rebuilding the rows drops the selection, so this disables the row actions again.
			widgetSelected(null);
		}
	}

	/**
	 * Switch primary node
	 * 
	 * @param primary Primary
	 * @param backup Backup
	 */
	private void switchPlex(String primary, String backup)
	{
		// Nothing is sent unless the user confirms a dialog that names both nodes.
		if(MessageDialog.openQuestion(getFolder().getShell(), 
				Messages.nodesPage_switchDialog_title,
				NLS.bind(Messages.nodesPage_switchDialog_prompt, primary, backup)))
		{
			// The switch is requested by naming the backup node, encoded, in the command.
			Request req = new Request("SWITCHPLX?node=" + Messages.encode(backup), Request.REQ_COMMAND); //$NON-NLS-1$
			plex.getConnection().runRequest(req);
    		// Refreshing re-reads the node list so the table shows the states that follow the
    		// command.
    		refresh();
		}
	}
	
	/**
	 * Delete node
	 * 
	 * @param node Node name
	 */
	private void deleteNode(String node)
	{
		if(MessageDialog.openQuestion(getFolder().getShell(), 
				NLS.bind(Messages.nodesPage_deleteDialog_title, node),
				NLS.bind(Messages.nodesPage_deleteDialog_prompt, node)))
		{
			// The node name is encoded, and the list is refreshed after the command in the same
			// way as for a switch.
			Request req = new Request("delnode?node=" + Messages.encode(node), Request.REQ_COMMAND); //$NON-NLS-1$
			plex.getConnection().runRequest(req);
    		refresh();
		}
	}

	/**
	 * Show node details
	 */
	private void showDetails()
	{
		int index = table.getSelectionIndex();
		if (index != -1)
		{
			String nodeName = table.getItem(index).getText(0);
			NodeDetailView view;
			try 
			{
				// The node name is used as the secondary view id, so each node opens or
				// reactivates its own detail view; that view is given the whole sysplex, not just
				// the node.
				view = (NodeDetailView)getSystemView().getSite().getPage().
							showView("com.pribevio.isz.views.nodedetailview", //$NON-NLS-1$
									nodeName, IWorkbenchPage.VIEW_ACTIVATE);
				view.setInput(plex);
			} 
			catch (PartInitException e) 
			{
				ISMLog.logError(Messages.usersView_error_createSessionsView, e);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e)
	{
		boolean switchEnabled = false;
		boolean deleteEnabled = false;
		boolean detailsEnabled = false;
		
		if (table.getSelectionCount() == 1)
		{
			TableItem item = table.getItem(table.getSelectionIndex());
			
			// Every row created by handleResponse carries its SysplexNode, so the cast holds for
			// any row in the table.
			SysplexNode node = (SysplexNode)item.getData();
			detailsEnabled = true;
			// Example: an inactive node allows only delete; an active node with standby "X" allows
			// only switch; an active node with an empty standby allows neither; details needs only
			// a single selected row.
			if (!node.isActive())
				deleteEnabled = true;
			if (node.isActive() && (node.getStandby().length() > 0))
				switchEnabled = true;
		}
		detailsAction.setEnabled(detailsEnabled);
		// The rights are checked here as well, so a suitable row still leaves switch or delete
		// disabled without "switchplx" or "delnode".
		switchAction.setEnabled(switchEnabled && plex.checkAuth("switchplx")); //$NON-NLS-1$
		deleteAction.setEnabled(deleteEnabled && plex.checkAuth("delnode")); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e)
	{
		// Default selection only recomputes enablement; opening details on double-click is handled
		// by the separate mouse listener.
		widgetSelected(e);
	}

	/* (non-Javadoc)
	 * @see com.pribevio.isz.views.AbstractSystemPage#getHelpId()
	 */
	@Override
	public String getHelpId() 
	{
		return HELP_ID;
	}
}
