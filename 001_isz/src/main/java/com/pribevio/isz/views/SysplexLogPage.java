package com.pribevio.isz.views;

import com.pribevio.isz.FindDialog;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Tab page showing the sysplex log 100 items at a time, with paging and a text search that resumes
 * across server replies.
 */
public class SysplexLogPage extends AbstractSystemPage implements IResponseListener {
	private static final String HELP_ID = "com.pribevio.isz.spLogPage"; //$NON-NLS-1$

	/** The width of the message column */
	private static final int MESSAGE_COL_WIDTH = 400;
	/** The width of the message ID column */
	private static final int MESSAGEID_COL_WIDTH = 64;
	/** The width of the node column */
	private static final int NODE_COL_WIDTH = 64;
	/** The width of the job column */
	private static final int JOB_COL_WIDTH = 64;
	/** The width of the ZOS column */
	private static final int ZOS_COL_WIDTH = 64;
	/** The width of the time column */
	private static final int TIME_COL_WIDTH = 120;
		
	/** The XML tag for the item element */
	private static final String TAG_ITEM = "Item"; //$NON-NLS-1$
	/** The XML tag for the find element */
	private static final String TAG_FIND = "Find"; //$NON-NLS-1$
	/** The XML attribute for the block ID */
	private static final String ATTR_BLKI = "Blki"; //$NON-NLS-1$
	/** The XML attribute for the scroll amount */
	private static final String ATTR_SCRL = "Scrl"; //$NON-NLS-1$

	/** The table we use to create the widget. */
	private Table table;
	/** The plex we last displayed the log for. */
	private Sysplex plex = null;
	/** The last block ID we retrieved. */
	private String lastBlockId = null;
	/** The first block ID we retrieved. */
	private String firstBlockId = null;
	/** The block ID we are searching. */
	private String findBlockId = null;
	/** The column containing the messages themselves. */
	private TableColumn messageColumn;
	/** The last text searched for. */
	private String lastText = null;
	/** Whether the last search was forward or backwards. */
	private boolean lastDirection = true;
	/** The dialog to display when finding. */
	private FindDialog findDialog;
	/** The count of items we have searched. */
	private int findCount = 0;
	/** The top row to show. */
	private int topLine;
	/** Where to move to after the next action. */
	private Align align = Align.BOTTOM;

	/**
	 * Create the sysplex log page.
	 * @param mainView the view we are part of.
	 * @param tab the tab we are part of.
	 */
	public SysplexLogPage(SystemView mainView, TabItem tab) {
		super(mainView, tab);

		table = new Table(getFolder(), SWT.NONE);
		table.setHeaderVisible(true);

		createColumn(Messages.sysplexLog_column_time, TIME_COL_WIDTH);
		createColumn(Messages.sysplexLog_column_zos, ZOS_COL_WIDTH);
		createColumn(Messages.sysplexLog_column_job, JOB_COL_WIDTH);
		createColumn(Messages.sysplexLog_column_node, NODE_COL_WIDTH);
		createColumn(Messages.sysplexLog_column_messageId,
				MESSAGEID_COL_WIDTH);
		messageColumn = createColumn(Messages.sysplexLog_column_message,
				MESSAGE_COL_WIDTH);
		tab.setControl(table);
		
		findDialog = new FindDialog(this);
	}

	/**
	 * Create a column.
	 * 
	 * @param name
	 *            the name of the column.
	 * @param width
	 *            the width of the column.
	 * @return the new column.
	 */
	private TableColumn createColumn(String name, int width) {
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText(name);
		column.setToolTipText(name);
		column.setWidth(width);
		return column;
	}

	/**
	 * Set the input for this view.
	 * @param newPlex the sysplex we are interested in.
	 */
	public void setInput(Sysplex newPlex) {
		// Reloading happens only when the plex changes; setting the same plex again keeps the
		// current page.
		if (plex != newPlex) {
			plex = newPlex;
			// The block IDs belong to the previous plex's log, so the refresh that follows a tab
			// select must not send them.
			firstBlockId = null;
			lastBlockId = null;
			findBlockId = null;
			table.removeAll();
			align = Align.BOTTOM;
			refresh("?n=100"); //$NON-NLS-1$
		}
	}

	/**
	 * Refresh the page.
	 */
	@Override
	public void refresh() {
		align = Align.KEEP;
		topLine = table.getTopIndex();
		// Rereads forward from the first block shown, then restores the current scroll position
		// through Align.KEEP.
		refresh("?n=100&d=F&b=" + firstBlockId); //$NON-NLS-1$
	}

	/**
	 * Refresh the page.
	 * 
	 * @param parms
	 *            the parameters for the query.
	 */
	public void refresh(String parms) {
		if (plex != null) {
			if (plex.checkAuth("splxlog")) { //$NON-NLS-1$
				String status = NLS.bind(
						Messages.systemView_status_plex_loading, plex
								.getText());
				setStatus(status);
				if (plex.getConnection() != null) {
					Request req = new Request("splxlog" + parms, 6); //$NON-NLS-1$
					plex.getConnection().asyncRequest(req, this);
				}
			} else {
				setStatus(Messages.unauthorised);
			}
		}
	}

