/*
 * Modal dialog that asks for a user id and password for one named connection, plus a save-details
 * checkbox. Callers may preset the user id, password, save flag and message before open;
 * createDialogArea copies them into the widgets once. okPressed copies the widget values back, so
 * the getters give the entered values after open returns; on cancel they keep whatever was preset.
 */
package com.pribevio.isz;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This dialog is used to permit entry of name and password and to indicate whether these details
 * should be saved or not.
 *
 */
public class LoginDialog extends TrayDialog {
	private Text userIdField;
	private String userId;
	private Text passField;
	private String password;
	private String message = ""; //$NON-NLS-1$
	private Button saveTick;
	private boolean saveDetails = false;
	
	private String connectionName;
	
	public LoginDialog(Shell parentShell, String connectionName) {
		super(parentShell);
		this.connectionName = connectionName;
		// Blocking means open returns only after OK or cancel, when the getters already hold the
		// result.
		setBlockOnOpen(true);
	}
	
	@Override
	protected void okPressed() {
		// The widgets are read before super.okPressed closes the dialog, because SWT widgets are
		// disposed with it and can't be read afterwards.
		userId = userIdField.getText();
		password = passField.getText();
		saveDetails = saveTick.getSelection();
		super.okPressed();
	}

	public String getUserId() {
		return userId;
	}
	
	public String getPassword() {
		return password;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		// Calling this after the dialog area is built changes only the stored value, not the text
		// field.
		this.userId = userId;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isSaveDetails() {
		return saveDetails;
	}

	public void setSaveDetails(boolean saveDetails) {
		this.saveDetails = saveDetails;
	}


	public void setMessage(String msg) {
		message = msg;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.loginDialog_title);
	}

	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		
		Label label = new Label(container, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		// NLS.bind puts the connection name into the heading text.
		label.setText(NLS.bind(Messages.loginDialog_label, connectionName));
		Label userIdLabel = new Label(container, SWT.NONE);
		userIdLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		userIdLabel.setText(Messages.loginDialog_userid);
		userIdField = new Text(container, SWT.BORDER);
		userIdField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// userId is null until preset or OK, so the field stays empty then.
		if (userId != null) userIdField.setText(userId);
		Label passLabel = new Label(container, SWT.NONE);
		passLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		passLabel.setText(Messages.loginDialog_password);
		// SWT.PASSWORD masks the typed characters.
		passField = new Text(container, SWT.BORDER | SWT.PASSWORD);
		passField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (password != null) passField.setText(password);
		saveTick = new Button(container, SWT.CHECK);
		saveTick.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		saveTick.setText(Messages.loginDialog_save);
		saveTick.setSelection(saveDetails);
		Label msg = new Label(container, SWT.NONE);
		msg.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		msg.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_RED));
		// The label isn't kept in a field, so setMessage after the dialog area is built won't
		// update it.
		msg.setText(message);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.loginDialog");	 //$NON-NLS-1$
		setHelpAvailable(true);

		return container;
	}
}
