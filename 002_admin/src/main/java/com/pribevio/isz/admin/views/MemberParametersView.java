package com.pribevio.isz.admin.views;

import com.pribevio.isz.ISMLog;
import com.pribevio.isz.admin.Activator;
import com.pribevio.isz.admin.DDMember;
import com.pribevio.isz.admin.IModelListener;
import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ModelController;
import com.pribevio.isz.admin.ModelParameters;
import com.pribevio.isz.admin.OlaAuth;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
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
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * A view to show the parameters of a member and allow their editing.
 * 
 */
public class MemberParametersView extends AbstractStatusViewPart implements
ISelectionProvider, SelectionListener, ModifyListener, IModelListener
{
	/** ID for this view */
	public static final String ID = "com.pribevio.isz.admin.views.memberparametersview"; //$NON-NLS-1$

	private ISelectionListener pageSelectionListener;
	private IPartListener2 partListener;
	
	private TabFolder folder;
	private TabItem enduserSpecificParametersTab;
	private TabItem commonEnduserParametersTab;
	private TabItem commonSessionParametersTab;
	
	public static final String tabID = "tabID"; //$NON-NLS-1$
	public static final String currentPageID = "currentPageID"; //$NON-NLS-1$
	
	public static final int specificTabID = 1;
	public static final int commonEnduserTabID = 2;
	public static final int commonSessionTabID = 3;
	
	private AbstractMemberParametersPage currentPage = null;
	private Composite viewParent;
	private LocalResourceManager titleImages;
	
	private boolean creatingTabs = false;
	
	private ListenerList selectionChangedListeners = new ListenerList();
	private ISelection currentSelection = StructuredSelection.EMPTY;
	
	private Text filterText;
	private Combo typeCombo;
	private ControlContribution filterValueContribution;
	private ControlContribution filterTypeContribution;
	private String[] filterType = {"parameter", "value"}; //$NON-NLS-1$ //$NON-NLS-2$
	private String filterValue;
	
	private Action parameterEditorAction;
	private Action memberSessionsAction;
	private Action refreshAction;
	private Action setFilterAction;
	private Action clearFilterAction;
	
	private static final int FILTER_WIDTH = 50;
	
	private DDMember ddMember;
	
	private String memberType;
	private String memberTypeCase;
	
	private ModelController modelController = ModelController.getInstance();
	
	private boolean initialMemberReadDone;
	private boolean closeViewsWarningDone = false;
	
	private String deadViewText = Messages.memberParametersView_member_does_not_exist;
	private boolean deadView = false;
	
	/**
	 * Constructor
	 */
	public MemberParametersView()
	{
		super(ID);
	}
	
	public void setInitialMemberReadDone(boolean initialMemberReadDone)
	{
		this.initialMemberReadDone = initialMemberReadDone;
	}
	public boolean getInitialMemberReadDone()
	{
		return initialMemberReadDone;
	}
	public void setCloseViewsWarningDone(boolean closeViewsWarningDone)
	{
		this.closeViewsWarningDone = closeViewsWarningDone;
	}
	public boolean getCloseViewsWarningDone()
	{
		return closeViewsWarningDone;
	}
	public DDMember getDDMember()
	{
		return ddMember;
	}
	public String getMemberType()
	{
		return memberType;
	}
	
	/**
	 * This is a callback that will allow us to create the viewer and initialise it.
	 * 
	 * @param parent The parent composite into which we place our controls
	 * 
	 * @see org.eclipse.ui.IWorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent)
	{
		// The secondary id is expected as "name.type"; only the part after the first dot becomes
		// memberType, so "ABC.User" gives "User". With no dot, memberType stays unset until
		// setInput.
		String typeName = getViewSite().getSecondaryId();
		
		if (typeName != null)
		{
			String[] typeNameArray = typeName.split("\\."); //$NON-NLS-1$
			
			if (typeNameArray.length > 1)
			{
				memberType = typeNameArray[1];
			}
		}
		
		viewParent = parent;
		titleImages = new LocalResourceManager(JFaceResources.getResources(), parent);
		makeActions();
		setContentDescription(Messages.memberParametersView_loading);
		// The folder must exist before the tab listener is added and before setInput creates tabs;
		// setFocus, the actions and the filter all read it.
		folder = new TabFolder(parent, SWT.BOTTOM);
		contributeToActionBars();
		hookPageSelection();
		hookPartSelection();
		folder.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				tabSelect();
			}
			public void widgetDefaultSelected(SelectionEvent e)
			{
				tabSelect();
			}
		});
		// Registering this view as the site's selection provider lets tabSelect publish the
		// current page to workbench selection listeners.
		getSite().setSelectionProvider(this);
		
		// See if the user passed in the key that this view needs in the
		// secondary id
		if (typeName == null)
		{
			setTitleImage(null);
			setPartName(Messages.memberParametersView_invalid_view);
			setContentDescription(Messages.memberParametersView_please_close_this_view);
			return;
		}
	}
	
	private void createEnduserSpecificParametersTab()
	{
		// The tab appears only if OlaAuth grants the STM right for this member type; each of the
		// three tabs is checked on its own, so any subset may appear.
		if (OlaAuth.testAuth(memberType, OlaAuth.STM))
		{
			// Create enduser specific edit page, but only if authorised
			String specificText;
			
			if (memberType.equalsIgnoreCase("System")) //$NON-NLS-1$
			{
				specificText = NLS.bind(Messages.memberParametersView_information, "SYSTEM"); //$NON-NLS-1$
			}
			else
			{
				specificText = NLS.bind(Messages.memberParametersView_specific, memberType.toUpperCase());
			}

			enduserSpecificParametersTab = new TabItem(folder, SWT.NONE);
			enduserSpecificParametersTab.setText(specificText);
			// The tab id is stored on the item so code holding only a TabItem can tell which of
			// the three kinds it is.
			enduserSpecificParametersTab.setData(tabID, new Integer(specificTabID));
			// Create EnduserSpecificParametersPage tab
			EnduserSpecificParametersPage page = new EnduserSpecificParametersPage(this, enduserSpecificParametersTab);
			page.setInput(ddMember);
			// Each created tab resets the parent's help id, so the last tab created decides the
			// help shown until a tab is selected.
			createInitialHelp(page.getHelpId());
		}
	}
	
	private void createCommonEnduserParametersTab()
	{
		// Checked against the CEU right; setInput skips this tab entirely for "Appl" members.
		if (OlaAuth.testAuth(memberType, OlaAuth.CEU))
		{
			// Create common enduser edit page, if authorised
			commonEnduserParametersTab = new TabItem(folder, SWT.NONE);
			commonEnduserParametersTab.setText("COMMON ENDUSER"); //$NON-NLS-1$
			commonEnduserParametersTab.setData(tabID, new Integer(commonEnduserTabID));
			// Create CommonEnduserParametersPage tab
			CommonEnduserParametersPage page = new CommonEnduserParametersPage(this, commonEnduserParametersTab);
			page.setInput(ddMember);
			createInitialHelp(page.getHelpId());
		}
	}
	
	private void createCommonSessionParametersTab()
	{
		if (OlaAuth.testAuth(memberType, OlaAuth.CES))
		{
			// Create common session parameter edit page, if authorised
			commonSessionParametersTab = new TabItem(folder, SWT.NONE);
			commonSessionParametersTab.setText("COMMON SESSION"); //$NON-NLS-1$
			commonSessionParametersTab.setData(tabID, new Integer(commonSessionTabID));
			// Create CommonSessionParametersPage tab
			CommonSessionParametersPage page = new CommonSessionParametersPage(this, commonSessionParametersTab);
			page.setInput(ddMember);
			createInitialHelp(page.getHelpId());
		}
	}
	
	private void createInitialHelp(String helpId)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(viewParent, helpId);
	}
	
	/**
	 * Can be called when a tab is selected by clicking on the tab itself
	 */
	protected void tabSelect()
	{
		// Disposing and recreating tabs in setInput can fire selection events while no page is
		// attached; this flag makes tabSelect ignore them.
		if (creatingTabs)
		{
			return;
		}
		int tabIndex = folder.getSelectionIndex();
		
		if (tabIndex < 0)
		{
			return;
		}
		
		TabItem tab = folder.getItem(tabIndex);
		
		// Relies on each page storing itself on its TabItem under currentPageID; a tab without
		// that data would give a null page and fail on the next lines.
		currentPage = (AbstractMemberParametersPage) tab.getData(currentPageID);
			
		setSelection(new StructuredSelection(currentPage));
		
		// Once the member is gone, the dead-view message takes precedence over whatever status the
		// page reports.
		if (deadView)
		{
			setContentDescription(deadViewText);
		}
		else
		{
			setContentDescription(currentPage.getStatus());
		}
		PlatformUI.getWorkbench().getHelpSystem().setHelp(viewParent, currentPage.getHelpId());
	}
	
	/**
	 * Override the widget method otherwise it cannot be called from our pages
	 * 
	 * @see org.eclipse.ui.part.ViewPart#setContentDescription(java.lang.String)
	 */
	public void setContentDescription(String description)
	{
		super.setContentDescription(description);
	}
	
	/**
	 * @see org.eclipse.ui.IWorkbenchPart#setFocus()
	 */
	public void setFocus()
	{
		folder.setFocus();
	}
	/**
	 * Create actions
	 */
	private void makeActions()
	{
		// The filter contributions and actions must exist before contributeToActionBars adds them
		// to the toolbar and menu.
		makeRefreshAction();
		makeFilters();
		makeSetFilterAction();
		makeClearFilterAction();
		makeParameterEditorAction();
		makeMemberSessionsAction();
	}
	
	private void makeRefreshAction()
	{
		refreshAction = new Action()
		{
			public void run()
			{
				int tabIndex = folder.getSelectionIndex();

				if (tabIndex < 0)
				{
					return;
				}
				TabItem tab = folder.getItem(tabIndex);
				AbstractMemberParametersPage page =
					(AbstractMemberParametersPage) tab.getData(currentPageID);
				page.getContentProvider().refresh();
			}
		};
		refreshAction.setText(Messages.memberParametersView_refresh);
		refreshAction.setToolTipText(Messages.memberParametersView_refresh);
		refreshAction.setImageDescriptor(Activator.getImageDescriptor("/icons/refresh.png")); //$NON-NLS-1$
		// Starts disabled; the pages reach it through getRefreshAction to enable it.
		refreshAction.setEnabled(false);
	}
	
	public Action getRefreshAction()
	{
		return refreshAction;
	}
	
	private void makeParameterEditorAction()
	{
		parameterEditorAction = new Action()
		{
			public void run()
			{
				int tabIndex = folder.getSelectionIndex();

				if (tabIndex < 0)
				{
					return;
				}
				TabItem tab = folder.getItem(tabIndex);
				AbstractMemberParametersPage page =
					(AbstractMemberParametersPage) tab.getData(currentPageID);
				page.openParameterEditorDialog();
			}
		};
		parameterEditorAction.setText(Messages.memberParametersView_parameter_editor);
		parameterEditorAction.setToolTipText(Messages.memberParametersView_parameter_editor);
		parameterEditorAction.setImageDescriptor(Activator.getImageDescriptor("/icons/parmeditor.png")); //$NON-NLS-1$
		// Starts disabled; pages enable it through getParameterEditorAction.
		parameterEditorAction.setEnabled(false);
	}
	
	public Action getParameterEditorAction()
	{
		return parameterEditorAction;
	}
	
	/**
	 * Open a new and separate "member Sessions" view
	 */
	protected void makeMemberSessionsAction()
	{
		memberSessionsAction = new Action()
		{
			public void run()
			{
				if (ddMember != null)
				{
					// Start the member session view
					try
					{
						String typeName =
								ddMember.getMemberName() + "." + //$NON-NLS-1$
								ddMember.getMemberType();

						// The secondary id "name.type" gives one sessions view per member;
						// createPartControl of the parameters view parses the same format.
						MemberSessionsView view =
								(MemberSessionsView) getSite().getPage()
								.showView("com.pribevio.isz.admin.views.membersessionsview", typeName, //$NON-NLS-1$
										IWorkbenchPage.VIEW_ACTIVATE);
						// Tell it what user or profile or terminal we are
						// interested in
						view.setInput(ddMember);
					}
					catch (PartInitException e)
					{
						ISMLog.logError("Failed to create User Sessions View", e); //$NON-NLS-1$
					}
				}
			}
		};
		memberSessionsAction.setText(Messages.memberParametersView_sessions);
		memberSessionsAction.setToolTipText(Messages.memberParametersView_sessions);
		memberSessionsAction
		.setImageDescriptor(
				Activator.getImageDescriptor("/icons/sessions.png")); //$NON-NLS-1$
	}
	
	private void makeClearFilterAction()
	{
		clearFilterAction = new Action()
		{
			public void run()
			{
				clearFilter();
			}
		};
		clearFilterAction.setText(Messages.memberParametersView_clear_filter);
		clearFilterAction.setToolTipText(Messages.memberParametersView_remove_filter);
		clearFilterAction.setImageDescriptor(Activator
				.getImageDescriptor("/icons/clear.png")); //$NON-NLS-1$
		clearFilterAction.setEnabled(false);
	}
	
	private void makeSetFilterAction()
	{
		setFilterAction = new Action()
		{
			public void run()
			{
				setFilter();
			}
		};
		setFilterAction.setText(Messages.memberParametersView_apply_filter);
		setFilterAction
		.setToolTipText(Messages.memberParametersView_filter_the_parameters);
		setFilterAction.setImageDescriptor(Activator
				.getImageDescriptor("/icons/run.png")); //$NON-NLS-1$
		setFilterAction.setEnabled(false);
	}
	
	private void makeFilters()
	{
		filterTypeContribution = new ControlContribution("filter.type") //$NON-NLS-1$
		{
			protected Control createControl(Composite parent)
			{
				typeCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
				typeCombo.add(Messages.memberParametersView_name);
				typeCombo.add(Messages.memberParametersView_value);
				typeCombo.pack();
				typeCombo.addSelectionListener(MemberParametersView.this);
				return typeCombo;
			}
		};
		
		filterValueContribution = new ControlContribution("filter.value") //$NON-NLS-1$
		{
			protected Control createControl(Composite parent)
			{
				filterText = new Text(parent, SWT.BORDER);
				filterText.addModifyListener(MemberParametersView.this);
				return filterText;
			}
			
			protected int computeWidth(Control control)
			{
				return FILTER_WIDTH;
			}
		};
	}
	
	/**
	 * The typed text is stored before the selected page is found, so the value is kept even when
	 * no tab is selected.
	 */
	private void setFilter()
	{
		setFilterValue(filterText.getText());
		setFilterAction.setEnabled(false);
		clearFilterAction.setEnabled(true);

		int tabIndex = folder.getSelectionIndex();

		if (tabIndex < 0)
		{
			return;
		}
		TabItem tab = folder.getItem(tabIndex);
		AbstractMemberParametersPage page =
			(AbstractMemberParametersPage) tab.getData(currentPageID);
		// The combo index maps by position to filterType: index 0 is "parameter", 1 is "value". A
		// filter is only applied after a selection, because setFilterAction is enabled only when
		// the combo has one.
		page.setFilterType(filterType[typeCombo.getSelectionIndex()]);
		page.setFilterValue(filterValue);
		page.getViewer().refresh();
	}
	
	private void clearFilter()
	{
		clearFilterAction.setEnabled(false);
		// Clearing the text fires modifyText, which disables setFilterAction.
		filterText.setText(""); //$NON-NLS-1$
		typeCombo.deselectAll();
		setFilterValue(null);
		int tabIndex = folder.getSelectionIndex();

		if (tabIndex < 0)
		{
			return;
		}
		TabItem tab = folder.getItem(tabIndex);
		AbstractMemberParametersPage page =
			(AbstractMemberParametersPage) tab.getData(currentPageID);
		page.setFilterType(null);
		page.setFilterValue(null);
		page.getViewer().refresh();
	}
	
	/**
	 * required for filter
	 * 
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	public void modifyText(ModifyEvent e)
	{
		// The apply action is enabled exactly when a filter type is chosen and the text is not
		// blank, so emptying the text disables it again.
		if (e.widget.equals(filterText))
		{
			setFilterAction.setEnabled(typeCombo.getSelectionIndex() >= 0 && filterText.getText().trim().length() > 0);
		}
	}
	
	public void setFilterValue(String filterValue)
	{
		this.filterValue = filterValue;
	}
	
	/**
	 * Called from the pages to get the filter value. If null comes back then we
	 * ask for '*' from the controller.
	 * 
	 * @return filterValue
	 */
	public String getFilterValue()
	{
		// A null filter means no filter, passed on as "*" to match everything.
		return (filterValue == null ? "*" : filterValue); //$NON-NLS-1$
	}
	
	/**
	 * required for filter
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e)
	{
		// Mirrors modifyText: picking a type enables apply only if text is already present.
		if (e.getSource().equals(typeCombo))
		{
			if (filterText.getText().trim().length() > 0)
			{
				setFilterAction.setEnabled(true);
			}
		}
	}
	
	/**
	 * required for filter
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e)
	{
		widgetSelected(e);
	}
	
	/**
	 * Set up all the bars
	 */
	private void contributeToActionBars()
	{
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}
	
	/**
	 * Now fill the pulldown menu
	 * 
	 * @param manager
	 */
	private void fillLocalPullDown(IMenuManager manager)
	{
		manager.add(refreshAction);
		manager.add(parameterEditorAction);
		manager.add(memberSessionsAction);
	}
	
	/**
	 * now the tool bar
	 * 
	 * @param manager
	 */
	private void fillLocalToolBar(IToolBarManager manager)
	{
		manager.add(refreshAction);
		manager.add(parameterEditorAction);
		manager.add(memberSessionsAction);
		manager.add(new Separator());
		manager.add(filterTypeContribution);
		manager.add(filterValueContribution);
		manager.add(setFilterAction);
		manager.add(clearFilterAction);
	}
	
	/**
	 * Hook page selection
	 */
	private void hookPageSelection()
	{
		pageSelectionListener = new ISelectionListener()
		{
			public void selectionChanged(IWorkbenchPart part,
					ISelection selection)
			{
			}
		};
		// Post-selection listener and part listener take no action; they are kept so dispose can
		// remove them from the same services.
		getSite().getPage().addPostSelectionListener(pageSelectionListener);
	}
	
	/**
	 * Listen for part events
	 */
	private void hookPartSelection()
	{
		partListener = new IPartListener2()
		{
			public void partActivated(IWorkbenchPartReference partRef)
			{
			}
			public void partBroughtToTop(IWorkbenchPartReference partRef)
			{
			}
			public void partClosed(IWorkbenchPartReference partRef)
			{
			}
			public void partDeactivated(IWorkbenchPartReference partRef)
			{
			}
			public void partOpened(IWorkbenchPartReference partRef)
			{
			}
			public void partHidden(IWorkbenchPartReference partRef)
			{
			}
			public void partVisible(IWorkbenchPartReference partRef)
			{
			}
			public void partInputChanged(IWorkbenchPartReference partRef)
			{
			}
		};
		
		IPartService partService =
			getSite().getService(IPartService.class);
		partService.addPartListener(partListener);
	}
	
	/**
	 * Called from the controller when the user clicks on the node in the
	 * navigator view
	 * 
	 * @param inputDDMember
	 *            the member being worked on
	 */
	void setInput(DDMember inputDDMember)
	{
		// A member list reloaded meanwhile hands in a new, unread object for the same member.
		if (ddMember != inputDDMember)
		{
			initialMemberReadDone = false;
		}
		ddMember = inputDDMember;
		// inputDDMember must not be null, and its type must be non-empty because the title case
		// below takes substring(0, 1).
		memberType = ddMember.getMemberType();
		// Registration happens on every call; a second setInput on the same view replaces the
		// earlier entry.
		modelController.addModelListener(this);
		modelController.addToViewController(this, ddMember, null);
		// Set before tabs are disposed and recreated, and cleared at the end, so tabSelect ignores
		// the interim selection events.
		creatingTabs = true;
		disposeContent();

		String title =
				NLS.bind(Messages.memberParametersView_parameters,
						memberType.toUpperCase(), ddMember.getMemberName());
		setPartName(title);

		if (ddMember.isChanged())
		{
			// Check if we are dealing with changed updates
			setIndicator(true);
		}

		// Converts any casing to title case for comparison, for example "PROFILE" becomes
		// "Profile".
		memberTypeCase = memberType.substring(0, 1).toUpperCase()
				+ memberType.substring(1).toLowerCase();
		memberSessionsAction.setText(NLS.bind(
				Messages.memberParametersView_member_sessions, memberTypeCase));
		memberSessionsAction
				.setToolTipText(NLS
						.bind(
								Messages.memberParametersView_member_sessions,
								memberTypeCase));
		// Set the image
		if (memberTypeCase.equals("User")) //$NON-NLS-1$
		{
			// Each image is made once for the view and released with its controls.
			setTitleImage(titleImages.createImage(Activator.getImageDescriptor("/icons/userparms.png"))); //$NON-NLS-1$
		}
		else if (memberTypeCase.equals("Profile")) //$NON-NLS-1$
		{
			setTitleImage(titleImages.createImage(Activator.getImageDescriptor("/icons/profileparms.png"))); //$NON-NLS-1$
		}
		else if (memberTypeCase.equals("Terminal")) //$NON-NLS-1$
		{
			setTitleImage(titleImages.createImage(Activator.getImageDescriptor("/icons/terminalparms.png"))); //$NON-NLS-1$
		}
		else if (memberTypeCase.equals("Appl")) //$NON-NLS-1$
		{
			setTitleImage(titleImages.createImage(Activator.getImageDescriptor("/icons/applparms.png"))); //$NON-NLS-1$
		}
		else if (memberTypeCase.equals("System")) //$NON-NLS-1$
		{
			setTitleImage(titleImages.createImage(Activator.getImageDescriptor("/icons/systemparms.png"))); //$NON-NLS-1$
		}
		else
		{
			setTitleImage(titleImages.createImage(Activator.getImageDescriptor("/icons/unknown.png"))); //$NON-NLS-1$
		}
		
		// Specific parameters page
		createEnduserSpecificParametersTab();
		
		// Common parameters page
		if (!memberTypeCase.equals("Appl")) //$NON-NLS-1$
		{
			createCommonEnduserParametersTab();
		}
		
		// Common parameters page
		createCommonSessionParametersTab();
		
		// No tab at all means every authorisation check failed.
		if (folder.getItemCount() == 0)
		{
			setContentDescription(Messages.memberParametersView_you_are_not_authorized);
		}
		else
		{
			// Tabs made again leave the selected tree without a size until a tab is clicked: size
			// it once the folder has been laid out.
			folder.getDisplay().asyncExec(() -> {
				if (!folder.isDisposed() && folder.getSelectionIndex() >= 0)
				{
					folder.getItem(folder.getSelectionIndex()).getControl().setBounds(folder.getClientArea());
				}
			});
		}
		creatingTabs = false;
	}
	
	/**
	 * Dispose of any content
	 */
	private void disposeContent()
	{
		TabItem[] tabs = folder.getItems();
		for (TabItem tab : tabs)
		{
			// A tab's control is disposed separately because disposing a TabItem does not dispose
			// its control.
			if (tab.getControl() != null)
			{
				tab.getControl().dispose();
			}
			tab.dispose();
		}
	}
	
	/**
	 * @see org.eclipse.ui.IWorkbenchPart#dispose()
	 */
	public void dispose()
	{
	    // Only a view that received an input was registered with the controller, so only then is
	    // it removed.
	    if (ddMember != null)
		{
			modelController.removeFromViewController(this, ddMember, null);
			modelController.removeModelListener(this);
		}
		if (pageSelectionListener != null)
		{
			getSite().getPage()
				.removePostSelectionListener(pageSelectionListener);
		}
		if (partListener != null)
		{
			IPartService partService =
				getSite().getService(IPartService.class);
			partService.removePartListener(partListener);
		}
		super.dispose();
	}
	
	/**
	 * Get the adapter
	 * 
	 * @param adapter
	 * @return IContextProvider
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter)
	{
		if (adapter.equals(IContextProvider.class))
		{
			return new IContextProvider()
			{
				public int getContextChangeMask()
				{
					return IContextProvider.SELECTION;
				}
				public IContext getContext(Object target)
				{
					// Before any tab has been selected there is no page, and no help context is
					// returned.
					if (currentPage != null)
					{
						return HelpSystem.getContext(currentPage.getHelpId());
					}
					else
					{
						return null;
					}
					
				}
				public String getSearchExpression(Object target)
				{
					return null;
				}
			};
		}
		return super.getAdapter(adapter);
	}
	
	// Selection provider for the site
	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		selectionChangedListeners.add(listener);
	}
	
	public ISelection getSelection()
	{
		return currentSelection;
	}
	
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener)
	{
		selectionChangedListeners.remove(listener);
	}
	
	public void setSelection(ISelection selection)
	{
		currentSelection = selection;
		// Handle this selection
		fireSelectionChanged(new SelectionChangedEvent(this, currentSelection));
	}
	
	/**
	 * Let listeners know we've selected something
	 */
	protected void fireSelectionChanged(final SelectionChangedEvent event)
	{
		// Listeners are copied first, so a listener that adds or removes listeners during the
		// event does not disturb the loop; SafeRunnable keeps one failing listener from stopping
		// the rest.
		Object[] listeners = selectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; ++i)
		{
			final ISelectionChangedListener listener =
				(ISelectionChangedListener) listeners[i];
			SafeRunnable.run(new SafeRunnable()
			{
				public void run()
				{
					listener.selectionChanged(event);
				}
			});
		}
	}
	
	/**
	 * Called by the controller when the model is amended. Updates the change
	 * indicator for our member, or hides the view when the member has been
	 * deleted, renamed or is missing after a refresh.
	 * 
	 * @param inputError
	 * @param inputMP
	 * 
	 * @see com.pribevio.isz.admin.IModelListener#modelAmended(java.lang.String,
	 *      com.pribevio.isz.admin.ModelParameters)
	 */
	public void modelAmended(String inputError, ModelParameters inputMP)
	{
		if (ddMember == null)
		{
			return;
		}
		// Are we setting the indicator
		if ("set indicator".equalsIgnoreCase(inputMP.getCommand()) || //$NON-NLS-1$
				"force refresh".equalsIgnoreCase(inputMP.getCommand())) //$NON-NLS-1$
		{
			if (ddMember.getMemberType().equalsIgnoreCase(inputMP.getType()))
			{
				if (ddMember.getMemberName()
						.equalsIgnoreCase(inputMP.getMemberName()))
				{
					boolean ind = false;
					
					if ("ON".equalsIgnoreCase(inputMP.getCommandType())) //$NON-NLS-1$
					{
						ind = true;
					}
					setIndicator(ind);
					return;
				}
			}
		}
		
		// Is the member being renamed or deleted by us?
		if (modelController.checkMemberDeletedOrRenamedByUs(inputMP, ddMember) ||
				modelController.checkMemberMissingAfterRefresh(inputMP, ddMember))
		{
			// Set before hiding, so a tab selection during closing shows the dead-view text
			// instead of page status.
			deadView = true;
			getViewSite().getPage().hideView(this);
		}
	}
}
