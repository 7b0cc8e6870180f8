package com.pribevio.isz.views;

import com.pribevio.isz.IResponseListener;
import com.pribevio.isz.Messages;
import com.pribevio.isz.Request;
import com.pribevio.isz.Sysplex;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Shows one table row per node role of each ACB, filled asynchronously from an acbsummary request.
 */
public class AcbPage extends AbstractSystemPage implements IResponseListener {
	/** help ID for this page */
	private static final String HELP_ID = "com.pribevio.isz.acbPage";
	
	// tag names from XML
	private static final String TAG_STANDBYCONTROLLER = "SCN";   //standby controller //$NON-NLS-1$
	private static final String TAG_CONTROLLER = "CN";           //controller  //$NON-NLS-1$
	private static final String TAG_STANDBY = "SBN";             //standby //$NON-NLS-1$
	private static final String TAG_OPENEDON = "OON";            //opened on //$NON-NLS-1$
	private static final String ATTR_NAME = "Name";              //name attribute  //$NON-NLS-1$
	private static final String TAG_ACB = "ACB";                 //acb
	
	// column sizes
	private static final int ACBNAME_COL_WIDTH = 72;
	private static final int TYPE_COL_WIDTH = 72;
	private static final int NODENAME_COL_WIDTH = 72;
	private static final int NODETYPE_COL_WIDTH = 72;
	private static final int NODESTATUS_COL_WIDTH = 72;
	private static final int ACBSTATUS_COL_WIDTH = 72;
	private static final int ACBRECOVERY_STATUS_WIDTH = 72;
	
	private static final int SESSIONCOUNT_COL_WIDTH = 72;
	
	/** plex represented by this page */
	private Sysplex plex = null;
	/** table holding ACB data */
	private Table table;
	
	/**
	 * Construct the ACB page for the system view. The given
	 * tab item will be filled in by the object.
	 * 
	 * @param view SystemView object for the view in which this page is
	 * to display
	 * @param tab tab in which the ACB page appears
	 */
	public AcbPage(SystemView view, TabItem tab) {
		super(view, tab);
		
		// The table is parented to the folder, as SWT requires for a control later attached to a
		// TabItem of that folder.
		table = new Table(getFolder(), SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		createColumn(Messages.acbPage_column_acbName, ACBNAME_COL_WIDTH);
		createColumn(Messages.acbPage_column_type, TYPE_COL_WIDTH);
		createColumn(Messages.acbPage_column_nodeName, NODENAME_COL_WIDTH);
		createColumn(Messages.acbPage_column_nodeType, NODETYPE_COL_WIDTH);
		createColumn(Messages.acbPage_column_nodeStatus, NODESTATUS_COL_WIDTH);
		createColumn(Messages.acbPage_column_acbStatus, ACBSTATUS_COL_WIDTH);
		createColumn(Messages.acbPage_column_acbRecovery, ACBRECOVERY_STATUS_WIDTH);
		
		// The session count is numeric, so it is right aligned; it is the last of the eight
		// columns AcbData fills.
		TableColumn column = createColumn(Messages.acbPage_column_sessionCount, SESSIONCOUNT_COL_WIDTH);
		column.setAlignment(SWT.RIGHT);
        
        tab.setControl(table);
	}
	
	/**
	 * Create and return a table column, setting the column
	 * heading to that given and setting the initial column
	 * width to that given.
	 * 
	 * @param name column heading to create
	 * @param width width for column
	 * @return new table column
	 */
	private TableColumn createColumn(String name, int width) {
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText(name);
		column.setToolTipText(name);
		column.setWidth(width);
		return column;
	}
	
	/**
	 * Set the input object for this page to be the given object.
	 * 
	 * @param input input object for this page
	 */
	public void setInput(Sysplex input) {
		plex = input;
		// Setting the input starts a fetch straight away.
		refresh();
	}
	
	public void refresh() {
		// Nothing is fetched before setInput has been called.
		if (plex == null) {
			return;
		}
        // Old rows are cleared before the request so stale data is never shown under the loading
        // status.
        table.removeAll();
        if (plex.checkAuth("acbsummary")) { //$NON-NLS-1$
            String status = NLS.bind(Messages.systemView_status_plex_loading, plex.getText());
            setStatus(status);
            // With no connection the page stays in its loading status and no response will arrive.
            if (plex.getConnection() != null) {
                Request req = new Request("acbsummary", 6); //$NON-NLS-1$
                plex.getConnection().asyncRequest(req, this);
            }
        } else {
            setStatus(Messages.unauthorised);
        }
	}

	public void handleResponse(Request req) {
	    // The response can arrive after the view closed; touching a disposed table would throw.
	    if (table.isDisposed()) {
	        return;
	    }
		String error = req.getError();
		// On error the table remains empty from the clear in refresh.
		if (error != null) {
			setStatus(error);
			return;
		}
		
		// have a response, loop through each ACB found
		NodeList nl = req.getDoc().getElementsByTagName(TAG_ACB);
		// Cleared again here since more than one response may be in flight and each must replace,
		// not add to, the rows.
		table.removeAll();
		TableItem item = null;
		// Every ACB gives four rows in fixed order: opened on, standby, controller, standby
		// controller. Each role element is expected to be present; item(0) returns null if it is
		// not and AcbData would then fail.
		for (int x = 0; x < nl.getLength(); x++) {
		    // get ACB name and then each element
			Element acbEl = (Element) nl.item(x);
			
			String acbName = acbEl.getAttribute(ATTR_NAME);
			NodeList nla = acbEl.getElementsByTagName(TAG_OPENEDON);
			Element el = (Element) nla.item(0);
			
			// create AcbData object and update item in table
			AcbData data = new AcbData(acbName, Messages.acbPage_type_openedOn, el);
			item = new TableItem(table, SWT.NONE);
			item.setText(data.getCols());
			
			// standby node
			nla = acbEl.getElementsByTagName(TAG_STANDBY);
			el = (Element) nla.item(0);
			
			// create AcbData object and update item in table
			data = new AcbData(acbName, Messages.acbPage_type_standby, el);
			item = new TableItem(table, SWT.NONE);
			item.setText(data.getCols());

			// controller node
			nla = acbEl.getElementsByTagName(TAG_CONTROLLER);
			el = (Element) nla.item(0);
			
			// create AcbData object and update item in table
			data = new AcbData(acbName, Messages.acbPage_type_controller, el);
			item = new TableItem(table, SWT.NONE);
			item.setText(data.getCols());

			// standby controller node
			nla = acbEl.getElementsByTagName(TAG_STANDBYCONTROLLER);
			el = (Element) nla.item(0);
			
			// create AcbData object and update item in table
			data = new AcbData(acbName, Messages.acbPage_type_standbyController, el);
			item = new TableItem(table, SWT.NONE);
			item.setText(data.getCols());
		}
		
        // The status records when the data was received, in the default locale's date and time
        // format.
        String status = NLS.bind(Messages.systemView_status_plex_content,
        		plex.getText(), SimpleDateFormat.getDateTimeInstance().format((new Date())));
        setStatus(status);
	}

	public String getHelpId() {
		return HELP_ID;
	}
}
