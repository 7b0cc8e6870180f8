/*
 * Keeps a cache of host members for six types (user, profile, terminal, appl, system, group) and
 * builds the OLAGET queries that list, read, add, delete, copy, rename and activate them on the
 * node currently selected in the ConnectionManager. postCommand routes each command. Add, delete,
 * copy, rename and activate run synchronously and update the cache when the reply's Retcode is
 * "0". Refresh and read are queued with asyncRequest, and handleResponse parses the reply into
 * members, parameters and sessions before telling every IModelListener through fireModelAmended. A
 * registry of open status views lets views of vanished or amended members be found and closed, and
 * a sysplex switch empties the cache.
 */
package com.pribevio.isz.admin;

import com.pribevio.isz.ConnectionManager;
import com.pribevio.isz.IResponseListener;
import com.pribevio.isz.ISMNode;
import com.pribevio.isz.ISwitchSysplexListener;
import com.pribevio.isz.PostRequest;
import com.pribevio.isz.Request;
import com.pribevio.isz.admin.views.AbstractStatusViewPart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The ModelController which maintains this model and runs all requests for updates.
 * 
 */
public final class ModelController extends EventManager implements IResponseListener, ISwitchSysplexListener {
	/**
	 * The selected node is fetched again before each request, so a node change applies from the
	 * next command on.
	 */
	private ConnectionManager conMan = ConnectionManager.getInstance();
	private ISMNode node;
	/**
	 * Snapshot array that getMembersArray and getMembersArrayNow replace on each call;
	 * resetDataModel sets it to null.
	 */
	private AbstractMember[] membersArray = new AbstractMember[0];
	/**
	 * Shared zero-length array, returned by getMembersArrayNow when no node is selected.
	 */
	private AbstractMember[] emptyMembersArray  = new AbstractMember[0];
	private List<AbstractMember> usersArrayList = new ArrayList<AbstractMember>();
	private List<AbstractMember> profilesArrayList = new ArrayList<AbstractMember>();
	private List<AbstractMember> terminalsArrayList = new ArrayList<AbstractMember>();
	private List<AbstractMember> applsArrayList = new ArrayList<AbstractMember>();
	private List<AbstractMember> systemsArrayList = new ArrayList<AbstractMember>();
	private List<AbstractMember> groupsArrayList = new ArrayList<AbstractMember>();
	/**
	 * Scratch list reused by buildMembersArrayLists. It is cleared at the start of each parse, so
	 * the list it returns holds only the latest reply.
	 */
	private List<AbstractMember> incomingXMLArrayList = new ArrayList<AbstractMember>();
	/**
	 * Keys are the uppercase type names below, and every lookup uppercases the type first, so
	 * "Group" and "GROUP" reach the same list.
	 */
	private HashMap<String, List<AbstractMember>> arrayListMap = new HashMap<String, List<AbstractMember>>();
	static final String USER_INDEX = "USER";
	static final String PROFILE_INDEX = "PROFILE";
	static final String TERMINAL_INDEX = "TERMINAL";
	static final String APPL_INDEX = "APPL";
	static final String SYSTEM_INDEX = "SYSTEM";
	static final String GROUP_INDEX = "GROUP";
	private static final String COMMA = ",";
	private static final String ATTR_NAME = "Name";
	private static ModelController instance;
	/**
	 * Synchronized list; addToViewController takes its lock around the scan-and-remove so the
	 * steps stay together.
	 */
	private List<ViewControllerItem> viewControllerList = Collections.synchronizedList(new ArrayList<ViewControllerItem>());
	
	// Private constructor to prevent instantiation.
    private ModelController() {
    	// The map holds the same list objects as the fields, so clearing a field in resetDataModel
    	// also empties the list the map returns for that type.
    	arrayListMap.put(USER_INDEX, usersArrayList);
    	arrayListMap.put(PROFILE_INDEX, profilesArrayList);
    	arrayListMap.put(TERMINAL_INDEX, terminalsArrayList);
    	arrayListMap.put(APPL_INDEX, applsArrayList);
    	arrayListMap.put(SYSTEM_INDEX, systemsArrayList);
    	arrayListMap.put(GROUP_INDEX, groupsArrayList);

    	// Register for Sysplex Switch notifications therefore
    	//   resetting the Data Model when changing Sysplex.
    	conMan.addSwitchSysplexListener(this);
    }                      
 
    /**
     * getInstance is the controller's only access point.
     * @return The Model Controller.
     */
    public static ModelController getInstance() {
        // The single instance is made on first call, and its constructor also registers it for
        // sysplex switch notifications.
        if (instance == null) {
            instance = new ModelController();
        }
        return instance;
    }
    
    /**
     * Command names are compared case-insensitively. Add, delete, copy, rename and activate return
     * their synchronous result. Refresh and read build their query into buff, queue it, and return
     * true whether or not a node was selected; their outcome arrives later in handleResponse.
     */
    public boolean postCommand(ModelParameters mp) {
		StringBuffer buff = new StringBuffer();
		
		if ("add".equalsIgnoreCase(mp.getCommand())) {
			return createAddCommand(mp, buff);
		}
		
		if ("delete".equalsIgnoreCase(mp.getCommand())) {
			return createDeleteCommand(mp, buff);
		}

		if ("copy".equalsIgnoreCase(mp.getCommand())) {
			return createCopyRenameCommand(mp, buff);
		}
		
		if ("rename".equalsIgnoreCase(mp.getCommand())) {
			return createCopyRenameCommand(mp, buff);
		}

		if ("activate".equalsIgnoreCase(mp.getCommand())) {
			return createActivateCommand(mp, buff);
		}

		if ("refresh".equalsIgnoreCase(mp.getCommand())) {
			// Only the "members" command type appends a query here.
			createRefreshCommand(mp, buff);
		}
		
		else if ("read".equalsIgnoreCase(mp.getCommand())) {
			createReadCommand(mp, buff);
		}
		
	    String query = buff.toString();
		// The parameters travel with the request so that handleResponse can tell which command the
		// reply answers.
		NewRequest request = new NewRequest(query, Request.REQ_COMMAND, mp);
		node = conMan.getCurrentSelectedNode();
		if (node != null) {
			// The reply is delivered to this controller's handleResponse.
			node.getConnection().asyncRequest(request, this);
		}
		return true;
    }
	
