package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ModelController;
import com.pribevio.isz.admin.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The class <code>ParameterEditorDialog</code> displays the dialog that
 * allows parameters to be edited.
 */
public class ParameterEditorDialog extends TrayDialog implements ModifyListener {
	/** The maximum length of a comment. */
	private static final int MAX_COMMENT_LENGTH = 79;
	/** The ID of the reset button. */
	private static final int RESET_ID  = IDialogConstants.CLIENT_ID + 0;
	/** The ID of the inherit button. */
	private static final int INHERIT_ID = IDialogConstants.CLIENT_ID + 1;
	/** Int value for the Button Press. */
	private static final int BUTTON_OK = 1;
	/** the button that closed the dialog */
	private int buttonPressed = 0;
	/** help id */
	private String helpID = null;
	/** the html help id for the multiple parameter editor */
	private static String multiplesHelpID = "com.pribevio.isz.admin.multiplesEditor"; //$NON-NLS-N$
	/** value of the Parameter */
	private Parameter parm;
	/** a list of the parameter editors */
	private List<IParmEditor> editors = new ArrayList<IParmEditor>();
	/** the comment */
	private Text comment = null;
	/** line to display the messages */
	private Label message;
	/** the color red */
	private Color red;
	/** the inherit button */
	private Button inheritButton;
	/** the button to close the dialog */
	private Button okButton = null;
	/** inherit as true of false */
	private boolean inherit = false;
	/** read only as true or false */
	private boolean readOnly = true;

