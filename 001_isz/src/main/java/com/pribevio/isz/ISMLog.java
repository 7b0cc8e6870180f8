package com.pribevio.isz;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * For quick and dirty logging to the platform log file.
 *
 */
public final class ISMLog {

	private ISMLog() {
	}
	
	public static void logInfo(String message) {
		log(IStatus.INFO, message, null);
	}
	
	public static void logError(String message) {
		logError(message, null);
	}
	
	public static void logError(String message, Exception e) {
		log(IStatus.ERROR, message, e);
	}

	/**
	 * Every entry uses the "com.pribevio.isz" plugin id and code 0; e may be null.
	 */
	public static void log(int sev, String message, Exception e) {
		IStatus status = new Status(sev, "com.pribevio.isz", 0, message, e); //$NON-NLS-1$
		Activator.getDefault().getLog().log(status);
	}

}
