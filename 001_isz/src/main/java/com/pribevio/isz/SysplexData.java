/*
 * Builds a snapshot of sysplex status from a response element: the attributes of the first sysplex
 * element, the Text attribute of the first Flash element, every Broadcast element, and the local
 * time of parsing. The constructor does all of the parsing and the getters only return fields.
 * Missing sections give empty strings, zeros and an empty array rather than nulls.
 */
package com.pribevio.isz;

import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Sysplex data from ISZ
 *
 */
public class SysplexData {
    // XML attributes and elements
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    private static final String TAG_SYSPLEX = "sysplex"; //$NON-NLS-1$
    private static final String ATTR_NAME = "name"; //$NON-NLS-1$
    private static final String ATTR_GROUP = "group"; //$NON-NLS-1$
    private static final String ATTR_NODES = "nodes"; //$NON-NLS-1$
    private static final String ATTR_TERMS = "terms"; //$NON-NLS-1$
    private static final String ATTR_USERS = "users"; //$NON-NLS-1$
    private static final String ATTR_BCAST = "bcast"; //$NON-NLS-1$
    private static final String TAG_FLASH = "Flash"; //$NON-NLS-1$
    private static final String ATTR_TEXT = "Text"; //$NON-NLS-1$
    private static final String TAG_BROADCAST = "Broadcast"; //$NON-NLS-1$
    
    // Fields
    private String name;
    private String group;
    private int activeNodes;
    private int terminals;
    private int users;
    private String broadcastNode;
    private String flash;
    private Broadcast[] broadcasts;
    private Date refreshDate;
    
    /**
     * Constructor reading XML data
     * @param e Element to read data from
     */
    public SysplexData(Element e) {
    	// Sysplex section
        NodeList nl = e.getElementsByTagName(TAG_SYSPLEX);
        // getElementsByTagName searches all descendants, and item(0) returns null when the list is
        // empty; only the first match is used.
        Element el = (Element) nl.item(0);
        if (el != null) {
            name = el.getAttribute(ATTR_NAME);
            group = el.getAttribute(ATTR_GROUP);
            // An absent attribute comes back from getAttribute as "", which parseInt rejects with
            // NumberFormatException; the constructor does not catch it, so it escapes to the
            // caller.
            activeNodes = Integer.parseInt(el.getAttribute(ATTR_NODES));
            terminals = Integer.parseInt(el.getAttribute(ATTR_TERMS));
            users = Integer.parseInt(el.getAttribute(ATTR_USERS));
            broadcastNode = el.getAttribute(ATTR_BCAST);
        } else {
        	// With no sysplex element, every field in this section gets a defined default so
        	// getters never return null.
        	name = EMPTY_STRING;
        	group = EMPTY_STRING;
        	activeNodes = 0;
        	terminals = 0;
        	users = 0;
        	broadcastNode = EMPTY_STRING;
        }
        
        // Flash section
        nl = e.getElementsByTagName(TAG_FLASH);
        el = (Element) nl.item(0);
        if (el != null) {
        	flash = el.getAttribute(ATTR_TEXT);
        } else {
        	// No Flash element gives an empty string, not null.
        	flash = EMPTY_STRING;
        }

        // Broadcasts section
        nl = e.getElementsByTagName(TAG_BROADCAST);
        // The array is sized to the number of matches, so it is empty rather than null when there
        // are no broadcasts.
        broadcasts = new Broadcast[nl.getLength()];
        for (int x = 0; x < nl.getLength(); x++) {
        	el = (Element) nl.item(x);
            // Broadcasts keep document order.
            broadcasts[x] = new Broadcast(el);
        }
        
        // Records when this object was built on the local machine, not a time sent by the server.
        refreshDate = new Date();
    }

	public String getName() {
		return name;
	}

	public String getGroup() {
		return group;
	}

	public int getActiveNodes() {
		return activeNodes;
	}

	public int getTerminals() {
		return terminals;
	}

	public int getUsers() {
		return users;
	}

	public String getBroadcastNode() {
		return broadcastNode;
	}

	public String getFlash() {
		return flash;
	}

	public Broadcast[] getBroadcasts() {
		return broadcasts;
	}

	public Date getRefreshDate() {
		return refreshDate;
	}
}
