package com.pribevio.isz.admin;

import com.pribevio.isz.ConnectionManager;
import com.pribevio.isz.ISMNode;
import com.pribevio.isz.PostRequest;

import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class AbstractMember extends AbstractListItem {
	
	// Variables and constants for the members XML file.
	private static final String ATTR_CRUSER = "Cruser";
	private static final String ATTR_CRDATE = "Crdate";
	private static final String ATTR_CRTIME = "Crtime";
	private static final String ATTR_AMENDUSER = "Amenduser";
	private static final String ATTR_AMENDDATE = "Amenddate";
	private static final String ATTR_AMENDTIME = "Amendtime";

	// Attributes (details) about the specific member.
	private String crDate;			// Date of creation.
	private String crTime;			// Time of creation.
	private String crUser;			// User identifier of creation.
	private String amendDate;		// Date of last amendment in xml.
	private String amendTime;		// Time of last amendment in xml.
	private String amendUser;		// User identifier of last amendment in xml.
	private String readDate;		// Date member was last read.
	private String readTime;		// Time member was last read.
	private String version;			// Version of member in xml.
	private int changeCounter = 0;	// Number of changes relating to member (redisplay, delete, newly added etc).

	private static final Logger LOGGER = Logger.getLogger(AbstractMember.class.getPackage().getName());
	private ModelController modelController = ModelController.getInstance();
	private ConnectionManager conMan = ConnectionManager.getInstance();
	private boolean sessElementCreated = false;

	/**
	 * The item type is fixed to "member" for every subclass.
	 */
	public AbstractMember(final String inputName, final String type) {
		super.setItemType("member");
		super.setMemberType(type);
		super.setMemberName(inputName);
	}

	// Returns true if the member had previously been set.
	public boolean memberRead() {
		// A non-null version is the only test used, so a member whose version was never set counts
		// as not read.
		if (getVersion() != null) {
			return true;
		}
		return false;
	}

	// ----------------------------------------------------------------------------------------
	// BASIC get and set methods for every member.
	// ----------------------------------------------------------------------------------------

	// Gets the member create date.
	public String getCrDate() {
		return crDate;
	}
	
	// Sets the member create date.
	public void setCrDate(final String crDate) {
		this.crDate = crDate;
	}
	
	// Gets the member create time.
	public String getCrTime() {
		return crTime;
	}
	
	// Sets the member create time.
	public void setCrTime(final String crTime) {
		this.crTime = crTime;
	}
	
	// Gets the member createing user.
	public String getCrUser() {
		return crUser;
	}
	
	// Sets the member createing user.
	public void setCrUser(final String crUser) {
		this.crUser = crUser;
	}
	
	// Gets the member amend date.
	public String getAmendDate() {
		return amendDate;
	}
	
	// Sets the member amend date.
	public void setAmendDate(final String amendDate) {
		this.amendDate = amendDate;
	}
	
	// Gets the member amend time.
	public String getAmendTime() {
		return amendTime;
	}
	
	// Sets the member amend time.
	public void setAmendTime(final String amendTime) {
		this.amendTime = amendTime;
	}
	
	// Gets the member amending user.
	public String getAmendUser() {
		return amendUser;
	}
	
	// Sets the member amending user.
	public void setAmendUser(final String amendUser) {
		this.amendUser = amendUser;
	}
	
	// Gets the member read date.
	public String getReadDate() {
		return readDate;
	}
	
	// Sets the member read date.
	public void setReadDate(final String readDate) {
		this.readDate = readDate;
	}
	
	// Gets the member read time.
	public String getReadTime() {
		return readTime;
	}
	
	// Sets the member read time.
	public void setReadTime(final String readTime) {
		this.readTime = readTime;
	}
	
	// Gets the member xml version.
	public String getVersion() {
		return version;
	}
	
	// Sets the member xml version.
	public void setVersion(final String version) {
		this.version = version;
	}
	
	public abstract void setParmsArray(String parmsType, Parameter[] parmsArray);
	
	// Gets the number of changes (redisplays, deletions etc) related to the member.
	public int getChangeCounter() {
		return changeCounter;
	}
	
	// Increments the changes (redisplays, deletions etc) related to the member.
	public void incrementChangeCounter() {
		changeCounter++;
	}

	// Decrements the changes (redisplays, deletions etc) related to the member.
	public void decrementChangeCounter() {
		changeCounter--;
	}

	// ----------------------------------------------------------------------------------------
	// BASIC equals and hashCode() methods (based on member type and member name).
	// ----------------------------------------------------------------------------------------

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof AbstractMember) {
			final AbstractMember mem = (AbstractMember) obj;
			// Comparison ignores case, as does hashCode below; both call getMemberType and
			// getMemberName, so null values throw here.
			if (getMemberType().equalsIgnoreCase(mem.getMemberType()) && getMemberName().equalsIgnoreCase(mem.getMemberName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Example: type "a" and name "B" give "A".hashCode() + "B".hashCode(), which is 65 + 66 =
		// 131.
		return getMemberType().toUpperCase().hashCode() + getMemberName().toUpperCase().hashCode();
	}

	// ----------------------------------------------------------------------------------------
	// FUNCTIONS AND METHODS to create, send, and update a member with the z/ISM server.
	// ----------------------------------------------------------------------------------------

	// This method creates the commands in XML format to replace or add a member onto the Common Services server.
	public boolean createMemberXMLDocument(final AbstractMember mem, final String command, final boolean activateInd) {
		// Builds an IOWRITE request and sends it, logging the reply's messages for activation; any
		// exception is logged and reported as a false return.
		Document doc = null;
		try {
			final DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            final DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
            doc = docBuilder.newDocument();

            // Build the rest of the business element tree.
			final Element root = doc.createElement("ISZECLPS");
			doc.appendChild(root);
			final Element request = doc.createElement("Request");
			root.appendChild(request);
			final Element header = doc.createElement("Header");
			request.appendChild(header);
			final Element control = doc.createElement("Control");
			header.appendChild(control);
			final Element subfunction = doc.createElement("Subfunction");
			subfunction.appendChild(doc.createTextNode("IOWRITE"));
			control.appendChild(subfunction);
			final Element body = doc.createElement("Body");
			request.appendChild(body);

			createXMLBody(doc, body, mem, command, activateInd);

            // Output the XML.
			Activator.outputXML(doc);

			// Send the xml for the statement.
			if (!sendXMLDocument(doc, mem, activateInd)) {
				return false;
			}
			
		} catch (final Exception e) {
			LOGGER.log(Level.SEVERE, "Error!!!!!!!", e);
			return false;
		}
		return true;
	}

	// This method creates the body portion of the XML using the data in the member.
	private void createXMLBody(final Document doc, final Element body, final AbstractMember mem, final String command, final boolean activateInd) {

		// Build the parameters part of the XML.
		final Element pdse = doc.createElement("PDSE");
		pdse.setAttribute("Name", mem.getMemberType());
		body.appendChild(pdse);
		final Element member = doc.createElement("Member");
		member.setAttribute("Name", mem.getMemberName());
		// Only REPLACE carries the create, amend and version attributes; amend attributes are
		// written only when non-empty.
		if ("REPLACE".equalsIgnoreCase(command)) {
			member.setAttribute(ATTR_CRDATE, mem.getCrDate());
			member.setAttribute(ATTR_CRTIME, mem.getCrTime());
			member.setAttribute(ATTR_CRUSER, mem.getCrUser());
			if (Activator.valuePresent(mem.getAmendDate())) {
				member.setAttribute(ATTR_AMENDDATE, mem.getAmendDate());
			}
			if (Activator.valuePresent(mem.getAmendTime())) {
				member.setAttribute(ATTR_AMENDTIME, mem.getAmendTime());
			}
			if (Activator.valuePresent(mem.getAmendUser())) {
				member.setAttribute(ATTR_AMENDUSER, mem.getAmendUser());
			}
			member.setAttribute("Version", mem.getVersion());
		}
		pdse.appendChild(member);
		final Element writeOption = doc.createElement("Writeoption");
		String writeType = "A";
		// Any command other than REPLACE, case-insensitive, is written as an add ("A").
		if ("REPLACE".equalsIgnoreCase(command)) {
			writeType = "R";
		}
		writeOption.setAttribute("Type", writeType);
		pdse.appendChild(writeOption);
		String activateOption = "No";
		if (activateInd) {
			activateOption = "Yes";
		}
		final Element activate = doc.createElement("Activate");
		activate.setAttribute("Option", activateOption);
		String messageOption = "Yes";
		activate.setAttribute("Returnmessages", messageOption);
		pdse.appendChild(activate);
		// Statement, common and session parameters are written only for DDMember instances.
		if (mem instanceof DDMember) {
			final DDMember ddMember = (DDMember) mem;
			// Build the <Statement> parms element.
			buildParametersXML(doc, pdse, modelController.getSpecificArray(ddMember), "Statement", mem.getMemberType(), null);
			// Build the <CommonEnduser> parms element.
			buildParametersXML(doc, pdse, modelController.getCommonEnduserArray(ddMember), "CommonEnduser", null, null);
			// Build the <CommonSession> parms element.
			buildParametersXML(doc, pdse, modelController.getCommonSessionArray(ddMember), "CommonSession", null, null);
			buildSessionsXML(doc, pdse, modelController.getMemberSessions(ddMember), "Session", null);
		}
	}
	
	// This method builds the various <parms> parts of the xml request.
	private void buildParametersXML(final Document doc, final Element node, final Parameter[] parmsArray, final String elementName, final String type, final MemberSession session) {
		boolean parentElementCreated = false;
		Element parent = null;
		// If the parent is a Statement, create the element now. 
		if ("Statement".equals(elementName)) {
			parent = createParentElement(doc, node, null, elementName, type);
			parentElementCreated = true;
		}
		for (int i = 0; i < parmsArray.length; i++) {
			final Parameter parm = parmsArray[i];
			final Stack<Parameter> stack = new Stack<Parameter>();
			// Multiple-valued parameters are expanded into their individual values, and each one
			// is stacked in turn.
			if (!parm.getParameterConfigItem().isMultiple()) {
				if (parm.stackParm(stack)) {
					if (!parentElementCreated) {
						// Create the parent element.
						parent = createParentElement(doc, node, session, elementName, type);
						parentElementCreated = true;
					}
					// The stack is popped, so parameters are written in the reverse of the order
					// stackParm pushed them.
					while (stack.size() > 0) {
						final Parameter outParm = stack.pop();
						makeParameterXML(doc, parent, outParm);
					}
				}
			} else if (parm.getParameterConfigItem().isMultiple()) {
				final Parameter[] multiParms = parm.getMultipleParameters();
				for (final Parameter multiParm : multiParms) {
					if (multiParm.stackParm(stack)) {
						if (!parentElementCreated) {
							// Create the parent element.
							parent = createParentElement(doc, node, session, elementName, type);
							parentElementCreated = true;
						}
						while (stack.size() > 0) {
							final Parameter outParm = stack.pop();
							makeParameterXML(doc, parent, outParm);
						}
					}
				}
			}
		}
		
	}

	// Creates an element (either Session, Statement, or CommonEnduser) using attributes provided.
	private Element createParentElement(final Document doc, final Element node, final MemberSession session, final String elementName, final String type) {
		Element parent = null;
		parent = doc.createElement(elementName);
		if ("Session".equals(elementName)) {
			sessElementCreated = true;
			// Ids starting with "PF" are written as a Key attribute with the prefix dropped.
			// Example: "PF12" gives Key="12"; other ids go to Number unchanged.
			if (session.getId().startsWith("PF")) {
				parent.setAttribute("Key", session.getId().substring(2));
			} else {
				parent.setAttribute("Number", session.getId());
			}
			final ModelController mc = ModelController.getInstance();
			final Parameter selcmdsParm = mc.getParameterFromName("SELCMDS", session, "CS");
			final String selcmdsVal = selcmdsParm.getCacheValue();
			final String selcmdsCom = selcmdsParm.getComment();
			// The comment is written only alongside a non-empty SELCMDS value.
			if (selcmdsVal != null && selcmdsVal.length() != 0) {
				parent.setAttribute("SelectionCommands", selcmdsVal);
				if (selcmdsCom != null && selcmdsCom.length() != 0) {
					parent.setAttribute("Comment", selcmdsCom);
				}
			}
		} else if ("Statement".equals(elementName)) {
			parent.setAttribute("Type",type);
		}
		node.appendChild(parent);
		return parent;
	}

	// This method builds the various <Session> parms portions of the xml request.
	private void buildSessionsXML(final Document doc, final Element node, final MemberSession[] sessionsArray, final String elementName, final String type) {
		// Sessions with a session number of zero are skipped.
		for (int i = 0; i < sessionsArray.length; i++) {
			final MemberSession session = sessionsArray[i];
			// Sessions with number zero are left out of the request entirely.
			if (session.getSessNum() != 0) {
				// Reset per session so that a session without any written parameter still gets an
				// empty Session element.
				sessElementCreated = false;
				// Add all the parms for the session.
				buildParametersXML(doc, node, session.getSessionParmsArray(), "Session", null, session);
				if (!sessElementCreated) {
					createParentElement(doc, node, session, elementName, type);
					sessElementCreated = false;
				}
			}
		}
	}

	// This method creates the Parm element for the XML request output document.
	private void makeParameterXML(final Document doc, final Element parent, final Parameter parm) {

		// Create the PARM element with the sub parameter id and its value.
		final Element parameter = doc.createElement("Parm");
		parameter.setAttribute("Id", Integer.toString(parm.getId()));
		if (Activator.valuePresent(parm.getCacheValue())) {
			parameter.setAttribute("Value", parm.getCacheValue());
		}
		if (Activator.valuePresent(parm.getComment())) {
			parameter.setAttribute("Comment", parm.getComment());
		}
		parent.appendChild(parameter);
	}

	// This method sends the XML Document to the OLAPOST function in Common Services.
	private boolean sendXMLDocument(final Document doc, final AbstractMember mem, final boolean activateInd) {
		boolean returnFlag = false;
		String query;
		if (doc != null) {
			final String SUBFUNCTION = "IOWRITE";
			query = "OLAPOST?SF="+SUBFUNCTION;
			final PostRequest req = new PostRequest(query, PostRequest.REQ_COMMAND);
			req.setRequestDoc(doc);
			req.setReportMessage(false); // Don't report message yet.

			final ISMNode node = conMan.getCurrentSelectedNode();
			// If no node is selected the request is not run, and the save fails.
			if (node == null) {
				return false;
			}
			node.getConnection().runRequest(req);

			// Output the XML response.
			Activator.outputXML(req.getDoc());
			if (activateInd) {
				ModelController.createMessageLog(req.getDoc());
			}

			// Get the return code.
			final Node rcNode = req.getDoc().getElementsByTagName("Retcode").item(0);
			final String rc = rcNode.getTextContent();
			String msg = NLS.bind(Messages.abstractMember_member_not_saved, mem.getMemberName());
			// Return codes: "0" saves and refreshes the version and create/amend details, "4"
			// shows a warning and closes sub-views, "8" rereads the member, and any other code
			// shows the not-saved message. Only "0" gives a true result.
			if ("0".equals(rc)) {
				// Set the version for the member in the member object.
				final Node versionNode = req.getDoc().getElementsByTagName("Version").item(0);
				mem.setVersion(versionNode.getTextContent());
				// Get the create details for the member (return details if present).
				final Element createNode = (Element) req.getDoc().getElementsByTagName("Create").item(0);
				if (createNode != null) {
					mem.setCrUser(createNode.getAttribute(ATTR_CRUSER));
					mem.setCrDate(createNode.getAttribute(ATTR_CRDATE));
					mem.setCrTime(createNode.getAttribute(ATTR_CRTIME));
				}
				// Get the amend details for the member (return details if present).
				final Element amendNode = (Element) req.getDoc().getElementsByTagName("Amend").item(0);
				if (amendNode != null) {
					mem.setAmendUser(amendNode.getAttribute(ATTR_AMENDUSER));
					mem.setAmendDate(amendNode.getAttribute(ATTR_AMENDDATE));
					mem.setAmendTime(amendNode.getAttribute(ATTR_AMENDTIME));
				}
				returnFlag = true;
				msg = NLS.bind(Messages.abstractMember_member_saved, mem.getMemberName());
				ModelController.createMessagesDialog(Messages.abstractMember_response, req.getDoc(), msg);
			} else if ("4".equals(rc)) {
				// There is a possible problem with the update; so give the user a warning.
				final Node msgNode = req.getDoc().getElementsByTagName("Msg").item(0);
				msg = msgNode.getTextContent();
				MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.abstractMember_warning, msg);
				modelController.closeSubViews(mem);
			} else if ("8".equals(rc)){
				// The member must be read again.
				final ModelParameters modelParameters = new ModelParameters(getMemberType(), null, this, null, "read", "member details", null,null);
				modelController.postCommand(modelParameters);
			} else {
				ModelController.createMessagesDialog(Messages.abstractMember_response, req.getDoc(), msg);
			}
		}
		return returnFlag;
	}

}
