/*
 * Edits a parameter that holds several values, using an ordered single-selection table with add,
 * remove, edit, move up and move down buttons beside it. The constructor builds the widgets, fills
 * the table from the parameter's multiple parameters, reads the write authority and then sets the
 * button states. The table and every button report to the one widgetSelected handler, which
 * dispatches on the source widget using the table's current selection index. Each row carries its
 * Parameter as item data and shows that parameter's multiple value as text. getValue writes the
 * rows back to the parameter in table order, and selectionChanged runs after each change so the
 * buttons match the selection.
 */
package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.Parameter;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Multiple value list editor.
 */
public class MultiListEditor extends AbstractParmEditor implements SelectionListener {
    private static final int TABLE_HEIGHT = 200;

    private Table table;
    private Button addButton;
    private Button removeButton;
    private Button editButton;
    private Button upButton;
    private Button downButton;
    private boolean enabled = true;
    private boolean readOnly = false;

    /**
     * Creates the editor.
     *
     * @param level
     *            the level
     * @param parent
     *            the parent
     * @param parm
     *            the parameter
     */
    public MultiListEditor(int level, Composite parent, Parameter parm) {
        super(level, parent, parm);

        // An empty label takes one cell of the parent's grid ahead of the list area, which itself
        // spans two columns.
        new Label(parent, SWT.NONE);

        /*
         * list area with table and buttons
         */
        Composite listArea = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(listArea);

        listArea.setLayout(new GridLayout(2, false));

        table = new Table(listArea, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        // The height hint holds the table at TABLE_HEIGHT pixels; it grabs extra space
        // horizontally only.
        GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, TABLE_HEIGHT).applyTo(table);
        table.addSelectionListener(this);

        createButtons(listArea);

        // Order matters: selectionChanged reads the item count and the readOnly flag, so the table
        // must be filled and readOnly set before it runs.
        setCacheValues();
        setReadOnlyInd(parm);
        selectionChanged();
    }

    private void setReadOnlyInd(Parameter parm) {
        // The flag is set unless the config item has authority 7; selectionChanged uses it only
        // for the add button.
        readOnly = !parm.getParameterConfigItem().hasAnyAuthority(7);
    }

    private void createButtons(Composite parent) {
        Composite box = new Composite(parent, SWT.NONE);
        box.setLayout(new GridLayout());

        addButton = createPushButton(box, Messages.multiListEditor_add);
        removeButton = createPushButton(box, Messages.multiListEditor_remove);
        editButton = createPushButton(box, Messages.multiListEditor_edit);
        upButton = createPushButton(box, Messages.multiListEditor_move_up);
        downButton = createPushButton(box, Messages.multiListEditor_move_down);
    }

    private Button createPushButton(Composite parentBox, String text) {
        Button button = new Button(parentBox, SWT.PUSH);
        button.setText(text);
        button.setFont(parentBox.getFont());
        button.addSelectionListener(this);
        // Filling horizontally gives every button in the one-column box the width of the widest
        // one.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(button);

        return button;
    }

    @Override
    public void setCacheValues() {
        // fill table
        setValues(getParm().getMultipleParameters());
    }

    @Override
    public void setInheritedValues() {
        // Inherited parameters are not supported for multiple editors
    }

    private void setValues(Parameter[] parms) {
        table.removeAll();

        for (Parameter parm : parms) {
            // Rows with an empty multiple value are skipped, so the single empty entry that
            // getValue stores for an empty list never shows up as a row.
            if (parm.getMultValue().length() > 0) {
                TableItem item = new TableItem(table, SWT.NONE);
                item.setData(parm);
                item.setText(parm.getMultValue());
            }
        }
    }

