/*
 * Holds one server request: its URL string and numeric type, plus the response code, parsed XML
 * document, token and report-message flag that the code running the request fills in through the
 * setters. getError reads the stored document, so it gives a real answer only after setDoc has
 * been called. It looks for exactly one Retcode element and turns it into either null for success
 * or a message for failure.
 */
package com.pribevio.isz;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Request {
    // XML tags
    private static final String TAG_MSG = "Msg"; //$NON-NLS-1$
    private static final String TAG_RETCODE = "Retcode"; //$NON-NLS-1$
   
    // Request types
    public static final int REQ_SYSINFO = 1;
    /**
     * Numeric request kinds passed to the constructor; TraceDialog's spin request uses
     * REQ_COMMAND.
     */
    public static final int REQ_LOGIN = 2;
    public static final int REQ_LOGOFF = 3;
    public static final int REQ_USERS = 4;
    public static final int REQ_SESSIONS = 5;
    public static final int REQ_NODE = 6;
    public static final int REQ_AUDITLOG = 7;
    public static final int REQ_COMMAND = 8;
    public static final int REQ_FIND = 9;
    
    private String request;
	private int requestType;
    /**
     * Zero until setResponseCode is called.
     */
    private int responseCode = 0;
    private Document doc = null;
    private String token;
    /**
     * Defaults to true; this class only stores it for isReportMessage.
     */
    private boolean reportMessage = true;
	
	/** Constructor
	 *
	 * @param request URL request
     * @param requestType Request type (eg REQ_LOGIN)
	 */
	public Request(String request, int requestType) {
		this.request = request;
        this.requestType = requestType;
	}

    // Getters/setters
    public Document getDoc() {
        return doc;
    }

    public void setDoc(Document doc) {
        this.doc = doc;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getRequestType() {
        return requestType;
    }

    public String getRequest() {
        return request;
    }
    
    public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public void setReportMessage(boolean reportMessage) {
		this.reportMessage = reportMessage;
	}

	public boolean isReportMessage() {
		return reportMessage;
	}
	
	/** Determine if there is an error in the response document
	 *
	 * @return null = no error, otherwise error message
	 */
	public String getError() {
		// This default survives when doc is null, or when the document has zero or more than one
		// Retcode element.
		String error = Messages.Request_retcodeNotFound;
		if (doc != null) {
            NodeList nl = doc.getElementsByTagName(TAG_RETCODE);
            if (nl.getLength() == 1) {
                Element el = (Element) nl.item(0);
                String retcode = el.getTextContent();
                // The comparison is on the exact text, so anything but "0", including empty text
                // or "0" with whitespace, is treated as an error.
                if (!retcode.equals("0")) { //$NON-NLS-1$
                    nl = doc.getElementsByTagName(TAG_MSG);
                    // A single Msg element supplies the message; otherwise the code is bound into
                    // Request_retcode, so retcode "8" with no Msg gives that template filled with
                    // 8.
                    if (nl.getLength() == 1) {
                        el = (Element) nl.item(0);
                        error = el.getTextContent();
                    } else {
                        error = NLS.bind(Messages.Request_retcode, retcode);
                    }
                } else {
                	// This is the only path that returns null.
                	error = null;
                }
            }
		}
		return error;
	}
}
