package com.pribevio.isz.admin.views;

import com.pribevio.isz.admin.AnalysedSessionList;
import com.pribevio.isz.admin.DDMember;
import com.pribevio.isz.admin.ISessionsListener;
import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ModelController;
import com.pribevio.isz.admin.ModelParameters;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;

/**
 * The UserSessionsView displays the user's details for a DDMember.
 */

public class UserSessionsView extends AbstractStatusViewPart implements ISessionsListener, ISessionsView
{
  public static final String ID = "com.pribevio.isz.admin.views.usersessionsview"; //$NON-NLS-1$
  private TabFolder folder;
  private TabItem userTab;
  private TabItem priorityTab;
  private TabItem reasonTab;
  private ISessionPage currentPage;
  private UserSessionsPage userPage;
  private SessionPriorityPage priorityPage;
  private SessionReasonPage reasonPage;
  private Composite viewParent;
  private DDMember ddMember;
  private AnalysedSessionList sessionList;
  private ModelController mc = ModelController.getInstance();
  private boolean deadView = false;
  
  /**
   * Create a UserSessionsView.
   */
  
  public UserSessionsView()
  {
    super(ID);
  }
  
  /**
   * Creates the SWT controls for this workbench part.
   *
   * @param parent  the parent control
   */
  
  @Override
  public void createPartControl(Composite parent)
  {
    String typeName = getViewSite().getSecondaryId();

    viewParent = parent;

    setContentDescription(Messages.userSessionsView_no_input);

    folder = new TabFolder(parent, SWT.BOTTOM);
    
    createUserTab();
    createPriorityTab();
    createReasonTab();
    
    folder.addSelectionListener(new SelectionListener()
    {
      
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        tabSelect();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        tabSelect();
      }

    });

