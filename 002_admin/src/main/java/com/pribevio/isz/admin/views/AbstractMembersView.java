/*
 * Abstract Eclipse workbench view that lists the members of one member type (viewType) in a
 * single-column table and lets the user refresh, read, add, copy, rename, delete, save and
 * activate them. Each server operation is sent as a ModelParameters command to the shared
 * ModelController. Results come back through modelAmended callbacks on the inner content provider
 * and on the view itself, which reload the table and update the status text and the changed-member
 * indicator. Action enablement is recomputed from the OlaAuth permission bit mask and the current
 * single-row selection whenever either may change. A toolbar filter narrows the list on the
 * client, and sysplex switch notifications clear the view; those arriving before createPartControl
 * finishes are stored and replayed at its end.
 */
package com.pribevio.isz.admin.views;

import com.pribevio.isz.AbstractTreeNode;
import com.pribevio.isz.ConnectionManager;
import com.pribevio.isz.ISMLog;
import com.pribevio.isz.ISMNode;
import com.pribevio.isz.ISwitchSysplexListener;
import com.pribevio.isz.admin.AbstractMember;
import com.pribevio.isz.admin.Activator;
import com.pribevio.isz.admin.DDMember;
import com.pribevio.isz.admin.GroupMember;
import com.pribevio.isz.admin.IModelListener;
import com.pribevio.isz.admin.MemberAddCopyRenameDialog;
import com.pribevio.isz.admin.MessageDisplayDialog;
import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ModelController;
import com.pribevio.isz.admin.ModelParameters;
import com.pribevio.isz.admin.OlaAuth;
import com.pribevio.isz.admin.ParameterConfigController;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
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
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Subclasses supply the type name, parameters icon, view ID and help context through the
 * constructor. The view itself listens to the filter combo (SelectionListener), the filter text
 * (ModifyListener) and connection changes (ISwitchSysplexListener).
 */
public abstract class AbstractMembersView extends AbstractStatusViewPart implements SelectionListener, ModifyListener, ISwitchSysplexListener {
	private TableViewer viewer;
	protected Action groupListsAction;
	protected Action refreshAction;
	protected Action readMemberAction;
	protected Action saveMemberAction;
	protected Action activateMemberAction;
	protected Action saveAndActivateMemberAction;
	protected Action messageLogAction;
	protected Action deleteAction;
	protected Action addAction;
	protected Action copyAction;
	protected Action renameAction;
	protected Action memberParametersAction;
	protected Action memberSessionsAction;
	private Action doubleClickAction;
	protected Action setFilterAction;
	protected Action clearFilterAction;
	private Listener sortListener;
	public static final String GROUP_LISTS_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.grouplistsaction"; //$NON-NLS-1$
	public static final String REFRESH_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.refreshaction"; //$NON-NLS-1$
	public static final String READ_MEMBER_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.readmemberaction"; //$NON-NLS-1$
	public static final String SAVE_MEMBER_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.savememberaction";  //$NON-NLS-1$
	public static final String ACTIVATE_MEMBER_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.activatememberaction";  //$NON-NLS-1$
	public static final String SAVE_AND_ACTIVATE_MEMBER_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.saveandactivatememberaction"; //$NON-NLS-1$
	public static final String MESSAGE_LOG_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.messagelogaction"; //$NON-NLS-1$
	public static final String DELETE_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.deleteaction"; //$NON-NLS-1$
	public static final String ADD_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.addaction"; //$NON-NLS-1$
	public static final String COPY_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.copyaction"; //$NON-NLS-1$
	public static final String RENAME_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.renameaction"; //$NON-NLS-1$
	public static final String MEMBER_PARAMETERS_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.memberparametersaction"; //$NON-NLS-1$
	public static final String MEMBER_SESSIONS_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.membersessionsaction"; //$NON-NLS-1$
	public static final String DOUBLE_CLICK_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.doubleclickaction"; //$NON-NLS-1$
	public static final String SET_FILTER_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.setfilteraction"; //$NON-NLS-1$
	public static final String CLEAR_FILTER_ACTION_ID = "com.pribevio.isz.admin.views.abstractmembersview.clearfilteraction"; //$NON-NLS-1$
	private String helpID;
	/**
	 * Initial width in pixels of the member column; FILTER_WIDTH is the fixed width returned for
	 * the filter text box in the toolbar.
	 */
	private static final int MEMBER_COL_WIDTH = 80;
	private static final int FILTER_WIDTH = 50;
	protected IContributionItem filterTypeContribution;
	protected IContributionItem filterValueContribution;
	private ViewContentProvider contentProvider;
	private ViewLabelProvider labelProvider;	
	private Combo typeCombo;
	private Text filterText;
	private String filterValue;
	private ISelectionListener pageSelectionListener;
	private String viewType;
	private String parametersImage;
	private ModelController modelController = ModelController.getInstance();
	private ParameterConfigController parmConfigController = ParameterConfigController.getInstance();
	/**
	 * Alias for this, passed as the requesting view in the refresh and read commands built inside
	 * ViewContentProvider.
	 */
	private AbstractMembersView membersView = this;
	private IPersistentPreferenceStore prefStore;
	/**
	 * One-shot flag. The read action sets it just before readMember, which copies it into that
	 * command's parameters and clears it, so only user-started reads end with the member-refreshed
	 * message.
	 */
	private boolean readMemberPressed = false;
	/**
	 * Last viewer input recorded by inputChanged. While it is null, getElements returns an empty
	 * list, which is how nonOLA and switchSysplex blank the table.
	 */
	private Object savedInput;
	/**
	 * Stays false until createPartControl has built the viewer and actions; conmanInd keeps the
	 * latest sysplex command received before that.
	 */
	private boolean setupFlag = false;
	private int conmanInd;

	/**
	 * Registers the view with the model controller's view registry, which dispose undoes. It also
	 * keeps the plugin preference store, cast to the persistent type so openAreYouSureDialog can
	 * save it. The table itself is built later in createPartControl.
	 */
	public AbstractMembersView(String inputViewType, String inputParametersImage, String inputViewID, String inputHelpID) {
		super(inputViewID);
		viewType = inputViewType;
		helpID = inputHelpID;
		parametersImage = inputParametersImage;
		modelController.addToViewController(this, null, null);
		prefStore = (IPersistentPreferenceStore) Activator.getDefault().getPreferenceStore();
	}

	/**
	 * Supplies the table rows and issues the member commands for the view. It registers as a model
	 * listener when created and unregisters when the viewer disposes it, so it receives the
	 * replies to the "refresh" commands it posts.
	 */
	class ViewContentProvider implements IStructuredContentProvider, IModelListener {

		protected ViewContentProvider() {
			modelController.addModelListener(this);
		}

		public Object[] getElements(Object inputElement) {
			// savedInput is null before the first successful refresh and after a sysplex switch,
			// so the table stays empty until modelAmended sets the input to viewType.
			if (savedInput == null) {
				return modelController.getEmptyMembersArray();
			} else {
				return returnMembersArray(viewType, filterValue);
			}
		}

