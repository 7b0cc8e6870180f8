package com.pribevio.isz.admin.views;

import com.pribevio.isz.AbstractTreeNode;
import com.pribevio.isz.ConnectionManager;
import com.pribevio.isz.Request;
import com.pribevio.isz.admin.AbstractMember;
import com.pribevio.isz.admin.GroupMember;
import com.pribevio.isz.admin.IModelListener;
import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ModelController;
import com.pribevio.isz.admin.ModelParameters;
import com.pribevio.isz.admin.OlaAuth;
import com.pribevio.isz.admin.Parameter;
import com.pribevio.isz.admin.SimpleEditorDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * This class is responsible for creating a generic tab item, so that each of the group lists
 * is relatively easy to implement.
 */
public abstract class AbstractGroupListsPage extends AbstractPage {
    
    private GroupListsView groupListsView;
    
    private TabItem tab;
    
    private TabFolder folder;
    
    private String status = "";    //$NON-NLS-1$

    private TreeViewer viewer;

    private Action doubleClickAction;
    
    private Listener sortListener;

    private static final int NAME_COL_WIDTH = 80;

    private ViewContentProvider contentProvider;

    private ViewLabelProvider labelProvider;

    private GroupMember groupMember;

    private Parameter selectedParameter;

    private String memberType;

    private String memberName;

    private String memberSessionID;

    private String parameter;

    private String parameterValue;

    private Tree parmsTree;
    
    private Parameter[] genericGroupListsArray = null;
    
    private int access;

    /** Filtertype */
    private String filterType;

    /** FilterValue */
    private String filterValue;

    private ModelController modelController = ModelController.getInstance();

    private ConnectionManager conMan = ConnectionManager.getInstance();

    /**
     * The constructor.
     * @param view a groupListsview that this page will be attached to.
     * @param tab the tab item this is being hung off.
     */
    public AbstractGroupListsPage(GroupListsView view, TabItem tab) {
        this.tab = tab;
        // Storing the page on the tab lets code holding the tab get back to this page.
        tab.setData(this);
        folder = this.tab.getParent();
        groupListsView = view;
        createTree(folder);
        // The tree must be created before it can become the tab's control.
        tab.setControl(parmsTree);
        
        // Read after createTree, so groupMember is still null during the first selectionChanged
        // call and the actions are left untouched.
        this.groupMember = groupListsView.getGroupMember();
    }
    
