package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Parameter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Editor for null type parameters.
 */
public class NullParmEditor extends AbstractParmEditor {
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
    public NullParmEditor(int level, Composite parent, Parameter parm) {
        super(level, parent, parm);

        // placeholder
        new Label(parent, SWT.NONE);
    }

    @Override
    public void setValues(final String value) {
    }

    public String getValue() {
        // Returns the cached value unchanged; setValues and setEnabled do nothing, so this editor
        // never alters the parameter.
        return super.getParm().getCacheValue();
    }

    public void setEnabled(boolean enabled) {
    }
}
