/*
 * Collects a DD name from a fixed read-only list and a member name, then builds a query-string
 * fragment from them when OK is pressed. createDialogArea builds the widgets, okPressed reads them
 * into request while they still exist, and getRequest returns that fragment once the dialog has
 * closed.
 */
package com.pribevio.isz;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to get options for updating a PDS member
 *
 */
public class PupdateDialog extends TrayDialog {
	
	/**
	 * The combo lists these names in this order, and index 0 is preselected.
	 */
	private static final String[] DDNAMES = { 
		"APPL", "ASCRIPT", "CLASS", "COMMAND", "GROUP", "HCFORMAT", "HCPROF", 
	    "HCROUTE", "LINK", "MESSAGE", "PROFILE", "RANGE", "RUSER", "TERMINAL", 
	    "TRANSTAB", "USCRIPT", "USER"
	};

	private Combo ddnCombo;
	private Text memberText;
	private String request;
	
	/**
	 * Constructor
	 *
	 * @param shell Parent shell
	 */
	public PupdateDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.pupdateDialog_title);
	}

	@Override
	public Control createDialogArea(Composite parent) {
		Composite dlgArea = (Composite) super.createDialogArea(parent);
		((GridLayout) dlgArea.getLayout()).numColumns = 2;

		Label lab = new Label(dlgArea, SWT.NONE);
		lab.setText(Messages.pupdateDialog_ddname);
		// READ_ONLY limits the combo text to one of DDNAMES, which is appended to the request as
		// it stands.
		ddnCombo = new Combo(dlgArea, SWT.DROP_DOWN | SWT.READ_ONLY);
		for (int x = 0; x < DDNAMES.length; x++) {
			ddnCombo.add(DDNAMES[x]);
		}
		// Preselecting the first entry means the ddn value is never blank, even if the user only
		// types a member and presses OK.
		ddnCombo.select(0);
		
		lab = new Label(dlgArea, SWT.NONE);
		lab.setText(Messages.pupdateDialog_member);
		memberText = new Text(dlgArea, SWT.BORDER | SWT.SINGLE);
		
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.pupdateDialog"); //$NON-NLS-1$		
	    setHelpAvailable(true);
		
		return dlgArea;
	}
	
    @Override
    protected void okPressed() {
    	// Widgets must be read before super.okPressed closes the dialog and disposes them; for
    	// example DD "USER" and member "ABC" give "&ddn=USER&mem=" followed by
    	// Messages.encode("ABC").
    	request = "&ddn=" + ddnCombo.getText()
    			+ "&mem=" + Messages.encode(memberText.getText());
        super.okPressed();
    }

    /** Get request string for PUPDATE
	 * @return the request URL string
	 */
	public String getRequest() {
		// Stays null if the dialog was cancelled, because only okPressed assigns it.
		return request;
	}
}
