/*
 * An Eclipse view part that lists the sessions of one DDMember in a two-column table (session id
 * and display name). From it the user can filter, sort, add, copy, rename and delete sessions, and
 * open a parameters view for the selected session. createPartControl builds the table, actions and
 * filter controls; setInput then stores the member, registers with ModelController and feeds the
 * viewer. The inner content provider posts read and refresh commands to ModelController and reacts
 * to model amendments by refreshing or hiding the view. Action enablement comes from OlaAuth right
 * bits for the view type plus the table selection, and edits change the in-memory member and mark
 * it changed.
 */
package com.pribevio.isz.admin.views;

import com.pribevio.isz.AbstractTreeNode;
import com.pribevio.isz.ISMLog;
import com.pribevio.isz.admin.Activator;
import com.pribevio.isz.admin.DDMember;
import com.pribevio.isz.admin.IModelListener;
import com.pribevio.isz.admin.MemberAddCopyRenameDialog;
import com.pribevio.isz.admin.MemberSession;
import com.pribevio.isz.admin.MessageDisplayDialog;
import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ModelController;
import com.pribevio.isz.admin.ModelParameters;
import com.pribevio.isz.admin.OlaAuth;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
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
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class MemberSessionsView extends AbstractStatusViewPart implements
		SelectionListener, ModifyListener, IModelListener, ISessionsView, IInputValidator {
	public static final String ID = "com.pribevio.isz.admin.views.membersessionsview";

	private TableViewer viewer;
	private Action refreshAction;
	private Action sessionParametersAction;
	private Action doubleClickAction;
	private Action setFilterAction;
	private Action clearFilterAction;
	private Action addAction;
	private Action copyAction;
	private Action renameAction;
	private Action deleteAction;

	private Listener sortListener;

	private static final int KEY_COL_WIDTH = 100;
	private static final int SESSION_COL_WIDTH = 250;

	private static final int FILTER_WIDTH = 50;

	private IContributionItem filterTypeContribution;
	private IContributionItem filterValueContribution;

	private ViewContentProvider contentProvider;

	private ViewLabelProvider labelProvider;

	private Combo typeCombo;

	private Text filterText;
	/**
	 * Indexed by the type combo's selection index, so its order must match the combo items: index
	 * 0 (key number) gives "KEY" and index 1 (session) gives "APPLID". returnSessionsArray
	 * compares against "Key" ignoring case, so "KEY" filters on session id and "APPLID" on display
	 * name.
	 */
	private String[] filterType = { "KEY", "APPLID" };
	/**
	 * Null means no filter is applied; getFilterValue turns null into "*", which
	 * returnSessionsArray treats as match-all.
	 */
	private String filterValue;

	private ISelectionListener pageSelectionListener;

	/**
	 * First taken from the second dot-separated part of the secondary id in createPartControl,
	 * then replaced by the member type in setInput. It is used for OlaAuth lookups, the help id
	 * and dialog text.
	 */
	private String viewType;
	private String viewName;

	private DDMember ddMember;

	private ModelController modelController = ModelController.getInstance();

	/**
	 * Right bits captured once in setInput, and read only by the double-click action;
	 * selectionChanged looks the rights up afresh on each call.
	 */
	private int access = 0;

	private IPersistentPreferenceStore prefStore;

	/**
	 * Upper bounds checked by isValid: plain session numbers must be 1 to 999 and PF numbers 1 to
	 * 24.
	 */
	private static final int MAX_SESSION = 999;
	private static final int MAX_PFKEY = 24;

	public MemberSessionsView() {
		super(ID);
		// Each click on a column header cycles its sort state. The first click on a column sorts
		// ascending (UP) and a second click sorts descending (DOWN). A third click clears the sort
		// column with direction NONE. Clicking a different column starts again at ascending.
		// viewer.refresh reapplies MemberSessionSorter, which reads these table settings.
		sortListener = new Listener() {
			public void handleEvent(Event e) {
				// determine new sort column and direction
				final Table table = viewer.getTable();
				final TableColumn currentColumn = (TableColumn) e.widget;
				int dir = SWT.UP;
				if (table.getSortColumn() == currentColumn) {
					if (table.getSortDirection() == SWT.UP) {
						dir = SWT.DOWN;
					} else {
						// With no sort column, MemberSessionSorter finds no matching index and
						// returns 0 for every pair, so rows keep the content provider's order.
						table.setSortColumn(null);
						dir = SWT.NONE;
					}
				} else {
					table.setSortColumn(currentColumn);
				}
				// sort the data based on column and direction
				table.setSortDirection(dir);
				// update data displayed in table
				viewer.refresh();
			}
		};
		// Used by confirmDelete to read and persist the "confirmSessionDelete" flag.
		prefStore = (IPersistentPreferenceStore) Activator.getDefault().getPreferenceStore();

	}

	/*
	 * The content provider class is responsible for providing the sessions of
	 * the member to the view, optionally filtered by key or session name.
	 */

	class ViewContentProvider implements IStructuredContentProvider, IModelListener {
		/**
		 * Once set by modelAmended, getElements shows deadViewText and supplies no rows.
		 * modelAmended also returns early from then on, so the flag is never cleared for the life
		 * of this provider.
		 */
		private boolean deadView = false;

		private String deadViewText = Messages.memberSessionsView_dd_member_does_not_exist;

		/**
		 * Registers with the model controller so modelAmended receives command results; dispose
		 * removes the registration when the viewer disposes the provider.
		 */
		protected ViewContentProvider() {
			modelController.addModelListener(this);
		}

		public Object[] getElements(Object inputElement) {
			if (deadView) {
				MemberSessionsView.this.setContentDescription(deadViewText);
				return null;
			}
			
			// No combo selection (index -1) gives a null type, which returnSessionsArray treats as
			// unfiltered even when filter text was applied.
			String filterPart = (typeCombo.getSelectionIndex() >= 0) ? 
					filterType[typeCombo.getSelectionIndex()] : null;
			// The rows always come from ddMember, not from inputElement, so setInput(member) and
			// setInput(member.getDisplaySessions()) yield the same content.
			return returnSessionsArray(ddMember, filterValue, filterPart);
		}
		
		/**
		 * Returns the member's display sessions unchanged when the filter is "*", null or has no
		 * type. Otherwise it keeps each session whose id (type "Key", any case) or display name
		 * (any other type) passes wildCardMatch. The filtered result is a plain Object array, not
		 * a MemberSession array.
		 */
		public Object[] returnSessionsArray(DDMember inputDDMember, String filter, 
				String inputFilterType) {

			if ("*".equals(filter) || filter == null || inputFilterType == null) {
				return inputDDMember.getDisplaySessions();
			}

			List<MemberSession> filteredSessionsList = 
					new ArrayList<MemberSession>();

			MemberSession allSessionsArray[] = inputDDMember.getDisplaySessions();

			for (int i = 0; i < allSessionsArray.length; i++) {
				// process each session 
				String sessionAttribute = null;
				// see if it's a session we want to keep
				// get the text for the required attribute
				if ("Key".equalsIgnoreCase(inputFilterType)) {
					sessionAttribute = allSessionsArray[i].getId();
				} else {
					sessionAttribute = allSessionsArray[i].getDisplayName();
				}
				// do a wildcard match for the filter and the text we just got for the attribute 
				if(wildCardMatch(sessionAttribute, filter)) {
				// if we match it's a session we want to keep
					filteredSessionsList.add(allSessionsArray[i]);
				}
			}
			return filteredSessionsList.toArray();
		}		
		
		
		/**
		 * When the input is changed, we make a command on the queue to read the
		 * info for the view.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {

			if (!deadView) {
				MemberSessionsView.this.setContentDescription(Messages.memberSessionsView_loading);
				if (ddMember != null) {
					if (ddMember.getReadDate() == null) {
						readMember();
					}

					if (ddMember.getReadDate() != null) {
						String message = NLS.bind(
								Messages.memberSessionsView_member_sessions_read, ddMember.getReadDate(), ddMember
										.getReadTime());
						MemberSessionsView.this.setContentDescription(message);
					}
				}
			}

		}

		/**
		 * Posts a "refresh" of "sessions" for ddMember, carrying the current filter value ("*"
		 * when none is set). The result arrives later through modelAmended, and ddMember must
		 * already have been set by setInput.
		 */
		public void refresh() {
			ModelParameters modelParameters = new ModelParameters(ddMember.getMemberType(), null, ddMember, null,
					"refresh", "sessions", null, getFilterValue());
			modelController.postCommand(modelParameters);
		}

		/**
		 * Does nothing once the view is dead; otherwise it shows the loading text and queues a
		 * "read" of "member details" for ddMember.
		 */
		public void readMember() {
			if (!deadView) {
				MemberSessionsView.this.setContentDescription(Messages.memberSessionsView_loading);
				ModelParameters modelParameters = new ModelParameters(ddMember.getMemberType(), null, ddMember, null,
						"read", "member details", null, getFilterValue());
				modelController.postCommand(modelParameters);
			}
		}

		/**
		 * Queues a "delete" of "sessions" built from the view's ddMember.
		 */
		public void delete(DDMember member) {
			ModelParameters modelParameters = new ModelParameters(ddMember.getMemberType(), null, ddMember, null,
					"delete", "sessions", null, null);
			modelController.postCommand(modelParameters);
		}

		public void dispose() {
			modelController.removeModelListener(this);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.pribevio.isz.admin.IModelListener#modelAmended(java.lang.String,
		 *      com.pribevio.isz.admin.ModelParameters)
		 */
		public void modelAmended(String error, ModelParameters inputMP) {
		
			// Events are ignored until a member has been set, and all events are ignored once the
			// view is dead.
			if (ddMember == null || deadView) {
				return;
			}

			deadView = false;

			// check for something that kills the view, and hide the view if it's found
			if (checkView(inputMP)) {
				deadView = true;
				getViewSite().getPage().hideView(MemberSessionsView.this);
			}

			// check for something that affects the viewer
			if (modelController.checkMemberRead(inputMP, ddMember)) {
				// it does, so refresh the viewer
				viewer.refresh();
			} else {
				return;
			}

			// On error the description shows the error text instead of the read time, and the
			// action enablement is still recomputed.
			if (error != null) {
				// the viewer was in error, so stop here
				setContentDescription(error);
				selectionChanged();
				return;
			}

			if (ddMember.getReadDate() != null) {
				String message = NLS.bind(Messages.memberSessionsView_member_sessions_read, ddMember
						.getReadDate(), ddMember.getReadTime());
				setContentDescription(message);
			}

			selectionChanged();

		}

	}

	/**
	 * Returns true, meaning close the view, when the member went missing after a refresh, was
	 * deleted or renamed from this side, or checkMemberAmendedSinceLastRead reports "AMENDED" (any
	 * case). "NOT_AMENDED" and any other result keep the view open.
	 */
	private boolean checkView(ModelParameters mp) {
		String readResult;
		// check if our member was missing after a refresh
		if (modelController.checkMemberMissingAfterRefresh(mp, ddMember)) {
			return true;
		}

		// check if our member was deleted or renamed by us
		if (modelController.checkMemberDeletedOrRenamedByUs(mp, ddMember)) {
			return true;
		}

		// check if our member was amended since it was last read
		readResult = modelController.checkMemberAmendedSinceLastRead(mp, ddMember);

		if ("NOT_AMENDED".equalsIgnoreCase(readResult)) {
			return false;
		} else if ("AMENDED".equalsIgnoreCase(readResult)) {
			return true;
		}
		return false;
	}

	/**
	 * Column 0 shows the session id and column 1 the display name; these indexes match the
	 * creation order of the columns in createPartControl.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object obj, int index) {
			MemberSession memberSession = (MemberSession) obj;
			String value = null;
			switch (index) {
			case 0:
				value = memberSession.getId();
				break;
			case 1:
				value = memberSession.getDisplayName();
				break;
			default:
				value = null;
			}
			return value;
		}

		public Image getColumnImage(Object obj, int index) {
			MemberSession session = (MemberSession) obj;
			Image img = null;
			switch (index) {
			// Only the first column carries an image: the modified icon while the session reports
			// isChanged.
			case 0:
				// object has changed
				if (session.isChanged()) {
					img = Activator.getDefault().getImage("/icons/modified.png");
				} else {
					img = null;
				}
				break;
			default:
				img = null;
			}
			return img;
		}

		public Image getImage(Object obj) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}
	}

	/**
	 * Finds the creation index of the sort column. SWT getColumn uses creation order even after
	 * columns are moved, so the index matches the label provider. The two rows' column text is
	 * then compared as plain strings and negated for DOWN. Because the comparison is on strings,
	 * "10" sorts before "9" unless both have the same width. With no sort column the loop ends at
	 * the column count and the result is 0.
	 */
	class MemberSessionSorter extends ViewerSorter {
		public int compare(Viewer v, Object e1, Object e2) {
			int returnValue = 0;
			final Table table = ((TableViewer) v).getTable();
			final TableColumn sortCol = table.getSortColumn();
			int index = 0;
			for (int numCols = table.getColumnCount(); index < numCols; index++) {
				if (sortCol == table.getColumn(index)) {
					break;
				}
			}
			if (index < table.getColumnCount()) {
				returnValue = labelProvider.getColumnText(e1, index).compareTo(
						labelProvider.getColumnText(e2, index));
				if (table.getSortDirection() == SWT.DOWN) {
					returnValue = returnValue * -1;
				}
			}
			return returnValue;
		}
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {

		// The secondary id must hold at least two dot-separated parts; for example "a.b" gives a
		// view type of "b", while null or a single part leaves viewType null.
		String typeName = getViewSite().getSecondaryId();
		if (typeName != null) {
			String[] typeNameArray = typeName.split("\\.");
			if (typeNameArray.length >= 2)
				viewType = typeNameArray[1];
		}
		setPartName(Messages.memberSessionsView_sessions);
		setContentDescription(Messages.memberSessionsView_loading);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0; 
		
		parent.setLayout(layout);

		// Create Table
		Table sessionsTable = new Table(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		sessionsTable.setHeaderVisible(true);
		sessionsTable.setLinesVisible(true);

		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;

		sessionsTable.setLayoutData(gridData);

		// Create Viewer
		viewer = new TableViewer(sessionsTable);
		// The content provider is created, and so registered as a model listener, before the
		// view-type check, so even an invalid view holds that registration.
		contentProvider = new ViewContentProvider();
		viewer.setContentProvider(contentProvider);
		labelProvider = new ViewLabelProvider();
		viewer.setLabelProvider(labelProvider);
		viewer.setSorter(new MemberSessionSorter());

		// Without a view type the view shows an invalid-view notice and stops. No drag support,
		// columns, actions, filter controls, menus or toolbar are created.
		if (viewType == null) {
			setTitleImage(null);
			setPartName(Messages.memberSessionsView_invalid_view);
			setContentDescription(Messages.memberSessionsView_please_close_this_view);
			return;
		}

		// set up transfer 
		if (OlaAuth.testAuth(viewType, OlaAuth.ACDSESS)) {
			Transfer[] transfers = new Transfer[] {SessionTransfer.getInstance()};
			viewer.addDragSupport(DND.DROP_COPY, transfers, new SessionDragListener(viewer));
		}
		
		// set up columns
		createColumn(sessionsTable, Messages.memberSessionsView_key_number, KEY_COL_WIDTH);
		createColumn(sessionsTable, Messages.memberSessionsView_session, SESSION_COL_WIDTH);

		// register context help ids
		if (viewType != null) {
			// For example, a view type of "USER" gives the help id
			// "com.pribevio.isz.admin.userSessionView".
			String helpID = "com.pribevio.isz.admin." + viewType.toLowerCase() + "SessionView";
			PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(), helpID);
		}
		
		// Actions and filter contributions must exist before selectionChanged sets their enabled
		// state and before contributeToActionBars adds them to the menus and toolbar.
		makeActions();
		makeFilters();

		// adds a selection listener to disable buttons when appropriate
		SelectionListener selListener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				selectionChanged();
			}

			public void widgetSelected(SelectionEvent e) {
				selectionChanged();
			}
		};
		sessionsTable.addSelectionListener(selListener);

		selectionChanged();

		hookContextMenu();

		hookDoubleClickAction();

		contributeToActionBars();
	}

	/**
	 * Each column can be dragged to a new position, shows its header text as a tooltip, and cycles
	 * sorting through sortListener when its header is clicked.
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

	private void hookContextMenu() {
		// The menu is emptied and rebuilt by fillContextMenu each time it opens. Registering it
		// with the site lets other plug-ins add entries at the MB_ADDITIONS separator.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MemberSessionsView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * Copy, rename, delete and session parameters need exactly one selected row, while add needs
	 * only the ACDSESS right. For example, with only DISPLAY and one selected row, refresh and
	 * session parameters are enabled and the four edit actions are disabled.
	 */
	protected void selectionChanged() {

		Table table = viewer.getTable();

		boolean sel = (table.getSelectionCount() == 1);
		
		int auth = OlaAuth.getAuth(viewType);
		
		// The DISPLAY right allows display and refresh; the ACDSESS right allows add, copy,
		// rename and delete.
		boolean disp = ((auth & OlaAuth.DISPLAY) != 0);
		boolean addCopyDelete = ((auth & OlaAuth.ACDSESS) != 0);

		refreshAction.setEnabled(disp);
		addAction.setEnabled(addCopyDelete);
		copyAction.setEnabled(sel && addCopyDelete);
		renameAction.setEnabled(sel && addCopyDelete);
		deleteAction.setEnabled(sel && addCopyDelete);
		sessionParametersAction.setEnabled(sel && disp);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(addAction);
		manager.add(copyAction);
		manager.add(renameAction);
		manager.add(deleteAction);
		manager.add(new Separator());
		manager.add(sessionParametersAction);
	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(addAction);
		manager.add(copyAction);
		manager.add(renameAction);
		manager.add(deleteAction);
		manager.add(new Separator());
		manager.add(sessionParametersAction);
		// Other plug-ins can contribute their actions here
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	/**
	 * The toolbar holds the same edit and parameter actions as the menus, followed by the filter
	 * type combo, filter text and the apply and clear filter actions.
	 */
	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(addAction);
		manager.add(copyAction);
		manager.add(renameAction);
		manager.add(deleteAction);
		manager.add(sessionParametersAction);
		manager.add(new Separator());
		manager.add(filterTypeContribution);
		manager.add(filterValueContribution);
		manager.add(setFilterAction);
		manager.add(clearFilterAction);
	}

	private void makeActions() {
		makeRefreshAction();
		makeSessionParametersAction();
		makeDoubleClickAction();
		makeSetFilterAction();
		makeClearFilterAction();
		makeAddAction();
		makeCopyAction();
		makeRenameAction();
		makeDeleteAction();
	}

	private void makeDoubleClickAction() {
		// Calls run directly, so the check here stands in for the enabled state: a member must be
		// set and the rights captured in setInput must include DISPLAY.
		doubleClickAction = new Action() {
			public void run() {
				// double clicking equates to selecting a parameter to view, if present...
				if (ddMember != null &&
						(access & OlaAuth.DISPLAY) != 0) {
					sessionParametersAction.run();
				}

			}
		};
	}

	private void makeSessionParametersAction() {
		sessionParametersAction = new Action() {
			private String secondaryId;

			public void run() {
				MemberSession memberSession = getSelectedSession();
				if (memberSession != null) {
					try {
						// The secondary id is memberName.sessionId, for example "ABC.001", so each
						// member and session pair opens its own parameters view instance, or
						// reactivates the one already open.
						secondaryId = ddMember.getMemberName() + "." + memberSession.getId();
						SessionParametersView view = (SessionParametersView) getSite().getPage().showView(
								"com.pribevio.isz.admin.views.sessionparametersview", secondaryId, IWorkbenchPage.VIEW_ACTIVATE);

						view.setInput(ddMember, memberSession);

					} catch (PartInitException e) {
						ISMLog.logError(Messages.memberSessionsView_failed_to_create, e);
					}
				}
			}
		};
		sessionParametersAction.setText(Messages.memberSessionsView_session_parameters);
		sessionParametersAction.setToolTipText(Messages.memberSessionsView_session_parameters);
		sessionParametersAction.setImageDescriptor(Activator.getImageDescriptor("/icons/sessionparms.png"));
		sessionParametersAction.setEnabled(false);
	}

	/**
	 * Returns null when nothing is selected; with several rows selected only the first is used.
	 */
	private MemberSession getSelectedSession() {
		return (MemberSession) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	private void makeRefreshAction() {
		// Shows the loading text, then queues a refresh; the rows and description are updated when
		// modelAmended receives the result.
		refreshAction = new Action() {
			public void run() {
				MemberSessionsView.this.setContentDescription(Messages.memberSessionsView_loading);
				contentProvider.refresh();
			}
		};
		refreshAction.setText(Messages.memberSessionsView_refresh);
		refreshAction.setToolTipText(Messages.memberSessionsView_refresh);
		refreshAction.setImageDescriptor(Activator.getImageDescriptor("/icons/refresh.png"));
		refreshAction.setEnabled(false);
	}

	/**
	 * Like the other edit actions, add starts disabled and is enabled only by selectionChanged.
	 */
	protected void makeAddAction() {
		addAction = new Action() {
			public void run() {
				MemberSessionsView.this.addSession();
			}
		};
		addAction.setText(Messages.memberSessionsView_add_session);
		addAction.setToolTipText(Messages.memberSessionsView_add_session);
		addAction.setImageDescriptor(Activator.getImageDescriptor("/icons/add.png"));
		addAction.setEnabled(false);
	}

	protected void makeCopyAction() {
		copyAction = new Action() {
			public void run() {
				MemberSessionsView.this.copySession();
			}
		};
		copyAction.setText(Messages.memberSessionsView_copy_session);
		copyAction.setToolTipText(Messages.memberSessionsView_copy_session);
		copyAction.setImageDescriptor(Activator.getImageDescriptor("/icons/copy.png"));
		copyAction.setEnabled(false);

	}

	protected void makeRenameAction() {
		renameAction = new Action() {
			public void run() {
				MemberSessionsView.this.renameSession();
			}
		};
		renameAction.setText(Messages.memberSessionsView_rename_session);
		renameAction.setToolTipText(Messages.memberSessionsView_rename_session);
		renameAction.setImageDescriptor(Activator.getImageDescriptor("/icons/rename.png"));
		renameAction.setEnabled(false);
	}

	protected void makeDeleteAction() {
		deleteAction = new Action() {
			public void run() {
				MemberSessionsView.this.deleteSession();
			}
		};
		deleteAction.setText(Messages.memberSessionsView_delete_session);
		deleteAction.setToolTipText(Messages.memberSessionsView_delete_session);
		deleteAction.setImageDescriptor(Activator.getImageDescriptor("/icons/delete.png"));
		deleteAction.setEnabled(false);
	}

	private void addSession() {

		MemberAddCopyRenameDialog dlg = new MemberAddCopyRenameDialog(viewer.getTable().getShell(), true, "Add",
				ddMember);
		if (dlg.open() != Window.OK) {
			return;
		}

		String formattedSessionName = UserSessionsPage.addLeadingZeros(
				dlg.getTypedMemberName().toUpperCase());

		MemberSession sess = null;

		for (MemberSession s : ddMember.getSessions()) {
			if (s.getSessNum() == 0) {
				// got a base session
				sess = s;
				break;
			}
		}

		if (sess != null) {
			MemberSession newSess = sess.clone(ddMember, formattedSessionName);
			newSess.setId(formattedSessionName);
			ddMember.addSession(newSess);
			newSess.setAdded(true);

			ddMember.sessionChanged(true);

			viewer.setInput(ddMember.getDisplaySessions());
		}
		else {
			MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					Messages.memberSessionsView_warning, Messages.memberSessionsView_base_session_not_present);
		}
	}

	/**
	 * Copies the selected session under the upper-cased, zero-padded name typed in the dialog,
	 * marks the member changed and reloads the rows; with no selection, or if the dialog is
	 * cancelled, nothing happens.
	 */
	private void copySession() {

		MemberSession session = getSelectedSession();

		if (session == null) {
			return;
		}

		MemberAddCopyRenameDialog dlg = new MemberAddCopyRenameDialog(viewer.getTable().getShell(), true, "Copy",
				ddMember, session);
		if (dlg.open() != Window.OK) {
			return;
		}

		String formattedSessionName = UserSessionsPage.addLeadingZeros(
				dlg.getTypedMemberName().toUpperCase());

		ddMember.copySession(session, formattedSessionName);

		ddMember.sessionChanged(true);

		viewer.setInput(ddMember.getDisplaySessions());

	}

	private void renameSession() {

		MemberSession session = getSelectedSession();

		if (session == null) {
			return;
		}

		// make sure session's associated parameter view is not open
		if (!modelController.checkOpenViewController(session)) {

			MemberAddCopyRenameDialog dlg = new MemberAddCopyRenameDialog(viewer.getTable().getShell(), true,
					"Rename", ddMember, session);
			if (dlg.open() != Window.OK) {
				return;
			}

			String formattedSessionName = UserSessionsPage.addLeadingZeros(dlg.getTypedMemberName().toUpperCase());

			ddMember.renameSession(session, formattedSessionName);

			ddMember.sessionChanged(true);

			// A refresh is enough here, because getElements always rereads ddMember's display
			// sessions.
			viewer.refresh();
		} else {
			openCloseWindowsDialog(session, Messages.memberSessionsView_rename);

		}
	}

	private void deleteSession() {

		MemberSession session = getSelectedSession();

		// Deletion follows the same rule as rename: it is refused while the session's parameters
		// view is open, and it needs a confirmation from confirmDelete.
		if (!modelController.checkOpenViewController(session)) {

			if (confirmDelete(session)) {

				ddMember.removeSession(session);

				ddMember.sessionChanged(true);

				viewer.setInput(ddMember.getDisplaySessions());

			}

		} else {
			openCloseWindowsDialog(session, Messages.memberSessionsView_delete);

		}

	}

	/**
	 * While the "confirmSessionDelete" preference is true, a dialog shows the view type, member
	 * name and session id, and only OK confirms. If the user confirms and ticks the no-more box,
	 * the preference is set false and saved, so later deletes skip the dialog. When the preference
	 * is false, the method returns true at once.
	 */
	boolean confirmDelete(MemberSession session) {

		boolean ret = true;

		if (prefStore.getBoolean("confirmSessionDelete")) { //$NON-NLS-1$
			// want to get confirmation
			String deleteHelpID = "memberDeleteSessionDialog";

			String[] textBodyLinesArray = new String[5];

			String header = Messages.memberSessionsView_delete_session2;
			textBodyLinesArray[0] = NLS.bind(Messages.memberSessionsView_type, viewType.toUpperCase());
			textBodyLinesArray[1] = NLS.bind(Messages.memberSessionsView_name, viewName);
			textBodyLinesArray[2] = NLS.bind(Messages.memberSessionsView_session_name, session.getId());
			textBodyLinesArray[3] = Messages.memberSessionsView_are_you_sure;
			textBodyLinesArray[4] = " ";

			MessageDisplayDialog dlg = new MessageDisplayDialog(viewer.getTable().getShell(), header, true, textBodyLinesArray,
					deleteHelpID);

			dlg.showNoMore();

			ret = dlg.open() == Window.OK;

			if (ret && dlg.getNoMore()) {
				prefStore.setValue("confirmSessionDelete", false);
				// save the pref store
				try {
					prefStore.save();
				} catch (IOException e) {
				}
			}

		}

		return ret;
	}

	private void makeClearFilterAction() {
		// Enabled only by setFilter, and switched off again by clearFilter.
		clearFilterAction = new Action() {
			public void run() {
				MemberSessionsView.this.clearFilter();
			}
		};
		clearFilterAction.setText(Messages.memberSessionsView_clear_filter);
		clearFilterAction.setToolTipText(Messages.memberSessionsView_remove_filter);
		clearFilterAction.setImageDescriptor(Activator.getImageDescriptor("/icons/clear.png"));
		clearFilterAction.setEnabled(false);
	}

	private void makeSetFilterAction() {
		// Enabled by modifyText or widgetSelected once a filter type is chosen and the text is not
		// blank; setFilter switches it off again.
		setFilterAction = new Action() {
			public void run() {
				MemberSessionsView.this.setFilter();
			}
		};
		setFilterAction.setText(Messages.memberSessionsView_apply_filter);
		setFilterAction.setToolTipText(Messages.memberSessionsView_filter_sessions);
		setFilterAction.setImageDescriptor(Activator.getImageDescriptor("/icons/run.png"));
		setFilterAction.setEnabled(false);
	}

	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	/**
	 * The combo and text are created lazily when the toolbar builds these contributions, so
	 * typeCombo and filterText stay null until then. The combo's item order must stay in line with
	 * the filterType array.
	 */
	private void makeFilters() {

		filterTypeContribution = new ControlContribution("filter.type") {
			protected Control createControl(Composite parent) {

				typeCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
				typeCombo.add(Messages.memberSessionsView_key_number);
				typeCombo.add(Messages.memberSessionsView_session);
				typeCombo.pack();
				typeCombo.addSelectionListener(MemberSessionsView.this);
				return typeCombo;
			}
		};

		filterValueContribution = new ControlContribution("filter.value") {
			protected Control createControl(Composite parent) {
				filterText = new Text(parent, SWT.BORDER);
				filterText.addModifyListener(MemberSessionsView.this);
				return filterText;
			}

			protected int computeWidth(Control control) {
				return FILTER_WIDTH;
			}
		};

	}

	/**
	 * Stores the raw, untrimmed text and refreshes the viewer, so getElements reapplies the
	 * filter. Apply stays off until the text or type changes again.
	 */
	private void setFilter() {

		setFilterValue(filterText.getText());
		setFilterAction.setEnabled(false);
		clearFilterAction.setEnabled(true);
		viewer.refresh();
	}

	/**
	 * Emptying the text fires modifyText, but the blank text leaves apply off. The combo is then
	 * deselected and the filter reset to null, so the refresh shows every session.
	 */
	private void clearFilter() {
		clearFilterAction.setEnabled(false);
		filterText.setText(""); //$NON-NLS-1$
		typeCombo.deselectAll();
		setFilterValue(null);
		viewer.refresh();
	}

	/**
	 * Only switches apply on; setFilter and clearFilter are what leave it off afterwards.
	 */
	public void modifyText(ModifyEvent e) {

		if (e.widget.equals(filterText)) {
			// if a type was selected, and there is something in the filter
			// -- enable the apply button
			if (typeCombo.getSelectionIndex() >= 0 && filterText.getText().trim().length() > 0) {
				setFilterAction.setEnabled(true);
			}
		}

	}

	/**
	 * @param filterValue
	 *            the filterValue to set
	 */
	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}


	/**
	 * @return the filterValue, or "*" if none is set
	 */
	public String getFilterValue() {
		return (filterValue == null) ? "*" : filterValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {

		// Choosing a filter type switches apply on when text is already present, mirroring
		// modifyText for the opposite order of input.
		if (e.getSource().equals(typeCombo)) {
			// if something was typed into the filter text
			// -- enable the apply button
			if (filterText.getText().trim().length() > 0) {
				setFilterAction.setEnabled(true);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);

	}

	/**
	 * Ignores selections from this view, non-structured selections and anything but a single
	 * AbstractTreeNode. A new node becomes the viewer input, but the rows still come from ddMember
	 * because getElements reads that field.
	 */
	protected void pageSelectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part == this) {
			return;
		}

		if (!(selection instanceof IStructuredSelection)) {
			return;
		}

		IStructuredSelection sel = (IStructuredSelection) selection;

		if (sel.size() == 1) {
			Object obj = sel.getFirstElement();
			if (obj instanceof AbstractTreeNode) {
				if (viewer.getInput() != obj) {
					viewer.setInput(obj);
					selectionChanged();
				}
			}
		}
	}

	/**
	 * Unregisters from the view controller only if setInput registered a member, and removes the
	 * page selection listener only if one was stored.
	 */
	public void dispose() {

		if (ddMember != null) {
			modelController.removeFromViewController(this, ddMember, null);
		}

		if (pageSelectionListener != null) {
			getSite().getPage().removePostSelectionListener(pageSelectionListener);
		}
		super.dispose();
	}

	/**
	 * An error text on the node takes precedence. Otherwise a refresh date of epoch time 0 shows
	 * the loading text, and any other date is shown in the default locale's date-time format.
	 */
	void updateContent(AbstractTreeNode newNode) {
		String content = newNode.getError();
		if (content == null) {
			// A refresh time of 0 means the node has not been read yet. Once it has been read, the
			// time shown is the node's refresh time.
			if (newNode.getRefreshDate().getTime() == 0) {
				content = Messages.memberSessionsView_loading;
			} else {
				content = NLS.bind(Messages.memberSessionsView_member_sessions,
						SimpleDateFormat.getDateTimeInstance().format(newNode.getRefreshDate()));
			}
		}

		setContentDescription(content);
	}

	/**
	 * Needs createPartControl to have run, since it uses the viewer. The access bits are taken
	 * with the view type from the secondary id, before viewType is replaced by the member type.
	 * Setting the viewer input triggers inputChanged, which may queue a read of the member. The
	 * changed indicator is switched on if the member already has unsaved changes.
	 */
	public void setInput(DDMember inputMember) {
		ddMember = inputMember;

		access = OlaAuth.getAuth(viewType);
		
		modelController.addToViewController(this, ddMember, null);

		viewer.setInput(inputMember);

		viewType = ddMember.getMemberType();
		setPartName(NLS.bind(Messages.memberSessionsView_type_member_sessions, viewType
				.toUpperCase(), inputMember.getMemberName()));
		viewName = inputMember.getMemberName();

		if (ddMember.isChanged()) {
			setIndicator(true);
		}

	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Builds a four-line warning naming the view type, member name, session id and the blocked
	 * action, and waits for the dialog to close.
	 */
	void openCloseWindowsDialog(MemberSession session, String actionType) {

		String[] bindArray = new String[3];
		String[] textBodyLinesArray = new String[4];

		String header = Messages.memberSessionsView_warning;
		bindArray[0] = viewType.toUpperCase();
		bindArray[1] = viewName;
		bindArray[2] = session.getId();
		textBodyLinesArray[0] = NLS.bind(Messages.memberSessionsView_session_type_member_id, bindArray);
		textBodyLinesArray[1] = Messages.memberSessionsView_please_close_any_session_parameter;
		textBodyLinesArray[2] = NLS.bind(Messages.memberSessionsView_session_before_action, actionType);
		textBodyLinesArray[3] = " ";

		MessageDisplayDialog dlg = new MessageDisplayDialog(viewer.getTable().getShell(), header, false,
				textBodyLinesArray, null);

		if (dlg.open() != Window.OK) {
			return;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pribevio.isz.admin.IModelListener#modelAmended(java.lang.String,
	 *      com.pribevio.isz.admin.ModelParameters)
	 */
	public void modelAmended(String inputError, ModelParameters mp) {

		if (ddMember == null) {
			return;
		}

		if ("set indicator".equalsIgnoreCase(mp.getCommand()) && ddMember.getMemberType().equalsIgnoreCase(mp.getType())
				&& ddMember.getMemberName().equalsIgnoreCase(mp.getMemberName())) {
			boolean ind = false;
			if ("ON".equalsIgnoreCase(mp.getCommandType())) {
				ind = true;
			}
			setIndicator(ind);
		} else if ("viewer refresh".equalsIgnoreCase(mp.getCommand())
				&& ("session".equalsIgnoreCase(mp.getCommandType()) || "session parameter"
						.equalsIgnoreCase(mp.getCommandType())) && ddMember.getMemberType().equalsIgnoreCase(mp.getType())
				&& ddMember.getMemberName().equalsIgnoreCase(mp.getMemberName())) {
			viewer.setInput(ddMember.getDisplaySessions());
		} else if ("force refresh".equalsIgnoreCase(mp.getCommand()) && ddMember.getMemberType().equalsIgnoreCase(mp.getType())
				&& ddMember.getMemberName().equalsIgnoreCase(mp.getMemberName())) {
			boolean ind = false;
			if ("ON".equalsIgnoreCase(mp.getCommandType())) {
				ind = true;
			}
			setIndicator(ind);
			viewer.refresh();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IInputValidator#isValid(java.lang.String)
	 */
	public String isValid(String newText) {
		if (newText.length() == 0) {
			return "";
		}

		String msg = null;

		int number = 0;
		// session must be a number e.g. "23" or "pf23"

		if (newText.toUpperCase().startsWith("PF")) {
			String pfNum = newText.substring(2);
			try {
				number = Integer.parseInt(pfNum);
				if (number < 1 || number > MAX_PFKEY) {
					msg = Messages.memberSessionsView_invalid_session_id;
				}
			} catch (NumberFormatException e) {
				msg = Messages.memberSessionsView_invalid_session_id;
			}
		} else {
			try {
				number = Integer.parseInt(newText);
				if (number < 1 || number > MAX_SESSION) {
					msg = Messages.memberSessionsView_invalid_session_id;
				}
			} catch (NumberFormatException e) {
				msg = Messages.memberSessionsView_invalid_session_id;
			}
		}

		if (msg == null) {
			// see if there is one already with the input name
			for (MemberSession sess : ddMember.getSessions()) {
				if (number == sess.getSessNum()) {
					msg = Messages.memberSessionsView_duplicate_session_number;
					break;
				}
			}
		}

		return msg;
	}

}