		/**
		 * Builds the visible rows. It takes all members of the type from the model controller,
		 * keeps only those whose name wildCardMatch accepts against the filter, then orders them
		 * by their Cp1047 (EBCDIC) bytes. A null filter or "*" means no filtering; getFilterValue
		 * maps an unset filter to "*".
		 */
		public Object[] returnMembersArray(String inputViewType, String filter) {
			List<AbstractMember> filteredMembersList = new ArrayList<AbstractMember>();
			List<AbstractMember> allMembersList = new ArrayList<AbstractMember>();

			if (!"*".equals(filter) && filter != null) {
				allMembersList  = modelController.getMembersArrayList(inputViewType);
				for (int i = 0; i < allMembersList.size(); i++) {
					if(AbstractMembersView.wildCardMatch(allMembersList.get(i).getMemberName(), filter)) {
						filteredMembersList.add(allMembersList.get(i));
					}
						
				}
			} else {			
				filteredMembersList  = modelController.getMembersArrayList(inputViewType);
			}
			// Orders names by EBCDIC byte values rather than Java string order. In Cp1047 letters
			// have lower codes than digits, so "A1" comes before "1A", the reverse of ASCII order.
			Collections.sort(filteredMembersList, new Comparator<AbstractMember>() {
				public int compare(AbstractMember m1, AbstractMember m2) {
					String m1AsciiString = m1.getMemberName();
					String m2AsciiString = m2.getMemberName();
					ByteBuffer b1Ebcdic = null;
					ByteBuffer b2Ebcdic = null;
					try {
						byte[] m1Ebcdic = m1AsciiString.getBytes("Cp1047");  //$NON-NLS-1$
						byte[] m2Ebcdic = m2AsciiString.getBytes("Cp1047"); //$NON-NLS-1$
						b1Ebcdic = ByteBuffer.wrap(m1Ebcdic);
						b2Ebcdic = ByteBuffer.wrap(m2Ebcdic);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// If the Cp1047 charset is not available, both buffers stay null and the
					// comparator returns 0, leaving the list in the order the model controller
					// returned it.
					if (b1Ebcdic == null && b2Ebcdic == null) {
						return 0;
					}
					if (b1Ebcdic == null) {
						return -1;
					}
					if (b2Ebcdic == null) {
						return 1;
					}
					// ByteBuffer.compareTo compares the remaining bytes pairwise and, when one
					// buffer runs out first, orders it first, so "AB" precedes "ABC".
					return b1Ebcdic.compareTo(b2Ebcdic);
				}
			});
			
			return filteredMembersList.toArray();
		}

		/**
		 * Called by the viewer on setInput. The new input is only recorded, because getElements
		 * reads the members straight from the model controller.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			savedInput = newInput; 
		}

		/**
		 * Asks the model controller to reload the member list of this type, passing the current
		 * filter ("*" if none). completeReload is true for the initial load and after a system is
		 * selected, and false for the toolbar refresh. The reply arrives in modelAmended below.
		 */
		public void refresh(boolean completeReload) {
			int auth = OlaAuth.getAuth(viewType);
			// The DISPLAY right permits display. Without it no refresh command is posted and
			// the list keeps its current contents.
			boolean disp = (auth & OlaAuth.DISPLAY) != 0;
			if (disp) {
				ModelParameters modelParameters = new ModelParameters(viewType, membersView,null,null,"refresh","members",null,getFilterValue());  //$NON-NLS-1$//$NON-NLS-2$
				modelParameters.setCompleteReload(completeReload);
				modelController.postCommand(modelParameters);
			}
			
		}

		/**
		 * Posts a "read" command for one member's details; the outer view's modelAmended handles
		 * the reply.
		 */
		public void readMember(AbstractMember member) {
			ModelParameters modelParameters = new ModelParameters(viewType, membersView,member,null,"read","member details",null,getFilterValue());  //$NON-NLS-1$//$NON-NLS-2$
			// The flag is consumed here, so a later read issued from elsewhere does not show the
			// confirmation message again.
			if (readMemberPressed) {
				modelParameters.setReadMemberPressed(true);
				readMemberPressed = false;
			}	
			modelController.postCommand(modelParameters);
		}

		/**
		 * Posts an "add" of a new member named memberName; activateInd asks the command to
		 * activate it as well. The viewer is refreshed, and true returned, only when postCommand
		 * reports success. Copy, rename and delete follow the same pattern.
		 */
		public boolean add(String memberName, boolean activateInd) { 
			ModelParameters modelParameters = new  ModelParameters(viewType, null,null,null,"add","members",memberName,null);  //$NON-NLS-1$//$NON-NLS-2$
			modelParameters.setActivateInd(activateInd);
			if (modelController.postCommand(modelParameters)) {
				viewer.refresh();
				return true;
			}
			return false;
		}

		public boolean copy(AbstractMember member, String memberName, boolean activateInd) { 
			ModelParameters modelParameters = new  ModelParameters(viewType, null,member,null,"copy","members",memberName,null);  //$NON-NLS-1$//$NON-NLS-2$
			modelParameters.setActivateInd(activateInd);
			if (modelController.postCommand(modelParameters)) {
				viewer.refresh();
				return true;
			}
			return false;
		}

		public boolean rename(AbstractMember member, String memberName, boolean activateInd) {
			ModelParameters modelParameters = new  ModelParameters(viewType, null,member,null,"rename","members",memberName,null);  //$NON-NLS-1$//$NON-NLS-2$
			modelParameters.setActivateInd(activateInd);
			if (modelController.postCommand(modelParameters)) {
				viewer.refresh();
				return true;
			}
			return false;
		}

		public boolean delete(AbstractMember member) { 
			ModelParameters modelParameters = new ModelParameters(viewType, null,member,null,"delete","members",null,null);  //$NON-NLS-1$//$NON-NLS-2$
			if (modelController.postCommand(modelParameters)) {
				viewer.refresh();
				// Besides refreshing, clears the part indicator if none of the remaining members
				// is still marked changed.
				processPartIndicator(false);
				return true;
			}			
			return false;
		}

		/**
		 * Activation posts a command and does not refresh the table. The overload below identifies
		 * the member by name instead of by object.
		 */
		public void activate(AbstractMember member) {
			ModelParameters modelParameters = new ModelParameters(viewType, null,member,null,"activate","members",null,null);  //$NON-NLS-1$//$NON-NLS-2$
			modelController.postCommand(modelParameters);
		}

		public void activate(String memberName) {
			ModelParameters modelParameters = new ModelParameters(viewType, null,null,null,"activate","members",memberName,null);  //$NON-NLS-1$//$NON-NLS-2$
			modelController.postCommand(modelParameters);
		}

		public void dispose() {
			modelController.removeModelListener(this);
		}

		/**
		 * Reacts only to the "refresh"/"members" reply for this view's type, comparing the type
		 * without regard to case. Setting the input to viewType makes savedInput non-null, so
		 * getElements starts returning members. On error the status line shows the error text;
		 * otherwise it shows the refresh message with the current date and time. Actions are
		 * re-evaluated in both cases.
		 */
		public void modelAmended(String error, ModelParameters inputMP) {

			if ("refresh".equals(inputMP.getCommand()) && "members".equals(inputMP.getCommandType()) && viewType.equalsIgnoreCase(inputMP.getType())) {   //$NON-NLS-1$//$NON-NLS-2$
				viewer.setInput(viewType);
				viewer.refresh();
				String message = null;
				if (error != null) {
					setContentDescription(error);
					AbstractMembersView.this.selectionChanged();
					return;
				}
				message = NLS.bind(Messages.abstractMembersView_members_refreshed, viewType.toUpperCase(), SimpleDateFormat.getDateTimeInstance().format(new Date()));  
				setContentDescription(message);
				AbstractMembersView.this.selectionChanged();
			}
		}

	}

