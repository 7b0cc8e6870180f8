/*
 * An Eclipse view showing the details of one sysplex node, with the node named by the view's
 * secondary id. createPartControl builds a scrolled form with four collapsible sections and the
 * refresh and switch actions, but setInput must supply the Sysplex before any data is fetched,
 * because refresh reads it. Each refresh sends an asynchronous node-detail request, and
 * handleResponse parses the returned document into a NodeDetail, rebuilds every section's widgets
 * from it and updates the status line. The switch action asks for confirmation, sends a switch
 * command naming the node's standby, then refreshes.
 */
package com.pribevio.isz.views;

import com.pribevio.isz.Activator;
import com.pribevio.isz.IResponseListener;
import com.pribevio.isz.Messages;
import com.pribevio.isz.NodeDetail;
import com.pribevio.isz.Request;
import com.pribevio.isz.Sysplex;
import com.pribevio.isz.SysplexNode;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.w3c.dom.Document;

/**
 * The view is its own response listener: refresh passes this to asyncRequest, so the node-detail
 * reply comes back through handleResponse.
 */
public class NodeDetailView extends AbstractStatusViewPart implements IResponseListener
{
    /**
     * Joins the standby-for name and its state into one value label.
     */
    private static final String  SPACE        = " ";
    /**
     * Blanks the heading column on the second and later rows of a group in the three-column grids.
     */
    private static final String  EMPTY_STRING = "";

    public static final String  ID = "com.pribevio.isz.views.nodedetailview";

    /**
     * Null until setInput runs, and refresh, handleResponse and enableSwitch all dereference it.
     */
    private Sysplex plex;
    private String  nodeName;
    /**
     * Null until the first response with a document arrives, and each later response replaces it.
     */
    private NodeDetail nodeDetail;
 
    private ScrolledForm form = null;
    private FormToolkit toolkit;

    private Section         nodeSection;
    private Section         usersSection;
    private Section         acbsSection;
    private Section         sessionsSection;

    private Action          refreshAction;
    private Action          switchAction;

    /**
     * This is a callback that will allow us
     * to create the viewer and initialize it.
     */
    public void createPartControl(Composite parent)
    {
        // The secondary id lets one view instance exist per node, and the same name is the part
        // title and the request parameter.
        nodeName = getViewSite().getSecondaryId(); // get secondary id, the node name
        setPartName(nodeName);
        toolkit = new FormToolkit(parent.getDisplay());
        form = toolkit.createScrolledForm(parent);
        TableWrapLayout layout = new TableWrapLayout();
        form.getBody().setLayout(layout);
        // The sections start empty and their order here fixes their vertical order in the form;
        // their contents are built on each response.
        nodeSection     = createSection(Messages.nodeDetailView_node_title);
        usersSection    = createSection(Messages.nodeDetailView_users_title);
        acbsSection     = createSection(Messages.nodeDetailView_acbs_title);
        sessionsSection = createSection(Messages.nodeDetailView_sessions_title);
        // Must run before contributeToActionBars, which adds the action fields to the bars and
        // would otherwise add nulls.
        makeActions();         
        contributeToActionBars();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.nodeDetailView");
    }

    private void contributeToActionBars()
    {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
    }

    private void fillLocalPullDown(IMenuManager manager) 
    {
        // The same action objects go into both the menu and the toolbar, so enabling switchAction
        // affects both places.
        manager.add(refreshAction);
        manager.add(switchAction);
    }
 
    private void fillLocalToolBar(IToolBarManager manager) 
    {
        manager.add(refreshAction);
        manager.add(new Separator());
        manager.add(switchAction);
    }

    /**
     * Create a section, we will fill in the content when we know what it contains.
     * 
     * @param title
     * @return section to put widgets into
     */
    private Section createSection(String title)
    {
        // The twistie lets the user collapse a section; setExpanded below opens each one at first.
        Section section = toolkit.createSection(form.getBody(), Section.TITLE_BAR | 
            Section.TWISTIE);
        section.setText(title);
        section.setExpanded(true);
        return section;
    }

