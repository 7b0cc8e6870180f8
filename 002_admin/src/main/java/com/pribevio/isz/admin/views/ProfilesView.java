package com.pribevio.isz.admin.views;

/**
 * A tree viewer view part that shows Profiles
 */
public class ProfilesView extends AbstractMembersView
{
	/** Profiles view ID */
	public static final String ID = "com.pribevio.isz.admin.views.profilesview"; //$NON-NLS-1$
	
	/**
	 * Passed to the base constructor with the icon, view id and help id; "Profile" matches the
	 * title-case type used in the parameters view.
	 */
	private static String viewType = "Profile"; //$NON-NLS-1$
	private static String parametersImage = "/icons/profileparms.png"; //$NON-NLS-1$
	private static String helpID = "com.pribevio.isz.admin.profilesView"; //$NON-NLS-1$
	
	/**
	 * Constructor
	 */
	public ProfilesView()
	{
	    super(viewType, parametersImage, ID, helpID);
	}
}
