package com.pribevio.isz.admin;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Class definition for DD members - users.
 * <p>
 * 
 * Extends AbstractMember.
 * Represents a member of type DD (Discrete User).
 *
 */
public class DDMember extends AbstractMember {
	/** Comparator object used for sorting sessions into session number order. */
	private Comparator<MemberSession> sessionComparator = new Comparator<MemberSession>() {
		public int compare(MemberSession s1, MemberSession s2) {
			// Subtraction orders by ascending session number; it stays correct while the numbers
			// are small enough that the difference cannot overflow an int.
			return s1.getSessNum() - s2.getSessNum();
		}
	};


	/**
	 * Array of MemberSession objects - the sessions associated with this member.
	 */
	private MemberSession[] sessionsArray = new MemberSession[0];
	/** Array of Parameter objects - those associated specifically with this member. */
	private Parameter[] specificParmsArray = new Parameter[0];
	/** Array of Parameter objects - those that apply independently of this member. */
	private Parameter[] commonEnduserParmsArray = new Parameter[0];
	/** Array of Parameter objects - those that apply to all sessions of this member. */
	private Parameter[] commonSessionParmsArray = new Parameter[0];
	/**
	 * Array of Parameter objects - those categorised as 'all' - in other words which go directly to the ISZ. This
	 * array is used for the initial dialog display.
	 */
	private Parameter[] allParmsArray = new Parameter[0];
	/**
	 * HashMap containing the above arrays, for retrieval based on the index.
	 */
	private HashMap<String, Parameter[]> arrayMap = new HashMap<String, Parameter[]>();
	/** The index value for parameters that apply only to this member. */
	final static String STATEMENT = "Statement";
	/** The index value for parameters that apply independently of this member. */
	final static String COMMON_ENDUSER = "CommonEnduser";
	/** The index value for parameters that apply to all session of this member. */
	final static String COMMON_SESSION = "CommonSession";
	/**
	 * The index value for parameters that are applied directly to the ISZ. These are parameters applicable to a
	 * member regardless of type.
	 */
	final static String ALL_INDEX = "all";


	// Flags used to update the change indicator.

	/** Flag to indicate whether at least one session parameters has been amended. */
	private boolean sessionsIndicator = false; // presets

	/** Flag to indicate whether at least one member parameters has been amended. */
	private boolean memberParmsIndicator = false; // presets


	/**
	 * Only public constructor.
	 *
	 * @param name
	 *            Member name (e.g. USER01)
	 * @param type
	 *            Member type (e.g. DD)
	 */
	public DDMember(String name, String type) {
		super(name, type);

		// put the arrays in the hashMap from where they can be retrieved.
		arrayMap.put(STATEMENT, specificParmsArray);
		// The map holds the array objects present at construction; setParmsArray later assigns new
		// arrays to the fields but does not update these map entries.
		arrayMap.put(COMMON_ENDUSER, commonEnduserParmsArray);
		arrayMap.put(COMMON_SESSION, commonSessionParmsArray);
		arrayMap.put(ALL_INDEX, allParmsArray);
	}


	/**
	 * Assemble and return the list of sessions that should be displayed. The array is sorted according to the session
	 * number. Deleted sessions are not included. Member session parameters, that refer to session numbers but are not
	 * themselves actual sessions, are not included.
	 * 
	 * @return array of MemberSession objects
	 */
	public MemberSession[] getDisplaySessions() {
		MemberSession[] emptyArray = new MemberSession[0];
		// if no real session is present
		if (sessionsArray.length == 0) {
			return emptyArray;
		}

		// if only one session is present
		if (sessionsArray.length == 1) {
			// A lone session numbered zero counts as no displayable session, so an empty array is
			// returned rather than the stored one.
			if (sessionsArray[0].getSessNum() == 0) {
				return emptyArray;
			} else {
				// The stored array itself is returned here, not a copy, so changes by the caller
				// reach the model.
				return sessionsArray;
			}
		}

		// more than 1 session, discard session 0, if present, and re-size the array
		MemberSession[] newArray = new MemberSession[sessionsArray.length];
		int x = 0;
		for (MemberSession s : sessionsArray) {
			if (s.getSessNum() != 0) {
				newArray[x++] = s;
			}
		}
		// Trims the unused tail. For example, four sessions numbered 0, 3, 1, 2 leave x at 3 and
		// give [1, 2, 3] after the sort.
		newArray = Arrays.copyOf(newArray, x);
		// Sorting happens on the new array, so the stored order is left untouched.
		Arrays.sort(newArray, sessionComparator);
		return newArray;
	}


