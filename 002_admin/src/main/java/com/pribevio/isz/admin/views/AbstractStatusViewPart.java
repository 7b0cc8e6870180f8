package com.pribevio.isz.admin.views;

import com.pribevio.isz.Activator;
import com.pribevio.isz.ConnectionManager;
import com.pribevio.isz.IStatusListener;
import com.pribevio.isz.ISwitchSysplexListener;
import com.pribevio.isz.admin.AbstractMember;
import com.pribevio.isz.admin.IModelListener;
import com.pribevio.isz.admin.MessageDisplayDialog;
import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ModelController;
import com.pribevio.isz.admin.ModelParameters;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.part.ViewPart;

/**
 * Base view that listens for model changes, status changes and sysplex switches; the constructor
 * registers it with all three sources and dispose() removes it.
 */
public abstract class AbstractStatusViewPart extends ViewPart implements IModelListener, IStatusListener, ISwitchSysplexListener {
	
	private String id;
	private boolean viewIndicator;
	private ConnectionManager conMan;
	
	public AbstractStatusViewPart(String id)
	{
		super();
		viewIndicator = false;
		conMan = ConnectionManager.getInstance();
		this.id = id;
		
		// Registration happens at construction, so each instance stays listed until dispose()
		// runs.
		ModelController modelController = ModelController.getInstance();
		modelController.addModelListener(this);
		conMan.addSwitchSysplexListener(this);
		Activator plugin = Activator.getDefault();
		plugin.addStatusListener(this);
		
	}
	
	/**
	 * @return the viewIndicator
	 */
	public boolean getViewIndicator() {
		return viewIndicator;
	}

