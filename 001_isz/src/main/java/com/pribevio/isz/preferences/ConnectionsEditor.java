package com.pribevio.isz.preferences;

import com.pribevio.isz.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Field editor for connections.
 *
 */
public class ConnectionsEditor extends FieldEditor
{
    // Constants for table columns.
    private static final int COLUMN_WIDTH_PORT = 40;
    private static final int COLUMN_WIDTH_HOST = 100;
    private static final int COLUMN_WIDTH_PROTOCOL = 40;
    private static final int COLUMN_WIDTH_NAME = 100;

    private Table table;

    // The button box containing the add, remove, edit, up, and down buttons
    private Composite buttonBox;

    // The buttons.
    private Button addButton;
    private Button removeButton;
    private Button editButton;
    private Button upButton;
    private Button downButton;

    // Listener for button selection.
    private SelectionListener selectionListener;

    // The parent component.
    private Composite parent;

    /**
     * Create a new connections editor.
     * 
     * @param name The preferences store name for the editor.
     * @param labelText The displayed label.
     * @param parent The parent control.
     */
    public ConnectionsEditor(String name, String labelText, Composite parent)
    {
        this.parent = parent;
        init(name, labelText);
        createControl(parent);
    }

    /**
     * Creates the column buttons in the given parent.
     * 
     * @param box The parent composite.
     */
    private void createButtons(Composite box)
    {
        addButton = createPushButton(box, Messages.connectionsEditor_add);
        removeButton = createPushButton(box, Messages.connectionsEditor_remove);
        editButton = createPushButton(box, Messages.connectionsEditor_edit);
        upButton = createPushButton(box, Messages.connectionsEditor_up);
        downButton = createPushButton(box, Messages.connectionsEditor_down);
    }

    /**
     * Create a button.
     * 
     * @param parentBox The parent composite.
     * @param text The text for the button.
     * @return The created button.
     */
    private Button createPushButton(Composite parentBox, String text)
    {
        Button button = new Button(parentBox, SWT.PUSH);
        button.setText(text);
        button.setFont(parentBox.getFont());

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        int widthHint = convertHorizontalDLUsToPixels(button, IDialogConstants.BUTTON_WIDTH);
        data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        button.setLayoutData(data);

        button.addSelectionListener(getSelectionListener());

        return button;
    }

    /**
     * Returns this field editor's selection listener.
     * 
     * @return Listener for any events.
     */
    private SelectionListener getSelectionListener()
    {
        if (selectionListener == null)
        {
            createSelectionListener();
        }
        return selectionListener;
    }

