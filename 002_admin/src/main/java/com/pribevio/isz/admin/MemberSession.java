package com.pribevio.isz.admin;

import org.w3c.dom.Element;

/**
 * Class that represents a session.
 */
public class MemberSession extends AbstractListItem {

    private static final String ATTR_KEY = "Key";
    private static final String ATTR_NUMBER = "Number";

    /**
     * For a function-key session, key holds the digits after "PF". For a numbered session it is
     * empty or null.
     */
    private String key;
    private String number;
    /**
     * The numeric form of id; for "PF12" it is 12. It is what the dialog compares when checking
     * for duplicates.
     */
    private int sessNum;
    private String id;
    private String displayName;
    private String autostart;

    private Parameter[] sessionParmsArray = new Parameter[0];

    /**
     * Simple private constructor.
     */
    private MemberSession() {
    }

    /**
     * Session constructor from a session id.
     * 
     * @param parentMember
     * @param sessId
     */
    public MemberSession(DDMember parentMember, String sessId) {
        super.setMember(parentMember);

        this.id = sessId;
        number = this.id;

        // Handles "PF" in either case, but id keeps the case it was given, unlike setId. Any text
        // that is not numeric throws NumberFormatException.
        if (this.id.toUpperCase().startsWith("PF")) {
            number = this.id.substring(2);
        }
        sessNum = Integer.parseInt(number);

        super.setItemType("session");
        super.setMemberType(parentMember.getMemberType());
        super.setMemberName(parentMember.getMemberName());
        super.setSessionId(this.id);

    }

    /**
     * Session constructor.
     * 
     * @param e
     * @param inputDDMember
     */
    public MemberSession(Element e, DDMember inputDDMember) {
        super.setMember(inputDDMember);

        number = e.getAttribute(ATTR_NUMBER);
        id = number;
        key = e.getAttribute(ATTR_KEY);
        // A non-empty Key attribute wins over Number: Key "5" gives id "PF5" and sessNum 5.
        if ((key != null) && (key.length() != 0)) {
            id = new StringBuilder("PF").append(key).toString();
            number = key;
        }
        sessNum = Integer.parseInt(number);

        displayName = e.getAttribute("Description");

        super.setItemType("session");
        super.setMemberType(inputDDMember.getMemberType());
        super.setMemberName(inputDDMember.getMemberName());
        super.setSessionId(id);

    }

    /**
     * Clone a MemberSession.
     * 
     * @pre None.
     * @post A clone of the MemberSession is returned. The clone is not changed.
     * @param parentMember
     *            The parentMember to be assigned to the clone.
     * @param sessId
     *            Session number for new MemberSession.
     * @return the cloned MemberSession
     */
    public MemberSession clone(DDMember parentMember, String sessId) {
        MemberSession newSession = new MemberSession();

        // the new session's parent is passed in as a parameter
        newSession.setMember(parentMember);

        newSession.key = this.key;
        newSession.number = this.number;
        newSession.sessNum = this.sessNum;
        newSession.id = this.id;
        newSession.setSessionId(this.id);
        // When sessId is null the clone keeps the source's key, number and id. Note that key is
        // only updated when the new id is "PF".
        if (sessId != null) {
            newSession.setSessionId(sessId);
            newSession.id = sessId;
            newSession.number = sessId;
            if (newSession.id.toUpperCase().startsWith("PF")) {
                String pfNum = newSession.id.substring(2);
                newSession.number = pfNum;
                newSession.key = pfNum;
            }
        }
        newSession.sessNum = Integer.parseInt(newSession.number);

        newSession.displayName = this.displayName;

        // clone each of the session parameters

        Parameter[] parms = new Parameter[this.sessionParmsArray.length];

        for (int i = 0; i < this.sessionParmsArray.length; i++) {
            // Each parameter is cloned against the new session, so the copies belong to the new
            // parent and not to the original.
            parms[i] = this.sessionParmsArray[i].clone(parentMember, newSession, null, false);
        }

        newSession.setSessionParmsArray(parms);

        newSession.setItemType("session");
        newSession.setMemberType(parentMember.getMemberType());
        newSession.setMemberName(parentMember.getMemberName());

        return newSession;
    }

    /**
     * Returns the id
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        // The id is stored uppercased. key is reset to "" for numbered sessions, so a stale PF key
        // never remains.
        this.id = id.toUpperCase();
        number = this.id;
        key = "";
        if (this.id.startsWith("PF")) {
            key = this.id.substring(2);
            number = key;
        }
        sessNum = Integer.parseInt(number);
        setSessionId(this.id);
    }

    public int getSessNum() {
        return sessNum;
    }

    /**
     * Returns the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setAutostart(String autostart) {
        this.autostart = autostart;
    }

    public String getAutostart() {
        return autostart;
    }

    /**
     * Returns the sessionParmsArray
     */
    public Parameter[] getSessionParmsArray() {
        return sessionParmsArray;
    }

    /**
     * Sets the sessionParmsArray to the sessionParmsArray input parameter
     * 
     * @param inputParms
     *            The sessionParmsArray to be set.
     */
    public void setSessionParmsArray(Parameter[] inputParms) {
        sessionParmsArray = inputParms;
    }

    /**
     * getParameterFromId - method to retrieve a parm using the integer id passed
     * 
     * @param inputId - The integer id of the parameter required
     * @return parm object with id requested
     */
    public Parameter getParameterFromId(int inputId) {
        Parameter parm = null;
        for (int i = 0; i < sessionParmsArray.length; i++) {
            if (inputId == sessionParmsArray[i].getId()) {
                parm = sessionParmsArray[i];
                break;
            }
        }
        return parm;
    }

    /**
     * When a session parameter changes then the session state is set to changed and the parent member session indicator is set to True.
     * 
     * @param parmInd
     */
    public void parmChanged(boolean parmInd) {
        // tell the parent member that a session has changed
        DDMember ddMember = (DDMember) super.getMember();

        // This is the exit path: a session already marked changed is cleared only when no
        // parameter is still changed and the session's own item is unchanged.
        if (super.isChanged()) {
            if (parmInd) {
                // session is changed and parm is changed - no change to session changed indicators required?
            } else {
                // set childIndicator to False to ensure correct update of session indicators.
                super.setChildIndicator(false);
                // session is changed but parm has returned to original value - need to check children
                for (Parameter p : sessionParmsArray) {
                    if (p.isChanged()) {
                        // we found a changed parm so that's all we need to know
                        super.setChildIndicator(true);
                        break;
                    }
                }
                if (super.isChildIndicator()) {
                    // we found a changed parm so that's all we need to know
                } else {
                    // have to check if session name has been changed
                    if (super.isItemChanged()) {
                        // cannot change session changed state
                    } else {
                        // set session changed state to False as no parms or session changed
                        super.setChildIndicator(false);
                        ddMember.sessionChanged(false);
                    }
                }
            }
        } else {
            // This is the entry path: the first changed parameter marks the session and notifies
            // the parent member.
            if (parmInd) {
                // Set session changed state to true as parm has just changed from not changed to changed
                super.setChildIndicator(true);
                ddMember.sessionChanged(true);
            } else {
                // no change of state so can ignore call
            }
        }
    }

    /**
     * Sets values of all dirty flags of the session and its parameters to false.
     */
    public void resetAllIndicators() {
        super.resetEveryChangeIndicator();

        // call all child parms to do the same
        for (Parameter parm : sessionParmsArray) {
            parm.resetAllIndicators();
        }
    }

    public void saveParameterValues() {

        // Loop through all session parameters

        for (Parameter parm : sessionParmsArray) {
            parm.saveParameterValues();
        }
    }
}
