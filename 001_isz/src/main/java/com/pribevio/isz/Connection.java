package com.pribevio.isz;

import com.pribevio.isz.preferences.ConnectionsEditor;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Represents the root of a Node tree (the actual connection to a particular
 * plex, and Node of the node tree if not a sysplex.
 * 
 */
public class Connection implements ITreeNode, IResponseListener {

	private static final String VALUE_Y = "Y";
	private static final String ATTR_OLA = "OLA";
	private static final String ATTR_ACTIVE = "Active";
	private static final String TAG_NODE = "Node";
	private static final String ATTR_NAME = "Name";
	private static final String TAG_PLEXGROUP = "Plexgroup";
	private static final String TAG_AUTH = "Auth";
	private static final String BLANK = "";
	private static final String ISZECLIP = "/ISZECLIP/";
	private static final int HASH_CONSTANT = 17;
	private static final int MILLISECS = 1000;
	private Display display = Display.getDefault();
	private DocumentBuilder builder;
	private TransformerFactory transformerFactory;

	private Activator plugin = Activator.getDefault();
	private final Image image = plugin.getImage("icons/connection.png");
	private String name; // User friendly name, if we have a node it supplies
							// more detail
	private String url;
	private String prefUrl; // The url the preference entry gave, which checkOlaNode leaves as it is
	private String protocol;
	private String host;	// Latest known host address of the node
	private String port;
	private ITreeNode node = null; // This is the actual node, or for a plex it
									// will be the Sysplex node.
	private String userId = null;
	private String token = null;
	private final AtomicInteger requestId = new AtomicInteger();
	private int timeout;
	private Map<String, Boolean> auth = new HashMap<String, Boolean>();
	private static final Logger LOGGER = Logger.getLogger(Connection.class
			.getPackage().getName());

	public Connection(String prefValue, int timeout) {
		// Fields are taken in the order name, protocol, host, port.
		String parts[] = ConnectionsEditor.fields(prefValue);
		name = parts[0];
		protocol = parts[1];
		host = parts[2];
		port = parts[3];
		url = new StringBuilder(protocol).append("://").append(host)
				.append(":").append(port).append(ISZECLIP).toString();
		// Kept as the preference address for equals and hashCode while url may move to an OLA
		// node.
		prefUrl = url;
		this.timeout = timeout;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Responses come from the network, so external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			LOGGER.log(Level.SEVERE, Messages.connection_error_xmlParser, e);
		}
		transformerFactory = TransformerFactory.newInstance();
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public ITreeNode getNode() {
		return node;
	}

	@Override
	public Object[] getChildren() {
		// Null until a listnodes response has built a node.
		return node == null ? null : node.getChildren();
	}

	@Override
	public Image getImage() {
		return node == null ? image : node.getImage();
	}

	@Override
	public Object getParent() {
		return null;
	}

	@Override
	public String getText() {
		return node == null ? name : node.getText();
	}

	@Override
	public String getTreeText() {
		if (node == null) {
			return name;
		}
		// For example, node "SYSA" on connection "Prod" shows as "SYSA (Prod)".
		return new StringBuilder(node.getText()).append(" ").append("(")
				.append(name).append(")").toString();
	}

	@Override
	public boolean hasChildren() {
		return node == null ? false : node.hasChildren();
	}

	@Override
	public boolean equals(Object obj) {
		// Compares prefUrl rather than url, because checkOlaNode rewrites url and the connection
		// must stay equal to itself after switching node.
		if (obj instanceof Connection && name.equals(((Connection)obj).getName()) && prefUrl.equals(((Connection)obj).prefUrl)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal connections hash alike.
		return (name.hashCode() * HASH_CONSTANT) + prefUrl.hashCode();
	}

	/**
	 * Connect to a specified connection by sending a listnodes request
	 * asynchronously. The response is handled by this connection.
	 */
	public void connect() {
		Request req = new Request("listnodes", Request.REQ_SYSINFO);
		asyncRequest(req, this);
	}

	/**
	 * Callback for processing the response from the connection
	 */
	@Override
	public void handleResponse(Request req) {
		if (req.getRequestType() == Request.REQ_SYSINFO) {
			handleSysInfo(req);
		}
	}

	/**
	 * Handles the response from a listnodes request, building the nodes for the
	 * connection. Note, this will attempt to reuse existing nodes to avoid
	 * having to rebuild potentially large tree structures as this is often just
	 * called to refresh the current connection.
	 * 
	 * @param req
	 *            The request with the dom document from the listnodes command
	 *            in it
	 */
	public void handleSysInfo(Request req) {
		Document doc = req.getDoc();
		if (doc == null) {
			// A failed listnodes drops the node and the login details, and no change event is
			// fired.
			node = null;
			userId = null;
			token = null;
		} else {
			// Find if it's a sysplex which is the <Plexgroup> element, or a
			// single node
			Element pg = (Element) doc.getElementsByTagName(TAG_PLEXGROUP)
					.item(0);
			if (pg != null) {
				String nodeName = pg.getAttribute(ATTR_NAME).trim();
				// A new Sysplex is built only when the name differs, which keeps the existing tree
				// on a refresh.
				if (node == null || !node.getText().equals(nodeName)) {
					node = new Sysplex(nodeName, this);
				}
				Sysplex plex = (Sysplex) node;
				NodeList nl = pg.getElementsByTagName(TAG_NODE);
				// The old children are taken before clearNodes so nodes with the same name can be
				// reused; nodes missing from the response are dropped.
				Object[] oldNodes = plex.getChildren();
				plex.clearNodes();
				for (int i = 0; i < nl.getLength(); i++) {
					Element n = (Element) nl.item(i);
					nodeName = n.getAttribute(ATTR_NAME).trim();
					ISMNode ismnode = null;
					for (int x = 0; x < oldNodes.length; x++) {
						ISMNode oldNode = (ISMNode) oldNodes[x];
						if (nodeName.equals(oldNode.getText())) {
							ismnode = oldNode;
							plex.addNode(ismnode);
							break;
						}
					}
					if (ismnode == null) {
						ismnode = new ISMNode(node, nodeName);
					}
					setNodeAttributes(ismnode, n);
				}
			} else { // It's just a single node so just give basic info
				Element n = (Element) doc.getElementsByTagName(TAG_NODE)
						.item(0);
				String nodeName = n.getAttribute(ATTR_NAME).trim();
				if (node == null || !node.getText().equals(nodeName)) {
					node = new ISMNode(nodeName, this);
				}
				setNodeAttributes((ISMNode) node, n);
			}
			ConnectionManager.getInstance().fireConnectionChanged();
		}
	}

	/**
	 * Sets the attributes of an ISM Node, currently only OLA and Active
	 * 
	 * @param ismnode
	 *            The node to set the attributes on
	 * @param e
	 *            The XML element that describes the ISM node
	 */
	private void setNodeAttributes(ISMNode ismnode, Element e) {
		// getAttribute returns an empty string for a missing attribute, so only an explicit "Y"
		// counts as true.
		ismnode.setActive(e.getAttribute(ATTR_ACTIVE).equals(VALUE_Y));
		ismnode.setOla(e.getAttribute(ATTR_OLA).equals(VALUE_Y));
	}

	/**
	 * Uses a thread to do the connection to the node so that the UI doesn't
	 * block waiting for the reply. A call back mechanism is used to trigger the
	 * response.
	 * 
	 * @param req
	 *            The request to run
	 * @param listener
	 *            the listener that will receive the response.
	 */
	public void asyncRequest(final Request req, final IResponseListener listener) {

		Thread t = new Thread() {
			@Override
			public void run() {

				internalRequest(req);

				// The listener always runs on the UI thread, after the request has finished on the
				// worker thread.
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						listener.handleResponse(req);
					}

				});

			}

		};
		t.start();
	}

	/**
	 * Sends a request and waits for the response, showing a busy cursor
	 * whilst keeping the ui responsive. If the request asks for it, the
	 * message from the response is shown to the user.
	 * 
	 * @param req
	 *            The request to send (will be saved and update with the
	 *            response)
	 */
	public void runRequest(final Request req) {
		try {
			PlatformUI.getWorkbench().getProgressService()
					.busyCursorWhile(new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) {
							monitor.beginTask(name, IProgressMonitor.UNKNOWN);
							internalRequest(req);
							monitor.done();
						}
					});
		} catch (InvocationTargetException | InterruptedException e) {
			// -1 is not an HTTP code; it marks a request that never completed.
			req.setResponseCode(-1);
		}

		if (req.isReportMessage()) {
			Node msg = null;
			if (req.getDoc() != null) {
				msg = req.getDoc().getElementsByTagName("Msg")
						.item(0);
			}
			if (msg != null) {
				String msgText = msg.getTextContent();
				// A message with this id raises the not-OLA indicator instead of a dialogue.
				if (msgText.startsWith("ISZ4311E")) {
					ConnectionManager.getInstance().fireSysplexIndicator(ConnectionManager.CONMAN_NOT_OLA);
					return;
				}
				MessageDialog.openInformation(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
						Messages.connection_response, msg.getTextContent());
			}
		}
	}

	/**
	 * Show the login dialogue, updating the current connection details with the
	 * new login.
	 * 
	 * @param req
	 *            The request that resulted in the login, the request will be
	 *            rerun following the login.
	 * @return true if login complete
	 */
	private synchronized boolean doLogin(Request req) {
		boolean loginRequired = false;
		if (token == null) {
			loginRequired = true;
		}
		// The request carried the current token, so that token was refused and a new login is
		// needed. If the token has changed since, another thread already logged in and the request
		// is simply resent.
		if (req.getToken() != null && req.getToken().equals(token)) {
			loginRequired = true;
		}
		if (loginRequired) {
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					intLogin();

				}
			});
		}
		if (token != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Load the specified users access details from the node.
	 */
	private void fetchAuth() {
		// connect is asynchronous, so node may still be null when the qauth request below is sent.
		if (node == null) {
			connect();
		}
		auth.clear();
		Request req = new Request("qauth", 8);
		internalRequest(req);
		Document doc = req.getDoc();
		if (req.getResponseCode() == HttpURLConnection.HTTP_OK && doc != null) {
			Element el = (Element) doc.getElementsByTagName(TAG_AUTH).item(0);
			NamedNodeMap attrs = el.getAttributes();
			for (int x = 0; x < attrs.getLength(); x++) {
				Attr a = (Attr) attrs.item(x);
				// Any value other than "Y" is stored as not allowed.
				Boolean b = a.getValue().equals(VALUE_Y);
				auth.put(a.getName(), b);
			}
		}
	}

	/**
	 * Returns the authorisation details if a specified command is allowed,
	 * false by default if the detail is not found.
	 * 
	 * @param authName
	 *            the short name of the command
	 * @return true if command is allowed, false if not or the auth detail is
	 *         unknown
	 */
	public boolean checkAuth(String authName) {
		Boolean authorised = auth.get(authName);
		// A name missing from the auth map counts as not allowed.
		return authorised == null ? false : authorised;
	}

	/**
	 * Saves details for the specified user for the connection
	 * 
	 * @param dlg
	 *            the login dialogue
	 * @param pref
	 *            the secure preferences
	 */
	private void saveLoginPrefs(LoginDialog dlg, ISecurePreferences pref) {
		if (dlg.isSaveDetails()) {
			try {
				pref.put("userid", dlg.getUserId(), false);
				pref.put("pass", dlg.getPassword(), true);
				pref.putBoolean("save", true, false);
			} catch (StorageException e) {
				LOGGER.log(Level.WARNING, "Failed to save login details", e);
			}
		} else {
			// Unticking the save option removes any details stored earlier.
			pref.clear();
		}
		try {
			pref.flush();
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Failed to store login details", e);
		}
	}

	/**
	 * Loads the login dialogue details from the secure prefs if available
	 * 
	 * @param dlg
	 *            the login dialogue
	 * @param pref
	 *            the secure preferences
	 */
	private void loadLoginPrefs(LoginDialog dlg, ISecurePreferences pref) {
		try {
			// If secure storage can't be read, the dialogue opens with empty fields.
			boolean saved = pref.getBoolean("save", false);
			if (saved) {
				dlg.setSaveDetails(true);
				dlg.setUserId(pref.get("userid", ""));
				dlg.setPassword(pref.get("pass", ""));
			}
		} catch (StorageException e) {
		}
	}

	/**
	 * Sends the logoff message and clears the login details.
	 */
	public void logoff() {
		if (userId != null) {
			Request req = new Request(new StringBuilder("logoff?userid=")
					.append(Messages.encode(userId)).toString(),
					Request.REQ_LOGOFF);
			internalRequest(req);
		}
		// Login state is cleared even when the logoff request fails.
		userId = null;
		token = null;
		node = null;
	}

	private void internalRequest(Request req) {
		Document doc = null;
		// The document is cleared first so a failed request never keeps the document from an
		// earlier response.
		req.setDoc(doc);
		// The token is recorded on the request before sending so doLogin can tell whether this
		// token was the one refused.
		req.setToken(token);
		URL u = buildUrl(req);
		try {
			HttpURLConnection http = (HttpURLConnection) u.openConnection();
			sendReq(req, http);
			int response = http.getResponseCode();
			String respMessage = http.getResponseMessage();
			LOGGER.log(Level.FINER, new StringBuilder("Received response: ")
					.append(response).append(" - ").append(respMessage)
					.toString());
			req.setResponseCode(response);
			if (response == HttpURLConnection.HTTP_OK) {
				// Parse the response body into an xml document
				synchronized (builder) {
					doc = builder.parse(http.getInputStream());
				}
				plugin.broadcastStatus(IStatus.OK, null);
			} else if (response != HttpURLConnection.HTTP_UNAUTHORIZED) {
				Object[] bindings = { name, response, respMessage };
				String error = NLS.bind(
						Messages.connection_error_unexpectedResponse, bindings);
				LOGGER.log(Level.SEVERE, error);
				plugin.broadcastStatus(IStatus.ERROR, error);
			}
		} catch (SAXException e) {
			LOGGER.log(Level.SEVERE, Messages.connection_error_parse, e);
			req.setResponseCode(-1);
		} catch (IOException e) {
			Object[] bindings = { getName(), e.getClass().getName(),
					e.getMessage() };
			String error = NLS.bind(
					Messages.connection_error_connectionFailed, bindings);
			LOGGER.log(Level.SEVERE, error, e);
			plugin.broadcastStatus(IStatus.ERROR, error);
			req.setResponseCode(-1);
		}
		req.setDoc(doc);
		// On the UI thread the request comes from intLogin, which a doLogin may be waiting for
		if (req.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED
				&& req.getRequestType() != Request.REQ_LOGOFF && Display.getCurrent() == null && doLogin(req)) {
			internalRequest(req);
		}
	}

	private void sendReq(Request req, HttpURLConnection http)
			throws IOException {
		// Country first, then language, so the en_GB locale sends "GB-en".
		Locale l = Locale.getDefault();
		StringBuilder sb = new StringBuilder();
		sb.append(l.getCountry());
		sb.append('-');
		sb.append(l.getLanguage());
		http.setRequestProperty("Country-Language",
				sb.toString());
		// timeout is in seconds. For example, 30 gives 30000 ms, and 0 means no timeout.
		http.setConnectTimeout(timeout * MILLISECS); // Note settings are in ms
		http.setReadTimeout(timeout * MILLISECS); // Note settings are in ms

		if (req instanceof PostRequest) {
			PostRequest postReq = (PostRequest) req;
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			// The connection is opened before the request document is written to its output
			// stream.
			http.connect();
			// Write the request document
			DOMSource in = new DOMSource(postReq.getRequestDoc());
			StreamResult out = new StreamResult(http.getOutputStream());
			try {
				Transformer transformer = transformerFactory.newTransformer();
				transformer.transform(in, out);
			} catch (TransformerException e) {
				LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Builds a URL adding the token (except for a logon) and generating a new
	 * requestid in there too.
	 * 
	 * @param req
	 *            The request whose command is to be sent
	 * @return the URL to send
	 */
	private URL buildUrl(Request req) {
		URL u = null;
		StringBuilder uri = new StringBuilder(url);
		uri.append(req.getRequest());
		// A command that already has a query string gets "&". For example, "logoff?userid=x"
		// becomes "logoff?userid=x&reqid=5".
		uri.append(req.getRequest().contains("?") ? "&" : "?");
		// getAndIncrement gives each request its own id even when requests run on several threads.
		uri.append("reqid=").append(requestId.getAndIncrement());
		// The login URL holds the password, so it is neither logged nor given a token.
		if (req.getRequestType() != Request.REQ_LOGIN) {
			LOGGER.log(
					Level.FINER,
					new StringBuilder("Sending request: ").append(
							uri.toString()).toString());
			uri.append("&token=").append(token);
		} else {
			LOGGER.log(Level.FINER, "Sending login request");
		}
		try {
			u = new URL(uri.toString());
		} catch (MalformedURLException e) {
			// Should never happen but if it does, u will be null.
		}
		return u;
	}

	/**
	 * Internal function for showing the login dialogue and connecting to the
	 * node. If valid the token is recorded in the connection to be used on
	 * future requests.
	 */
	private void intLogin() {
		// The token is cleared first so a cancelled dialogue leaves no token and doLogin reports
		// failure.
		token = null;
		LoginDialog dlg = new LoginDialog(display.getActiveShell(), name);
		// Saved login details are stored per connection name.
		String securePath = new StringBuilder("ISZ/").append(name).toString();
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		ISecurePreferences pref = root.node(securePath);
		loadLoginPrefs(dlg, pref);
		boolean retry = true;
		while (retry) {
			if (dlg.open() == Window.OK) {
				// Record details if asked to
				saveLoginPrefs(dlg, pref);

				userId = dlg.getUserId();
				String parms = new StringBuilder("logon?userid=")
						.append(Messages.encode(dlg.getUserId()))
						.append("&password=")
						.append(Messages.encode(dlg.getPassword())).append("&lang=")
						.append(Locale.getDefault().getLanguage()).toString();
				boolean olaSwitched;
				// After a switch to an OLA node, the same logon is sent to the new host without
				// reopening the dialogue.
				do {
					olaSwitched = false;
					Request req = new Request(parms, Request.REQ_LOGIN);
					internalRequest(req);
					Document doc = req.getDoc();
					if (req.getResponseCode() == HttpURLConnection.HTTP_OK
							&& doc != null) {
						Element body = (Element) doc.getElementsByTagName(
								"Body").item(0);
						// Do we have a Body and are we logged in ok.
						int retcode = -1;
						if (body != null) {
							retcode = Integer.parseInt(body
									.getAttribute("Retcode"));
						}
						if (retcode == 0) {
							Element tok = (Element) doc.getElementsByTagName(
									"Token").item(0);
							if (tok != null) {
								retry = false;
								token = tok.getTextContent();
								// Get the authorisation information for the
								// specified user
								fetchAuth();
								parameterConfigUpdate();
							}
						} else {
							// The logon failed. An OLANode in the reply redirects url and the
							// do-while loop sends the logon again.
							olaSwitched = checkOlaNode(doc);
							Element m = (Element) doc.getElementsByTagName(
									"Msg").item(0);
							String msg = m == null ? BLANK : m.getTextContent();
							dlg.setMessage(msg);
						}
					}
				} while (olaSwitched);
			} else {
				retry = false;
			}
		}
	}

	/**
	 * Fires the parameter update indicator if this is the currently selected
	 * connection.
	 */
	private void parameterConfigUpdate() {
		// Identity comparison: only this very object counts as the selected connection.
		if (this == ConnectionManager.getInstance().getCurrentSelectedConnection()) {
			ConnectionManager.getInstance().fireSysplexIndicator(ConnectionManager.CONMAN_CONNECTION_CHANGED);
		}
	}

	/**
	 * Checks the logon response for an OLA node and if so updates the
	 * connection to use that host and port, so the logon has to be sent again.
	 * 
	 * @param doc
	 *            The xml document returned in response to a logon
	 * @return true if a node has switched to show re-authenticate needed
	 */
	private boolean checkOlaNode(Document doc) {
		boolean nodeChanged = false;
		Element ola = (Element) doc.getElementsByTagName("OLANode").item(0);
		if (ola != null) {
			host = ola.getAttribute("Hostname");
			port = ola.getAttribute("Port");
			// Only url changes, while prefUrl keeps the preference address, so equals and hashCode
			// are not affected.
			url = new StringBuilder(protocol).append("://").append(host)
					.append(":").append(port).append(ISZECLIP).toString();
			nodeChanged = true;
		}
		return nodeChanged;
	}
}