	/**
	 * Constructs a dialog to display the editor.
	 *
	 * @param shell the parent shell
	 * @param parameter the parameter to edit
	 */
	public ParameterEditorDialog(Shell shell, Parameter parameter) {
		// The parent shell's display supplies the system red; system colors belong to the display,
		// so this dialog never disposes it.
		super(shell);
		red = shell.getDisplay().getSystemColor(SWT.COLOR_RED);
		parm = parameter;
		// is this a parent Member of multiple parameters
		if (parm.hasMultipleParameters()) {
			inherit = false;
		}
		else {
			// A single parameter starts in inherit mode only when it has neither a value nor a
			// comment; a parent of multiple parameters never starts inheriting.
			inherit = parm.isEmpty() && parm.getComment().length() == 0;
		}
		// Without that authority on the config item, every control is disabled, only a Close
		// button is shown, and OK writes nothing back.
		readOnly = !parm.getParameterConfigItem().hasAnyAuthority(7);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topComposite = (Composite) super.createDialogArea(parent);

		GridLayout topLayout = new GridLayout(2, false);
		topComposite.setLayout(topLayout);

		createHeader(topComposite);

		/* Leave any extra space at the bottom */
		ScrolledComposite scroller = new ScrolledComposite(topComposite, SWT.H_SCROLL | SWT.V_SCROLL);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		scroller.setLayoutData(gd);

		Composite editorsComposite = new Composite(scroller, SWT.NONE);
		editorsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		scroller.setContent(editorsComposite);
		GridLayout layout = new GridLayout(2, false);
		editorsComposite.setLayout(layout);

		// The dialog is stored under the key "dialog" on the composite that every editor below
		// receives as its parent.
		editorsComposite.setData("dialog", this); //$NON-NLS-N$
		// add the editors
		editors.add(ParmEditorFactory.createEditor(0, editorsComposite, parm));
		// add any sub parameters
		if (!parm.hasMultipleParameters()) {
			// Sub-parameters are added depth first, each nesting one indent level deeper, so a
			// parent's editor always comes before its children.
			addSubParms(1, editorsComposite, parm);
		}

		// The minimum size is taken after all editors exist, so a long list shows scroll bars
		// instead of being squeezed.
		scroller.setMinSize(editorsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// message line
		createMessageLine(topComposite);
		// reset inherit
		setInherit(inherit);
		// set the help ID
		if (parm.hasMultipleParameters()) {
			helpID = multiplesHelpID;
		}
		else {
			helpID = getHelpId();
		}
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpID);
		setHelpAvailable(true);
		editorsComposite.setSize(editorsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return topComposite;
	}

	/**
	 * Returns the helpId.
	 *
	 * @return String
	 */
	private String getHelpId() {
		// The help ID comes from the first word of the name, upper-cased. For example, "acb x" on
		// a SYSTEM member gives "com.pribevio.isz.admin.parameterSYSTEMACBhelp".
		String[] nameWords = parm.getName().split(" "); //$NON-NLS-N$
		String helpName = nameWords[0].toUpperCase();
		if (helpName.equals("ACB") && "SYSTEM".equalsIgnoreCase(parm.getMemberType()) ) {  //$NON-NLS-N$
			helpName = "SYSTEM"+helpName;  //$NON-NLS-N$
		}
		if ((helpName.equals("APPLID") || helpName.equals("RECOVERYLEVEL")) && "APPL".equalsIgnoreCase(parm.getMemberType())) {  //$NON-NLS-N$
			helpName = "APPL"+helpName;
		}
		// Every LOGM name except LOGMODE shares one help page; for example, "LOGM01" maps to
		// "parameterLOGMNNXhelp".
		if (helpName.startsWith("LOGM") && !"LOGMODE".equalsIgnoreCase(helpName)) {  //$NON-NLS-N$
			helpName = "LOGMNNX";  //$NON-NLS-N$
		}
		return "com.pribevio.isz.admin.parameter"+helpName+"help"; //$NON-NLS-N$
	}

	/**
	 * Add the sub parameters.
	 *
	 * @param level the level
	 * @param composite the composite
	 * @param parentParm the parent parmameter
	 */
	private void addSubParms(int level, Composite composite, Parameter parentParm) {
		Parameter[] subParms = parentParm.getSubParameters();
		for (Parameter subParm:subParms) {
			editors.add(ParmEditorFactory.createEditor(level, composite, subParm));
			addSubParms(level+1, composite, subParm);
		}
	}
	/**
	 * Creates the header area.
	 * 
	 * @param parent the parent composite
	 */
	private void createHeader(Composite parent) {
		GridDataFactory rightAlign = GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER);
		String inheritFrom;
		Label label;
		// type of member in the item
		label = new Label(parent, SWT.NONE);
		label.setText(Messages.parameterEditorDialog_type);
		rightAlign.applyTo(label);
		label = new Label(parent, SWT.NONE);
		label.setText(parm.getMember().getMemberType().toUpperCase());

		label = new Label(parent, SWT.NONE);
		label.setText(Messages.parameterEditorDialog_member);
		rightAlign.applyTo(label);
		label = new Label(parent, SWT.NONE);
		label.setText(parm.getMember().getMemberName());

		label = new Label(parent, SWT.NONE);
		label.setText(Messages.parameterEditorDialog_parameter);
		rightAlign.applyTo(label);
		label = new Label(parent, SWT.NONE);
		label.setText(parm.getName());

		// The inherits-from line, the inherit button and the comment exist only for single
		// parameters. For multiples, comment stays null and later code checks for that.
		if (!parm.hasMultipleParameters()) {
			if (!parm.hasSubParameters()) {
				inheritFrom = parm.getInheritedFrom();
				if (inheritFrom == null || inheritFrom.length() == 0) {
					inheritFrom = Messages.parameterEditorDialog_default;
				}
				label = new Label(parent, SWT.NONE);
				label.setText(Messages.parameterEditorDialog_inherits_from);
				rightAlign.applyTo(label);
				label = new Label(parent, SWT.NONE);
				label.setText(inheritFrom);
			}
			if (!readOnly) {
				// SELCMDS gets no inherit button in sessions whose ID starts with "PF".
				if (!"SELCMDS".equals(parm.getName())) { //$NON-NLS-N$
					createInheritButton(parent);
				}
				else {
					if (!parm.getSession().getSessionId().startsWith("PF")) { //$NON-NLS-N$ 
						createInheritButton(parent);
					}
				}
			}

			label = new Label(parent, SWT.NONE);
			label.setText(Messages.parameterEditorDialog_comment);
			rightAlign.applyTo(label);
			comment = new Text(parent, SWT.BORDER);
			String c = parm.getComment();
			if (c != null) {
				comment.setText(c);
			}
			GridDataFactory.fillDefaults().grab(true, false).applyTo(comment);
			comment.setEnabled(!readOnly);
			// The comment is capped at MAX_COMMENT_LENGTH (79) characters.
			comment.setTextLimit(MAX_COMMENT_LENGTH);
			// add the change listener
			comment.addModifyListener(this);
		}
		// add a separator
		label = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(label);
	}