    public String getValue() {
        // clear list
        getParm().clearMultipleParameters();

        // add value(s)
        for (int i = 0; i < table.getItemCount(); i++) {
            Parameter p = (Parameter) table.getItem(i).getData();
            getParm().addMultipleParameter(p);
        }

        // keep one empty entry when the list is empty
        if (table.getItemCount() == 0) {
            // The parameter is never left with zero entries: an empty table is stored as one new,
            // empty child parameter.
            getParm().addMultipleParameter(new Parameter(getParm()));
        }

        return getParm().getCacheValue();
    }

    @Override
    public ValidatorMessage validate() {
        return ValidatorMessage.OKMSG;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        selectionChanged();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Widget widget = event.widget;
        // The selection index is read before dispatch and is -1 when no row is selected.
        int index = table.getSelectionIndex();

        if (widget == addButton) {
            addEntry(index);
        } else if (widget == removeButton) {
            removeEntry(index);
        } else if (widget == editButton) {
            editEntry(index);
        } else if (widget == upButton) {
            moveEntry(index, true);
        } else if (widget == downButton) {
            moveEntry(index, false);
        } else if (widget == table) {
            selectionChanged();
        }
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // not used
    }

    private void selectionChanged() {
        if (enabled) {
            int index = table.getSelectionIndex();
            int size = table.getItemCount();

            // Example with three rows: index 0 enables down but not up, and index 2 enables up but
            // not down, since 2 < size - 1 fails.
            addButton.setEnabled(!readOnly);
            removeButton.setEnabled(index >= 0);
            editButton.setEnabled(index >= 0);
            upButton.setEnabled(size > 1 && index > 0);
            downButton.setEnabled(size > 1 && index >= 0 && index < size - 1);
        } else {
            // A disabled editor turns every button off, whatever the selection.
            addButton.setEnabled(false);
            removeButton.setEnabled(false);
            editButton.setEnabled(false);
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        }
    }

    // -------------------------------------------------------------------------

    private void addEntry(int index) {
        // The new child is built from the owning parameter and is added only if the dialog ends
        // with OK, so cancelling discards it.
        Parameter parm = new Parameter(getParm());

        if (editParm(parm)) {
            int x = index;
            // With no selection the row is appended; otherwise it is inserted at the selected
            // index. For rows A, B, C with B selected, the result is A, new, B, C, and the new row
            // becomes selected.
            if (x < 0) {
                x = table.getItemCount();
            }
            TableItem item = new TableItem(table, SWT.NONE, x);
            item.setData(parm);
            item.setText(parm.getMultValue());

            table.setSelection(x);
            selectionChanged();
        }
    }

    private void editEntry(int index) {
        // This relies on a valid selection; the edit button is enabled only when the index is 0 or
        // more.
        TableItem item = table.getItem(index);

        Parameter parm = (Parameter) item.getData();

        // The dialog gets the same Parameter object, and on OK the row text is refreshed from it.
        if (editParm(parm)) {
            item.setData(parm);
            item.setText(parm.getMultValue());
        }

        // update status
        selectionChanged();
    }

    private void removeEntry(int index) {
        if (index >= 0) {
            table.remove(index);
            selectionChanged();
        }
    }

    private void moveEntry(int index, boolean up) {
        // A move removes the row and inserts a new item at the target with the same Parameter. For
        // example, moving index 2 up gives target 1, which is then selected. The target is in
        // range only because selectionChanged disables up at the top and down at the bottom.
        int target = up ? index - 1 : index + 1;

        if (index >= 0) {
            // remove old
            TableItem item = table.getItem(index);
            Parameter parm = (Parameter) item.getData();
            table.remove(index);

            // create new
            item = new TableItem(table, SWT.NONE, target);
            item.setData(parm);
            item.setText(parm.getMultValue());

            table.setSelection(target);
        }

        // update status
        selectionChanged();
    }

    private boolean editParm(Parameter parm) {
        ParameterEditorDialog dlg = new ParameterEditorDialog(getShell(), parm);
        // Returns true only when the dialog closes with Window.OK.
        if (dlg.open() == Window.OK) {
            return true;
        }

        return false;
    }

    @Override
    protected void setValues(String value) {
        // not used
    }
}
