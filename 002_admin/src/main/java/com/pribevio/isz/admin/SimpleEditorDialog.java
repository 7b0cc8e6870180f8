package com.pribevio.isz.admin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Modal dialog that edits one parameter value and comment; once OK is pressed getRequest returns
 * the encoded query fragment built from them.
 */
public class SimpleEditorDialog extends TrayDialog implements ModifyListener {
	// Simple Editor Dialog

	private final static int NEW_VALUE_TEXT_WIDTH   = 200;
	private final static int NEW_COMMENT_TEXT_WIDTH = 200;
	private static final String ECLIPSE_HELP        = "org.eclipse.ui.help";

	private Button okButton;
	private Text newValueText;
	private Text newCommentText;
	private Label errorMessage;

	private String request;
	private String memberType;
	private String memberName;
	private String memberSessionID;
	private String parameter;
	private String parameterValue;
	private int charHeight;
	private int charWidth;

	public SimpleEditorDialog(Shell shell,
			String inputMemberType,
			String inputMemberName,
			String inputMemberSessionID,
			String inputParameter,
			String inputParameterValue) {
		super(shell);
		memberType = inputMemberType;
		memberName = inputMemberName;
		memberSessionID = inputMemberSessionID;
		parameter = inputParameter;
		parameterValue = inputParameterValue;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.simpleEditorDialog_parameter_editor);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		// 1st line 'to'
		Composite toLine = new Composite(container, SWT.NONE);
		toLine.setLayout(new RowLayout());

