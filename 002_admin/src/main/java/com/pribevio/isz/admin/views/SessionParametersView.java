/*
 * Shows one member session's parameters in a four-column tree (name, value, inherited value,
 * inherited from), with sorting by column header, a name-or-value wildcard filter in the toolbar,
 * and a parameter editor dialog. createPartControl builds the viewer, actions and filter controls,
 * and must run before setInput, which binds the member and session, reads access bits from OlaAuth
 * and registers the view with ModelController. The inner content provider posts "read" and
 * "refresh" commands to ModelController and handles the replies in its modelAmended. There it
 * refreshes the tree, updates the description, or hides the view once the member or session is
 * gone. The outer modelAmended handles indicator and viewer-refresh commands for the same member,
 * while filterValue and the type combo are shared state read by getElements on every refresh.
 */
package com.pribevio.isz.admin.views;

import com.pribevio.isz.AbstractTreeNode;
import com.pribevio.isz.admin.Activator;
import com.pribevio.isz.admin.DDMember;
import com.pribevio.isz.admin.IModelListener;
import com.pribevio.isz.admin.MemberSession;
import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ModelController;
import com.pribevio.isz.admin.ModelParameters;
import com.pribevio.isz.admin.OlaAuth;
import com.pribevio.isz.admin.Parameter;
import com.pribevio.isz.admin.edit.ParameterEditorDialog;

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
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * The Session parameters view <br>
 * The view lists the various parameters or variables that can be set or read from the Session
 * 
 */
