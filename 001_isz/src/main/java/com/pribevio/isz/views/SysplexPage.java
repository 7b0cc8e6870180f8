package com.pribevio.isz.views;

import com.pribevio.isz.Broadcast;
import com.pribevio.isz.IResponseListener;
import com.pribevio.isz.Messages;
import com.pribevio.isz.Request;
import com.pribevio.isz.Sysplex;
import com.pribevio.isz.SysplexData;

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
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * This class is the overview of a sysplex.
 */
public class SysplexPage extends AbstractSystemPage implements IResponseListener, SelectionListener {
	private static final String HELP_ID = "com.pribevio.isz.spOverviewPage"; //$NON-NLS-1$

	/** The maximum length of the flash message. */
	private static final int MAX_FLASH_LENGTH = 79;

	/** The form that we are using to display information */
	private ScrolledForm form = null;
	/** The toolkit we are using. */
	private FormToolkit toolkit; 
	/** The sysplex we are interested in. */ 
	private Sysplex plex = null;
	/** The data from the sysplex. */
	private SysplexData data = null;
	/** The environment section. */ 
	private Section environment;
	/** The broadcast message section. */
	private Section broadcast;
	/** Is the environment section expanded */
	private boolean envExpanded = true;
	/** Is the broadcast section expanded */
	private boolean broadExpanded = false;
	/** The flash text. */
	private Text flashText;
	/** The table of current broadcast messages. */
	private Table bcastTable;
	/** The action to delete a broadcast message. */
	private Action delBcastAction;

	/**
	 * Create the sysplex overview page.
	 * @param mainView the view we are part of.
	 * @param tab the tab we are part of.
	 */
	public SysplexPage(SystemView mainView, TabItem tab) {
		super(mainView, tab);
		
		toolkit = new FormToolkit(getFolder().getDisplay());
		getTab().addDisposeListener(e -> toolkit.dispose()); // the page lives as long as its tab
		
		form = toolkit.createScrolledForm(getFolder());
		form.setText(Messages.systemView_overview_title);
		toolkit.decorateFormHeading(form.getForm());
		delBcastAction = new Action() {
			@Override
			public void run() {
				delBcast();
			}
		};
		delBcastAction.setText(Messages.overviewPage_delete);
		delBcastAction.setEnabled(false);
	}

	/**
	 * Refresh the page.
	 */
	@Override
	public void refresh() {
		if (plex != null) {
			if (plex.checkAuth("qsysplex")) { //$NON-NLS-1$
				String status = NLS.bind(
						Messages.systemView_status_plex_loading, plex
								.getText());
				setStatus(status);
				if (plex.getConnection() != null) {
					Request req = new Request("qsysplex", 6); //$NON-NLS-1$
					plex.getConnection().asyncRequest(req, this);
				}
			} else {
				setStatus(Messages.unauthorised);
			}
		}
	}

	/**
	 * Set the plex we are interested in.
	 * @param newPlex the plex we are interested in.
	 */
	public void setInput(Sysplex newPlex) {
		// Detaching and disposing the old form first means no data from the previous plex stays on
		// show while the new request runs.
		getTab().setControl(null);
		if (form != null) {
			form.dispose();
			form = null;
		}
		plex = newPlex;
		refresh();
	}
	
	/**
	 * Handle the response from the request.
	 * @param req The request sent back from the server.
	 */
	public void handleResponse(Request req) {
		if (getTab().isDisposed()) {
			return;
		}
		String error = req.getError();
		if (error != null) {
			setStatus(error);
		} else if (req.getDoc() != null) {
			// The whole form is rebuilt on each reply rather than updated, so every widget
			// reference is replaced.
			data = new SysplexData(req.getDoc().getDocumentElement());
			getTab().setControl(null);
			String status = NLS.bind(Messages.systemView_status_plex_content,
					plex.getText(), SimpleDateFormat.getDateTimeInstance()
							.format(data.getRefreshDate()));
			setStatus(status);

			// Expansion states are saved before the form is disposed, so the rebuilt sections open
			// as the user left them.
			if (form != null) {
				envExpanded = environment.isExpanded();
				broadExpanded = broadcast.isExpanded();
				form.dispose();
				form = null;
			}
			createForm();
			createEnvironmentSection();
			createBroadcastSection();

			// The tab shows the form only after both sections exist, so a half-built form is never
			// displayed.
			getTab().setControl(form);
		}
	}

	/**
	 * Create the form.
	 */
	private void createForm() {
		form = toolkit.createScrolledForm(getFolder());
		form.setText(Messages.systemView_overview_title);
		toolkit.decorateFormHeading(form.getForm());

		TableWrapLayout layout = new TableWrapLayout();
		form.getBody().setLayout(layout);
	}

