/*
 * Holds the preference keys for the two deletion confirmations; the private constructor prevents
 * instances.
 */
package com.pribevio.isz.admin.preferences;

public final class PreferenceConstants {
	
	public static final String CONFIRMMEMBERDELETE = "confirmMemberDelete"; //$NON-NLS-1$
	public static final String CONFIRMSESSIONDELETE = "confirmSessionDelete"; //$NON-NLS-1$
	
	private PreferenceConstants() { }
}
