package com.pribevio.isz.admin.views;

import com.pribevio.isz.admin.ILogListener;
import com.pribevio.isz.admin.MessageLog;
import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ModelParameters;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

/**
 *  View to hold log messages for SAVE ACTIVATE MODEL command.
 */
public class SaveActivateLogView extends AbstractStatusViewPart implements ILogListener
{

	/**
	 * View identifier passed to the superclass; workbench code that opens this view has to use the
	 * same string.
	 */
	public static final String ID = "com.pribevio.isz.admin.views.saveactivatelogview";
	public static final String helpID = "com.pribevio.isz.admin.activatelogView";

	private TableViewer viewer;
	/**
	 * The log is a shared singleton, so this view only listens to it and never owns its contents.
	 */
	private MessageLog msgLog = MessageLog.getInstance();
	private static final int MESSAGE_COL_WIDTH = 500;


	/**
	 * The constructor.
	 */
	public SaveActivateLogView()
	{
		super(ID);
	}

	/**
	 * The label provider class is responsible for maintaining the mapping
	 * between objects in the model and each column properties in the viewer.
	 * For each column (property), the content provider must be able to return
	 * some text or image.
	 */
	private class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider
	{
		/**
		 * Column images are the small icons shown against each entry in the 
		 * Table. In our case there are none.
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex)
		{
			// No icons; returning null leaves the cell text-only.
			return null;
		}

		/**
		 * Map each element of the array from the content provider into the table.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex)
		{
			// Elements are the raw message strings from the log, so the only column shows the
			// string itself.
			String text = (String) element;

			String value = null;
			switch (columnIndex)
			{
				case 0:
					value = text;
					break;
				// Any column other than the single message column has no text.
				default:
					value = null;
			}
			return value;
		}
	}

	@Override
	public void createPartControl(Composite parent)
	{
		setPartName(Messages.SaveActivateLogView_activate_mesages_log);
		setContentDescription(Messages.SaveActivateLogView_messages);

		// create the table
		Table messagesTable = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL);
		messagesTable.setHeaderVisible(true);
		messagesTable.setLinesVisible(true);

		// put a column on it
		TableColumn col = new TableColumn(messagesTable, SWT.NONE);
		col.setText(Messages.SaveActivateLogView_messages);
		col.setWidth(MESSAGE_COL_WIDTH);

		// Create the viewer
		viewer = new TableViewer(messagesTable);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());

		// set the context level help
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(viewer.getControl(), helpID);
	}

	/**
	 * Registers for log changes before loading the current messages, then stamps the description
	 * with the refresh time.
	 */
	public void setInput()
	{
		// Without this registration logAmended is never called and the table stays at this
		// snapshot.
		msgLog.addLogListener(this);
		viewer.setInput(msgLog.getMessageLog());

		String status = NLS.bind(Messages.SaveActivateLogView_messages_refreshed,
				SimpleDateFormat.getDateTimeInstance().format(new Date()));
		setContentDescription(status);
	}

	@Override
	public void dispose()
	{
		// Deregister before the superclass disposes the widgets, so the log does not call back
		// into a disposed viewer.
		msgLog.removeLogListener(this);
		super.dispose();
	}

	@Override
	public void setFocus()
	{
	}

	/**
	 * Model changes are not shown in this view.
	 */
	@Override
	public void modelAmended(String error, ModelParameters mp)
	{
	}

	/**
	 * When the log changes, refresh the table view
	 */
	@Override
	public void logAmended()
	{
		// Replaces the whole input rather than adding rows, so the table always mirrors the full
		// current log.
		viewer.setInput(msgLog.getMessageLog());

		// The status shows the local date and time of this refresh in the default locale format.
		String status = NLS.bind(Messages.SaveActivateLogView_messages_refreshed,
				SimpleDateFormat.getDateTimeInstance().format(new Date()));
		setContentDescription(status);
	}
}
