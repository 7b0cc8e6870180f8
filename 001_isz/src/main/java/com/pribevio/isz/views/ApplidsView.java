package com.pribevio.isz.views;

import com.pribevio.isz.AbstractTreeNode;
import com.pribevio.isz.Activator;
import com.pribevio.isz.Applid;
import com.pribevio.isz.IResponseListener;
import com.pribevio.isz.Messages;
import com.pribevio.isz.Request;
import com.pribevio.isz.Sysplex;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Display applids to the user for a node.
 * 
 *
 */
public class ApplidsView extends AbstractStatusViewPart {
	/** ID for this view */
	public static final String ID = "com.pribevio.isz.views.applidsview";
	
	// column widths
	/** column width for active status */
	private static final int ACTIVE_COL_WIDTH = 64;
	/** column width for blocked status */
	private static final int BLOCKED_COL_WIDTH = 64;
	/** column width for applid name */
	private static final int APPLID_COL_WIDTH = 80;
	/** column width for node name */
	private static final int NODE_COL_WIDTH = 80;
	/** column width for description */
	private static final int DESCRIPTION_COL_WIDTH = 300;
	
	/** maximum length of text */
	private static final int MAX_FLASH_LENGTH = 79;
	
	/**
	 *  Table viewer of viewer.
	 */

	private TableViewer viewer;
	/** sort listener */
	private Listener sortListener;
	// label provider
	private ViewLabelProvider labelProvider = new ViewLabelProvider();
	// content provider
	private ViewContentProvider contentProvider = new ViewContentProvider();
	/** listener for page selection */
	private ISelectionListener pageSelectionListener;
	/** node this view is representing */
	private AbstractTreeNode node = null;
	/**
	 * The action to do refresh content
	 */
	private Action refreshAction;

	/**
	 * The action to block / unblock applids
	 */
	private Action blockAction;

	/**
	 * The action to flash the applid
	 */
	private Action flashAction;

	/**
	 * The action to send a VTAM inquire request for the node
	 */
	private Action vtamInqAction;

	
	/**
	 * This is the class for showing applid data.
	 */
	class ViewContentProvider implements IStructuredContentProvider, IResponseListener {
	    /** tag for applid element */
	    private static final String TAG_APPLID = "Applid";   //applid //$NON-NLS-1$
	    
		/** list of applids */
		private List<Applid> applids = new ArrayList<Applid>();
		/** the request last sent; only its answer is shown */
		private Request latest;
		
		/**
		 * Return an array of applids attached to this object.
		 */
		public Object[] getElements(Object inputElement) {
			// Any input other than a tree node gives null elements.
			if (inputElement instanceof AbstractTreeNode) {
				return applids.toArray();
			}
			
			return null;
		}
		
		/**
		 * Set this node as input and refresh the applid list.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// Old applids are dropped as soon as the input changes, before the new response
			// arrives.
			applids.clear();
			if (newInput instanceof AbstractTreeNode) {
				// refresh request from connected node
				node = (AbstractTreeNode) newInput;
				setContentDescription(Messages.applidsView_status_loading);
				this.refresh();
			}
		}
		
		/**
		 * Sends a refresh request for the Applids table
		 *
		 */
		public void refresh() {
			if (node != null) {
				if (node.checkAuth("qapplids")) { //$NON-NLS-1$
					// The node name is encoded because it goes into the query string.
					Request req = new Request("qapplids?node=" + Messages.encode(node.getNode()), 8); //$NON-NLS-1$
					latest = req;
					node.getConnection().asyncRequest(req, this);
				} else {
					setContentDescription(Messages.unauthorised);
				}
			}
		}
		
		/**
		 * Placeholder.
		 */
		public void dispose() {
			// do nothing
		}
		
		/**
		 * Build the applids for this nodes from the supplied request.
		 */
		public void handleResponse(Request req) {
			// The answer to an earlier request, e.g. for the node selected before, is dropped.
			if (req != latest) return;
			// A fresh list is built and swapped in whole, so the viewer never sees a half-filled
			// list.
			List<Applid> newApplids = new ArrayList<Applid>();
			
			// A failed request has no document; the list is then left empty.
			if (req.getDoc() != null) {
				NodeList nl = req.getDoc().getElementsByTagName(TAG_APPLID);
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					newApplids.add(new Applid(e));
				}
			}
			// The list is replaced even on error; an error response with no applid elements
			// empties the table.
			applids = newApplids;
			viewer.refresh();
			
