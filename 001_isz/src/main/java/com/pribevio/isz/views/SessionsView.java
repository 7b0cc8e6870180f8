/*
 * An Eclipse workbench view that lists one user's sessions in a sortable SWT table and lets the
 * operator cancel a session, change its tracing or reload the list. The view starts with the view
 * site as its input, so the table stays empty until setInput passes a User. The content provider
 * then registers as that user's sessions listener and asks for a reload, and sessionsChanged
 * redraws the rows and the status line. Selection changes enable or disable the cancel and trace
 * actions. Those actions build command query strings and run them through the user's connection,
 * then trigger a refresh.
 */
package com.pribevio.isz.views;

import com.pribevio.isz.Activator;
import com.pribevio.isz.ISessionsListener;
import com.pribevio.isz.Messages;
import com.pribevio.isz.Request;
import com.pribevio.isz.Session;
import com.pribevio.isz.TraceDialog;
import com.pribevio.isz.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;

public class SessionsView extends AbstractStatusViewPart {
  /**
   * Prefix that the user's terminal string must start with before the trace action can be enabled.
   */
  private static final String TERTYPE_LU = "LU"; //$NON-NLS-1$

  /**
   * The ID of this view in the plugin manifest.
   */
  public static final String ID = "com.pribevio.isz.views.sessionsview"; //$NON-NLS-1$

  /**
   * Initial column widths in pixels, passed to TableColumn.setWidth when the columns are created.
   */
  private static final int NODE_COL_WIDTH = 90;
  private static final int ACB_COL_WIDTH = 90;
  private static final int APPLID_COL_WIDTH = 90;
  private static final int SESSION_COL_WIDTH = 36;
  private static final int LOGMODE_COL_WIDTH = 90;
  private static final int STATUS_COL_WIDTH = 48;
  private static final int SCRIPT_COL_WIDTH = 90;
  private static final int TRACING_COL_WIDTH = 48;

  /**
   * Created in createPartControl, so setInput, setFocus and the actions all require that method to
   * have run first.
   */
  private TableViewer viewer;
  private Action cancelAction;
  private Action refreshAction;
  private Action traceAction;
  private String userName;
  /**
   * The same instance serves the viewer and SessionSorter, so rows are sorted by exactly the text
   * shown in each cell.
   */
  private ITableLabelProvider labelProvider = new ViewLabelProvider();
  /**
   * Must be assigned before createColumns runs, because createColumn attaches this listener to
   * every visible column.
   */
  private Listener sortListener;

  /**
   * Holds the User currently being shown and reacts to that user's session-change notifications by
   * redrawing the view.
   */
  class ViewContentProvider implements IStructuredContentProvider, ISessionsListener {
    private User user;
    private DateFormat dateFormat = SimpleDateFormat.getTimeInstance();

    protected ViewContentProvider() {
      // No extra implementation required
    }

    /**
     * Any input that is not a User, such as the view site set at creation, gives an empty table
     * rather than an error.
     */
    public Object[] getElements(Object inputElement) {
      Object[] elems;

      if (inputElement instanceof User) {
        elems = ((User)inputElement).getSessions();
      }
      else {
        elems = new Object[0];
      }

      return elems;
    }

    public void dispose() {
      // No extra implementation required
    }

    /**
     * Detaching from the old user stops its notifications from redrawing this viewer after the
     * input has been swapped.
     */
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
      if (oldInput instanceof User) {
        ((User)oldInput).removeSessionsListener(this);
      }

      // If the new input is not a User, the previous user stays in the field but is no longer
      // listened to.
      if (newInput instanceof User) {
        user = (User)newInput;
        user.addSessionsListener(this);
        user.refreshSessions();
      }
    }

