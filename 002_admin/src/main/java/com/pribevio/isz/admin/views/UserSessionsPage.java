/*
 * Shows one member's sessions in a tab as a two-column table (key/number and display name), with
 * actions to add, copy, rename and delete sessions and to open a session parameters view, each
 * gated by access bits from OlaAuth. setInput binds the page to a DDMember, works out the access
 * mask, fills the table and, if the member has not been read yet, posts a read command to the
 * ModelController. modelAmended, called as a model listener, refills or relabels the table when a
 * matching refresh comes in. A toolbar filter (a combo for the attribute and a text for the
 * pattern) narrows the rows in getDisplaySessionsArray, which most refill paths go through. The
 * page also serves as the input validator for typed session ids.
 */
package com.pribevio.isz.admin.views;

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
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * The page is its own listener for the filter widgets: widgetSelected reacts only to the type
 * combo, and modifyText reacts only to the filter text.
 */
public class UserSessionsPage implements ISessionPage, IModelListener, IInputValidator, SelectionListener, ModifyListener {
	private static final int KEY_COL_WIDTH = 75;
	private static final int SESSION_COL_WIDTH = 150;

	/**
	 * Upper bounds used by isValid: plain numeric ids must be 1 to 999 and PF ids PF1 to PF24.
	 */
	private static final int MAX_SESSION = 999;
	private static final int MAX_PFKEY = 24;

	private static final String HELP_ID = "com.pribevio.isz.admin.userSessionsPage"; //$NON-NLS-1$

	private UserSessionsView view;
	private TabFolder folder;
	private TabItem tab;

	private TableViewer viewer;

	private Action editAction;
	private Action doubleClickAction;
	private Action addAction;
	private Action copyAction;
	private Action renameAction;
	private Action deleteAction;

	private ModelController modelController = ModelController.getInstance();

	/**
	 * The last status message; it is shown as the view's content description only while this tab
	 * is selected, and getStatus always returns it.
	 */
	private String status = Messages.userSessionsPage_loading;
	private DDMember ddMember;
	/**
	 * Bit mask from OlaAuth.getAuth for the member type, tested against DISPLAY and ACDSESS; it
	 * stays 0, so every bit test fails, until setInput runs.
	 */
	private int access;
	private String viewType;
	private String viewName;
	
	private IPersistentPreferenceStore prefStore;

	private Action clearFilterAction;
	private Action setFilterAction;
	private ControlContribution filterTypeContribution;
	private ControlContribution filterValueContribution;
	private Combo typeCombo;
	private Text filterText;
	/**
	 * Indexed by the type combo's selection index, so the order must match the items added in
	 * makeFilters (key/number first, session second).
	 */
	private String[] filterType = new String[] { "key/number", "session" }; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Null means no filter is applied; getFilterValue turns null into "*".
	 */
	private String filterValue;
	
	private static final int FILTER_WIDTH = 50;

	/**
	 * The ViewLabelProvider provides the texts and images for the table cells.
	 */
	private class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		
		/**
		 * Only column 0 can have an image, the modified icon, shown when the session reports
		 * isChanged(); every other column gets none.
		 */
		public Image getColumnImage(Object obj, int index) {
			MemberSession session = (MemberSession) obj;
			Image img = null;
			
			switch (index) {
			case 0:
				if (session.isChanged())
				  img = Activator.getDefault().getImage("/icons/modified.png"); //$NON-NLS-1$
				else
					img = null;
				break;
			default:
				img = null;
				break;
			}
			
			return img;
		}
		
