package com.pribevio.isz;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to get message to send to a particular user.
 */
public class UserMessageDialog extends TrayDialog {
	
	/**
	 * Measured on the untrimmed text, including any leading and trailing spaces.
	 */
	private static final int MAX_MESSAGE_LENGTH = 200;
		
	private String title;

	private String message;								// message to be sent
	private Text text;									// text control

	private boolean urgent;								// urgent flag
	private Button urgentTick;							// urgent checkbox
	
	private Label errorMessageText;						// error text label

	/**
	 * Main constructor.
	 * 
	 * @param parentShell parent
	 * @param title title to use
	 */
	public UserMessageDialog(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
		// open() waits until the dialog closes, so callers can read getMessage and isUrgent right
		// after it returns.
		setBlockOnOpen(true);
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// create composite
		
		Composite container = (Composite) super.createDialogArea(parent);

		// create message label
		
		Label label = new Label(container, SWT.WRAP);
		label.setText(Messages.messageDialog_prompt);
		GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		label.setLayoutData(data);
		label.setFont(parent.getFont());

		// create message text control
		
		text = new Text(container, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});

		// create urgent tick box
		
		urgentTick = new Button(container, SWT.CHECK);
		urgentTick.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		urgentTick.setText(Messages.messageDialog_urgent);
		urgentTick.setSelection(false);

		// create error message label
		
		errorMessageText = new Label(container, SWT.WRAP);
		errorMessageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// An empty string keeps OK disabled and keeps the label hidden, because only null means
		// the input is valid.
		setErrorMessage(""); //$NON-NLS-1$

		applyDialogFont(container);
		
		// Help
		
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.messageDialog"); //$NON-NLS-1$
	    setHelpAvailable(true);
		
		return container;
	}

	/*
	 * (javadoc)
	 * validate input value and update error message
	 */
	protected void validateInput() {
		String errMsg = null;
		// The length check comes first, so a long message of blanks shows the too-long message
		// rather than the silent empty state.
		if (text.getText().length() > MAX_MESSAGE_LENGTH) {
			errMsg = Messages.messageDialog_error_tooLong;			
		} else {
			if (text.getText().trim().length() == 0) {
				// Empty rather than null: OK is disabled but no error text is shown.
				errMsg = ""; //$NON-NLS-1$
			}
		}
		setErrorMessage(errMsg);		
	}

	/*
	 * (javadoc)
	 * sets error message shown by the dialog
	 */
	public void setErrorMessage(String errorMessage) {
		// Text events can arrive before the label is created or after it is gone, so both null and
		// disposed are tolerated.
		if (errorMessageText == null) {
			// in the process of being disposed
		} else {
			if (errorMessageText.isDisposed()) {
				return;
			} else {
				// Null means valid input. The label keeps two blank lines so its space is
				// reserved, and it is hidden, as it is for an empty message.
				errorMessageText.setText(errorMessage == null ? " \n " : errorMessage); //$NON-NLS-1$
				boolean hasErr = errorMessage != null && errorMessage.length() > 0;
				errorMessageText.setEnabled(hasErr);
				errorMessageText.setVisible(hasErr);
				errorMessageText.getParent().update();
				
				// enabled or disable OK button as required
				
				Control button = getButton(IDialogConstants.OK_ID);
				if (button != null) {
					// OK is enabled only when there is no error and the message text is not blank.
					button.setEnabled(errorMessage == null);
				}
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		message = text.getText();
		urgent = urgentTick.getSelection();
		super.okPressed();
	}

	/**
	 * Gets the message.
	 * 
	 * @return message
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * Gets the urgent flag.
	 * 
	 * @return urgent flag
	 */
	public boolean isUrgent() {
		return urgent;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		// Starts disabled because the text box starts empty and no edit has run validation yet.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		return buttonBar;
	}
}