    /**
     * Creates a selection listener and sets it.
     */
    public void createSelectionListener()
    {
        selectionListener = new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                Widget widget = event.widget;
                if (widget == addButton)
                {
                    addPressed();
                }
                else if (widget == removeButton)
                {
                    removePressed();
                }
                else if (widget == editButton)
                {
                    editPressed();
                }
                else if (widget == upButton)
                {
                    upPressed();
                }
                else if (widget == downButton)
                {
                    downPressed();
                }
                else if (widget == table)
                {
                    selectionChanged();
                }
            }
        };
    }

    /**
     * Ensures the buttons are correctly enabled/disabled whenever the table selection changes.
     */
    private void selectionChanged()
    {
        // Move up needs an entry above the selection and move down needs one below it; with
        // nothing selected only Add stays enabled.
        int index = table.getSelectionIndex();
        int size = table.getItemCount();
        removeButton.setEnabled(index >= 0);
        editButton.setEnabled(index >= 0);
        upButton.setEnabled(size > 1 && index > 0);
        downButton.setEnabled(size > 1 && index >= 0 && index < size - 1);
    }

    /**
     * The add button has been pressed.
     */
    private void addPressed()
    {
        setPresentsDefaultValue(false);
        String[] input = getConnection(null);
        if (input != null)
        {
            int index = table.getSelectionIndex();
            if (index < 0)
            {
                // The new entry is inserted above the selected row, or appended at the end when
                // nothing is selected.
                index = table.getItemCount();
            }
            TableItem item = new TableItem(table, SWT.NONE, index);
            item.setText(input);
            selectionChanged();
        }
    }

    /**
     * The edit button has been pressed.
     */
    private void editPressed()
    {
        setPresentsDefaultValue(false);

        // This assumes a row is selected, which holds because Edit is disabled when the index is
        // negative.
        int index = table.getSelectionIndex();

        TableItem item = table.getItem(index);
        String[] input = new String[4];
        for (int x = 0; x < 4; x++)
        {
            input[x] = item.getText(x);
        }
        // On cancel getConnection hands back the same values, so the row is rewritten unchanged.
        input = getConnection(input);
        if (input != null)
        {
            item.setText(input);
        }
    }

    /**
     * The remove button has been pressed.
     */
    private void removePressed()
    {
        setPresentsDefaultValue(false);
        int index = table.getSelectionIndex();
        if (index >= 0)
        {
            table.remove(index);
            selectionChanged();
        }
    }

    /**
     * The up button has been pressed.
     */
    private void upPressed()
    {
        swap(true);
    }

    /**
     * The down button has been pressed.
     */
    private void downPressed()
    {
        swap(false);
    }

    /**
     * Swaps the entry currently selected with the one above or below it.
     * 
     * @param up <code>true</code> to move up, false to move down.
     */
    private void swap(boolean up)
    {
        setPresentsDefaultValue(false);
        int index = table.getSelectionIndex();
        // This stays in range because the Up and Down buttons are only enabled when the target row
        // exists.
        int target = up ? index - 1 : index + 1;

        if (index >= 0)
        {
            TableItem item = table.getItem(index);
            String[] conn = new String[4];
            for (int x = 0; x < 4; x++)
            {
                conn[x] = item.getText(x);
            }
            // SWT cannot move a row, so it is removed and recreated at the target index, and the
            // selection is moved to follow it.
            table.remove(index);
            item = new TableItem(table, SWT.NONE, target);
            item.setText(conn);
            table.setSelection(target);
        }
        selectionChanged();
    }

    /**
     * Open a dialog box to get a new connection.
     * 
     * @param current To begin with (if not <code>null</code>).
     * @return Connection data entered.
     */
    private String[] getConnection(String[] current)
    {
        ConnectionDialog dialog = new ConnectionDialog(parent.getShell(), current);
        if (dialog.open() == Window.OK)
        {
            return dialog.getConnection();
        }
        else
        {
            // On cancel the caller's array is returned, which is null for Add, so nothing gets
            // inserted.
            return current;
        }
    }

    /**
     * Adjusts the horizontal span of this field editor's basic controls: the label spans all columns, and the table
     * spans all but one column, leaving room for the button box.
     */
    @Override
    protected void adjustForNumColumns(int numColumns)
    {
        Control control = getLabelControl();
        ((GridData) control.getLayoutData()).horizontalSpan = numColumns;
        ((GridData) table.getLayoutData()).horizontalSpan = numColumns - 1;
    }

    /**
     * Fills this field editor's basic controls into the given parent.
     * 
     * @param parentControl The parent control.
     * @param numColumns The total number of columns.
     */
    @Override
    protected void doFillIntoGrid(Composite parentControl, int numColumns)
    {
        Control control = getLabelControl(parentControl);
        GridData gd = new GridData();
        gd.horizontalSpan = numColumns;
        control.setLayoutData(gd);

        table = getTableControl(parentControl);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = GridData.FILL;
        gd.horizontalSpan = numColumns - 1;
        gd.grabExcessHorizontalSpace = true;
        table.setLayoutData(gd);

        buttonBox = getButtonBoxControl(parentControl);
        gd = new GridData();
        gd.verticalAlignment = GridData.BEGINNING;
        buttonBox.setLayoutData(gd);
    }

    /**
     * Return the table for this control, creating it if necessary.
     * 
     * @param parentControl The parent component.
     * @return The single control that lists the connections.
     */
    public Table getTableControl(Composite parentControl)
    {
        if (table == null)
        {
            table = new Table(parentControl, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
            table.setHeaderVisible(true);
            TableColumn nameColumn = new TableColumn(table, SWT.NONE);
            nameColumn.setText(Messages.connectionsEditor_column_name);
            nameColumn.setWidth(COLUMN_WIDTH_NAME);
            TableColumn protocolColumn = new TableColumn(table, SWT.NONE);
            protocolColumn.setText(Messages.connectionsEditor_column_protocol);
            protocolColumn.setWidth(COLUMN_WIDTH_PROTOCOL);
            TableColumn hostColumn = new TableColumn(table, SWT.NONE);
            hostColumn.setText(Messages.connectionsEditor_column_host);
            hostColumn.setWidth(COLUMN_WIDTH_HOST);
            TableColumn portColumn = new TableColumn(table, SWT.NONE);
            portColumn.setText(Messages.connectionsEditor_column_port);
            portColumn.setWidth(COLUMN_WIDTH_PORT);
            table.addSelectionListener(getSelectionListener());
            table.addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed(DisposeEvent event)
                {
                    table = null;
                }
            });
        }
        else
        {
            checkParent(table, parentControl);
        }
        return table;
    }

    /**
     * Returns this field editor's button box containing the add, remove, edit, up, and down buttons.
     * 
     * @param parentControl The parent component.
     * @return The button box.
     */
    public Composite getButtonBoxControl(Composite parentControl)
    {
        if (buttonBox == null)
        {
            buttonBox = new Composite(parentControl, SWT.NULL);
            GridLayout layout = new GridLayout();
            layout.marginWidth = 0;
            buttonBox.setLayout(layout);
            createButtons(buttonBox);
            buttonBox.addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed(DisposeEvent event)
                {
                    addButton = null;
                    removeButton = null;
                    editButton = null;
                    upButton = null;
                    downButton = null;
                    buttonBox = null;
                }
            });

        }
        else
        {
            checkParent(buttonBox, parentControl);
        }

        // Runs on every call so the buttons reflect the current table selection.
        selectionChanged();
        return buttonBox;
    }

    /**
     * @see org.eclipse.jface.preference.FieldEditor#doLoad()
     */
    @Override
    protected void doLoad()
    {
        if (table != null)
        {
            String s = getPreferenceStore().getString(getPreferenceName());
            // Stored format is "name:protocol:host:port:/..." with one record per "/"; doStore
            // escapes a field's ':', '/' and '%', which fields turns back.
            String[] array = s.split("/");
            for (int i = 0; i < array.length; i++)
            {
                // The trailing "/" leaves an empty last piece, which is skipped.
                if (array[i].length() > 0)
                {
                    TableItem item = new TableItem(table, SWT.NONE);
                    item.setText(fields(array[i]));
                }
            }
        }
    }

    /**
     * Splits one stored connection on ':' and turns each field's escaped ':', '/' and '%' back,
     * e.g. an IPv6 host "[%3A%3A1]" into "[::1]".
     */
    public static String[] fields(String entry)
    {
        String[] fields = entry.split(":");
        for (int x = 0; x < fields.length; x++)
            fields[x] = fields[x].replace("%3A", ":").replace("%2F", "/").replace("%25", "%");
        return fields;
    }

    /**
     * @see org.eclipse.jface.preference.FieldEditor#doLoadDefault()
     */
    @Override
    protected void doLoadDefault()
    {
        if (table != null)
        {
            table.removeAll();
        }
    }

    /**
     * @see org.eclipse.jface.preference.FieldEditor#doStore()
     */
    @Override
    protected void doStore()
    {
        // Each field is followed by ':' and each row by '/', e.g. "a:http:h:80:/", which doLoad
        // splits apart again; a field's own '%', ':' and '/' are escaped.
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < table.getItemCount(); i++)
        {
            TableItem item = table.getItem(i);
            for (int x = 0; x < 4; x++)
            {
                sb.append(item.getText(x).replace("%", "%25").replace(":", "%3A").replace("/", "%2F"));
                sb.append(":");
            }
            sb.append("/");
        }
        String s = sb.toString();
        if (s != null)
        {
            getPreferenceStore().setValue(getPreferenceName(), s);
        }
    }

    /**
     * @see org.eclipse.jface.preference.FieldEditor#getNumberOfControls()
     */
    @Override
    public int getNumberOfControls()
    {
        // One column for the label and table, one for the button box.
        return 2;
    }

}
