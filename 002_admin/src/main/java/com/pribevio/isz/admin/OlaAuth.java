package com.pribevio.isz.admin;

import com.pribevio.isz.ConnectionManager;
import com.pribevio.isz.ISMNode;
import com.pribevio.isz.Request;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class contains a map of the OLA authorisations for the user. The map is
 * held statically so it is only created once. It can be reset if OLA auth
 * changes for the user whilst Admin is running.
 */
public final class OlaAuth {

	private static final String REQUEST = "OLAGET?SF=GetGeneralUserAccessDetails";

	// some auths

	/** Display **/
	public static final int DISPLAY = 1;
	/** Create **/
	public static final int CREATE = 2;
	/** Copy **/
	public static final int COPY = 4;
	/** Modify **/
	public static final int MODIFY = 8;
	/** Rename **/
	public static final int RENAME = 16;
	/** Delete **/
	public static final int DELETE = 32;
	/** List Sessions **/
	public static final int LISTSESS = 64;
	/**
	 * Each authorisation is a single bit, so several can be combined with '|' and tested together
	 * with testAuth.
	 */
	public static final int ACDSESS = 128;
	/** Session Priorities **/
	public static final int PRISESS = 256;
	/** Autostart **/
	public static final int AUTOSTART = 512;
	public static final int STM = 1024;
	public static final int CEU = 2048;
	public static final int CES = 4096;

	private static Map<String, Integer> authMap = null;

	private OlaAuth() {
		// empty constructor
	}

	/**
	 * Test authorisation for a type against the authorisation required.
	 * 
	 * @param type
	 *            Type specified
	 * @param required
	 *            Authorisations required
	 * @return True if authorised
	 */
	public static boolean testAuth(final String type, final int required) {
		// getAuth returns an int, so the boxed value is never null and the null branch below is
		// never taken.
		final Integer auth = getAuth(type);
		if (auth == null) {
			return false;
		} else {
			// Passes only when every required bit is set. With auth 9 (DISPLAY|MODIFY), required 9
			// gives true and required 5 (DISPLAY|COPY) gives false. A required value of 0 always
			// gives true, even for an unknown type.
			if ((auth.intValue() & required) == required) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Gets the int authorisation value for the specified type
	 */
	public static int getAuth(final String type) {
		// The map is loaded the first time it is needed and then reused until resetAuth clears it.
		if (authMap == null) {
			authMap = readAuth();
			// When there is no node or no reply document, nothing is cached, so the next call asks
			// the node again.
			if (authMap == null) {
				return 0;
			}
		}
		// Names are stored upper-cased, so the lookup ignores case. An unknown type gives 0,
		// meaning no rights. A null type throws here.
		final Integer auth = authMap.get(type.toUpperCase());
		return (auth == null) ? 0 : auth.intValue();
	}

	private static Map<String, Integer> readAuth() {
		final ConnectionManager conMan = ConnectionManager.getInstance();
		final ISMNode node = conMan.getCurrentSelectedNode();
		Map<String, Integer> map = null;
		if (node != null) {
			// Runs the request on the connection of the currently selected node, so the
			// authorisations belong to that node.
			final Request req = new Request(REQUEST, Request.REQ_COMMAND);
			node.getConnection().runRequest(req);
			final Document doc = req.getDoc();
			if (doc != null) {
				// A reply with no Auth elements still produces an empty map, and that empty map is
				// cached, so every type returns 0 until a reset.
				map = new HashMap<String, Integer>();
				final NodeList nl = doc.getElementsByTagName("Auth");
				for (int i = 0; i < nl.getLength(); i++) {
					final Element e = (Element)nl.item(i);
					final String name = e.getAttribute("Name").toUpperCase();
					final String value = e.getAttribute("Value");
					Integer intValue;
					try {
						intValue = Integer.valueOf(value);
					} catch (NumberFormatException ex) {
						// A Value that is not a number counts as no authorisation instead of
						// failing the whole read.
						intValue = 0;
					}
					// If the same Name appears twice, the later value replaces the earlier one.
					map.put(name, intValue);
				}
				return map;
			}
		}
		return map;
	}

	/**
	 * Reset the auth
	 */
	public static void resetAuth() {
		// Only clears the cache; the next getAuth or testAuth call reads the authorisations again
		// from the selected node.
		authMap = null;
	}

}
