package com.pribevio.isz.admin;

import com.pribevio.isz.ConnectionManager;
import com.pribevio.isz.IResponseListener;
import com.pribevio.isz.ISMNode;
import com.pribevio.isz.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The sessions of a user as analysed by the server, with the user's own priorities and autostart
 * settings, which are kept in the member parameters SESSPRI and SESSAUTOS (comma-separated session
 * ids: in priority order, and the user's autostart choices, "-id" for off).
 */
public class AnalysedSessionList implements IResponseListener
{
	private ISessionsListener listener;
	private DDMember member;
	private String name;
	private String readDate;
	private AnalysedSession[] sessions = new AnalysedSession[0];

	public AnalysedSessionList(ISessionsListener listener, DDMember member)
	{
		this.listener = listener;
		this.member = member;
		name = member.getMemberName();
		// A generic user ("*" or "+" in the name) is analysed for a discrete user id that matches it.
		if (name.contains("*") || name.contains("+")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			GenericUserSessionDialog dialog = new GenericUserSessionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					member, name.replace('+', '.').replace("*", ".*")); //$NON-NLS-1$ //$NON-NLS-2$
			if (dialog.open() != Window.OK)
			{
				// Cancelled: the listener is told and no sessions are fetched.
				listener.genericUserProcessed(0);
				return;
			}
			// The chosen id is upper-cased before it is sent and shown.
			name = dialog.getTypedMemberName().toUpperCase();
			listener.setViewPart(NLS.bind(Messages.userSessionsView_sessions, member.getMemberType().toUpperCase(),
					member.getMemberName() + " (" + name + ")")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		fetchSessions();
	}

	/**
	 * Asks the server for the analysed sessions; the reply comes back through handleResponse.
	 */
	public void fetchSessions()
	{
		// The user id is encoded, as it goes into the request's query.
		Request req = new Request("OLAGET?SF=GetUserSessions&USERID=" + Messages.encode(name), Request.REQ_COMMAND); //$NON-NLS-1$
		ISMNode node = ConnectionManager.getInstance().getCurrentSelectedNode();
		// With no node selected nothing is sent and the listener hears nothing.
		if (node != null)
		{
			node.getConnection().asyncRequest(req, this);
		}
	}

	@Override
	public void handleResponse(Request req)
	{
		String error = req.getError();
		if (error == null)
		{
			List<AnalysedSession> list = new ArrayList<AnalysedSession>();
			// "*" returns every element at any depth, in document order, so Session and Key
			// elements are both found wherever they sit.
			NodeList nl = req.getDoc().getElementsByTagName("*"); //$NON-NLS-1$
			for (int i = 0; i < nl.getLength(); i++)
			{
				Element el = (Element) nl.item(i);
				if ("Session".equals(el.getTagName()) || "Key".equals(el.getTagName())) //$NON-NLS-1$ //$NON-NLS-2$
				{
					list.add(new AnalysedSession(el));
				}
			}
			sessions = list.toArray(new AnalysedSession[list.size()]);
			// The member's priorities and autostart choices are laid over each new list of
			// sessions.
			fillPriorities();
			fillAutoStart();
			readDate = SimpleDateFormat.getDateInstance().format(new Date());
		}
		else if (req.getDoc() != null)
		{
			// Return code 4 means the user is not known.
			NodeList nl = req.getDoc().getElementsByTagName("Retcode"); //$NON-NLS-1$
			if (nl.getLength() == 1 && "4".equals(nl.item(0).getTextContent())) //$NON-NLS-1$
			{
				error = Messages.analysedSessionList_user_not_known_to_ESM;
			}
		}
		// Called with null on success, otherwise with the error text.
		listener.sessionsChanged(error);
	}

	public AnalysedSession[] getSessions()
	{
		return sessions;
	}

	public String getReadDate()
	{
		return readDate;
	}

	public String getName()
	{
		return name;
	}

	public void applyUserPriority()
	{
		// Priorities run from 1 without gaps, so each id goes to its priority's slot.
		String[] ids = new String[sessions.length];
		for (AnalysedSession as : sessions)
		{
			if (as.getUserPriority() > 0)
			{
				ids[as.getUserPriority() - 1] = as.getId();
			}
		}
		setValue("SESSPRI", join(ids)); //$NON-NLS-1$
	}

	public void applyAutoStart()
	{
		// Only the user's own choices are kept, once per shown session id: "id" starts the session,
		// "-id" does not; a session left at its default is not listed.
		List<String> ids = new ArrayList<String>();
		for (AnalysedSession as : sessions)
		{
			Boolean auto = as.getUserAutoStart();
			// Sessions with a reason are left out, and an id already listed, on or off, is not
			// listed again.
			if (auto != null && as.getReason() == null && !ids.contains(as.getId()) && !ids.contains("-" + as.getId())) //$NON-NLS-1$
			{
				ids.add(auto.booleanValue() ? as.getId() : "-" + as.getId()); //$NON-NLS-1$
			}
		}
		setValue("SESSAUTOS", join(ids.toArray(new String[ids.size()]))); //$NON-NLS-1$
	}

	public void resetPriorities()
	{
		// Null puts back the value last read or saved before the priorities are filled again.
		setValue("SESSPRI", null); //$NON-NLS-1$
		fillPriorities();
	}

	public void resetAutostart()
	{
		setValue("SESSAUTOS", null); //$NON-NLS-1$
		fillAutoStart();
	}

	private void fillPriorities()
	{
		for (AnalysedSession as : sessions)
		{
			// Everything is cleared first, so sessions not named in SESSPRI end at 0.
			as.setUserPriority(0);
		}
		int priority = 0;
		// Priorities count only ids that match a session, so "B,X,A" on sessions A and B gives B 1
		// and A 2.
		for (String id : getValue("SESSPRI").split(",")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			for (AnalysedSession as : sessions)
			{
				// A repeated id goes to the next session with that id that has no priority yet.
				if (as.getUserPriority() == 0 && as.getId().equals(id))
				{
					as.setUserPriority(++priority);
					break;
				}
			}
		}
	}

	private void fillAutoStart()
	{
		List<String> ids = Arrays.asList(getValue("SESSAUTOS").split(",")); //$NON-NLS-1$ //$NON-NLS-2$
		for (AnalysedSession as : sessions)
		{
			// A plain id means on and "-id" off; with neither the session keeps its default
			// (null); a plain id wins if both are listed.
			as.setUserAutoStart(ids.contains(as.getId()) ? Boolean.TRUE : ids.contains("-" + as.getId()) ? Boolean.FALSE : null); //$NON-NLS-1$
		}
	}

	private static String join(String[] ids)
	{
		StringBuilder sb = new StringBuilder();
		for (String id : ids)
		{
			if (id != null)
			{
				// Commas only between ids, and null entries are skipped.
				sb.append(sb.length() == 0 ? "" : ",").append(id); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return sb.toString();
	}

	private Parameter getParameter(String parmName)
	{
		// Searched in this order, case-insensitively; the first match wins.
		for (Parameter[] parms : new Parameter[][] {member.getSpecificParmsArray(), member.getCommonEnduserParmsArray(), member.getCommonSessionParmsArray()})
		{
			for (Parameter parm : parms)
			{
				if (parmName.equalsIgnoreCase(parm.getName()))
				{
					return parm;
				}
			}
		}
		return null;
	}

	private String getValue(String parmName)
	{
		Parameter parm = getParameter(parmName);
		// A parameter the member lacks reads as an empty string.
		return parm == null ? "" : parm.getCacheValue(); //$NON-NLS-1$
	}

	/**
	 * Sets the member parameter and marks the member changed, as the parameter editor does; a null
	 * value goes back to the value last read or saved.
	 */
	private void setValue(String parmName, String value)
	{
		Parameter parm = getParameter(parmName);
		// A parameter the member lacks is left unset.
		if (parm != null)
		{
			String newValue = value == null ? parm.getOriginalValue() : value;
			parm.setCacheValue(newValue);
			// Also set as the cancel value, so a cancel does not undo it.
			parm.setCancelValue(newValue);
			parm.setChangeFlags();
			parm.informParentItem(parm.isChanged());
		}
	}
}
