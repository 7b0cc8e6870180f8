package com.pribevio.isz;

/**
 * This is equivalent to ISessionsListener but of users instead of logon info.
 *
 */
public interface IUsersListener {

	public void usersChanged();
}