	/**
	 * Create the environment section.
	 */
	private void createEnvironmentSection() {
		environment = toolkit.createSection(form.getBody(), Section.TITLE_BAR
				| Section.TWISTIE);
		environment.setText(Messages.overviewPage_environment_title);
		environment.setExpanded(envExpanded);
		Composite envClient = toolkit.createComposite(environment);
		ColumnLayout envLayout = new ColumnLayout();
		envLayout.maxNumColumns = 1;
		envClient.setLayout(envLayout);

		toolkit.createLabel(envClient, NLS.bind(
				Messages.sysplexPage_environment_name, data.getName()));
		toolkit.createLabel(envClient, NLS.bind(
				Messages.sysplexPage_environment_group, data.getGroup()));
		toolkit
				.createLabel(
						envClient,
						NLS.bind(
								Messages.sysplexPage_environment_nodes, data
										.getActiveNodes()));
		toolkit.createLabel(envClient, NLS.bind(
				Messages.sysplexPage_environment_terminals, data
						.getTerminals()));
		toolkit.createLabel(envClient, NLS.bind(
				Messages.sysplexPage_environment_users, data.getUsers()));

		toolkit.createLabel(envClient, NLS.bind(
				Messages.sysplexPage_environment_broadcastNode, data
						.getBroadcastNode()));
		environment.setClient(envClient);
	}

	/**
	 * Create the broadcast section.
	 */
	private void createBroadcastSection() {
		broadcast = toolkit.createSection(form.getBody(), Section.TWISTIE
				| Section.TITLE_BAR
				| Section.DESCRIPTION);
		TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
		broadcast.setLayoutData(td);
		broadcast.setText(Messages.overviewPage_broadcast_title);
		broadcast.setDescription(Messages.overviewPage_broadcast_description);
		broadcast.setExpanded(broadExpanded);
		
		Composite bcastClient = toolkit.createComposite(broadcast);
		bcastClient.setLayout(new FillLayout(SWT.VERTICAL));

		bcastTable = toolkit.createTable(bcastClient, SWT.FULL_SELECTION
				| SWT.BORDER);
		bcastTable.setLinesVisible(true);
		bcastTable.setHeaderVisible(true);
		bcastTable.addSelectionListener(this);

		String[] cols = { Messages.overviewPage_broadcast_column_id,
				Messages.overviewPage_broadcast_column_node,
				Messages.overviewPage_broadcast_column_expires,
				Messages.overviewPage_broadcast_column_text };
		for (int i = 0; i < cols.length; i++) {
			TableColumn column = new TableColumn(bcastTable, SWT.NONE);
			column.setText(cols[i]);
		}
		for (Broadcast bcast : data.getBroadcasts()) {
			TableItem item = new TableItem(bcastTable, SWT.NONE);
			item.setText(bcast.getCols());
		}
		// Columns are packed after the rows are added, so each width fits its longest cell.
		for (int i = 0; i < cols.length; i++) {
			bcastTable.getColumn(i).pack();
		}
		
		Composite flashArea = toolkit.createComposite(bcastClient);
		flashArea.setLayout(new GridLayout(3, false));
		toolkit.createLabel(flashArea, Messages.overviewPage_flash_label);
		flashText = toolkit.createText(flashArea, data.getFlash(), SWT.BORDER);
		// The limit of 79 matches MAX_FLASH_LENGTH and applies to typed text only; the initial
		// text from the server is not cut.
		flashText.setTextLimit(MAX_FLASH_LENGTH);
		flashText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		Button setFlash = toolkit.createButton(flashArea,
				Messages.overviewPage_flash_set, SWT.PUSH);
		// Without flash authority the button is disabled, but the current flash text is still
		// shown.
		setFlash.setEnabled(plex.checkAuth("flash")); //$NON-NLS-1$
		setFlash.addSelectionListener(this);
		
		broadcast.setClient(bcastClient);
		
		MenuManager menuMgr = new MenuManager();
		menuMgr.add(delBcastAction);
		Menu menu = menuMgr.createContextMenu(bcastTable);
		bcastTable.setMenu(menu);
	}
	
	/**
	 * The user has selected to delete the current broadcast message.
	 */
	private void delBcast() {
		int index = bcastTable.getSelectionIndex();
		// -1 means no row is selected.
		if (index != -1) {
			TableItem item = bcastTable.getItem(index);
			// Column 1 holds the node and is encoded; column 0 holds the broadcast ID and is sent
			// as it is.
			Request req = new Request(
					"delete?node=" //$NON-NLS-1$
							+ Messages.encode(item.getText(1))
							+ "&broadcast=" + item.getText(0), //$NON-NLS-1$
					Request.REQ_COMMAND);
			// runRequest is used here rather than asyncRequest, and the refresh that follows
			// re-reads the list.
			plex.getConnection().runRequest(req);
			refresh();
		}
	}
	
	/**
	 * The user has pressed the set flash button.
	 */
	private void setFlash() {
		// node=* sends the flash text to every node.
		Request req = new Request("flash?node=*&text=" + //$NON-NLS-1$
				Messages.encode(flashText.getText()), Request.REQ_COMMAND);
		plex.getConnection().runRequest(req);
		refresh();
	}

	/**
	 * Selection event in the dialog.
	 * @param e The selection event the user has selected.
	 */
	public void widgetSelected(SelectionEvent e) {
		// Only the broadcast table and the Set button listen, so any other source is the button.
		if (e.widget == bcastTable) {
			// Deleting needs exactly one selected row and delete authority; the check runs again
			// on every selection.
			delBcastAction.setEnabled(bcastTable.getSelectionCount() == 1
					&& plex.checkAuth("delete")); //$NON-NLS-1$
		} else { 
			setFlash();
		}
	}

	/**
	 * Default event in the dialog.
	 * @param e the default selection event the user has selected.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		// A double-click or Enter acts the same as a single selection.
		widgetSelected(e);
	}

	@Override
	public String getHelpId() {
		return HELP_ID;
	}
}
