package com.pribevio.isz.admin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * User definition dialog.
 * <p>
 * 
 * Defines the layout of the dialog for getting the user name.
 *
 */

public class GenericUserSessionDialog extends TrayDialog implements ModifyListener {

	/** Variable to hold an instance of the member in use (this may be a qualified name). */
	private AbstractMember member;
	/** The user ID from which the user session items need to be based. */
	private String genericMemberName;
	
	/** String containing the original name of the object - used for setting the original value. */
	private String initialName;

	/** Colour object used to display error messages. */
	private Color red;

	/** Text field to enter the user name. */
	private Text newItemName;

	// variables to store the character dimensions in pixels
	private int charWidth;
	private int charHeight;

	private Label errorMessage;

	/** The OK Button object. */
	private Button okButton;

	/** The Cancel Button object. */
	private Button cancelButton;

	/** The typed user name. */
	private String typedMemberName;

	// Define constant characters

	/** Width in characters of the name input box. */
	private static final int NEW_MEMBER_NAME_WIDTH = 8;


	/**
	 * The default Tray Dialog constructor.
	 * <p>
	 * Uses the member name and the generic user name for determining the content for the various fields.
	 * The member name is used for error strings.
	 *
	 * @param shell
	 *            Shell passed in from calling panel.
	 * @param member
	 *            A copy of the member on which the session is being changed.
	 * @param genericMemberName
	 *            A copy of the generic user ID on which the session is being changed.
	 */
	protected GenericUserSessionDialog(Shell shell, AbstractMember member, String genericMemberName) {
		super(shell);
		this.member = member;
		this.genericMemberName = genericMemberName;
		initialName = member.getMemberName();
	}