	/**
	 * @param newInd the new indicator
	 */
	public void setViewIndicator(boolean newInd) {
		viewIndicator = newInd;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	
	/**
	 * Only passes the configuration through to ViewPart.
	 */
	@Override
	public void setInitializationData(IConfigurationElement config, final String propertyName, final Object data)
	{
		super.setInitializationData(config, propertyName, data);
	}
	
	/*
	 * Set the status line message
	 */
	public void updateStatus(Image image, String status)
	{
		// Returns quietly if the view has no site yet, so a call made before the view is placed
		// changes nothing.
		IViewSite vs = getViewSite();
		//this should never happen, but just in case
		if(vs == null)
		{
			return;
		}
		getViewSite().getActionBars().getStatusLineManager().setMessage(image, status);
	}
	
	/** wildCardMatch function is used in filter and search functions.
	 * Basically it does wildcard search, where * in the filter matches any characters.
	 *  
	 * @param inputText text string to be searched
	 * @param filter searching text for filter and search function
	 * @return true if success, otherwise false. 
	 */
	public static boolean wildCardMatch(String inputText, String filter)
	{
		// Matching is case-insensitive because both text and filter are upper-cased. Example:
		// "AB*Z" splits into "AB" and "Z" and matches "ABCZ".
		StringBuffer text = new StringBuffer();
		text.append(inputText.toUpperCase());
		
		String trimFilter = filter.trim();
		
		// A filter that is empty after trimming matches nothing.
		if(com.pribevio.isz.admin.Activator.valuePresent(trimFilter))
		{
			
		}
		else
		{
			return false;
		}
		
		// split drops trailing empty strings, so "*" or "**" gives an empty array.
		String[] cards = trimFilter.toUpperCase().split("\\*");
		
		// a filter made only of * matches everything
		if(cards.length == 0)
		{
			return true;
		}
		
		// the first part of the filter must match the start of the text
		if(!trimFilter.startsWith("\\*"))
		{
			if(cards[0].length() > text.length())
			{
				return false;
			}
			if(!cards[0].equalsIgnoreCase(text.substring(0, cards[0].length())))
			{
				return false;
			}
		}
		
		// Each part must be found in order; the text is cut just past each match, so later parts
		// are searched only after earlier ones.
		for(String card : cards)
		{
			int idx = text.indexOf(card);
			if(idx == -1)
			{
				return false;
			}
			String remaining = text.substring(idx + card.length());
			text.delete(0, text.length());
			text.append(remaining);
			text.trimToSize();
		}
		
		// filter ending with * is valid
		if('*' == trimFilter.charAt(trimFilter.length()-1))
		{
			return true;
		}
		// if the last part of filter text is match to the last part of input text, also valid!
		// A filter without * must match the whole text, so nothing may follow its only part.
		if(cards[cards.length-1].equalsIgnoreCase(inputText.substring(inputText.length()-cards[cards.length-1].length()))
				&& (cards.length > 1 || text.length() == 0))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Shows a warning that the member was updated elsewhere; a null member shows nothing.
	 */
	public void openCloseViewsDialog(AbstractMember inputMember, Shell shell)
	{
		if(null == inputMember)
		{
			return;
		}
		
		String[] textBodyLinesArray = new String[5];
		String header = Messages.abstractStatusViewPart_warning;
		textBodyLinesArray[0] = NLS.bind(Messages.abstractStatusViewPart_type, inputMember.getMemberType().toUpperCase());
		textBodyLinesArray[1] = NLS.bind(Messages.abstractStatusViewPart_name, inputMember.getMemberName());
		textBodyLinesArray[2] = " "; //$NON-NLS-1$
		textBodyLinesArray[3] = Messages.abstractStatusViewPart_member_updated_by_another;
		textBodyLinesArray[4] = " "; //$NON-NLS-1$
		new MessageDisplayDialog(shell, header, false, textBodyLinesArray, null);
	}
	
	/**
	 * Undoes the constructor's registrations; the plugin can be null during shutdown, so that
	 * check comes first.
	 */
	public void dispose()
	{
		ModelController modelController = ModelController.getInstance();
		modelController.removeModelListener(this);
		conMan.removeSwitchSysplexListener(this);
		Activator plugin = Activator.getDefault();
		if(plugin != null)
		{
			plugin.removeStatusListener(this);
		}
	}
	
	@Override
	public void checkModelChanged(ModelParameters inputMP, String inputType)
	{
		// A "reset" command type clears the "* " marker; every other command type sets it.
		boolean indicatorOn = true;

		if("reset".equals(inputMP.getCommandType())) //$NON-NLS-1$
		{
			indicatorOn = false;
		}
		
		
		// Only "change" commands whose type matches, ignoring case, alter the title.
		if("change".equals(inputMP.getCommand()) && inputType.equalsIgnoreCase(inputMP.getType())) //$NON-NLS-1$
		{
			String title = this.getPartName();
			this.setPartName(togglePartNameIndicator(title, indicatorOn));
			
		}
	}
	
	@Override
	public void checkModelChanged(ModelParameters inputMP, AbstractMember member)
	{
		boolean indicatorOn = true;

		if("reset".equals(inputMP.getCommandType())) //$NON-NLS-1$
		{
			indicatorOn = false;
		}
		
		// Besides the type, the member name must match, ignoring case.
		if("change".equals(inputMP.getCommand()) && member.getMemberType().equalsIgnoreCase(inputMP.getType()) //$NON-NLS-1$
				&& member.getMemberName().equalsIgnoreCase(inputMP.getMemberName()))
		{
			String title = this.getPartName();
			this.setPartName(togglePartNameIndicator(title, indicatorOn));
			
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pribevio.isz.IStatusListener#setIndicator(boolean)
	 */
	@Override
	public void setIndicator(boolean indicatorOn)
	{
		String title = this.getPartName();
		this.setPartName(togglePartNameIndicator(title, indicatorOn));
	}
	
	/**
	 * Strips any leading "* " first, so repeated calls never stack markers. Example: "* View" with
	 * toggle on stays "* View", and with toggle off becomes "View".
	 */
	public String togglePartNameIndicator(String name, boolean toggle)
	{
		String s = name;
		if(name.startsWith("* ")) //$NON-NLS-1$
		{
			s = name.substring(2);
		}
		if(toggle)
		{
			s = new StringBuilder("* ").append(s).toString(); //$NON-NLS-1$
		}
		
		return s;
	}
	
	@Override
	public void sysplexSwitched(int command)
	{
		// the sysplex has been switched, so close this view
		if(ConnectionManager.CONMAN_SWITCH == command)
		{
            dispose();
            IWorkbenchPage page = Workbench.getInstance().getActiveWorkbenchWindow().getActivePage();
            page.hideView(this);
		}

	}

	@Override
	public int getListenerType()
	{
		return ConnectionManager.CONMAN_VIEW;
	}

}
