package com.pribevio.isz;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to get name of exit to update dynamically.
 */
public class UpdateExitDialog extends TrayDialog {
	
	/**
	 * Entry 0 is the named-exit choice; the other entries are sent unchanged as the exit id.
	 */
	private static final String[] EXITNAMES = { "EXIT", "E05", "E06", "E08", "E11", "E21", "E22", "E26", "E29", "E31", "E33", "E36", "E39", "E79", "E99" };
	
	/**
	 * Stays null until the button bar is built; setOKStatus checks for null because the listeners
	 * may fire before then.
	 */
	private Button okButton = null;				// button to enable/disable

	private Combo typeCombo;					// known update combo
	
	private Composite extra;					// extra info panel
	private StackLayout stack;
	
	private Text exitNameText;					// exit name
	
	private Combo exitTypeCombo;				// exit type combo
	private Label scriptLabel;					// script based exit label
	
	private String request;						// http request string

	public UpdateExitDialog(Shell shell) {
		super(shell);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.updateExitDialog_title);
	}

	/**
	 * @see Dialog#createButtonBar(Composite)
	 */
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		okButton = getButton(IDialogConstants.OK_ID);
		setOKStatus();
		return buttonBar;
	}

	/**
	 * Create all dialog contents.
	 * 
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		// overall composite and layout
		
		Composite updateLine = new Composite(container, SWT.NONE);				
		updateLine.setLayout(new RowLayout());

		// main update label
		
		Label label = new Label(updateLine, SWT.WRAP);
		label.setText(Messages.updateExitDialog_update);

		// combo to choose between ISZ object being updated
		
		typeCombo = new Combo(updateLine, SWT.DROP_DOWN | SWT.READ_ONLY);
		for (int x = 0; x < EXITNAMES.length; x++) {
			typeCombo.add(EXITNAMES[x]);
		}

		typeCombo.select(0);
		typeCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				typeSelected(e);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				typeSelected(e);
			}
		});
		
		// stack panel for extra details

		extra = new Composite(updateLine, SWT.NONE);
		stack = new StackLayout();
		extra.setLayout(stack);

		// for EXIT entry an exit name

		exitNameText = new Text(extra, SWT.BORDER | SWT.SINGLE);
		// Exit names are limited to 8 characters.
		exitNameText.setTextLimit(8);
		exitNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setOKStatus();
			}
		});
		
		// for numbered exits the exit type

		exitTypeCombo = new Combo(extra, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Index 0 maps to "&type=E" and index 1 to "&type=S" in okPressed, so this order must not
		// change.
		exitTypeCombo.add(Messages.updateExitDialog_type_exit);
		exitTypeCombo.add(Messages.updateExitDialog_type_script);
		exitTypeCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				setOKStatus();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				setOKStatus();
			}
		});

		// for E26 & E36
		
		scriptLabel = new Label(extra, SWT.WRAP);
		scriptLabel.setText(Messages.updateExitDialog_type_script);

		// select exit name field
		
		stack.topControl = exitNameText;

		// Help
		
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.updexitDialog"); //$NON-NLS-1$
	    setHelpAvailable(true);

		return container;
	}

	public void typeSelected(SelectionEvent e) {
		if (typeCombo.getSelectionIndex() == 0) {
			stack.topControl = exitNameText;
		} else {
			// E26 and E36 are script-based only: the type is forced to script and a fixed label is
			// shown instead of a choice.
			if (typeCombo.getText().equals("E26") || typeCombo.getText().equals("E36")) {
				stack.topControl = scriptLabel;
				// Selecting in code does not fire the selection listener; setOKStatus is called
				// explicitly below.
				exitTypeCombo.select(1);
			} else {
				stack.topControl = exitTypeCombo;
			}
		}
		extra.layout();
		setOKStatus();
	}

	private void setOKStatus() {
		// set enabled state of OK button - if button present
		
		if (okButton != null) {
			boolean enabled = false;
			if (typeCombo.getSelectionIndex() == 0) {
				enabled = exitNameText.getText().trim().length() > 0;
			} else {
				// A numbered exit needs an explicit type choice; the type combo starts with
				// nothing selected, so OK stays disabled until one is picked.
				enabled = exitTypeCombo.getSelectionIndex() >= 0;
			}
			okButton.setEnabled(enabled);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// store dialog response
		
		if (typeCombo.getSelectionIndex() == 0) {
			// Only the free-text name is encoded; the exit id and the type come from fixed lists.
			request = new StringBuilder("&name=").append(Messages.encode(exitNameText.getText())).toString();
		} else {
			// Example: choosing E05 with the first type gives "&id=E05&type=E".
			request = new StringBuilder("&id=").append(typeCombo.getText()).append((exitTypeCombo.getSelectionIndex() == 0 ? "&type=E" : "&type=S")).toString();
		}
		super.okPressed();
	}
	
	/**
	 * Get http request string.
	 * 
	 * @return request string
	 */
	public String getRequest() {
		return request;
	}
}
