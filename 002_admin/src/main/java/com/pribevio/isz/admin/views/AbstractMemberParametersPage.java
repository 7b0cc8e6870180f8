/*
 * Builds one tab of a member-parameters view: a four-column SWT tree, wrapped in a JFace
 * TreeViewer, that lists one member's Parameter objects for the tab's category. The constructor
 * creates the tree and binds it to the tab, and setInput reads the access mask before giving a
 * DDMember to the viewer. The ViewContentProvider then takes the tab's parameter array from the
 * ModelController singleton, sorts it by name and filters it. It also listens for model changes,
 * posts read commands, and can put the page into a dead state that shows only a message. The edit
 * and refresh actions are enabled from the access mask and the current selection.
 */
package com.pribevio.isz.admin.views;

import com.pribevio.isz.AbstractTreeNode;
import com.pribevio.isz.ISMLog;
import com.pribevio.isz.admin.Activator;
import com.pribevio.isz.admin.DDMember;
import com.pribevio.isz.admin.IModelListener;
import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ModelController;
import com.pribevio.isz.admin.ModelParameters;
import com.pribevio.isz.admin.OlaAuth;
import com.pribevio.isz.admin.Parameter;
import com.pribevio.isz.admin.ParameterConfigItem;
import com.pribevio.isz.admin.edit.ParameterEditorDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
 * Abstract base for the parameter tabs; a subclass must supply getHelpId, and everything else is
 * shared.
 */
public abstract class AbstractMemberParametersPage extends AbstractPage {

	/**
	 * Shared empty result, returned for a dead view and for parameters whose children are
	 * suppressed.
	 */
	private static final Object[] EMPTYARRAY = new Object[0];
	private MemberParametersView memberParametersView;
	private TabItem tab;
	private TabFolder folder;
	/**
	 * Last "parameters read" message built by the content provider; it stays empty until a read
	 * date is known.
	 */
	private String status = ""; //$NON-NLS-1$

	private TreeViewer viewer;
	private Action doubleClickAction;
	private Action expandAllAction;
	private Action collapseAllAction;
	/**
	 * One listener serves all four column headers, so only one column can be the sort column at a
	 * time.
	 */
	private Listener sortListener;

	private static final int NAME_COL_WIDTH = 150;
	private static final int VALUE_COL_WIDTH = 90;
	private static final int INHERIT_VALUE_COL_WIDTH = 180;
	private static final int INHERIT_FROM_COL_WIDTH = 180;

	private ViewContentProvider contentProvider;
	private ViewLabelProvider labelProvider;
	/**
	 * Set by inputChanged; deadView only refreshes the viewer once this is non-null.
	 */
	private DDMember member;
	private String memberType;
	private Tree parmsTree;
	/**
	 * Taken from the view in the constructor; the content provider always reads and shows this
	 * member, whatever the viewer input is.
	 */
	private DDMember ddMember;
    /**
     * Bit mask of OlaAuth rights; it stays zero until setInput, so the edit and refresh actions
     * stay disabled until then.
     */
    private int access = 0;
	/**
	 * Together with filterValue this drives returnParametersArray; null in either one turns
	 * filtering off.
	 */
	private String filterType;
	private String filterValue;
	
	
	/**
	 * memberParametersView must be set before createTree, which calls it for the loading text.
	 * ddMember is read only after createTree, so the selectionChanged call inside createTree sees
	 * null and leaves the actions alone. The tab stores this page under currentPageID so the view
	 * can find it.
	 */
	public AbstractMemberParametersPage(MemberParametersView view, final TabItem tab) {
		this.tab = tab;
		tab.setData(MemberParametersView.currentPageID, this);
		folder = this.tab.getParent();        
		memberParametersView = view;
		        
        createTree(folder);
		
        // The tab shows the tree created just above; without this the tab would be empty.
        tab.setControl(parmsTree);
		         
		ddMember = memberParametersView.getDDMember();		
    	memberType = memberParametersView.getMemberType();
    	
	}
	
