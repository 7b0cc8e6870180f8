/*
 * Shows four trace check boxes for a user or for one of that user's sessions, starts them from the
 * current trace flags, and stores the ticked states when OK is pressed. The constructor chosen
 * sets isSession and the source of the initial flags. createDialogArea disables boxes that do not
 * apply: MISER for sessions, and all but data trace for terminals whose name starts with the
 * Eclipse prefix. When the connection grants "spin" authority, an extra button sends a spin trace
 * request at once and leaves the dialog open. Until OK is pressed, the getters return the initial
 * flags.
 */
package com.pribevio.isz;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to get user trace settings
 *
 */
public class TraceDialog extends TrayDialog {
	/**
	 * Compared case-sensitively against the start of user.getTerminal().
	 */
	private static final String ECLIPSE_PREFIX = "ECLP";
	/**
	 * CLIENT_ID is the first id JFace leaves free for custom buttons, so it cannot clash with OK
	 * or Cancel.
	 */
	private static final int SPIN_BUTTON_ID = IDialogConstants.CLIENT_ID;
	
	private Button dataTick;
	private boolean dataSelect;
	private Button miserTick;
	private boolean miserSelect;
	private Button vtamTick;
	private boolean vtamSelect;
	private Button netDataTick;
	private boolean netDataSelect;
	private User user; //!< User to be traced/untraced
	private boolean isSession; //!< <b>true</b> if tracing a session

	/**
	 * Constructor for User settings
	 *
	 * @param shell Parent shell
	 * @param user User to trace/untrace
	 */
	public TraceDialog(Shell shell, User user) {
		super(shell);
		setBlockOnOpen(true);
		// Seeding from the user means a cancelled dialog reports the unchanged current flags.
		dataSelect = user.isDataTrace();
		miserSelect = user.isMiserTrace();
		vtamSelect = user.isVtamTrace();
		netDataSelect = user.isNetDataTrace();
		this.user = user;
		isSession = false;
	}
	
	/**
	 * Constructor for Session settings
	 *
	 * @param shell Parent shell
	 * @param user User to trace/untrace
	 * @param sess Session to trace/untrace
	 */
	public TraceDialog(Shell shell, User user, Session sess) {
		super(shell);
		setBlockOnOpen(true);
		// Flags come from the session, but the user is still kept for the display name, terminal
		// check, connection and node name.
		dataSelect = sess.isDataTrace();
		miserSelect = sess.isMiserTrace();
		vtamSelect = sess.isVtamTrace();
		netDataSelect = sess.isNetDataTrace();
		this.user = user;
		isSession = true;
	}
	
	// Configure the shell
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.traceDialog_title);
	}
	
	// Create content
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		Label label = new Label(container, SWT.NONE);
		label.setText(NLS.bind(Messages.traceDialog_label, user.getDisplayName()));
		dataTick = new Button(container, SWT.CHECK);
		dataTick.setText(Messages.traceDialog_label_data);
		dataTick.setSelection(dataSelect);
		miserTick = new Button(container, SWT.CHECK);
		miserTick.setText(Messages.traceDialog_label_miser);
		miserTick.setSelection(miserSelect);
		// The box still shows the session's MISER flag but cannot be changed.
		miserTick.setEnabled(!isSession);
		vtamTick = new Button(container, SWT.CHECK);
		vtamTick.setText(Messages.traceDialog_label_vtam);
		vtamTick.setSelection(vtamSelect);
		netDataTick = new Button(container, SWT.CHECK);
		netDataTick.setText(Messages.traceDialog_label_netdata);
		netDataTick.setSelection(netDataSelect);
		// Disable non-data traces on Eclipse terminals
		if (user.getTerminal().startsWith(ECLIPSE_PREFIX)) {
			// This runs after the session rule, so on these terminals only the data trace box
			// stays editable.
			miserTick.setEnabled(false);
			vtamTick.setEnabled(false);
			netDataTick.setEnabled(false);
		}
		// Add the help listener
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.traceDialog"); //$NON-NLS-1$		
	    setHelpAvailable(true);
		return container;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The spin button is added before super adds OK and Cancel, so it comes first in the
		// button bar; it is absent when checkAuth returns false.
		if (user.getConnection().checkAuth("spin")) {
			createButton(parent, SPIN_BUTTON_ID, Messages.traceDialog_button_spin, false);
		}
		super.createButtonsForButtonBar(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// The spin button is handled without calling super, so the dialog stays open; OK and
		// Cancel go to the default handling.
		if (buttonId == SPIN_BUTTON_ID) {
			spin();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	// Send spin trace request
	private void spin() {
		// Targets the user's node, passed through Messages.encode, as a REQ_COMMAND request.
		Request req = new Request(
				"spin?type=trace&node=" //$NON-NLS-1$
						+ Messages.encode(user.getNodeName()), 
				Request.REQ_COMMAND);
		// The dialog does not read the response; its check boxes and stored flags are unchanged.
		user.getConnection().runRequest(req);
	}
	
    @Override
    protected void okPressed() {
    	// Read before super.okPressed disposes the widgets; a disabled box still reports its
    	// selection, so a ticked but disabled box stays true.
    	dataSelect = dataTick.getSelection();
    	miserSelect = miserTick.getSelection();
    	vtamSelect = vtamTick.getSelection();
    	netDataSelect = netDataTick.getSelection();
        super.okPressed();
    }

	/**
	 * Each getter returns the constructor's value if the dialog was cancelled.
	 */
	public boolean isDataSelect() {
		return dataSelect;
	}

	public boolean isMiserSelect() {
		return miserSelect;
	}

	public boolean isVtamSelect() {
		return vtamSelect;
	}

	public boolean isNetDataSelect() {
		return netDataSelect;
	}
	
}