    /**
     * viewer.refresh re-reads getElements, so the rows reflect the user's current sessions before
     * the status text is rebuilt.
     */
    public void sessionsChanged() {
      viewer.refresh();

      // The five values fill placeholders {0} to {4} of whichever message template is chosen
      // below, in this order.
      Object[] bindings = new Object[] {
          user.getSysplexName(),
          user.getNodeName(),
          user.getDisplayName(),
          user.getSessionCount(),
          dateFormat.format(user.getSessionsDate()) };

      // A user without a sysplex name gets the node-only template, e.g. getSysplexName() returning
      // null selects sessionsView_status_nodeContent.
      String message = 
          user.getSysplexName() != null ? Messages.sessionsView_status_sysplexContent
                                        : Messages.sessionsView_status_nodeContent;
      setContentDescription(NLS.bind(message, bindings));
    }
  }

  /**
   * Column indices are offset by one because index 0 is the hidden zero-width column, so case 1 is
   * the Session column.
   */
  class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
    private static final String BLANK = ""; //$NON-NLS-1$

    public String getColumnText(Object obj, int index) {
      String value = null;

      // With no default branch, index 0 (the hidden column) and any unknown index return null.
      switch (index) {
        case 1 :
          value = String.valueOf(((Session)obj).getNumber());
          break;
        case 2 :
          value = ((Session)obj).getApplid();
          break;
        case 3 :
          value = ((Session)obj).getAcb();
          break;
        case 4 :
          value = ((Session)obj).getNode();
          break;
        case 5 :
          value = ((Session)obj).getLogmode();
          break;
        case 6 :
          value = ((Session)obj).getStatus();
          break;
        case 7 :
          value = ((Session)obj).getScript();
          break;
        case 8 :
          value = ((Session)obj).isTracing() ? Messages.sessionsView_column_tracing : BLANK;
      }

      return value;
    }

    /*
     * @see ITableLabelProvider#getColumnImage(Object, int)
     */
    public Image getColumnImage(Object obj, int index) {
      return null;
    }
  }

  /**
   * Renders the table in response to clicking on a column header to sort a column.
   */
  class SessionSorter extends ViewerSorter {

    /**
     * Finds the sort column by identity among the columns in creation order, so the result stays
     * correct after the user drags columns around.
     */
    public int compare(Viewer v, Object e1, Object e2) {
      int returnValue = 0;
      Table table = ((TableViewer)v).getTable();
      TableColumn sortCol = table.getSortColumn();
      int index = 0;
      int numCols = table.getColumnCount();

      while (index < numCols && sortCol != table.getColumn(index)) {
        ++index;
      }

      // With no sort column set, the loop runs past the last column and every pair compares equal,
      // leaving the content provider's order.
      if (index >= numCols) {
        return 0;
      }

      // Session numbers are compared as integers: 3 against 12 gives -9, whereas text comparison
      // would put "12" before "3".
      if (index == 1) {
        int i1 = Integer.parseInt(labelProvider.getColumnText(e1, index));
        int i2 = Integer.parseInt(labelProvider.getColumnText(e2, index));
        returnValue = i1 - i2;
      }
      else {
        returnValue = labelProvider.getColumnText(e1, index).compareTo(labelProvider.getColumnText(e2, index));
      }

      // For descending order the sign is flipped, e.g. -9 becomes 9 so session 12 comes first.
      if (table.getSortDirection() == SWT.DOWN) {
        returnValue = returnValue * -1;
      }

      return returnValue;
    }
  }

  /**
   * This is a callback that will allow us to create the viewer and initialize
   * it.
   */
  public void createPartControl(Composite parent) {
    // The view's secondary id serves as both the user name and the tab title, so each user gets
    // its own instance of this view.
    userName = getViewSite().getSecondaryId();
    setPartName(userName);
    setContentDescription(Messages.sessionsView_status_loading);

    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    parent.setLayout(layout);

    Table sessionTable = new Table(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
    sessionTable.setHeaderVisible(true);
    sessionTable.setLinesVisible(true);
    sessionTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    // Header clicks cycle through three states: a new column sorts up, a second click sorts down,
    // and a third click clears the sort column and direction.
    sortListener = new Listener() {
      public void handleEvent(Event e) {
        Table table = viewer.getTable();
        TableColumn currentColumn = (TableColumn)e.widget;

        int dir = SWT.UP;

        if (table.getSortColumn() == currentColumn) {
          if (table.getSortDirection() == SWT.UP) {
            dir = SWT.DOWN;
          }
          else {
            table.setSortColumn(null);
            dir = SWT.NONE;
          }
        }
        else {
          table.setSortColumn(currentColumn);
        }

        table.setSortDirection(dir);
        // Refreshing re-runs SessionSorter, which reads the sort column and direction just stored
        // on the table.
        viewer.refresh();
      }
    };

    createColumns(sessionTable);

    viewer = new TableViewer(sessionTable);
    viewer.setContentProvider(new ViewContentProvider());
    viewer.setLabelProvider(labelProvider);
    viewer.setSorter(new SessionSorter());
    // The view site is not a User, so getElements returns nothing until setInput supplies one.
    viewer.setInput(getViewSite());

    // The actions must exist before the selection listener, context menu and action bars refer to
    // them.
    makeActions();
    ISelectionChangedListener selListener = new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        SessionsView.this.selectionChanged();
      }
    };
    viewer.addSelectionChangedListener(selListener);
    hookContextMenu();
    contributeToActionBars();

    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.sessionsView"); //$NON-NLS-1$
  }

  /**
   * Creates all the columns in the viewer.
   *
   * @param sessionTable
   *          the table to append the colums to.
   */
  private void createColumns(Table sessionTable) {
    // Create a dummy column. This is to always have at least one.

    TableColumn dummy = new TableColumn(sessionTable, SWT.NONE);
    // The zero width and fixed position keep this column invisible and at index 0, which the label
    // provider and sorter offsets depend on; it gets no sort listener.
    dummy.setWidth(0);
    dummy.setResizable(false);
    dummy.setMoveable(false);

    // Right alignment suits the numeric session numbers.
    createColumn(sessionTable, Messages.sessionsView_column_session, SESSION_COL_WIDTH).setAlignment(SWT.RIGHT);
    createColumn(sessionTable, Messages.sessionsView_column_applid, APPLID_COL_WIDTH);
    createColumn(sessionTable, Messages.sessionsView_column_ACB, ACB_COL_WIDTH);
    createColumn(sessionTable, Messages.sessionsView_column_node, NODE_COL_WIDTH);
    createColumn(sessionTable, Messages.sessionsView_column_logmode, LOGMODE_COL_WIDTH);
    createColumn(sessionTable, Messages.sessionsView_column_status, STATUS_COL_WIDTH);
    createColumn(sessionTable, Messages.sessionsView_column_script, SCRIPT_COL_WIDTH);
    createColumn(sessionTable, Messages.sessionsView_column_tracing, TRACING_COL_WIDTH);
  }

  /**
   * Creates one movable, sortable column whose tooltip repeats the header text, and returns it so
   * callers can adjust it further.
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

  protected void selectionChanged() {
    Table table = viewer.getTable();
    User user = (User)viewer.getInput();
    // Both actions act on a single session, so they are disabled for zero rows or for several
    // selected rows.
    boolean enable = table.getSelectionCount() == 1;

    // Cancel also requires the connection to grant "stopuser"; trace requires an LU terminal and
    // the "trace" permission.
    cancelAction.setEnabled(enable && user.getConnection().checkAuth("stopuser")); //$NON-NLS-1$
    traceAction.setEnabled(enable && user.getTerminal().startsWith(TERTYPE_LU) && user.getConnection().checkAuth("trace")); //$NON-NLS-1$
  }

  private void makeActions() {
    cancelAction = new Action() {
      public void run() {
        // Enablement guarantees exactly one selected row, so the first element is the chosen
        // session.
        Session session = (Session)((IStructuredSelection)viewer.getSelection()).getFirstElement();
        cancelSession(session.getNumber());
      }
    };
    cancelAction.setText(Messages.sessionsView_action_cancel);
    cancelAction.setToolTipText(Messages.sessionsView_action_cancel_tooltip);

    cancelAction.setImageDescriptor(Activator.getImageDescriptor("/icons/cancel.gif")); //$NON-NLS-1$
    cancelAction.setEnabled(false);

    traceAction = new Action() {
      public void run() {
        Session session = (Session)((IStructuredSelection)viewer.getSelection()).getFirstElement();
        showTrace(session);
      }
    };
    traceAction.setText(Messages.sessionsView_action_trace);
    traceAction.setToolTipText(Messages.sessionsView_action_trace_tooltip);

    traceAction.setImageDescriptor(Activator.getImageDescriptor("/icons/trace.png")); //$NON-NLS-1$
    traceAction.setEnabled(false);

    refreshAction = new Action() {
      public void run() {
        // The loading text stays until sessionsChanged replaces it with the session summary.
        setContentDescription(Messages.sessionsView_status_loading);
        ((User)viewer.getInput()).refreshSessions();
      }
    };
    refreshAction.setText(Messages.sessionsView_action_refresh);
    refreshAction.setToolTipText(Messages.sessionsView_action_refresh_tooltip);

    refreshAction.setImageDescriptor(Activator.getImageDescriptor("/icons/refresh.gif")); //$NON-NLS-1$
    // Binds F5 to reload the session list.
    refreshAction.setAccelerator(SWT.F5);
  }

  private void cancelSession(String number) {
    User user = (User)viewer.getInput();

    // The title and prompt both bind the session number to {0} and the user's display name to {1};
    // nothing is sent unless the user answers yes.
    if (MessageDialog.openQuestion(viewer.getControl().getShell(),
                                   NLS.bind(Messages.sessionsView_cancelDialog_title, number,
                                            user.getDisplayName()),
                                   NLS.bind(Messages.sessionsView_cancelDialog_prompt, number,
                                            user.getDisplayName()))) {

      Request req =
        new Request("stopuser?user=" + Messages.encode(user.getName()) + //$NON-NLS-1$
                    "&qual=" + Messages.encode(user.getQual()) + //$NON-NLS-1$
                    "&session=" + Messages.encode(number) + //$NON-NLS-1$
                    "&node=" + Messages.encode(user.getNodeName()), //$NON-NLS-1$
                    Request.REQ_COMMAND);
      user.getConnection().runRequest(req);
      // Reloading and then rechecking the selection updates the list and the enabled state of the
      // actions after the cancel command.
      refreshAction.run();
      selectionChanged();
    }
  }

  private void showTrace(Session sess) {
    User user = (User)viewer.getInput();
    TraceDialog dlg = new TraceDialog(viewer.getTable().getShell(), user, sess);
    if (dlg.open() == Window.OK) {
      // Only flags the user changed are sent: turning data tracing off while leaving the others
      // alone sends a single request with type=data and set=OFF.
      if (sess.isDataTrace() != dlg.isDataSelect()) {
        traceRequest(user, sess, "data", dlg.isDataSelect()); //$NON-NLS-1$
      }

      if (sess.isVtamTrace() != dlg.isVtamSelect()) {
        traceRequest(user, sess, "vtam", dlg.isVtamSelect()); //$NON-NLS-1$
      }

      if (sess.isMiserTrace() != dlg.isMiserSelect()) {
        traceRequest(user, sess, "miser", dlg.isMiserSelect()); //$NON-NLS-1$
      }

      if (sess.isNetDataTrace() != dlg.isNetDataSelect()) {
        traceRequest(user, sess, "netdata", dlg.isNetDataSelect()); //$NON-NLS-1$
      }

      // The reload runs whenever OK is pressed, even if no flags changed.
      refreshAction.run();
    }
  }

  private void traceRequest(User user, Session sess, String type, boolean activate) {
    // The terminal string is split at its first space into a type and a name. The name after the
    // space is sent as the LU, empty for a terminal with no space.
    String[] term = user.getTerminal().split(" ", 2); //$NON-NLS-1$
    // For a terminal "LU T1" the query starts trace?LU=T1; activate maps to set=ON or set=OFF.
    Request req =
      new Request("trace?LU=" + Messages.encode(term.length > 1 ? term[1] : "") + //$NON-NLS-1$ //$NON-NLS-2$
                  "&sess=" + sess.getNumber() + //$NON-NLS-1$
                  "&node=" + Messages.encode(user.getNodeName()) + //$NON-NLS-1$
                  "&type=" + type + //$NON-NLS-1$
                  "&set=" + (activate ? "ON" : "OFF"), Request.REQ_COMMAND); //$NON-NLS-1$ //$NON-NLS-2$

    user.getConnection().runRequest(req);
  }

  private void hookContextMenu() {
    MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
    // The menu is emptied before each display and rebuilt by fillContextMenu, so it always holds
    // the current action objects.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager) {
        SessionsView.this.fillContextMenu(manager);
      }
    });
    Menu menu = menuMgr.createContextMenu(viewer.getControl());
    viewer.getControl().setMenu(menu);
    // Registering the menu with the site lets other plugins contribute entries to it.
    getSite().registerContextMenu(menuMgr, viewer);
  }

  private void fillContextMenu(IMenuManager manager) {
    manager.add(cancelAction);
    manager.add(traceAction);
  }

  private void contributeToActionBars() {
    // Both the view's pull-down menu and its toolbar receive the refresh, cancel and trace
    // actions.
    IActionBars bars = getViewSite().getActionBars();
    fillLocalPullDown(bars.getMenuManager());
    fillLocalToolBar(bars.getToolBarManager());
  }

  private void fillLocalPullDown(IMenuManager manager) {
    manager.add(refreshAction);
    manager.add(cancelAction);
    manager.add(traceAction);
  }

  private void fillLocalToolBar(IToolBarManager manager) {
    manager.add(refreshAction);
    manager.add(new Separator());
    manager.add(cancelAction);
    manager.add(traceAction);
  }

  /**
   * Returns the viewer used to view sessions in this view.
   *
   */
  public ContentViewer getViewer() {
    // Returns null until createPartControl has created the viewer.
    return viewer;
  }

  public void setInput(User user) {
    // Setting a User triggers inputChanged, which moves the listener to that user and requests a
    // reload of its sessions.
    viewer.setInput(user);
  }

  /**
   * Passing the focus request to the viewer's control.
   */
  public void setFocus() {
    viewer.getControl().setFocus();
  }
}