	public void createTree(TabFolder parent) {
		// The loading text is shown at once and is replaced later by inputChanged, modelAmended or
		// updateContent.
		memberParametersView.setContentDescription(Messages.abstractMemberParametersPage_loading);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// The layout is set on the shared folder, and the tree fills it through its GridData.
		parent.setLayout(layout);
		
		parmsTree = new Tree(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		parmsTree.setHeaderVisible(true);
		parmsTree.setLinesVisible(true);
		parmsTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer = new TreeViewer(parmsTree);

        contentProvider = new ViewContentProvider();
		viewer.setContentProvider(contentProvider);
		labelProvider = new ViewLabelProvider();
		viewer.setLabelProvider(labelProvider);
		// The sorter checks the tree's sort column on every refresh, so the header clicks below
		// only have to set the column and direction and then refresh.
		viewer.setSorter(new ParameterSorter());
		
		sortListener = new Listener() {
	    	
	        public void handleEvent(Event e) {
	        	Tree tree = viewer.getTree();
	        	TreeColumn currentColumn = (TreeColumn) e.widget;
	        	int dir = SWT.UP;
	            // Example: first click on Value sets it as sort column, UP; second click gives
	            // DOWN; third clears the column with NONE, and ParameterSorter then returns 0 for
	            // every pair, which leaves the name order from getElements.
	            if(tree.getSortColumn() == currentColumn) {
	                // Cycle the sort direction: up, then down, then unsorted
	                if(tree.getSortDirection() == SWT.UP) { dir = SWT.DOWN;} 
	                else { tree.setSortColumn(null); dir = SWT.NONE; } 
	            } else {
	                tree.setSortColumn(currentColumn);
	            }
	            tree.setSortDirection(dir);
	            viewer.refresh();
	        }
	    };
		
		createColumn(parmsTree, Messages.abstractMemberParametersPage_name, NAME_COL_WIDTH, sortListener);
		createColumn(parmsTree, Messages.abstractMemberParametersPage_value, VALUE_COL_WIDTH, sortListener);
		createColumn(parmsTree, Messages.abstractMemberParametersPage_inherited, INHERIT_VALUE_COL_WIDTH, sortListener);
		createColumn(parmsTree, Messages.abstractMemberParametersPage_inherited_from, INHERIT_FROM_COL_WIDTH, sortListener);
	
		// The actions must exist before the context menu and double-click hooks below use them.
		makeActions();
		
		SelectionListener selListener = new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
				selectionChanged();
			}
			
			public void widgetSelected(SelectionEvent e) {
				selectionChanged();
			}			
		};

