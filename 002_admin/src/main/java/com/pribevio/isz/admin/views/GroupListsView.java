package com.pribevio.isz.admin.views;

import com.pribevio.isz.admin.Activator;
import com.pribevio.isz.admin.GroupMember;
import com.pribevio.isz.admin.IModelListener;
import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ModelController;
import com.pribevio.isz.admin.ModelParameters;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

/**
 * This view displays a set of four tables for an operator
 * group.  Each of the tables extends AbstractGroupListsPage.
 */
public class GroupListsView extends AbstractStatusViewPart implements ISelectionProvider, SelectionListener, ModifyListener, IModelListener {

	
	/**
	 * Workbench view id; the view is registered and looked up under this string, so changing it
	 * breaks existing references.
	 */
	public static final String ID = "com.pribevio.isz.admin.views.grouplistsview"; //$NON-NLS-1$
	
	// monitoring of other views and parts
	private ISelectionListener pageSelectionListener;
	private IPartListener2 partListener;
	
	// folder and folder tabs
	private TabFolder folder;
	
	private TabItem groupLunamesTab;
	private TabItem groupProfilesTab;
	private TabItem groupTerminalsTab;
	private TabItem groupUsersTab;
	
	private GroupLUNamesPage groupLunamesPage;
	private GroupProfilesPage groupProfilesPage;
	private GroupTerminalsPage  groupTerminalsPage;
	private GroupUsersPage groupUsersPage;
	
	//current page
	private AbstractGroupListsPage currentPage = null;
	
	private Composite viewParent;
	
	/**
	 * True while setInput rebuilds the tabs, so tabSelect ignores the selection events fired by
	 * creating new TabItems.
	 */
	private boolean creatingTabs = false;
	
	//selection listeners
	private ListenerList selectionChangedListeners = new ListenerList();
	/**
	 * Starts as an empty structured selection so getSelection never returns null before the first
	 * tab is selected.
	 */
	private ISelection currentSelection = StructuredSelection.EMPTY;
	
	private ControlContribution filterTypeContribution;
	private ControlContribution filterValueContribution;

	/**
	 * Indexed by the type combo's selection index in setFilter, so it must keep one entry per
	 * combo item, in the same order.
	 */
	private String[] filterType = {Messages.groupListsView_0}; 
	private Combo typeCombo;
	private Text filterText;
	private String filterValue;

	private Action simpleEditorAction;
	private Action clearFilterAction;
	private Action setFilterAction;
	private Action refreshAction;

	/**
	 * Fixed toolbar width in pixels for the filter text field, returned from computeWidth.
	 */
	private static final int FILTER_WIDTH = 50;
		
	
	/**
     * Constructor for this view part.
     */
    public GroupListsView() {
        super(ID);
    }
	
    private GroupMember groupMember;
	private String memberType;
	private ModelController modelController;

	/**
	 * @return Returns the groupMember.
	 */
	public GroupMember getGroupMember() {
		return groupMember;
	}

	/**
	 * @see org.eclipse.ui.part.ViewPart#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent) {
		viewParent = parent;
		
		// Actions and filter contributions must exist before contributeToActionBars adds them to
		// the menu and toolbar.
		makeActions();
		
		// Stays on screen until a tab is selected and tabSelect replaces it with that page's
		// status.
		setContentDescription(Messages.groupListsView_loading);
		
		// Tabs are added later by setInput; until then the folder is empty and every action finds
		// no selected tab.
		folder = new TabFolder(parent, SWT.BOTTOM);
		
		//create view actions
		contributeToActionBars();
		
		// hook all the Eclipse monitoring
		hookPageSelection();
		hookPartSelection();
		
		folder.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				tabSelect();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				tabSelect();				
			}			
		});
		    
	    //set this as the selection provider
	    getSite().setSelectionProvider(this);
	    
	    // General help for the view; tabSelect replaces it with the help id of the selected page.
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,"com.pribevio.isz.admin.groupListView"); //$NON-NLS-1$
	}
	/**
     * Creates the LUNAMES table for this view.
     */
	private void createGroupLUNamesTab() {
		groupLunamesTab = new TabItem(folder,SWT.NULL);
		groupLunamesTab.setText("LUNAMES"); //$NON-NLS-1$
		
		// The page is assumed to store itself as the tab's data, because tabSelect and the actions
		// cast tab.getData() to AbstractGroupListsPage.
		groupLunamesPage = new GroupLUNamesPage(this,groupLunamesTab);
	}	
	/**
     * Creates the PROFILES table for this view.
     */
	private void createGroupProfilesTab() {
		groupProfilesTab = new TabItem(folder,SWT.NULL);
		groupProfilesTab.setText("PROFILES"); //$NON-NLS-1$
		
		groupProfilesPage = new GroupProfilesPage(this, groupProfilesTab);
	}
	/**
     * Creates the TERMINALS table for this view.
     */
	private void createGroupTerminalsTab() {
		groupTerminalsTab = new TabItem(folder,SWT.NULL);  
		groupTerminalsTab.setText("TERMINALS"); //$NON-NLS-1$
		
		groupTerminalsPage = new GroupTerminalsPage(this,groupTerminalsTab);
	}
	/**
     * Creates the USERS table for this view.
     */
	private void createGroupUsersTab() {
		groupUsersTab = new TabItem(folder,SWT.NULL);
		groupUsersTab.setText("USERS"); //$NON-NLS-1$
		
		groupUsersPage = new GroupUsersPage(this,groupUsersTab);
	}