	/**
	 * For example, type "user" gives "OLAGET?SF=IOLIST&PDSE=" followed by the encoded "USER".
	 */
	public void createRefreshCommand(ModelParameters mp, StringBuffer buff) {
		if ("members".equalsIgnoreCase(mp.getCommandType())) {
			buff.append("OLAGET?SF=IOLIST&PDSE=" + Messages.encode(mp.getType().toUpperCase()));
		}		
	}
	
	public void createReadCommand(ModelParameters mp, StringBuffer buff) {
		
		if ("member details".equalsIgnoreCase(mp.getCommandType())) {
			buff.append("OLAGET?SF=IOREAD&PDSE=" + Messages.encode(mp.getType().toUpperCase()) + "&MEMBER=" 
					    + Messages.encode(mp.getMember().getMemberName()));
			// The parameter configuration is loaded before the reply arrives, so the config items
			// that getParameterValueFromName looks up during parsing are available.
			ParameterConfigController parameterConfigController = ParameterConfigController.getInstance();
			parameterConfigController.loadParmConfigList();
		}
		
	}
	
	/**
	 * No query is built here. The DDMember writes the new member itself, and the cache gains the
	 * member only when that call reports success.
	 */
	public boolean createAddCommand(ModelParameters mp, StringBuffer buff) {
		DDMember ddMember = new DDMember(mp.getMemberName(), mp.getType());
		if (ddMember.createMemberXMLDocument(ddMember, "ADD", mp.getActivateInd())) {
			updateMembersArrayList(mp);
			return true;
		}
		else {
			return false;
		}
	}

	public boolean createDeleteCommand(ModelParameters mp, StringBuffer buff) {
		// The old member comes from mp.getMember(); the type is uppercased but the member name is
		// encoded as given.
		String query = "OLAGET?SF=IODELETE&PDSE=" + Messages.encode(mp.getType().toUpperCase()) 
				       + "&MEMBER=" + Messages.encode(mp.getMember().getMemberName());
			
		PostRequest req = new PostRequest(query, Request.REQ_COMMAND);
		node = conMan.getCurrentSelectedNode();
		if (node == null) {
			return false;
		}
		// runRequest blocks until the reply is in req.getDoc(). A null document counts as failure
		// in goodRequestReturnCode.
		node.getConnection().runRequest(req);
		Activator.outputXML(req.getDoc());
		// The cache changes only on Retcode "0", so it matches what the host accepted.
		if  (goodRequestReturnCode(req.getDoc())) {
			updateMembersArrayList(mp);
			return true;
		}
		return false;
	}

	/**
	 * Copy and rename share one query. Only the SF value and the new-name key differ, for example
	 * "SF=IOCOPY&PDSE=<TYPE>&MEMBER=<old>&NEWMEMBER=<new>&ACTIVATE=N&AMSGS=N". The old name comes
	 * from mp.getMember() and the new name from mp.getMemberName().
	 */
	public boolean createCopyRenameCommand(ModelParameters mp, StringBuffer buff) {
		String activate;
		activate = "N";
		// ACTIVATE is "Y" only when the activate indicator is set, and "N" otherwise.
		if (mp.getActivateInd()) {
			activate = "Y";
		}
		String ioCommand = "IORENAME";
		String newNameParm = "&NEWNAME=";
		if ("copy".equalsIgnoreCase(mp.getCommand())) {
			ioCommand = "IOCOPY";				
			newNameParm = "&NEWMEMBER=";
		}
		String query = "OLAGET?SF=" + ioCommand + "&PDSE=" + Messages.encode(mp.getType().toUpperCase()) 
			       + "&MEMBER=" + Messages.encode(mp.getMember().getMemberName())
			       + newNameParm + Messages.encode(mp.getMemberName()) + "&ACTIVATE=" + activate + "&AMSGS=" + "N";
		
		PostRequest req = new PostRequest(query, Request.REQ_COMMAND);
		node = conMan.getCurrentSelectedNode();
		if (node == null) {
			return false;
		}
		node.getConnection().runRequest(req);
		Activator.outputXML(req.getDoc());
		// Host messages go to the MessageLog only when activation was requested; no dialog is
		// opened here.
		if (mp.getActivateInd() && req.getDoc() != null) {
			createMessageLog(req.getDoc());
		}
		if  (goodRequestReturnCode(req.getDoc())) {
			updateMembersArrayList(mp);
			return true;
		}
		return false;
	}

	/**
	 * Type and name come from the parameters when no member object is given, and from the member
	 * otherwise. A dialog showing the host messages is opened on both success and failure, once
	 * the host has replied.
	 */
	public boolean createActivateCommand(ModelParameters mp, StringBuffer buff) {
		String type = null;
		String name = null;
		boolean returnFlag = true;
		String header = "";
		
		if (mp.getMember() == null) {
			type = mp.getType();
			name = mp.getMemberName();
		}
		else {
			type = mp.getMember().getMemberType();
			name = mp.getMember().getMemberName();
		}
		String messageOption = "Y";
		// Both type and name are uppercased here, and MSGS=Y asks the host to return its messages
		// for the dialog below.
		String query = "OLAGET?SF=ACTIVATE&PDSE=" + Messages.encode(type.toUpperCase()) 
				       + "&MEMBER=" + Messages.encode(name.toUpperCase()) + "&MSGS=" + messageOption;
		PostRequest req = new PostRequest(query, Request.REQ_COMMAND);
		req.setReportMessage(false);
		node = conMan.getCurrentSelectedNode();
		if (node == null) {
			return false;
		}

		node.getConnection().runRequest(req);
		Activator.outputXML(req.getDoc());
		// For an "activate" command, updateMembersArrayList matches none of its branches, so the
		// cache is left unchanged. Only the header text reflects success or failure.
		if  (goodRequestReturnCode(req.getDoc())) {
			updateMembersArrayList(mp);
			header = Messages.modelController_response;
			returnFlag = true;
		}
		else {
			header = Messages.modelController_warning;
			returnFlag = false;
		}
		if (req.getDoc() != null) {
			createMessagesDialog(header, req.getDoc(), null);
		}
		return returnFlag;
	}