    /**
     * The actions
     */
    private void makeActions() 
    {
        refreshAction = new Action() 
        {
            @Override
            public void run() 
            {
                refresh();
            }
        };
        refreshAction.setText(Messages.nodeDetailsView_action_refresh);
        refreshAction.setToolTipText(Messages.nodeDetailsView_action_refresh_tooltip);
        refreshAction.setImageDescriptor(Activator.getImageDescriptor("/icons/refresh.gif"));

        switchAction = new Action() 
        {
            @Override
            public void run()
            {
                // nodeDetail is set by then, because the action starts disabled and only
                // enableSwitch, called after nodeDetail is assigned, can enable it.
                switchPlex(nodeDetail.getNode());
            }
        };
        switchAction.setText(Messages.nodesPage_switch);
        switchAction.setToolTipText(Messages.nodesPage_switch_tooltip);
        switchAction.setEnabled(false);
        switchAction.setImageDescriptor(Activator.getImageDescriptor("/icons/switchplex.png"));
    }

    public void setInput(Sysplex newPlex)
    {
        plex = newPlex;
        refresh();
    }

    /**
     * Refresh the data from the node.
     */
    private void refresh()
    {
        // The status shows a loading message until a response with a document replaces it.
        setContentDescription(NLS.bind(Messages.nodeDetailView_status_loading, plex.getText(), nodeName));
        // The node name is encoded before it goes into the request string.
        Request req = new Request("nodedetail?node=" + Messages.encode(nodeName), Request.REQ_NODE);
        // Returns without waiting; the result reaches handleResponse later.
        plex.getConnection().asyncRequest(req, this);
    }

    /**
     * handleResponse() (from IResponseListener).
     * 
     * @param req the request that was send to satisfy
     */
    public void handleResponse(Request req) 
    {
        Document doc  = req.getDoc();
        // With no document nothing is rebuilt, so the old section contents and the loading status
        // line stay.
        if (doc != null)
        {
            nodeDetail = new NodeDetail(doc);
            enableSwitch();
            processNodeSection();
            processSection(usersSection, nodeDetail.getUsers(), true);
            processSection(acbsSection, nodeDetail.getAcbs(), false);
            processSection(sessionsSection, nodeDetail.getSessions(), false);
            // Sections got fresh child composites, so the form must recompute its layout and
            // scroll extent.
            form.reflow(true);
            
            // The time stamp is the local time when the response was handled, in the default
            // date-time format.
            Object[] bindings = {plex.getText(), nodeName, SimpleDateFormat.getDateTimeInstance().format(new Date())};
            setContentDescription(NLS.bind(Messages.nodeDetailView_status_content, bindings));
        }
    }

    /**
     * Enable the switch button if we can switch.
     */
    private void enableSwitch()
    {
        SysplexNode node = nodeDetail.getNode();
        boolean enabled = false;
        // A node that is not active, or whose standby name is empty, cannot be switched.
        if (node.isActive() && node.getStandby().length() > 0) 
            enabled = true;
        // Both conditions must hold: the node must allow a switch and the plex must grant
        // "switchplx".
        switchAction.setEnabled(enabled && plex.checkAuth("switchplx"));
    }

    /**
     * Switch the plex over.
     * 
     * @param plexNode
     */
    private void switchPlex(SysplexNode plexNode)
    {
        // The switch runs only if the user answers yes to the prompt naming the node and its
        // standby.
        if (MessageDialog.openQuestion(form.getShell(), 
            Messages.nodesPage_switchDialog_title, 
            NLS.bind(Messages.nodesPage_switchDialog_prompt, plexNode.getName(), plexNode.getStandby())))
        {
            // The command names the standby node, not the node shown in this view.
            Request req = new Request("SWITCHPLX?node=" + Messages.encode(plexNode.getStandby()), Request.REQ_COMMAND); //$NON-NLS-1$
            // Uses runRequest with no listener, unlike the asynchronous detail request.
            plex.getConnection().runRequest(req);
            // Fetches fresh details so the view shows the states after the switch.
            refresh();
        }
    }

