/*
 * Sets up the shared members view for "Terminal" members with its own icon, view ID and help ID,
 * leaving all inherited menus unchanged.
 */
package com.pribevio.isz.admin.views;

public class TerminalsView extends AbstractMembersView {

	public static final String ID = "com.pribevio.isz.admin.views.terminalsview";
	private static String viewType = "Terminal";
	private static String parametersImage = "/icons/terminalparms.png";
	private static String helpID = "com.pribevio.isz.admin.terminalsView";
	
	public TerminalsView() {
		super(viewType,parametersImage,ID,helpID);
	}
}