	/**
	 * Creates the Messages Dialog used for this processing. 
	 * @param header The Dialog Header.
	 * @param doc The XML Document received from the Request.
	 * @param msg Optional text placed before the first message.
	 */
	public static void createMessagesDialog(String header, Document doc, String msg) {
		// Collects the text of every Msg element, in document order.
		List<String> msgArrayList = new ArrayList<String>();
		NodeList msgNodes = doc.getElementsByTagName("Msg");
		for (int i = 0; i < msgNodes.getLength(); i++) {
		    Node node = msgNodes.item(i);
		    msgArrayList.add(node.getTextContent());
		}

		// toArray makes a separate array, so the edits to msgArray[0] below do not reach
		// msgArrayList, which goes to the MessageLog unchanged.
		String[] msgArray = msgArrayList.toArray(new String[] {});
		if (msgArray.length != 0) {
			// The first nine characters of the first message are dropped. If msg is given it is
			// placed in front with ". ", so msg "Saved" and a remaining text "X" give "Saved. X".
			msgArray[0] = msgArray[0].substring(9);
			if (msg != null) {
				msgArray[0] = msg + ". " + msgArray[0];
			}  
		}
		MessageLog msgLog = MessageLog.getInstance();
		msgLog.setMessagesArrayList(msgArrayList);
		
		// With no Msg elements, the dialog shows msg alone, which is null when none was passed.
		if (msgArray.length == 0) {
			msgArray = new String[1];
			msgArray[0] = msg;
		}
			//Display messages to user.
		MessageDisplayDialog mdd = new MessageDisplayDialog(
			 PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
			 header, false, msgArray, null);
		mdd.open();
	}

	/**
	 * Stores the messages of the response in the Message Log. 
	 * @param doc The XML Document received from the Request.
	 */
	public static void createMessageLog(Document doc) {
		// Same collection as createMessagesDialog, but with no trimming of the first message and
		// no dialog.
		List<String> msgArrayList = new ArrayList<String>();
		NodeList msgNodes = doc.getElementsByTagName("Msg");
		for (int i = 0; i < msgNodes.getLength(); i++) {
		    Node node = msgNodes.item(i);
		    msgArrayList.add(node.getTextContent());
		}

		MessageLog msgLog = MessageLog.getInstance();
		msgLog.setMessagesArrayList(msgArrayList);
	}
	