    // Without a secondary id the view shows a close prompt and no tab is selected, so there is no
    // current page and the action bars stay empty.
    if(typeName == null)
    {
      setTitleImage(null);
      setPartName(Messages.userSessionsView_invalid_view); 
      setContentDescription(Messages.userSessionsView_please_close_this_view);
    }
    else
    {
      // Selecting the tab programmatically does not fire the selection listener, so tabSelect is
      // called directly to set up the first page.
      folder.setSelection(userTab);
      tabSelect();           
    }
    
  }

  /**
   * Create the user info tab.
   */

  private void createUserTab()
  {
    userTab = new TabItem(folder, SWT.NONE);
    userTab.setText(NLS.bind(Messages.userSessionsView_user_sessions,"USER")); //$NON-NLS-1$
    userPage = new UserSessionsPage(this, userTab);
    // Each call replaces the help id on the same parent, so the last tab created sets the help
    // until a tab is selected.
    createInitialHelp(userPage.getHelpId());
  }
  
  /**
   * Create the session priority tab.
   */

  private void createPriorityTab()
  {
    priorityTab = new TabItem(folder, SWT.NONE);
    priorityTab.setText(Messages.userSessionsView_priority_autostart);
    priorityPage = new SessionPriorityPage(this, priorityTab);
    createInitialHelp(priorityPage.getHelpId());
  }
  
  /**
   * Create the drop reason code tab.
   */

  private void createReasonTab()
  {
    reasonTab = new TabItem(folder, SWT.NONE);
    reasonTab.setText(Messages.userSessionsView_drop_reason);
    reasonPage = new SessionReasonPage(this, reasonTab);
    createInitialHelp(reasonPage.getHelpId());
  }

  /**
   * Set the initial help id (prior to tab selection).
   */

  private void createInitialHelp(String helpId)
  {
    PlatformUI.getWorkbench().getHelpSystem().setHelp(viewParent, helpId);
  }

  /**
   * The user has picked a tab.
   */

  protected void tabSelect()
  {
    int tabIndex = folder.getSelectionIndex();
    
    // A negative index means no tab is selected, which leaves the current page, toolbar and menu
    // unchanged.
    if(tabIndex < 0) return;
    
    TabItem tab = folder.getItem(tabIndex);
    
    // Each page is expected to store itself as its tab's data, so this cast relies on every
    // TabItem being built through one of the create...Tab methods.
    currentPage = (ISessionPage)tab.getData();
    
    setContentDescription(currentPage.getStatus());
    
    PlatformUI.getWorkbench().getHelpSystem().setHelp(viewParent, currentPage.getHelpId());

    //toolbar
    IActionBars bars = getViewSite().getActionBars();
    // The toolbar and menu are shared by all tabs, so they are cleared and refilled from the
    // selected page; without the removeAll calls, items from earlier tabs would pile up.
    IToolBarManager barMan = bars.getToolBarManager();
    barMan.removeAll();
    currentPage.addToolBarItems(barMan);

    //menu
    IMenuManager menuMan = bars.getMenuManager();
    menuMan.removeAll();
    currentPage.addMenuItems(menuMan);

    bars.updateActionBars();
    currentPage.refresh();
  }
  
  /**
   * Select the input object.
   *    
   * @param member - the DDMember 
   */
  
  public void setInput(DDMember member)
  {
    ddMember = member;

    setPartName(NLS.bind(Messages.userSessionsView_sessions,member.getMemberType().toUpperCase(),member.getMemberName()));
    
    mc.addToViewController(this, ddMember, null);
    
    if(ddMember.isChanged()) setIndicator(true);    
    
    // A member with no read date has not been loaded yet, so a read is posted and the pages are
    // filled later in modelAmended, when the matching "read"/"member details" result comes back.
    if(ddMember.getReadDate() == null)
    {
      ModelController.getInstance().postCommand(new ModelParameters(ddMember.getMemberType(),null,ddMember,null,"read","member details",null,"*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    else
    {
      userPage.setInput(ddMember);
      sessionList = new AnalysedSessionList(this,ddMember);
    }
  }

  /**
   * Set the content description (made public).
   * 
   * @param description - the new description
   */
  
  @Override
  public void setContentDescription(String description)
  {
    // Widened to public so the pages can set the status line shown under the title.
    super.setContentDescription(description);
  }

  /**
   * Dispose the view.
   */

  @Override
  public void dispose()
  {
    mc.removeModelListener(this);

    // ddMember may still be null here if setInput was never called.
    mc.removeFromViewController(this, ddMember, null);

    if(userPage != null) userPage.dispose();
    if(priorityPage != null) priorityPage.dispose();
    if(reasonPage != null) reasonPage.dispose();

    super.dispose();
  }
  
  /**
   * Set the keyboard focus to this view.
   */

  @Override
  public void setFocus()  
  {  
    folder.setFocus();
  }

  /**
   * Handle the session config changing.
   * 
   * @param message - error message or null for OK
   */

  @Override
  public void sessionsChanged(String message)
  {
    if(message == null)
    {
      priorityPage.setInput(sessionList);
      reasonPage.setInput(sessionList);
    }
    else
    {
      priorityPage.setError(message);
      reasonPage.setError(message);
    }
    
    // This assumes a tab is selected; with an empty selection the index 0 lookup would throw. It
    // puts the selected tab's control on top after the pages are updated, unless the view has
    // been closed meanwhile.
    if(!folder.isDisposed()) folder.getSelection()[0].getControl().moveAbove(null);      
  }

  /**
   * The model has been amended.
   * @param inputError - error related to last command (may be null).
   * @param mp - the last model parameters
   */

  @Override
  public void modelAmended(String inputError, ModelParameters mp)
  {
    if(deadView) return;
    
    // Once the member has gone, deadView is set before hiding, so any later model events reaching
    // this listener return at once without touching the pages.
    if(mc.checkMemberDeletedOrRenamedByUs(mp,ddMember) || mc.checkMemberMissingAfterRefresh(mp,ddMember))
    {
      deadView = true;
      getViewSite().getPage().hideView(this);
      return;
    }
    
    if("set indicator".equalsIgnoreCase(mp.getCommand()) //$NON-NLS-1$
       && ddMember.getMemberType().equalsIgnoreCase(mp.getType())
       && ddMember.getMemberName().equalsIgnoreCase(mp.getMemberName()))
    {
      boolean ind = false;
      
      // Any command type other than ON, including null, turns the indicator off.
      if("ON".equalsIgnoreCase(mp.getCommandType())) //$NON-NLS-1$
      {
        ind = true;
      }
      
      setIndicator(ind);
    }
    else if("force refresh".equalsIgnoreCase(mp.getCommand()) //$NON-NLS-1$
            && ddMember.getMemberType().equalsIgnoreCase(mp.getType())
            && ddMember.getMemberName().equalsIgnoreCase(mp.getMemberName()))
    {
      boolean ind = false;
      
      if("ON".equalsIgnoreCase(mp.getCommandType())) //$NON-NLS-1$
      {
        ind = true;
      }
      
      setIndicator(ind);
      // Unlike "set indicator", a forced refresh also disables the priority page's reset actions.
      priorityPage.disableResetActions();
    }
    else if(mp.getMember() != null
            && ddMember == mp.getMember()
            && "read".equalsIgnoreCase(mp.getCommand()) //$NON-NLS-1$
            && "member details".equalsIgnoreCase(mp.getCommandType())) //$NON-NLS-1$
    {
      userPage.setInput(ddMember);
      sessionList = new AnalysedSessionList(this,ddMember);
     }    
  }

  @Override
  public void setViewPart(String title)
  {
    setPartName(title);    
  }

  @Override
  public void genericUserProcessed(int result)
  {
    /*
     * A result of 0 closes the view.
     */
     
    if(result == 0)
    {
      getViewSite().getPage().hideView(this);
    }
  }
}