	@Override
	/** Set the dialog box title. */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.genericUserSessionDialog_generic_user);
	}


	// METHODS DEFINING USER INTERFACE DEFINITIONS.
	// Specific to this dialog.

	/**
	 * Main method to define and set up user interface items.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);

		// row 1

		Composite toLine = new Composite(container, SWT.NONE);
		toLine.setLayout(new RowLayout());

		// retrieve the system colour for errors
		red = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay().getSystemColor(SWT.COLOR_RED);

		// Label
		Label nameLabel = new Label(container, SWT.WRAP);
		nameLabel.setText(Messages.genericUserSessionDialog_discrete_user_name);

		newItemName = new Text(container, SWT.BORDER | SWT.SINGLE);
		// Determine required vertical height - get GC 
		GC gc = new GC(newItemName);
		FontMetrics fm = gc.getFontMetrics();
		charWidth = fm.getAverageCharWidth();
		charHeight = fm.getHeight();
		gc.dispose();
		// Set size on field
		newItemName.setSize(newItemName.computeSize(NEW_MEMBER_NAME_WIDTH * charWidth, charHeight));
		newItemName.addModifyListener(this);
		newItemName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));


		errorMessage = new Label(container, SWT.WRAP);
		errorMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		errorMessage.setForeground(red);

		// An empty string, unlike null, leaves the label visible but with no text.
		setErrorMessage("");

		// add the help tag for the dialog
		String helpTag = "com.pribevio.isz.admin.genericUserSessionDialog"; //$NON-NLS-1$
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpTag);
		setHelpAvailable(true);

		return container;
	}


	/**
	 * Set the contents of the error label.
	 * <P>
	 * Allows loading up the message box with a message from elsewhere. A null message hides the label.
	 * 
	 * @param message
	 *            String containing the error message.
	 */
	public void setErrorMessage(String message) {
		// first check that the label is still there to be set
		if ( errorMessage != null && ! errorMessage.isDisposed()) {
			// A null message puts two blank lines in the label so its height is kept while it is
			// hidden.
			errorMessage.setText(message == null ? " \n " : message); //$NON-NLS-1$
			boolean hasErr = message != null;
			errorMessage.setEnabled(hasErr);
			errorMessage.setVisible(hasErr);
			errorMessage.getParent().update();
		}
	}


	/**
	 * The button bar contains the OK and Cancel buttons.
	 * <p>
	 * It's created here and placed directly in the dialog.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {

		return super.createButtonBar(parent);
	}


	// respond to OK and Cancel button press

	@Override
	/** Create the OK and Cancel buttons at the bottom of the panel. */
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		cancelButton = createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);

		// Focus must be given before selectAll, or the selection of the initial text does not
		// show.
		newItemName.setFocus();

		// set the initial name (used in copy to force the name to be initialised differently)
		// then select the entire name to make typing a new name easier (must put this after the setFocus)
		if (initialName != null) {
			newItemName.setText(initialName);
			newItemName.selectAll();
		}

		// This runs after both buttons exist, since it enables and disables them.
		setFunctionStatus();
	}
	
	
	/**
	 * Fires on every keystroke, including the setText call above, so validation follows the text
	 * live.
	 */
	public void modifyText(ModifyEvent e) {
		setFunctionStatus();
	}


	/**
	 * Returns the user typed content on this dialog box.
	 * <p>
	 * The content is captured whichever button was pressed.
	 *
	 * @return the typedMemberName
	 */
	public String getTypedMemberName() {
		return typedMemberName;
	}


	/**
	 * When the OK button is pressed DO NOT just close the dialog.
	 * <p>
	 * This leaves buttonPressed to do the close.
	 */
	@Override
	protected void okPressed() {
		// do nothing here
	}


	/**
	 * Here a check is made to see which button is pressed.
	 * <p>
	 * If it is the OK button, the user typed value should be retrieved from the appropriate fields and stored in
	 * instance variables. These are used elsewhere to return the user input. If it is not the OK button then the dialog
	 * should just be closed. The content of the newItemName field is determined on any button being pressed; it may be
	 * irrelevant but to save the effort of determining which button was pressed it is discovered here and stored.
	 */
	@Override
	protected void buttonPressed(int buttonId) {

		if (buttonId == OK) {
			// The text is read before close, because the widget is disposed once the dialog
			// closes.
			typedMemberName = newItemName.getText();
			// need to call this to ensure everything functions correctly
			super.okPressed(); // super will call close method
		} else {
			// Any button other than OK also captures the text; getTypedMemberName is non-null
			// whichever button closed the dialog.
			typedMemberName = newItemName.getText();
			// may not always be cancel button but anything that has this method will do this
			super.buttonPressed(buttonId);
			// The return code is set to the pressed button's ID so the caller can tell which
			// button ended the dialog.
			setReturnCode(buttonId);
			close();
		}
	}


	/**
	 * Set the status for certain controls on the dialog - specifically enable/disable the OK button (valid form-field
	 * ready for processing) and enable the cancel button.
	 * <p>
	 * When the entry is invalid the OK button is disabled, 'Cancel' stays enabled and the error message is shown.
	 */

	private void setFunctionStatus() {

		boolean enable = true; // initial value is true for cancel button

		// Null hides the label first; the validation result below then shows or hides it again.
		setErrorMessage(null);
		cancelButton.setEnabled(true);
		enable = false;

		// Retrieve the validity message for the form and use it to set the error message. If null, the form is ready for
		// processing.
		String errMsg = isValid(newItemName.getText());

		setErrorMessage(errMsg);

		// OK is enabled only when validation returns no message.
		if (errMsg == null) {
			enable = true;
		}

		// disable button if invalid so not allowed to press
		okButton.setEnabled(enable);

	}


	/**
	 * Method to see if the given user name is valid.
	 * <p>
	 * Convert the name to capitals and check that it contains suitable characters, matches the generic user ID and is
	 * 8 characters or less.
	 *
	 * @param fullName
	 *            String containing the user name to be checked.
	 * 
	 * @return string containing the error message to be displayed, or null if it is valid
	 */
	public String isValid(String fullName) {

		// Method is here because it requires access to the dialog specific field, messages etc.

		String capsName = fullName.toUpperCase();

		String msg = null;

		// The character check is on the upper-cased text, so lower-case input passes.
		if ( ! capsName.matches("[a-zA-Z0-9]*")) { //$NON-NLS-1$
			msg = Messages.genericUserSessionDialog_contains_invalid_characters;
		} 

		// must test against the actual generic user ID, not the generic group name
		else if ( ! capsName.matches(genericMemberName)) {
			msg = NLS.bind(Messages.genericUserSessionDialog_user_ID_does_not_match, member.getMemberName());
		} 
		
		else if (capsName.length() > 8) {
			msg = Messages.genericUserSessionDialog_too_long;
		}

		return msg;
	}

}