	/**
	 * Determines whether get request is error free.
	 * @param doc XML document response.
	 * @return True - Request is ok.
	 */
	private boolean goodRequestReturnCode(Document doc) {
		// A null document or a missing Retcode element gives false. Only the exact text "0"
		// passes, so "00" or " 0" fail.
		Node rcNode = doc == null ? null : doc.getElementsByTagName("Retcode").item(0);
		String rc = rcNode == null ? null : rcNode.getTextContent(); 
		if ("0".equals(rc)) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Keeps the cache in step after a successful host change without a refresh. Names are
	 * uppercased so they match what a later refresh lists, and any other command leaves the cache
	 * untouched.
	 */
	private void updateMembersArrayList(ModelParameters mp) {
		if ("add".equalsIgnoreCase(mp.getCommand())) {
			AbstractMember mem = createMember(mp.getMemberName().toUpperCase(), mp.getType());
			arrayListMap.get(mp.getType().toUpperCase()).add(mem);
			return;
		}
		
		if ("delete".equalsIgnoreCase(mp.getCommand())) {
			// The member is flagged as deleted before it leaves the list, so code still holding
			// the object can see the change.
			mp.getMember().setDeleted(true);
			arrayListMap.get(mp.getType().toUpperCase()).remove(mp.getMember());
			return;
		}

		if ("copy".equalsIgnoreCase(mp.getCommand())) {
			AbstractMember mem = createMember(mp.getMemberName().toUpperCase(), mp.getType());
			arrayListMap.get(mp.getType().toUpperCase()).add(mem);
			return;
		}

		if ("rename".equalsIgnoreCase(mp.getCommand())) {
    		// new member name added to array list
 			AbstractMember mem = createMember(mp.getMemberName().toUpperCase(), mp.getType());
			// The renamed member is added under its new name first, and only then is the old
			// member object removed.
			arrayListMap.get(mp.getType().toUpperCase()).add(mem);
    		// old member name removed from array list
			arrayListMap.get(mp.getType().toUpperCase()).remove(mp.getMember());
			return;
		}
		
	}
	
	/**
	 * Creates a DD Member or Group Member AbstractMember.
	 * @param name Member name.
	 * @param type Member type.
	 * @return AbstractMember the newly created member.
	 */
	public AbstractMember createMember(String name, String type) {
		// "Group" in any case gives a GroupMember and every other type a DDMember;
		// buildMembersArrayLists uses the same rule.
		AbstractMember member;
		if ("Group".equalsIgnoreCase(type)) {
			member = new GroupMember(name, type);
		}
		else {
			member = new DDMember(name, type); 
		}
		
		return member;
	}
	
	
    /**
     * Removes all occurrences of specified character from a String.
     * @param s Input string.
     * @param c Character to remove.
     * @return String removed of all occurrences of specified character.
     */
    public static String removeChar(String s, char c) {        
       // setLength fills the buffer with '\0' characters, and kept characters are written from the
       // front. trim() then strips the unused '\0' tail, along with any leading or trailing
       // spaces. For example, removeChar("A,B ,C", ',') writes "AB C" into four slots and returns
       // "AB C".
       StringBuffer r = new StringBuffer(s.length());
       r.setLength(s.length());
       int current = 0;
       for (int i = 0; i < s.length(); i++) {
          char cur = s.charAt(i);
          if (cur != c) r.setCharAt(current++, cur);
       }
       return r.toString().trim();
    }

	public void handleResponse(Request req) {
		// The requests this class queues with itself as listener are NewRequest objects, which
		// carry the ModelParameters.
		NewRequest newReq = (NewRequest) req; 
		Document doc = newReq.getDoc();
		// With no document, no listener is notified.
		if (doc != null) {
			ModelParameters mp = newReq.getModelParameters();
			String command = mp.getCommand();
			String commandType = mp.getCommandType();
			if ("refresh".equalsIgnoreCase(command) && "members".equalsIgnoreCase(commandType)) {
				List<AbstractMember> xmlMemberList = buildMembersArrayLists(doc, mp.getType());
				updateMembersArrayList(xmlMemberList, mp.getType(), mp.getCompleteReload());
			}
			
			if ("read".equalsIgnoreCase(command) && "member details".equalsIgnoreCase(commandType)) {
				processReadResponse(req);
			}
			
			String error = req.getError();
			// Listeners are notified after the cache or member has been updated, and the request's
			// error text is passed along even when the parse above ran.
			fireModelAmended(error, newReq.getModelParameters());
		}
	}
	
	/**
	 * Retcode "20" warns that the member was not found and closes its views. Any other non-zero
	 * code marks the member broken and skips parsing. On "0", groups and other types are parsed by
	 * different builders.
	 */
	private boolean processReadResponse(Request req) {
		NewRequest newReq = (NewRequest) req;		
		Document doc = newReq.getDoc();
		ModelParameters mp = newReq.getModelParameters();
		boolean cleanReturn = true;
		
		// Check return code.
		Node rcNode = req.getDoc().getElementsByTagName("Retcode").item(0);
		String rc = rcNode.getTextContent(); 
		if (!"0".equals(rc)) {
			cleanReturn = false;
			if ("20".equals(rc)) {
				String msg = NLS.bind(Messages.modelController_member_not_found, mp.getMember().getMemberName());
 				MessageDialog.openWarning(
	 					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
	 					Messages.modelController_warning,
	 					msg);
				// Close all related secondary views.
				closeSubViews(mp.getMember());
				cleanReturn = false;
				return cleanReturn;
			}
			else {
				mp.getMember().setBrokenIndicator(true);
				return cleanReturn;
			}
		}

		// Parse the response.
		if ("Group".equalsIgnoreCase(mp.getType())) {
			buildGroupDetailsArrays(doc, mp);
		}
		else {
			// A true result means the host copy changed since this interface last read it, so the
			// views showing the old content are closed.
			if (buildMemberDetailsArrays(doc, mp)) {
				// Member has been amended since the last read.
				String msg = NLS.bind(Messages.modelController_member_has_been_amended, mp.getMember().getMemberName());
				MessageDialog.openWarning(
	 					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
	 					Messages.modelController_warning,
	 					msg);
				// Close all related secondary views.
				closeSubViews(mp.getMember());
				cleanReturn = false;
				return cleanReturn;
			}
		}
		return cleanReturn;
	}

	/**
	 * Builds the Member Arrays when a successful refresh option has taken place.
	 * @param doc Document XML response
	 * @param type Type of member to be inserted.
	 */
	private List<AbstractMember> buildMembersArrayLists(Document doc, String type) {
        // The Members element holds one comma-separated list, so "A,B" becomes two members. A
        // missing element gives an empty list. Names are neither trimmed nor uppercased.
        incomingXMLArrayList.clear();
		NodeList nl = doc.getElementsByTagName("Members");
		Element e = (Element) nl.item(0);
		String[] members;
		if (e != null) {
			members = e.getTextContent().split(COMMA);
		}
		else {
			members = new String[0];
		}
		for (int i = 0; i < members.length; i++) {
			if ("Group".equalsIgnoreCase(type)) {
				incomingXMLArrayList.add(new GroupMember(members[i], type));
			}
			else {
				incomingXMLArrayList.add(new DDMember(members[i], type));
			}
		}
		return incomingXMLArrayList;
	}
	
	/**
	 * Updates the Member ArrayList when a successful refresh option has taken place.
	 * @param xmlMemberList List representing members from refresh request.
	 * @param type Type of member from refresh request.
	 * @param completeReload Completely reloaded
	 */
	private void updateMembersArrayList(List<AbstractMember> xmlMemberList, String type, boolean completeReload) {
		
		// A complete reload empties the cached list first. Every incoming member is then added,
		// and none can be reported as deleted.
		if (completeReload) {
			arrayListMap.get(type.toUpperCase()).clear();
		}

		// Check added members.
		for (int i = 0; i < xmlMemberList.size(); i++) {
			// Linear, case-insensitive search by name. Members already cached keep their existing
			// objects, so references held by open views stay the cached ones.
			int j = 0;
			while (j < arrayListMap.get(type.toUpperCase()).size()
					&& !arrayListMap.get(type.toUpperCase()).get(j).getMemberName().equalsIgnoreCase(
							 xmlMemberList.get(i).getMemberName())) {
				j++;
			}
			if (j == arrayListMap.get(type.toUpperCase()).size()) {
				arrayListMap.get(type.toUpperCase()).add(xmlMemberList.get(i));
			}
		}
		
		// Check deleted members.
		boolean svFlag = false; // View flag.
		String memberNames = null;
		String delMemType = null;
		// This first pass only reports; removal happens in the loop below. For example, cache
		// {A,B} and host {A,C}: C is added above, then B is not found, so memberNames becomes "B".
		for (int j = 0; j < arrayListMap.get(type.toUpperCase()).size(); j++) {
			boolean found = false;
			for (int i = 0; i < xmlMemberList.size(); i++) {
				if (arrayListMap.get(type.toUpperCase()).get(j).getMemberName().equalsIgnoreCase(
					           xmlMemberList.get(i).getMemberName())) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				// Member no longer present on the host.
				AbstractMember deletedMember = arrayListMap.get(type.toUpperCase()).get(j);
				// All entries in one list share a type, so the type of the last missing member
				// stands for all of them in the warning.
				delMemType = deletedMember.getMemberType();
				if (memberNames != null) {
					memberNames += "," + deletedMember.getMemberName();
				}
				else {
					memberNames = deletedMember.getMemberName();
				}
				// The warning is shown only when at least one missing member has an open status
				// view.
				if (checkOpenViewController(deletedMember)) {
					svFlag = true;
				}
			}
		}

		if (svFlag) {
			String msg = NLS.bind(Messages.modelController_members_have_been_deleted, delMemType, memberNames);
			MessageDialog.openWarning(
 					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
 					Messages.modelController_warning,
 					msg);
		}
		
		// Remove deleted members and close their Detail Status Views.
		int k = 0;
		// k advances only when the entry is kept, because remove(k) shifts the later entries down
		// into slot k.
		while (k < arrayListMap.get(type.toUpperCase()).size()) {
			boolean found = false;
			for (int xmlIndex = 0; xmlIndex < xmlMemberList.size(); xmlIndex++) {
				if (arrayListMap.get(type.toUpperCase()).get(k).getMemberName().equalsIgnoreCase(
						 xmlMemberList.get(xmlIndex).getMemberName())) {
					found = true;
					break;
				}
			}
			if (!found) {
				AbstractMember delMem = arrayListMap.get(type.toUpperCase()).get(k);
				arrayListMap.get(type.toUpperCase()).remove(k);
				closeSubViews(delMem);
			}
			else {
				k++;
			}
		}
	}

	private boolean buildMemberDetailsArrays(Document doc, ModelParameters mp) {
		
		DDMember ddMember = (DDMember) mp.getMember();
		// setMemberDetails must run before the parameters are replaced, because it compares the
		// stored amend date and time with the new ones.
		boolean amendedFlag = setMemberDetails(doc, mp);
		if (mp.getForceRead()) { //read explicitly requested
			amendedFlag = false;//override amendedFlag response
		}
		extractParms(doc, ddMember, "Statement");
		extractParms(doc, ddMember, "CommonEnduser");
		extractParms(doc, ddMember, "CommonSession");
		// Each Session element becomes a MemberSession with its own parameters, and Autostart is
		// looked up under config id "CS". When no Session element exists, the member keeps its
		// earlier sessions.
		NodeList sessionNodes = doc.getElementsByTagName("Session");
		Element sessionNode = (Element) sessionNodes.item(0);
		if (sessionNode != null) {
			List<MemberSession> sessionArrayList = new ArrayList<MemberSession>();
			
			for (int x = 0; x < sessionNodes.getLength(); x++) {
				sessionNode = (Element) sessionNodes.item(x);
				MemberSession memberSession = new MemberSession(sessionNode, ddMember);
				memberSession.setSessionParmsArray(getParameterArray(sessionNode, ddMember, memberSession));
				memberSession.setAutostart(getParameterValueFromName("Autostart", memberSession, "CS"));
				sessionArrayList.add(memberSession);
			}
			ddMember.setSessions(sessionArrayList.toArray(new MemberSession[sessionArrayList.size()]));
			
		}

		// This sends a "force refresh" notification to listeners before handleResponse sends its
		// own.
		resetAllIndicators(ddMember);
		if (mp.getForceRead()) { //read explicitly requested
			amendedFlag = false; //override amendedFlag response
		}
		return amendedFlag;
	}

	private void extractParms(Document doc, AbstractMember member, String parmType) {
		// Only the first element with this tag is used. When it is missing, the member keeps its
		// previous array for that parameter type.
		NodeList nodes = doc.getElementsByTagName(parmType);
		Element el = (Element) nodes.item(0);
		if (el != null) {
			member.setParmsArray(parmType, getParameterArray(el, member, null));
		}
	}

	/**
	 * Sets the overall details for a member.
	 * @param doc XML document response.
	 * @param mp ModelParameters holding the member.
	 * @return True - member has been amended since the last read.
	 */
	private boolean setMemberDetails(Document doc, ModelParameters mp) {
		boolean returnFlag = false;
		AbstractMember member = mp.getMember();
		// The prior values are captured before the Member attributes overwrite them, because they
		// are the basis for the amended check below.
		String originalAmendDate = member.getAmendDate();
		String originalAmendTime = member.getAmendTime();
		String originalCrDate = member.getCrDate();
		
		NodeList pdseNodes = doc.getElementsByTagName("PDSE");
		Element pdseNode = (Element) pdseNodes.item(0);
		if (pdseNode == null || !pdseNode.getAttribute(ATTR_NAME).trim().equalsIgnoreCase(mp.getType())) {
			mp.setMemberAmended(false);
			returnFlag = false;
		}
		NodeList memberNodes = doc.getElementsByTagName("Member");
		Element memberNode = (Element) memberNodes.item(0);
		if (memberNode != null) {
			// DOM getAttribute returns an empty string for an absent attribute. So once a Member
			// element is read, the amend date and time are non-null strings.
			member.setCrDate(memberNode.getAttribute("Crdate"));
			member.setCrTime(memberNode.getAttribute("Crtime"));
			member.setCrUser(memberNode.getAttribute("Cruser"));
			member.setAmendDate(memberNode.getAttribute("Amenddate"));
			member.setAmendTime(memberNode.getAttribute("Amendtime"));
			member.setAmendUser(memberNode.getAttribute("Amenduser"));
			member.setVersion(memberNode.getAttribute("Version"));
			member.setReadDate(SimpleDateFormat.getDateInstance().format(new Date()));
			member.setReadTime(SimpleDateFormat.getTimeInstance().format(new Date()));
		}
		
		// Run checks to ensure member has NOT been amended since last read from WUI.
		// First check to see if a read has been performed.
		if (originalCrDate == null) {
			mp.setMemberAmended(false);
			returnFlag = false;
			return returnFlag;
		}
		
		// Check to see if Amend Date and Amend Time are missing.
		// If so, not a major issue, but difficult to check if member amended.
		if (member.getAmendDate() == null && member.getAmendTime() == null) {
			mp.setMemberAmended(false);
			returnFlag = false;
			return returnFlag;
		}

		// Members have the SAME Amend Date and Amend Time. NOT AMENDED.
		if (member.getAmendDate().equals(originalAmendDate) && member.getAmendTime().equals(originalAmendTime)) {
			mp.setMemberAmended(false);
			returnFlag = false;
			return returnFlag;
		}
		
		// Members have a DIFFERENT Amend Date and/or Amend Time. AMENDED.
		mp.setMemberAmended(true);
		returnFlag = true;
		return returnFlag;
	}

	public String getParameterValueFromName(String name, MemberSession session, String id) {
    	ParameterConfigController parameterConfigController = ParameterConfigController.getInstance();
		// The trimmed name and the id group select a config item, whose number is the id looked up
		// in the session. The result is null when the session lacks that parameter.
		ParameterConfigItem pci = parameterConfigController.getParmConfigItemFromName(name.trim(), id);
		Parameter parm = session.getParameterFromId(pci.getNumber());
		if (parm != null) {
			return parm.getCacheValue();
		}
		else {
			return null;
		}
	}
	
	public Parameter getParameterFromName(String name, MemberSession session, String id) {
    	ParameterConfigController parameterConfigController = ParameterConfigController.getInstance();
		// Same lookup as getParameterValueFromName, but it returns the Parameter object itself.
		ParameterConfigItem pci = parameterConfigController.getParmConfigItemFromName(name.trim(), id);
		return session.getParameterFromId(pci.getNumber());
	}
	
	/**
	 * Gets the ParameterArray from an XMLElement 
	 *
	 * @param parent valid XMLElement
	 * @param member teh AbstractMember
	 * @param session the MemberSession
	 * @return ParameterArray
	 */
	private Parameter[] getParameterArray(Element parent, AbstractMember member, MemberSession session) {

    	List<Parameter> parmsList = new ArrayList<Parameter>();
    	Parameter parm;
    	Parameter multiParm = null;
    	
    	// The first child and every node returned by processSubParms are cast to Element, so
    	// whitespace text before the first element is skipped here as processSubParms does.
    	Node nodeA = parent.getFirstChild();
    	// Element children are cast to Element, so any leading non-element nodes such as
    	// whitespace text are skipped first.
    	while (nodeA != null && nodeA.getNodeType() != Node.ELEMENT_NODE)
    		nodeA = nodeA.getNextSibling();
		while (nodeA != null) {
			parm = new Parameter((Element)nodeA, member, session);
			// processSubParms absorbs this parameter's sub-parameter elements and returns the next
			// top-level element, or null at the end.
			nodeA = processSubParms(parm, nodeA, member, session);
			
			// Adjacent entries of a multiple parameter are grouped under one container copied from
			// the first, and only the container goes into the list. For example, multiple ids
			// 5,5,7 give a container for 5 holding two entries and a container for 7. A
			// non-multiple parameter does not reset multiParm, so 5,6,5 puts both 5s in one
			// container.
			if (parm.getParameterConfigItem().isMultiple()) { // Multiple parm.
				if (multiParm == null) {
					multiParm = new Parameter(parm);
					parmsList.add(multiParm);

				}
				else if (multiParm.getId() == parm.getId()) {
					// Same multiple parameter, keep collecting into it.
				}
				else { 
					multiParm = new Parameter(parm);
					parmsList.add(multiParm);
				}
				
				parm.setParentParameter(multiParm);
				multiParm.addMultipleParameter(parm);
				// All Multiple Cache values to record ORIGINAL values.
				multiParm.addOriginalMulti(parm);
				// All Multiple Cancel values to record ORIGINAL values for possible cancel of changes.
				multiParm.addCancelMulti(parm);
			}
			else {
				parmsList.add(parm);
			}
		}
		return parmsList.toArray(new Parameter[parmsList.size()]);
	}
    
	/**
	 * Moves to the next element sibling. When the config lists sub-parameter ids, following
	 * elements with a listed id are attached to parent, recursing for nested levels. The walk
	 * stops at the first element that is not a sub-parameter and returns it.
	 */
	private Node processSubParms(Parameter parent, Node nodeA, AbstractMember member, MemberSession session) {
		Node n = nodeA;
		boolean isSubParm;
		
		do {
			n = n.getNextSibling();
		}
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE);
					
		int[] subParmIds = parent.getParameterConfigItem().getSubParms();
		if (subParmIds == null) { //no sub-parms
			return n;
		}
		do {
			isSubParm = false;
			if (n != null) {
				// A Parameter is built only to test its id. When it is not a sub-parameter,
				// getParameterArray builds the same element again.
				Parameter subParm = new Parameter((Element)n, member, session);
				for (int id : subParmIds) {
					if (subParm.getId() == id) {
						parent.addSubParameter(subParm);
						subParm.setParentParameter(parent);
						//navigate forward through sub-sub-parms. Down to next parameter.
						n = processSubParms(subParm, n, member, session);
						isSubParm = true;
					}
				}
			}
		}
		while (isSubParm);
		
		return n;
	}

