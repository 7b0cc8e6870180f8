package com.pribevio.isz.views;

import com.pribevio.isz.AbstractTreeNode;
import com.pribevio.isz.Activator;
import com.pribevio.isz.ISMLog;
import com.pribevio.isz.IUsersListener;
import com.pribevio.isz.Messages;
import com.pribevio.isz.Request;
import com.pribevio.isz.Sysplex;
import com.pribevio.isz.TraceDialog;
import com.pribevio.isz.User;
import com.pribevio.isz.UserMessageDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * View listing the users of the selected node or sysplex.
 *
 */

public class UsersView  extends AbstractStatusViewPart implements IUsersListener, SelectionListener, ModifyListener {

	/** The view ID. */
	public static final String ID = "com.pribevio.isz.views.usersview"; //$NON-NLS-1$
	
	/** Terminal type for LU.	 */
	private static final String TERMTYPE_LU = "LU";							//$NON-NLS-1$
	
	/** The width of the filter field. */
	private static final int FILTER_WIDTH = 50;
	
	/** The width of the terminal column. */
	private static final int TERMINAL_COL_WIDTH = 80;
	
	/** The width of the node column. */
	private static final int NODE_COL_WIDTH = 48;
	
	/** The width of the user column. */
	private static final int USER_COL_WIDTH = 80;
	
	/** The width of the locked column. */
	private static final int LOCKED_COL_WIDTH = 48;
	/** The width of the spying column. */
	private static final int SPYING_COL_WIDTH = 48;
	
	/** The width of the tracing column. */
	private static final int TRACING_COL_WIDTH = 48;
	
	/** The width of the profiles column. */
	private static final int PROFILES_COL_WIDTH = 160;
	
	/** The viewer. */
	private TableViewer viewer;
	
	/** The node. */
	private AbstractTreeNode node;

	/** The message action. */
	private Action messageAction;
	/** The cancel action. */
	private Action cancelAction;
	/** The display action. */
	private Action displayAction;
	/** The trace action. */
	private Action traceAction;
	/** The unlock action. */
	private Action unlockAction;
	/** The refresh action. */
	private Action refreshAction;
	/** The set filter action.*/
	private Action setFilterAction;
	/** The clear filter action */
	private Action clearFilterAction;

	/** The filter type contribution.	 */
	private IContributionItem filterTypeContribution;
	/** The filter type combo control.   */
	private Combo typeCombo;
	/** The filter value contribution.   */
	private IContributionItem filterValueContribution;
	/** The filter text.  */
	private Text filterText;
	
	/** The filter prefixes. */
	private String[] filterType = new String[] { "&ACB=",		//$NON-NLS-1$
												 "&Applid=",	//$NON-NLS-1$
												 "&BrdVar=",	//$NON-NLS-1$
												 "&Group=",		//$NON-NLS-1$
												 "&LU=",		//$NON-NLS-1$
												 "&Profile=",	//$NON-NLS-1$
												 "&Terminal=",	//$NON-NLS-1$
												 "&TN3270=",	//$NON-NLS-1$
												 "&User=" };	//$NON-NLS-1$
	
	/** The text to add to the refresh command request. */
	private String filterValue;
	
	/** Selection listener for the page. */
	private ISelectionListener pageSelectionListener;

	/** The label provider. */
	private ViewLabelProvider labelProvider = new ViewLabelProvider();

	/** The sort listener. */
	private Listener sortListener;
	/** The date format. */
	private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();
	
	/**
	 * The content provider class is responsible for providing objects to the
	 * view. It can wrap existing objects in adapters or simply return objects
	 * as-is. These objects may be sensitive to the current input of the view,
	 * or ignore it and always show the same content (like Task List, for
	 * example).
	 */
	class ViewContentProvider implements IStructuredContentProvider {
		
		/** Create a content provider. */
		protected ViewContentProvider() {
			super();
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			// Any other input, including null, gives no elements.
			if (inputElement instanceof AbstractTreeNode)
				return ((AbstractTreeNode)inputElement).getUsers();
			return null;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
			// Do nothing
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// The listener is moved from the old input to the new one so only the node being shown
			// can trigger usersChanged.
			if (oldInput instanceof AbstractTreeNode)
				((AbstractTreeNode)oldInput).removeUsersListener(UsersView.this);
			
			if (newInput instanceof AbstractTreeNode) {
				node = (AbstractTreeNode)newInput;
				node.addUsersListener(UsersView.this);
				// The status line is set from the new node at once, before any refresh of its
				// users completes.
				updateContent(node);
			}
		}
	}
	