    private void processNodeSection()
    {
        // Disposing the old client keeps repeated refreshes from stacking composites inside the
        // section.
        if (nodeSection.getClient() != null)
        {
            nodeSection.getClient().dispose();
        }
        Composite client = toolkit.createComposite(nodeSection);
        client.setLayout(new RowLayout(SWT.VERTICAL));
        Composite grid = toolkit.createComposite(client);
        // Two columns, so each pair of createLabel calls below fills one row: caption, then value.
        GridLayout gl = new GridLayout(2, false);
        grid.setLayout(gl);

        SysplexNode node = nodeDetail.getNode();

        toolkit.createLabel(grid, Messages.nodeDetailView_label_sysplexGroup); 
        toolkit.createLabel(grid, plex.getText());

        toolkit.createLabel(grid, Messages.nodeDetailView_label_zosImage);
        toolkit.createLabel(grid, node.getZos());

        toolkit.createLabel(grid, Messages.nodeDetailView_label_jobName);
        toolkit.createLabel(grid, node.getJob());
        
        toolkit.createLabel(grid, Messages.nodeDetailView_label_nodeName); 
        toolkit.createLabel(grid, node.getName());
        
        toolkit.createLabel(grid, Messages.nodeDetailView_label_status);
        toolkit.createLabel(grid, node.getState());
        
        toolkit.createLabel(grid, Messages.nodeDetailView_label_standbyFor); 
        // Standby-for and its state share one cell, for example "X" and "Y" give "X Y".
        toolkit.createLabel(grid, node.getStandbyFor() + SPACE + node.getStandbyState());
        
        toolkit.createLabel(grid, Messages.nodeDetailView_label_standbyIs); 
        toolkit.createLabel(grid, node.getStandby());

        nodeSection.setClient(client);
        nodeSection.layout();
    }

    /**
     * Process a section of the display (the surplied section) with the relevant statistics.
     * @param section With an empty client, to fill in with gui info
     * @param stats that tell us about this section
     * @param user, true if for a user (i.e. a user session)
     */
    private void processSection(Section section, NodeDetail.Stats stats, boolean user)
    {
        // The old client is disposed here as well, for the same reason as in the node section.
        if (section.getClient() != null)
        {
            section.getClient().dispose();
        }
        Composite client = toolkit.createComposite(section);
        client.setLayout(new RowLayout(SWT.VERTICAL));
        
        Composite grid = toolkit.createComposite(client);
        // Three columns: group heading, caption and number, filled by createGridLine one row at a
        // time.
        GridLayout gl = new GridLayout(3, false);
        grid.setLayout(gl);
        
        String label = Messages.nodeDetailView_label_primary;
        // With user true the rows are Primary/signed on, then high, intermediate and none with
        // blank headings, then Standby/mirrored, high and intermediate, which makes seven rows.
        // With user false the Primary heading moves onto the high row and the Standby heading onto
        // the standby high row, which makes five rows.
        if (user)
        {
            createGridLine(grid, label, Messages.nodeDetailView_label_signedon, stats.getPrime());
            // Once the heading has been shown, later rows of the group get a blank heading cell.
            label = EMPTY_STRING;
        }
        createGridLine(grid, label, Messages.nodeDetailView_label_recoveryHigh, stats.getHigh());
        createGridLine(grid, EMPTY_STRING, Messages.nodeDetailView_label_recoveryInter, stats.getInter());
        createGridLine(grid, EMPTY_STRING, Messages.nodeDetailView_label_recoveryNone, stats.getNone());
        
        label = Messages.nodeDetailView_label_standby;
        if (user)
        {
            createGridLine(grid, label, Messages.nodeDetailView_label_mirrored, stats.getMirror());
            label = EMPTY_STRING;
        }
        createGridLine(grid, label, Messages.nodeDetailView_label_recoveryHigh, stats.getSbHigh());
        createGridLine(grid, EMPTY_STRING, Messages.nodeDetailView_label_recoveryInter, stats.getSbInter());
        
        section.setClient(client);
        section.layout();
    }

    /**
     * Create a line for the grid.
     * 
     * @param grid to the line to
     * @param heading the group heading, empty on the group's later lines
     * @param caption the line's caption
     * @param value (number)
     */
    private void createGridLine(Composite grid, String heading, String caption, int value)
    {
        Label lab;
        lab = toolkit.createLabel(grid, heading, SWT.LEFT);
        // Each cell fills its column width and sits at the bottom of its row, so mixed-height
        // labels line up on their baseline edge.
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false)); 
        lab = toolkit.createLabel(grid, caption, SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false)); 
        // The count is shown as a plain decimal string with no grouping.
        lab = toolkit.createLabel(grid, Integer.toString(value), SWT.RIGHT);
        lab.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false)); 
    }

    /**
     * Passing the focus request to the form.
     */
    public void setFocus()
    {
        // Focus goes to the form, which is the only top-level control this view creates.
        form.setFocus();
    }

    public void dispose()
    {
        // The toolkit owns resources it allocated for the form widgets, so it is released before
        // the part itself is disposed.
        toolkit.dispose();
        super.dispose();
    }
}
