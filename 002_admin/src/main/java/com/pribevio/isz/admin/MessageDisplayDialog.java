package com.pribevio.isz.admin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Implements a dialogue to display a list of messages to the user.
 */
public class MessageDisplayDialog extends TrayDialog {
	
	private static final int DIALOG_WIDTH = 50;	
	private static final int DIALOG_HEIGHT = 100;
	private String header;
	private String[] textBodyLinesArray;
	private Boolean showCancelButton;
	private boolean showNoMore = false;
	private boolean noMore = false;
	private Button noMoreBox = null;
	private String helpTypeID = null;

	public MessageDisplayDialog(
		Shell shell, 
		String inputHeader, 
		Boolean inputShowCancelButton, 
		String[] inputTextBodyLinesArray,
		String inputHelpTypeID) {
			
		super(shell);

		this.header = inputHeader;
		this.showCancelButton = inputShowCancelButton;
		this.textBodyLinesArray = inputTextBodyLinesArray;
		this.helpTypeID = inputHelpTypeID;
	}
	
	/**
	 * Method to configure new shell
	 */ 
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(this.header);
		newShell.setMinimumSize(100, 50);
	}
	
	/**
	 * create dialog area
	 */
	protected Control createDialogArea(Composite parent) {
		
		Composite container = (Composite) super.createDialogArea(parent);	
		Composite toLine = new Composite(container, SWT.NONE);
		toLine.setLayout(new RowLayout());

		// Build the text string we will display from passed in String Array
		
		StringBuffer buff = new StringBuffer();
		for (int x=0; x<textBodyLinesArray.length; x++) {
			// Every line, including the last, ends with a newline.
			buff.append(textBodyLinesArray[x] + '\n');
		}
		String text = buff.toString();
		
		// Create all the labels
		
		new Label(container, SWT.WRAP).setText(text);

		// Set help takes dialog id of the panel that called the dialog - eg EditMember for a member copy.
		
		if (this.helpTypeID == null) {
			// A null help id turns off the help button instead of registering a help context.
			setHelpAvailable(false);
		} else {
			String helpFullID = new StringBuilder("com.pribevio.isz.admin.").append(this.helpTypeID).toString();

			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpFullID);
			setHelpAvailable(true);
		}	
			
		return container;
	}
	
	/**
	 * call to show 'do not ask me again' to user
	 * default behaviour is to NOT show it
	 */
	 public void showNoMore() {
	 	this.showNoMore = true;
	 }
	
	/**
	 * Records whether noMore is selected before closing the dialog.
	 */
	protected void okPressed() {
		// noMoreBox is null unless showNoMore was called before the buttons were made, and then
		// the result is false.
		noMore = noMoreBox == null ? false : noMoreBox.getSelection();
		super.okPressed();
	}	
	
	/**
	 * call back method to tell if noMore is selected. 
	 * 
	 * @return boolean value
	 */
	public boolean getNoMore () {
		return this.noMore;
	}
	
	
	/**
	 * Create the any buttons required for the button bar.
	 * 
	 * @param parent the parent composite
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		
		// showNoMore only has an effect if it is called before the dialog is opened, because the
		// checkbox is made here.
		if (this.showNoMore) {
			//  noMore checkbox
			this.noMoreBox = new Button(parent, SWT.CHECK);	
			noMoreBox.setText(Messages.messageDisplayDialog_do_not_ask_me_this_again);
			((GridLayout) parent.getLayout()).numColumns++;
		}

		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		
		if (this.showCancelButton) {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}
	}

	
	/**
	 * Create a button for the button bar.
	 * 
	 * This method is overridden to allow us to not display the cancel button if indicated by the showCancelButton parameter
	 * 
	 * @param id the id associated with the button
	 * @param label the button label
	 * @param defaultButton whether this button should be the default button
	 */
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		
		// do not show the Cancel Button if so indicated
		if (!this.showCancelButton && id == IDialogConstants.CANCEL_ID) {
			// Returning null means the caller can't rely on a button for CANCEL_ID when
			// showCancelButton is false.
			return null;
		}
		
		return super.createButton(parent, id, label, defaultButton);
	}
}
