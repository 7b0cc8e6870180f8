/*
 * Shows the audit log of one SM node in a two-column table on a tab and keeps it current with
 * incremental requests. setInput clears the table and the remembered marker, then refresh sends an
 * asynchronous dlog request with this page as listener. Once a marker is known, refresh adds it as
 * a since parameter. handleResponse wipes the table on error, on a full load or when the log
 * reports it wrapped, records the new marker, and inserts the returned items above the existing
 * rows.
 */
package com.pribevio.isz.views;

import com.pribevio.isz.AuditMessage;
import com.pribevio.isz.IResponseListener;
import com.pribevio.isz.ISMNode;
import com.pribevio.isz.Messages;
import com.pribevio.isz.Request;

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
 * This class represents the content for the Audit Log Tab in the view.
 * 
 */

public class AuditLogPage extends AbstractSystemPage implements IResponseListener {
	private static final String HELP_ID = "com.pribevio.isz.auditLogPage";

	private static final int TIME_COL_WIDTH = 60;

	private static final String TAG_LOG = "Log";

	private static final String ATTR_WRAPPED = "Wrapped";

	private static final String ATTR_LATEST = "Latest";

	private static final String TAG_ITEM = "Item";

	private ISMNode node = null;

	private Table table;

	private TableColumn timeColumn;

	private TableColumn messageColumn;

	/**
	 * Latest marker from the last good response; null makes the next request fetch the whole log.
	 */
	private String latest = null;

	/**
	 * Construct a new instance of the Audit Log Viewer.
	 * 
	 * @param view
	 *            The view that manages this page.
	 * @param tab
	 *            The Audit Log tab item.
	 */
	public AuditLogPage(final SystemView view, final TabItem tab) {
		super(view, tab);

		table = new Table(getFolder(), SWT.NONE);
		table.setHeaderVisible(true);

		timeColumn = new TableColumn(table, SWT.NONE);
		timeColumn.setText(Messages.auditLog_column_time);
		timeColumn.setToolTipText(Messages.auditLog_column_time);
		timeColumn.setWidth(TIME_COL_WIDTH);

		messageColumn = new TableColumn(table, SWT.NONE);
		messageColumn.setText(Messages.auditLog_column_message);
		messageColumn.setToolTipText(Messages.auditLog_column_message);

		tab.setControl(table);
	}

	/**
	 * Set the current SM node that this panel will display data for.
	 * 
	 * @param newNode
	 *            The current SM node.
	 */
	public void setInput(final ISMNode newNode) {
		node = newNode;
		latest = null;
		table.removeAll();

		// A node without a parent gets the plain node text, one inside a sysplex gets the sysplex
		// text; both bind sysplex name, then node name.
		String message = (node.getParent() == null) ? Messages.systemView_status_nodeLoading
				: Messages.systemView_status_plexnodeLoading;

		setStatus(NLS.bind(message, node.getSysplexName(), node.getNode()));

		refresh();
	}

	@Override
	public void refresh() {
		// Nothing is sent until setInput has supplied a node; without dlog authority only the
		// status changes.
		if (node != null) {
			if (node.checkAuth("dlog")) {
				String reqString = new StringBuilder("dlog?node=").append(
						Messages.encode(node.getNode())).toString();

				if (latest != null) {
					reqString = new StringBuilder(reqString).append("&since=")
							.append(latest).toString();
				}

				Request req = new Request(reqString, Request.REQ_AUDITLOG);
				node.getConnection().asyncRequest(req, this);
			} else {
				setStatus(Messages.unauthorised);
			}
		}
	}

	@Override
	public void handleResponse(final Request req) {
		// The answer arrives asynchronously and may come after the table was disposed, in which
		// case it is ignored.
		if (table.isDisposed()) {
			return;
		}

		String error = req.getError();
		if (error != null) {
			setStatus(error);
			table.removeAll();
			latest = null;
			return;
		}

		// A request without since is a full load, so old rows go; an incremental answer keeps
		// them.
		if (!req.getRequest().contains("&since=")) {
			table.removeAll();
		}

		NodeList nl = req.getDoc().getElementsByTagName(TAG_LOG);
		Element el = (Element) nl.item(0);

		String wrap = el.getAttribute(ATTR_WRAPPED);
		// Wrapped Y means the log rolled over, so existing rows are dropped even on an incremental
		// load.
		if (wrap.equals("Y")) {
			table.removeAll();
		}

		// Remembered so the next refresh asks only for newer entries; setInput and an error reset it
		// to force a full reload.
		latest = el.getAttribute(ATTR_LATEST);

		nl = req.getDoc().getElementsByTagName(TAG_ITEM);

		TableItem item = null;
		for (int x = 0; x < nl.getLength(); x++) {
			el = (Element) nl.item(x);

			AuditMessage msg = new AuditMessage(el);

			// Inserting at index x puts new items at the top in document order: three items land
			// at rows 0, 1, 2 and earlier rows move down.
			item = new TableItem(table, SWT.NONE, x);
			item.setText(msg.getCols());
		}

		messageColumn.pack();

		// item is the last row inserted, and stays null when the response held no Item elements.
		if (item != null) {
			table.showItem(item);
		}

		Object[] bindings = { node.getSysplexName(), node.getNode(),
				SimpleDateFormat.getDateTimeInstance().format(new Date()) };

		String message = (node.getParent() == null) ? Messages.systemView_status_nodeContent
				: Messages.systemView_status_plexnodeContent;

		setStatus(NLS.bind(message, bindings));
	}

	@Override
	public String getHelpId() {
		return HELP_ID;
	}

}