	private void buildGroupDetailsArrays(Document doc, ModelParameters mp) {
		GroupMember groupMember = (GroupMember) mp.getMember();
		
		// The amended result is not used here, so a group read never opens the amended warning in
		// processReadResponse, although mp still records it.
		setMemberDetails(doc, mp);
		extractParms(doc, groupMember, "LUNAMES");
		extractParms(doc, groupMember, "PROFILES");
		extractParms(doc, groupMember, "TERMINALS");
		extractParms(doc, groupMember, "USERS");
	}

	public void fireModelAmended(String inputError, ModelParameters inputModelParameters) {
		// EventManager returns the listeners as an array, and each is cast to IModelListener, the
		// only type addModelListener accepts.
		Object[] listeners = getListeners();
		for (int x = 0; x < listeners.length; x++) {
			IModelListener l = (IModelListener) listeners[x];
			l.modelAmended(inputError, inputModelParameters);
		}
	}

	public void addModelListener(IModelListener listener) {
		addListenerObject(listener);
	}

	public void removeModelListener(IModelListener listener) {
		removeListenerObject(listener);
	}
	
	public AbstractMember[] getMembersArray(String inputType) {
		// Returns a fresh array, so callers cannot change the cache through it, unlike
		// getMembersArrayList, which returns the live list.
		membersArray = arrayListMap.get(inputType.toUpperCase()).toArray(new AbstractMember[] {});
		return membersArray;
	}
	
