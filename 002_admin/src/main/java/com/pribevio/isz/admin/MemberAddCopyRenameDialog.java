/*
 * Collects and checks a new member name or a new session id for an add, copy or rename, then hands
 * the typed text back to the caller. Construction stores the member, the session, the action word
 * and the session flag, and compiles the name pattern. JFace then builds the title, the input area
 * and the buttons, in that order. Each edit of the text field reruns setFunctionStatus, which uses
 * sessionValid or memberValid to set the red error label and enable the action buttons, so the
 * buttons must already exist when it runs. A button press stores the text in typedMemberName and
 * closes with that button's id as the return code.
 */
package com.pribevio.isz.admin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * Dialog for a Member Add, Copy or Rename.
 * 
 * Also used for Session Copy.
 */
public class MemberAddCopyRenameDialog extends TrayDialog implements ModifyListener {

    /**
     * Serves both as the width, in average characters, given to the text box and as the longest
     * trimmed name memberValid accepts, so a nine-character name such as ABCDEFGHI is rejected as
     * too long.
     */
    private final static int NEW_MEMBER_NAME_WIDTH = 8; //member names
    /**
     * Client ids sit above IDialogConstants.CLIENT_ID so they cannot clash with the standard OK
     * and Cancel ids; buttonPressed sets them as the return code, so callers compare the return
     * code with these.
     */
    public final static int SAVE_AND_ACTIVATE_ID = IDialogConstants.CLIENT_ID + 1;
    public final static int SAVE_ID = IDialogConstants.CLIENT_ID + 2;
    private final static String SAVE_AND_ACTIVATE_LABEL = Messages.memberAddCopyRenameDialog_save_and_activate;
    private final static String SAVE_LABEL = Messages.memberAddCopyRenameDialog_save;

    private Button okButton;
    private Button cancelButton;
    private Button saveActivateButton;
    private Button saveButton;
    private Text newItemName;

    private Label errorMessage;
    private String request;

    /**
     * Chooses every branch between the session and the member variant: title word, labels, buttons
     * and validator.
     */
    private Boolean isSession;
    private String memberType;
    private String memberName;
    private String actionType; // "Add", "Copy" or "Rename".

    /**
     * Shown only in the session-is label of a session Copy or Rename.
     */
    private String sessionID; // only for Session Copy.
    private AbstractMember abstractMember;
    /**
     * sessionValid walks this member's sessions to refuse a session number already in use.
     */
    private DDMember ddMember; // only for sessions.

    private int charHeight;
    private int charWidth;
    private String title;
    /**
     * The raw, untrimmed field text, captured on any button press before the dialog closes.
     */
    private String typedMemberName;

    private Color red;

    // max number of session ids - if amended then remember to alter reference to 4.
    private static final int MAX_SESSION = 9999;
    /**
     * A PF id is accepted only with a number from 1 to 24 after the PF prefix, so PF24 passes but
     * PF25 does not.
     */
    private static final int MAX_PFKEY = 24;

    /**
     * Built by createNamePattern from three of the configured moveable characters; memberValid
     * matches the upper-cased input against it.
     */
    private Pattern namePattern;
    private String moveableChars;
    private char curr;
    private char hash;
    private char at;

    private ParameterConfigController pcc = ParameterConfigController.getInstance();

    /**
     * Dialog constructor called for a Session Copy, a Member Add, a Member Copy, or a Member Rename.
     * 
     * @param shell
     * @param inputIsSession
     * @param inputActionType an action starting with a capital letter, eg "Add".
     * @param inputMember
     * @param inputSession
     */
    public MemberAddCopyRenameDialog(Shell shell, Boolean inputIsSession, String inputActionType, AbstractMember inputMember,
            MemberSession inputSession) {
        super(shell);

        this.abstractMember = inputMember;
        this.isSession = inputIsSession;
        this.actionType = inputActionType;
        if (inputMember != null) {
            this.memberType = this.abstractMember.getMemberType();
            this.memberName = this.abstractMember.getMemberName();
        }
        if (inputSession != null) {
            this.sessionID = inputSession.getId();
            // In this constructor a non-null session means the member must be a DDMember; the cast
            // gives sessionValid the sessions to check for duplicates.
            this.ddMember = (DDMember) this.abstractMember;
        }
        // Every constructor ends with this call, so the pattern is ready before the first
        // validation.
        createNamePattern();
    }

