package com.pribevio.isz;

/**
 * This interface is used by objects that need to know about session changes.
 *
 */

public interface ISessionsListener {

	public void sessionsChanged();
}