	public AbstractMember[] getEmptyMembersArray() {
		return emptyMembersArray;
	}

	public List<AbstractMember> getMembersArrayList(String inputType) {
		return arrayListMap.get(inputType.toUpperCase());
	}
	
	/**
	 * Gets the members of a type, loading them synchronously from the host
	 * when none are cached yet.
	 */
	public AbstractMember[] getMembersArrayNow(String inputType) {
		// A host request is made only when the cache for this type is empty. The request blocks
		// the calling thread and always reloads the list completely. Unlike createRefreshCommand,
		// the type is sent without uppercasing.
		membersArray = arrayListMap.get(inputType.toUpperCase()).toArray(new AbstractMember[] {});
		if (membersArray.length == 0) {
			String query = "OLAGET?SF=IOLIST&PDSE=" + Messages.encode(inputType);
			Request req = new Request(query, Request.REQ_COMMAND);
			node = conMan.getCurrentSelectedNode();
			if (node == null) {
				return emptyMembersArray;
			}
			node.getConnection().runRequest(req);
			Document doc = req.getDoc();
			if (doc != null) {
				List<AbstractMember> xmlMemberList = buildMembersArrayLists(doc, inputType);
				updateMembersArrayList(xmlMemberList, inputType, true);
			}
		}
		return arrayListMap.get(inputType.toUpperCase()).toArray(new AbstractMember[] {});
	}
	
	public MemberSession[] getMemberSessions(DDMember inputMember) {
		return inputMember.getSessions();
	}
	
	public Parameter[] getSessionParmsArray(MemberSession inputSession) {
		return inputSession.getSessionParmsArray();
	}
	
	public Parameter[] getSpecificArray(DDMember inputMember) {
		return inputMember.getSpecificParmsArray();
	}
	
	public Parameter[] getCommonEnduserArray(DDMember inputMember) {
		return inputMember.getCommonEnduserParmsArray();	
	}
	
	public Parameter[] getCommonSessionArray(DDMember inputMember) {
		return inputMember.getCommonSessionParmsArray();
	}
	
	public Parameter[] getAllArray(DDMember inputMember) { 
		return inputMember.getAllParmsArray();
	}
	
	public Parameter[] getGroupLunamesArray(GroupMember inputMember) {
		return inputMember.getGroupLunamesArray();	
	}
	
	public Parameter[] getGroupProfilesArray(GroupMember inputMember) {
		return inputMember.getGroupProfilesArray();	
	}
	