	/**
	 * Return the list of sessions as in the model. This array includes otherwise undisplayed sessions, such as session
	 * zero.
	 *
	 * @return the sessionsArray
	 */
	public MemberSession[] getSessions() {
		return sessionsArray;
	}


	/**
	 * Set the session list / array on this member. This assumes the list is supplied already sorted.
	 *
	 * @param inputSessions
	 *            the sessions to set.
	 */
	public void setSessions(MemberSession[] inputSessions) {
		// The array is kept by reference and is not sorted here; callers must pass it already in
		// session-number order.
		sessionsArray = inputSessions;
	}


	/**
	 * Retrieve the array of parameter objects - the list of parameters specific to this member, not shared.
	 * 
	 * @return the specificParmsArray
	 */
	public Parameter[] getSpecificParmsArray() {
		return specificParmsArray;
	}


	/**
	 * Retrieve the array of parameter objects - the list of parameters which apply only independently of any member, in
	 * other words not to sessions of this user.
	 * 
	 * @return the commonEnduserParmsArray
	 */
	public Parameter[] getCommonEnduserParmsArray() {
		return commonEnduserParmsArray;
	}


	/**
	 * Retrieve the array of parameter objects - the list of parameters which apply commonly and only to sessions of this
	 * user, not to other users.
	 * 
	 * @return the commonSessionParmsArray
	 */
	public Parameter[] getCommonSessionParmsArray() {
		return commonSessionParmsArray;
	}


	/**
	 * Retrieve the array of parameter objects - the list of all parameters that are sent or can be sent to the ISZ.
	 * This list is for the initialisation of dialogs
	 * 
	 * @return the allParmsArray
	 */
	public Parameter[] getAllParmsArray() {
		return allParmsArray;
	}


	/**
	 * Set the array of parameters of the type given, to the array provided.
	 * 
	 * @param parmsType
	 *            the type of parameters array (STATEMENT, COMMON_ENDUSER, COMMON_SESSION, or ALL_INDEX)
	 * @param inputParms
	 *            array of Parameter objects to set
	 */
	@Override
	public void setParmsArray(String parmsType, Parameter[] inputParms) {
		// Matching ignores case, and an unrecognised type is ignored without error.
		if (ALL_INDEX.equalsIgnoreCase(parmsType)) { // the 'all' array is special
			allParmsArray = inputParms;
		} else if (STATEMENT.equalsIgnoreCase(parmsType)) {
			specificParmsArray = inputParms;
		} else if (COMMON_ENDUSER.equalsIgnoreCase(parmsType)) {
			commonEnduserParmsArray = inputParms;
		} else if (COMMON_SESSION.equalsIgnoreCase(parmsType)) {
			commonSessionParmsArray = inputParms;
		}
	}


	/**
	 * Add a session to memberSessions list.
	 *
	 * @param session
	 *            session to add
	 */
	public void addSession(MemberSession session) {
		MemberSession[] newArray = new MemberSession[sessionsArray.length + 1];
		int x = 0;
		for (MemberSession s : sessionsArray) {
			newArray[x++] = s;
		}
		// The new session goes in the last slot and the sort then moves it to its place by session
		// number.
		newArray[newArray.length - 1] = session;
		Arrays.sort(newArray, sessionComparator);
		setSessions(newArray);
	}


	/**
	 * Remove the given session from the list.
	 * 
	 * @param session
	 *            session to remove
	 */
	public void removeSession(MemberSession session) {
		// The session is flagged deleted before it leaves the array, so the object still carries
		// the flag for whoever holds it.
		session.setDeleted(true);

		// The array shrinks by one on the assumption that the session is present. If it is absent,
		// the loop writes past the end and throws ArrayIndexOutOfBoundsException; on an empty
		// array the allocation size is negative.
		MemberSession[] newArray = new MemberSession[sessionsArray.length - 1];
		int x = 0;
		for (MemberSession s : sessionsArray) {
			// Matching uses object identity, not equality.
			if (s != session) {
				newArray[x++] = s;
			}
		}
		Arrays.sort(newArray, sessionComparator);

		setSessions(newArray);
	}


	/**
	 * Rename the given session to the given session ID.
	 * 
	 * @param session
	 *            session to rename
	 * @param sessId
	 *            new name
	 */
	public void renameSession(MemberSession session, String sessId) {
		session.setId(sessId);
		session.setModified(true);
		// The array is re-sorted in place even though only the ID changed, because the comparator
		// uses the session number alone.
		Arrays.sort(sessionsArray, sessionComparator);
	}


