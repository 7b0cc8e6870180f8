/*
 * Callback that ConnectionManager invokes after rebuilding its connection list.
 */
package com.pribevio.isz;

public interface IConnectionListener {
	void connectionChanged();
}