    /**
     * Create the tree with its tree columns and context menu and then fill it with member parameters.
     * 
     * @param parent the tab folder that houses the tree. 
     */
    public void createTree(final TabFolder parent) {

        /*
         * Show that something is happening.
         */
        groupListsView.setContentDescription(Messages.abstractGroupListsPage_loading);
        
        final GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        
        parent.setLayout(layout);

        parmsTree = new Tree(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

        parmsTree.setHeaderVisible(true);
        parmsTree.setLinesVisible(true);

        parmsTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        viewer = new TreeViewer(parmsTree);
        contentProvider = new ViewContentProvider();
        viewer.setContentProvider(contentProvider);
        
        labelProvider = new ViewLabelProvider();
        viewer.setLabelProvider(labelProvider);
        
        viewer.setSorter(new ParameterSorter());
        
        /*
         * columns (sort listener)
         */
        this.sortListener = new Listener() {
            public void handleEvent(final Event e) {
                final Tree tree = viewer.getTree();
                final TreeColumn currentColumn = (TreeColumn) e.widget;
                int dir = SWT.UP;
                // Clicking the same column cycles ascending, descending, then unsorted; clicking a
                // different column always starts ascending.
                if (tree.getSortColumn() == currentColumn) {
                    if (tree.getSortDirection() == SWT.UP) {
                        dir = SWT.DOWN;
                    } else {
                        // Clearing the sort column makes ParameterSorter find no matching column
                        // and return 0 for every pair, leaving content order.
                        tree.setSortColumn(null);
                        dir = SWT.NONE;
                    }
                } else {
                    tree.setSortColumn(currentColumn);
                }
                tree.setSortDirection(dir);
                // A refresh is needed because the sorter reads the sort column and direction from
                // the tree at compare time.
                viewer.refresh();
            }
        };

        createColumn(parmsTree, Messages.abstractGroupListsPage_list, NAME_COL_WIDTH, this.sortListener);

        /*
         * context help; actions, context menu & double click handler
         */
        PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(), "com.pribevio.isz.admin.groupListPage"); //$NON-NLS-1$

        // Actions must exist before selectionChanged runs, because it enables and disables
        // doubleClickAction.
        makeActions();
        
        final SelectionListener selListener = new SelectionListener() {

            /*
             * (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetDefaultSelected(final SelectionEvent e) {
                selectionChanged();
            }

            /*
             * (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(final SelectionEvent e) {
                selectionChanged();
            }
        };
        parmsTree.addSelectionListener(selListener);
        /*
         * trigger changes
         */
        selectionChanged();
        
        hookContextMenu();
        hookDoubleClickAction();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.admin.groupListPage"); //$NON-NLS-1$

    }

    /**
     * Action to be carried out when some interesting aspect of the currently selected member appears to have been changed.
     */
    protected void selectionChanged() {
        final Tree tree = viewer.getTree();
        final boolean sel = tree.getSelectionCount() == 1;
        // Before a group member is known the actions keep whatever enabled state they had.
        if (groupMember != null) {
            // The MODIFY right from OlaAuth gates editing; the same test guards the
            // double-click action.
            final boolean modify = (access & OlaAuth.MODIFY) != 0;
            groupListsView.getRefreshAction().setEnabled((access & OlaAuth.DISPLAY) != 0);
            groupListsView.getSimpleEditorAction().setEnabled(sel && modify);
            // Editing needs exactly one selected row, since the editor works on the first selected
            // parameter only.
            doubleClickAction.setEnabled(sel && modify);
        }
    }
    
    /**
     * Make actions that are invoked either by double click or context menu.
     */
    private void makeActions() {
        makeDoubleClickAction();
    }

    /**
     * Configure what the double click listener actually does.
     */
    private void makeDoubleClickAction() {
        doubleClickAction = new Action() {
            public void run() {
                if (groupMember != null) {
                    if ((access & OlaAuth.MODIFY) != 0) {
                        groupListsView.getSimpleEditorAction().run();
                    }
                }
            }
        };
    }
    
    /**
     * Hook the double click action up to the viewer.
     */
    private void hookDoubleClickAction() {
        viewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(final DoubleClickEvent event) {
                doubleClickAction.run();
            }
        });
    }
    
    /**
     * Hook the context menu up. 
     */
    private void hookContextMenu() {
        final MenuManager menuMgr = new MenuManager("#PopupMenu");  //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(final IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        final Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        groupListsView.getSite().registerContextMenu(menuMgr, viewer);
    }
    
    /**
     * Fill in the context menu.
     * 
     * @param manager the menu manager that controls that context menu.
     */
    private void fillContextMenu(final IMenuManager manager) {
        manager.add(groupListsView.getSimpleEditorAction());
        manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
    }
    
    /*
     * (non-Javadoc)
     * @see com.pribevio.isz.admin.views.AbstractPage#pageSelectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    protected void pageSelectionChanged(final IWorkbenchPart part, final ISelection selection) {
        // Ignore selections coming from this page itself.
        if (part == this) return;
        if (!(selection instanceof IStructuredSelection)) return;
        final IStructuredSelection sel = (IStructuredSelection) selection;
        if (sel.size() == 1) {
            final Object obj = sel.getFirstElement();
            if (obj instanceof AbstractTreeNode) {
                // Only a different node resets the input, avoiding a needless re-read when the
                // same node is selected again.
                if (viewer.getInput() != obj) {
                    viewer.setInput(obj);
                    selectionChanged();
                }
            }
        }
    }
    
    /**
     * {@inheritDoc} 
     */
    public void dispose() {
    }
    
    /**
     * Update the description on the parent viewpart: the node's error if it has one,
     * OR a message saying this node isn't loaded yet,
     * OR a message saying it was refreshed, stamped with the current date and time.
     * 
     * @param newNode the node whose properties and parameters are to be displayed.
     */
    void updateContent(final AbstractTreeNode newNode) {
        String content = newNode.getError();
        if (content == null) {
            // A refresh date of 0 means the node has not been read yet.
            if (newNode.getRefreshDate().getTime() == 0) {
                content = Messages.abstractGroupListsPage_loading;
            } else {
                content = NLS.bind(Messages.abstractGroupListsPage_member_parameters_refreshed, SimpleDateFormat.getDateTimeInstance().format(newNode.getRefreshDate()));
            }
        }
        groupListsView.setContentDescription(content);
    }
    
    /**
     * Set the input of the viewer to be a specified tree member.
     * 
     * @param inputMember sets the input to the viewer.
     */
    public void setInput(final AbstractMember inputMember) {
        memberType = inputMember.getMemberType();
        memberName = inputMember.getMemberName();
        // Access is looked up per member type and must be set before the input changes so the
        // actions enable correctly.
        access = OlaAuth.getAuth(memberType);
        viewer.setInput(inputMember);
    }
    
    /**
     * Open the simple editor to change the selected parameter.
     */
    public void openSimpleEditorDialog() {
        // Without a selected connection node there is nowhere to send the edit request.
        final AbstractTreeNode node = conMan.getCurrentSelectedNode();
        if (node == null) {
            return;
        }
        final ISelection selection = viewer.getSelection();
        // Null when nothing is selected, in which case the dialog is not opened.
        selectedParameter = (Parameter) ((IStructuredSelection) selection).getFirstElement();
        if (selectedParameter != null) {
            memberType = groupMember.getMemberType();
            memberName = groupMember.getMemberName();
            // Group parameters are edited without a session ID.
            memberSessionID = null;
            parameter = selectedParameter.getName();
            parameterValue = selectedParameter.getCacheValue();
            final SimpleEditorDialog dlg = new SimpleEditorDialog(viewer.getTree().getShell(), memberType, memberName, memberSessionID, parameter, parameterValue);
            if (dlg.open() == Window.OK) {
                // The request string is "editor?node=" plus the node, followed by the parameters
                // the dialog built.
                final Request req = new Request(new StringBuilder().append("editor?node=").append(node.getNode()) //$NON-NLS-1$
                        .append(dlg.getRequest()).toString(), Request.REQ_COMMAND);
                node.getConnection().runRequest(req);
            }
        }
    }
    
    /**
     * The content provider class is responsible for providing objects to the view. It can 
     * wrap existing objects in adapters or simply return objects as-is. These objects may 
     * be sensitive to the current input of the view, or ignore it and always show the same 
     * content.
     */
    class ViewContentProvider implements ITreeContentProvider, IModelListener {
        
        /**
         * Once dead, the provider never becomes live again; every later call returns early or
         * shows the dead text.
         */
        private Boolean deadView = false;
    
        private String deadViewText;
    
        private List<Parameter> memberParameters = new ArrayList<Parameter>();

        /**
         * Create ViewContentProvider and register for model events.
         */
        protected ViewContentProvider() {
            modelController.addModelListener(this);
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(final Object inputElement) {
            
            if (deadView) {
                groupListsView.setContentDescription(deadViewText);
                // Returning null leaves the viewer empty while the description shows why.
                return null;
            }
            
            // if tab text = LUNAMES
            if ("LUNAMES".equalsIgnoreCase(tab.getText())) {  //$NON-NLS-1$
                
                /*
                 *  get groupLunames array and assign to field genericGroupListsArray 
                 */     
                
                genericGroupListsArray = modelController.getGroupLunamesArray(groupMember);
                
            } else if ("PROFILES".equalsIgnoreCase(tab.getText())) {    //$NON-NLS-1$

                genericGroupListsArray = modelController.getGroupProfilesArray(groupMember);
                
            } else if ("TERMINALS".equalsIgnoreCase(tab.getText())) {   //$NON-NLS-1$

                genericGroupListsArray = modelController.getGroupTerminalsArray(groupMember);
                
            } else if ("USERS".equalsIgnoreCase(tab.getText())) { //$NON-NLS-1$
                
                genericGroupListsArray = modelController.getGroupUsersArray(groupMember);
                
            }
            // The filter is applied to whichever array the tab text selected; if the tab text
            // matches none of the four names, the array left from the previous call is returned
            // unchanged.
            return returnGroupListsArray(groupMember, filterValue, filterType, genericGroupListsArray);
        }
        
        /**
         * Get the parms array filtered by name against the filter value. 
         * @param inputGroupMember is the selected group member
         * @param filter is the filter value
         * @param inputFilterType is the filter type; no filtering is done when it is null
         * @param inputGroupListsArray is the content provider's internal array to be filtered
         * @return filtered parameters array
         */
        public Object[] returnGroupListsArray(final GroupMember inputGroupMember, final String filter, final String inputFilterType, final Parameter[] inputGroupListsArray) {
            
            // No filtering when the filter is "*", null, or the filter type is null; the filter
            // type only switches filtering on and off, matching is always on the parameter name.
            if ("*".equals(filter) || filter == null || inputFilterType == null) {   //$NON-NLS-1$
                return inputGroupListsArray;
            } else {
                
                final List<Parameter> filteredGroupListsList = new ArrayList<Parameter>();
            
                // Assumes the array is non-null whenever a real filter is set; the unfiltered
                // branch above passes a null array straight through.
                for (int i = 0; i < inputGroupListsArray.length; i++) {
                    final String groupListAttribute = inputGroupListsArray[i].getName();
                    if (AbstractStatusViewPart.wildCardMatch(groupListAttribute, filter)) {
                        filteredGroupListsList.add(inputGroupListsArray[i]);
                    }
                }
                
                // Returns a fresh array of matches, so an empty result is a zero-length array
                // rather than null.
                return filteredGroupListsList.toArray();
            }
            
        }
        
        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged(final Viewer v, final Object oldInput, final Object newInput) {
            if (deadView.equals(false)) {
                // A new input clears the cached parameters and, for a group member, posts a read;
                // the list fills when modelAmended reports back.
                memberParameters.clear();
                
                if (newInput instanceof GroupMember) {
                    // The content provider updates the page's groupMember so later reads and
                    // filters target the new member.
                    groupMember = (GroupMember) newInput;
                    
                    // Show that something is happening. 
                    groupListsView.setContentDescription(Messages.abstractGroupListsPage_loading);
                    
                    readMember();
                }
            }
        }
        
        public Object[] getChildren(final Object parentElement) {
            return new Object[0];
        }

        public Object getParent(final Object element) {
            return null;
        }

        public boolean hasChildren(final Object element) {
            return false;
        }

        /**
         * Refresh GroupMemberParameters view.
         * 
         */
        public void refresh() {
            if (deadView.equals(false)) {
                // Show that something is happening. 
                groupListsView.setContentDescription(Messages.abstractGroupListsPage_loading);
                
                final ModelParameters modelParameters = new ModelParameters(
                        memberType, null, groupMember, null, "read", "member details", null, groupListsView.getFilterValue()); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                modelController.postCommand(modelParameters);
            }
        }
        
        /**
         * Post a read command for the group member's details.
         * 
         */
        public void readMember() {
            if (deadView.equals(false)) {
                // Show that something is happening. 
                groupListsView.setContentDescription(Messages.abstractGroupListsPage_loading);
                
                final ModelParameters modelParameters = new ModelParameters(
                        memberType, null, groupMember, null, "read", "member details", null, groupListsView.getFilterValue()); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                modelController.postCommand(modelParameters);
            }
        }
        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose() {
            // Removes the listener added in the constructor so the model controller does not keep
            // notifying a disposed provider.
            modelController.removeModelListener(this);
        }
        
        /**
         * {@inheritDoc} 
         */
        public void modelAmended(final String error, final ModelParameters inputMP) {
            if (deadView) {
                return;
            }
            
            // Events for other members are ignored; this assumes groupMember is already set when
            // an event arrives.
            if (groupMember.equals(inputMP.getMember())) {
                // Only "read" results redraw the list; the page's refresh re-reads too.
                if ("read".equals(inputMP.getCommand())) { //$NON-NLS-1$
                    viewer.refresh();
                    if (error != null) {
                        // On error the description shows the error instead of the refresh
                        // timestamp, and status is left unchanged.
                        groupListsView.setContentDescription(error);
                        selectionChanged();
                        return;
                    }
                    final String message = NLS.bind(Messages.abstractGroupListsPage_member_parameters_refreshed, SimpleDateFormat.getDateTimeInstance().format(new Date()));
                    groupListsView.setContentDescription(message);
                    // status keeps the last successful refresh message for getStatus.
                    status = message;
                    selectionChanged();
                }
            }
        }
        
        /**
         * Turn this view dead: show the given text as description and provide no more elements.
         * @param inputText text to show as description. 
         */
        public void deadView(final String inputText) {
            deadViewText = inputText;
            deadView = true;
            // Refresh only when a member has been set, since before that there is nothing shown to
            // clear.
            if (groupMember != null) {
                viewer.refresh();
            }
        }

    }
    
    /**
     * Get the <code>ContentProvider</code>.
     * @return the <code>ViewContentProvider</code>.
     */
    public ViewContentProvider getContentProvider() {
        return contentProvider;
    }
    
    /**
     * Get the help id to be used by subclass pages to tell eclipse what their context sensitive
     * help is.
     * @return the topic page identifier in the plugin.
     */
    public abstract String getHelpId();
    
    /**
     * Simple label provider class.
     */
    class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
        /**
         * Get the text shown for a parameter in the given column.
         */
        public String getColumnText(final Object obj, final int index) {
            final Parameter parm = (Parameter) obj;
            String value = null;
            switch (index) {
                case 0:
                    value = parm.getName();
                    break;
                case 1:
                    value = parm.getCacheValue();
                    break;
                default:
                    value = null;
            }
            return value;
        }

        /**
         * {@inheritDoc}
         */
        public Image getImage(final Object obj) {
            return null;
        }

        public Image getColumnImage(final Object obj, final int index) {
            return null;
        }

    }
    
    /**
     * Simple sorter class. This is only made complicated because of the need to know which
     * column heading is "in play".
     */
    class ParameterSorter extends ViewerSorter {
        /**
         * {@inheritDoc}
         */
        public int compare(final Viewer v, final Object e1, final Object e2) {
            int returnValue = 0;
            // first, find out which column is currently sorted, if any.
            final Tree tree = ((TreeViewer) v).getTree();
            final TreeColumn sortCol = tree.getSortColumn();
            int index = 0;
            final int numCols = tree.getColumnCount();
            // Walks the columns to turn the sort column into an index; if no column is sorted,
            // index ends equal to numCols and no comparison is made.
            for (; index < numCols; index++) {
                if (sortCol == tree.getColumn(index)) {
                    break;
                }
            }
            if (index < numCols) {
                // Compares label text for that column, so a null label (the name or cache value
                // being null, or a column past 1) would fail here.
                returnValue = labelProvider.getColumnText(e1, index).compareTo(labelProvider.getColumnText(e2, index));
                if (tree.getSortDirection() == SWT.DOWN) {
                    // Descending order just negates the ascending result.
                    returnValue *= -1;
                }
            }
            return returnValue;
        }
    }
    
    /**
     * Get status.
     * @return the status.
     */
    public String getStatus() {
        return status;
    }
    
    /**
     * Get the folder that houses the tabs. 
     * @return the tabfolder
     */
    protected TabFolder getFolder() {
        return folder;
    }
    
    /* (non-Javadoc)
     * @see com.pribevio.isz.admin.views.AbstractPage#addMenuItems(org.eclipse.jface.action.IMenuManager)
     */
    public void addMenuItems(final IMenuManager menuMan) {
    }
    
    /**
     * Set the filterType field value to the inputFilterType. 
     * @param inputFilterType
     */
    public void setFilterType(final String inputFilterType) {
        filterType = inputFilterType;
    }
    
    /**
     * Set the filterValue field value to the inputFilterValue.
     * @param inputFilterValue 
     */
    public void setFilterValue(final String inputFilterValue) {
        filterValue = inputFilterValue;
    }
    
    /**
     * {@inheritDoc}
     */
    public TreeViewer getViewer() {
        return viewer;
    }
}