	/**
	 * Creates the inherit button.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private void createInheritButton(Composite parent) {
		inheritButton = new Button(parent, SWT.PUSH);
		inheritButton.setFont(JFaceResources.getDialogFont());
		// The button carries its ID as data so that a press goes through buttonPressed, the same
		// path as the button-bar buttons.
		inheritButton.setData(new Integer(INHERIT_ID));
		inheritButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				buttonPressed(((Integer) event.widget.getData()).intValue());
			}
		});
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).
				applyTo(inheritButton);
	}
	/**
	 * Creates the message line.
	 * 
	 * @param parent  the parent composite
	 */
	private void createMessageLine(Composite parent) {
		message = new Label(parent, SWT.NONE);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(message);
		message.setForeground(red);
		message.setText(""); //$NON-NLS-N$
	 }

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		if (readOnly) {
			createButton(parent, IDialogConstants.OK_ID, Messages.parameterEditorDialog_close, true);
		}
		else {
			super.createButtonsForButtonBar(parent);
			String resetText = Messages.parameterEditorDialog_reset;
			// do you have any parameter no matter the level
			if (parm.hasMultipleParameters() && parm.getParentParameter() == null) {
				resetText = Messages.parameterEditorDialog_reset_all;
			}
			createButton(parent, RESET_ID, resetText, false);
		}
		// When read-only, this is the Close button, which was created with OK_ID.
		okButton = getButton(IDialogConstants.OK_ID);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@SuppressWarnings("boxing")
	protected void buttonPressed(int buttonId) {
		if (buttonId == RESET_ID) {
			doReset();
		}
		else if (buttonId == INHERIT_ID) {
			// On the way into inherit mode, the current editor values go into the cache so that
			// Override can bring them back.
			if (!inherit) {
				// we are setting new values so store old values
				for (IParmEditor editor:editors) {
					Parameter ep = editor.getParm();
					ep.setCacheValue(editor.getValue());
				}
			}
			setInherit(!inherit);
		}
		else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Do a reset by restoring the original values.
	 */
	@SuppressWarnings("boxing")
	private void doReset() {

		if (parm.hasMultipleParameters()) {
			parm.resetMultipleParameterChanges();
			setEditorValues();
			return;
		}
		// restore the comment
		if (comment != null) {
			String c = parm.getOriginalComment();
			parm.setComment(c);
			comment.setText(c == null ? "" : c); //$NON-NLS-N$
		}
		// now copy all the parameter values
		for (IParmEditor editor:editors) {
			editor.getParm().resetParameterValue();
		}
		// now set the inherit buttons
		boolean inh = parm.isEmpty() && parm.getComment().length() == 0;
		setInherit(inh);
	}

	/**
	 * Set inherit true or false. If true, then the values are replaced with
	 * inherited values.
	 * 
	 * @param inh
	 *            the value of inherit
	 */
	private void setInherit(boolean inh) {
		inherit = inh;
		if (inheritButton != null) {
			inheritButton.setText(inherit ? Messages.parameterEditorDialog_override: Messages.parameterEditorDialog_inherit_delete_parm);
		}
		setEditorValues();
	}
	/**
	 * Set the values of the member variables to be those specified by the
	 * 'inherit' variable.
	 */
	private void setEditorValues() {
		// do we have any comment
		if (comment != null) {
			comment.setEnabled(!inherit &&!readOnly);
			// While inheriting, the comment is blanked and disabled.
			comment.setText(inherit ? "" : parm.getComment());//$NON-NLS-N$
		}
		
		// Editors are walked from last to first, so sub-parameters are updated before their
		// parents.
		for(int x=editors.size(); x > 0; x--) {
			IParmEditor ed = editors.get(x-1);
			if (inherit) {
				ed.setInheritedValues();
			}
			else {
				ed.setCacheValues();
			}
			ed.setEnabled(!inherit &&!readOnly);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		
		// The changed state is captured before any write, so the parent item is told only when the
		// state actually flips.
		boolean parmIndicator = parm.isChanged();
		if (!readOnly) {
			if (comment != null) {
				parm.setComment(comment.getText());
				parm.setCancelComment(comment.getText());
			}
			for (IParmEditor editor:editors) {
				Parameter ep = editor.getParm();
				if (inherit) {
					// Inheriting clears the cache; the cancel value takes that cleared cache, so a
					// later cancel keeps the inherit.
					ep.clearCacheValue();
					ep.setCancelValue(ep.getCacheValue());
				}
				else {
					ep.setCacheValue(editor.getValue());
					ep.setCancelValue(editor.getValue());
				}
				ep.setChangeFlags();
			}
			if (parm.hasMultipleParameters()) {
				// only set the multiple changed flag if there is a change
				boolean multParmInd = parm.isChanged();
				parm.setCancelMultipleParameters();
				parm.setMultipleChangeFlags();
				if (parm.isChanged() || multParmInd) {
					parm.setChanged(true);
				} else {
					parm.setChanged(false);
				}
			}
		}
		// reset the node
		if (parmIndicator != parm.isChanged()) {
			parm.informParentItem(parm.isChanged());
		}
		// set the multiple values
		if (parm.hasMultipleParameters()) {
			// A multiple parameter always reports its state to the parent item, whether or not it
			// changed.
			parm.informParentItem(parm.isChanged());
		}	
		// send a message to the page that the item has been modified.
		ModelController mc = ModelController.getInstance();
		mc.refreshNotification(parm.getItemType(), parm.getMember(), parm.getSession());
		// This marks the close as coming from OK, so close() does not roll back the values just
		// stored.
		buttonPressed = BUTTON_OK;
		super.okPressed(); // should always be called
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#close()
	 */
	public boolean close() {
		// Any other way of closing, such as Cancel, Escape or the window close box, restores the
		// cancel values.
		if (buttonPressed != BUTTON_OK) {
			// set the old values
			// handle the multi parameter dialogs here
			if (parm.hasMultipleParameters()) {
				// cancel any changes to parameters
				parm.cancelMultipleParameterChanges();
				parm.setMultipleChangeFlags();
				// The list counts as amended unless the cached and original values are equal, both
				// null, or the same object.
				if (!parm.isChanged()) {
					boolean listAmended = true;
					if (parm.getCacheValue() != null) {
					if (parm.getCacheValue().equals(parm.getOriginalValue())) {
						listAmended = false;
					}
					}
					else
					{
						if (parm.getOriginalValue()== null) {
							listAmended = false;
						}
					}
					if (parm.getCacheValue() == parm.getOriginalValue()) {
						listAmended = false;
					}
	
					if (listAmended) {
						parm.setChanged(true);
					}
				}
				// we only want the indicator set if there is a change
				parm.informParentItem(parm.isChanged());
				return super.close();
			}
			// restore the comment
			parm.setComment(parm.getCancelComment());
			for (IParmEditor editor:editors) {
				Parameter ep = editor.getParm();
				ep.setCacheValue(ep.getCancelValue());
				ep.setChangeFlags();
			}
		}
		return super.close();
	}

	/**
	 * Is the editor modified.
	 * 
	 * @param editor
	 *            the editor that was modified
	 */
	public void modified(IParmEditor editor) {
		if (message == null) {
			return;
		}
		// The modified editor is validated first, then every other editor; the highest level found
		// wins.
		ValidatorMessage error = editor.validate();
		checkOtherEditors(editor, error);
	}

	/**
	 * Check all other editors. If the validator level is greatest on any
	 * editor, that is the status, else show the validator level from the
	 * editor.
	 *
	 * @param editor the editor to check
	 * @param origError the original error
	 */
	private void checkOtherEditors(IParmEditor editor, ValidatorMessage origError) {
		ValidatorMessage error = origError;
		for (IParmEditor ed:editors) {
			if (ed != editor) {
				ValidatorMessage error2 = ed.validate();
				// A higher level is more severe: 0 means no problem, and 2 disables OK.
				if (error2.getLevel() > error.getLevel()) {
					error = error2;
				}
			}
		}
		// The parent check runs only when no editor has reported anything.
		if (error.getLevel() == 0) {
			error = checkParentParm();
		}
		message.setText(error.getMessage());
		if (okButton != null) {
			okButton.setEnabled(error.getLevel() != 2);
		}
	}

	/**
	 * Check parent parameter - if effectively empty, then do not allow a
	 * comment.
	 *
	 * @return ValidatorMessage
	 */
	private ValidatorMessage checkParentParm() {
		String error = null;
		if (!inherit) {
			// With one editor, "empty" means the top value is empty. With more editors, it is
			// empty only when the first two share a name and the second is blank; if any later
			// editor then has a value, that is an error.
			boolean emptyValue = editors.get(0).getValue().length() == 0;
			if (editors.size() > 1) {
				String parm1Name = editors.get(0).getParm().getName();
				String parm2Name = editors.get(1).getParm().getName();
				emptyValue = false;
				if (parm1Name.equals(parm2Name) && editors.get(1).getValue().length() == 0) {
					emptyValue = true;
					for (int i=2; i < editors.size(); i++) {
						if (editors.get(i).getValue().length() != 0) {
							error = NLS.bind(Messages.parameterEditorDialog_must_not_be_empty,parm2Name);
							break;
						}
					}
				}
			}
			if (error == null && emptyValue && comment.getText().length() != 0) {
				error = Messages.parameterEditorDialog_comment_parameter_value;
			}
		}
		if (error == null) {
			return ValidatorMessage.OKMSG;
		}
		return new ValidatorMessage(error, 2);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.parameterEditorDialog_parametor_editor);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#getShellStyle()
	 */
	@Override
	protected int getShellStyle() {
		// RESIZE is added so the scrolled editor area can be enlarged.
		return super.getShellStyle()|SWT.RESIZE;
	}
	
	// implemented for the comment only
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	@Override
	public void modifyText(ModifyEvent e) {
		// A null editor means no editor is skipped, so every editor is validated again after a
		// comment edit.
		checkOtherEditors(null, ValidatorMessage.OKMSG);
	}

}
