package com.pribevio.isz;

import com.pribevio.isz.views.SysplexLogPage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This dialog is used on the sysplexlog view to allow the user
 * to enter a search term and direction to look in. It doesn't
 * actually do the finding.
 *
 */
public class FindDialog extends TrayDialog {
	private SysplexLogPage logPage;
	private Text findText;
	private Button findButton;
	private Button forwardRadio;
	private Button backRadio;
	private Label message;
	
	/**
	 * Places the Find button ID just past the JFace client ID base.
	 */
	private static final int FIND_ID = IDialogConstants.CLIENT_ID+1;
	
	/**
	 * Modeless and non-blocking, so open() returns at once and the log view stays usable while the
	 * dialog is up.
	 */
	public FindDialog(SysplexLogPage logPage) {
		super(logPage.getSystemView().getSite().getShell());
		this.logPage = logPage;
		setBlockOnOpen(false);
		setShellStyle(SWT.DIALOG_TRIM | SWT.BORDER | SWT.MODELESS);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.findDialog_title);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));
		Label label = new Label(container, SWT.NONE);
		label.setText(Messages.findDialog_findLabel);
		findText = new Text(container, SWT.BORDER);
		findText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Group group = new Group(container, SWT.BORDER_DOT);
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		group.setText(Messages.findDialog_direction);
		group.setLayout(new RowLayout(SWT.VERTICAL));
		forwardRadio = new Button(group, SWT.RADIO);
		forwardRadio.setText(Messages.findDialog_forward);
		backRadio = new Button(group, SWT.RADIO);
		backRadio.setText(Messages.findDialog_back);
		// Searching backwards is the default direction.
		backRadio.setSelection(true);
		message = new Label(container, SWT.NONE);
		message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		message.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_RED));
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.sysplexlogFindDialog"); //$NON-NLS-1$
		setHelpAvailable(true);
		
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		findButton = createButton(parent, FIND_ID, Messages.findDialog_findButton, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The button stays disabled until the page calls found() or findFailed() for the answer,
		// which stops overlapping searches.
		if (FIND_ID == buttonId) {
			message.setText(""); //$NON-NLS-1$
			findButton.setEnabled(false); // re-enabled by found() or findFailed()
			logPage.doFind(findText.getText(), forwardRadio.getSelection());
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Call this to indicate failure to find. It is not called for each line searched.
	 * @param lineNumber
	 */
	public void findFailed(int lineNumber) {
		message.setText(NLS.bind(Messages.findDialog_notFound, Integer.valueOf(lineNumber)));
		findButton.setEnabled(true);
	}
	
	/**
	 * Call this to indicate we found the text we were looking for.
	 */
	public void found() {
		findButton.setEnabled(true);
	}
}
