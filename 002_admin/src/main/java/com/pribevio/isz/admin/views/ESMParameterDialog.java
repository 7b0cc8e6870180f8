/*
 * Dialog that shows the value the external security manager assigns to one parameter for a user
 * id. The user id is the member name of the top-level parameter. A name with * or + counts as
 * generic, so the header adds a field where a concrete id is typed and checked against a pattern
 * built from that name. userChanged validates the id, sends an OLAGET request to the currently
 * selected node and fills the value label or the red message line. createDialogArea runs
 * userChanged once with the member name.
 */
package com.pribevio.isz.admin.views;

import com.pribevio.isz.ConnectionManager;
import com.pribevio.isz.ISMNode;
import com.pribevio.isz.Request;
import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.Parameter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ESMParameterDialog extends TrayDialog
{
	/**
	 * After construction this holds the top-level parameter, not the one passed in.
	 */
	private Parameter parm;
	private Label message;
	private Color red;
	private String userId;
	private Text fullUser;
	private Label value;
	/**
	 * True when the member name contains * or +; decides whether the full user id field and
	 * pattern check exist.
	 */
	private boolean generic;
	/**
	 * Set in createHeader only for generic names; isValid uses it.
	 */
	private String regex;
	/**
	 * Assigned in configureShell, which JFace calls before createDialogArea, so it is set when
	 * userChanged first checks it.
	 */
	private Shell shell;

	private ConnectionManager conMan = ConnectionManager.getInstance();
	private ISMNode node;
	
	public ESMParameterDialog(Shell shell, Parameter parameter)
	{
		super(shell);
		red = shell.getDisplay().getSystemColor(SWT.COLOR_RED);
		this.parm = parameter;
		// Climb to the root parameter, since the member name and ESM query belong to it.
		while(parm.getParentParameter() != null)
			parm = parm.getParentParameter();
		userId = parm.getMember().getMemberName();
		generic = (userId.contains("*") || userId.contains("+")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		newShell.setText(Messages.esmParameterDialog_ESM_assigned_parameter);
		this.shell = newShell;
	}

	@Override
	protected int getShellStyle() 
	{
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) 
	{	
		// only a Close button
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.esmParameterDialog_close, false);				
	}

	/*
	 * Create the overall dialog
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{		
		Composite composite = (Composite)super.createDialogArea(parent);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		
		createHeader(composite);
		
		value = new Label(composite,SWT.NULL);
		GridDataFactory.fillDefaults().span(2,1).applyTo(value);
		
		createMessageLine(composite);

		// Help context id built from the parameter name: a parameter named P gives
		// com.pribevio.isz.admin.parameterPhelp.
		String contextHelpID = "com.pribevio.isz.admin.parameter"+parm.getName()+"help"; //$NON-NLS-1$ //$NON-NLS-2$
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, contextHelpID);
	    setHelpAvailable(true);
	    
		dialogArea = composite;
		
		// First lookup with the member name itself. For a generic name such as AB* this fails the
		// alphanumeric check, so the message line asks for a non-generic id.
		userChanged(userId);
		
		return composite;
	}
	
	private void createHeader(Composite parent)
	{
		GridDataFactory rightAlign = GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER);
		Label label = new Label(parent,SWT.NULL);
		label.setText(Messages.esmParameterDialog_type);
		rightAlign.applyTo(label);
		label = new Label(parent, SWT.NULL);
		label.setText(parm.getMember().getMemberType().toUpperCase());
		
		label = new Label(parent,SWT.NULL);
		label.setText(Messages.esmParameterDialog_member);
		rightAlign.applyTo(label);
		label = new Label(parent, SWT.NULL);
		label.setText(parm.getMember().getMemberName());
		
		label = new Label(parent,SWT.NULL);
		label.setText(Messages.esmParameterDialog_parameter);
		rightAlign.applyTo(label);
		label = new Label(parent, SWT.NULL);
		label.setText(parm.getName());
		
		if(generic)
		{
			// + becomes any one character and * any run; AB+C* gives the pattern AB.C.*.
			regex = userId.replace('+','.');
			regex = regex.replace("*",".*"); //$NON-NLS-1$ //$NON-NLS-2$

			label = new Label(parent,SWT.NULL);
			label.setText(Messages.esmParameterDialog_full_user_id);
			rightAlign.applyTo(label);

			fullUser = new Text(parent, SWT.BORDER);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(fullUser);
			fullUser.setText(userId);
			// DefaultSelection fires on Enter. The text is upper-cased before being checked and
			// looked up.
			fullUser.addListener(SWT.DefaultSelection, new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					fullUser.setText(fullUser.getText().toUpperCase());
					userChanged(fullUser.getText());
				}
			});
		}

		label = new Label(parent,SWT.SEPARATOR|SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().span(2,1).applyTo(label);
	}
	
	private void createMessageLine(Composite parent)
	{
		message = new Label(parent,SWT.NULL);
		GridDataFactory.fillDefaults().span(2,1).applyTo(message);
		message.setForeground(red);
		message.setText(""); //$NON-NLS-1$
	}

	/**
	 * Clears both labels, then checks a generic id before any request. A failed check skips the
	 * lookup, and any error text goes to the message line.
	 */
	private void userChanged(String user)
	{
		message.setText(""); //$NON-NLS-1$
		value.setText(""); //$NON-NLS-1$
		String msg = null;
		if(generic)
		{
			msg = isValid(user);
		}
		if(msg == null)
		{
			msg = readESMValue(user);
		}
		if(msg != null)
		{
			message.setText(msg);
		}
		// The shell is not yet visible during createDialogArea, so packing happens only on later
		// lookups, fitting multi-line values or messages.
		if(shell.isVisible())
		{
			shell.pack();
		}
	}
	
	/**
	 * Checks run in order and the first failure wins. With pattern AB.C.*, ABXC12 passes,
	 * ABXC12345 fails on length (9 > 8), and AB*C fails the alphanumeric test.
	 */
	public String isValid(String fullName)
	{
		String msg = null;
		if(!fullName.matches("[a-zA-Z0-9]*")) //$NON-NLS-1$
		{
			msg = Messages.esmParameterDialog_please_enter_non_generic;
		}
		else if(!fullName.matches(regex))
		{
			msg = NLS.bind(Messages.esmParameterDialog_user_id_does_not_match, userId);
		}
		else if(fullName.length() > 8)
		{
			msg = Messages.esmParameterDialog_user_id_too_long;
		}
		return msg;
	}
	
	private String readESMValue(String user)
	{
		String error = null;
		// The user id goes through Messages.encode before being placed in the query string.
		String query = new StringBuilder("OLAGET?SF=GetESMValues&USERID=").append(Messages.encode(user)).toString(); //$NON-NLS-1$
		Request req = new Request(query, Request.REQ_COMMAND);
		
		this.node = conMan.getCurrentSelectedNode();
		// With no selected node the request is not sent; a null reply document then yields the
		// no-reply message.
		if(this.node != null)
			this.node.getConnection().runRequest(req);
		Document doc = req.getDoc();
		if(doc == null)
			return Messages.esmParameterDialog_no_reply_received;

		// Exactly one ESMdata element means success; any other count is handed to analyseRC for
		// the return code.
		NodeList nl = doc.getElementsByTagName("ESMdata"); //$NON-NLS-1$
		if(nl.getLength() != 1)
		{
			error = analyseRC(doc,user);
		}
		else
		{
			Element el = (Element)nl.item(0);
			// The attribute named after the parameter holds comma-separated values shown one per
			// line: A,B,C becomes A, B and C on three lines.
			String[] values = el.getAttribute(parm.getName()).split(","); //$NON-NLS-1$
			int k = values.length;
			// An attribute made only of commas splits to an empty array, leaving the value label
			// blank.
			if(k > 0)
			{
				StringBuilder sb = new StringBuilder(values[0]);
				for(int x = 1 ; x < k ; ++x)
					sb.append("\n").append(values[x]); //$NON-NLS-1$
				value.setText(Messages.esmParameterDialog_ESM_assigned_value+" "+sb.toString()); //$NON-NLS-1$
			}
		}
		return error;
	}

	private String analyseRC(Document doc, String user)
	{
		// Needs exactly one Retcode element. Code 4 means an unknown user; any other code gives
		// the generic request-failed message.
		NodeList nl = doc.getElementsByTagName("Retcode"); //$NON-NLS-1$
		if(nl.getLength() != 1)
			return Messages.esmParameterDialog_retcode_not_found;
		
		String retCode = ((Element)nl.item(0)).getTextContent();
		if("4".equals(retCode)) //$NON-NLS-1$
			return NLS.bind(Messages.esmParameterDialog_user_not_known, user);
		else
			return Messages.esmParameterDialog_getESMValues_request_returned_0;
	}

}