		/**
		 * Column 0 shows the session id and column 1 its display name, matching the two columns
		 * built in createTable.
		 */
		public String getColumnText(Object element, int columnIndex) {
			MemberSession session = (MemberSession) element;
			String value = null;

			switch (columnIndex) {
			case 0:
				value = session.getId();
				break;
			case 1:
				value = session.getDisplayName();
				break;
			default:
				value = null;
				break;
			}

			return value;
		}
	}

	/**
	 * The order matters: the actions must exist before hookDoubleClickAction and hookContextMenu
	 * reference them, and createTable must run before them because it creates the viewer. Every
	 * action starts disabled until setInput calls selectionChanged.
	 */
	public UserSessionsPage(UserSessionsView view, TabItem tab) {
		this.tab = tab;
		// Storing the page on the tab lets code that holds only the TabItem get back to this page.
		this.tab.setData(this);
		this.folder = this.tab.getParent();
		this.view = view;

		this.makeActions();
		this.tab.setControl(this.createTable());
		this.hookDoubleClickAction();
		this.hookContextMenu();

		this.modelController.addModelListener(this);
		this.prefStore = (IPersistentPreferenceStore) Activator.getDefault().getPreferenceStore();
	}

	private Table createTable() {
		Table table;
		TableColumn col;

		// Setup the table
		table = new Table(this.folder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.userSessionsPage_key_number);
		col.setWidth(KEY_COL_WIDTH);

		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.userSessionsPage_session);
		col.setWidth(SESSION_COL_WIDTH);

		// Setup the table viewer
		this.viewer = new TableViewer(table);
		this.viewer.setContentProvider(new ArrayContentProvider());
		this.viewer.setLabelProvider(new ViewLabelProvider());

		// Support dropping sessions onto the table.
		Transfer[] transfers = { SessionTransfer.getInstance() };
	    // Drops are accepted for copy or default operations, carrying SessionTransfer data only;
	    // SessionTableDropAdapter handles what a drop does.
	    this.viewer.addDropSupport(DND.DROP_COPY | DND.DROP_DEFAULT, transfers, new SessionTableDropAdapter(this.viewer));
		
		// Both plain and default selection re-evaluate which actions are enabled, because the
		// enable rules depend on how many rows are selected.
		table.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UserSessionsPage.this.selectionChanged();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				UserSessionsPage.this.selectionChanged();
			}
		});
		return table;
	}

	private void makeActions() {
		this.makeDoubleClickAction();
		this.makeAddAction();
		this.makeCopyAction();
		this.makeRenameAction();
		this.makeDeleteAction();
		this.makeEditAction();
		this.makeSetFilterAction();
		this.makeClearFilterAction();
		// makeFilters only defines the toolbar contributions; typeCombo and filterText are created
		// later, when the toolbar realizes them via createControl.
		this.makeFilters();
	}

	private void makeDoubleClickAction() {
		this.doubleClickAction = new Action() {
			@Override
			public void run() {
				// Double-click does nothing before a member is set or without the DISPLAY right;
				// otherwise it runs editAction, which itself ignores an empty selection.
				if (UserSessionsPage.this.ddMember == null)
					return;
				if ((UserSessionsPage.this.access & OlaAuth.DISPLAY) == 0)
					return;
				UserSessionsPage.this.editAction.run();
			}
		};
	}

	protected void makeAddAction() {
		this.addAction = new Action() {
			@Override
			public void run() {
				UserSessionsPage.this.addSession();
			}
		};
		this.addAction.setText(Messages.userSessionsPage_add_session);
		this.addAction.setToolTipText(Messages.userSessionsPage_add_session);
		this.addAction.setImageDescriptor(Activator
				.getImageDescriptor("/icons/add.png")); //$NON-NLS-1$
		// Disabled at creation; selectionChanged enables it once the access mask holds ACDSESS.
		this.addAction.setEnabled(false);
	}

	protected void makeCopyAction() {
		this.copyAction = new Action() {
			@Override
			public void run() {
				UserSessionsPage.this.copySession();
			}
		};
		this.copyAction.setText(Messages.userSessionsPage_copy_session);
		this.copyAction.setToolTipText(Messages.userSessionsPage_copy_session);
		this.copyAction.setImageDescriptor(Activator
				.getImageDescriptor("/icons/copy.png")); //$NON-NLS-1$
		this.copyAction.setEnabled(false);
	}

	protected void makeRenameAction() {
		this.renameAction = new Action() {
			@Override
			public void run() {
				UserSessionsPage.this.renameSession();
			}
		};
		this.renameAction.setText(Messages.userSessionsPage_rename_session);
		this.renameAction.setToolTipText(Messages.userSessionsPage_rename_session);
		this.renameAction.setImageDescriptor(Activator
				.getImageDescriptor("/icons/rename.png")); //$NON-NLS-1$
		this.renameAction.setEnabled(false);
	}

	protected void makeDeleteAction() {
		this.deleteAction = new Action() {
			@Override
			public void run() {
				UserSessionsPage.this.deleteSession();
			}
		};
		this.deleteAction.setText(Messages.userSessionsPage_delete_session);
		this.deleteAction.setToolTipText(Messages.userSessionsPage_delete_session);
		this.deleteAction.setImageDescriptor(Activator
				.getImageDescriptor("/icons/delete.png")); //$NON-NLS-1$
		this.deleteAction.setEnabled(false);
	}

	private void makeEditAction() {
		this.editAction = new Action() {
			// The workbench keys view instances by secondary id, so each member and session pair
			// gets its own parameters view.
			private String secondaryId;

			@Override
			public void run() {
				MemberSession memberSession = UserSessionsPage.this.getSelectedSession();
				
				if (memberSession != null) {
					try {
						// For example, member ABC and session 0005 give the secondary id
						// "ABC.0005"; opening the same pair again brings that view forward with
						// VIEW_ACTIVATE instead of creating another.
						this.secondaryId = UserSessionsPage.this.ddMember.getMemberName() + "." + memberSession.getId(); //$NON-NLS-1$
						SessionParametersView spView = (SessionParametersView) view.getSite()
								.getPage().showView("com.pribevio.isz.admin.views.sessionparametersview", //$NON-NLS-1$
										this.secondaryId, 
										IWorkbenchPage.VIEW_ACTIVATE);
						// The view's input is set after showView returns, so a reused view is
						// pointed at the current member and session again.
						spView.setInput(UserSessionsPage.this.ddMember, memberSession);
					} catch (PartInitException e) {
						ISMLog.logError(Messages.userSessionsPage_failed_to_create_SPV, e);
					}
				}
			}
		};
		this.editAction.setText(Messages.userSessionsPage_session_parameters);
		this.editAction.setToolTipText(Messages.userSessionsPage_session_parameters);
		this.editAction.setImageDescriptor(Activator
				.getImageDescriptor("/icons/sessionparms.png")); //$NON-NLS-1$
		this.editAction.setEnabled(false);
	}

	private MemberSession getSelectedSession() {
		// On an empty selection getFirstElement returns null, and callers check for that; the cast
		// holds because the viewer is only given MemberSession arrays.
		IStructuredSelection sel = (IStructuredSelection) this.viewer.getSelection();

		return (MemberSession) sel.getFirstElement();
	}

	private void hookDoubleClickAction() {
		this.viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				UserSessionsPage.this.doubleClickAction.run();
			}
		});
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		Menu menu = menuMgr.createContextMenu(this.viewer.getControl());

		// The context menu and the toolbar share the same Action objects, so enablement set in
		// selectionChanged applies to both.
		menuMgr.add(this.editAction);
		menuMgr.add(this.addAction);
		menuMgr.add(this.copyAction);
		menuMgr.add(this.renameAction);
		menuMgr.add(this.deleteAction);
		this.viewer.getControl().setMenu(menu);
	}

	private void addSession() {
		MemberAddCopyRenameDialog dlg = new MemberAddCopyRenameDialog(
				this.viewer.getTable().getShell(), true, "Add", this.ddMember); //$NON-NLS-1$

		if (dlg.open() == Window.OK) {
			// The typed id is uppercased and padded before use, for example "5" becomes "0005" and
			// "pf3" becomes "PF03".
			String formattedSessionName = addLeadingZeros(dlg.getTypedMemberName().toUpperCase());

			// the new session is cloned from the base session (session number 0)
			MemberSession sess = null;
			// The new session is cloned from the one whose session number is 0; without it nothing
			// is added and an information dialog is shown.
			for (MemberSession s : ddMember.getSessions()) {
				if (s.getSessNum() == 0) {
					sess = s;
					break;
				}
			}
			if (sess != null) {
				MemberSession newSess = sess.clone(this.ddMember, formattedSessionName.toUpperCase());
				newSess.setId(formattedSessionName.toUpperCase());
				this.ddMember.addSession(newSess);
				// The new session is flagged as added and the member as changed, then the table is
				// refilled through the current filter.
				newSess.setAdded(true);
				this.ddMember.sessionChanged(true);
				this.viewer.setInput(this.getDisplaySessionsArray());
				return;
			}
			MessageDialog.openInformation(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					Messages.userSessionsPage_warning, Messages.userSessionsPage_base_session_not_present);
		}
	}

	/**
	 * Method to add leading zeros to the session key.
	 * @param inString string to be added zeros.
	 * @return the modified session key
	 */
	public static String addLeadingZeros(String inString) {

		String outString;
		String number;
		// A PF id keeps "PF" and pads the rest to two digits, other ids are padded to four, for
		// example "PF7" gives "PF07" and "12" gives "0012". Longer input is not cut, so "12345"
		// stays as it is.
		if (inString.toUpperCase().startsWith("PF")) //$NON-NLS-1$
		{
			String pfNum = inString.substring(2); // strip PF from string

			number = pfNum;
			outString = "PF" + String.format("%2s", number).replace(' ', '0'); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			outString = String.format("%4s", inString).replace(' ', '0'); //$NON-NLS-1$
		}

		return outString;
	}

	private void copySession() {
		MemberSession session = this.getSelectedSession();

		// Copy needs a selected source session; with none it returns before any dialog opens.
		if (session == null)
			return;

		MemberAddCopyRenameDialog dlg = new MemberAddCopyRenameDialog(
				this.viewer.getTable().getShell(), true, "Copy", this.ddMember, session); //$NON-NLS-1$

		if (dlg.open() == Window.OK) {
			String formattedSessionName = addLeadingZeros(dlg.getTypedMemberName().toUpperCase());
			// DDMember.copySession builds the copy under the padded id, then the member is flagged
			// as changed and the table refilled through the filter.
			this.ddMember.copySession(session, formattedSessionName);

			this.ddMember.sessionChanged(true);
			this.viewer.setInput(this.getDisplaySessionsArray());
		}
	}

	private void renameSession() {
		MemberSession session = this.getSelectedSession();

		if (session == null)
			return;

		// Rename is refused while a session parameters view for this session is open; the user is
		// told to close it first.
		if (!this.modelController.checkOpenViewController(session)) {
			MemberAddCopyRenameDialog dlg = new MemberAddCopyRenameDialog(
					this.viewer.getTable().getShell(), true, "Rename", this.ddMember, session); //$NON-NLS-1$

			if (dlg.open() == Window.OK) {
				String formattedSessionName = addLeadingZeros(dlg.getTypedMemberName().toUpperCase());
				this.ddMember.renameSession(session, formattedSessionName);

				this.ddMember.sessionChanged(true);
				// refresh() only relabels the existing rows, unlike the setInput calls elsewhere,
				// so the filter is not applied again after a rename.
				this.viewer.refresh();
			}
		} else {
			this.openCloseWindowsDialog(session, Messages.userSessionsPage_rename);
		}
	}

	private void deleteSession() {
		MemberSession session = this.getSelectedSession();

		// Like rename, delete is refused while a parameters view for the session is open; the
		// delete action is only enabled with exactly one selected row.
		if (!this.modelController.checkOpenViewController(session)) {
			if (this.confirmDelete(session)) {
				this.ddMember.removeSession(session);

				this.ddMember.sessionChanged(true);
				this.viewer.setInput(this.getDisplaySessionsArray());
			}
		} else {
			this.openCloseWindowsDialog(session, Messages.userSessionsPage_delete);
		}
	}

	/**
	 * Method to open a dialog to confirm session deletion if the the
	 * corresponding preferences for confirmation is chosen.
	 * @param session - MemberSession object detail
	 * @return true if the preference is 'ok to delete'
	 */
	boolean confirmDelete(MemberSession session) {
		// Returns true at once when the confirmSessionDelete preference is off; otherwise the
		// result is whether the dialog was closed with OK.
		boolean ret = true;
		if (this.prefStore.getBoolean("confirmSessionDelete")) { //$NON-NLS-1$
			String deleteHelpID = "memberDeleteSessionDialog"; //$NON-NLS-1$

			// Five body lines: member type, member name, session id, the question, and a blank
			// line.
			String[] textBodyLinesArray = new String[5];

			String header = Messages.userSessionsPage_delete_session2;
			textBodyLinesArray[0] = NLS.bind(Messages.userSessionsPage_type, this.viewType.toUpperCase());
			textBodyLinesArray[1] = NLS.bind(Messages.userSessionsPage_name, this.viewName);
			textBodyLinesArray[2] = NLS.bind(Messages.userSessionsPage_session_id, session.getId());
			textBodyLinesArray[3] = Messages.userSessionsPage_are_you_sure;
			textBodyLinesArray[4] = " "; //$NON-NLS-1$

			MessageDisplayDialog dlg = new MessageDisplayDialog(this.viewer.getTable().getShell(), header, true, textBodyLinesArray, deleteHelpID);
			
			dlg.showNoMore();	// offer the do not show again option

			ret = (dlg.open() == Window.OK);
			
			// find out whether the do not show again option was selected
			if (ret && dlg.getNoMore()) {
				// switch off the deletion confirmation preference
				this.prefStore.setValue("confirmSessionDelete", false); //$NON-NLS-1$
				try {
					// If the save fails the preference is still off in memory, so the dialog stays
					// hidden until the store is reloaded.
					this.prefStore.save();
				} catch (IOException e) {
				}
			}
			
		}

		return ret;
	}

	/**
	 *	Method to open an information dialog indicating the reason for failure in
	 *	modifying a session when the parameter view for the session is open.
	 *	@param session <code> MemberSession </code> object details
	 * 	@param actionType name of the attempted operation
	 * 	@return id of the button that was pressed
	 */
	int openCloseWindowsDialog(MemberSession session, String actionType) {

		// Four body lines: type, name and id, the close-views request, the blocked action, and a
		// blank line; the dialog has no help id.
		String[] textBodyLinesArray = new String[4];

		String header = Messages.userSessionsPage_warning;

		textBodyLinesArray[0] = NLS.bind(Messages.userSessionsPage_session_type_name_id, 
				new Object[]{ this.viewType.toUpperCase(), this.viewName, session.getId() });
		textBodyLinesArray[1] = Messages.userSessionsPage_close_session_parameter_views;
		textBodyLinesArray[2] = NLS.bind(Messages.userSessionsPage_session_before_action, actionType);
		textBodyLinesArray[3] = " "; //$NON-NLS-1$

		// no help Id for this dialog
		MessageDisplayDialog dlg = new MessageDisplayDialog(this.viewer.getTable().getShell(), header, false, textBodyLinesArray, null);
		
		return dlg.open();
	}

	/**
	 * Must run before any action that uses ddMember. For a member that is not broken, an unread
	 * one triggers readMember and a read one shows its read date and time; a broken member leaves
	 * the status unchanged.
	 */
	public void setInput(DDMember userMember) {
		this.ddMember = userMember;

		this.viewType = this.ddMember.getMemberType();
		this.viewName = this.ddMember.getMemberName();
		// Access is worked out per member type, so selectionChanged, called just below, enables
		// actions for the new member's rights.
		this.access = OlaAuth.getAuth(this.viewType);

		this.viewer.setInput(this.getDisplaySessionsArray());
		this.viewer.setData("DDMember", this.ddMember); //$NON-NLS-1$
		this.selectionChanged();
		if (!this.ddMember.isBroken())
			if (this.ddMember.getReadDate() == null)
				this.readMember();
			else
				this.setReadStatus();
	}

	private void readMember() {
		this.setStatus(Messages.userSessionsPage_loading);
		// Only posts the read; the table is not refilled here but when modelAmended gets a
		// matching refresh.
		ModelController.getInstance().postCommand(new ModelParameters(
				this.ddMember.getMemberType(), null, this.ddMember, null, "read", "member details", null, "*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public String getStatus() {
		return this.status;
	}

	protected void setStatus(String newStatus) {
		this.status = newStatus;
		// Pages of other tabs update only their own status field, so the view's description always
		// belongs to the visible tab.
		if (this.folder.getItem(this.folder.getSelectionIndex()) == this.tab)
			this.view.setContentDescription(this.status);
	}

	private void setReadStatus() {
		if (!this.ddMember.isBroken()) {
			if (this.ddMember.getReadDate() != null)
				this.setStatus(NLS.bind(Messages.userSessionsPage_user_sessions_read,
						this.ddMember.getReadDate(), this.ddMember.getReadTime()));
		}
	}

	public String getHelpId() {
		return HELP_ID;
	}

	/**
	 * Table updates come through modelAmended and the action handlers instead.
	 */
	public void refresh() {
		// nothing to do here
	}

	/**
	 * Adding the filter contributions here is what creates typeCombo and filterText, which
	 * setFilter, clearFilter and the listener methods rely on.
	 */
	public void addToolBarItems(IToolBarManager barMan) {
		barMan.add(new Separator());
		barMan.add(this.addAction);
		barMan.add(this.copyAction);
		barMan.add(this.renameAction);
		barMan.add(this.deleteAction);

		barMan.add(new Separator());
		barMan.add(this.editAction);
		
		barMan.add(new Separator());
		barMan.add(this.filterTypeContribution);
		barMan.add(this.filterValueContribution);
		barMan.add(this.setFilterAction);
		barMan.add(this.clearFilterAction);
	}

	public void addMenuItems(IMenuManager menuMan) {
		menuMan.add(new Separator());
		menuMan.add(this.addAction);
		menuMan.add(this.copyAction);
		menuMan.add(this.renameAction);
		menuMan.add(this.deleteAction);

		menuMan.add(new Separator());
		menuMan.add(this.editAction);
	}

	/**
	 * The DISPLAY right of the access mask allows displaying session parameters. The ACDSESS right
	 * allows add, copy, rename and delete. Add needs no selection. Every other action needs exactly
	 * one selected row.
	 */
	protected void selectionChanged() {
		Table table = this.viewer.getTable();
		// For example, with DISPLAY but not ACDSESS and one row selected, only the session
		// parameters action is enabled; with no row selected and ACDSESS held, only add is.
		boolean sel = table.getSelectionCount() == 1;
		boolean disp = (this.access & OlaAuth.DISPLAY) != 0;
		boolean addCopyDelete = (this.access & OlaAuth.ACDSESS) != 0;

		this.addAction.setEnabled(addCopyDelete);
		this.copyAction.setEnabled(sel && addCopyDelete);
		this.renameAction.setEnabled(sel && addCopyDelete);
		this.deleteAction.setEnabled(sel && addCopyDelete);

		this.editAction.setEnabled(sel && disp);
	}

	public void dispose() {
		// Pairs with the addModelListener call in the constructor, so a disposed page no longer
		// gets model events.
		this.modelController.removeModelListener(this);
	}

	@Override
	public void modelAmended(String error, ModelParameters mp) {
		// Events that arrive before setInput are ignored. Any error goes to the status line. A
		// "viewer refresh" for sessions or session parameters of this member, matched by type and
		// name ignoring case, refills the table through the filter, and a "force refresh" for this
		// member only relabels rows.
		if (this.ddMember == null)
			return;
		if (error != null) {
			this.setStatus(error);
		} else if ("viewer refresh".equalsIgnoreCase(mp.getCommand()) && //$NON-NLS-1$
				(
				"session".equalsIgnoreCase(mp.getCommandType()) //$NON-NLS-1$
				|| "session parameter".equalsIgnoreCase(mp.getCommandType()) //$NON-NLS-1$
				)
				&&
				this.ddMember.getMemberType().equalsIgnoreCase(mp.getType()) && 
				this.ddMember.getMemberName().equalsIgnoreCase(mp.getMemberName())) {
			this.viewer.setInput(this.getDisplaySessionsArray());
		} else if ("force refresh".equalsIgnoreCase(mp.getCommand()) && //$NON-NLS-1$
				this.ddMember.getMemberType().equalsIgnoreCase(mp.getType()) && 
				this.ddMember.getMemberName().equalsIgnoreCase(mp.getMemberName())) {
			this.viewer.refresh();
		}
	}

	@Override
	public String isValid(String newText) {
		String msg = null;

		// empty input is invalid, but no message is shown
		if (newText.length() == 0) {
			// The empty string rejects the input without showing a message, while null means
			// valid.
			return ""; //$NON-NLS-1$
		}
		// Determine if input is valid
		int number = 0;

		// The PF prefix is matched ignoring case; "PF" with nothing after it fails parsing and is
		// rejected, as are "PF0" and "PF25".
		if (newText.toUpperCase().startsWith("PF")) //$NON-NLS-1$
		{

			String pfNum = newText.substring(2); // strip PF from string

			try {
				number = Integer.parseInt(pfNum);

				if ((number < 1) || (number > MAX_PFKEY)) {
					msg = Messages.userSessionsPage_invalid_session_id;
				}
			} catch (NumberFormatException e) {
				msg = Messages.userSessionsPage_invalid_session_id;
			}
		} else {
			try {
				// Integer.parseInt accepts leading zeros and a plus sign, so "0999" and "+5" pass
				// as 999 and 5.
				number = Integer.parseInt(newText);

				if ((number < 1) || (number > MAX_SESSION)) {
					msg = Messages.userSessionsPage_invalid_session_id;
				}
			} catch (NumberFormatException e) {
				msg = Messages.userSessionsPage_invalid_session_id;
			}
		}

		if (msg == null) {
			// Duplicates are checked only once the number is in range, comparing the text as typed
			// with each existing session id, ignoring case.
			for (MemberSession sess : this.ddMember.getSessions()) {
				if (newText.equalsIgnoreCase(sess.getId())) {
					msg = Messages.userSessionsPage_duplicate_session_number;
					break;
				}
			}
		}

		return msg;
	}

	public TableViewer getViewer() {
		return this.viewer;
	}

	public Object[] getDisplaySessionsArray() {
		String filter = this.getFilterValue();
		// With no filter, or a filter of "*", the member's display sessions are returned
		// unchanged.
		if ("*".equals(filter) || filter == null) {
			return this.ddMember.getDisplaySessions();
		}
		
		// pick the attribute, match and return
		List<MemberSession> filteredSessionsList = new ArrayList<MemberSession>();
		MemberSession[] allSessionsArray = this.ddMember.getDisplaySessions();
		// With no type chosen in the combo, filterPart is null and the display name is matched.
		String filterPart = (this.typeCombo.getSelectionIndex() >= 0) ? filterType[this.typeCombo.getSelectionIndex()] : null;
		for (int i = 0; i < allSessionsArray.length; i++) {
			String attribute = "key/number".equalsIgnoreCase(filterPart)	//$NON-NLS-1$
				? allSessionsArray[i].getId()
				: allSessionsArray[i].getDisplayName();
			// Pattern matching is delegated to AbstractStatusViewPart.wildCardMatch; rows keep the
			// order of getDisplaySessions.
			if (AbstractStatusViewPart.wildCardMatch(attribute, filter))
				filteredSessionsList.add(allSessionsArray[i]);
		}

		return filteredSessionsList.toArray();
	}

	private void makeClearFilterAction() {
		this.clearFilterAction = new Action() {
			@Override
			public void run() {
				clearFilter();
			}
		};
		this.clearFilterAction.setText(Messages.userSessionsPage_clear_filter);
		this.clearFilterAction.setToolTipText(Messages.userSessionsPage_remove_filter);
		this.clearFilterAction.setImageDescriptor(Activator.getImageDescriptor("/icons/clear.png")); //$NON-NLS-1$
		// Stays disabled until setFilter applies a filter.
		this.clearFilterAction.setEnabled(false);
	}
	
	private void makeSetFilterAction() {
		this.setFilterAction = new Action() {
			@Override
			public void run() {
				setFilter();
			}
		};
		this.setFilterAction.setText(Messages.userSessionsPage_apply_filter);
		this.setFilterAction.setToolTipText(Messages.userSessionsPage_filter_sessions);
		this.setFilterAction.setImageDescriptor(Activator.getImageDescriptor("/icons/run.png")); //$NON-NLS-1$
		this.setFilterAction.setEnabled(false);
	}
	
	public void makeFilters() {
		// The combo is read-only, so its selection index always points into filterType or is -1
		// after deselectAll.
		this.filterTypeContribution = new ControlContribution("filter.type") { //$NON-NLS-1$
			@Override
			protected Control createControl(Composite parent) {
				typeCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
				typeCombo.add(Messages.userSessionsPage_key_number);
				typeCombo.add(Messages.userSessionsPage_session);
				typeCombo.pack();
				typeCombo.addSelectionListener(UserSessionsPage.this);
				return typeCombo;
			}
		};
		this.filterValueContribution = new ControlContribution("filter.value") { //$NON-NLS-1$
			@Override
			protected Control createControl(Composite parent) {
				filterText = new Text(parent, SWT.BORDER);
				filterText.addModifyListener(UserSessionsPage.this);
				return filterText;
			}

			@Override
			protected int computeWidth(Control control) {
				// The text control gets a fixed width instead of one computed from its content.
				return FILTER_WIDTH;
			}
		};
	}
	
	private void setFilter() {
		// The filter takes the text as typed; apply is then disabled until the text or type
		// changes again.
		this.setFilterValue(this.filterText.getText());
		this.setFilterAction.setEnabled(false);
		this.clearFilterAction.setEnabled(true);
		this.viewer.setInput(this.getDisplaySessionsArray());
	}
	
	private void clearFilter() {
		this.clearFilterAction.setEnabled(false);
		// Clearing the text fires modifyText, which disables apply because the text is now empty.
		this.filterText.setText(""); //$NON-NLS-1$
		this.typeCombo.deselectAll();
		// A null filter makes getFilterValue return "*", so the refill below shows all sessions.
		this.setFilterValue(null);
		this.viewer.setInput(this.getDisplaySessionsArray());
	}
	
	@Override
	public void modifyText(ModifyEvent e) {
		// Apply is enabled exactly when a filter type is chosen and the text has non-blank
		// content, so erasing the text disables it again.
		if (e.widget.equals(this.filterText)) {
			this.setFilterAction.setEnabled(this.typeCombo.getSelectionIndex() >= 0 && this.filterText.getText().trim().length() > 0);
		}
	}
	
	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}
	
	public String getFilterValue() {
		// Because "*" means no filter, typing "*" as a filter also shows every session.
		return (this.filterValue == null) ? "*" : this.filterValue;  //$NON-NLS-1$
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Choosing a type can only enable apply, and only when the filter text is non-blank; it
		// never disables it.
		if (e.getSource().equals(this.typeCombo)) {
			if (this.filterText.getText().trim().length() > 0) {
				this.setFilterAction.setEnabled(true);
			}
		}
		
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// Pressing Enter in the combo is handled the same as a normal selection.
		this.widgetSelected(e);
	}
}
