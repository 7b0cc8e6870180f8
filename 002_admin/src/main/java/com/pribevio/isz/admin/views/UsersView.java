/*
 * Defines the user listing view by passing its fixed type name, parameters icon path, view ID and
 * help ID to AbstractMembersView.
 */
package com.pribevio.isz.admin.views;

/**
 * The view listing users.
 */

public class UsersView extends AbstractMembersView
{
  public static final String ID = "com.pribevio.isz.admin.views.usersview"; //$NON-NLS-1$
  private static String viewType = "User"; //$NON-NLS-1$
  private static String parametersImage = "/icons/userparms.png"; //$NON-NLS-1$
  private static String helpID = "com.pribevio.isz.admin.usersView"; //$NON-NLS-1$
  
  public UsersView()
  {
    // All four arguments are strings, so swapping two of them would still compile.
    super(viewType,parametersImage,ID,helpID);
  }
}
