package com.pribevio.isz.views;

import com.pribevio.isz.Messages;

import org.w3c.dom.Element;

/**
 * AcbData holds the data from an ACB line to be displayed on
 * the ACB page of the system information.
 * 
 */
public class AcbData {

    // column values for the table row
    private String[] cols = new String[8];
    
    // attributes within ACB structure
    private static final String ATTR_NN = "NN";     //node name //$NON-NLS-1$
    /**
     * All these attribute names are read from the same node element; a missing attribute yields an
     * empty string from getAttribute, not null.
     */
    private static final String ATTR_NT = "NT";     //node type //$NON-NLS-1$
    private static final String ATTR_NS = "NS";     //node state //$NON-NLS-1$
    private static final String ATTR_AS = "AS";     //acb status //$NON-NLS-1$
    private static final String ATTR_AR = "AR";     //acb recovery //$NON-NLS-1$
    private static final String ATTR_SC = "SC";     //session count //$NON-NLS-1$
    
    /**
     * Construct a new AcbData for the given element, displaying
     * the ACB name and type with it.
     * 
     * @param acbName ACB name for this element
     * @param acbType ACB type for this element
     * @param e element to display
     */
    public AcbData(String acbName, String acbType, Element e) {
        // Column order here must match the column order created by AcbPage: ACB name, type, node
        // name, node type, node status, ACB status, ACB recovery, session count.
        cols[0] = acbName;
        cols[1] = acbType;
        cols[2] = e.getAttribute(ATTR_NN);
        cols[3] = e.getAttribute(ATTR_NT);

        // Only the node state is translated; the other values are shown as received.
        cols[4] = lookupStatus(e.getAttribute(ATTR_NS));
        cols[5] = e.getAttribute(ATTR_AS);
        cols[6] = e.getAttribute(ATTR_AR);
        cols[7] = e.getAttribute(ATTR_SC);
    }
    
    /**
     * Lookup a human readable status from the given status code for the
     * ACB.
     * 
     * @param statusCode status code from XML
     * @return human readable status string. If no status string exists
     * for the code, a default message is returned.
     */
    private String lookupStatus(String statusCode) {
        // The message field is looked up by name, so a code such as "3" maps to the Messages field
        // nodeState_3.
        String fldName = "nodeState_" + statusCode; //$NON-NLS-1$
        
        // status code 0 means online
        if (statusCode.equals("0")) {
            // Code 0 has a named field instead of nodeState_0.
            fldName = "nodeState_online"; //$NON-NLS-1$
        }
        Class<Messages> cls = Messages.class;
        String status;
        try {
            // Reflection finds any public field of Messages; a code with no matching field, or a
            // field of another type, falls through to the unknown message.
            status = (String) cls.getField(fldName).get(null);
        } catch (Exception e) {
            status = Messages.nodeState_unknown;
        }
        return status;
    }
    
    /**
     * Return the columns for this object.
     * 
     * @return columns for this object.
     */
    public String[] getCols() {
        return cols;
    }
}
