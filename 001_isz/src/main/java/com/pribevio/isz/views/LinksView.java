/*
 * Presents the links of the SM node selected elsewhere in the workbench as a sortable four-column
 * table, and lets the user start or stop one link. A post-selection listener passes a single
 * selected ISMNode to the TableViewer as input; the content provider then clears its list and
 * sends an asynchronous qlinks request, and its handleResponse replaces the list, refreshes the
 * viewer and sets the status line. selectionChanged recomputes whether the start action is enabled
 * after each table selection or reload. The node field is shared: the content provider sets it and
 * the actions read it to build their requests.
 */
package com.pribevio.isz.views;

import com.pribevio.isz.Activator;
import com.pribevio.isz.IResponseListener;
import com.pribevio.isz.ISMNode;
import com.pribevio.isz.Link;
import com.pribevio.isz.Messages;
import com.pribevio.isz.Request;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The link view, used to browse and control SYSPLEX links.
 */
public class LinksView extends AbstractStatusViewPart {
	/**
	 * The Id of this view.
	 */
	public static final String ID = "com.pribevio.isz.views.linksview"; //$NON-NLS-1$

	private static final int STATE_COL_WIDTH = 64;

	private static final int NAME_COL_WIDTH = 80;

	private static final int TYPE_COL_WIDTH = 80;

	private static final int DEVICE_COL_WIDTH = 80;

	/**
	 * Links of this type, like local links, cannot be started or stopped from this view.
	 */
	private static final String TYPE_SYSPLEX = "SYSPLEX";

	private TableViewer viewer;

	/**
	 * One listener shared by all columns; it cycles the clicked column's sort state and re-sorts
	 * the viewer.
	 */
	private Listener sortListener;

	private ViewLabelProvider labelProvider = new ViewLabelProvider();

	private ViewContentProvider contentProvider = new ViewContentProvider();

	private ISelectionListener pageSelectionListener;

	/**
	 * Set by the content provider on input change; read by refresh, startLink and
	 * selectionChanged.
	 */
	private ISMNode node = null;

	private Action refreshAction;

	private Action startAction;

