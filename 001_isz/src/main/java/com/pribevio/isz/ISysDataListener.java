package com.pribevio.isz;

/**
 * This interface is used by objects that want to know about changes to system information.
 */
public interface ISysDataListener {

	public void sysDataChanged();
}
