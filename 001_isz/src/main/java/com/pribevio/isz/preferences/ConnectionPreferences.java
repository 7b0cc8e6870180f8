package com.pribevio.isz.preferences;

import com.pribevio.isz.Activator;
import com.pribevio.isz.Messages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents a connection preference page that is contributed to the Preferences dialog.
 *
 */
public class ConnectionPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

    /**
     * Constructor.
     */
    public ConnectionPreferences()
    {
        // FLAT layout puts the editors straight onto the page without a grid.
        super(FLAT);
        this.setPreferenceStore(Activator.getDefault().getPreferenceStore());
        this.setDescription(Messages.connections_description);
    }

    /**
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent)
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.connectionPreferences");
        // The help context is set on the parent before the page contents are built.
        return super.createContents(parent);
    }

    /**
     * Creates the field editors. Field editors are abstractions of the common GUI blocks needed to manipulate various
     * types of preferences. Each field editor knows how to save and restore itself.
     */
    @Override
    protected void createFieldEditors()
    {
        addField(new ConnectionsEditor(PreferenceConstants.P_CONNECTIONS, Messages.connections_connections,
                getFieldEditorParent()));
        // The timeout field is three characters wide; IntegerFieldEditor only accepts whole
        // numbers.
        addField(new IntegerFieldEditor(PreferenceConstants.P_TIMEOUT, Messages.connections_timeout,
                getFieldEditorParent(), 3));
    }

    /**
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench)
    {
        // nothing to do
    }

}
