/*
 * ConnectionManager sends CONMAN_* commands here and groups listeners by getListenerType.
 */
package com.pribevio.isz;

public interface ISwitchSysplexListener {
	void sysplexSwitched(int command);
	int getListenerType();	
}