		// fixed text
		// type
		Label typeLabel = new Label(container, SWT.WRAP);
		typeLabel.setText(NLS.bind(Messages.simpleEditorDialog_type,
					memberType.toUpperCase()));
		// name
		Label nameLabel = new Label(container, SWT.WRAP);
		nameLabel.setText(NLS.bind(Messages.simpleEditorDialog_name,
					memberName));
		Label sessionLabel;
		if (memberSessionID != null) {
			// session id (if any)
			sessionLabel = new Label(container, SWT.WRAP);
			sessionLabel.setText(NLS.bind(Messages.simpleEditorDialog_session,
						memberSessionID));
		}
		// parameter and help
		Label parameterLabel = new Label(container, SWT.WRAP);
		parameterLabel.setText(NLS.bind(Messages.simpleEditorDialog_parameter,
					parameter));
		Button help = createHelpButton(container);
		help.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The help context ID is built from the first space-separated word of the
				// parameter text; e.g. "ABC xyz" gives "com.pribevio.isz.admin.parameterABCHelp".
				String[] words = parameter.split(" ");
				String parameterName = words[0];
				String contextHelpID =
					"com.pribevio.isz.admin.parameter"+ parameterName+"Help";
				// The ID is stored on the shell under the Eclipse help key as well as shown at
				// once.
				getShell().setData(ECLIPSE_HELP, contextHelpID);
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(
						contextHelpID);
			}
		});

		// fixed text (existing value)
		// (separator line)
		Label spaceLine = new Label(container, SWT.SEPARATOR|SWT.HORIZONTAL);
		// Label 'Existing value'
		Label existingValueLabel = new Label(container, SWT.WRAP);
		existingValueLabel.setText(Messages.simpleEditorDialog_existing_value);
		// Existing value text
		Label existingValueText = new Label(container, SWT.WRAP);
		existingValueText.setText(parameterValue);

		// editable text and fixed text (new value)
		// (separator line)
		spaceLine = new Label(container, SWT.SEPARATOR|SWT.HORIZONTAL);
		// Label 'New value'
		Label newValueLabel = new Label(container, SWT.WRAP);
		newValueLabel.setText(Messages.simpleEditorDialog_new_value);
		// editable New value text
		newValueText = new Text(container, SWT.SINGLE|SWT.BORDER);
		// The font metrics are read before sizing so the width tracks the actual font; the GC is
		// disposed straight away because it holds a native resource.
		GC gc = new GC(newValueText);
		FontMetrics fm = gc.getFontMetrics();
		charWidth = fm.getAverageCharWidth();
		charHeight = fm.getHeight();
		gc.dispose();
		// set initial size on 200 characters for wrap purposes
		// (then use layout manager to allow text to expand as necessary)
		newValueText.setSize(newValueText.computeSize(
					NEW_VALUE_TEXT_WIDTH * charWidth, charHeight));
		newValueText.addModifyListener(this);
		newValueText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// editable text and fixed text (new comment)
		// Label 'New comment'
		Label newCommentLabel = new Label(container, SWT.WRAP);
		newCommentLabel.setText(Messages.simpleEditorDialog_new_comment);
		// New comment text
		newCommentText = new Text(container, SWT.SINGLE|SWT.BORDER);
		gc = new GC(newCommentText);
		fm = gc.getFontMetrics();
		charWidth = fm.getAverageCharWidth();
		charHeight = fm.getHeight();
		gc.dispose();
		// set initial size on 200 characters for wrap purposes
		// (then use layout manager to allow text to expand as necessary)
		newCommentText.setSize(newCommentText.computeSize(
					NEW_COMMENT_TEXT_WIDTH * charWidth, charHeight));
		newCommentText.addModifyListener(this);
		newCommentText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// error message
		// (separator line)
		spaceLine = new Label(container, SWT.SEPARATOR|SWT.HORIZONTAL);
		errorMessage = new Label(container, SWT.WRAP);
		errorMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// At this point an empty string keeps the label shown but with no text; passing null would
		// hide it instead.
		setErrorMessage("");

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,			
				"com.pribevio.isz.admin.simpleEditorDialog");
		setHelpAvailable(true);

		return container;
	}

	// Create the buttons and set the initial state of OK.
	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		// Sets the OK state only after the button bar exists; setOKStatus dereferences okButton
		// and both text fields.
		okButton = getButton(IDialogConstants.OK_ID);
		// validate and enable or disable the OK button
		setOKStatus();
		return buttonBar;
	}

	private Button createHelpButton(Composite container) {
		Button help = new Button(container, SWT.PUSH);
		Image img = PlatformUI.getWorkbench().getSharedImages().getImage(
				ISharedImages.IMG_LCL_LINKTO_HELP);
		help.setImage(img);
		return help;
	}

	public void setErrorMessage(String message) {
		if (errorMessage != null && ! errorMessage.isDisposed()) {
			// if null then blank line
			errorMessage.setText(message == null ? " \n " : message);
			boolean hasErr = message != null;
			errorMessage.setEnabled(hasErr);
			errorMessage.setVisible(hasErr);
			errorMessage.getParent().update();
		}
	}

	public String getRequest() {
		return request;
	}

	@Override
	protected void okPressed() {
		// Each value is encoded; the fragment begins with "&" so it can be appended to a query
		// string that already has parameters.
		StringBuffer buff = new StringBuffer();
		buff.append("&membertype="
				+ Messages.encode(memberType));
		buff.append("&membername="
				+ Messages.encode(memberName));
		buff.append("&parameter="
				+ Messages.encode(parameter));
		buff.append("&newvaluetext=");
		try {
			// URLEncoder turns spaces into "+"; UTF-8 is always supported, so the empty catch is
			// never reached.
			buff.append(URLEncoder.encode(newValueText.getText(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
		}
		buff.append("&newcommenttext=");
		try {
			buff.append(URLEncoder.encode(newCommentText.getText(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
		}
		request = buff.toString();
		super.okPressed();
	}

	// listener on the text boxes
	public void modifyText(ModifyEvent e) {
		// validate and enable or disable the OK button
		setOKStatus();
	}

	// set enabled or disabled okButton or errorMessage depending on status
	// of components.
	private void setOKStatus() {
		boolean enable = false;
		int newValueTextLen = newValueText.getText().trim().length();
		int newCommentTextLen = newCommentText.getText().trim().length();
		// check length of values in text fields
		if (( newValueTextLen > 0
				&& newValueTextLen <= NEW_VALUE_TEXT_WIDTH )
				|| ( newCommentTextLen > 0
					&& newCommentTextLen <= NEW_COMMENT_TEXT_WIDTH )) {
			enable = true;
		}
		// A field over 200 characters shows the error and disables OK even when the other field is
		// valid.
		if ((newValueTextLen <= NEW_VALUE_TEXT_WIDTH) &&
				(newCommentTextLen <= NEW_COMMENT_TEXT_WIDTH)) {
			setErrorMessage(null);
		} else {
			setErrorMessage(Messages.simpleEditorDialog_input_too_long);
			enable = false;
		}
		okButton.setEnabled(enable);
	}
}