		parmsTree.addSelectionListener(selListener);
		// Sets the action states at once; at construction time ddMember is still null, so nothing
		// changes yet.
		selectionChanged();
		hookContextMenu();
		hookDoubleClickAction();
	}
	
	/**
	 * Example: with access holding MODIFY and DISPLAY and one row selected, both actions are
	 * enabled; with two rows selected only refresh stays enabled. When ddMember is null neither
	 * action is touched.
	 */
	protected void selectionChanged() {
		Tree tree = viewer.getTree();
    	boolean sel = tree.getSelectionCount() == 1;
    	if (ddMember != null) {
    		// The editor action is enabled only for exactly one selected row, and only if the
    		// member type's access mask has the MODIFY right.
    		memberParametersView.getParameterEditorAction().setEnabled(sel && (access & OlaAuth.MODIFY) != 0);
    		// Refresh depends only on the DISPLAY right, not on the selection.
    		memberParametersView.getRefreshAction().setEnabled((access & OlaAuth.DISPLAY) != 0);
    	}
	}
	
	private void makeActions() {
		makeDoubleClickAction();
		makeExpandAllAction();
		makeCollapseAllAction();
		
	}
	
	private void makeDoubleClickAction() {
		doubleClickAction = new Action() {
			public void run() {
				// Uses the same MODIFY check as selectionChanged, so a double-click cannot open the
				// editor when the menu action is disabled.
				if (ddMember != null && (access & OlaAuth.MODIFY) != 0) {
					memberParametersView.getParameterEditorAction().run();
				}
			}
		};
	}

	private void makeExpandAllAction() {
		expandAllAction = new Action() {
			public void run() {
				viewer.expandAll();
			}
		};

		expandAllAction.setText(Messages.abstractMemberParametersPage_expand_all);
		expandAllAction.setToolTipText(Messages.abstractMemberParametersPage_expand_all);
		expandAllAction.setImageDescriptor(Activator.getImageDescriptor("/icons/expandall.png")); //$NON-NLS-1$
		expandAllAction.setEnabled(true);
	}

	private void makeCollapseAllAction() {
		collapseAllAction = new Action() {
			public void run() {
				viewer.collapseAll();
			}
		};

		collapseAllAction.setText(Messages.abstractMemberParametersPage_collapse_all);
		collapseAllAction.setToolTipText(Messages.abstractMemberParametersPage_collapse_all);
		collapseAllAction.setImageDescriptor(Activator.getImageDescriptor("/icons/collapseall.png")); //$NON-NLS-1$
		collapseAllAction.setEnabled(true);
	}
	
	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	private void hookContextMenu() {
		// Because all items are removed each time the menu is shown, fillContextMenu rebuilds it,
		// and the editor action appears with its current enabled state.
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering the manager lets other contributions be added at the MB_ADDITIONS separator
		// that fillContextMenu inserts.
		memberParametersView.getSite().registerContextMenu(menuMgr, viewer);
	}
	
	private void fillContextMenu(IMenuManager manager) {
		manager.add(memberParametersView.getParameterEditorAction());
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		manager.add(expandAllAction);
		manager.add(collapseAllAction);
	}
	
	
	/**
	 * Only a single selected AbstractTreeNode that is not already the input replaces the viewer
	 * input; every other selection is ignored.
	 */
	protected void pageSelectionChanged(IWorkbenchPart part, ISelection selection) {
//		 We ignore our own selections
		if (part == this)
			return;
		
		if (!(selection instanceof IStructuredSelection))
			return;
		
		IStructuredSelection sel = (IStructuredSelection) selection;
		if (sel.size() == 1) {
			Object obj = sel.getFirstElement();
			if (obj instanceof AbstractTreeNode && viewer.getInput() != obj) {
				viewer.setInput(obj);
                selectionChanged();
		    }
		}
	}

	/**
	 * The model listener is removed by ViewContentProvider.dispose, not here.
	 */
	public void dispose() {
	}

	
	/**
	 * A non-null error from the node takes precedence over both the loading text and the
	 * refresh-date message.
	 */
	void updateContent(AbstractTreeNode newNode) {
		String content;
		content = newNode.getError();
		if (content == null) {
			// A refresh date of epoch zero means the node has not been loaded yet. Otherwise the
			// message shows the refresh date.
			if (newNode.getRefreshDate().getTime() == 0) {
				content = Messages.abstractMemberParametersPage_loading;
 			} else {
			content = NLS.bind(Messages.abstractMemberParametersPage_member_parameters_refreshed,
		 				SimpleDateFormat.getDateTimeInstance().format(newNode.getRefreshDate()));
			}
		}
		memberParametersView.setContentDescription(content);
	}

	public void setInput(DDMember inputMember) {
        // Access is read from the type of the new input on each call, before the input changes,
        // so the actions follow the member currently shown.
        access = OlaAuth.getAuth(inputMember.getMemberType());
			// viewer.setInput calls inputChanged on the content provider, which ends with
			// selectionChanged, so the access value set above is already in place when the actions
			// are re-enabled.
			viewer.setInput(inputMember);
        
	}
	
	 public DDMember getDdMember() {
		return ddMember;
	}
	 
	/*
	 * Open a ParameterEditorDialog for the selected viewer element.
	 * The selected element may be a Parameter object, or one of its
	 * sub-objects.  (The latter occurs when a leaf in the tree is
	 * selected.)  Therefore, extract its enclosing Parameter object
	 * and open an editor for that.
	 */
	public void openParameterEditorDialog() {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		// Assumes a non-empty selection whose first element is a Parameter; the editor action is
		// enabled only when exactly one row is selected.
		Parameter parm = (Parameter) selection.getFirstElement();
		while (parm.getParentParameter() != null) {
			parm = parm.getParentParameter();
		}
		Shell shell = viewer.getTree().getShell();
		ParameterEditorDialog dlg;
		// An ESM-assigned parameter opens its own dialog, and the row is not refreshed afterwards.
		if (parm.isEsmAssigned()) {
			ESMParameterDialog esmDialog = new ESMParameterDialog(shell, parm);
			esmDialog.open();
			
		} else {
			dlg = new ParameterEditorDialog(shell, parm);
			dlg.open();
			// Refreshes the top-level parameter and, with true, updates the labels of its subtree
			// as well.
			viewer.refresh(parm, true);			
		}

	}
	
	public void createSessionsView() {
		// The tree rows are parameters, so the sessions are those of the page's member.
		if (ddMember != null) {
			try {
				// The exact, case-sensitive type "User" selects the user sessions view; every
				// other type uses the member sessions view.
				String viewId = (ddMember.getMemberType().equals("User"))?  //$NON-NLS-1$
						"com.pribevio.isz.admin.views.usersessionsview" : "com.pribevio.isz.admin.views.membersessionsview"; //$NON-NLS-1$ //$NON-NLS-2$
				// The member name is the secondary id, so each member gets its own view instance,
				// which is activated and then given the member.
				ISessionsView view = (ISessionsView) memberParametersView.getSite().getPage().showView(viewId, ddMember.getMemberName(), IWorkbenchPage.VIEW_ACTIVATE);
				view.setInput(ddMember);

			} catch (PartInitException e) {
				// On failure the error is only logged and no view is given input.
				ISMLog.logError(Messages.abstractMemberParametersPage_failed_to_create_user_sessions_view, e);
			}
		}
	}

	/**
	 * Registers itself with the ModelController when created and unregisters in dispose. Once
	 * deadView is true nothing in this class sets it back, so a dead page stays empty and stops
	 * posting commands.
	 */
	class ViewContentProvider implements ITreeContentProvider, IModelListener {
		private boolean deadView = false;
		private String deadViewText;
		private ModelController modelController;
		
		protected ViewContentProvider() {
			modelController = ModelController.getInstance();
			modelController.addModelListener(this);
			        
		}
		
		/**
		 * The inputElement argument is not used; the rows always come from ddMember and the tab
		 * id.
		 */
		public Object[] getElements(Object inputElement) {
			Parameter[] someParameterArray = null;
			if (deadView) {
				memberParametersView.setContentDescription(deadViewText);
				return EMPTYARRAY;
			}
	
			// The tab must carry one of the three tab ids as an Integer under tabID. A missing ID
			// throws a NullPointerException at the unboxing below. Any other number leaves the
			// array null, and Arrays.sort then throws.
			Integer i = (Integer) tab.getData(MemberParametersView.tabID);
			
			if (i.intValue() == MemberParametersView.specificTabID) {
				someParameterArray = modelController.getSpecificArray(ddMember);
			} else if (i.intValue() == MemberParametersView.commonEnduserTabID) {
				someParameterArray = modelController.getCommonEnduserArray(ddMember);
			} else if (i.intValue() == MemberParametersView.commonSessionTabID){
				someParameterArray = modelController.getCommonSessionArray(ddMember);
			}
			
			// Sorting by name gives the base order that the viewer keeps when no column sort is
			// active.
			Arrays.sort(someParameterArray, Parameter.getNameComparator());
			return returnParametersArray(ddMember, filterValue, filterType, someParameterArray);
		    
		}
		
		/**
		 * Returns the parameters that pass keepParameter. Filtering is skipped when the value is
		 * "*" or when either the value or the type is null. A filter type of "parameter", in any
		 * case, matches names with wildcards; any other type matches the cached value instead.
		 */
		public Object[] returnParametersArray(DDMember inputDDMember, String filterValue, String inputFilterType, Parameter[] inputParmsArray) {
			List<Parameter> filteredEditedParmsList = new ArrayList<Parameter>();
			String memberAttribute;
			// "*" is compared first with equals, so a null filter value is handled without an
			// exception.
			if ("*".equals(filterValue) || filterValue == null || inputFilterType == null) { //$NON-NLS-1$
				for (int i = 0 ; i < inputParmsArray.length ; i++) {					
					if (keepParameter(inputParmsArray[i])) {
						filteredEditedParmsList.add(inputParmsArray[i]);					
					}				
				}
				return filteredEditedParmsList.toArray();
			} else {
				for (int i = 0 ; i < inputParmsArray.length ; i++) {																		
					if (keepParameter(inputParmsArray[i])) {
						// Example: filter type "PARAMETER" matches the wildcard against getName; a
						// type such as "value" matches it against getCacheValue. The authority
						// check always runs first.
						memberAttribute = ("parameter".equalsIgnoreCase(inputFilterType))? //$NON-NLS-1$
								inputParmsArray[i].getName() : inputParmsArray[i].getCacheValue();					
						if (AbstractStatusViewPart.wildCardMatch(memberAttribute, filterValue)) {
							filteredEditedParmsList.add(inputParmsArray[i]);										
						}
					}				
				}			
				return filteredEditedParmsList.toArray();
			}
			
		}


		/**
		 * Returns true for parameters to keep. A parameter is kept only if its
		 * config item has the AUTH_DISPLAY authority and it is not SESSPRI or SESSAUTOS.
		 */
		public boolean keepParameter(Parameter parm) {
			// The authority check comes first, so a parameter without AUTH_DISPLAY is dropped
			// whatever its name is.
			if (!parm.getParameterConfigItem().hasAuthority(ParameterConfigItem.AUTH_DISPLAY)) {
				return false;
			} else {
				if ("SESSPRI".equalsIgnoreCase(parm.getName()) //$NON-NLS-1$
						|| "SESSAUTOS".equalsIgnoreCase(parm.getName())) { //$NON-NLS-1$
					return false;
				} else {
					return true;
				}
			}
		}

		/**
		 * A dead view ignores input changes; only DDMember inputs trigger the read and status
		 * handling.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (deadView) {
			} else {
				if (newInput instanceof DDMember) {
					member = (DDMember) newInput;	
					memberParametersView.setContentDescription(Messages.abstractMemberParametersPage_loading);
					// The initial read is posted only once per view: the flag lives on the shared
					// view, so other pages of the same view do not post the read again.
					if (ddMember.getReadDate() == null && 
							!memberParametersView.getInitialMemberReadDone()) {
						readMember();
						memberParametersView.setInitialMemberReadDone(true);
					}
					// While the member has no read date, the loading text set above stays in
					// place.
					if (ddMember.getReadDate() != null) {
						String message = NLS.bind(Messages.abstractMemberParametersPage_member_parameters_read,
								ddMember.getReadDate(), ddMember.getReadTime());
						memberParametersView.setContentDescription(message);
						status = message;
					}
					viewer.refresh();	
					selectionChanged();
				}
			}
		}

		public Object[] getChildren(Object parentElement) {
			Parameter parm = (Parameter) parentElement;
            // Parameters with multiple parameters never show children; hasChildren applies the
            // same rule, so no expand arrow appears for them.
            if (parm.hasMultipleParameters()) {
                return EMPTYARRAY;
            }
        
            return parm.getSubParameters();
		}

		public Object getParent(Object element) {
			Parameter parm = (Parameter) element;
			return parm.getParentParameter();
		}

		public boolean hasChildren(Object element) {
			boolean children = false;
	        Parameter parm = (Parameter) element;
	        if (parm.getSubParameters().length > 0) {
	            if (!parm.hasMultipleParameters()) {
	            	children = true;
	            }
	        } 
	        return children;
		}

		/**
		 * Posts a "read"/"member details" command with the view's current filter value and does
		 * not wait for the result; the description shows the loading text in the meantime.
		 */
		public void refresh() {
			if (deadView) {
			} else {
//				 show 'work in progress' message
				memberParametersView.setContentDescription(Messages.abstractMemberParametersPage_loading);
				modelController = ModelController.getInstance();
		        ModelParameters modelParameters = new ModelParameters(memberType,
		                null, ddMember, null, "read", "member details", null, memberParametersView.getFilterValue()); //$NON-NLS-1$ //$NON-NLS-2$ 
		        modelController.postCommand(modelParameters);
				
			}
		}

		/**
		 * Posts the same command as refresh; inputChanged calls this for the first read.
		 */
		public void readMember() {
			if (deadView) {
			} else {
//				 show 'work in progress' message
				memberParametersView.setContentDescription(Messages.abstractMemberParametersPage_loading);
				modelController = ModelController.getInstance();
		        ModelParameters modelParameters = new ModelParameters(memberType,
		                null, ddMember, null, "read", "member details",null, memberParametersView.getFilterValue()); //$NON-NLS-1$ //$NON-NLS-2$ 
		        modelController.postCommand(modelParameters);

			}
		}

		public void dispose() {
			modelController.removeModelListener(this);
		}

		/**
		 * checkView may mark the page dead, but the branches below still run in this same call.
		 * Both refresh commands for this member, matched by type and name in any case, replace the
		 * input with its display sessions; otherwise a completed read of this member refreshes the
		 * viewer.
		 */
		public void modelAmended(String error, ModelParameters inputMP) {
			if (deadView) {
			} else {
				deadView = false;
				if (checkView(inputMP)) {
					deadView = true;
				}
				if ("viewer refresh".equalsIgnoreCase(inputMP.getCommand()) && //$NON-NLS-1$
						"parameter".equalsIgnoreCase(inputMP.getCommandType()) && //$NON-NLS-1$
	                    ddMember.getMemberType().equalsIgnoreCase(inputMP.getType()) &&
	                    ddMember.getMemberName().equalsIgnoreCase(inputMP.getMemberName()) ) { 		
					
						viewer.setInput(ddMember.getDisplaySessions());	
				} else if ("force refresh".equalsIgnoreCase(inputMP.getCommand()) && //$NON-NLS-1$
	                    ddMember.getMemberType().equalsIgnoreCase(inputMP.getType()) &&
	                    ddMember.getMemberName().equalsIgnoreCase(inputMP.getMemberName()) ) {
					viewer.setInput(ddMember.getDisplaySessions());
				} else if (modelController.checkMemberRead(inputMP, ddMember)) {
						
					viewer.refresh();
						// An error replaces the description, but status keeps the last successful
						// read message.
						if (error != null) {
							memberParametersView.setContentDescription(error);
							selectionChanged();
						} else {
							if (ddMember.getReadDate() != null) {
								String message = NLS.bind(Messages.abstractMemberParametersPage_member_parameters_read,
		 							ddMember.getReadDate(), ddMember.getReadTime());
								memberParametersView.setContentDescription(message);
								status = message;
								selectionChanged();
							}
					}
				}
			}
		}
		
		/**
		 * Returns true when the member is missing after a refresh, was deleted or renamed by this
		 * client, or was amended since the last read; "NOT_AMENDED" and any other result give
		 * false.
		 */
		private boolean checkView(ModelParameters mp) {
			String readResult;
			
			modelController = ModelController.getInstance();
			
			if (modelController.checkMemberMissingAfterRefresh(mp, ddMember)) {
				return true;
			} else if (modelController.checkMemberDeletedOrRenamedByUs(mp, ddMember)) {
				return true;
			} else {				
				readResult = modelController.checkMemberAmendedSinceLastRead(mp, ddMember);
				if ("NOT_AMENDED".equalsIgnoreCase(readResult)) { //$NON-NLS-1$
					return false;
				} else if ("AMENDED".equalsIgnoreCase(readResult)) { //$NON-NLS-1$
					return true;
				} else {
					return false;
				}
			}
		}
		
		/**
		 * Refreshing makes getElements show the text and return no rows; before any DDMember input
		 * arrives there is nothing to refresh.
		 */
		public void deadView(String inputText) {
			deadViewText = inputText;
			deadView = true;
			if (member != null) {
				viewer.refresh();
			}
		}
	}

	public ViewContentProvider getContentProvider() {
		return contentProvider;
	}

	public abstract String getHelpId();
	
	/**
	 * The columns are name, own value, inherited value and inherited-from source, in the order
	 * they were created in createTree.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object obj, int index) {
			Parameter parm = (Parameter) obj;
			String value = null;
			switch (index) {
	            
				case 0:					
					value = parm.getDisplayName();					
					break;
				case 1:
//					If value present and hidden, display a fixed number of asterisks
					if (parm.isHidden() && Activator.valuePresent(parm.getCacheValue())) {
						value = "********"; //$NON-NLS-1$
					} else {
						value = parm.isEsmAssigned()? Messages.abstractMemberParametersPage_esm_assigned :  parm.getCacheValue();
					}
					
					break;
				case 2:
					if (parm.isHidden() && Activator.valuePresent(parm.getInheritedValue())) {
						value = "********"; //$NON-NLS-1$
					} else {
						value = parm.isEsmAssigned()? Messages.abstractMemberParametersPage_esm_assigned :  parm.getInheritedValue();
					}
					
					break;
				case 3:
					// The source column is never masked, even for hidden parameters.
					value = parm.getInheritedFrom();
					break;
				default:
					value = null;
					break;
			}
			return value;
		}

		public Image getColumnImage(Object obj, int index) {
			Parameter parm =  (Parameter) obj;
			Image img = null;
			switch (index) {
				case 0:
                    // Only the name column gets an icon, and only for changed parameters.
                    if (parm.isChanged()) {
                        img = Activator.getDefault().getImage("/icons/modified.png");
					}
                    break;
				default:
					break;
			}
			return img;
		}
	}
	
	/**
	 * Sorts by the displayed label text, so masked values sort as asterisks and ESM-assigned
	 * values sort by their message text.
	 */
	class ParameterSorter extends ViewerSorter {
		
        public int compare(Viewer v, Object e1, Object e2) {
        	int returnValue = 0;
        	Tree tree = ((TreeViewer)v).getTree();
        	TreeColumn sortCol = tree.getSortColumn();
        	
        	int index = 0;
        	int numCols = tree.getColumnCount();
        	// Finds the index of the sort column; when no column is set, index ends at numCols and
        	// every pair compares equal.
        	while(index < numCols && sortCol != tree.getColumn(index)) {
        	    ++index;
        	}
        	if(index < numCols) {
        	    returnValue = labelProvider.getColumnText(e1, index).compareTo(labelProvider.getColumnText(e2, index));
        	    // DOWN reverses the ascending string order; UP and NONE leave it as it is.
        	    if(tree.getSortDirection() == SWT.DOWN) {
        	        returnValue *= -1;
        	    }
        	}
        	return returnValue;
        }
    }
	
	/**
	 * Returns the last read message, or an empty string before any read date is known.
	 */
	public String getStatus() {
		return status;
	}

	protected TabFolder getFolder() {
		return folder;
	}

	public void addMenuItems(IMenuManager menuMan) {
		// Nothing to do here

	}

	/**
	 * The new filter applies only when getElements runs again; setting it does not refresh the
	 * viewer.
	 */
	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}
	/**
	 * As with the filter type, the value takes effect at the next refresh.
	 */
	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	public TreeViewer getViewer() {
		return viewer;
	}

}