	@Override
	public void handleResponse(Request req) {
		// Responses arrive asynchronously and may come after the page is closed.
		if (table.isDisposed()) {
			return;
		}
		Document doc = req.getDoc();
		// A failed find request gives the dialog its Find button back and its error shows below
		// as the status.
		if (req.getRequestType() == Request.REQ_FIND && doc == null) {
			findDialog.found();
		}
		if (req.getRequestType() == Request.REQ_FIND
				&& doc != null) {
			NodeList nl = doc.getElementsByTagName(TAG_FIND);
			if (nl.getLength() > 0) {
				Element el = (Element) nl.item(0);
				findBlockId = el.getAttribute(ATTR_BLKI);
				// An empty or missing scroll attribute parses as 0 because of the leading "0"; a
				// negative value would not parse and throws.
				int scroll = Integer.parseInt("0" + el.getAttribute(ATTR_SCRL)); //$NON-NLS-1$
				findCount += scroll;
				findDialog.findFailed(findCount);
				return;
			} else {
				findDialog.found();
			}
		}
		// Every response that reaches this point replaces the table, so the running find count
		// starts again for the next search.
		findCount = 0;
		String error = req.getError();
		if (error != null) {
			setStatus(error);
		} else {
			// A successful reply with no error is assumed to carry a document; a null document
			// here would throw.
			NodeList nl = doc.getElementsByTagName(TAG_ITEM);
			table.removeAll();
			TableItem item = null;
			lastBlockId = null;
			findBlockId = null;
			for (int x = 0; x < nl.getLength(); x++) {
				Element el = (Element) nl.item(x);
				SysplexMessage message = new SysplexMessage(el);
				item = new TableItem(table, SWT.NONE);
				item.setText(message.getCols());
				// findBlockId is cleared above, so the first item's block becomes both the start
				// of the next search and the anchor for refresh().
				if (findBlockId == null) {
					findBlockId = message.getBlockId();
					firstBlockId = findBlockId;
				}
				lastBlockId = message.getBlockId();
			}
			messageColumn.pack();
			alignTable(item);
			String status = NLS.bind(Messages.systemView_status_plex_content,
					plex.getText(), SimpleDateFormat.getDateTimeInstance()
							.format(new Date()));
			setStatus(status);
		}
	}

	/**
	 * Align the table's view.
	 * 
	 * @param item
	 *            the last item loaded in the table.
	 */
	private void alignTable(TableItem item) {
		switch (align) {
		case TOP:
			table.setTopIndex(0);
			break;

		case BOTTOM:
			if (item != null) {
				table.showItem(item);
			}
			break;

		case KEEP:
			table.setTopIndex(topLine);
			break;

		default:
			break;
		}
	}

	/**
	 * The alignment to use after the next refresh.
	 */
	enum Align { TOP, BOTTOM, KEEP };

	/**
	 * Move to the top of the log.
	 */
	public void top() {
		align = Align.TOP;
		// An empty block ID with direction B asks for the start of the log.
		refresh("?n=100&d=B&b="); //$NON-NLS-1$
	}

	/**
	 * Go back a page in the log.
	 */
	public void back() {
		align = Align.BOTTOM;
		// Starts from the last block shown, skips the 199 items before it and reads 100 backwards,
		// so the page before the one shown comes back.
		refresh("?n=100&s=199&d=B&b=" + lastBlockId); //$NON-NLS-1$
	}

	/**
	 * Go forward a page in the log.
	 */
	public void forward() {
		align = Align.TOP;
		// s=1 skips the last block already shown, so the next page begins with new items.
		refresh("?n=100&s=1&d=F&b=" + lastBlockId); //$NON-NLS-1$
	}

	/**
	 * Move to the bottom of the log.
	 */
	public void bottom() {
		align = Align.BOTTOM;
		refresh("?n=100"); //$NON-NLS-1$
	}

	/**
	 * Find an item in the log.
	 */
	public void find() {
		findDialog.open();
	}

	/**
	 * Actually perform the find.
	 * @param text the value to search for.
	 * @param forward if this is a forward or a backwards search.
	 */
	public void doFind(String text, boolean forward) {
		// plex is dereferenced without a null check, so find must only run after setInput has
		// supplied a plex.
		if (plex.getConnection() != null) {
			// A new text or direction restarts from the first block shown and resets the count;
			// repeating the same search continues from the block the last reply gave.
			if (!text.equals(lastText) || forward != lastDirection) {
				findBlockId = firstBlockId;
				findCount = 0;
			}
			lastText = text;
			lastDirection = forward;
			String parms = "?n=100&b=" + findBlockId + "&d=" //$NON-NLS-1$ //$NON-NLS-2$
					+ (forward ? "F" : "B") + "&f=" + Messages.encode(text); //$NON-NLS-1$ //$NON-NLS-2$
			Request req = new Request("splxlog" + parms, Request.REQ_FIND); //$NON-NLS-1$
			align = Align.TOP;
			plex.getConnection().asyncRequest(req, this);
		}
	}

	/**
	 * Close the find dialog.
	 */
	public void closeFind() {
		findDialog.close();
	}
	
	@Override
	public String getHelpId() {
		return HELP_ID;
	}
}