	/**
	 * Create a copy of the given session using the sessId supplied as the new session ID, and add it to the list of
	 * sessions.
	 * 
	 * @param session
	 *            session to copy
	 * @param sessId
	 *            session ID to use for the new session
	 */
	public void copySession(MemberSession session, String sessId) {
		// clone the session - quietly ...
		MemberSession newSession = session.clone(this, sessId);

		// set the ID on the session
		newSession.setId(sessId);

		// add to the member
		addSession(newSession);
		// The added flag is set after addSession, so it is applied to the object that is now in
		// the array.
		newSession.setAdded(true);
	}


	/**
	 * Indicate a session parameter change on this user.
	 * <p>
	 * The member indicates that at least one of the member's session parameters has been amended (it does not say which
	 * one). This is used to set the dot indicating that something in the hierarchy somewhere below this point has been
	 * changed and needs to be transmitted (it may already have been). If the parameter sent in is true, then it
	 * indicates that this is a new session addition, and everything is forced true.
	 * 
	 * @param newSessInd
	 *            true if adding a new session, otherwise false
	 */
	public void sessionChanged(boolean newSessInd) { // change indicator for user sessions

		// With the indicator already on, the loop below checks whether any session still reports a
		// change before the indicator is cleared.
		if (isChanged()) {

			if (newSessInd) { // a session is being added, so force indicator but no need to set children
				sessionsIndicator = true;
				indicatorChange();
				return;
			}

			boolean sessionsChangedInd = false;
			for (MemberSession s : sessionsArray) { // check if additional changed params on session, and note at least
													// one
				if (s.isChanged()) {
					sessionsChangedInd = true;
					break;
				}
			}
			// At least one session still has a change, so the indicator state is left as it is and
			// no event is fired.
			if (sessionsChangedInd) { // indicator should still be true
				return;
			}

			// otherwise ...
			sessionsIndicator = false;
			// This clears the child indicator only when memberParmsIndicator is also false.
			setDDMemberChildIndicator(false);
			indicatorChange();

			return;

		} else { // not already set, so no need to check for other session parameters that may have otherwise been set.
			// This is the only path in this method that sets the child indicator on.
			if (newSessInd) { // a session is being added, so force indicator and children
				sessionsIndicator = true;
				setDDMemberChildIndicator(true);
				indicatorChange();
				return;
			} else {
				sessionsIndicator = false;
				indicatorChange();
			}
			return;
		}

	}


	/**
	 * This sets the member change indicator on this object according to the parameter, and tells the parent group it is
	 * now different.
	 * 
	 * @param ind
	 *            new value of the indicator
	 */
	private void setDDMemberChildIndicator(boolean ind) {

		if (ind) { // we need to set the child indicator, but we don't know if it is not already set
			// The setter is called only on a real change, which avoids repeat notifications.
			if (!isChildIndicator()) {
				setChildIndicator(true);
			}
			return;
		} else { // we need to check if the child indicator should be set - true if any member parameter or
					// session changed
			if (!memberParmsIndicator && !sessionsIndicator) { // none of the children have indicators
				if (isChildIndicator()) { // if indicator was set
					setChildIndicator(false);
				}
			}

		}
	}


	/**
	 * Indicate that the changed indicator on this node has been set on or off, according to the new value. Update the
	 * indicator row with details of the member name, indicator value and details of the change.
	 */
	private void indicatorChange() {
		String indString = null;
		// This reports the current isChanged state, whichever flag changed.
		if (isChanged()) { // the indicator has been turned on
			indString = "ON";
		} else { // the indicator has been turned off
			indString = "OFF";
		}

		// if the indicator is on, we need to add this to the indicator row if not already present
		ModelParameters mp =
				new ModelParameters(getMemberType(), null, this, null,
						"set indicator", indString, getMemberName(), null);
		// Every call fires a model event, even when the state did not change.
		ModelController.getInstance().fireModelAmended(null, mp);
	}


