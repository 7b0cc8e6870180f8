/*
 * Shows, on one tab of a UserSessionsView, a read-only table of the sessions whose reason is set.
 * The constructor builds the refresh action and table and marks the page as loading. The list
 * arrives through setInput, which fills the table, writes a status line and enables refresh.
 * Refresh asks the stored list to fetch again. The status is kept on the page but passed to the
 * view only while this tab is selected. After dispose, setInput and setError do nothing.
 */
package com.pribevio.isz.admin.views;

import com.pribevio.isz.admin.Activator;
import com.pribevio.isz.admin.AnalysedSession;
import com.pribevio.isz.admin.AnalysedSessionList;
import com.pribevio.isz.admin.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SessionReasonPage implements ISessionPage
{
	
	private static final String HELP_ID = "com.pribevio.isz.admin.sessionReasonPage";
	
	private static final int KEY_COL_WIDTH = 75;
	private static final int SESS_COL_WIDTH = 150;
	private static final int REASON_COL_WIDTH = 150;
	private static final int ORIGIN_COL_WIDTH = 150;

	private UserSessionsView view;
	private TabFolder folder;
	private TabItem tab;
	private TableViewer viewer;
	private AnalysedSessionList sessionList;
	/**
	 * Replaced at once by the loading text that the constructor sets, so this value is never shown
	 * as built.
	 */
	private String status = Messages.sessionReasonPage_status;

	private Action refreshAction;
	/**
	 * Set only by dispose; setInput and setError test it, so a list or error arriving after
	 * dispose leaves the table untouched.
	 */
	private boolean disposed=false;
	
	/**
	 * Keeps a row only when getReason() is non-null, the opposite test to the priority page's
	 * filter, so the same session array can feed both tables.
	 */
	private class ViewFilter extends ViewerFilter
	{

		@Override
		public boolean select(Viewer v, Object parentElement, Object element)
		{
			AnalysedSession session = (AnalysedSession) element;
			if (session.getReason() != null)
			{
				return true;
			}

			return false;
		}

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
		@Override
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex)
		{
			AnalysedSession session = (AnalysedSession) element;

			String value = null;
			// Indices follow the column order in createTable: 0 key number, 1 session, 2 reason, 3
			// origin; any other index gives null.
			switch (columnIndex)
			{
				case 0: // session number
					value = session.getId();
					break;
				case 1: // description
					value = session.getDescriptionDisplay();
					break;
				case 2:
					value = session.getReasonDisplay();
					break;
				case 3:
					value = session.getOrigin();
					break;
				default:
					value = null;
			}
			return value;
		}
	}
	
	public SessionReasonPage(UserSessionsView view, TabItem tab)
	{
		this.tab = tab;
		tab.setData(this);
		this.folder = this.tab.getParent();
		this.view = view;
		// The action must exist before setInput can enable it; it starts disabled because
		// sessionList stays null until the first setInput.
		makeRefreshAction();
		setStatus(Messages.sessionReasonPage_loading);

		// create the table
		tab.setControl(createTable());
	}

	protected void makeRefreshAction()
	{
		refreshAction = new Action()
		{
			@Override
			public void run()
			{
				// Uses the list stored by the last setInput; the action is enabled only there, so
				// sessionList is not null when this runs.
				sessionList.fetchSessions();
				setStatus(Messages.sessionReasonPage_loading);
			}
		};
		refreshAction.setText(Messages.sessionReasonPage_refresh);
		refreshAction.setToolTipText(Messages.sessionReasonPage_refresh);
		refreshAction.setImageDescriptor(Activator.getImageDescriptor("/icons/refresh.png")); //$NON-NLS-1$
		refreshAction.setEnabled(false);
	}

	private Table createTable()
	{
		// create the table
		Table table = new Table(folder, SWT.FULL_SELECTION | SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// create the columns
		TableColumn col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.sessionReasonPage_key_number);
		col.setWidth(KEY_COL_WIDTH);

		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.sessionReasonPage_session);
		col.setWidth(SESS_COL_WIDTH);

		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.sessionReasonPage_drop_reason);
		col.setWidth(REASON_COL_WIDTH);

		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.sessionReasonPage_origin);
		col.setWidth(ORIGIN_COL_WIDTH);

		viewer = new TableViewer(table);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		ViewerFilter[] filters =
		{
			new ViewFilter()
		};
		viewer.setFilters(filters);
		return table;
	}
	
	@Override
	public String getStatus()
	{
		return status;
	}

	@Override
	public String getHelpId()
	{
		return HELP_ID;
	}

	@Override
	public void refresh()
	{
	}

	protected void setStatus(String newStatus)
	{
		status = newStatus;
		// The text is always stored, so getStatus can return it later, but it goes to the view's
		// content description only when this page's tab is the selected one.
		if (folder.getItem(folder.getSelectionIndex()) == tab)
		{
			view.setContentDescription(status);
		}
	}

	@Override
	public void addToolBarItems(IToolBarManager barMan)
	{
		barMan.add(refreshAction);
	}

	/**
	 * No menu entries; refresh is offered only on the toolbar.
	 */
	@Override
	public void addMenuItems(IMenuManager menuMan)
	{
	}

	@Override
	public void setInput(AnalysedSessionList sessList)
	{
		if (disposed)
		{
			return;
		}
		sessionList = sessList;
		// NLS.bind fills the message's {0} and {1} placeholders with the list's read date and
		// name.
		setStatus(NLS.bind(Messages.sessionReasonPage_configured_sessions_read, sessionList.getReadDate(), sessionList.getName()));
		refreshAction.setEnabled(true);
		// The whole array is given to the viewer; ViewFilter hides sessions without a reason.
		viewer.setInput(sessionList.getSessions());
	}

	@Override
	public void setError(String message)
	{
		// Like setInput, an error reported after dispose is ignored.
		if (disposed)
		{
			return;
		}
		setStatus(message);
		// An empty array clears the rows, so no sessions from an earlier list stay visible beside
		// the error.
		viewer.setInput(new AnalysedSession[0]);
	}

	@Override
	public void dispose()
	{
		disposed=true;
	}

}
