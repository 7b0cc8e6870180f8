package com.pribevio.isz.admin.views;

import com.pribevio.isz.admin.Activator;
import com.pribevio.isz.admin.AnalysedSession;
import com.pribevio.isz.admin.AnalysedSessionList;
import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.OlaAuth;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SessionPriorityPage implements ISessionPage
{

	private static final int AUTOSTART_COL_WIDTH = 150;
	private static final int PRI_COL_WIDTH = 150;
	private static final int SESS_COL_WIDTH = 150;
	private static final int NUM_COL_WIDTH = 75;
	private static final int ORIGIN_COL_WIDTH = 150;

	private static final String HELP_ID = "com.pribevio.isz.admin.sessionPriorityPage";

	private UserSessionsView view;
	private TabFolder folder;
	private TabItem tab;
	private TableViewer viewer;

	private String status = "";

	private AnalysedSessionList sessionList;

	private Action refreshAction;
	private Action resetPrioritiesAction;
	private Action resetAutostartAction;
	
	private boolean disposed=false;
	private int auth =0;

	/**
	 * Shows only sessions with no reason set; SessionReasonPage's filter shows the complementary
	 * set.
	 */
	private class SessionFilter extends ViewerFilter
	{

		@Override
		public boolean select(Viewer v, Object parentElement, Object element)
		{
			AnalysedSession session = (AnalysedSession) element;
			if (session.getReason() == null)
			{
				return true;
			}

			return false;
		}

	}

	/**
	 * Sort by user priority, placing session w/o priority last.
	 * Sessions with priority 0 are grouped together.
	 */
	private class SessionSorter extends ViewerSorter
	{
		/**
		 * Group sessions by priority so that sessions with priority 0 come last
		 */
		public int category(Object element)
		{
			// Category 0 holds sessions with a user priority and category 1 those without, so
			// unprioritised sessions sort last.
			return (((AnalysedSession) element).getUserPriority() == 0 ? 1 : 0);
		}

		/**
		 * If categories differ, return ordering between categories. If the categories
		 * are the same differentiate sessions with non-zero priority by that priority 
		 */
		public int compare(Viewer v, Object e1, Object e2)
		{
			int cat1 = category(e1);
			int cat2 = category(e2);
			if (cat1 != cat2)
			{
				// Example: priority 3 (cat 0) against priority 0 (cat 1) gives -1, so the
				// prioritised session comes first.
				return cat1 - cat2;
			}

			// Both are in the same category here, so a zero in e1 means both are zero and they
			// count as equal.
			if (((AnalysedSession) e1).getUserPriority() == 0)
			{
				return 0;
			}
			int pri1 = ((AnalysedSession) e1).getUserPriority();
			int pri2 = ((AnalysedSession) e2).getUserPriority();
			// Ascending, so priority 1 is shown at the top.
			return pri1 - pri2;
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
		/**
		 * Column images are the small icons shown against each entry in the 
		 * Table. In our case there are none.
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		/**
		 * Map each element of the array from the model into the table.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex)
		{
			AnalysedSession session = (AnalysedSession) element;

			String value = null;
			switch (columnIndex)
			{
				case 0: // session number
					value = session.getId();
					break;
				case 1: // description
					value = session.getDescriptionDisplay();
					break;
				case 2: // Priority
					{
					int pri = session.getUserPriority();
					// Zero means no user priority and leaves the cell blank.
					if (pri>0)
					{
						value = String.valueOf(pri);
					}
					break;
					}
				case 3: // autostart
					// Null means no user override, so the session's own autostart setting is shown
					// with the session-specific labels.
					if (session.getUserAutoStart()==null)
					{
						value = session.isAutoStart()?Messages.sessionPriorityPage_session_yes:Messages.sessionPriorityPage_session_no;					
					}
					else
					{
					value = session.getUserAutoStart().booleanValue()?Messages.sessionPriorityPage_yes:Messages.sessionPriorityPage_no;
					}
					break;
				case 4: // origin
					value = session.getOrigin();
					break;
				default:
					value = null;
			}
			return value;
		}
	}

	private class CellModifier implements ICellModifier
	{

		@Override
		public boolean canModify(Object element, String property)
		{
			// is the property one of the ones we can modify?
			if (property.equals("Pri")&&(auth & OlaAuth.PRISESS)!=0) // yes, check priority //$NON-NLS-1$
			{
				return true;
			}
			if (property.equals("Auto")&&(auth & OlaAuth.AUTOSTART)!=0) // yes, check autostart //$NON-NLS-1$
			{
				return true;
			}
			return false;
		}

		@Override
		public Object getValue(Object element, String property)
		{
			AnalysedSession session = (AnalysedSession) element;
			if (property.equals("Pri")) // priority //$NON-NLS-1$
			{
				int val = session.getUserPriority();
				// An empty string lets the text editor show a blank cell for "no priority".
				return val == 0 ? "" : String.valueOf(val); //$NON-NLS-1$
			}
			// autostart
			Boolean auto = session.getUserAutoStart();
			if (auto==null)
			{
				// The returned index selects the combo entry: 0 is the session default, 1 is yes
				// and 2 is no, matching the options order in createTable.
				return 0;
			}
			else 
			{
				return auto.booleanValue()?1:2;
			}
		}

		@Override
		public void modify(Object element, String property, Object value)
		{
			// Get the session
			AnalysedSession session;
			// The viewer may pass the table Item rather than the model element, so unwrap it
			// first.
			if (element instanceof Item)
			{
				session = (AnalysedSession) ((Item) element).getData();
			}
			else
			{
				session = (AnalysedSession) element;
			}

			if (property.equals("Pri")) // priority //$NON-NLS-1$
			{
				modifyPriority(value, session);
			}
			else
				// autostart
			{
				modifyAutostart(value, session);
			}
			// Refresh re-runs the sorter, so a changed priority moves the row.
			viewer.refresh();
		}

		private void modifyAutostart(Object value, AnalysedSession session)
		{
			// Index 0 stays null so that choosing the first combo entry clears the user override.
			Boolean[] vals = new Boolean[3];
			vals[1]=Boolean.TRUE;
			vals[2]=Boolean.FALSE;
			int x = ((Integer) value).intValue(); // 0 = default, 1=true, 2 = false
			// Only a real change reapplies autostart and enables the reset action.
			if (session.getUserAutoStart() != vals[x] )
			{
				session.setUserAutoStart(vals[x]);
				sessionList.applyAutoStart();
				resetAutostartAction.setEnabled(true);
			}
		}

		private void modifyPriority(Object value, AnalysedSession session)
		{
			// what value was set
			int val = 0;
			try
			{
				// Blank or non-numeric text leaves val at 0, which removes the session's priority.
				val = Integer.parseInt(value.toString());
			}
			catch (Exception e)
			{
				// don't do anything, if an exception occurs the value was not an integer so
				// leave it as zero
			}

			int oldVal = session.getUserPriority();
			if (val == oldVal)
			{
				return;
			}

			// Removing the old priority first keeps the priorities contiguous, e.g. removing 2
			// from 1,2,3 gives 1,2.
			if (oldVal != 0)
			{
				// we have to renumber the existing sessions
				// move sessions with a priority after the old one up to close the gap
				for (AnalysedSession as : sessionList.getSessions())
				{
					int asVal = as.getUserPriority();
					if (asVal > oldVal)
					{
						as.setUserPriority(asVal - 1);
					}
				}
				// The session's own old priority is gone too, so it is neither shifted nor counted
				// in the maximum below.
				session.setUserPriority(0);
			}

			// Inserting at val shifts every priority at or above it up one. Example: A=1, B=2, C=3
			// and C is set to 1; the first pass changes nothing, this pass gives A=2, B=3, C=4,
			// and C is then stored as 1.
			if (val != 0)
			{
				int maxVal = 0;
				// if they give us a 0 priority, we don't have to do this bit
				// renumber the existing values to make a gap for the new one
				for (AnalysedSession as : sessionList.getSessions())
				{
					int asVal = as.getUserPriority();
					maxVal = Math.max(asVal, maxVal);
					if (asVal >= val)
					{
						as.setUserPriority(asVal + 1);
					}
				}
				// A value beyond the current maximum is clamped to the next free number, e.g.
				// entering 9 with priorities 1 and 2 stores 3.
				if (val > maxVal)
				{
					val = maxVal + 1;
				}
			}

			// store the value in the object
			session.setUserPriority(val);
			sessionList.applyUserPriority();
			resetPrioritiesAction.setEnabled(true);
		}
	}
	
	/**
	 * The page stores itself on the tab so that code holding only the tab can find it.
	 */
	public SessionPriorityPage(UserSessionsView view, TabItem tab)
	{
		this.tab = tab;
		tab.setData(this);
		this.folder = this.tab.getParent();
		this.view = view;
		makeRefreshAction();
		makeResetPrioritiesAction();
		makeResetAutostartAction();
		// Actions must exist before setStatus and the table are built, because later callbacks use
		// them.
		setStatus(Messages.sessionPriorityPage_loading);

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
				sessionList.fetchSessions();
				setStatus(Messages.sessionPriorityPage_loading);
			}
		};
		refreshAction.setText(Messages.sessionPriorityPage_refresh);
		refreshAction.setToolTipText(Messages.sessionPriorityPage_refresh);
		refreshAction.setImageDescriptor(Activator.getImageDescriptor("/icons/refresh.png")); //$NON-NLS-1$
		// Disabled until setInput supplies a session list, since run() uses sessionList.
		refreshAction.setEnabled(false);
	}

	protected void makeResetPrioritiesAction()
	{
		resetPrioritiesAction = new Action()
		{
			@Override
			public void run()
			{
				sessionList.resetPriorities();
				setInput(sessionList);
				// Disabled again after a reset until the next edit re-enables it.
				resetPrioritiesAction.setEnabled(false);
			}
		};
		resetPrioritiesAction.setText(Messages.sessionPriorityPage_reset_priorities);
		resetPrioritiesAction.setToolTipText(Messages.sessionPriorityPage_reset_priorities);
		resetPrioritiesAction.setImageDescriptor(Activator.getImageDescriptor("/icons/reset_priority.png")); //$NON-NLS-1$
		resetPrioritiesAction.setEnabled(false);
	}

	protected void makeResetAutostartAction()
	{
		resetAutostartAction = new Action()
		{
			@Override
			public void run()
			{
				sessionList.resetAutostart();
				setInput(sessionList);
				resetAutostartAction.setEnabled(false);
			}
		};
		resetAutostartAction.setText(Messages.sessionPriorityPage_reset_autostart);
		resetAutostartAction.setToolTipText(Messages.sessionPriorityPage_reset_autostart);
		resetAutostartAction.setImageDescriptor(Activator.getImageDescriptor("/icons/reset_autostart.png")); //$NON-NLS-1$
		resetAutostartAction.setEnabled(false);
	}

	public void disableResetActions()
	{
		resetAutostartAction.setEnabled(false);
		resetPrioritiesAction.setEnabled(false);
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
		col.setText(Messages.sessionPriorityPage_key_number);
		col.setWidth(NUM_COL_WIDTH);

		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.sessionPriorityPage_session);
		col.setWidth(SESS_COL_WIDTH);

		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.sessionPriorityPage_priority);
		col.setWidth(PRI_COL_WIDTH);

		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.sessionPriorityPage_autostart);
		col.setWidth(AUTOSTART_COL_WIDTH);

		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.sessionPriorityPage_origin);
		col.setWidth(ORIGIN_COL_WIDTH);

		viewer = new TableViewer(table);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		ViewerFilter[] filters =
		{
		new SessionFilter()
		};
		viewer.setFilters(filters);
		viewer.setSorter(new SessionSorter());
		// Property names are matched by the cell modifier; their positions line up with the
		// editors array below.
		viewer.setColumnProperties(new String[]
		{
				"Num", "Sess", "Pri", "Auto"
		});
		// add the appropriate cell editors
		String[] options =
		{
				Messages.sessionPriorityPage_session, Messages.sessionPriorityPage_yes, Messages.sessionPriorityPage_no
		};

		ComboBoxCellEditor cbEditor = new ComboBoxCellEditor(table, options,SWT.READ_ONLY);
		cbEditor.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION|ComboBoxCellEditor.DROP_DOWN_ON_KEY_ACTIVATION|ComboBoxCellEditor.DROP_DOWN_ON_TRAVERSE_ACTIVATION|ComboBoxCellEditor.DROP_DOWN_ON_PROGRAMMATIC_ACTIVATION);
		
		TextCellEditor txtEditor = new TextCellEditor(table);

		// Accepts only digits or an empty string, so negative or signed values cannot be entered.
		txtEditor.setValidator(new ICellEditorValidator() {

			@Override
			public String isValid(Object value)
			{
				String val = (String)value;
				if (val.matches("\\d*"))//$NON-NLS-1$
				{
					return null;
				}
				return Messages.sessionPriorityPage_not_numeric;
			}});
		
		// Only the priority and autostart columns have editors; the key and session columns stay
		// read-only.
		viewer.setCellEditors(new CellEditor[]{null,null,txtEditor,cbEditor});

		viewer.setCellModifier(new CellModifier());
		
        TableViewerFocusCellManager focusCellManager = 
            new TableViewerFocusCellManager(
                    viewer, new FocusCellOwnerDrawHighlighter(viewer));
        ColumnViewerEditorActivationStrategy actSupport =
            new ColumnViewerEditorActivationStrategy(viewer) {

				protected boolean isEditorActivationEvent(
						ColumnViewerEditorActivationEvent event) {
					// traversal, a mouse click and a programmatic call activate editing, as does the
					// return key
					int t = event.eventType;
					return t == ColumnViewerEditorActivationEvent.TRAVERSAL 
					|| t == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
					|| (t == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.CR) 
					|| t == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
				}            	

            };

        
        TableViewerEditor.create(viewer, focusCellManager, 
                actSupport, ColumnViewerEditor.KEYBOARD_ACTIVATION | ColumnViewerEditor.TABBING_HORIZONTAL
                        | ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR);
        
		return table;
	}

	@Override
	public String getStatus()
	{
		return status;
	}

	protected void setStatus(String newStatus)
	{
		status = newStatus;
		// Only the selected tab pushes its status to the view; other tabs just keep it for when
		// they are shown.
		if (folder.getItem(folder.getSelectionIndex()) == tab)
		{
			view.setContentDescription(status);
		}
	}

	@Override
	public String getHelpId()
	{
		return HELP_ID;
	}

	@Override
	public void setInput(AnalysedSessionList sessList)
	{
		// Input arriving after dispose is ignored so the disposed viewer is not touched.
		if (disposed)
		{
			return;
		}
		// Permissions are re-read on every new input, so they take effect on the next load.
		auth = OlaAuth.getAuth("USER"); //$NON-NLS-1$
		sessionList = sessList;
		setStatus(NLS.bind(Messages.sessionPriorityPage_configured_sessions_read, sessionList.getReadDate(), sessionList.getName()));
		refreshAction.setEnabled(true);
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
		// An empty array clears the table and keeps the content provider happy.
		viewer.setInput(new AnalysedSession[0]);
	}

	@Override
	public void refresh()
	{
	}

	@Override
	public void addToolBarItems(IToolBarManager barMan)
	{
		barMan.add(refreshAction);
		barMan.add(new Separator());
		barMan.add(resetPrioritiesAction);
		barMan.add(resetAutostartAction);
	}

	@Override
	public void addMenuItems(IMenuManager menuMan)
	{
		menuMan.add(refreshAction);
		menuMan.add(new Separator());
		menuMan.add(resetPrioritiesAction);
		menuMan.add(resetAutostartAction);
	}

	@Override
	public void dispose()
	{
		// Only marks the page as disposed; the widgets belong to the tab folder.
		disposed=true;
		
	}

}