	/**
	 * Indicate a parameter change on this user.
	 * <p>
	 * The member indicates that the one of the member's parameters has been amended and it is no longer the same as the
	 * previously set value. This is used to set the 'dot' indicating that something in the hierarchy somewhere below
	 * this point has been changed and needs to be transmitted (it may already have been). If the parameter sent in is
	 * true, then it indicates that this parameter is being changed to a non-default value so we need to ensure the
	 * indicator is set. Otherwise, we are removing a setting, so we need to check if any parameters are changed before
	 * removing it.
	 *
	 * @param parmInd
	 *            true if updating a changeable parameter, otherwise false
	 * 
	 */
	public void parmChanged(boolean parmInd) { // called when a member parameter has been changed or indicator removed -
												// check to ensure some change still exists before setting off

		if (isChanged()) {

			// A new non-default value keeps the indicator on, so there is no need to scan the
			// other parameters.
			if (parmInd) { // parameter is being set to non-default value, so set ind
				memberParmsIndicator = true;
				indicatorChange();
				return;
			}

			// otherwise we need to check if there are other parms still on, in which case
			// indicator should still be set
			boolean parmOnInd = false;
			// The three arrays are scanned in turn and scanning stops at the first changed
			// parameter. allParmsArray is not included.
			for (Parameter p : specificParmsArray) { // check if changed params on specific parameters
				if (p.isChanged()) {
					parmOnInd = true;
					break;
				}
			}
			if (!parmOnInd) { // check endUserParms
				for (Parameter p : commonEnduserParmsArray) { // check if changed params on common-parameters
					if (p.isChanged()) {
						parmOnInd = true;
						break;
					}
				}
			}
			if (!parmOnInd) { // check sessionParms
				for (Parameter p : commonSessionParmsArray) { // check if changed params on common-parameters
					if (p.isChanged()) {
						parmOnInd = true;
						break;
					}
				}
			}
			if (parmOnInd) { // indicator should still be true
				return;
			}

			// otherwise ...
			memberParmsIndicator = false;
			// Cleared only after no specific, end-user or session parameter reports a change.
			setDDMemberChildIndicator(false);
			indicatorChange();

			return;

		} else { // not already set - item has been changed on some parameter
			if (parmInd) { // parameter is being set to non-default value, so set ind (needs to tell parents
				memberParmsIndicator = true;
				setDDMemberChildIndicator(true);
				indicatorChange();
				return;
			} else {
				// With nothing changed and no value set, the flag is cleared and the event is
				// still fired.
				memberParmsIndicator = false;
				indicatorChange();
				return;
			}
		}

	}


	/**
	 * Method to reset the changed indicators on all parameters and sessions contained in this member. Other members do
	 * this through the session; the user needs to reset their children directly.
	 */
	public void resetAllIndicators() {
		// Set all changed indicators to false (includes this)
		// Call methods that set them on the constituent objects.
		// This gives greater control to each item.

		// reset the member's indicators
		sessionsIndicator = false;
		memberParmsIndicator = false;
		// The member's own flags are cleared before the reset reaches the parameters and sessions;
		// allParmsArray is not reset here.
		resetEveryChangeIndicator();
		// and set the parameters on the member too
		resetParmsArrayIndicators(specificParmsArray);
		resetParmsArrayIndicators(commonEnduserParmsArray);
		resetParmsArrayIndicators(commonSessionParmsArray);

		// and through the session members
		resetSessionsIndicators();

	}


	/**
	 * Access the parameter objects in the given array and reset their indicators
	 * 
	 * @param parmsArray
	 *            Parameter[] to set
	 */
	private void resetParmsArrayIndicators(Parameter[] parmsArray) {
		for (Parameter parm : parmsArray) {
			parm.resetAllIndicators();
		}
	}


	/**
	 * Access each session and reset their change indicators
	 */
	private void resetSessionsIndicators() {
		for (MemberSession sess : sessionsArray) {
			sess.resetAllIndicators();
		}
	}


	/**
	 * Method to save the current parameter value, in case of replace or have saved. This is to preserve previous value
	 * so it can be displayed in the amend log.
	 */
	public void saveAllParameterValues() {

		// allParmsArray is not saved here either; only the three member arrays and the sessions
		// are.
		saveParametersValues(specificParmsArray);
		saveParametersValues(commonEnduserParmsArray);
		saveParametersValues(commonSessionParmsArray);

		saveSessionsParametersValues();
	}


	/**
	 * Access the parameter objects in the given array and set the saved value to the current value
	 * 
	 * @param parmsArray
	 *            Parameter[] to set
	 */
	private void saveParametersValues(Parameter[] parmsArray) {
		for (Parameter parm : parmsArray) {
			parm.saveParameterValues();
		}
	}


	/**
	 * Access each session and call the save parameter values method on that object.
	 */
	private void saveSessionsParametersValues() {
		for (MemberSession sess : sessionsArray) {
			sess.saveParameterValues();
		}
	}

}