	/**
	 * This is the view's content provider. The view holds a list of links from
	 * the system management engine, and these are what this class provides to the
	 * standard Eclipse viewer, and where the standard viewer gets them from.
	 */
	class ViewContentProvider implements IStructuredContentProvider,
			IResponseListener {
		private static final String TAG_LINK = "Link";

		/**
		 * Replaced as a whole by each response and cleared on input change, never edited in place.
		 */
		private List<Link> links = new ArrayList<Link>();
		/** The request last sent; only its answer is shown. */
		private Request latest;

		/**
		 * Get the array of elements.
		 * 
		 * @param inputElement
		 *            An ISMNode instance, or null.
		 * @return Either null or the array being modeled for the
		 *         current system SM node.
		 */
		public Object[] getElements(final Object inputElement) {
			// Any input other than an ISMNode, including null, yields null instead of an array.
			if (inputElement instanceof ISMNode) {
				return links.toArray();
			}
			return null;
		}

		/**
		 * On input change.
		 * @param v
		 *            The viewer.
		 * @param oldInput
		 *            The old SM node.
		 * @param newInput
		 *            The new SM node.
		 */
		public void inputChanged(final Viewer v, final Object oldInput,
				final Object newInput) {
			// Old links are dropped even when the new input is not a node, though node then keeps
			// its previous value.
			links.clear();
			if (newInput instanceof ISMNode) {
				node = (ISMNode) newInput;
				String status = NLS.bind(Messages.linksView_status_loading,
						node.getNode());
				setContentDescription(status);
				refresh();
			}
		}

		/**
		 * Forcibly refresh the current connection's links list.
		 */
		public void refresh() {
			if (node == null) {
				return;
			}
			// Without qlinks authority no request is sent and the current list stays as it is;
			// only the status shows the refusal.
			if (node.checkAuth("qlinks")) {
				Request req = new Request(new StringBuilder("qlinks?node=")
						.append(Messages.encode(node.getNode())).toString(),
						8);
				// Recorded before sending so handleResponse can tell this request's answer from
				// answers to ones sent earlier.
				latest = req;
				node.getConnection().asyncRequest(req, this);
			} else {
				setContentDescription(Messages.unauthorised);
			}
		}

		public void dispose() {
			// This method intentionally left blank.
		}

		public void handleResponse(final Request req) {
			// The answer to an earlier request, e.g. for the node selected before, is dropped.
			if (req != latest) {
				return;
			}
			// Items are collected into a fresh list and swapped in, so an answer without a
			// document empties the table.
			List<Link> newLinks = new ArrayList<Link>();

			Document doc = req.getDoc();
			if (doc != null) {
				NodeList nl = doc.getElementsByTagName(TAG_LINK);

				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					newLinks.add(new Link(e));
				}
			}

			links = newLinks;
			viewer.refresh();

			// The list is installed before the error check, so an error reply still clears the
			// table; the status then shows the error.
			String error = req.getError();
			if (error != null) {
				setContentDescription(error);
				selectionChanged();
				return;
			}

			// No sysplex name selects the plain node text, otherwise the sysplex text; both
			// receive sysplex name, node name and the current date and time.
			String message = (node.getSysplexName() == null) ? Messages.linksView_status_nodeContent
					: Messages.linksView_status_plexnodeContent;

			Object[] bindings = { node.getSysplexName(), node.getNode(),
					SimpleDateFormat.getDateTimeInstance().format(new Date()) };

			String status = NLS.bind(message, bindings);
			setContentDescription(status);
			selectionChanged();
		}
	}

	/**
	 * This class provides the column texts for the links table.
	 */
	class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		/*
		 * (non-Javadoc)
		 *
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
		 *      int)
		 */
		public String getColumnText(final Object obj, final int index) {
			String value = null;
			Link link = (Link) obj;

			// Indexes follow the column creation order in createPartControl: name, state, type,
			// device.
			switch (index) {
			case 0:
				value = link.getName();
				break;
			case 1:
				value = link.getState();
				break;
			case 2:
				value = link.getType();
				break;
			case 3:
				value = link.getDevice();
				break;
			default:
				value = null;
				break;
			}

			return value;
		}

		public Image getColumnImage(final Object obj, final int index) {
			// No icons.
			return null;
		}
	}

	/**
	 * This class sorts the table.
	 */
	class LinkSorter extends ViewerSorter {
		@Override
		public int compare(final Viewer v, final Object e1, final Object e2) {
			int returnValue = 0;
			Table table = ((TableViewer) v).getTable();

			// The loop finds the sort column's index; with no sort column set, no column matches
			// and index ends equal to the column count, so every pair compares as 0 and the
			// content order is kept.
			TableColumn sortCol = table.getSortColumn();
			int index = 0;
			for (int numCols = table.getColumnCount(); index < numCols
					&& sortCol != table.getColumn(index); index++) {
				// Empty loop body.
			}

			if (index < table.getColumnCount()) {
				// Rows compare by their displayed text in plain String order, so every column
				// sorts lexically; SWT.DOWN reverses the result.
				returnValue = labelProvider.getColumnText(e1, index)
						.compareTo(labelProvider.getColumnText(e2, index));
				if (table.getSortDirection() == SWT.DOWN) {
					returnValue *= -1;
				}
			}

			return returnValue;
		}
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(final Composite parent) {
		setContentDescription(Messages.linksView_status_noInput);

		Table linksTable = new Table(parent, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER | SWT.FULL_SELECTION);
		linksTable.setHeaderVisible(true);
		linksTable.setLinesVisible(true);

		sortListener = new Listener() {
			public void handleEvent(final Event e) {
				Table table = viewer.getTable();
				TableColumn currentColumn = (TableColumn) e.widget;
				// Clicks on one column cycle ascending, descending, unsorted: the first click
				// makes it the sort column with UP, the second flips to DOWN, the third clears the
				// sort column and sets NONE. Clicking a different column starts it at UP.
				int dir = SWT.UP;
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

				// The viewer re-sorts through LinkSorter, which reads the sort column and
				// direction just set on the table.
				viewer.refresh();
			}
		};

		createColumn(linksTable, Messages.linksView_column_name, NAME_COL_WIDTH);
		createColumn(linksTable, Messages.linksView_column_state, STATE_COL_WIDTH);
		createColumn(linksTable, Messages.linksView_column_type, TYPE_COL_WIDTH);
		createColumn(linksTable, Messages.linksView_column_device,
				DEVICE_COL_WIDTH);

		viewer = new TableViewer(linksTable);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(labelProvider);
		viewer.setSorter(new LinkSorter());

		makeActions();

		SelectionListener selListener = new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent e) {
				selectionChanged();
			}

			public void widgetSelected(final SelectionEvent e) {
				selectionChanged();
			}
		};
		linksTable.addSelectionListener(selListener);
		// Called before any row exists so the start action begins disabled; with no selection the
		// check never reaches node, which is still null here.
		selectionChanged();

		hookContextMenu();
		contributeToActionBars();
		hookPageSelection();

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.pribevio.isz.linksView");

		// Reads what the node view already has selected so this view fills at once instead of
		// waiting for the next selection change; part is null, so the self check lets it through.
		ISelection sel = getSite().getWorkbenchWindow().getSelectionService()
				.getSelection("com.pribevio.isz.views.nodeview");
		pageSelectionChanged(null, sel);
	}

	private TableColumn createColumn(final Table table, final String name,
			final int width) {
		// Each column is movable and wired to the shared sort listener, which must exist before
		// this is called.
		TableColumn col = new TableColumn(table, SWT.NULL);
		col.setText(name);
		col.setToolTipText(name);
		col.setMoveable(true);
		col.setWidth(width);
		col.addListener(SWT.Selection, sortListener);
		return col;
	}

	private void makeActions() {
		refreshAction = new Action() {
			@Override
			public void run() {
				contentProvider.refresh();
			}
		};
		refreshAction.setText(Messages.applidsView_action_refresh);
		refreshAction.setToolTipText(Messages.applidsView_action_refresh_tooltip);
		refreshAction.setImageDescriptor(Activator
				.getImageDescriptor("/icons/refresh.gif"));

		startAction = new Action() {
			@Override
			public void run() {
				Link link = (Link) ((IStructuredSelection) viewer.getSelection())
						.getFirstElement();
				startLink(link);
			}
		};
		startAction.setText(Messages.linksView_action_start);
		startAction.setToolTipText(Messages.linksView_action_start_tooltip);
		startAction.setImageDescriptor(Activator
				.getImageDescriptor("/icons/startLink.png"));
	}

	private void startLink(final Link link) {
		// Toggles the link: an active link is sent stop, any other start.
		String startit = (link.isActive() ? "stop" : "start");

		Request req = new Request(new StringBuilder(
				"setlink?node=").append(Messages.encode(node.getNode()))
				.append("&link=").append(Messages.encode(link.getName()))
				.append("&type=").append(startit).toString(),
				Request.REQ_COMMAND);

		node.getConnection().runRequest(req);
		// The links are queried again after the command so the state column can reflect it, and
		// the start action is re-evaluated.
		refreshAction.run();
		selectionChanged();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Items are removed before each showing and re-added by fillContextMenu.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(final IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering lets other contributions appear in this menu, with the viewer as selection
		// provider.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void fillContextMenu(final IMenuManager manager) {
		manager.add(startAction);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(final IMenuManager manager) {
		manager.add(refreshAction);
		manager.add(startAction);
	}

	private void fillLocalToolBar(final IToolBarManager manager) {
		manager.add(refreshAction);
		manager.add(new Separator());
		manager.add(startAction);
	}

	protected void selectionChanged() {
		Table table = viewer.getTable();

		// Start is enabled only for exactly one selected link that is neither local nor of sysplex
		// type, and only if the node grants startlink; the && leaves node unread when enabled is
		// already false.
		boolean enabled = (table.getSelectionCount() == 1);
		if (enabled) {
			Link link = (Link) ((IStructuredSelection) viewer.getSelection())
					.getFirstElement();
			if (link.isLocal() || link.getType().equals(TYPE_SYSPLEX)) {
				enabled = false;
			}
		}

		startAction.setEnabled(enabled
				&& node.checkAuth("startlink"));
	}

	private void hookPageSelection() {
		pageSelectionListener = new ISelectionListener() {
			public void selectionChanged(final IWorkbenchPart part,
					final ISelection selection) {
				pageSelectionChanged(part, selection);
			}
		};

		getSite().getPage().addPostSelectionListener(pageSelectionListener);
	}

	protected void pageSelectionChanged(final IWorkbenchPart part,
			final ISelection selection) {
		if (part == this) {
			return; // Do not stimulate myself.
		}

		if (!(selection instanceof IStructuredSelection)) {
			return;
		}

		IStructuredSelection sel = (IStructuredSelection) selection;
		// Only a single selected ISMNode is taken; the identical node as current input is ignored,
		// so reselecting it does not reload.
		if (sel.size() == 1) {
			Object obj = sel.getFirstElement();
			if (obj instanceof ISMNode && viewer.getInput() != obj) {
				viewer.setInput(obj);
				selectionChanged();
			}
		}
	}

	@Override
	public void dispose() {
		// This method applies whenever the view is closed.
		if (pageSelectionListener != null) {
			// The listener added in hookPageSelection is removed so a closed view gets no more
			// callbacks.
			getSite().getPage()
					.removePostSelectionListener(pageSelectionListener);
		}

		super.dispose();
	}

	/**
	 * This takes focus for the table viewer.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

}