			String error = req.getError();
			if (error != null) {
				setContentDescription(error);
				// Action enablement is recomputed because the selection may refer to rows that no
				// longer exist.
				selectionChanged();
				return;
			}

			// the message depends on whether the node is a sysplex
			// or belongs to one
			String message;
			if (node instanceof Sysplex) {
				message = Messages.applidsView_status_sysplexContent;
			} else {
				// A node outside a sysplex has a null sysplex name, so a message not naming the
				// plex is used.
				message = node.getSysplexName() == null ? Messages.applidsView_status_nodeContent : Messages.applidsView_status_plexnodeContent; 
			}
			// The same three bindings go to all three messages; each message uses only the
			// placeholders it needs.
			Object[] bindings = new Object[] {node.getSysplexName(), node.getText(), SimpleDateFormat.getDateTimeInstance().format(new Date())};
			String status = NLS.bind(message, bindings);
			setContentDescription(status);
			selectionChanged();
		}		
	}
	
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object obj, int index) {
			// Returning null leaves the cell empty, as with an unblocked applid in column 3.
			String value = null; // set in case the presented value is null
			Applid app = (Applid) obj;
			switch(index) {
				case 0:
					value = app.getName();
					break;
				
				case 1:
					value = app.getNode();
					break;
					
				case 2:
					value = app.getActive();
					break;
					
				case 3:
					if (app.isBlocked()) {
						value = Messages.applidsView_column_blocked;
					}
					break;
				case 4:
					value = app.getDescription();
					break;
				default:
					value = null;
			}
			
			return value;
		}
		
		public Image getColumnImage(Object obj, int index) {
			return null;
		}
	}
	
	class ApplidSorter extends ViewerSorter {
		public int compare(Viewer v, Object e1, Object e2) { 
			int returnValue = 0;
			Applid app1 = (Applid) e1;
			Applid app2 = (Applid) e2;
			
			Table table = ((TableViewer) v).getTable();
			TableColumn sortCol = table.getSortColumn();
			// If no sort column is set, the loop leaves index equal to the column count, no case
			// matches and all rows compare equal, keeping server order.
			int index = 0;
			for (int numCols = table.getColumnCount(); index < numCols; index++) {
				if (sortCol == table.getColumn(index)) {
					break;
				}
			}
			switch(index) {
				case 0:		// applid name
				case 1:		// node name
				case 4:		// applid description
					// Compares shown text; a null name, node or description would throw here.
					returnValue = labelProvider.getColumnText(e1, index).compareTo(labelProvider.getColumnText(e2, index));
					break;
				
				case 2:		// applid active
					returnValue = app1.getActive().compareTo(app2.getActive());
					break;
				
				case 3:		// applid blocked / unblocked
					if (app1.isBlocked() == app2.isBlocked()) {
						returnValue = 0;
					} else {
						// Unblocked applids sort ahead of blocked ones in ascending order.
						returnValue = app1.isBlocked() ? 1 : -1;
					}
					break;
			}
			
			// Descending order just negates the ascending result.
			if (table.getSortDirection() == SWT.DOWN) {
				returnValue *= -1;
			}
			
			return returnValue;
		}
	}

	/**
	 * After the GUI has started build the UI view and set up the
	 * default content to that previously selected.
	 */
	public void createPartControl(Composite parent) {
		// Shown until a node arrives through the page selection.
		setContentDescription(Messages.applidsView_status_noInput);
		Table applidsTable = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		applidsTable.setHeaderVisible(true);
		applidsTable.setLinesVisible(true);
		// Basic listener for the column headers to sort the table
		sortListener = new Listener() {
			public void handleEvent(Event e) {
				Table table = viewer.getTable();
				TableColumn currentColumn = (TableColumn) e.widget;
				int dir = SWT.UP;
				
				// if the column has already been sorted, set to the opposite order
				if (table.getSortColumn() == currentColumn) {
					if (table.getSortDirection() == SWT.UP) {
						dir = SWT.DOWN;
					} else {
						table.setSortColumn(null);
						dir = SWT.NONE;
					}
				} else {
					table.setSortColumn(currentColumn);
				}
				table.setSortDirection(dir);
				viewer.refresh();
			}
		};
		
		// This column order fixes the indexes used by the label provider and the sorter.
		createColumn(applidsTable, Messages.applidsView_column_applid, APPLID_COL_WIDTH);
		createColumn(applidsTable, Messages.applidsView_column_node, NODE_COL_WIDTH);
		createColumn(applidsTable, Messages.applidsView_column_state, ACTIVE_COL_WIDTH);
		createColumn(applidsTable, Messages.applidsView_column_blocked, BLOCKED_COL_WIDTH);
		createColumn(applidsTable, Messages.applidsView_column_description, DESCRIPTION_COL_WIDTH);
		
		// The sort listener reads viewer lazily, so it only needs the viewer to exist before a
		// header is clicked.
		viewer = new TableViewer(applidsTable);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(labelProvider);
		viewer.setSorter(new ApplidSorter());
		makeActions();

		// Selection listener for monitoring which items are selected and if actions are valid
		SelectionListener selListener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				selectionChanged();
			}
			
			public void widgetSelected(SelectionEvent e) {
				selectionChanged();
			}
		};
		applidsTable.addSelectionListener(selListener);
		// Actions start disabled as nothing is selected yet.
		selectionChanged(); // make sure that the actions are correctly enabled / disabled
		hookContextMenu();
		contributeToActionBars();
		hookPageSelection();
		// Picks up the current selection of the node view so the view opens already showing the
		// selected node.
		ISelection sel = this.getSite().getWorkbenchWindow().getSelectionService().getSelection("com.pribevio.isz.views.nodeview"); //$NON-NLS-1$
		pageSelectionChanged(null, sel);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.applidsView");
	}

	/**
	 * Create a column in the table
	 * 
	 * @param table the table to add the column to
	 * @param name the name of the column
	 * @param width the column width
	 * @return the newly created column
	 */
	private TableColumn createColumn(Table table, String name, int width) {
		TableColumn col = new TableColumn(table, SWT.NONE);
		col.setText(name);
		col.setToolTipText(name);
		col.setMoveable(true);
		col.setWidth(width);
		col.addListener(SWT.Selection, sortListener);
		return col;
	}

	/**
	 * Set up the menu actions for this view
	 * 
	 *
	 */
	private void makeActions() {
		refreshAction = new Action() {
			public void run() {
				contentProvider.refresh();
			}
		};
		refreshAction.setText(Messages.applidsView_action_refresh);
		refreshAction.setToolTipText(Messages.applidsView_action_refresh_tooltip);
		refreshAction.setImageDescriptor(Activator.getImageDescriptor("/icons/refresh.gif"));
		
		blockAction = new Action() {
			public void run() {
				IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
				Applid app = (Applid) sel.getFirstElement();
				block(app);
			}
		};
		blockAction.setText(Messages.applidsView_action_block);
		blockAction.setToolTipText(Messages.applidsView_action_block_tooltip);
		blockAction.setImageDescriptor(Activator.getImageDescriptor("/icons/blocked.png"));
		
		flashAction = new Action() {
			public void run() {
				IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
				Applid app = (Applid) sel.getFirstElement();
				flash(app);
			}
		};
		flashAction.setText(Messages.applidsView_action_flash);
		flashAction.setToolTipText(Messages.applidsView_action_flash_tooltip);
		flashAction.setImageDescriptor(Activator.getImageDescriptor("/icons/flash.gif"));
		
		vtamInqAction = new Action() {
			public void run() {
				vtamInquire();
			}
		};
		vtamInqAction.setText(Messages.applidsView_action_vtaminquire);
		vtamInqAction.setToolTipText(Messages.applidsView_action_vtaminquire_tooltip);
		vtamInqAction.setImageDescriptor(Activator.getImageDescriptor("/icons/vtaminquire.png"));
	}
	
	/**
	 * Fires the Request to toggle the blocked status of the selected Applid
	 * 
	 * @param app the applid to block
	 */
	private void block(Applid app) {
		// Blocking toggles: a blocked applid is sent "n", otherwise "y".
		String blockit = app.isBlocked() ? "n" : "y"; //$NON-NLS-1$ //$NON-NLS-2$
		// For a sysplex the request goes to every node, written as "*".
		String blockNode = node instanceof Sysplex ? "*" : app.getNode();  //$NON-NLS-1$
		Request req = new Request("block?node=" + Messages.encode(blockNode)   //$NON-NLS-1$
				+ "&applid=" + Messages.encode(app.getName())   //$NON-NLS-1$
				+ "&block=" + blockit, Request.REQ_COMMAND);   //$NON-NLS-1$
		// runRequest is used here rather than asyncRequest, so the refresh after it reflects the
		// change.
		node.getConnection().runRequest(req);
		refreshAction.run();
		selectionChanged(); // just in case selection state needs to be altered
	}

	/**
	 * Asks the user for the VTAM flash message text and sends it
	 * to the applid
	 * 
	 * @param app the applid to flash
	 */
	private void flash(Applid app) {
		// listener for validating the input from the user
		IInputValidator validator = new IInputValidator() {
			public String isValid(String newText) {
				// The flash text is limited to 79 characters; longer input disables the dialog's
				// OK button.
				if (newText.length() > MAX_FLASH_LENGTH) {
					return Messages.applidsView_flash_tooLong;
				}
				return null;
			}
		};
		String dlgMessage;
		if (node instanceof Sysplex) {
			dlgMessage = NLS.bind(Messages.applidsView_flashDlg_plexDescription, app.getName());
		} else {
			dlgMessage = NLS.bind(Messages.applidsView_flashDlg_description, app.getName(), app.getNode());
		}
		InputDialog dlg = new InputDialog(viewer.getControl().getShell(), Messages.applidsView_flashDlg_title, dlgMessage, null, validator);
		// once the users data is received go ahead and send it off to the node
		if (dlg.open() == Dialog.OK) {
			String flashNode = node instanceof Sysplex ? "*" : app.getNode(); //$NON-NLS-1$
			Request req = new Request("flash?node=" + Messages.encode(flashNode) //$NON-NLS-1$
					+ "&applid=" + Messages.encode(app.getName()) //$NON-NLS-1$
					+ "&text=" + Messages.encode(dlg.getValue()), Request.REQ_COMMAND); //$NON-NLS-1$
			node.getConnection().runRequest(req);
		}
	}
	
	/**
	 * Sends a VTAM inquire request for the node and refreshes the applids
	 */
	private void vtamInquire() {
		Request req = new Request("inquire?node=" + Messages.encode(node.getNode()), Request.REQ_COMMAND);   //$NON-NLS-1$
		node.getConnection().runRequest(req);
		refreshAction.run();
		selectionChanged();
	}

	/**
	 * Fill the context menu displayed for the view when the user
	 * right clicks on nodes within the view.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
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
	 * Put the actions into the context menu for the view
	 * 
	 * @param manager menu manager for the actions
	 */
	private void fillContextMenu(IMenuManager manager) {
		manager.add(blockAction);
		manager.add(flashAction);
	}
	
	/**
	 * Hooks the actions up to the GUI
	 * 
	 *
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(refreshAction);
		manager.add(vtamInqAction);
		manager.add(blockAction);
		manager.add(flashAction);
	}

	
	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(refreshAction);
		manager.add(vtamInqAction);
		manager.add(new Separator());
		manager.add(blockAction);
		manager.add(flashAction);
	}

	/**
	 * Handles changes in selection gracefully in the table changing the states of actions if required
	 */
	protected void selectionChanged() {
		Table table = viewer.getTable();
		// Block and flash act on one applid, so exactly one selected row is required.
		boolean enabled = (table.getSelectionCount() == 1);

		// These two calls dereference node without a null check, so they rely on a selection only
		// being possible after a node is set.
		blockAction.setEnabled(enabled && node.checkAuth("block")); //$NON-NLS-1$
		flashAction.setEnabled(enabled && node.checkAuth("flash")); //$NON-NLS-1$
		// Inquire needs no selected row, only a node.
		vtamInqAction.setEnabled(node != null && node.checkAuth("inquire")); //$NON-NLS-1$
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Set up a listener so we get told if the currently selected object in the page
	 * is changed, and therefore we can change our display accordingly.
	 *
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
	 * Handles a page selection change; if a single tree node is selected
	 * in another part it becomes the new input of the viewer
	 * 
	 * @param part what part of the page is changing
	 * @param selection the new selection for the page
	 */
	protected void pageSelectionChanged(IWorkbenchPart part, ISelection selection) {
		// The view ignores its own selections, so selecting an applid does not reset the input.
		if (part == this) {
			return;
		}
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		
		IStructuredSelection sel = (IStructuredSelection) selection;
		if (sel.size() != 1) {
			return;
		}
		
		Object obj = sel.getFirstElement();
		if (obj instanceof AbstractTreeNode) {
			// handle the selection change as new data is supplied by setting the viewer to pick up the object
			if (viewer.getInput() != obj)
				viewer.setInput(obj);
		}
	}
	
	public void dispose() {
	    // The listener is null if createPartControl never ran.
	    if (pageSelectionListener != null) {
		    getSite().getPage().removePostSelectionListener(pageSelectionListener);
	    }
	    super.dispose();
	}
}