	protected void tabSelect() {
		// Skip events raised while setInput is still creating tabs, because later pages are not
		// set up yet.
		if (creatingTabs) {
			return;
		}
		
		int tabIndex = folder.getSelectionIndex();
		// A negative index means no tab is selected, for example when the folder is empty.
		if (tabIndex < 0) {
			return;
		}
		TabItem tab = folder.getItem(tabIndex);
		currentPage = (AbstractGroupListsPage)tab.getData();
		
		//publish the current page as the new selection
		setSelection(new StructuredSelection(currentPage));
		setContentDescription(currentPage.getStatus());
		// Point F1 help at the selected page rather than at the whole view.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(viewParent, currentPage.getHelpId());
	}


	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setContentDescription(String)
	 */
	public void setContentDescription(String description) {
		// Made public so the pages can update the status line of the view.
		super.setContentDescription(description);
	}
    
    /**
     * Pass focus to the tab folder.
     */
    public void setFocus() {
        folder.setFocus();
    }
    
    /**
     * Make the actions for this view
     */
    private void makeActions() {
        makeRefreshAction();
        makeFilters();
        makeSetFilterAction();
        makeClearFilterAction();
        makeSimpleEditorAction();
    }
    /**
     * Creates the refresh action.
     */
    private void makeRefreshAction() {
    	refreshAction = new Action() {
	    	public void run() {
	    		int tabIndex = folder.getSelectionIndex();
	    		if (tabIndex >= 0) {
	    			TabItem tab = folder.getItem(tabIndex);
	    			AbstractGroupListsPage page = (AbstractGroupListsPage)tab.getData();
	    			// Refreshes only the selected tab; the other pages keep their current content.
	    			page.getContentProvider().refresh();
	    		}
	    	}
    	};
    	refreshAction.setText(Messages.groupListsView_refresh);
    	refreshAction.setToolTipText(Messages.groupListsView_refresh);
    	refreshAction.setImageDescriptor(Activator.getImageDescriptor("/icons/refresh.png")); //$NON-NLS-1$
    	// Starts disabled; this class never enables it, so it is enabled from outside through
    	// getRefreshAction.
    	refreshAction.setEnabled(false);
    }
    
    public Action getRefreshAction() {
    	return refreshAction;
    }
    
    /**
     * Creates the parameter editor action.
     */
    private void makeSimpleEditorAction() {
    	simpleEditorAction = new Action() {
	    	public void run() {
	    		//open the simple parameter editor action available on each page
	    		int tabIndex = folder.getSelectionIndex();
	    		if (tabIndex >= 0) {
	    			TabItem tab = folder.getItem(tabIndex);
	    			AbstractGroupListsPage page = (AbstractGroupListsPage)tab.getData();
	    			page.openSimpleEditorDialog();
	    		}
	    	}
    	};
    	simpleEditorAction.setText(Messages.groupListsView_simple_editor);
    	simpleEditorAction.setToolTipText(Messages.groupListsView_simple_editor);
    	simpleEditorAction.setImageDescriptor(Activator.getImageDescriptor("/icons/parmeditor.png")); //$NON-NLS-1$
    	// Starts disabled and is only enabled from outside through getSimpleEditorAction.
    	simpleEditorAction.setEnabled(false);
    }
    
    public Action getSimpleEditorAction() {
    	return simpleEditorAction;
    }
    