	/**
	 * The label provider provides the labels for the users table.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		/** Create a label provider. */
		protected ViewLabelProvider() {
			super();
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object obj, int index) {
			User user = (User) obj;
			String value = null;
			
			switch (index) {
				case 0: value = user.getDisplayName(); break;
				case 1: value = user.getNodeName(); break;
				case 2: value = user.getTerminal(); break;
				case 3: if (user.isLocked()) value = Messages.usersView_column_locked; break;
				case 4: if (user.isSpying()) value = Messages.usersView_column_spying; break;
				case 5: if (user.isTracing()) value = Messages.usersView_column_tracing; break;
				case 6: value = user.getProfiles(); break;
				default: value = null; 
			}
			return value;
		}
		
		/**
		 * Return the boolean value for users named column (used for sorting).
		 * 
		 * @param obj the user we are building a label for.
		 * @param index the column index.
		 * 
		 * @return the boolean value for a specific column (used for column sort).
		 */
		public boolean getBool(Object obj, int index) {
			boolean result = false;
			
			switch (index) {
				case 3: result = ((User)obj).isLocked(); break;
				case 4: result = ((User)obj).isSpying(); break;
				case 5: result = ((User)obj).isTracing(); break;
				default: result = false;
			}
			return result;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}
	
	/**
	 * The is the sorter for the users table.
	 */
	class UserSorter extends ViewerSorter {

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(Viewer v, Object e1, Object e2) {
			int returnValue = 0;
			
			Table table = ((TableViewer)v).getTable();
			TableColumn sortCol = table.getSortColumn();
			int index = 0;
			int numCols = table.getColumnCount();
			// The sort column is located by its position among the table's columns, so the index
			// is the creation index used by the label provider; with no sort column the loop runs
			// off the end and the elements keep their order.
			for (; index < numCols; index++)
				if (sortCol == table.getColumn(index))
					break;
			if (index >= numCols)
				return 0;
			
			// Columns 3 to 5 are the locked, spying and tracing flags, whose text is null when the
			// flag is false, so they are compared by their boolean value; in ascending order false
			// sorts before true. These indexes must stay in step with the column order in
			// createPartControl and the cases in ViewLabelProvider.
			if ((index == 3) || (index == 4) || (index == 5)) {
				if (labelProvider.getBool(e1, index) == labelProvider.getBool(e2, index))
					returnValue = 0;
				else
					returnValue = labelProvider.getBool(e1, index) ? 1 : -1;
				
			} else returnValue = labelProvider.getColumnText(e1, index).compareTo(labelProvider.getColumnText(e2, index));
			
			// Invert the result if the sort is on descending order
			if (table.getSortDirection() == SWT.DOWN)
				returnValue *= -1;
			
			return returnValue;
		}
	}

	/**
	 * Create the table control for the user view.
	 * 
	 * @param parent the table parent
	 */
	public void createPartControl(Composite parent) {
		setContentDescription(Messages.usersView_status_noInput);
		Table usersTable = new Table(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		usersTable.setHeaderVisible(true);
		usersTable.setLinesVisible(true);
		
		// Create the listener to execute a column sort on the table.
		sortListener = new Listener() {
			public void handleEvent(Event e) {
		    	Table table = viewer.getTable();
		    	
		    	// determine new sort column and direction
		    	TableColumn currentColumn = (TableColumn)e.widget;
		    	int dir = SWT.UP;
		    	// Clicking the same column header cycles ascending, descending, then unsorted;
		    	// clicking a different column always starts ascending.
		    	if (table.getSortColumn() == currentColumn) {
		    		if (table.getSortDirection() == SWT.UP)
		    			dir = SWT.DOWN;
		    		else {
		    			// Clearing the sort column makes the sorter return 0 for every pair, which
		    			// leaves the content provider's order.
		    			table.setSortColumn(null);
		    			dir = SWT.NONE;
		    		}
		    	} else table.setSortColumn(currentColumn);
		    	
		    	// sort the data based on column and direction
		    	table.setSortDirection(dir);
		    	viewer.refresh();
			}
    	};
		
		createColumn(usersTable, Messages.usersView_column_user, USER_COL_WIDTH);
		createColumn(usersTable, Messages.usersView_column_node, NODE_COL_WIDTH);
		createColumn(usersTable, Messages.usersView_column_terminal, TERMINAL_COL_WIDTH);
		createColumn(usersTable, Messages.usersView_column_locked, LOCKED_COL_WIDTH);
		createColumn(usersTable, Messages.usersView_column_spying, SPYING_COL_WIDTH); 
		createColumn(usersTable, Messages.usersView_column_tracing, TRACING_COL_WIDTH);
		createColumn(usersTable, Messages.usersView_column_profiles, PROFILES_COL_WIDTH);
		
		this.viewer = new TableViewer(usersTable);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(labelProvider);
		viewer.setSorter(new UserSorter());
		
		makeActions();
		makeFilters();
		
		SelectionListener selListener = new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				selectionChanged();
			}

			public void widgetSelected(SelectionEvent e) {
				selectionChanged();
			}};
		usersTable.addSelectionListener(selListener);

