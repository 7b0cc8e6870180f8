package com.pribevio.isz.admin;

/**
 * Interface applied where listeners can react to a log being amended.
 *
 */
public interface ILogListener {
	/** Method to notify a class that the log has been amended. */
	void logAmended();
}
