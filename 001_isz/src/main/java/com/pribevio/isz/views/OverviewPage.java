/*
 * Shows one node's system-wide data in a scrolled form with three collapsible sections:
 * environment facts, a feature list, and broadcasts together with the flash text editor. setInput
 * discards the current form and calls refresh, which checks the "querynode" right and sends an
 * asynchronous query. handleResponse parses the reply into SystemData and rebuilds the whole form,
 * carrying each section's open or closed state over to the new form. Deleting a broadcast and
 * setting the flash text each send a command and then refresh. One selection listener serves both
 * the broadcast table and the Set button, telling them apart by the event source.
 */
package com.pribevio.isz.views;

import com.pribevio.isz.Broadcast;
import com.pribevio.isz.IResponseListener;
import com.pribevio.isz.ISMNode;
import com.pribevio.isz.Messages;
import com.pribevio.isz.Request;
import com.pribevio.isz.SystemData;

import java.text.SimpleDateFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Overview tab page giving system wide information for an ISM node, for example version and loaded
 * date, features, broadcasts and flash text.
 *
 */
public class OverviewPage extends AbstractSystemPage
	implements SelectionListener, IResponseListener
{
	/**
	 * Maximum flash length
	 */
	private static final int MAX_FLASH_LENGTH = 79;
	
	/**
	 * Help ID
	 */
	private static final String HELP_ID = "com.pribevio.isz.overviewPage"; //$NON-NLS-1$

	/**
	 * Node we are working for
	 */
	private ISMNode node = null;
	
	/**
	 * Node data
	 */
	private SystemData data = null;
	
	/**
	 * Main form
	 */
	private ScrolledForm form = null;
	
	/**
	 * Toolkit
	 */
	private FormToolkit toolkit;

	/**
	 * Sections
	 */
	private Section environment, features, broadcast;
	
	/**
	 * Section expansion status
	 */
	private boolean envExpanded = true;
	/**
	 * These flags seed each rebuilt section; handleResponse copies the live state into them before
	 * disposing the old form, so environment starts open and the others closed only until the user
	 * changes them.
	 */
	private boolean featExpanded = false;
	private boolean broadExpanded = false;
	
	/**
	 * Flash and broadcast widgets
	 */
	private Text flashText;
	/**
	 * Both widgets are recreated with every form, so after a rebuild they always refer to the form
	 * on screen.
	 */
	private Table bcastTable;
	
	/**
	 * Delete broadcast action
	 */
	private Action delBcastAction;
	
	/**
	 * Constructor
	 */
	public OverviewPage(SystemView owner, TabItem tab)
	{
		super(owner, tab);
		
		toolkit = new FormToolkit(getFolder().getDisplay());
		getTab().addDisposeListener(e -> toolkit.dispose()); // the page lives as long as its tab
		// The form built here is never given to the tab; only forms built in handleResponse are
		// shown.
		createForm();
		
		delBcastAction = new Action() 
		{
			@Override
			public void run() 
			{
				delBcast();
			}
		};
		delBcastAction.setText(Messages.overviewPage_delete);
		// Stays disabled until exactly one broadcast row is selected by a user with the "delete"
		// right.
		delBcastAction.setEnabled(false);

		// Set context sensitive help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(form, getHelpId());
	}

	/**
	 * Refresh the tab
	 * 
	 * @see com.pribevio.isz.views.AbstractSystemPage#refresh()
	 */
	@Override
	public void refresh()
	{
		if (node != null)
		{
			// Without "querynode", the status reports unauthorised and the tab keeps whatever it
			// already shows.
			if(node.checkAuth("querynode")) //$NON-NLS-1$
			{
				// A node without a parent gets the stand-alone node message and one inside a
				// sysplex gets the plex-node message; both bind the sysplex name and the node
				// name.
				String message = node.getParent() == null ? Messages.systemView_status_nodeLoading : 
															Messages.systemView_status_plexnodeLoading;
				String status = NLS.bind(message, node.getSysplexName(), node.getNode());
				
				setStatus(status);
				
				if(node.getConnection() != null)
				{
				    Request req = new Request("querynode?node=" + Messages.encode(node.getNode()), //$NON-NLS-1$
				    		Request.REQ_NODE); 
				    node.getConnection().asyncRequest(req, this);
				}
			}
			else
				setStatus(Messages.unauthorised);
		}
	}
	
	/**
	 * Set the node to display
	 * 
	 * @param newNode Node to display
	 */
	public void setInput(ISMNode newNode)
	{
		// Detaching and disposing the form before storing the new node keeps the old node's data
		// off screen while the new query runs; because form is then null, the next reply keeps the
		// stored expansion flags instead of reading them from the old sections.
		getTab().setControl(null);
		if (form != null)
		{
			form.dispose();
			form = null;
		}
		this.node = newNode;

		refresh();
	}
	
	/**
	 * Handle response
	 * 
	 * @see com.pribevio.isz.IResponseListener#handleResponse(com.pribevio.isz.Request)
	 */
	public void handleResponse(Request req)
	{
		// A reply that arrives after the tab is closed is dropped.
		if (getTab().isDisposed())
			return;
		
		String error = req.getError();
		if (error != null)
			setStatus(error);
		else
		{
			// A reply without a document leaves the page unchanged.
			if (req.getDoc() != null)
			{
				data = new SystemData(req.getDoc().getDocumentElement());
				
				// The tab is detached before the form is disposed, so it never holds a disposed
				// control.
				getTab().setControl(null);
				Object[] bindings = {node.getSysplexName(), node.getNode(),
						SimpleDateFormat.getDateTimeInstance().format(data.getRefreshDate())};
				String message = node.getParent() == null ? Messages.systemView_status_nodeContent : 
															Messages.systemView_status_plexnodeContent;
				String status = NLS.bind(message, bindings);
				setStatus(status);

				// node can only be set through setInput, which disposes the constructor's bare
				// form, so a non-null form here always comes from an earlier reply and its three
				// section fields are set.
				if (form != null)
				{
					// Store expanded status of each section
					envExpanded = environment.isExpanded();
					featExpanded = features.isExpanded();
					broadExpanded = broadcast.isExpanded();

					// Dispose current data
					form.dispose();
					form = null;
				}
				// Without a start date no form is built, and the tab, already detached above,
				// shows nothing.
				if (data.getStartDate() != null)
				{
					// The sections are added to the form body in this order, and the default
					// single-column TableWrapLayout stacks them from top to bottom.
					createForm();
					
					createEnvironmentSection();
					createFeaturesSection();
					createBroadcastSection();
					
					getTab().setControl(form);
				}
			}
		}
	}

	/**
	 * Create broadcast section
	 */
	private void createBroadcastSection()
	{
		broadcast = toolkit.createSection(form.getBody(), 
											Section.TITLE_BAR|Section.DESCRIPTION|Section.TWISTIE);
		// FILL_GRAB lets the broadcast section take the body's full width.
		TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
		broadcast.setLayoutData(td);
		broadcast.setText(Messages.overviewPage_broadcast_title);
		broadcast.setDescription(Messages.overviewPage_broadcast_description);
		broadcast.setExpanded(broadExpanded);
	
		Composite client = toolkit.createComposite(broadcast);
		// A vertical FillLayout gives the table and the flash row equal shares of the height.
		client.setLayout(new FillLayout(SWT.VERTICAL));
		
		bcastTable = toolkit.createTable(client, SWT.FULL_SELECTION|SWT.BORDER);
		bcastTable.setLinesVisible(true);
		bcastTable.setHeaderVisible(true);
		bcastTable.addSelectionListener(this);
		String cols[] = new String[] {
				Messages.overviewPage_broadcast_column_id,
				Messages.overviewPage_broadcast_column_node,
				Messages.overviewPage_broadcast_column_expires,
				Messages.overviewPage_broadcast_column_text};
		for (int i=0; i<cols.length; i++)
		{
			TableColumn column = new TableColumn(bcastTable, SWT.NONE);
			column.setText(cols[i]);
		}
		for (Broadcast bcast : data.getBroadcasts())
		{
			TableItem item = new TableItem(bcastTable, SWT.NONE);
			// Cells come from getCols, whose order must match the headers, since delBcast reads
			// the id from cell 0 and the node from cell 1.
			item.setText(bcast.getCols());
		}
		// Columns are packed after the rows are added, so each width fits its longest cell or its
		// header.
		for (int i=0; i<cols.length; i++)
			bcastTable.getColumn(i).pack();

		Composite flashArea = toolkit.createComposite(client);
		// Three columns hold the label, the text field, which takes any extra width, and the Set
		// button.
		flashArea.setLayout(new GridLayout(3, false));
		toolkit.createLabel(flashArea, Messages.overviewPage_flash_label);
		flashText = toolkit.createText(flashArea, data.getFlash(), SWT.BORDER);
		// Typed input is capped at MAX_FLASH_LENGTH characters.
		flashText.setTextLimit(MAX_FLASH_LENGTH);
		flashText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button setFlash = toolkit.createButton(flashArea, Messages.overviewPage_flash_set, SWT.PUSH);
		// The button is enabled only with the "flash" right; its clicks reach widgetSelected,
		// which treats any source other than bcastTable as Set.
		setFlash.setEnabled(node.checkAuth("flash")); //$NON-NLS-1$
		setFlash.addSelectionListener(this);
		
		broadcast.setClient(client);
		
		// Each rebuild creates a new table, so its context menu is built again here.
		MenuManager menuMgr = new MenuManager();
		menuMgr.add(delBcastAction);
		Menu menu = menuMgr.createContextMenu(bcastTable);
		bcastTable.setMenu(menu);
	}

	/**
	 * Create form
	 */
	private void createForm()
	{
		form = toolkit.createScrolledForm(getFolder());
		form.setText(Messages.systemView_overview_title);
		toolkit.decorateFormHeading(form.getForm());
		TableWrapLayout layout = new TableWrapLayout();
		form.getBody().setLayout(layout);
	}

	/**
	 * Create features section
	 */
	private void createFeaturesSection()
	{
		features = toolkit.createSection(form.getBody(), 
			Section.TITLE_BAR|Section.DESCRIPTION|Section.TWISTIE);
		TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
		td.colspan = 3;
		features.setText(Messages.overviewPage_features_title);
		features.setDescription(Messages.overviewPage_features_description);
		features.setExpanded(featExpanded);
	
		Composite client = toolkit.createComposite(features);
		ColumnLayout layout = new ColumnLayout();
		// The feature labels flow into at most five columns.
		layout.maxNumColumns = 5;
		client.setLayout(layout);
		
		for (String feat : data.getFeatures())
			toolkit.createLabel(client, feat);
		
		features.setClient(client);
	}

	/**
	 * Create environment section
	 */
	private void createEnvironmentSection()
	{
		environment = toolkit.createSection(form.getBody(), 
											Section.TITLE_BAR|Section.TWISTIE);
		environment.setText(Messages.overviewPage_environment_title);
		environment.setExpanded(envExpanded);
	
		Composite client = toolkit.createComposite(environment);
		ColumnLayout layout = new ColumnLayout();
		// A single column puts each environment line on its own row.
		layout.maxNumColumns = 1;
		client.setLayout(layout);

		toolkit.createLabel(client, Messages.overviewPage_environment_program + data.getProgName());
		toolkit.createLabel(client, Messages.overviewPage_environment_version + data.getProgVersion());
		toolkit.createLabel(client, Messages.overviewPage_environment_loaded + 
			SimpleDateFormat.getDateTimeInstance().format(data.getStartDate()));
		toolkit.createLabel(client,	Messages.overviewPage_vtam + data.getVtamVersion());
		
		environment.setClient(client);
	}

	/**
	 * Delete a broadcast
	 */
	private void delBcast()
	{
		int index = bcastTable.getSelectionIndex();
		if (index != -1)
		{
			TableItem item = bcastTable.getItem(index);
			// The broadcast is identified by its node from cell 1 and its id from cell 0.
			Request req = new Request("delete?node=" + Messages.encode(item.getText(1)) + //$NON-NLS-1$
					"&broadcast=" + item.getText(0), Request.REQ_COMMAND); //$NON-NLS-1$
			node.getConnection().runRequest(req);
			// Refreshing re-queries the node, and the reply rebuilds the form, so the deleted row
			// disappears.
			refresh();
		}
	}
	
	/**
	 * Set flash text
	 */
	private void setFlash()
	{
		// The node name and the flash text are both encoded before being added to the command.
		Request req = new Request("flash?node=" + Messages.encode(node.getNode()) + //$NON-NLS-1$
				"&text=" + Messages.encode(flashText.getText()), Request.REQ_COMMAND); //$NON-NLS-1$
		node.getConnection().runRequest(req);
		refresh();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e)
	{
		// Only bcastTable and the Set button register this listener, so any other source is the
		// button.
		if (e.widget == bcastTable)
			delBcastAction.setEnabled((bcastTable.getSelectionCount() == 1) && node.checkAuth("delete")); //$NON-NLS-1$
		else
			setFlash();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e)
	{
		// Default selection on a broadcast row only rechecks enablement; it does not delete
		// anything.
		widgetSelected(e);
	}

	/* (non-Javadoc)
	 * @see com.pribevio.isz.views.AbstractSystemPage#getHelpId()
	 */
	@Override
	public String getHelpId() 
	{
		return HELP_ID;
	}
}