    /**
     * Dialog constructor called for a Session Add or a Session Copy.
     * 
     * @param shell
     * @param inputIsSession
     * @param inputActionType an action starting with a capital letter, eg "Add".
     * @param inputMember
     */
    public MemberAddCopyRenameDialog(Shell shell, Boolean inputIsSession, String inputActionType, AbstractMember inputMember) {
        super(shell);
        this.isSession = inputIsSession;
        this.actionType = inputActionType;
        this.abstractMember = inputMember;
        // Unlike the first constructor, this one reads the member's type and name unconditionally,
        // so inputMember must not be null.
        if (this.isSession) {
            this.ddMember = (DDMember) this.abstractMember;
        }
        this.memberType = this.abstractMember.getMemberType();
        this.memberName = this.abstractMember.getMemberName();

        createNamePattern();
    }

    /**
     * Gets certain "special" characters and creates the regular expression for member names.
     */
    private void createNamePattern() {
        // The moveable-characters string must hold at least nine characters, since indices 3, 7
        // and 8 are read; a shorter string throws StringIndexOutOfBoundsException.
        this.moveableChars = this.pcc.getMoveableCharacters();
        this.curr = this.moveableChars.charAt(3);
        this.hash = this.moveableChars.charAt(7);
        this.at = this.moveableChars.charAt(8);
        // The first character may be a letter, one of the three moveable characters, plus or
        // asterisk, and later characters may also be digits; so A1 matches while 1A fails on its
        // leading digit.
        this.namePattern = Pattern.compile("[A-Z" + this.curr + this.hash + this.at + "+*][A-Z0-9" + this.curr + this.hash + this.at
                + "+*]*");
    }

    /**
     * Dialog constructor called for a Member Add.
     * 
     * @param shell
     * @param inputIsSession
     * @param inputActionType an action starting with a capital letter, eg "Add".
     * @param inputMemberType
     */
    public MemberAddCopyRenameDialog(Shell shell, Boolean inputIsSession, String inputActionType, String inputMemberType) {
        // Only the type is known here, so memberName and ddMember stay null; createDialogArea
        // reads memberName only for Copy, Rename or session Add.
        super(shell);
        this.isSession = inputIsSession;
        this.actionType = inputActionType;
        this.memberType = inputMemberType;

        createNamePattern();
    }

    /**
     * Method to configure new shell
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        String item;
        if (this.isSession) {
            item = Messages.memberAddCopyRenameDialog_session;
        } else {
            item = Messages.memberAddCopyRenameDialog_member;
        }
        // The bound title combines the translated action word with the session or member word.
        this.title = NLS.bind(Messages.memberAddCopyRenameDialog_title, this.translateAction(this.actionType), item);

        newShell.setText(this.title);

    }

    /**
     * create dialog area
     */
    protected Control createDialogArea(Composite parent) {

        Composite container = (Composite) super.createDialogArea(parent);

        Composite toLine = new Composite(container, SWT.NONE);
        toLine.setLayout(new RowLayout());

        // A system colour belongs to the display, so it is not disposed when the dialog closes.
        this.red = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay().getSystemColor(SWT.COLOR_RED);

        new Label(container, SWT.WRAP).setText(NLS.bind(Messages.memberAddCopyRenameDialog_type, this.memberType.toUpperCase()));

        // Because && binds tighter than ||, the current-name label appears for any Copy, any
        // Rename, or an Add of a session; the session-id label appears only for a session Copy or
        // Rename.
        if ("Copy".equals(this.actionType) || "Rename".equals(this.actionType) || "Add".equals(this.actionType) && this.isSession) {
            new Label(container, SWT.WRAP).setText(NLS.bind(Messages.memberAddCopyRenameDialog_name, this.memberName.toUpperCase()));
            if ("Copy".equals(this.actionType) && this.isSession || "Rename".equals(this.actionType) && this.isSession) {
                new Label(container, SWT.WRAP).setText(NLS.bind(Messages.memberAddCopyRenameDialog_session_is, this.sessionID));
            }
        }
        new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);

        if (this.isSession) {
            new Label(container, SWT.WRAP).setText(Messages.memberAddCopyRenameDialog_new_session_id);
        } else {
            new Label(container, SWT.WRAP).setText(Messages.memberAddCopyRenameDialog_new_member_name);
        }

