package com.pribevio.isz.admin;

/**
 * Class definition for GROUP members.
 * <p>
 * 
 * Extends AbstractMember. Represents a member of type GROUP.
 *
 */
public class GroupMember extends AbstractMember {

	/** String constant for groups of type LUNAMES. */
	final static String LUNAMES = "LUNAMES"; //$NON-NLS-1$
	/** String constant for groups of type PROFILES. */
	final static String PROFILES = "PROFILES"; //$NON-NLS-1$
	/** String constant for groups of type TERMINALS. */
	final static String TERMINALS = "TERMINALS"; //$NON-NLS-1$
	/** String constant for groups of type USERS. */
	final static String USERS = "USERS"; //$NON-NLS-1$

	/** The parameter object lists for each group type. */
	private Parameter[] groupLunamesArray = new Parameter[0];
	private Parameter[] groupProfilesArray = new Parameter[0];
	private Parameter[] groupTerminalsArray = new Parameter[0];
	private Parameter[] groupUsersArray = new Parameter[0];


	/**
	 * Only public constructor.
	 *
	 * @param name
	 *            Member name (e.g. GROUP01)
	 * @param type
	 *            Member type (e.g. GROUP)
	 */
	public GroupMember(String name, String type) {
		super(name, type);

	}


	/**
	 * @return the groupLunamesArray
	 */
	public Parameter[] getGroupLunamesArray() {
		// Each getter returns the stored array itself; until setParmsArray is called it is an
		// empty array, never null.
		return groupLunamesArray;
	}
	
	
	/**
	 * @return the groupProfilesArray
	 */
	public Parameter[] getGroupProfilesArray() {
		return groupProfilesArray;
	}
	
	
	/**
	 * @return the groupTerminalsArray
	 */
	public Parameter[] getGroupTerminalsArray() {
		return groupTerminalsArray;
	}
	
	
	/**
	 * @return the groupUsersArray
	 */
	public Parameter[] getGroupUsersArray() {
		return groupUsersArray;
	}

	
	/**
	 * Set the array of parameters of the type given, to the array provided.
	 * 
	 * @param parmsType
	 *            the type of parameters array (LUNAMES, PROFILES, TERMINALS or USERS)
	 * @param inputParms
	 *            array of Parameter objects to set
	 */
	@Override
	public void setParmsArray(String parmsType, Parameter[] inputParms) {
		
		// Type names match without regard to case; an unknown type leaves every array unchanged.
		if (LUNAMES.equalsIgnoreCase(parmsType)) {
			// The passed array is kept by reference, not copied.
			groupLunamesArray = inputParms;

		} else if (PROFILES.equalsIgnoreCase(parmsType)) {
			groupProfilesArray = inputParms;

		} else if (TERMINALS.equalsIgnoreCase(parmsType)) {
			groupTerminalsArray = inputParms;

		} else if (USERS.equalsIgnoreCase(parmsType)) {
			groupUsersArray = inputParms;
		}
	}

}
