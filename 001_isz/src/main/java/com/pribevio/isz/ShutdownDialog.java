package com.pribevio.isz;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to determine type of ISZ/OLA shutdown
 */
public class ShutdownDialog extends TrayDialog {
	private String node;
	private Button forceRadio;
	private boolean force;
	
	/**
	 * Constructor
	 * @param parentShell Parent shell
	 * @param node Node to shut down
	 */
	public ShutdownDialog(Shell parentShell, String node) {
		super(parentShell);
		this.node = node;
		setBlockOnOpen(true);
	}
	
	// Configure the shell
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The node name is bound into the title and prompt, so it should be set before the dialog
		// opens.
		newShell.setText(NLS.bind(Messages.shutdownDialog_title, node));
	}
	
	// Create content
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Prompt label
		Label label = new Label(container, SWT.WRAP);
		label.setText(NLS.bind(Messages.shutdownDialog_prompt, node));
		GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
		// Fixes the wrapping width at 300 dialog units so long prompts wrap instead of widening
		// the dialog.
		data.widthHint = convertHorizontalDLUsToPixels(300);
		label.setLayoutData(data);
		// Group with shutdown type options
		Group typeGroup = new Group(container, SWT.FILL);
		typeGroup.setText(Messages.shutdownDialog_type);
		typeGroup.setLayout(new RowLayout(SWT.VERTICAL));
		typeGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Neither radio is preselected; if the user picks none, isForce returns false, the END
		// choice.
		forceRadio = new Button(typeGroup, SWT.RADIO);
		forceRadio.setText(Messages.shutdownDialog_force);
		Button endRadio = new Button(typeGroup, SWT.RADIO);
		endRadio.setText(Messages.shutdownDialog_end);
		
		applyDialogFont(container);
        //Add the help listener
	    // Help is attached to the parent composite so F1 anywhere in the dialog finds this
	    // context.
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.shutdownDialog"); //$NON-NLS-1$		
	    setHelpAvailable(true);
		
		return container;
	}
	
    @Override
    protected void okPressed() {
    	// Read before super.okPressed disposes the widgets; after Cancel force stays false.
    	force = forceRadio.getSelection();
        super.okPressed();
    }

    /** Get shutdown type
	 * @return <code>true</code> = FORCE, <code>false</code> = END
	 */
	public boolean isForce() {
		return force;
	}
}