        this.newItemName = new Text(container, SWT.BORDER | SWT.SINGLE);

        // The GC only measures the text field's font and is disposed straight after, as it holds
        // an operating-system resource.
        GC gc = new GC(this.newItemName);
        FontMetrics fm = gc.getFontMetrics();

        this.charWidth = fm.getAverageCharWidth();
        this.charHeight = fm.getHeight();
        gc.dispose();

        // this line should adjust size of Text box to NEW_MEMBER_NAME_WIDTH characters and one line high.
        this.newItemName.setSize(this.newItemName.computeSize(NEW_MEMBER_NAME_WIDTH * this.charWidth, this.charHeight));

        this.newItemName.addModifyListener(this);

        this.newItemName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        this.errorMessage = new Label(container, SWT.WRAP);
        this.errorMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.errorMessage.setForeground(this.red);
        // An empty string counts as a message, so the label starts visible but blank; the first
        // setFunctionStatus call then decides its state.
        setErrorMessage("");

        String memSessType = Messages.memberAddCopyRenameDialog_member;
        if (this.isSession) {
            memSessType = Messages.memberAddCopyRenameDialog_session;
        }

        // Builds a help id such as "com.pribevio.isz.admin.memberCopy" + type + "Dialog", so the
        // wording must match the help contexts.
        String helpTag = new StringBuilder("com.pribevio.isz.admin.member").append(this.actionType).append(memSessType)
                .append("Dialog").toString();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpTag);
        setHelpAvailable(true);

        return container;
    }

    protected Control createButtonBar(Composite parent) {
        return super.createButtonBar(parent);
    }

    protected void createButtonsForButtonBar(Composite parent) {

        if (this.isSession) {
            // For sessions OK is the default button; for members Save and activate is.
            this.okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
            this.cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        } else {
            this.saveActivateButton = createButton(parent, SAVE_AND_ACTIVATE_ID, SAVE_AND_ACTIVATE_LABEL, true);
            this.saveButton = createButton(parent, SAVE_ID, SAVE_LABEL, false);
            this.cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }

        // Runs once with the field still empty, so OK or both save buttons start disabled until
        // valid input is typed.
        setFunctionStatus();
    }

    /**
     * Null hides and disables the label while leaving a two-line blank text, so the label keeps
     * its height; any other value, even an empty one, shows it. The null and disposed checks let
     * this run before the dialog area exists or after it is gone, and update repaints the parent
     * at once.
     */
    public void setErrorMessage(String message) {

        if ((this.errorMessage != null) && !this.errorMessage.isDisposed()) {
            this.errorMessage.setText(message == null ? " \n " : message);
            boolean hasErr = message != null;
            this.errorMessage.setEnabled(hasErr);
            this.errorMessage.setVisible(hasErr);
            this.errorMessage.getParent().update();
        }

    }

    public String getRequest() {
        return this.request;
    }

    public String getTypedMemberName() {
        return this.typedMemberName;
    }

    /**
     * Left empty so that only buttonPressed decides closing; it calls the inherited okPressed
     * itself for the OK id.
     */
    @Override
    protected void okPressed() {
        // do nothing, overide default OK behaviour
    }

    @Override
    protected void buttonPressed(int buttonId) {

        if (buttonId == IDialogConstants.OK_ID) {
            // Read before super.okPressed closes the dialog, since the text widget is disposed
            // with it.
            this.typedMemberName = this.newItemName.getText();
            super.okPressed();
        } else {
            this.typedMemberName = this.newItemName.getText();
            // JFace handles Cancel here but does nothing for the two save ids, so the return code
            // is set to the pressed id and the dialog is closed explicitly.
            super.buttonPressed(buttonId);
            this.setReturnCode(buttonId);
            close();
        }

    }

    public void modifyText(ModifyEvent e) {
        setFunctionStatus();
    }

    /**
     * Set function status.
     * 
     * Enable or disable functions depending on the input validity
     */
    private void setFunctionStatus() {
        boolean enable = true;

        // Clearing first means each validator only has to report failures; Cancel stays enabled
        // whatever the input.
        setErrorMessage(null);

        this.cancelButton.setEnabled(true);

        if (this.isSession) {
            enable = sessionValid(this.newItemName.getText());
            this.okButton.setEnabled(enable);
        } else {
            enable = memberValid(this.newItemName.getText());
            this.saveActivateButton.setEnabled(enable);
            this.saveButton.setEnabled(enable);
        }
    }

    /**
     * memberValid - method to validate member name input and enable buttons
     * 
     * @param text - Member Name entered
     * @return value true or false indicating whether dialogue should be enabled or not
     */
    private boolean memberValid(String text) {
        boolean enable = true;

        // Length is measured on the trimmed text but the pattern below is matched on the untrimmed
        // text, so "AB " passes the length and duplicate checks and then fails as an invalid
        // character.
        int newMemberNameLen = text.trim().length();

        // Empty input just disables the buttons without a message.
        if (newMemberNameLen == 0) {
            enable = false;
            setErrorMessage(null);
            return enable;
        } else if (newMemberNameLen > NEW_MEMBER_NAME_WIDTH) {
            setErrorMessage(Messages.memberAddCopyRenameDialog_input_too_long);
            enable = false;
            return enable;
        }

        ModelController modelController = ModelController.getInstance();

        // A name that checkMemberArray reports as present for this member type blocks the save
        // before the character check runs.
        boolean memberPresent = modelController.checkMemberArray(this.memberType, this.newItemName.getText().trim());
        if (memberPresent) {
            setErrorMessage(Messages.memberAddCopyRenameDialog_member_already_exists);
            enable = false;
            return enable;
        }

        // Upper-casing first lets lower-case input such as ab1 match as AB1.
        Matcher m = this.namePattern.matcher(text.toUpperCase());

        if (!m.matches()) {
            setErrorMessage(Messages.memberAddCopyRenameDialog_character_invalid);
            enable = false;
        }

        return enable;
    }

    /**
     * SessionValid - method to validate session name input and enable buttons
     * 
     * @param text - Copy Session Name entered
     * @return value true or false indicating whether dialogue should be enabled or not
     */
    private boolean sessionValid(String text) {
        boolean enable = true;

        // Empty input disables OK and shows the blank error label.
        if (text.length() == 0) {
            setErrorMessage("");
            enable = false;
            return enable;
        }

        String msg = null;
        int number = 0;

        // A five-character id such as 12345 is rejected even though parsing continues below, since
        // every failure uses the same message.
        if (text.length() > 4) {
            msg = Messages.memberAddCopyRenameDialog_invalid_session_id;
        }

        // The prefix is tested case-insensitively, so pf3 is read as key 3.
        if (text.toUpperCase().startsWith("PF")) {
            String pfNum = text.substring(2);

            try {
                number = Integer.parseInt(pfNum);

                if ((number < 1) || (number > MAX_PFKEY)) {
                    msg = Messages.memberAddCopyRenameDialog_invalid_session_id;
                }
            } catch (NumberFormatException e) {
                msg = Messages.memberAddCopyRenameDialog_invalid_session_id;
            }
        } else {
            try {
                number = Integer.parseInt(text);

                // Plain ids must parse to 1 through 9999, so 0 is rejected.
                if ((number < 1) || (number > MAX_SESSION)) {
                    msg = Messages.memberAddCopyRenameDialog_invalid_session_id;
                }
            } catch (NumberFormatException e) {
                msg = Messages.memberAddCopyRenameDialog_invalid_session_id;
            }
        }

        // PF keys and plain numbers share one number space, as a PF session's sessNum is its key
        // number; typing 3 is refused as a duplicate when PF3 exists.
        if (msg == null) {
            for (MemberSession sess : this.ddMember.getSessions()) {
                if (number == sess.getSessNum()) {
                    msg = Messages.memberAddCopyRenameDialog_duplicate_session_number;
                    break;
                }
            }
        }

        // A null message here hides the label, so valid input clears any earlier error.
        setErrorMessage(msg);

        if (msg != null) {
            enable = false;
        }

        return enable;
    }

    /**
     * Matches case-insensitively, unlike the exact "Copy", "Rename" and "Add" checks in
     * createDialogArea; any other word yields null.
     */
    private String translateAction(String action) {
        if ("Add".equalsIgnoreCase(action)) {
            return Messages.memberAddCopyRenameDialog_add;
        } else if ("Copy".equalsIgnoreCase(action)) {
            return Messages.memberAddCopyRenameDialog_copy;
        } else if ("Rename".equalsIgnoreCase(action)) {
            return Messages.memberAddCopyRenameDialog_rename;
        }
        // Should not get here.
        return null;
    }
}
