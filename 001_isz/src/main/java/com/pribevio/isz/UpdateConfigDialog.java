package com.pribevio.isz;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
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
 * Dialog to choose which ISZ configuration to update dynamically.
 */
public class UpdateConfigDialog extends TrayDialog implements ModifyListener {

	/**
	 * Indexes match the order of entries added to the type combo in createTypeCombo; reordering
	 * the entries changes what each index means.
	 */
	private final static int ALL = 0;
	private final static int CONFIG = 1;
	private final static int MEMBER = 2;

	private Combo typeCombo;					// config type combo
	
	private Composite extra;					// extra stacked info
	private StackLayout stack;
	
	private Text configText;					// config text
	
	private Text memberText;					// member text
	
	private Button printTick;					// print results tick
	
	private Button okButton;					// OK button

	private String request;					 	// http request string
	
	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 */
	public UpdateConfigDialog(Shell parentShell) {
		super(parentShell);
	}
	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.updateConfigDialog_title);
	}
	
	/**
	 * Create main contents.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		// overall composite and layout
		
		Composite updateLine = new Composite(container, SWT.NONE);				
		updateLine.setLayout(new RowLayout());

		// main update label
		
		Label label = new Label(updateLine, SWT.WRAP);
		label.setText(Messages.updateConfigDialog_update);

		// combo to choose between ISZ object being updated
		
		typeCombo = createTypeCombo(updateLine);

		// stacked extra area i.e. type of update
		
		extra = new Composite(updateLine, SWT.NONE);
		stack = new StackLayout();
		extra.setLayout(stack);
		
		// config specific text box
		
		configText = new Text(extra, SWT.BORDER | SWT.SINGLE);
		// Limits the typed config id to 2 characters; the box is sized to match below.
		configText.setTextLimit(2);
		// The GC is created only to read font metrics and is disposed straight away; the width and
		// height are reused to size the member box too.
		GC gc = new GC(configText);
		FontMetrics fm = gc.getFontMetrics();
		int width = fm.getAverageCharWidth();
		int height = fm.getHeight();
		gc.dispose();
		// Sizes the box for 2 average characters, so an id of the full limit fits without
		// scrolling.
		configText.setSize(configText.computeSize(2 * width, height));
		configText.addModifyListener(this);
		
		// member specific text box
		
		memberText = new Text(extra, SWT.BORDER | SWT.SINGLE);
		memberText.setTextLimit(8);
		// Sizes the box for 8 average characters to match the 8 character text limit.
		memberText.setSize(memberText.computeSize(8 * width, height));
		memberText.addModifyListener(this);
		
		// print results checkbox
		
		printTick = new Button(container, SWT.CHECK);
		printTick.setText(Messages.updateConfigDialog_print);
		
		// Help
		
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.updateDialog"); //$NON-NLS-1$
	    setHelpAvailable(true);
		
		return container;		
	}
	
	/**
	 * Create config drop down list.
	 * 
	 * @param parent
	 * 
	 * @return combo
	 */
	private Combo createTypeCombo(Composite parent) {
		Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.add(Messages.updateConfigDialog_type_all);
		combo.add(Messages.updateConfigDialog_type_config);
		combo.add(Messages.updateConfigDialog_type_member);
		combo.select(ALL);
		combo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				typeSelected(e);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				typeSelected(e);
			}
		});
		return combo;
	}

	/**
	 * Config type selected.
	 * 
	 * @param e the event
	 */
	public void typeSelected(SelectionEvent e) {
		switch (typeCombo.getSelectionIndex()) {
		case ALL:
			// A null top control leaves the stacked area blank, because "all" takes no extra
			// value.
			stack.topControl = null;
			break;
		case CONFIG:
			stack.topControl = configText;
			break;
		case MEMBER:
			stack.topControl = memberText;
			break;
		}
		// StackLayout only shows a new top control after the composite is laid out again.
		extra.layout();
		setOKStatus();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		// The OK button exists only after the button bar is built; setOKStatus reads it, so the
		// bar must be built before any selection or text change calls it.
		okButton = getButton(IDialogConstants.OK_ID);
		setOKStatus();
		return buttonBar;
	}

	/**
	 * User has pressed OK - build the http request string. 
	 */
	protected void okPressed() {
		// parse parameters from dialog
		switch (typeCombo.getSelectionIndex()) {
		case ALL:
			// The request is a query fragment appended to a larger URL, so every value starts with
			// "&"; for example "all" plus print gives "&member=ALL&print=Y".
			request = "&member=ALL";
			break;
		case CONFIG:
			request = new StringBuilder("&config=").append(Messages.encode(configText.getText())).toString();
			break;
		case MEMBER:
			request = new StringBuilder("&member=").append(Messages.encode(memberText.getText())).toString();
			break;
		}
		// A print flag is always appended, Y or N, whatever the update type.
		if (printTick.getSelection()) {
			request += "&print=Y";
		} else {
			request += "&print=N";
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

	public void modifyText(ModifyEvent e) {
		setOKStatus();
	}
	
	private void setOKStatus() {
		boolean enable = false;
		switch (typeCombo.getSelectionIndex()) {
		case ALL:
			enable = true;
			break;
		case CONFIG:
			// Whitespace-only input counts as empty, but the untrimmed text is what gets encoded
			// and sent.
			enable = configText.getText().trim().length() > 0;
			break;
		case MEMBER:
			enable = memberText.getText().trim().length() > 0;
			break;
		}
		// An index outside the three cases leaves OK disabled.
		okButton.setEnabled(enable);
	}
}
