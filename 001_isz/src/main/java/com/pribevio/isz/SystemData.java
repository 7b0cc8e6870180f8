/*
 * Parses system information from a response element: program name and version, load time, VTAM
 * version, a comma-separated feature list, the flash text and all Broadcast elements, then stamps
 * the local parse time. Each section takes the first matching descendant element, and a missing
 * section falls back to an empty string or an empty array. The exception is the start date, which
 * stays null when the Loaded element is missing or its time cannot be parsed. Getters only return
 * what the constructor stored.
 */
package com.pribevio.isz;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * System data from ISZ
 *
 */
public class SystemData {
    // XML attributes and elements
	private static final String COMMA = ","; //$NON-NLS-1$
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    private static final String TAG_PROGRAM = "Program"; //$NON-NLS-1$
    private static final String ATTR_NAME = "Name"; //$NON-NLS-1$
    private static final String TAG_LOADED = "Loaded"; //$NON-NLS-1$
    private static final String ATTR_TIME = "Time"; //$NON-NLS-1$
    private static final String TAG_VTAM = "Vtam"; //$NON-NLS-1$
    private static final String ATTR_VERSION = "Version"; //$NON-NLS-1$
    private static final String TAG_FEATURES = "Features"; //$NON-NLS-1$
    private static final String TAG_FLASH = "Flash"; //$NON-NLS-1$
    private static final String ATTR_TEXT = "Text"; //$NON-NLS-1$
    private static final String TAG_BROADCAST = "Broadcast"; //$NON-NLS-1$
    
    /**
     * Fourteen digits with no separators: four-digit year, then month, day, hour, minute and
     * second.
     */
    private static final String DATE_FORMAT = "yyyyMMddHHmmss"; //$NON-NLS-1$
    
    // Fields
    private String progName;
    private String progVersion;
    private Date startDate;
    private String vtamVersion;
    private String[] features;
    private String flash;
    private Broadcast[] broadcasts;
    private Date refreshDate;
    
    /**
     * Constructor reading XML data
     * @param e Element to read data from
     */
    public SystemData(Element e) {
    	// Program data
        NodeList nl = e.getElementsByTagName(TAG_PROGRAM);
        // Only the first Program element is read; item(0) is null when there is none.
        Element el = (Element) nl.item(0);
        if (el != null) {
            progName = el.getAttribute(ATTR_NAME);
            progVersion = el.getAttribute(ATTR_VERSION);
        } else {
        	progName = EMPTY_STRING;
        	progVersion = EMPTY_STRING;
        }
       
        // Start date
        nl = e.getElementsByTagName(TAG_LOADED);
        el = (Element) nl.item(0);
        if (el != null) {
        	try {
        		// The time is parsed in the JVM's default time zone; an empty or malformed Time
        		// attribute throws ParseException, which is caught below.
        		startDate = new SimpleDateFormat(DATE_FORMAT).parse(el.getAttribute(ATTR_TIME));
        	} catch (ParseException pe) {
        		// Unlike the other fields, a missing or bad date leaves null, so callers of
        		// getStartDate must handle null.
        		startDate = null;
        	}
        }
        
        // VTAM version
        nl = e.getElementsByTagName(TAG_VTAM);
        el = (Element) nl.item(0);
        if (el != null) {
        	vtamVersion = el.getAttribute(ATTR_VERSION);
        } else {
        	vtamVersion = EMPTY_STRING;
        }
        
        // Features
        nl = e.getElementsByTagName(TAG_FEATURES);
        el = (Element) nl.item(0);
        if (el != null) {
        	// For example "A,B,C" gives {"A","B","C"} and "A, B" keeps the space in " B"; trailing
        	// empty parts are dropped, and empty text gives a one-element array holding "".
        	features = el.getTextContent().split(COMMA);
        } else {
        	// An empty array lets callers loop over features without a null check.
        	features = new String[0];
        }
        
        // Flash section
        nl = e.getElementsByTagName(TAG_FLASH);
        el = (Element) nl.item(0);
        if (el != null) {
        	flash = el.getAttribute(ATTR_TEXT);
        } else {
        	flash = EMPTY_STRING;
        }

        // Broadcasts section
        nl = e.getElementsByTagName(TAG_BROADCAST);
        // The array length matches the element count, so it is empty rather than null when no
        // Broadcast elements exist.
        broadcasts = new Broadcast[nl.getLength()];
        for (int x = 0; x < nl.getLength(); x++) {
        	el = (Element) nl.item(x);
            broadcasts[x] = new Broadcast(el);
        }
        
        // Local time of parsing, not a time taken from the response.
        refreshDate = new Date();
    }

	public String getProgName() {
		return progName;
	}

	public String getProgVersion() {
		return progVersion;
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getVtamVersion() {
		return vtamVersion;
	}

	public String[] getFeatures() {
		return features;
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
