package com.pribevio.isz;

import java.util.Iterator;
import java.util.TreeSet;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Dialog to get required details for a broadcast message. It collects the following
 * parameters:
 *
 * <ul>
 *   <li>Broadcast type and target</li>
 *   <li>Message text</li>
 *   <li>Urgent flag</li>
 *   <li>Immediate, hold for or hold until timing</li>
 * </ul>
 *
 */
public class BroadcastDialog extends TrayDialog
implements ModifyListener {
	/** This factor is used to size the text fields for days, hours and minutes */
	private static final double TIME_SCALING = 2.5;
	/** Number of columns in the broadcast message text area, also the maximum message length */
	private static final int BROADCAST_TEXT_WIDTH = 200;
	
    private static final String TAG_APPLID = "Applid";
    private static final String TAG_BRDVAR = "Brdvar";
    private static final String TAG_GROUP = "Group";
    private static final String ATTR_NAME = "Name";
    private static final String ATTR_VAR = "Var";

    /**
     * These values are the item positions in createTypeCombo and must stay in the same order as
     * the items added there.
     */
    private static final int ALL = 0;
	private static final int APPLID = 1;
	private static final int BRDVAR = 2;
	private static final int GROUP = 3;
	private static final int LU = 4;
	private static final int PROFILE = 5;
	private static final int USERS = 6;

	private AbstractTreeNode node;
	private Button okButton;
	private Combo broadType;
	private Composite extra;
	private StackLayout stack;
	private Combo applidCombo;
	private Combo brdvarCombo;
	private Combo groupCombo;
	private Text luText;
	private Text profileText;
	private Text usersText;
	
	private Text broadcastText;
	private Button urgentTick;
	
	private Button immediateButton;
	private Button holdForButton;
	private Button holdUntilButton;
	private Text forDaysText;
	private Text forHoursText;
	private Text forMinutesText;
	private Text untilHourText;
	private Text untilMinuteText;
	
	private Label errorMessage;

	private String request;
	private SelectionListener radioListener;
	
	private int charHeight;
	private int charWidth;
	
	/**
	 * Constructor provides the parent shell, and the node required as a parm in
	 * subsequent calls.
	 * 
	 * @param parentShell the parent shell
	 * @param node the parent tree node
	 */
	public BroadcastDialog(Shell parentShell, AbstractTreeNode node) {
		super(parentShell);
		this.node = node;
		
		radioListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				radioSelect((Button)e.getSource());
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				radioSelect((Button)e.getSource());
			}
		};
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.broadcastDialog_title);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite)super.createDialogArea(parent);
		
		Composite toLine = new Composite(container, SWT.NONE);
		toLine.setLayout(new RowLayout());
		Label label = new Label(toLine, SWT.WRAP);
		label.setText(Messages.broadcastDialog_sendTo);
		broadType = createTypeCombo(toLine);
		extra = new Composite(toLine, SWT.NONE);
		stack = new StackLayout();
		extra.setLayout(stack);
		applidCombo = createApplidCombo(extra);
		brdvarCombo = createBrdvarCombo(extra);
		groupCombo = createGroupCombo(extra);
		luText = createText(extra);
		profileText = createText(extra);
		usersText = createText(extra);
		
		Label messageLabel = new Label(container, SWT.WRAP);
		messageLabel.setText(Messages.broadcastDialog_message);
		
		broadcastText = new Text(container, SWT.BORDER | SWT.SINGLE);
		// The font metrics of the message box size both this field and the time fields, so they
		// must be measured before createImmLine, createForLine and createUntilLine run.
		GC gc = new GC(broadcastText);
		FontMetrics fm = gc.getFontMetrics();
		charWidth = fm.getAverageCharWidth();
		charHeight = fm.getHeight();
		gc.dispose();
        // The field is sized for 200 average-width characters, the same figure used as the maximum
        // message length.
        broadcastText.setSize(broadcastText.computeSize(charWidth * BROADCAST_TEXT_WIDTH, charHeight));
		broadcastText.addModifyListener(this);
		broadcastText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		urgentTick = new Button(container, SWT.CHECK);
		urgentTick.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		urgentTick.setText(Messages.broadcastDialog_urgent);
		urgentTick.setSelection(false);
		
		createImmLine(container);
		createForLine(container);
		createUntilLine(container);
		
		// Error message label
		errorMessage = new Label(container, SWT.WRAP);
		errorMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// An empty string, unlike null, counts as an error, so the label starts enabled and
		// visible but blank until the first setOKStatus.
		setErrorMessage("");
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.pribevio.isz.broadcastDialog"); //$NON-NLS-1$
		setHelpAvailable(true);
		
		return container;
	}
	
	/**
	 * Create the 'Hold until hr:mm' line.
	 * 
	 * @param container the parent pane
	 */
	private void createUntilLine(Composite container) {
		// NO_RADIO_GROUP stops SWT from grouping radios within each line. Because each line holds
		// one button, radioSelect clears all three by hand to keep exactly one selected across the
		// lines.
		Composite untilLine = new Composite(container, SWT.NO_RADIO_GROUP);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		untilLine.setLayout(rowLayout);
		holdUntilButton = new Button(untilLine, SWT.RADIO);
		holdUntilButton.setText(Messages.broadcastDialog_holduntil);
		holdUntilButton.addSelectionListener(radioListener);
		untilHourText = new Text(untilLine, SWT.BORDER | SWT.SINGLE);
		untilHourText.setTextLimit(2);
        // 2.5 average characters fits the two-digit limit plus some room. For example, an 8-pixel
        // average gives a width of 20.
        int width = (int)(charWidth * TIME_SCALING);
		untilHourText.setLayoutData(new RowData(width, -1));
		untilHourText.addModifyListener(this);
		Label timeSeparator = new Label(untilLine, SWT.NONE);
		timeSeparator.setText(Messages.broadcastDialog_timeseperator);
		untilMinuteText = new Text(untilLine, SWT.BORDER | SWT.SINGLE);
		untilMinuteText.setTextLimit(2);
		untilMinuteText.setLayoutData(new RowData(width, -1));
		untilMinuteText.addModifyListener(this);
	}

	/**
	 * Create the 'Hold for dd hh:mm' line.
	 * 
	 * @param container the parent pane
	 */
	private void createForLine(Composite container) {
		Composite forLine = new Composite(container, SWT.NO_RADIO_GROUP);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		forLine.setLayout(rowLayout);
		holdForButton = new Button(forLine, SWT.RADIO);
		holdForButton.setText(Messages.broadcastDialog_holdfor);
		holdForButton.addSelectionListener(radioListener);
		forDaysText = new Text(forLine, SWT.BORDER | SWT.SINGLE);
		forDaysText.setTextLimit(2);
        int width = (int)(charWidth * TIME_SCALING);
		forDaysText.setLayoutData(new RowData(width, -1));
		forDaysText.addModifyListener(this);
		Label dayLabel = new Label(forLine, SWT.NONE);
		dayLabel.setText(Messages.broadcastDialog_days);
		forHoursText = new Text(forLine, SWT.BORDER | SWT.SINGLE);
		forHoursText.setTextLimit(2);
		forHoursText.setLayoutData(new RowData(width, -1));
		forHoursText.addModifyListener(this);
		Label hoursLabel = new Label(forLine, SWT.NONE);
		hoursLabel.setText(Messages.broadcastDialog_hours);
		forMinutesText = new Text(forLine, SWT.BORDER | SWT.SINGLE);
		forMinutesText.setTextLimit(2);
		forMinutesText.setLayoutData(new RowData(width, -1));
		forMinutesText.addModifyListener(this);
		Label minutesLabel = new Label(forLine, SWT.NONE);
		minutesLabel.setText(Messages.broadcastDialog_minutes);
	}

	/**
	 * Create the 'Immediately' line.
	 * 
	 * @param container the parent pane
	 */
	private void createImmLine(Composite container) {
        // Create the line with the 'Immediately' button
        Composite immLine = new Composite(container, SWT.NO_RADIO_GROUP);
        RowLayout rowLayout = new RowLayout();
        rowLayout.marginBottom = 0;
        immLine.setLayout(rowLayout);
        
        immediateButton = new Button(immLine, SWT.RADIO);
        immediateButton.setText(Messages.broadcastDialog_immediate);
        immediateButton.addSelectionListener(radioListener);
        // Immediate is the default timing, so a plain OK sends no hold parameters.
        immediateButton.setSelection(true);
	}
	
	/**
	 * Respond to a radio button being selected.
	 * 
	 * @param item the button selected
	 */
	private void radioSelect(Button item) {
		// Clearing all three and then setting the chosen one keeps exactly one timing option
		// selected, which okPressed depends on when it picks "for", "until" or neither.
		immediateButton.setSelection(false);
		holdForButton.setSelection(false);
		holdUntilButton.setSelection(false);
		item.setSelection(true);
	}
	
	/**
	 * Create the selection combo box.
	 * 
	 * @param parent the parent
	 * @return the combo box
	 */
	private Combo createTypeCombo(Composite parent) {
		Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.add(Messages.broadcastDialog_allusers);
		combo.add(Messages.broadcastDialog_applid);
		combo.add(Messages.broadcastDialog_brdvar);
		combo.add(Messages.broadcastDialog_group);
		combo.add(Messages.broadcastDialog_lu);
		combo.add(Messages.broadcastDialog_profile);
		combo.add(Messages.broadcastDialog_users);
		// Defaults to all users, which needs no target, so OK can enable as soon as message text
		// is present.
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
	 * Set the appropriate control on top of the stack.
	 * 
	 * @param e the selection event
	 */
	public void typeSelected(SelectionEvent e) {
		// Starting from the current top means an unknown index leaves the shown control as it is.
		// ALL clears the top control so no target field shows.
		Control top = stack.topControl;
		switch(broadType.getSelectionIndex()) {
			case ALL:
				top = null;
				break;
			case APPLID:
				top = applidCombo;
				break;
			case BRDVAR:
				top = brdvarCombo;
				break;
			case GROUP:
				top = groupCombo;
				break;
			case LU:
				top = luText;
				break;
			case PROFILE:
				top = profileText;
				break;
			case USERS:
				top = usersText;
				break;
			default:
				break;
		}
		stack.topControl = top;
		// The StackLayout only shows the new top control after the composite is laid out again.
		extra.layout();
        // The OK state depends on which target field is current, so it must be checked again after
        // the type changes.
        setOKStatus();
	}
	
	/**
	 * Create the combo box with the applids for this node.
	 * 
	 * @param parent the parent
	 * @return the combo box
	 */
	private Combo createApplidCombo(Composite parent) {
		// DROP_DOWN without READ_ONLY lets a value be typed that is not in the list.
		Combo combo = new Combo(parent, SWT.DROP_DOWN);
        // The applid list is fetched only if the user has "qapplids" authority. Otherwise the
        // combo stays empty but editable, so a name can still be typed.
        if (node.checkAuth("qapplids")) {
            Request req = new Request("qapplids?node=" + Messages.encode(node.getNode()), 8);
            req.setReportMessage(false);
            node.getConnection().runRequest(req);
            NodeList nl = req.getDoc().getElementsByTagName(TAG_APPLID);
            // The TreeSet removes duplicate names and sorts them before they fill the combo.
            TreeSet<String> applids= new TreeSet<String>();
            for (int i = 0; i < nl.getLength(); i++) {
            		Element e = (Element)nl.item(i);
            		applids.add(e.getAttribute(ATTR_NAME));
            }
            Iterator<String> i = applids.iterator();
            while (i.hasNext()) {
                combo.add(i.next());
            }
        }
        combo.addModifyListener(this);
		return combo;
	}
	
	/**
	 * Create the combo box with the brdvars for this node.
	 * 
	 * @param parent the parent
	 * @return the combo box
	 */
	private Combo createBrdvarCombo(Composite parent) {
		Combo combo = new Combo(parent, SWT.DROP_DOWN);
        if (node.checkAuth("query")) {
            Request req = new Request("query?type=brdvars&node=" + Messages.encode(node.getNode()), 8);
            req.setReportMessage(false);
            node.getConnection().runRequest(req);
            // The brdvar and group lists are added in server order, and duplicates are kept.
            NodeList nl = req.getDoc().getElementsByTagName(TAG_BRDVAR);
            for (int i = 0; i < nl.getLength(); i++) {
            		Element e = (Element)nl.item(i);
            		combo.add(e.getAttribute(ATTR_VAR));
            }
        }
        combo.addModifyListener(this);
		return combo;
	}
	
	/**
	 * Create the combo box with the groups for this node.
	 *
	 * @param parent the parent
	 * @return the combo box
	 */
	private Combo createGroupCombo(Composite parent) {
		Combo combo = new Combo(parent, SWT.DROP_DOWN);
        if (node.checkAuth("query")) {
            Request req = new Request("query?type=groups&node=" + Messages.encode(node.getNode()), 8);
            req.setReportMessage(false);
            node.getConnection().runRequest(req);
            NodeList nl = req.getDoc().getElementsByTagName(TAG_GROUP);
            for (int i = 0; i < nl.getLength(); i++) {
            		Element e = (Element)nl.item(i);
            		combo.add(e.getAttribute(ATTR_NAME));
            }
        }
        combo.addModifyListener(this);
		return combo;
	}
	
	/**
	 * Create a single-line text box.
	 * 
	 * @param parent the parent composite
	 * @return the text box
	 */
	private Text createText(Composite parent) {
		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		text.addModifyListener(this);
		return text;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBar(Composite parent) {
        Control buttonBar = super.createButtonBar(parent);
        okButton = getButton(IDialogConstants.OK_ID);
        // The OK button only exists after the superclass builds the bar, so the initial enable
        // state is set here rather than in createDialogArea.
        setOKStatus();
        return buttonBar;
    }
    
	/**
	 * Show the given error message, or disable and hide the error label if it is null.
	 * 
	 * @param message the error message, or null for none
	 */
	public void setErrorMessage(String message) {
		if (errorMessage != null && !errorMessage.isDisposed()) {
			// With no error, the label keeps a two-line blank text so its height stays reserved
			// and the layout does not jump when an error appears.
			errorMessage.setText(message == null ? " \n " : message);
			// Disable and hide the error message label if there is no error.
			boolean hasErr = message != null;
			errorMessage.setEnabled(hasErr);
			errorMessage.setVisible(hasErr);
			errorMessage.getParent().update();
		}
	}
	
	/**
	 * Get the request string built up from the user interaction.
	 * 
	 * @return the request string
	 */
	public String getRequest() {
		return request;
	}
	
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    protected void okPressed() {
    		// The request starts with "&" because the caller appends it to its own base request;
    		// only getRequest exposes it, and it stays null unless OK was pressed.
    		StringBuffer buff = new StringBuffer();
    		
    		buff.append("&text="); //$NON-NLS-1$
    		buff.append(Messages.encode(broadcastText.getText()));
    		
    		switch(broadType.getSelectionIndex()) {
    			case ALL:
    				// All users is sent as the user wildcard "*", so this case needs no target
    				// field.
    				buff.append("&user=*"); //$NON-NLS-1$
    				break;
    			case APPLID:
    				buff.append("&applid="); //$NON-NLS-1$
    				buff.append(Messages.encode(applidCombo.getText()));
    				break;
    			case BRDVAR:
    				buff.append("&brdvar="); //$NON-NLS-1$
    				buff.append(Messages.encode(brdvarCombo.getText()));
    				break;
    			case GROUP:
    				buff.append("&group="); //$NON-NLS-1$
    				buff.append(Messages.encode(groupCombo.getText()));
    				break;
    			case LU:
    				buff.append("&lu="); //$NON-NLS-1$
    				buff.append(Messages.encode(luText.getText()));
    				break;
    			case PROFILE:
    				buff.append("&profile="); //$NON-NLS-1$
    				buff.append(Messages.encode(profileText.getText()));
    				break;
    			case USERS:
    				buff.append("&user="); //$NON-NLS-1$
    				buff.append(Messages.encode(usersText.getText()));
    				break;
    			default:
    				break;
    		}
    		
    		if (urgentTick.getSelection()) {
				buff.append("&urgent=Y"); //$NON-NLS-1$
    		}
    		
        // Immediate adds no parameter; only hold-for or hold-until adds a timing parameter, and
        // radioSelect ensures at most one is selected.
        if (holdForButton.getSelection()) {
            addForParms(buff);
        }

        if (holdUntilButton.getSelection()) {
            addUntilParms(buff);
        }
        
    		request = buff.toString();
        super.okPressed();
    }
    
    /**
     * Add in the parms for the 'hold until' option.
     * 
     * @param buff buffer holding the request string
     */
    private void addUntilParms(StringBuffer buff) {
        // Gives "&hold=hh:mm", for example hour 9 and minute 5 become "&hold=09:05".
        buff.append("&hold="); //$NON-NLS-1$
        buff.append(twoDigits(untilHourText));
        buff.append(':');
        buff.append(twoDigits(untilMinuteText));
    }
    
    /**
     * Add in the parms for the 'hold for' option.
     * 
     * @param buff buffer holding the request string
     */
    private void addForParms(StringBuffer buff) {
        // Gives "&for=dd+hh:mm", for example 1 day, 2 hours and 30 minutes become "&for=01+02:30".
        buff.append("&for="); //$NON-NLS-1$
        buff.append(twoDigits(forDaysText));
        buff.append('+');
        buff.append(twoDigits(forHoursText));
        buff.append(':');
        buff.append(twoDigits(forMinutesText));
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
     */
    public void modifyText(ModifyEvent e) {
        // Typing in a hold-for or hold-until box selects its radio button, so the timing that gets
        // sent always matches the fields the user last edited.
        if (e.widget == forDaysText
        		|| e.widget == forHoursText
        		|| e.widget == forMinutesText) {
            radioSelect(holdForButton);
        }
        else if (e.widget == untilHourText
        		|| e.widget == untilMinuteText) {
            radioSelect(holdUntilButton);
        }
        setOKStatus();
    }

    /**
     * Enable OK button based on user input.
     */
	private void setOKStatus() {
		boolean enable = false;
		
		switch(broadType.getSelectionIndex()) {
			case ALL:
				enable = true;
				break;
			case APPLID:
				enable = applidCombo.getText().trim().length() > 0;
				break;
			case BRDVAR:
				enable = brdvarCombo.getText().trim().length() > 0;
				break;
			case GROUP:
				enable = groupCombo.getText().trim().length() > 0;
				break;
			case LU:
				enable = luText.getText().trim().length() > 0;
				break;
			case PROFILE:
				enable = profileText.getText().trim().length() > 0;
				break;
			case USERS:
				enable = usersText.getText().trim().length() > 0;
				break;
			default:
				break;
		}
		
		// The check uses trimmed length, so a message of only blanks keeps OK disabled, while
		// leading and trailing blanks do not count toward the 200 limit even though they are sent.
		int textLen = broadcastText.getText().trim().length();
		
		enable = enable && textLen > 0 && textLen <= BROADCAST_TEXT_WIDTH; 
		
		// okButton is null until createButtonBar runs, so this method must not be reached before
		// the button bar exists. Modify events raised while the dialog area is being built would
		// reach this line early.
		okButton.setEnabled(enable);
		
		// Only an overlong message shows an error; an empty message or missing target just keeps
		// OK disabled with no text.
		if (textLen > BROADCAST_TEXT_WIDTH) {
			setErrorMessage(Messages.messageDialog_error_tooLong);
		} else {
			setErrorMessage(null);
		}
	}

    /**
     * Utility routine to force a two-digit numeric result from a text box.
     * 
     * @param text the text box
     * @return the value, "00" if it isn't numeric
     */
    private String twoDigits(Text text) {
        int value;
        try {
            value = Integer.parseInt(text.getText());
        } catch (Exception e) {
            value = 0;
        }
        String result = Integer.toString(value);
        // Only a single character gets padded, so "5" becomes "05" and an unparseable or empty box
        // gives "00". Longer results pass through unchanged; the two-character text limit keeps
        // input to two digits, but "-5" parses to -5 and is sent as "-5".
        if (result.length() == 1) {
            result = "0" + result; //$NON-NLS-1$
        }
        return result;
    }
}