    /**
     * Creates the clear filter action.
     */
    private void makeClearFilterAction() {
    	clearFilterAction = new Action() {
	    	public void run() {
	    		clearFilter();
	    	}
    	};
    	clearFilterAction.setText(Messages.groupListsView_clear_filter);
    	clearFilterAction.setToolTipText(Messages.groupListsView_remove_filter);
    	clearFilterAction.setImageDescriptor(Activator.getImageDescriptor("/icons/clear.png")); //$NON-NLS-1$
    	clearFilterAction.setEnabled(false);
    }
    /**
     * Creates the set filter action.
     */
    private void makeSetFilterAction() {
    	setFilterAction = new Action() {
	    	public void run() {
	    		setFilter();
	    	}
    	};
    	setFilterAction.setText(Messages.groupListsView_apply_filter);
    	setFilterAction.setToolTipText(Messages.groupListsView_filter_the_list);
    	setFilterAction.setImageDescriptor(Activator.getImageDescriptor("/icons/run.png")); //$NON-NLS-1$
    	setFilterAction.setEnabled(false);
    }
    /**
     * Creates the filter controls for the toolbar.
     */
    private void makeFilters() {
    	//create the control contributions - we have to use ControlContribution
		//as we want the controls in the middle of the toolbar
		filterTypeContribution = new ControlContribution("filter.type") { //$NON-NLS-1$
			protected Control createControl(Composite parent) {
				// Read-only, so the selection index always refers to a known filterType entry or
				// is -1.
				typeCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
				typeCombo.add(Messages.groupListsView_member);
				typeCombo.pack();
				// The view receives combo selections in widgetSelected to decide whether Apply can
				// be enabled.
				typeCombo.addSelectionListener(GroupListsView.this); 
				return typeCombo;
			}
		};
		filterValueContribution = new ControlContribution("filter.value") { //$NON-NLS-1$
			protected Control createControl(Composite parent) {
				filterText = new Text(parent, SWT.BORDER);
				// Text changes arrive in modifyText and may enable the Apply action.
				filterText.addModifyListener(GroupListsView.this);
				return filterText;
			}
			protected int computeWidth(Control control) {
				return FILTER_WIDTH;
			}
		};
    }
    
    /**
     * Sets up the filter for the selected list.
     *
     */
    private void setFilter() {
    	// Stores the text exactly as typed, untrimmed, even though enabling checks the trimmed
    	// text.
    	setFilterValue(filterText.getText());
                            	
    	// the filter usually contains characters so enable the clear action
    	// and disable the set action
    	setFilterAction.setEnabled(false);
    	clearFilterAction.setEnabled(true);
    	
    	int tabIndex = folder.getSelectionIndex();
		if (tabIndex >= 0) {
			TabItem tab = folder.getItem(tabIndex);
			AbstractGroupListsPage page = (AbstractGroupListsPage)tab.getData();
			// Needs a combo selection; if the index is -1 this throws
			// ArrayIndexOutOfBoundsException, which is why Apply is enabled only after a type is
			// chosen.
			page.setFilterType(filterType[typeCombo.getSelectionIndex()]);
			page.setFilterValue(filterValue);
			page.getViewer().refresh();
		}
    }
    
    /**
     * Clear the filter values for the filter of the selected list.
     */
    private void clearFilter() {
    	// the filter has no characters so disable the clear action
    	clearFilterAction.setEnabled(false);
    	// clear the text in the filter parameter
        filterText.setText(""); //$NON-NLS-1$
        // Clearing the type also means Apply stays disabled until a type is chosen again.
        typeCombo.deselectAll();
        // Null makes getFilterValue return "*", so the page matches every member.
        setFilterValue(null);
        
        int tabIndex = folder.getSelectionIndex();
		if (tabIndex >= 0) {
			TabItem tab = folder.getItem(tabIndex);
			AbstractGroupListsPage page = (AbstractGroupListsPage)tab.getData();
			page.setFilterType(null);
			// filterValue is null here after the reset above.
			page.setFilterValue(filterValue);
			page.getViewer().refresh();
		}    	
    }
    
    /**
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(ModifyEvent)
	 */
	public void modifyText(ModifyEvent e) {
		// Enables Apply exactly when a type is chosen and the text is not blank, so emptying the
		// text disables it again.
		if (e.widget.equals(filterText)) {
			setFilterAction.setEnabled(typeCombo.getSelectionIndex() >= 0 && filterText.getText().trim().length() > 0);
		}
	}
	   
    /**
     * Sets the filter value.
     * 
     * @param filterValue the string to search for in filtered tables
     */
    public void setFilterValue(String filterValue) {
    	this.filterValue = filterValue;
    }
    
    /**
     * Gets the filter string to search on.
     * <p>
     * If the filter value is null, return '*'.
     * This means that we are searching all members.
     * </p>
     * 
     * @return the string the filter should search on.
     */
    public String getFilterValue() {
    	// A null filter means all members, so "*" is returned instead of null.
    	return (filterValue == null) ? "*" : filterValue; //$NON-NLS-1$
    }

