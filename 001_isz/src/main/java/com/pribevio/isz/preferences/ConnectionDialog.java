/*
 * Lets the user enter or edit one connection as four strings, in the order name, protocol, host
 * and port. The constructor's values fill the fields when the dialog area is built. The OK button
 * is enabled only while name, host and port hold non-blank text, and this is rechecked on every
 * edit. Pressing OK copies the fields back, so getConnection can return them after the widgets are
 * disposed.
 */
package com.pribevio.isz.preferences;

import com.pribevio.isz.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for editing connections information.
 *
 */
public class ConnectionDialog extends TrayDialog implements ModifyListener
{
    /**
     * Held values that outlive the widgets; they keep the constructor's values unless OK is
     * pressed.
     */
    private String name;
    private String protocol;
    private String host;
    private String port;
    private Text nameField;
    private Combo protocolCombo;
    private Text hostField;
    private Text portField;
    private Button okButton;

    private static final int PORT_INDENT = 20;

    /**
     * Constructor.
     * 
     * @param parentShell Parent shell.
     * @param connection Existing connection data (if any). May be <code>null</code>.
     */
    protected ConnectionDialog(Shell parentShell, String[] connection)
    {
        super(parentShell);
        // A new connection starts with empty fields and "http", so OK starts disabled.
        if (connection == null)
        {
            this.name = "";
            this.protocol = "http";
            this.host = "";
            this.port = "";
        }
        else
        {
            // The array must have at least four entries, in the order name, protocol, host, port.
            this.name = connection[0];
            this.protocol = connection[1];
            this.host = connection[2];
            this.port = connection[3];
        }
    }

    /**
     * @see org.eclipse.jface.dialogs.TrayDialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText(Messages.connectionDialog_title);
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createButtonBar(Composite parent)
    {
        // Added so the OK button can be greyed out.
        Control buttonBar = super.createButtonBar(parent);
        // The button bar is built after the dialog area, so the text fields already exist and the
        // OK button gets its state at once.
        okButton = getButton(IDialogConstants.OK_ID);
        setOKStatus();
        return buttonBar;
    }

    private void setOKStatus()
    {
        // Blank means empty after trimming, so a host of "  " keeps OK disabled; the protocol is
        // not checked.
        boolean enable = nameField.getText().trim().length() > 0 && hostField.getText().trim().length() > 0
                && portField.getText().trim().length() > 0;
        okButton.setEnabled(enable);
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed()
    {
        // Read before super.okPressed closes the dialog and disposes the widgets; the values are
        // stored untrimmed.
        this.name = nameField.getText();
        this.protocol = protocolCombo.getText();
        this.host = hostField.getText();
        this.port = portField.getText();
        super.okPressed();
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite container = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = new GridLayout();
        // Labels go in the left column and entry controls in the right; the heading label spans
        // both.
        gridLayout.numColumns = 2;
        container.setLayout(gridLayout);

        Label label = new Label(container, SWT.NONE);
        label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        label.setText(Messages.connectionDialog_label);

        Label nameLabel = new Label(container, SWT.NONE);
        nameLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
        nameLabel.setText(Messages.connectionDialog_name);

        nameField = new Text(container, SWT.BORDER);
        nameField.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        nameField.setText(this.name);
        // The listener is added after setText, so filling in the first value doesn't call
        // setOKStatus before the OK button exists.
        nameField.addModifyListener(this);

        Label protocolLabel = new Label(container, SWT.NONE);
        protocolLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
        protocolLabel.setText(Messages.connectionDialog_protocol);

        protocolCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        protocolCombo.add("http");
        protocolCombo.add("https");
        protocolCombo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        // Shows the held protocol, "http" for a new connection.
        protocolCombo.setText(this.protocol);

        Label hostLabel = new Label(container, SWT.NONE);
        hostLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
        hostLabel.setText(Messages.connectionDialog_host);

        hostField = new Text(container, SWT.BORDER);
        hostField.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        hostField.setText(this.host);
        hostField.addModifyListener(this);

        Label portLabel = new Label(container, SWT.NONE);
        GridData gridData = new GridData(GridData.END, GridData.CENTER, false, false);
        gridData.horizontalIndent = PORT_INDENT;
        portLabel.setLayoutData(gridData);
        portLabel.setText(Messages.connectionDialog_port);

        portField = new Text(container, SWT.BORDER);
        portField.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        portField.setText(this.port);
        portField.addModifyListener(this);

        // Links the dialog to its help context.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.connectionDialog");
        return container;
    }

    /**
     * Get connection data entered. Only valid after the dialog has been closed.
     * 
     * @return The connection data entered.
     */
    public String[] getConnection()
    {
        // Builds a fresh array on each call, in the same order the constructor takes.
        String[] connection = new String[4];
        connection[0] = this.name;
        connection[1] = this.protocol;
        connection[2] = this.host;
        connection[3] = this.port;
        return connection;
    }

    /**
     * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
     */
    public void modifyText(ModifyEvent e)
    {
        // Every change to name, host or port rechecks whether OK may be enabled.
        setOKStatus();
    }
}