		// Run once before any input exists so every single-user action starts disabled.
		selectionChanged();
		hookContextMenu();
		hookDoubleClickAction();
		contributeToActionBars();
		 
		hookPageSelection();

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.usersView");	//$NON-NLS-1$

		// The current selection of the node view is applied once at creation, so the table is
		// filled without waiting for the next selection event.
		ISelection sel = getSite().getWorkbenchWindow().getSelectionService().getSelection("com.pribevio.isz.views.nodeview"); //$NON-NLS-1$
		pageSelectionChanged(null, sel);
	}
	
	/**
	 * Create the actions for this view.
	 */
	private void makeActions() {
		makeMessageAction();
		makeCancelAction();
		makeDisplayAction();
		makeTraceAction();
		makeUnlockAction();
		makeRefreshAction();
		makeSetFilterAction();
		makeClearFilterAction();
	}

	/**
	 * Make the clear filter action.
	 */
	private void makeClearFilterAction() {
		clearFilterAction = new Action() {
			public void run() {
				clearFilter();
			}
		};
		clearFilterAction.setText(Messages.usersView_action_clearFilter);
		clearFilterAction.setToolTipText(Messages.usersView_action_clearFilter_tooltip);
		clearFilterAction.setImageDescriptor(Activator.getImageDescriptor("/icons/clear.png")); //$NON-NLS-1$
		clearFilterAction.setEnabled(false);
	}

	/**
	 * Make the set filter action.
	 */
	private void makeSetFilterAction() {
		setFilterAction = new Action() {
			public void run() {
				setFilter();
			}
		};
		setFilterAction.setText(Messages.usersView_action_setFilter);
		setFilterAction.setToolTipText(Messages.usersView_action_setFilter_tooltip);
		setFilterAction.setImageDescriptor(Activator.getImageDescriptor("/icons/run.png")); //$NON-NLS-1$
		setFilterAction.setEnabled(false);
	}

	/**
	 * Make the refresh action.
	 */
	private void makeRefreshAction() {
		refreshAction = new Action() {
			public void run() {
				// The node is null until a node or sysplex has been selected, and then the refresh
				// does nothing. The current filter, or null when cleared, is set on the node
				// before every refresh.
				if (node instanceof AbstractTreeNode) {
					setContentDescription(Messages.usersView_status_loading);
					node.setFilter(filterValue);
					node.refreshUsers();
				}
			}
		};
		refreshAction.setText(Messages.usersView_action_refresh);
		refreshAction.setToolTipText(Messages.usersView_action_refresh_tooltip);
		refreshAction.setImageDescriptor(Activator.getImageDescriptor("/icons/refresh.gif")); //$NON-NLS-1$
	}

	/**
	 * Make the unlock action.
	 */
	private void makeUnlockAction() {
		unlockAction = new Action() {
			public void run() {
				User user = (User)((IStructuredSelection)viewer.getSelection()).getFirstElement();
				unlock(user);
			}
		};
		unlockAction.setText(Messages.usersView_action_unlock);
		unlockAction.setToolTipText(Messages.usersView_action_unlock_tooltip);
		unlockAction.setImageDescriptor(Activator.getImageDescriptor("/icons/unlock.png"));		//$NON-NLS-1$
	}
	
	/**
	 * Make the trace action.
	 */
	private void makeTraceAction() {
		traceAction = new Action() {
			public void run() {
				User user = (User)((IStructuredSelection)viewer.getSelection()).getFirstElement();
				showTrace(user);
			}
		};
		traceAction.setText(Messages.usersView_action_trace);
		traceAction.setToolTipText(Messages.usersView_action_trace_tooltip);
		traceAction.setImageDescriptor(Activator.getImageDescriptor("/icons/trace.png"));	//$NON-NLS-1$
	}
	
	/**
	 * Make the display action.
	 */
	private void makeDisplayAction() {
		displayAction = new Action() {
			public void run() {
				User user = (User)((IStructuredSelection)viewer.getSelection()).getFirstElement();
				if (user != null) {
					try {
						// The user's display name is the secondary ID, so each user gets a
						// separate sessions view and opening the same user again activates the
						// existing one.
						SessionsView view = (SessionsView) getSite().getPage().showView("com.pribevio.isz.views.sessionsview", user.getDisplayName(), IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
						view.setInput(user);
					} catch (PartInitException e) {
						ISMLog.logError(Messages.usersView_error_createSessionsView, e);
					}
				}
			}
		};
		displayAction.setText(Messages.usersView_action_sessions);
		displayAction.setToolTipText(Messages.usersView_action_sessions_tooltip);
		displayAction.setImageDescriptor(Activator.getImageDescriptor("/icons/display.gif")); //$NON-NLS-1$
	}

	/**
	 * Make the cancel action.
	 */
	private void makeCancelAction() {
		cancelAction = new Action() {
			public void run() {
				User user = (User)((IStructuredSelection)viewer.getSelection()).getFirstElement();
				cancelUser(user);
			}
		};
		cancelAction.setText(Messages.usersView_action_cancel);
		cancelAction.setToolTipText(Messages.usersView_action_cancel_tooltip);
		cancelAction.setImageDescriptor(Activator.getImageDescriptor("/icons/cancel.gif")); //$NON-NLS-1$
	}

	/**
	 * Make the message action.
	 */
	private void makeMessageAction() {
		messageAction = new Action() {
			public void run() {
				User user = (User)((IStructuredSelection)viewer.getSelection()).getFirstElement();
				sendMessage(user);
			}
		};
		messageAction.setText(Messages.usersView_action_message);
		messageAction.setToolTipText(Messages.usersView_action_message_tooltip);
		messageAction.setImageDescriptor(Activator.getImageDescriptor("/icons/message.gif")); //$NON-NLS-1$
	}

	/**
	 * Make the filter widgets.
	 */
	private void makeFilters() {
		filterTypeContribution = new ControlContribution("filter.type") { //$NON-NLS-1$
			protected Control createControl(Composite parent) {
				typeCombo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
				typeCombo.add(Messages.userFilter_ACB);
				typeCombo.add(Messages.userFilter_Applid);
				typeCombo.add(Messages.userFilter_BrdVar);
				typeCombo.add(Messages.userFilter_Group);
				typeCombo.add(Messages.userFilter_LU);
				typeCombo.add(Messages.userFilter_Profile);
				typeCombo.add(Messages.userFilter_Terminal);
				typeCombo.add(Messages.userFilter_TN3270);
				typeCombo.add(Messages.userFilter_User);
				typeCombo.pack();
				typeCombo.addSelectionListener(UsersView.this);
				return typeCombo;
	            }
		};
		filterValueContribution = new ControlContribution("filter.value") { //$NON-NLS-1$
	        protected Control createControl(Composite parent) {
	            filterText = new Text(parent, SWT.BORDER);
	            filterText.addModifyListener(UsersView.this);
	            return filterText;
	        }
	        
	        @Override
	        protected int computeWidth(Control control) {
	            return FILTER_WIDTH;
	        }
	    };
	}

	/**
	 * Create the context menu.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied and rebuilt each time it opens, so fillContextMenu must add every
		// item.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * Add items to the toolbar and drop down menu..
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * Fill in the drop down menu
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(refreshAction);
		manager.add(new Separator());
		manager.add(displayAction);
		manager.add(messageAction);
		manager.add(cancelAction);
		manager.add(unlockAction);
		manager.add(traceAction);
	}

	/**
	 * Update context menu.
	 */
	private void fillContextMenu(IMenuManager manager) {
		manager.add(displayAction);
		manager.add(messageAction);
		manager.add(cancelAction);
		manager.add(unlockAction);
		manager.add(traceAction);
		// The "additions" group lets other plug-ins add entries to the menu registered with the
		// site.
		manager.add(new Separator("additions")); //$NON-NLS-1$
	}
	
	/**
	 * Update the tool bar.
	 */
	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(refreshAction);
		manager.add(new Separator());
		manager.add(filterTypeContribution);
		manager.add(filterValueContribution);
		manager.add(setFilterAction);
		manager.add(clearFilterAction);
	}
	
	/**
	 * Add a double-click action handler.
	 */
	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// A double click opens the sessions view through the display action when it is enabled.
				if (displayAction.isEnabled()) displayAction.run();
			}
		});
	}
	
	/**
	 * Cancel the selected user.
	 * 
	 * @param user the user to cancel.
	 */
	private void cancelUser(User user) {
		// Confirm the cancellation
		if (MessageDialog.openQuestion(viewer.getControl().getShell(), NLS.bind(Messages.usersView_cancelDialog_title, user.getDisplayName()),
				       NLS.bind(Messages.usersView_cancelDialog_prompt, user.getDisplayName()))) {
			// The user name, qualifier and node are each encoded before being placed in the
			// request, so their characters cannot break the parameter list.
			Request req = new Request(new StringBuilder("stopuser?user=").append(Messages.encode(user.getName())) //$NON-NLS-1$
					.append("&qual=").append(Messages.encode(user.getQual())).append("&node=").append(Messages.encode(user.getNodeName())).toString(), Request.REQ_COMMAND); //$NON-NLS-1$ //$NON-NLS-2$
			// After the stop request the sessions and users are refreshed and the action states
			// recomputed, since the cancelled user may be gone.
			user.getConnection().runRequest(req);
			user.refreshSessions();
			refreshAction.run();
			selectionChanged();
		}
	}
	
	/**
	 * Send a message to the selected user.
	 * 
	 * @param user the user to send a message to.
	 */
	private void sendMessage(User user) {
		UserMessageDialog dlg = new UserMessageDialog(viewer.getControl().getShell(), NLS.bind(Messages.messageDialog_title, user.getDisplayName()));
		if (dlg.open() == Window.OK) {
			Request req = new Request(new StringBuilder("message?user=").append(Messages.encode(user.getName())).append("&node=") //$NON-NLS-1$ //$NON-NLS-2$
					.append(Messages.encode(user.getNodeName())).append("&text=").append(Messages.encode(dlg.getMessage())) //$NON-NLS-1$
					.append("&urgent=").append(dlg.isUrgent() ? "Y" : "N").toString(), Request.REQ_COMMAND); //$NON-NLS-1$ //$NON-NLS-2$ 
			user.getConnection().runRequest(req);
		}
	}
	
	/**
	 * Trace the selected user.
	 * 
	 * @param user the user to trace.
	 */
	private void showTrace(User user) {
		TraceDialog dlg = new TraceDialog(viewer.getTable().getShell(), user);
		if (dlg.open() == Window.OK) {
			// Only trace types whose setting differs from the user's current state are sent, so an
			// unchanged dialog sends no requests but still refreshes.
			if (user.isDataTrace() != dlg.isDataSelect()) traceRequest(user, "data", dlg.isDataSelect());		//$NON-NLS-1$
			if (user.isVtamTrace() != dlg.isVtamSelect()) traceRequest(user, "vtam", dlg.isVtamSelect());		//$NON-NLS-1$
			if (user.isMiserTrace() != dlg.isMiserSelect()) traceRequest(user, "miser", dlg.isMiserSelect());	//$NON-NLS-1$
			if (user.isNetDataTrace() != dlg.isNetDataSelect()) traceRequest(user, "netdata", dlg.isNetDataSelect());	//$NON-NLS-1$
			refreshAction.run();
		}
	}

	/**
	 * Issue the trace updated request as directed by the user using trace dialog.
	 * 
	 * @param user the user being traced.
	 * @param type the trace type to update.
	 * @param activate whether to active or deactivate the tracing.
	 */
	private void traceRequest(User user, String type, boolean activate) {
		// Only the part after the first space is sent as the LU value, empty for a terminal
		// without a space.
		String [] term = user.getTerminal().split(" ", 2); //$NON-NLS-1$
		Request req = new Request(new StringBuilder("trace?LU=").append(Messages.encode(term.length > 1 ? term[1] : "")) //$NON-NLS-1$ //$NON-NLS-2$
				.append("&node=").append(Messages.encode(user.getNodeName())) //$NON-NLS-1$
				.append("&type=").append(type).append("&set=").append(activate ? "ON" : "OFF").toString(), Request.REQ_COMMAND); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
		user.getConnection().runRequest(req);
	}
	
	/**
	 * Set the filter from the values in the drop-down and text fields.
	 */
	private void setFilter() {
		// The combo items are added in the same order as filterType, so the selection index picks
		// the matching request prefix; adding or reordering a combo entry without the same change
		// to filterType pairs a label with the wrong prefix. The typed value is encoded, the
		// prefix is not, so the prefix must already be in request form, e.g. selecting the fifth
		// entry with text ABC gives "&LU=" followed by the encoded ABC.
		filterValue = filterType[typeCombo.getSelectionIndex()] + Messages.encode(filterText.getText());
		setFilterAction.setEnabled(false);
		clearFilterAction.setEnabled(true);
		refreshAction.run();
	}
	
	/**
	 * Clear the current filter value.
	 */
	private void clearFilter() {
		// Emptying the text disables the set action through modifyText.
		clearFilterAction.setEnabled(false);
		filterText.setText(""); //$NON-NLS-1$
		filterValue = null;
		refreshAction.run();
	}
	
	/**
	 * Unlock the selected user.
	 * 
	 * @param user the user to unlock.
	 */
	private void unlock(User user) {
		// The terminal text is split at the first space only, so term[0] is the device part and
		// term[1] the rest, which may itself hold spaces. A terminal with no space sends an empty
		// rest.
		String [] term = user.getTerminal().split(" ", 2);
		Request req = new Request(new StringBuilder("unlock?device=").append(Messages.encode(term[0])) //$NON-NLS-1$
				.append("&term=").append(Messages.encode(term.length > 1 ? term[1] : "")) //$NON-NLS-1$ //$NON-NLS-2$
				.append("&node=").append(Messages.encode(user.getNodeName())).toString(), Request.REQ_COMMAND); //$NON-NLS-1$
		user.getConnection().runRequest(req);
		user.refreshSessions();
		refreshAction.run();
		selectionChanged();
	}

	/**
	 * Redraw the users table.
	 */
	public void usersChanged() {
		viewer.refresh();
		selectionChanged();
		// The input is read from the viewer, so this is only valid after an input node has been
		// set.
		updateContent((AbstractTreeNode)viewer.getInput());
	}

	/**
	 * Update the content message for the view.
	 * 
	 * @param newNode the node being displayed
	 */
	void updateContent(AbstractTreeNode newNode) {
		String content = newNode.getError();
		if (content == null) {
			// A refresh time of 0 means the node's users have not been loaded yet, so the loading
			// message is shown instead of counts.
			if (newNode.getRefreshDate().getTime() == 0)
				content = Messages.usersView_status_loading;
			else {
				String message;
				if (newNode instanceof Sysplex)
					message = Messages.usersView_status_sysplexContent;
				else
					message = newNode.getSysplexName() == null ? Messages.usersView_status_nodeContent : Messages.usersView_status_plexnodeContent;
				// Binding order is sysplex name, node text, user count and refresh time, matching
				// the placeholders {0} to {3} of the three status messages; the sysplex name may
				// be null for a node outside a sysplex.
				Object [] bindings = new Object [] { newNode.getSysplexName(), newNode.getText(),
						newNode.getUserCount(), newNode.getRefreshDate().getTime() == 0 ? "" : dateFormat.format(newNode.getRefreshDate()) }; //$NON-NLS-1$
				content = NLS.bind(message, bindings);
			}
		}
		setContentDescription(content);
	}
		
	/**
	 * Update selection text and images on change of selection.
	 */
	protected void selectionChanged() {
		Table table = viewer.getTable();
		// Actions that act on one user are enabled only for exactly one selected row; multiple
		// selection disables them all.
		boolean sel = table.getSelectionCount() == 1;
		if (sel) {
			User user = (User)((IStructuredSelection)viewer.getSelection()).getFirstElement();
			unlockAction.setEnabled(sel && user.isLocked() && checkAuth("unlock")); //$NON-NLS-1$
			// Users whose name starts with "(" keep trace disabled, and this reused flag also
			// disables display, message and cancel below, so those four actions need both a single
			// selection and a name without a leading "(". Unlock is decided above, before the flag
			// is reused, and does not depend on the name.
			sel = !user.getName().startsWith("("); //$NON-NLS-1$
			traceAction.setEnabled(sel && user.getTerminal().startsWith(TERMTYPE_LU) && checkAuth("trace")); //$NON-NLS-1$
		} else {
			unlockAction.setEnabled(false);
			traceAction.setEnabled(false);
		}
		displayAction.setEnabled(sel && checkAuth("listsessions")); //$NON-NLS-1$
		messageAction.setEnabled(sel && checkAuth("message")); //$NON-NLS-1$
		cancelAction.setEnabled(sel && checkAuth("stopuser")); //$NON-NLS-1$
	}
	
	/**
	 * Check whether the user is authorised to perform a specific function.
	 * 
	 * @param authName the authority being checked.
	 * @return whether the current connection is authorised for this function.
	 */
	private boolean checkAuth(String authName) {
		// This reads the connection of the displayed node, so it needs a node to have been set
		// before any selected row exists.
		return node.getConnection().checkAuth(authName);
	}
	
	/**
	 * Create a column for the user table.
	 * 
	 * @param table the table for which to create a column.
	 * @param name the name of the column.
	 * @param width the width of the column.
	 */
	private TableColumn createColumn(Table table, String name, int width) {
		TableColumn col = new TableColumn(table, SWT.NULL);
		col.setText(name);
		col.setToolTipText(name);
		col.setMoveable(true);
		col.setWidth(width);
		col.addListener(SWT.Selection, sortListener);
		return col;
	}
	
	/**
	 * Set focus to the viewer.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Hook the page listeners.
	 */
	private void hookPageSelection() {
		pageSelectionListener = new ISelectionListener() {
			public void selectionChanged(IWorkbenchPart part, ISelection selection) {
				pageSelectionChanged(part, selection);
			}
		};
	    getSite().getPage().addPostSelectionListener(pageSelectionListener);
	}

	/**
	 * Update the user view on change of page selection.
	 * 
	 * @param part the part that has changed selection.
	 * @param selection the selection associated with the part.
	 */
	protected void pageSelectionChanged(IWorkbenchPart part, ISelection selection) { 
		// We ignore our own selections
		if (part == this) return;
	
		if (!(selection instanceof IStructuredSelection))
			return;
		
		IStructuredSelection sel = (IStructuredSelection)selection;
		// Only a single selected node or sysplex changes the input; empty and multiple selections
		// leave the current view unchanged.
		if (sel.size() == 1) {
			Object obj = sel.getFirstElement();
			if (obj instanceof AbstractTreeNode) {
				// Reselecting the node already shown is skipped so the table is not rebuilt and
				// its selection is kept.
				if (viewer.getInput() == obj)
					return;
				viewer.setInput(obj);
				selectionChanged();
			}
		}	
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#dispose()
	 */
	public void dispose() {
		// Unregister the workbench page selection listener
		if (pageSelectionListener != null)
			getSite().getPage().removePostSelectionListener(pageSelectionListener);
		
		// The page listener is removed first, while the site is still available, before the base
		// class disposes the part.
		super.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource().equals(typeCombo)) {
			// Choosing a type enables the set action only when the text field holds more than
			// blanks.
			if (filterText.getText().trim().length() > 0) setFilterAction.setEnabled(true);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	public void modifyText(ModifyEvent e) {
		if (e.widget.equals(filterText)) {
			// The set action is enabled exactly when a type is chosen and the text holds more than
			// blanks, so deleting the text disables it again.
			setFilterAction.setEnabled((typeCombo.getSelectionIndex() >= 0) && (filterText.getText().trim().length() > 0));
		}
	}
}