public class SessionParametersView extends AbstractStatusViewPart implements SelectionListener, ModifyListener,
    IModelListener {
  /**
   * Context help id, attached to both the tree control and the parent composite in
   * createPartControl.
   */
  private static final String HELP_ID = "com.pribevio.isz.admin.sessionParametersView"; //$NON-NLS-1$

  public static final String ID = "com.pribevio.isz.admin.views.sessionparametersview"; //$NON-NLS-1$

  private TreeViewer viewer;

  private Action refreshAction;

  private Action doubleClickAction;

  private Action setFilterAction;

  private Action clearFilterAction;

  private Listener sortListener;

  private Action parameterEditorAction;

  private Action expandAllAction;

  private Action collapseAllAction;

  private final static int NAME_COL_WIDTH = 150;

  private final static int VALUE_COL_WIDTH = 90;

  private final static int INHERIT_VALUE_COL_WIDTH = 180;

  private final static int INHERIT_FROM_COL_WIDTH = 180;

  private final static int FILTER_WIDTH = 50;

  private IContributionItem filterTypeContribution;

  private IContributionItem filterValueContribution;

  private ViewContentProvider contentProvider;

  private ViewLabelProvider labelProvider;

  private Combo typeCombo;

  private Text filterText;

  /**
   * Indexed by the type combo's selection: entry 0 (Name) gives "parameter" and entry 1 (Value)
   * gives "value". The order must stay in step with the items added in makeFilters.
   */
  private String[] filterType = new String[] { "parameter", "value" }; //$NON-NLS-1$//$NON-NLS-2$

  /**
   * Null means no filter is applied; getFilterValue turns null into "*", which
   * returnParametersArray treats as match-all.
   */
  private String filterValue;

  private ISelectionListener pageSelectionListener;

  /**
   * Set by setInput; getElements fetches this session's parameters, and refresh posts it with the
   * command.
   */
  private MemberSession session;

  private String memberType;

  private ModelController modelController = ModelController.getInstance();

  private DDMember ddMember;

  /**
   * OlaAuth bit mask for the member type, zero until setInput runs, so the refresh and editor
   * actions stay disabled before then.
   */
  private int access = 0;

  /**
   * Constructor to initialise the Session parameters view
   */
  public SessionParametersView() {
    super(SessionParametersView.ID);
  }

  /**
   * 
   * ViewContentProvider provides the tree viewer with content which would be all the session parameters for the viewer to
   * display
   * 
   */
  class ViewContentProvider implements IStructuredContentProvider, IModelListener, ITreeContentProvider {
    private final Object[] emptyArray = new Object[0];

    private ModelController modelController = ModelController.getInstance();

    /**
     * Becomes true once checkView reports the view invalid; after that getElements returns nothing
     * and inputChanged, readMember and modelAmended do nothing.
     */
    private boolean deadView;

    private String deadViewText = Messages.sessionParametersView_ddmember_does_not_exist;

    /**
     * Creates the View content provider
     */
    protected ViewContentProvider() {
      modelController.addModelListener(this);
    }

    /**
     * Returns the session parameters of the specified MemberSession
     */
    public Object[] getElements(final Object inputElement) {
      if (deadView) {
        setContentDescription(deadViewText);
        return emptyArray;
      }
      // Stays null when no kind is chosen in the combo, which makes returnParametersArray skip
      // filtering.
      String filterPart = null;
      if (typeCombo.getSelectionIndex() >= 0) {
        filterPart = filterType[typeCombo.getSelectionIndex()];
      }
      return returnParametersArray(session, filterValue, filterPart);
    }

    /**
     * This returns an array of session parameters attached to the specified MemberSession
     * 
     * @param inputSession
     * @param filter
     * @param inputFilterType
     * @return Object[] allSessionParmsArray
     */
    public Object[] returnParametersArray(final MemberSession inputSession, final String filter,
        final String inputFilterType) {
      // A filter of "*" or null, or no filter kind, returns the full array unchanged; otherwise
      // each top-level parameter's name or cache value is tested with wildCardMatch.
      if ("*".equals(filter) || filter == null || inputFilterType == null) { //$NON-NLS-1$
        return modelController.getSessionParmsArray(inputSession);
      }
      final List<Parameter> filteredSessionParmsList = new ArrayList<Parameter>();
      final Parameter[] allSessionParmsArray = modelController.getSessionParmsArray(inputSession);
      for (int i = 0; i < allSessionParmsArray.length; i++) {
        String sessionAttribute;
        if ("parameter".equalsIgnoreCase(inputFilterType)) { //$NON-NLS-1$
          sessionAttribute = allSessionParmsArray[i].getName();
        } else {
          // Any kind other than "parameter" (case-insensitive) filters on the cache value.
          sessionAttribute = allSessionParmsArray[i].getCacheValue();
        }
        if (wildCardMatch(sessionAttribute, filter)) {
          filteredSessionParmsList.add(allSessionParmsArray[i]);
        }
      }
      // Only top-level parameters are tested; a matching parameter still shows all its
      // sub-parameters through getChildren.
      return filteredSessionParmsList.toArray();
    }

    /**
     * When the input changes, the member is read or its read date is shown
     */
    public void inputChanged(final Viewer v, final Object oldInput, final Object newInput) {
      if (!deadView) {
        setContentDescription(Messages.sessionParametersView_loading);
        if (newInput instanceof DDMember) {
          ddMember = (DDMember) newInput;
          // A null read date means the member has not been read yet, so a read is posted;
          // otherwise the previous read date and time are shown.
          if (ddMember.getReadDate() == null) {
            readMember();
          } else {
            final String message =
                NLS.bind(Messages.sessionParametersView_session_parameters_read, ddMember.getReadDate(),
                    ddMember.getReadTime());
            setContentDescription(message);
          }
        }
      }
    }

    /**
     * Refreshes the view
     */
    public void refresh() {
      // Posts a "refresh" command carrying the member, this session and the current filter value;
      // the outcome comes back through modelAmended.
      modelController = ModelController.getInstance();
      final ModelParameters modelParameters =
          new ModelParameters(ddMember.getMemberType(), null, ddMember, session, "refresh", "session parameters", null, //$NON-NLS-1$//$NON-NLS-2$
              getFilterValue());
      modelController.postCommand(modelParameters);
    }

    /**
     * Read the parameters
     */
    public void readMember() {
      if (!deadView) {
        setContentDescription(Messages.sessionParametersView_loading);
        modelController = ModelController.getInstance();
        // Unlike refresh, this passes the memberType field and no session, so memberType must
        // already be set.
        final ModelParameters modelParameters =
            new ModelParameters(memberType, null, ddMember, null, "read", "member details", null, //$NON-NLS-1$//$NON-NLS-2$
                getFilterValue());
        modelController.postCommand(modelParameters);
      }
    }

    /**
     * Remove the model listener when the view closes
     */
    public void dispose() {
      // Pairs with the registration in the constructor; JFace calls this when the viewer's control
      // is disposed.
      modelController.removeModelListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pribevio.isz.admin.IModelListener#modelAmended(java.lang.String, com.pribevio.isz.admin.ModelParameters)
     */
    public void modelAmended(final String error, final ModelParameters inputMP) {
      if (!deadView && ddMember != null) {
        deadView = false;
        // An invalid view is marked dead and hidden, so no later model events touch it.
        if (checkView(inputMP)) {
          deadView = true;
          getViewSite().getPage().hideView(SessionParametersView.this);
          return;
        }
        // Only parameters that ModelController accepts as a read of this member update the tree.
        // An error replaces the description, a read date otherwise shows it, and action enablement
        // is recomputed in both cases.
        if (modelController.checkMemberRead(inputMP, ddMember)) {
          viewer.refresh();
          if (error != null) {
            setContentDescription(error);
            selectionChanged();
            return;
          }
          if (ddMember.getReadDate() != null) {
            final String message =
                NLS.bind(Messages.sessionParametersView_session_parameters_read, ddMember.getReadDate(),
                    ddMember.getReadTime());
            setContentDescription(message);
          }
          selectionChanged();
        }
      }
    }

    /**
     * Check what the model controller is passing. <br>
     * Valid messages include messages confirming that the DDMember has been refreshed or read etc. <br>
     * They also include DDMember has been deleted or renamed etc. In either case the relevant method is called
     * 
     * @param mp
     * @return true if the view is no longer valid
     */
    private boolean checkView(final ModelParameters mp) {
      modelController = ModelController.getInstance();
      // Any of the three missing, deleted or renamed checks invalidates the view immediately.
      if (modelController.checkMemberMissingAfterRefresh(mp, ddMember)
          || modelController.checkMemberDeletedOrRenamedByUs(mp, ddMember)
          || modelController.checkSessionDeletedOrRenamedByUs(mp, ddMember, session)) {
        return true;
      }
      String readResult;
      readResult = modelController.checkMemberAmendedSinceLastRead(mp, ddMember);
      // Only a result of "AMENDED" (any case) invalidates the view; "NOT_AMENDED" and any other
      // result keep it.
      if ("NOT_AMENDED".equalsIgnoreCase(readResult)) { //$NON-NLS-1$
        return false;
      }
      if ("AMENDED".equalsIgnoreCase(readResult)) { //$NON-NLS-1$
        return true;
      } else {
        return false;
      }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    public Object[] getChildren(final Object parentElement) {
      // Every tree element is a Parameter, so the cast holds for roots and sub-parameters alike.
      final Parameter parm = (Parameter) parentElement;
      return parm.getSubParameters();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    public Object getParent(final Object element) {
      final Parameter parm = (Parameter) element;
      return parm.getParentParameter();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    public boolean hasChildren(final Object element) {

      boolean children = false;

      final Parameter parm = (Parameter) element;

      // Parameters flagged with multiple parameters show no expand arrow even when they have
      // sub-parameters, so they appear as leaves.
      if (parm.getSubParameters().length > 0 && !parm.hasMultipleParameters()) {
        children = true;
      }

      return children;
    }
  }

  class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
    /**
     * Returns the Table label for the given Object
     */
    public String getColumnText(final Object obj, final int index) {

      // Column indices follow the creation order in createPartControl: 0 name, 1 value, 2
      // inherited value, 3 inherited from.
      final Parameter parm = (Parameter) obj;

      String value = null;

      switch (index) {
      case 0: // name
        value = parm.getDisplayName();
        break;
      case 1: // value
        // A hidden parameter shows eight asterisks only when a value is present; an absent value
        // is returned as is.
        if (parm.isHidden() && Activator.valuePresent(parm.getCacheValue())) {
          value = "********"; //$NON-NLS-1$
        } else {
          value = parm.getCacheValue();
        }
        break;
      case 2: // inherited value
        if (parm.isHidden() && Activator.valuePresent(parm.getInheritedValue())) {
          value = "********"; //$NON-NLS-1$
        } else {
          value = parm.getInheritedValue();
        }
        break;
      case 3: // inherited from
        value = parm.getInheritedFrom();
        break;
      default:
        value = null;
        break;
      }

      return value;
    }

    @Override
    public Image getColumnImage(final Object obj, final int index) {

      final Parameter parm = (Parameter) obj;

      Image img = null;

      switch (index) {
      case 0: // name
        // Only the name column gets an image, the modified icon for a changed parameter.
        if (parm.isChanged()) {
          img = Activator.getDefault().getImage("/icons/modified.png"); //$NON-NLS-1$
        } else {
          img = null;
        }
        break;
      default:
        img = null;
        break;
      }

      return img;
    }

    @Override
    public Image getImage(final Object obj) {
      return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
    }
  }

  /**
   * ParameterSorter provides the methods to compare parameter elements in the viewer table
   * 
   */
  class ParameterSorter extends ViewerSorter {
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object,
     * java.lang.Object)
     */
    @Override
    public int compare(final Viewer v, final Object e1, final Object e2) {
      // Finds the sort column's index by identity; with no sort column the loop runs to numCols
      // and 0 is returned, so the order is left alone.
      int returnValue = 0;

      // Find the sort column and do the sort
      final Tree tree = ((TreeViewer) v).getTree();
      final TreeColumn sortCol = tree.getSortColumn();

      int index = 0;
      final int numCols = tree.getColumnCount();
      // getColumn follows creation order even after the user drags columns, so the index still
      // matches getColumnText.
      while (index < numCols && sortCol != tree.getColumn(index)) {
        index++;
      }
      if (index < numCols) {
        // Example: sorting on column 1 with values "b" and "a" gives a positive result (b after
        // a); with SWT.DOWN it is negated so "b" comes first.
        returnValue = labelProvider.getColumnText(e1, index).compareTo(labelProvider.getColumnText(e2, index));
        if (tree.getSortDirection() == SWT.DOWN) {
          returnValue = returnValue * -1;
        }
      }
      return returnValue;
    }
  }

  public void createPartControl(final Composite parent) {
    // The secondary id is required; without it the view shows an invalid-view message and stops
    // before columns, actions and listeners are created.
    final String typeName = getViewSite().getSecondaryId();

    this.setPartName(Messages.sessionParametersView_session_parameters);
    this.setContentDescription(Messages.sessionParametersView_loading);

    final GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;

    parent.setLayout(layout);

    final Tree parmsTree =
        new Tree(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

    parmsTree.setHeaderVisible(true);
    parmsTree.setLinesVisible(true);

    final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    parmsTree.setLayoutData(gd);

    viewer = new TreeViewer(parmsTree);
    // The content provider registers itself with ModelController here, before the secondary-id
    // check, so this happens even for an invalid view.
    contentProvider = new ViewContentProvider();
    viewer.setContentProvider(contentProvider);
    labelProvider = new ViewLabelProvider();
    viewer.setLabelProvider(labelProvider);
    viewer.setSorter(new ParameterSorter());

    if (typeName == null) { // without a secondary id the view has nothing to show
      this.setTitleImage(null);
      this.setPartName(Messages.sessionParametersView_invalid_view);
      this.setContentDescription(Messages.sessionParametersView_please_close_this_view);
      return;
    }

    // Sorts by the selected column, cycling through up, down and unsorted
    this.sortListener = new Listener() {
      public void handleEvent(final Event e) {
        final Tree tree = viewer.getTree();
        final TreeColumn currentColumn = (TreeColumn) e.widget;

        // Clicking a new column sorts up, a second click sorts down, and a third clears the sort
        // column so compare returns 0 for every pair.
        int dir = SWT.UP;
        if (tree.getSortColumn() == currentColumn) {
          if (tree.getSortDirection() == SWT.UP) {
            dir = SWT.DOWN;
          } else {
            tree.setSortColumn(null);
            dir = SWT.NONE;
          }
        } else {
          tree.setSortColumn(currentColumn);
        }
        tree.setSortDirection(dir);
        viewer.refresh();
      }
    };

    // sortListener must be assigned before these calls because createColumn attaches it. The
    // column order must match the indices used in getColumnText.
    createColumn(parmsTree, Messages.sessionParametersView_name, NAME_COL_WIDTH);
    createColumn(parmsTree, Messages.sessionParametersView_value, VALUE_COL_WIDTH);
    createColumn(parmsTree, Messages.sessionParametersView_inherited, INHERIT_VALUE_COL_WIDTH);
    createColumn(parmsTree, Messages.sessionParametersView_inherited_from, INHERIT_FROM_COL_WIDTH);

    PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(), HELP_ID);

    // Actions and filter contributions must exist before selectionChanged and
    // contributeToActionBars use them.
    this.makeActions();
    this.makeFilters();

    // Enable/disable actions according to table selection
    final SelectionListener selListener = new SelectionListener() {

      public void widgetDefaultSelected(final SelectionEvent e) {
        selectionChanged();
      }

      public void widgetSelected(final SelectionEvent e) {
        selectionChanged();
      }
    };
    parmsTree.addSelectionListener(selListener);
    // Sets the initial enablement; it changes nothing until ddMember has been set.
    this.selectionChanged();

    this.hookContextMenu();
    this.hookDoubleClickAction();
    this.contributeToActionBars();

    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, HELP_ID);
  }

  private TreeColumn createColumn(final Tree tree, final String name, final int width) {
    final TreeColumn col = new TreeColumn(tree, SWT.NONE);
    col.setText(name);
    col.setToolTipText(name);
    col.setMoveable(true);
    col.setWidth(width);
    col.addListener(SWT.Selection, sortListener);
    return col;
  }

  private void hookContextMenu() {
    final MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
    // The menu is emptied before each showing, so fillContextMenu rebuilds it every time.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(final IMenuManager manager) {
        SessionParametersView.this.fillContextMenu(manager);
      }
    });
    final Menu menu = menuMgr.createContextMenu(viewer.getControl());
    viewer.getControl().setMenu(menu);
    // Registering lets other plug-ins add entries at the MB_ADDITIONS separator.
    getSite().registerContextMenu(menuMgr, viewer);
  }

  /**
   * Allows the relevant actions to be enabled if we have the access credentials
   */
  protected void selectionChanged() {
    final Tree tree = viewer.getTree();
    // The editor needs exactly one selected row; zero or several rows disable it.
    final boolean sel = tree.getSelectionCount() == 1;
    if (ddMember != null) {
      // Access is a bit mask from OlaAuth: DISPLAY allows refresh and MODIFY allows the parameter
      // editor.
      refreshAction.setEnabled((access & OlaAuth.DISPLAY) != 0);
      parameterEditorAction.setEnabled(sel && (access & OlaAuth.MODIFY) != 0);
    }
  }

  private void contributeToActionBars() {
    final IActionBars bars = getViewSite().getActionBars();
    fillLocalPullDown(bars.getMenuManager());
    fillLocalToolBar(bars.getToolBarManager());
  }

  private void fillLocalPullDown(final IMenuManager manager) {
    manager.add(parameterEditorAction);
  }

  private void fillContextMenu(final IMenuManager manager) {
    manager.add(parameterEditorAction);
    manager.add(new Separator());
    manager.add(expandAllAction);
    manager.add(collapseAllAction);
    // Other plug-ins can contribute their actions here
    manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
  }

  private void fillLocalToolBar(final IToolBarManager manager) {
    manager.add(parameterEditorAction);
    manager.add(new Separator());
    manager.add(filterTypeContribution);
    manager.add(filterValueContribution);
    manager.add(setFilterAction);
    manager.add(clearFilterAction);
  }

  private void makeActions() {
    makeRefreshAction();
    makeDoubleClickAction();
    makeSetFilterAction();
    makeClearFilterAction();
    makeParameterEditorAction();
    makeExpandAllAction();
    makeCollapseAllAction();
  }

  /**
   * Only allows to use the parameter editor if we have Parameter Editor access credentials
   */
  private void makeDoubleClickAction() {
    doubleClickAction = new Action() {
      @Override
      public void run() {
        // Uses the same access check as the editor action's enablement, but not the single-row
        // condition.
        if (ddMember != null && (access & OlaAuth.MODIFY) != 0) {
          parameterEditorAction.run();
        }
      }
    };
  }

  private void makeRefreshAction() {
    refreshAction = new Action() {
      @Override
      public void run() {
        setContentDescription(Messages.sessionParametersView_loading);
        contentProvider.refresh();
      }
    };
    refreshAction.setText(Messages.sessionParametersView_refresh);
    refreshAction.setToolTipText(Messages.sessionParametersView_refresh);
    refreshAction.setImageDescriptor(Activator.getImageDescriptor("/icons/refresh.png")); //$NON-NLS-1$
    refreshAction.setEnabled(false);
  }

  private void makeParameterEditorAction() {
    parameterEditorAction = new Action() {
      @Override
      public void run() {
        final ISelection selection = viewer.getSelection();
        // Walks up to the top-level parameter, so the dialog always opens on the root even when a
        // sub-parameter is selected. An empty selection gives null and nothing happens.
        Parameter parm = (Parameter) ((IStructuredSelection) selection).getFirstElement();
        while (parm != null && parm.getParentParameter() != null) {
          parm = parm.getParentParameter();
        }
        if (parm != null) {
          final ParameterEditorDialog dlg = new ParameterEditorDialog(viewer.getTree().getShell(), parm);
          dlg.open();
          // After the dialog closes, only that root row's labels are updated, not the whole tree.
          viewer.update(parm, null);
        }
      }
    };
    parameterEditorAction.setText(Messages.sessionParametersView_parameter_editor);
    parameterEditorAction.setToolTipText(Messages.sessionParametersView_parameter_editor);
    parameterEditorAction.setImageDescriptor(Activator.getImageDescriptor("/icons/parmeditor.png")); //$NON-NLS-1$
    parameterEditorAction.setEnabled(false);
  }

  private void makeExpandAllAction() {
    expandAllAction = new Action() {
      @Override
      public void run() {
        viewer.expandAll();
      }
    };
    expandAllAction.setText(Messages.sessionParametersView_expand_all);
    expandAllAction.setToolTipText(Messages.sessionParametersView_expand_all);
    expandAllAction.setImageDescriptor(Activator.getImageDescriptor("/icons/expandall.png")); //$NON-NLS-1$
    expandAllAction.setEnabled(true);
  }

  private void makeCollapseAllAction() {
    collapseAllAction = new Action() {
      @Override
      public void run() {
        viewer.collapseAll();
      }
    };
    collapseAllAction.setText(Messages.sessionParametersView_collapse_all);
    collapseAllAction.setToolTipText(Messages.sessionParametersView_collapse_all);
    collapseAllAction.setImageDescriptor(Activator.getImageDescriptor("/icons/collapseall.png")); //$NON-NLS-1$
    collapseAllAction.setEnabled(true);
  }

  private void makeClearFilterAction() {
    clearFilterAction = new Action() {
      @Override
      public void run() {
        clearFilter();
      }
    };
    clearFilterAction.setText(Messages.sessionParametersView_clear_filter);
    clearFilterAction.setToolTipText(Messages.sessionParametersView_remove_filter);
    clearFilterAction.setImageDescriptor(Activator.getImageDescriptor("/icons/clear.png")); //$NON-NLS-1$
    // Disabled until setFilter applies a filter.
    clearFilterAction.setEnabled(false);
  }

  private void makeSetFilterAction() {
    setFilterAction = new Action() {
      @Override
      public void run() {
        setFilter();
      }
    };
    setFilterAction.setText(Messages.sessionParametersView_apply_filter);
    setFilterAction.setToolTipText(Messages.sessionParametersView_filter_parameters);
    setFilterAction.setImageDescriptor(Activator.getImageDescriptor("/icons/run.png")); //$NON-NLS-1$
    // Enabled later by modifyText or widgetSelected once both a kind and non-blank text are
    // present.
    setFilterAction.setEnabled(false);
  }

  private void hookDoubleClickAction() {
    viewer.addDoubleClickListener(new IDoubleClickListener() {
      public void doubleClick(final DoubleClickEvent event) {
        doubleClickAction.run();
      }
    });
  }

  private void makeFilters() {
    this.filterTypeContribution = new ControlContribution("filter.type") { //$NON-NLS-1$
      protected Control createControl(final Composite parent) {
        // Read-only, so its selection index is -1 or a valid index into filterType.
        typeCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        typeCombo.add(Messages.sessionParametersView_name);
        typeCombo.add(Messages.sessionParametersView_value);
        typeCombo.pack();
        typeCombo.addSelectionListener(SessionParametersView.this);
        return typeCombo;
      }
    };
    this.filterValueContribution = new ControlContribution("filter.value") { //$NON-NLS-1$
      protected Control createControl(final Composite parent) {
        filterText = new Text(parent, SWT.BORDER);
        filterText.addModifyListener(SessionParametersView.this);
        return filterText;
      }

      protected int computeWidth(final org.eclipse.swt.widgets.Control control) {
        // The text box is held at a fixed width of FILTER_WIDTH pixels.
        return FILTER_WIDTH;
      };
    };
  }

  private void setFilter() {
    // Stores the raw text, untrimmed; apply stays disabled until the text or kind changes again.
    this.setFilterValue(filterText.getText());
    setFilterAction.setEnabled(false);
    clearFilterAction.setEnabled(true);
    viewer.refresh();
  }

  private void clearFilter() {
    clearFilterAction.setEnabled(false);
    filterText.setText(""); //$NON-NLS-1$
    // Deselecting makes the selection index -1, so getElements passes a null kind and, with
    // filterValue null, the tree is unfiltered.
    typeCombo.deselectAll();
    this.setFilterValue(null);
    viewer.refresh();
  }

  public void modifyText(final ModifyEvent e) {
    if (e.widget.equals(filterText)) {
      // Apply is enabled exactly with both a chosen kind and non-blank text, so clearing the
      // text disables it again.
      setFilterAction.setEnabled(typeCombo.getSelectionIndex() >= 0 && filterText.getText().trim().length() > 0);
    }
  }

  public void setFilterValue(final String filterValue) {
    this.filterValue = filterValue;
  }

  public String getFilterValue() {
    // "*" is the value returnParametersArray reads as no filter and also what refresh and
    // readMember post.
    return filterValue == null ? "*" : filterValue; //$NON-NLS-1$
  }

  public void widgetSelected(final SelectionEvent e) {
    if (e.getSource().equals(typeCombo)) {
      // Choosing a kind enables apply only when text is present; it never disables it.
      if (filterText.getText().trim().length() > 0) {
        setFilterAction.setEnabled(true);
      }
    }
  }

  public void widgetDefaultSelected(final SelectionEvent e) {
    this.widgetSelected(e);
  }

  protected void pageSelectionChanged(final IWorkbenchPart part, final ISelection selection) {
    // Ignores the view's own selections and anything other than a single structured element.
    if (part == this) {
      return;
    }

    if (!(selection instanceof IStructuredSelection)) {
      return;
    }

    final IStructuredSelection sel = (IStructuredSelection) selection;

    if (sel.size() != 1) {
      return;
    }

    final Object obj = sel.getFirstElement();

    if (obj instanceof AbstractTreeNode) {
      // The identity check avoids reloading the same node. setInput on the viewer triggers the
      // content provider's inputChanged, which acts only on DDMember inputs.
      if (viewer.getInput() != obj) {
        viewer.setInput(obj);
        selectionChanged();
      }
    }
  }

  public void dispose() {
    // A non-null session means setInput registered the view with the view controller, so only then
    // is it removed.
    if (session != null) {
      modelController.removeFromViewController(this, ddMember, session);
    }

    if (pageSelectionListener != null) {
      getSite().getPage().removePostSelectionListener(pageSelectionListener);
    }

    super.dispose();
  }

  void updateContent(final AbstractTreeNode newNode) {
    // A node error takes precedence over the loading or refreshed message.
    String content = newNode.getError();

    if (content == null) {
      // A refresh time of zero marks a node not yet refreshed; otherwise the message shows the
      // node's refresh time.
      if (newNode.getRefreshDate().getTime() == 0) {
        content = Messages.sessionParametersView_loading;
      } else {
        content =
            NLS.bind(Messages.sessionParametersView_session_parameters_refreshed, SimpleDateFormat
                .getDateTimeInstance().format(newNode.getRefreshDate()));
      }
    }

    setContentDescription(content);

  }

  /**
   * Sets the input to the view which in this case is the DDMember and its session
   * 
   * @param inputMember
   * @param inputSession
   */
  public void setInput(final DDMember inputMember, final MemberSession inputSession) {
    this.session = inputSession;
    this.ddMember = inputMember;
    // memberType must be set before viewer.setInput, because inputChanged may call readMember,
    // which posts memberType.
    this.memberType = ddMember.getMemberType();

    viewer.setInput(inputMember);
    modelController.addToViewController(this, ddMember, session);
    // Access is read after the input is set, so the actions pick it up at the next
    // selectionChanged.
    this.access = OlaAuth.getAuth(memberType);

    // Example: a member of type "abc" named "M1" with session "S2" binds "ABC", "M1" and "S2" into
    // the part name.
    final String[] bindings = new String[3];
    bindings[0] = inputMember.getMemberType().toUpperCase();
    bindings[1] = inputMember.getMemberName();
    bindings[2] = inputSession.getId();

    this.setPartName(NLS.bind(Messages.sessionParametersView_type_name_id_session_parameters, bindings));

    // Either a changed member or a changed session turns the indicator on; nothing here turns it
    // off.
    if (ddMember.isChanged()) {
      this.setIndicator(true);
    }
    if (session.isChanged()) {
      this.setIndicator(true);
    }
  }

  public void setFocus() {
    viewer.getControl().setFocus();
  }

  public void sessionAmended() {
  }

  /**
   * Check what the ModelController is posting
   * 
   * @param inputError
   * @param inputMP
   *          (ModelParameters)
   */
  public void modelAmended(final String inputError, final ModelParameters inputMP) {
    // All three commands require the member type and name to match this view's member, ignoring
    // case. "viewer refresh" also needs the "session parameter" command type and the very same
    // session object.
    if ("set indicator".equalsIgnoreCase(inputMP.getCommand()) //$NON-NLS-1$
        && ddMember.getMemberType().equalsIgnoreCase(inputMP.getType())
        && ddMember.getMemberName().equalsIgnoreCase(inputMP.getMemberName())) {
      boolean ind = false;
      // A command type of "ON" sets the indicator; any other value clears it.
      if ("ON".equalsIgnoreCase(inputMP.getCommandType())) { //$NON-NLS-1$
        ind = true;
      }
      setIndicator(ind);
    } else if ("viewer refresh".equalsIgnoreCase(inputMP.getCommand()) //$NON-NLS-1$
        && "session parameter".equalsIgnoreCase(inputMP.getCommandType()) //$NON-NLS-1$
        && ddMember.getMemberType().equalsIgnoreCase(inputMP.getType())
        && ddMember.getMemberName().equalsIgnoreCase(inputMP.getMemberName()) && session != null
        && session == inputMP.getSession()) {
      viewer.refresh();
    } else if ("force refresh".equalsIgnoreCase(inputMP.getCommand()) //$NON-NLS-1$
        && ddMember.getMemberType().equalsIgnoreCase(inputMP.getType())
        && ddMember.getMemberName().equalsIgnoreCase(inputMP.getMemberName())) {
      // Sets or clears the indicator like "set indicator", then also refreshes the tree.
      boolean ind = false;
      if ("ON".equalsIgnoreCase(inputMP.getCommandType())) { //$NON-NLS-1$
        ind = true;
      }
      setIndicator(ind);
      viewer.refresh();
    }
  }
}