	/**
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// Same rule as modifyText seen from the combo side: a type and non-blank text are both
		// needed.
		if (e.getSource().equals(typeCombo) && filterText.getText().trim().length() > 0) {
			setFilterAction.setEnabled(true);
		}		
	}
	
	/**
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}


    /**
     * Sets up UI contributions to the local toolbar and pull-down. Called from
     * {@link #createPartControl(Composite)}
     */
    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
    }

    /**
     * Contributes drop-down menu entries.
     */
    private void fillLocalPullDown(IMenuManager manager) {
    	manager.add(refreshAction);
    	manager.add(simpleEditorAction);
    }
  
    /**
     * Contributes toolbar entries.
     */
    private void fillLocalToolBar(IToolBarManager manager) {
    	manager.add(refreshAction);
    	manager.add(simpleEditorAction);
    	// Splits the refresh and editor buttons from the filter controls.
    	manager.add(new Separator());
       	// Order matters: type combo, then value text, then Apply and Clear, read from left to
       	// right.
       	manager.add(filterTypeContribution);
    	manager.add(filterValueContribution);
    	manager.add(setFilterAction);
    	manager.add(clearFilterAction);
    }
    
    /**
     * Hooks a post selection listener to the workbench page.
     */
    private void hookPageSelection() {
		pageSelectionListener = new ISelectionListener() {
			public void selectionChanged(IWorkbenchPart sourcePart, ISelection selection) {
			}
        };
        // Removed again in dispose; the listener itself does nothing.
        getSite().getPage().addPostSelectionListener(pageSelectionListener);
    }
    
    /**
     * Hooks our part listener as a part listener
     */
    private void hookPartSelection() {
		partListener = new IPartListener2() {
			public void partActivated(IWorkbenchPartReference partRef) {
			}
			public void partClosed(IWorkbenchPartReference partRef) {
			}
			public void partDeactivated(IWorkbenchPartReference partRef) {
			}
			public void partOpened(IWorkbenchPartReference partRef) {
			}
			public void partHidden(IWorkbenchPartReference partRef) {
			}
			public void partVisible(IWorkbenchPartReference partRef) {
			}
			public void partInputChanged(IWorkbenchPartReference partRef) {
			}			
			public void partBroughtToTop(IWorkbenchPartReference partRef) {			
			}
		};
    	IPartService partService = getSite().getService(IPartService.class);
		// Removed again in dispose; every callback is empty.
		partService.addPartListener(partListener);
    }

    
    /**
     * Sets the group member shown by this view, registers the view with the
     * model controller and rebuilds the four tabs for that member.
     */
    void setInput(GroupMember inputMember) {
    	this.groupMember = inputMember;
    	// Fixed to "Group"; modelAmended compares it, ignoring case, with the type of refresh
    	// events.
    	this.memberType = "Group"; //$NON-NLS-1$
    	this.modelController = ModelController.getInstance();
    	// The view registers again on each call to setInput, replacing its earlier entry, so
    	// dispose leaves none.
    	this.modelController.addModelListener(this);
    	this.modelController.addToViewController(this, this.groupMember, null);
    	// Must be set before the old tabs are disposed and the new ones created, so the selection
    	// events fired along the way are ignored.
    	this.creatingTabs = true;
    	//delete the old table/tab
    	disposeContent();    	
    	
    	//set the name in the tab
    	setPartName((memberType.toUpperCase()) + "." + groupMember.getMemberName()); //$NON-NLS-1$

    	// Tabs are created in this order: LUNAMES, PROFILES, TERMINALS, USERS, so the folder index
    	// follows this order.
    	createGroupLUNamesTab();
    	this.groupLunamesPage.setInput(groupMember);
		
    	createGroupProfilesTab();
    	this.groupProfilesPage.setInput(groupMember);
    	
    	createGroupTerminalsTab(); 
    	this.groupTerminalsPage.setInput(groupMember);
    	
    	createGroupUsersTab();
    	this.groupUsersPage.setInput(groupMember);
    	

    	// Reset only after all four pages have their input; no tab is selected on purpose here.
    	this.creatingTabs = false;
    }
    
    /**
     * Dispose of the content held by this view and remove it from the enclosing
     * notebook
     */
    private void disposeContent() {
    	TabItem[] tabs = folder.getItems();
    	for (TabItem tab: tabs) {
    		if (tab.getControl() != null) {
    			// The page control is disposed first, because disposing a TabItem does not dispose
    			// its control.
    			tab.getControl().dispose();
    		}
    		tab.dispose();
    	}
    }

    /**
     * Unregisters this view from the model controller and the workbench
     * listeners before disposing of it.
     */
    public void dispose() {
    	// A non-null groupMember means setInput ran and registered the view with the model
    	// controller.
    	if (this.groupMember != null) {
    		this.modelController.removeFromViewController(this, this.groupMember, null);
    		this.modelController.removeModelListener(this);
    	}
    	if (pageSelectionListener != null) {
    		getSite().getPage().removePostSelectionListener(pageSelectionListener);
    	}
    	if (partListener != null) {
    		IPartService partService = getSite().getService(IPartService.class);
    		partService.removePartListener(partListener);
    	}
    	super.dispose();
    }
    
    /**
     * Returns an adapter of the class passed in.
     * This adds in the ability to get the context provider for this view.
     */
    public Object getAdapter(Class adapter) {
    	// Gives dynamic help a context that follows the selected page.
    	if ( adapter.equals( IContextProvider.class ) )
    		return new IContextProvider() {
    			public int getContextChangeMask() {
    				// Tells the help system to ask for the context again when the selection
    				// changes.
    				return SELECTION;
    			}
    			
    			public IContext getContext( Object target ) {
    				if (currentPage != null) {
    					return HelpSystem.getContext( currentPage.getHelpId() );
    				}
    				// Before any tab has been selected there is no page-specific context.
    				return null;
    			}
    			
    			public String getSearchExpression( Object target ) {
    				return null;
    			}
    		};

    	return super.getAdapter( adapter );
    }
    
	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener l) {
		selectionChangedListeners.add(l);
	}
	
	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
		return currentSelection;		
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener l) {
		selectionChangedListeners.remove(l);
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(ISelection)
	 */
	public void setSelection(ISelection selection) {
		currentSelection = selection;
		SelectionChangedEvent event = new SelectionChangedEvent(this, currentSelection);
		fireSelectionChanged(event);
	}	

	/**
	 * Notifies each selection listener of the event, guarding each call
	 * with a SafeRunnable.
	 */
	protected void fireSelectionChanged(final SelectionChangedEvent event) {
	
		// Iterates over a snapshot, so listeners may add or remove themselves during notification.
		Object[] listeners = this.selectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];
			// SafeRunnable keeps one failing listener from stopping the others from being
			// notified.
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					l.selectionChanged(event);
				}
			});
		}
	}

	/**
	 * Marks the pages of this view as dead when the group member has been
	 * renamed or deleted, or is no longer present after a members refresh.
	 * 
	 * @param inputError the error reported with the change
	 * @param inputMP the parameters describing the model change
	 * 
	 * @see com.pribevio.isz.admin.IModelListener
	 */
	public void modelAmended(String inputError, ModelParameters inputMP) {
		String deadViewText = Messages.groupListsView_group_member_does_not_exist;
		// Matches a rename or delete member command for this exact group member.
		if (this.groupMember.equals(inputMP.getMember()) 
				&& ("members".equals(inputMP.getCommandType()))  //$NON-NLS-1$
				&& ("rename".equals(inputMP.getCommand()) 	//$NON-NLS-1$
				|| ("delete".equals(inputMP.getCommand())))) { //$NON-NLS-1$

			// Assumes setInput has run; before that the pages are null and this would fail.
			groupLunamesPage.getContentProvider().deadView(deadViewText);
			groupProfilesPage.getContentProvider().deadView(deadViewText);
			groupTerminalsPage.getContentProvider().deadView(deadViewText);
			groupUsersPage.getContentProvider().deadView(deadViewText);
			setContentDescription(deadViewText);
		}
		
		// After a member-list refresh for this type, the view checks that its member still exists.
		if (inputMP.getMember() == null 
				&& this.memberType.toLowerCase().equals(inputMP.getType().toLowerCase()) 
				&& ("members".equals(inputMP.getCommandType())  //$NON-NLS-1$
				&& "refresh".equals(inputMP.getCommand()))) { //$NON-NLS-1$
			this.modelController = ModelController.getInstance();
			// If the member is no longer in the controller's member array, the view shows the
			// not-exist text.
			if (!this.modelController.checkMemberArray(this.groupMember)) {
				groupLunamesPage.getContentProvider().deadView(deadViewText);
				groupProfilesPage.getContentProvider().deadView(deadViewText);
				groupTerminalsPage.getContentProvider().deadView(deadViewText);
				groupUsersPage.getContentProvider().deadView(deadViewText);
				setContentDescription(deadViewText);
			}
		}
	}

}
