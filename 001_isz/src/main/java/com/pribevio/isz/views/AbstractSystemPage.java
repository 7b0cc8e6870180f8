package com.pribevio.isz.views;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * AbstractSystemPage is the base class for the information pages
 * for SystemView.
 * 
 */
public abstract class AbstractSystemPage {
    /** tab for this page*/
    private TabItem tab;
    /** tab folder holding tab for this page */
    private TabFolder folder;
    /** current status of this page */
    private String status = ""; //$NON-NLS-1$
    
    /** system view holding this page */
    private SystemView systemView;
    
    /**
     * Construct a new AbstractSystemPage for the given system
     * view in the given tab.
     * 
     * @param view SystemView object for the view in which this page is
     * to display
     * @param tab TabItem within which this page exists
     */
    public AbstractSystemPage(SystemView view, TabItem tab) {
        // Storing the page on the tab lets code holding only the TabItem find its page again
        // through getData.
        this.tab = tab;
        tab.setData(this);
        // The folder is taken from the tab rather than passed in, so the page and its tab can
        // never disagree about their parent.
        folder = this.tab.getParent();
        systemView = view;
    }

    /**
     * Refresh the information on this page whenever the user selects
     * refresh action.
     */
    public abstract void refresh();
    
    /**
     * Update the status for this page with the given string. If this page
     * is selected in the tab folder then also update the page description
     * 
     * @param newStatus string to use as the page status
     */
    protected void setStatus(String newStatus) {
        // The status is always kept, even when hidden, so it can be shown later when this page's
        // tab is selected.
        status = newStatus;
        // Only the selected tab drives the view description; a background page updating itself
        // must not overwrite what the visible page shows. getSelectionIndex gives -1 with no
        // selection, which getItem rejects, so a tab must be selected when this runs.
        if (folder.getItem(folder.getSelectionIndex()) == this.tab) {
            systemView.setContentDescription(status);
        }
    }
    
    /**
     * Return the help based display ID for this page.
     * 
     * @return help ID for this page
     */
    public abstract String getHelpId();
    
    /**
     * Return the current status for this page
     * 
     * @return current status. Default empty string.
     */
    public String getStatus() {
        return this.status;
    }
    
    /**
     * Return the tab item where this page exists
     * 
     * @return current tab item
     */
    protected TabItem getTab() {
        return tab;
    }
    
    /**
     * Return the tab folder holding this page
     * 
     * @return tab folder where this page exists
     */
    protected TabFolder getFolder() {
    	return folder;
    }
    
    /**
     * Return the system view holding this page
     * 
     * @return system view which holds this page
     */
    public SystemView getSystemView() {
        return systemView;
    }
    
    /**
     * Add any page-specific items to the menu. The default
     * implementation adds nothing.
     * 
     * @param menuMan menu manager containing menu items
     */
    public void addMenuItems(IMenuManager menuMan) {
    }
}