	/**
	 * Label provider for the single column. It gives the member name as text and a modified icon
	 * when the member reports isChanged; any other column index gets neither.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object obj, int index) {
			AbstractMember member = (AbstractMember) obj;
			String value = null;
			switch (index) {
			case 0:  value = member.getMemberName();
			break;
			default: value = null;
			}
			return value;
		}
		public Image getColumnImage(Object obj, int index) {
			AbstractMember member = (AbstractMember) obj;
			Image img = null;
			switch (index) {
			case 0: 
				if (member.isChanged()) {
					img = Activator.getDefault().getImage("/icons/modified.png"); //$NON-NLS-1$
				} else {
					img = null;
				}
				break;
			default: img = null;
			}
			return img;

		}
		/**
		 * Generic element image from the workbench. For table cells the viewer uses
		 * getColumnImage, since this provider implements ITableLabelProvider.
		 */
		public Image getImage(Object obj) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}

	}

	/**
	 * Sorts the table by the selected column.
	 */
	class MemberSorter extends ViewerSorter {
		/**
		 * Applied by the viewer on every refresh. It finds the index of the table's sort column.
		 * With no sort column the loop runs past the last column and every pair compares equal, so
		 * the viewer keeps the EBCDIC order from the content provider. Otherwise names are
		 * compared with String.compareTo and the result is negated for SWT.DOWN.
		 */
		public int compare(Viewer v, Object e1, Object e2) {
			int returnValue = 0;
			Table table = ((TableViewer) v).getTable();
			TableColumn sortCol = table.getSortColumn();
			int index = 0;
			int numCols = table.getColumnCount();

			while ((index < numCols) && (sortCol != table.getColumn(index))) {
				index++;
			}

			if (index < numCols) {
				String val1 = labelProvider.getColumnText(e1, index);
				String val2 = labelProvider.getColumnText(e2, index);
				// String order differs from the EBCDIC order: ascending here puts "1A" before
				// "A1".
				returnValue = val1.compareTo(val2);

				if (table.getSortDirection() == SWT.DOWN) {
					returnValue *= -1;
				}
			}
			return returnValue;
		}
	}

	/**
	 * Builds the view, and the order of steps matters. The sort listener must exist before
	 * createColumn attaches it, the actions must exist before selectionChanged, and the filter
	 * contributions must exist before contributeToActionBars adds them to the toolbar. setupFlag
	 * is raised only after everything is in place, so earlier sysplex commands are replayed at the
	 * end.
	 */
	public void createPartControl(Composite parent) {
		setPartName(viewType.toUpperCase());
		setContentDescription(Messages.abstractMembersView_member_list);
		
		Table membersTable = new Table(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		membersTable.setHeaderVisible(true);
		membersTable.setLinesVisible(true);
		viewer = new TableViewer(membersTable);
		contentProvider = new ViewContentProvider();
		viewer.setContentProvider(contentProvider);
		labelProvider = new ViewLabelProvider();
		viewer.setLabelProvider(labelProvider);
		viewer.setSorter(new MemberSorter());
		
		// Requests the initial full load; rows appear when the "refresh" reply reaches
		// modelAmended.
		contentProvider.refresh(true);
		
		// Clicking a column header cycles its sort state: first click ascending (SWT.UP), second
		// descending (SWT.DOWN), third clears the sort column and direction. Example: on the
		// Member column three clicks give A to Z, then Z to A, then back to the content provider's
		// EBCDIC order. Clicking a different column starts again at ascending.
		sortListener= new Listener() {
			public void handleEvent(Event e) {
				Table table = viewer.getTable();
				TableColumn currentColumn = (TableColumn) e.widget;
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
				viewer.refresh();
			}
		};
			
		// create the one column
		createColumn(membersTable, Messages.abstractMembersView_member, MEMBER_COL_WIDTH);
		
		// Binds the workbench help context to the table control.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(), helpID);
		makeActions();
		makeFilters();
		SelectionListener selListener = new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            	AbstractMembersView.this.selectionChanged();
            }
            public void widgetSelected(SelectionEvent e) {
            	AbstractMembersView.this.selectionChanged();
            }
		};
		membersTable.addSelectionListener(selListener);
		// Sets the initial enablement now that the actions exist. With nothing selected, only
		// refresh, add and the message log can be enabled, subject to permissions.
		selectionChanged();
		hookContextMenu();
		hookDoubleClickAction();
		contributeToActionBars();
		hookPageSelection();
		// Reads the node view's current selection and passes it through pageSelectionChanged, the
		// same path later post-selection events take, so the view starts in step with it.
		ISelection sel=getSite().getWorkbenchWindow().getSelectionService().getSelection("com.pribevio.isz.views.nodeview"); //$NON-NLS-1$
		pageSelectionChanged(null, sel);
		setupFlag = true;
		// apply a sysplex switch notification received before the part was set up
		if (conmanInd == ConnectionManager.CONMAN_NOT_OLA) {
			nonOLA();
		}
		else {
			if (conmanInd == ConnectionManager.CONMAN_SWITCH) {
				switchSysplex();
			}
		}
	}

	/**
	 * Creates a movable column whose header text doubles as its tooltip and whose header clicks go
	 * to sortListener.
	 */
	private TableColumn createColumn(Table table, String name, int width) {
		TableColumn col = new TableColumn(table, SWT.NONE);
		col.setText(name);
		col.setToolTipText(name);
		col.setMoveable(true);
		col.setWidth(width);
		col.addListener(SWT.Selection,sortListener);
		return col;
	}

	/**
	 * The popup menu is rebuilt from fillContextMenu each time it opens because of
	 * setRemoveAllWhenShown. Registering it with the site lets other plug-ins add items at the
	 * MB_ADDITIONS separator.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				AbstractMembersView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * Recomputes action enablement from the permission bits for viewType and whether exactly one
	 * row is selected. Example: with DISPLAY and COPY set and one row selected, refresh, read,
	 * copy and group lists become available, while add stays disabled without CREATE. Save depends
	 * only on the selected member being changed, activate also needs systemNodeCheck, and the
	 * message log is always enabled.
	 */
	protected void selectionChanged() {
		Table table = viewer.getTable();
		// auth is a bit mask of the permitted operations for this member type
		int auth = OlaAuth.getAuth(viewType);
		// The table is created without SWT.MULTI, so the count is either 0 or 1.
		boolean sel = table.getSelectionCount() == 1;
		boolean disp = (auth & OlaAuth.DISPLAY) != 0;
		refreshAction.setEnabled(disp);
		readMemberAction.setEnabled(sel && disp);
		addAction.setEnabled((auth & OlaAuth.CREATE) != 0);
		copyAction.setEnabled(sel && (auth & OlaAuth.COPY) != 0);		
		renameAction.setEnabled(sel && (auth & OlaAuth.RENAME) != 0);
		deleteAction.setEnabled(sel && (auth & OlaAuth.DELETE) != 0);
		memberParametersAction.setEnabled(sel && (auth & OlaAuth.MODIFY) != 0);
		memberSessionsAction.setEnabled(sel && (auth & OlaAuth.LISTSESS) != 0);
		groupListsAction.setEnabled(sel && (disp));
		saveMemberAction.setEnabled(memberChanged());
		activateMemberAction.setEnabled(sel && (systemNodeCheck()));
		saveAndActivateMemberAction.setEnabled(memberChanged() && (systemNodeCheck()));
		messageLogAction.setEnabled(true);
	}
		
	/**
	 * Disables every action after a sysplex switch or loss of connection, except the message log;
	 * the filter actions are left as they are.
	 */
	private void resetActions() {
		refreshAction.setEnabled(false);
		readMemberAction.setEnabled(false);
		addAction.setEnabled(false);
		copyAction.setEnabled(false);		
		renameAction.setEnabled(false);
		deleteAction.setEnabled(false);
		memberParametersAction.setEnabled(false);
		memberSessionsAction.setEnabled(false);
		groupListsAction.setEnabled(false);
		saveMemberAction.setEnabled(false);
		activateMemberAction.setEnabled(false);
		saveAndActivateMemberAction.setEnabled(false);
		messageLogAction.setEnabled(true);
	}
	
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * Creates every action before the menus and toolbar are filled. The order of creation here has
	 * no effect on where the actions appear.
	 */
	protected void makeActions() {
		makeGroupListsAction();
		makeRefreshAction();
		makeReadMemberAction();
		makeMemberParametersAction();
		makeMemberSessionsAction();
		makeDoubleClickAction();
		makeSetFilterAction();
		makeClearFilterAction();
		makeAddAction();
		makeCopyAction();
		makeRenameAction();
		makeDeleteAction();
		makeSaveMemberAction();
		makeActivateMemberAction();
		makeSaveAndActivateMemberAction();
		makeMessageLogAction();
	}

	/**
	 * Layout of the view's pull-down menu. fillContextMenu and fillLocalToolBar repeat the same
	 * groups, and the toolbar adds the filter controls at the end.
	 */
	protected void fillLocalPullDown(IMenuManager manager) {
		manager.add(refreshAction);
		manager.add(new Separator());
		manager.add(saveMemberAction);
		manager.add(activateMemberAction);
		manager.add(saveAndActivateMemberAction);
		manager.add(messageLogAction);
		manager.add(new Separator());
		manager.add(addAction);
		manager.add(copyAction);
		manager.add(renameAction);
		manager.add(deleteAction);
		manager.add(readMemberAction);
		manager.add(new Separator());
		manager.add(memberParametersAction);
		manager.add(memberSessionsAction);
	}
	
	protected void fillContextMenu(IMenuManager manager) {
		manager.add(refreshAction);
		manager.add(new Separator());
		manager.add(saveMemberAction);
		manager.add(activateMemberAction);
		manager.add(saveAndActivateMemberAction);
		manager.add(messageLogAction);
		manager.add(new Separator());
		manager.add(addAction);
		manager.add(copyAction);
		manager.add(renameAction);
		manager.add(deleteAction);
		manager.add(readMemberAction);
		manager.add(new Separator());
		manager.add(memberParametersAction);
		manager.add(memberSessionsAction);
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}
	
	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(refreshAction);
		manager.add(new Separator());
		manager.add(saveMemberAction);
		manager.add(activateMemberAction);
		manager.add(saveAndActivateMemberAction);
		manager.add(messageLogAction);
		manager.add(new Separator());
		manager.add(addAction);
		manager.add(copyAction);
		manager.add(renameAction);
		manager.add(deleteAction);
		manager.add(readMemberAction);		
		manager.add(new Separator());
		manager.add(memberParametersAction);
		manager.add(memberSessionsAction);
		manager.add(new Separator());
		// The combo, the text box and the apply and clear buttons form the filter group. Apply and
		// clear start disabled and are switched by the filter handlers.
		manager.add(filterTypeContribution);
		manager.add(filterValueContribution);
		manager.add(setFilterAction);
		manager.add(clearFilterAction);
	}

	/**
	 * In this class the double-click action stays disabled, but the viewer listener calls run
	 * directly, so its enabled state plays no part. Permissions are checked inside run instead.
	 */
	protected void makeDoubleClickAction() {
		doubleClickAction = new Action() {
			public void run() {
				// A double click needs the MODIFY right, the parameters permission, even in the
				// Group view where it opens the group lists instead.
				if (OlaAuth.testAuth(viewType, OlaAuth.MODIFY)) {
					if ("Group".equalsIgnoreCase(viewType)) { //$NON-NLS-1$
						groupListsAction.run();
					} else {
						memberParametersAction.run();
					}
				}
			}
		};
		doubleClickAction.setId(DOUBLE_CLICK_ACTION_ID);
		doubleClickAction.setEnabled(false);
	}

	/**
	 * Opens the lists of the selected group; showGroupListsView casts the selection to
	 * GroupMember.
	 */
	protected void makeGroupListsAction() {
		groupListsAction = new Action() {
			public void run() {
				showGroupListsView();
			}
		};
		groupListsAction.setText(NLS.bind(Messages.abstractMembersView_lists, viewType.toUpperCase()));
		groupListsAction.setToolTipText(NLS.bind(Messages.abstractMembersView_lists, viewType.toUpperCase()));
		groupListsAction.setImageDescriptor(Activator.getImageDescriptor("/icons/grouplists.png")); //$NON-NLS-1$
		groupListsAction.setId(GROUP_LISTS_ACTION_ID);
		groupListsAction.setEnabled(false);
	}
	
	/**
	 * The icon comes from the constructor argument, so each member type can show its own.
	 */
	protected void makeMemberParametersAction() {
		memberParametersAction = new Action() {
			public void run() {
				showMemberParametersView();
			}
		};
		memberParametersAction.setText(NLS.bind(Messages.abstractMembersView_parameters, viewType.toUpperCase()));
		memberParametersAction.setToolTipText(NLS.bind(Messages.abstractMembersView_parameters, viewType.toUpperCase()));
		memberParametersAction.setImageDescriptor(Activator.getImageDescriptor(parametersImage));
		memberParametersAction.setId(MEMBER_PARAMETERS_ACTION_ID);
		memberParametersAction.setEnabled(false);
	}
	
	protected void makeMemberSessionsAction() {
		memberSessionsAction = new Action() {
			public void run() {
				showSessionsView();
			}
		};
		memberSessionsAction.setText(NLS.bind(Messages.abstractMembersView_sessions, viewType.toUpperCase()));
		memberSessionsAction.setToolTipText(NLS.bind(Messages.abstractMembersView_sessions, viewType.toUpperCase()));
		memberSessionsAction.setImageDescriptor(Activator.getImageDescriptor("/icons/sessions.png")); //$NON-NLS-1$
		memberSessionsAction.setId(MEMBER_SESSIONS_ACTION_ID);
		memberSessionsAction.setEnabled(false);
	}
	
	protected void makeAddAction() {
		addAction = new Action() {
			public void run() {
				addMember();
			}
		};
		addAction.setText(NLS.bind(Messages.abstractMembersView_add, viewType.toUpperCase()));
		addAction.setToolTipText(NLS.bind(Messages.abstractMembersView_add, viewType.toUpperCase()));
		addAction.setImageDescriptor(Activator.getImageDescriptor("/icons/add.png")); //$NON-NLS-1$
		addAction.setId(ADD_ACTION_ID);
		addAction.setEnabled(false);
	}
	
	/**
	 * Copy does not check for open sub-views, unlike rename and delete.
	 */
	protected void makeCopyAction() {
		copyAction = new Action() {
			public void run() {
				AbstractMember member = (AbstractMember)(((IStructuredSelection)viewer.getSelection()).getFirstElement());
				if (null != member) { 
					copyRenameMember(member,"Copy"); //$NON-NLS-1$
				}
			}
		};
		copyAction.setText(NLS.bind(Messages.abstractMembersView_copy_member, viewType.toUpperCase()));
		copyAction.setToolTipText(NLS.bind(Messages.abstractMembersView_copy_member, viewType.toUpperCase()));
		copyAction.setImageDescriptor(Activator.getImageDescriptor("/icons/copy.png")); //$NON-NLS-1$
		copyAction.setId(COPY_ACTION_ID);
		copyAction.setEnabled(false);
	}
	
	protected void makeRenameAction() {
		renameAction = new Action() {
			public void run() {
				AbstractMember member = (AbstractMember)(((IStructuredSelection)viewer.getSelection()).getFirstElement());
				if (null != member) {
					// Rename and delete first ask the model controller whether sub-views of this
					// member are open. If they are, the user only gets a warning to close them,
					// and the operation is not started whatever the dialog returns.
					if (modelController.checkOpenViewController(member)) {
						openCloseWindowsDialog(member, Messages.abstractMembersView_rename);
					} else {
						copyRenameMember(member,"Rename"); //$NON-NLS-1$
					}
				} 
			}
		};
		renameAction.setText(NLS.bind(Messages.abstractMembersView_rename_member, viewType.toUpperCase()));
		renameAction.setToolTipText(NLS.bind(Messages.abstractMembersView_rename_member, viewType.toUpperCase()));
		renameAction.setImageDescriptor(Activator.getImageDescriptor("/icons/rename.png")); //$NON-NLS-1$
		renameAction.setId(RENAME_ACTION_ID);
		renameAction.setEnabled(false);
	}
	
	protected void makeDeleteAction() { 
		deleteAction = new Action() {
			public void run() {
				AbstractMember member = (AbstractMember)(((IStructuredSelection)viewer.getSelection()).getFirstElement());
				if (null != member) {
					if (modelController.checkOpenViewController(member)) {
						openCloseWindowsDialog(member, Messages.abstractMembersView_delete);
					} else {
						// Deletion goes ahead only when confirmation returns true, which happens
						// without a dialog once confirmation is switched off in the preferences.
						if (openAreYouSureDialog(member)) {
							contentProvider.delete(member);
						}
					}
				}
			}
		};
		deleteAction.setText(NLS.bind(Messages.abstractMembersView_delete_member, viewType.toUpperCase()));
		deleteAction.setToolTipText(NLS.bind(Messages.abstractMembersView_delete_member, viewType.toUpperCase()));
		deleteAction.setImageDescriptor(Activator.getImageDescriptor("/icons/delete.png")); //$NON-NLS-1$
		deleteAction.setId(DELETE_ACTION_ID);
		deleteAction.setEnabled(false);
	}
	
	/**
	 * Shows a loading text right away; the refresh reply replaces it with the time or an error.
	 * refresh(false) asks for a partial reload and posts nothing without the DISPLAY right.
	 */
	protected void makeRefreshAction() {
		refreshAction = new Action() {
			public void run() {
				setContentDescription(Messages.abstractMembersView_loading);
				contentProvider.refresh(false);
			}
		};
		refreshAction.setText(Messages.abstractMembersView_refresh_member_list);
		refreshAction.setToolTipText(Messages.abstractMembersView_refresh_member_list);
		refreshAction.setImageDescriptor(Activator.getImageDescriptor("/icons/refresh.png")); //$NON-NLS-1$
		refreshAction.setId(REFRESH_ACTION_ID);
		refreshAction.setEnabled(false);
	}
	
	/**
	 * After the user confirms a five-line dialog, posts a read of the selected member and closes
	 * its sub-views. readMemberPressed is set before readMember, so this read, unlike others, ends
	 * with the member-refreshed message.
	 */
	protected void makeReadMemberAction() {
		readMemberAction = new Action() {
			public void run() {
				boolean ret = true;
				AbstractMember member = (AbstractMember)(((IStructuredSelection)viewer.getSelection()).getFirstElement());
				if (null != member) {
					String refreshHelpID = "memberRefreshMemberDialog"; //$NON-NLS-1$
					String[] textBodyLinesArray = new String[5];
					String header = Messages.abstractMembersView_refresh_member1;
					textBodyLinesArray[0] = Messages.abstractMembersView_refreshing_a_member;
					textBodyLinesArray[1] = " "; //$NON-NLS-1$
					textBodyLinesArray[2] = NLS.bind(Messages.abstractMembersView_type, viewType.toUpperCase()); 
					textBodyLinesArray[3] = NLS.bind(Messages.abstractMembersView_name, member.getMemberName());
					textBodyLinesArray[4] = " "; //$NON-NLS-1$
					MessageDisplayDialog dlg = new MessageDisplayDialog(viewer.getTable().getShell(),header,true,textBodyLinesArray,refreshHelpID);
					ret = dlg.open() == Window.OK;
					if (ret) {
						readMemberPressed = true;
						contentProvider.readMember(member);
						modelController.closeSubViews(member);	
					}
				}
	
			}
		};
		readMemberAction.setText(NLS.bind(Messages.abstractMembersView_refresh_member, viewType.toUpperCase()));
		readMemberAction.setToolTipText(NLS.bind(Messages.abstractMembersView_refresh_member, viewType.toUpperCase()));
		readMemberAction.setImageDescriptor(Activator.getImageDescriptor("/icons/read.png")); //$NON-NLS-1$
		readMemberAction.setId(READ_MEMBER_ACTION_ID);
		readMemberAction.setEnabled(false);
	}
	
	/**
	 * Saving needs a member whose details have been read. createMemberXMLDocument is called with
	 * REPLACE, and its third argument is the only difference from save-and-activate: false here,
	 * true there. Only when it returns true are the member's indicators reset and its parameter
	 * values stored as saved.
	 */
	protected void makeSaveMemberAction() {
		saveMemberAction = new Action() {
			public void run() {
				AbstractMember member = (AbstractMember)(((IStructuredSelection)viewer.getSelection()).getFirstElement());
				if (null != member) {
					if (!member.memberRead()) {
						MessageDialog.openInformation(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								Messages.abstractMembersView_warning,
								Messages.abstractMembersView_member_has_not_been_read);					
					} else {
						if (member.createMemberXMLDocument(member, "REPLACE", false)) { //$NON-NLS-1$
							DDMember ddMember = (DDMember)member;					
							modelController.resetAllIndicators(ddMember);
							ddMember.saveAllParameterValues();
						}
					}
				}
			}
		};
		saveMemberAction.setText(NLS.bind(Messages.abstractMembersView_save, viewType.toUpperCase()));
		saveMemberAction.setToolTipText(NLS.bind(Messages.abstractMembersView_save, viewType.toUpperCase()));
		saveMemberAction.setImageDescriptor(Activator.getImageDescriptor("/icons/save.png")); //$NON-NLS-1$
		saveMemberAction.setId(SAVE_MEMBER_ACTION_ID);
		saveMemberAction.setEnabled(false);
	}
	
	protected void makeActivateMemberAction() {	
		activateMemberAction = new Action() {
			public void run() {
				AbstractMember member = (AbstractMember)(((IStructuredSelection)viewer.getSelection()).getFirstElement());
				if (null != member) { 
					contentProvider.activate(member);
				}
			}
		};
		activateMemberAction.setText(NLS.bind(Messages.abstractMembersView_activate, viewType.toUpperCase()));
		activateMemberAction.setToolTipText(NLS.bind(Messages.abstractMembersView_activate, viewType.toUpperCase()));
		activateMemberAction.setImageDescriptor(Activator.getImageDescriptor("/icons/activate.png")); //$NON-NLS-1$
		activateMemberAction.setId(ACTIVATE_MEMBER_ACTION_ID);
		activateMemberAction.setEnabled(false);
	}
	
	/**
	 * Same steps as the save action, except that createMemberXMLDocument gets true as its third
	 * argument.
	 */
	protected void makeSaveAndActivateMemberAction() {
		saveAndActivateMemberAction = new Action() {
			public void run() {
				AbstractMember member = (AbstractMember)(((IStructuredSelection)viewer.getSelection()).getFirstElement());
				if (null != member) {
					if (!member.memberRead()) {
						MessageDialog.openInformation(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								Messages.abstractMembersView_warning,
								Messages.abstractMembersView_member_has_not_been_read);					
					} else {
						if (member.createMemberXMLDocument(member, "REPLACE", true)) { //$NON-NLS-1$
							DDMember ddMember = (DDMember)member;
							modelController.resetAllIndicators(ddMember);
							ddMember.saveAllParameterValues();
						}
					}
				}
			}
		};
		saveAndActivateMemberAction.setText(NLS.bind(Messages.abstractMembersView_save_and_activate, viewType.toUpperCase()));
		saveAndActivateMemberAction.setToolTipText(NLS.bind(Messages.abstractMembersView_save_and_activate, viewType.toUpperCase()));
		saveAndActivateMemberAction.setImageDescriptor(Activator.getImageDescriptor("/icons/saveandactivate.png")); //$NON-NLS-1$
		saveAndActivateMemberAction.setId(SAVE_AND_ACTIVATE_MEMBER_ACTION_ID);
		saveAndActivateMemberAction.setEnabled(false);
	}
	
	/**
	 * Starts disabled like the others, but selectionChanged enables it unconditionally.
	 */
	protected void makeMessageLogAction() {
		messageLogAction = new Action() {
			public void run() {
				showMessageLogView();
			}
		};
		messageLogAction.setText(Messages.abstractMembersView_activate_messages_log);
		messageLogAction.setToolTipText(Messages.abstractMembersView_activate_messages_log);
		messageLogAction.setImageDescriptor(Activator.getImageDescriptor("/icons/messagelog.png")); //$NON-NLS-1$
		messageLogAction.setId(MESSAGE_LOG_ACTION_ID);
		messageLogAction.setEnabled(false);
	}
	
	protected void makeClearFilterAction() {
		clearFilterAction = new Action() {
			public void run() {
				clearFilter();
			}
		};
		clearFilterAction.setText(Messages.abstractMembersView_clear_filter);
		clearFilterAction.setToolTipText(NLS.bind(Messages.abstractMembersView_remove_filter, viewType.toUpperCase())); 
		clearFilterAction.setImageDescriptor(Activator.getImageDescriptor("/icons/clear.png")); //$NON-NLS-1$
		clearFilterAction.setEnabled(false);
		clearFilterAction.setId(CLEAR_FILTER_ACTION_ID);
	}
	
	/**
	 * Apply and clear both act on the client-side filter only; see setFilter and clearFilter.
	 */
	protected void makeSetFilterAction() {
		setFilterAction = new Action() {
			public void run() {
				setFilter();
			}

		};

		setFilterAction.setText(Messages.abstractMembersView_apply_filter); 
		setFilterAction.setToolTipText(NLS.bind(Messages.abstractMembersView_filter_the_list, viewType.toUpperCase()));
		setFilterAction.setImageDescriptor(Activator.getImageDescriptor("/icons/run.png")); //$NON-NLS-1$
		setFilterAction.setEnabled(false);
		setFilterAction.setId(SET_FILTER_ACTION_ID);
	}

	/**
	 * The listener ignores the action's enabled state and calls run directly.
	 */
	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	/**
	 * The toolbar creates these controls when it is filled, so typeCombo and filterText are null
	 * until then. The combo has a single entry, and the view listens to both controls to decide
	 * when apply is enabled.
	 */
	private void makeFilters() {
		filterTypeContribution = new ControlContribution("filter.type") { //$NON-NLS-1$
			protected Control createControl(Composite parent) {
				typeCombo = new Combo(parent,SWT.DROP_DOWN|SWT.READ_ONLY);
				typeCombo.add(Messages.abstractMembersView_member);
				typeCombo.pack();
				typeCombo.addSelectionListener(AbstractMembersView.this);
				return typeCombo;
			}

		};
		filterValueContribution = new ControlContribution("filter.value") { //$NON-NLS-1$ 
			protected Control createControl(Composite parent) {
				filterText = new Text(parent,SWT.BORDER);
				filterText.addModifyListener(AbstractMembersView.this);
				return filterText;
			}

			protected int computeWidth(Control control) {
				return FILTER_WIDTH;
			}
		};
	}

	/**
	 * Stores the typed text, untrimmed, as the filter and redraws. Filtering happens locally in
	 * returnMembersArray with no server request, though later refresh commands carry this value
	 * too.
	 */
	private void setFilter() {
		setFilterValue(filterText.getText());
		setFilterAction.setEnabled(false);
		clearFilterAction.setEnabled(true);
		viewer.refresh();
	}

	private void clearFilter() {
		clearFilterAction.setEnabled(false);
		// Emptying the text fires modifyText, which disables apply again.
		filterText.setText(""); //$NON-NLS-1$
		typeCombo.deselectAll();
		// A null filter shows all members; getFilterValue reports it as "*".
		setFilterValue(null);
		viewer.refresh();
	}

	public void modifyText(ModifyEvent e) {
		// Apply is enabled exactly when a filter type is chosen and the text is not blank, so
		// emptying the text disables it again.
		if (e.widget.equals(filterText)) {
			setFilterAction.setEnabled(typeCombo.getSelectionIndex() >= 0 && filterText.getText().trim().length() > 0);
		}
	}

	/**
	 * Setting the value alone does not redraw the table; setFilter and clearFilter refresh the
	 * viewer afterwards.
	 */
	public void setFilterValue (String filterValue) { 
		this.filterValue = filterValue;		
	}
	
	/**
	 * "*" is what refresh and read commands carry when no filter is set.
	 */
	public String getFilterValue () {
		return filterValue == null ? "*" : filterValue ; //$NON-NLS-1$
	}
	
	/**
	 * Choosing a filter type enables apply only if text is already present; modifyText covers the
	 * case where the text is typed after the type is chosen.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource().equals(typeCombo) && filterText.getText().trim().length() > 0) {
			setFilterAction.setEnabled(true);
		}
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
						

	/**
	 * Post-selection events from the workbench page are forwarded to pageSelectionChanged; dispose
	 * removes the listener.
	 */
	private void hookPageSelection() {
		pageSelectionListener = new ISelectionListener(){
			public void selectionChanged(IWorkbenchPart part, ISelection selection) {
				AbstractMembersView.this.pageSelectionChanged(part, selection);
			}
		};
		getSite().getPage().addPostSelectionListener(pageSelectionListener);		
	}
	
	/**
	 * Ignores selections from this view. For any other part it does nothing further here; it is
	 * protected and may be overridden.
	 */
	protected void pageSelectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part == this) {
			return;
		}

	}
	
	/**
	 * Undoes the registrations made in hookPageSelection and the constructor before the part goes
	 * away. The content provider unregisters itself when the viewer disposes it.
	 */
	public void dispose() {
		if (pageSelectionListener != null) {
			getSite().getPage().removePostSelectionListener(pageSelectionListener);
		}
		modelController.removeFromViewController(this, null, null);
		modelController.removeModelListener(this);
		super.dispose();
	}

	/**
	 * Sets the status text from a tree node: its error if set, otherwise a loading text or the
	 * node's refresh time.
	 */
	void updateContent(AbstractTreeNode newNode) {
		String content = newNode.getError();
		if (content == null) {
			// A refresh time of 0 means the node has not been loaded yet. Otherwise the text shows
			// the node's refresh date.
			if (newNode.getRefreshDate().getTime() == 0) {
				content = Messages.abstractMembersView_loading;
			} else {
				content = NLS.bind(Messages.abstractMembersView_members_refreshed, viewType.toUpperCase(), SimpleDateFormat.getDateTimeInstance().format(newNode.getRefreshDate()));  
			}
		}
		setContentDescription(content);
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}
	
	/**
	 * Opens the add/copy/rename dialog for the given member. action must be "Copy" or "Rename";
	 * any other value still opens the dialog but posts nothing.
	 */
	void copyRenameMember(AbstractMember member,String action) {
		boolean activateInd = false;
		// The dialog returns SAVE_AND_ACTIVATE_ID or SAVE_ID for the two kinds of confirmation.
		// The typed name is only read after one of them.
		MemberAddCopyRenameDialog dlg = new MemberAddCopyRenameDialog(viewer.getTable().getShell(),
				Boolean.valueOf(false), action, member);
		dlg.open();
		// SAVE_AND_ACTIVATE_ID confirms with activation, SAVE_ID without; anything else cancels
		if (dlg.getReturnCode() == MemberAddCopyRenameDialog.SAVE_AND_ACTIVATE_ID) {
			activateInd = true;
		} else if (dlg.getReturnCode() == MemberAddCopyRenameDialog.SAVE_ID) {
			activateInd = false;
		} else {
			return;
		}
		// The boolean results of copy and rename are not used here, because a success already
		// refreshed the viewer.
		if ("Copy".equals(action)) { //$NON-NLS-1$
			contentProvider.copy(member,dlg.getTypedMemberName(),activateInd); 
		} else if ("Rename".equals(action)) { //$NON-NLS-1$
			contentProvider.rename(member,dlg.getTypedMemberName(),activateInd);
		}
	}

	/**
	 * Like copyRenameMember, but the dialog gets the view type instead of a member, and the typed
	 * name is posted as an "add".
	 */
	void addMember() {
		boolean activateInd = false;
		MemberAddCopyRenameDialog dlg = new MemberAddCopyRenameDialog(viewer.getTable().getShell(),
				Boolean.valueOf(false), "Add", viewType); //$NON-NLS-1$
		dlg.open();
		if (dlg.getReturnCode() == MemberAddCopyRenameDialog.SAVE_AND_ACTIVATE_ID) {
			activateInd = true;
		} else if (dlg.getReturnCode() == MemberAddCopyRenameDialog.SAVE_ID) {
			activateInd = false;
		} else {
			return;
		}
		contentProvider.add(dlg.getTypedMemberName(),activateInd);	
	}

	/**
	 * Returns whether deletion should go ahead. When the confirmMemberDelete preference is false,
	 * it returns true without asking.
	 */
	boolean openAreYouSureDialog(AbstractMember member) {
		boolean ret = true;
		if (prefStore.getBoolean("confirmMemberDelete")) { //$NON-NLS-1$
			String deleteHelpID = "memberDeleteMemberDialog"; //$NON-NLS-1$
			String[] textBodyLinesArray = new String[4];
			String header = Messages.abstractMembersView_delete_member1;
			textBodyLinesArray[0] = NLS.bind(Messages.abstractMembersView_type, viewType.toUpperCase()); 
			textBodyLinesArray[1] = NLS.bind(Messages.abstractMembersView_name, member.getMemberName()); 
			textBodyLinesArray[2] = Messages.abstractMembersView_are_you_sure;
			textBodyLinesArray[3] = " "; //$NON-NLS-1$
			MessageDisplayDialog dlg = new MessageDisplayDialog(viewer.getTable().getShell(),header,true,textBodyLinesArray,deleteHelpID); 
			// Adds a choice to stop asking. If the user confirms with it ticked, the preference is
			// set to false and saved, so later deletes skip the dialog.
			dlg.showNoMore();
			ret = dlg.open() == Window.OK;
			if (ret && dlg.getNoMore()) {
				prefStore.setValue("confirmMemberDelete", false); //$NON-NLS-1$
				try {
					// A failed save is ignored. The in-memory preference has still changed, so the
					// dialog stays off for this session.
					prefStore.save();
				} catch (IOException e) {
					// ignore for now
				}
			}
		}
		return ret;
	}
	
	/**
	 * Warns that the member's sub-views must be closed before actionType. Returns true on OK,
	 * though the callers in this class ignore the result.
	 */
	boolean openCloseWindowsDialog(AbstractMember member, String actionType) {
		String[] textBodyLinesArray = new String[4];
		String header = Messages.abstractMembersView_warning;
		textBodyLinesArray[0] = NLS.bind(Messages.abstractMembersView_member1, viewType.toUpperCase(), member.getMemberName()); 
		textBodyLinesArray[1] = Messages.abstractMembersView_please_close_sub_views;
		textBodyLinesArray[2] = NLS.bind(Messages.abstractMembersView_member_before_action, actionType);
		textBodyLinesArray[3] = " "; //$NON-NLS-1$
		MessageDisplayDialog dlg = new MessageDisplayDialog(viewer.getTable().getShell(),header,false,textBodyLinesArray,null); 
		if (dlg.open() == Window.OK) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The first selected element is read as an AbstractMember, so Group rows work too. A null selection counts as unchanged.
	 */
	private boolean memberChanged() {
		boolean changed = false; 
		AbstractMember member = (AbstractMember)(((IStructuredSelection)viewer.getSelection()).getFirstElement());
		if (null != member) { 
			if (member.isChanged()) {
				changed= true;
			}
		}
		return changed;
	}
	
	/**
	 * Decides whether activation is allowed. A node must be selected in the ConnectionManager and
	 * a member in the table, and in the SYSTEM view only the member named ISZSYS followed by the
	 * configuration suffix qualifies. Example: with suffix "01", only "ISZSYS01", in any case, can
	 * be activated there; other views accept any selected member.
	 */
	private boolean systemNodeCheck(){
		ConnectionManager conMan = ConnectionManager.getInstance();
		ISMNode ismNode = conMan.getCurrentSelectedNode();
		AbstractMember member = (AbstractMember)(((IStructuredSelection)viewer.getSelection()).getFirstElement());
		String cs = parmConfigController.getConfigSuffix();
		if (null != ismNode){ 
			if (null != member){
				if ("SYSTEM".equalsIgnoreCase(viewType) && !("ISZSYS" + cs).equalsIgnoreCase(member.getMemberName())) {  //$NON-NLS-1$
						return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
		return true;
	}
	

	/**
	 * Opens a parameters view for the selected member. The secondary ID name.type gives each
	 * member its own view instance, and VIEW_ACTIVATE brings it to the front. A failure to create
	 * the view is only logged.
	 */
	private void showMemberParametersView() {
		DDMember member = (DDMember)(((IStructuredSelection)viewer.getSelection()).getFirstElement());
		if (member != null) {
			try {
				String typeName = member.getMemberName() + "." + member.getMemberType(); //$NON-NLS-1$
				MemberParametersView view = (MemberParametersView)this.getSite().getPage().showView("com.pribevio.isz.admin.views.memberparametersview",typeName,IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
				view.setInput(member);
			} catch (PartInitException e) {
				ISMLog.logError("Failed to create Member Parameters View", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Same pattern for group lists, with the member name alone as the secondary ID.
	 */
	private void showGroupListsView() {
		GroupMember member = (GroupMember)(((IStructuredSelection)viewer.getSelection()).getFirstElement());
		if (member != null) {
			try {
				GroupListsView view = (GroupListsView)this.getSite().getPage().showView("com.pribevio.isz.admin.views.grouplistsview",member.getMemberName(),IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
				view.setInput(member);
			} catch (PartInitException e) {
				ISMLog.logError("Failed to create Group Lists View for Group", e); //$NON-NLS-1$
			}
		}
	}
	
	private void showSessionsView() {
		DDMember member = (DDMember)(((IStructuredSelection)viewer.getSelection()).getFirstElement());
		if (member != null) {
			String typeName = member.getMemberName() + "." + member.getMemberType(); //$NON-NLS-1$
			// Members of type "User", in exactly that case, get the user sessions view, and every
			// other type gets the general member sessions view; both are used through
			// ISessionsView.
			String viewId = member.getMemberType().equals("User") ? "com.pribevio.isz.admin.views.usersessionsview" : "com.pribevio.isz.admin.views.membersessionsview"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			try {
				ISessionsView view = (ISessionsView)this.getSite().getPage().showView(viewId,typeName,IWorkbenchPage.VIEW_ACTIVATE);
				view.setInput(member);
			} catch (PartInitException e) {
				ISMLog.logError("Failed to create Sessions View", e); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * The message log is opened with no secondary ID, so all member views share one instance.
	 */
	private void showMessageLogView() {
		try {
			SaveActivateLogView view = (SaveActivateLogView)this.getSite().getPage().showView("com.pribevio.isz.admin.views.saveactivatelogview", null,IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
			view.setInput();
		} catch (PartInitException e) {
			ISMLog.logError("Failed to create Message Log View", e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Handles model replies for this view's type that the content provider does not: indicator
	 * changes, plain viewer refreshes, completed deletes and member reads. Commands for other
	 * types are ignored.
	 */
	public void modelAmended(String error, ModelParameters inputMP) {
		if (("set indicator".equalsIgnoreCase(inputMP.getCommand()) || "force refresh".equalsIgnoreCase(inputMP.getCommand())) && viewType.equalsIgnoreCase(inputMP.getType())) { //$NON-NLS-1$//$NON-NLS-2$
			boolean ind = false;
			// commandType "ON" turns the indicator on. Any other value only turns it off if no
			// member is still changed.
			if ("ON".equalsIgnoreCase(inputMP.getCommandType())) { //$NON-NLS-1$
				ind = true;
			}
			processPartIndicator(ind);
			viewer.refresh();
			this.selectionChanged();
		} else if ("viewer refresh".equalsIgnoreCase(inputMP.getCommand()) && viewType.equalsIgnoreCase(inputMP.getType())) { //$NON-NLS-1$
			viewer.refresh();	
		} else if ("delete".equalsIgnoreCase(inputMP.getCommand()) && "members".equalsIgnoreCase(inputMP.getCommandType()) && viewType.equalsIgnoreCase(inputMP.getType())) { //$NON-NLS-1$ //$NON-NLS-2$
			// After a delete the whole list is reloaded by running the refresh action, which also
			// shows the loading text.
			processPartIndicator(false);
			refreshAction.run();
		} else if ("read".equalsIgnoreCase(inputMP.getCommand()) && "member details".equalsIgnoreCase(inputMP.getCommandType()) && viewType.equalsIgnoreCase(inputMP.getType())) { //$NON-NLS-1$ //$NON-NLS-2$
			processPartIndicator(false);
			viewer.refresh();
			// Only reads started from the read action show this message, through the flag copied
			// in readMember.
			if(inputMP.getReadMemberPressed()) {
				MessageDialog.openInformation(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						Messages.abstractMembersView_response,
						Messages.abstractMembersView_member_refreshed);
			}
		}			
	}

	/**
	 * Keeps the part's changed indicator consistent with the members. Turning it on is
	 * unconditional; turning it off is skipped while any member of this type is still changed.
	 * Example: if two members were changed and one is deleted, the other keeps the indicator on.
	 */
	private void processPartIndicator(boolean ind) {

		if (!ind) {
			boolean memberOnFlag = false;
			for (AbstractMember mem : modelController.getMembersArrayList(viewType)) {
				if (mem.isChanged()) {
					memberOnFlag = true;
					break;

				}
			}
			if (!memberOnFlag) {
				setIndicator(false);
			} 
		} else {
			setIndicator(true);
		}
	}

	/**
	 * Reacts to connection changes. CONMAN_SELECTED reloads the list completely and re-evaluates
	 * the actions; CONMAN_NOT_OLA and CONMAN_SWITCH clear the view; other commands are ignored.
	 */
	@Override
	public void sysplexSwitched(int command) {
		// Until createPartControl finishes, only the most recent command is kept. It is replayed
		// there, except CONMAN_SELECTED, because the initial refresh already covers it.
		if (!setupFlag) {
			conmanInd = command;
			return;
		}
		if (ConnectionManager.CONMAN_SELECTED == command) {
			contentProvider.refresh(true);
			this.selectionChanged();
		}
		else {
			if (ConnectionManager.CONMAN_NOT_OLA == command) {
				nonOLA();
			}
			else {
				if (ConnectionManager.CONMAN_SWITCH == command) {
					switchSysplex();
				}
			}
		}
	}
	
	/**
	 * Clears the cached permissions, empties the table by dropping the viewer input, disables the
	 * actions and shows the not-connected-to-OLA status message.
	 */
	private void nonOLA() {
		OlaAuth.resetAuth();
		viewer.setInput(null);
		resetActions();
		setContentDescription(Messages.abstractMembersView_not_connected_to_OLA_system);
	}
	
	/**
	 * Does the same clearing as nonOLA but restores the plain member-list caption. The list is
	 * loaded again by a later refresh, such as the one on CONMAN_SELECTED.
	 */
	private void switchSysplex() {
		OlaAuth.resetAuth();
		viewer.setInput(null);
		this.resetActions();
		setContentDescription(Messages.abstractMembersView_member_list);
	}
}