	public Parameter[] getGroupTerminalsArray(GroupMember inputMember) {
		return inputMember.getGroupTerminalsArray();	
	}
	
	public Parameter[] getGroupUsersArray(GroupMember inputMember) {
		return inputMember.getGroupUsersArray();	
	}
	
	/**
	 * Links an open status view to the member it shows and, for session views, the session. The
	 * member may be null, and checkOpenViewController skips such entries.
	 */
	class ViewControllerItem {
		private AbstractStatusViewPart view;
		private AbstractMember member;
		private MemberSession session;

		public ViewControllerItem(AbstractStatusViewPart inputView, AbstractMember inputMember, 
				MemberSession inputSession) {
			view = inputView;
			member = inputMember;
			session = inputSession;
		}
		
		public AbstractStatusViewPart getView() {
			return view;
		}
		
		public AbstractMember getMember() {
			return member;
		}
		
		public MemberSession getSession() {
			return session;
		}
	}

	/**
	 * A view that registers again, for its member or a fresh object of it, replaces its earlier
	 * entry, so closing it leaves none.
	 */
	public void addToViewController(AbstractStatusViewPart view, AbstractMember member, MemberSession session) {
		// Entries are matched by view identity, scanning backwards so that removals do not shift
		// entries still to be checked.
		ViewControllerItem vci = new ViewControllerItem(view, member, session);
		synchronized (viewControllerList) {	
			for (int x = viewControllerList.size() - 1; x >= 0; x--) {
				if (viewControllerList.get(x).getView() == view) {
					viewControllerList.remove(x);
				}
			}
			viewControllerList.add(vci);
		}
	}
	
	/**
	 * An entry is removed only when the view id matches and the member and session are the same
	 * objects as registered. Only the first match is removed.
	 */
	public void removeFromViewController(AbstractStatusViewPart view, AbstractMember member, MemberSession session) {
		for (int x = 0; x < viewControllerList.size(); x++) {
			if (view.getId() != viewControllerList.get(x).getView().getId() || 
				member != viewControllerList.get(x).getMember() ||
				session != viewControllerList.get(x).getSession()) {
				continue;
			}
			synchronized (viewControllerList) {	
				viewControllerList.remove(x);
				break;
			}
		}
	}
	
	/**
	 * Type and name are compared case-insensitively instead of by object, so a member rebuilt by a
	 * refresh still finds the view opened on the old object.
	 */
	public boolean checkOpenViewController(AbstractMember member) {         
		for (int x = 0; x < viewControllerList.size(); x++) {
			if (viewControllerList.get(x).getMember() == null) {
				continue;
			}
			if (member.getMemberType().equalsIgnoreCase(viewControllerList.get(x).getMember().getMemberType())) {
				if (member.getMemberName().equalsIgnoreCase(viewControllerList.get(x).getMember().getMemberName())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Only entries with a session are checked, and the type, name and session id comparisons here
	 * are case-sensitive.
	 */
	public boolean checkOpenViewController(MemberSession session) {        
		if (session == null || session.getMember() == null) {
			return false;
		}
		AbstractMember member = session.getMember();
		for (int x = 0; x < viewControllerList.size(); x++) {
			if (viewControllerList.get(x).getSession() == null) {
				continue;
			}
			
			if (member.getMemberType().equals(viewControllerList.get(x).getMember().getMemberType())) {
				if (member.getMemberName().equals(viewControllerList.get(x).getMember().getMemberName())) {
					if (session.getId().equals(viewControllerList.get(x).getSession().getId())) {
						return true;
					}
				}			
			}
		}
		return false;
	}
	
	public boolean checkMemberArray(AbstractMember member) {
		// Searches only the cached list of the member's own type, matching the name
		// case-insensitively.
		List<AbstractMember> aList = arrayListMap.get(member.getMemberType().toUpperCase()); 
		for (int i = 0; i < aList.size(); i++) {
			if (aList.get(i).getMemberType().equalsIgnoreCase(member.getMemberType())) {
				if (aList.get(i).getMemberName().equalsIgnoreCase(member.getMemberName())) {
					return true;
				}
			}
		}		
		return false;
	}

	public boolean checkMemberArray(String type, String name) {
		List<AbstractMember> aList = arrayListMap.get(type.toUpperCase()); 
		for (int i = 0; i < aList.size(); i++) {
			if (aList.get(i).getMemberType().equalsIgnoreCase(type)) {
				if (aList.get(i).getMemberName().equalsIgnoreCase(name)) {
					return true;
				}
			}
		}		
		return false;
	}

	public boolean checkSessionArray(DDMember ddMember, MemberSession session) {
		MemberSession[] array = ddMember.getSessions();
		for (int i = 0; i < array.length; i++) {
			// The ids match when they are the same reference, which covers both being null, or
			// when they are equal.
			if (session.getId() == array[i].getId()
					|| (session.getId() != null && session.getId().equals(array[i].getId()))) {
				return true;
			}
		}		
		return false;
	}
	
	
	/**
	 * True only for a members-refresh notification of the member's type, which carries no member
	 * of its own, when the member is no longer cached.
	 */
	public boolean checkMemberMissingAfterRefresh(ModelParameters mp, AbstractMember member) {
		if (mp.getMember() == null) {
			if (member.getMemberType().equalsIgnoreCase(mp.getType())) {
				if ("refresh".equalsIgnoreCase((mp.getCommand()))) {
					if ("members".equalsIgnoreCase(mp.getCommandType())) {
						if (!checkMemberArray(member)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public boolean checkMemberDeletedOrRenamedByUs(ModelParameters mp, AbstractMember member) {
		// closeSubViews sends this same "delete" form, so this check also matches members that
		// vanished on refresh or failed a read.
		if ("rename".equalsIgnoreCase(mp.getCommand())|| "delete".equalsIgnoreCase(mp.getCommand())) {
			if (member.getMemberType().equalsIgnoreCase(mp.getMember().getMemberType())) {
				if (member.getMemberName().equalsIgnoreCase(mp.getMember().getMemberName())) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean checkSessionMissingAfterMemberRead(ModelParameters mp, AbstractMember member, MemberSession session) {
		// True when a read of this member returned and the session's id is no longer among the
		// member's sessions.
		if ("read".equalsIgnoreCase(mp.getCommand())) { 
			if (mp.getMember() != null) {
				if (member.getMemberType().equalsIgnoreCase(mp.getMember().getMemberType())) {
					if (member.getMemberName().equalsIgnoreCase(mp.getMember().getMemberName())) {
						if (!checkSessionArray((DDMember)member, session)) {
							return true;
						}
					}			
				}
			}
		}
		return false;
	}

	public boolean checkSessionDeletedOrRenamedByUs(ModelParameters mp, AbstractMember member, MemberSession session) {
		if ("rename".equalsIgnoreCase(mp.getCommand()) || "delete".equalsIgnoreCase(mp.getCommand())) {
			if (member.getMemberType().equalsIgnoreCase(mp.getMember().getMemberType())) {
				if (member.getMemberName().equalsIgnoreCase(mp.getMember().getMemberName())) {
					if (session.getId().equalsIgnoreCase(mp.getSession().getId())) {
						return true;
					}
				}
			}			
		}
		return false;
	}

	/**
	 * Checks whether Member has been amended since the last Read request 
	 * issued from this interface.
	 * @param mp ModelParameters
	 * @param member AbstractMember
	 * @return String AMENDED, NOT_AMENDED, NOT_APPLICABLE
	 */
	public String checkMemberAmendedSinceLastRead(ModelParameters mp, AbstractMember member) {
		// The result is read from the flag that setMemberDetails stored in mp while parsing the
		// read reply.
		if ("read".equalsIgnoreCase(mp.getCommand())) { // Command must be "READ" type.
			if (member.getMemberType().equalsIgnoreCase(mp.getMember().getMemberType())) {
				if (member.getMemberName().equalsIgnoreCase(mp.getMember().getMemberName())) {
					if (mp.getMemberAmended()) {
						return "AMENDED";
					}			
					else {
						return "NOT_AMENDED";
					}			
				}				
			}

		}
		return "NOT_APPLICABLE";
	}

	public boolean checkMemberRead(ModelParameters mp, AbstractMember member) {
		if ("read".equalsIgnoreCase(mp.getCommand())) { // Command must be "READ" type.
			if (mp.getMember() != null) {
				if (member.getMemberType().equalsIgnoreCase(mp.getMember().getMemberType())) {
					if (member.getMemberName().equalsIgnoreCase(mp.getMember().getMemberName())) {
						// A read flagged as amended is not treated as a plain read, because its
						// views are closed instead.
						if (!mp.getMemberAmended()) {
							return true;
						}			
					}
				}
			}
		}
		return false;
	}

	public boolean checkSessionRead(ModelParameters mp, AbstractMember member, MemberSession session) {
		// A session read requires both a member and a session in the parameters, and the session
		// id is matched case-insensitively.
		if (mp.getMember() != null && mp.getSession() != null) {
			if ("read".equalsIgnoreCase(mp.getCommand())) { // Command must be "READ" type.
				if (member.getMemberType().equalsIgnoreCase(mp.getMember().getMemberType())) {
					if (member.getMemberName().equalsIgnoreCase(mp.getMember().getMemberName())) {
						if (session.getId().equalsIgnoreCase(mp.getSession().getId())) {
							if (!mp.getMemberAmended()) {
								return true;
							}	
						}
					}			
				}
			}
		}
		return false;
	}

	/**
	 * Update Required OR Reset.
	 */
	public void listItemChanged(String inputMemberType, String inputMemberName,
			AbstractMember inputMember, MemberSession inputSession, boolean inputResetInd) {

		// Nothing is sent to the host; listeners only receive a "change" command whose type is
		// "reset" or "change".
		String commandType = "change";
		if (inputResetInd) {
			commandType = "reset";
		}
		ModelParameters mp = new ModelParameters(inputMemberType, null, inputMember,
				inputSession, "change", commandType, inputMemberName, null);
		fireModelAmended(null, mp);		
	}

	/**
	 * Processing after return from Update Required OR Reset.
	 */
	public void refreshNotification(String commandType, AbstractMember member, MemberSession session) {
		// Listeners receive a "viewer refresh" command, with the given type passed through
		// unchanged.
		ModelParameters mp = new ModelParameters(member.getMemberType(), 
									null, member, session, "viewer refresh", 
									commandType, member.getMemberName(), null);
		fireModelAmended(null, mp);
		
	}

	public void resetDataModel() {
		// Clear data arrays.
		usersArrayList.clear();
		// These lists are the ones held in arrayListMap, so every type reads as empty until it is
		// refreshed. viewControllerList is not cleared.
		profilesArrayList.clear();
		terminalsArrayList.clear();
		applsArrayList.clear();
		systemsArrayList.clear();
		groupsArrayList.clear();
		incomingXMLArrayList.clear();
		membersArray = null;
	}
	/**
	 * Resetting Bespoke Breakdown Indicator and refresh related views.
	 * @param member DDMember on which the Bespoke Breakdown Indicator must be reset.
	 */
	public void resetAllIndicators(DDMember member) {
		member.resetAllIndicators();
		// The type "OFF" is passed as the command type of the force-refresh notification.
		forceRefreshNotification(member, "OFF");		
	}

	/**
	 * Forces a refresh to take place on the "Member nodes" and the "Session nodes".
	 * @param member "Member" for the rquired refresh.
	 */
	public void forceRefreshNotification(AbstractMember member, String ind) {
		// Only listeners are notified; no host request is made.
		ModelParameters mp = new ModelParameters(member.getMemberType(), 
				null, member, null, "force refresh", 
				ind, member.getMemberName(), null);
		fireModelAmended(null, mp);
	}
	
	/**
	 * Closes sub-views on encountering missing/renamed/Procedure Source-amended members.
	 * @param member "Member" for which the subviews must be closed.
	 */
	public void closeSubViews(AbstractMember member) {
		// No host request is made. Listeners receive a delete of this member, so their views close
		// through checkMemberDeletedOrRenamedByUs.
		ModelParameters dummyMP = new ModelParameters(member.getMemberType(), 
			   null, member, null, "delete", 
			   "members", null, null);

		fireModelAmended(null, dummyMP);	
	}
	
	/**
	 * Resets the data model and authorisation when the sysplex is switched.
	 */
	public void sysplexSwitched(int command) {
		// Only CONMAN_SWITCH resets the model and the authorisation. Other values are ignored.
		if (ConnectionManager.CONMAN_SWITCH == command) {
			// Open view registrations in viewControllerList are kept across the switch.
			resetDataModel(); // Clear data arrays.
			OlaAuth.resetAuth();
		}
	}
	
	/**
     * Get the event listener type.
     *
     * @return The Switch Sysplex listener type.
     */
	public int getListenerType() {
		// Reports this controller to the ConnectionManager as a non-view listener.
		return ConnectionManager.CONMAN_NON_VIEW;
	}
	
}
