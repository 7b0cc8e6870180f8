package com.pribevio.isz;

public interface ISwitchSysplexListener {
	void sysplexSwitched(int i);
	int getListenerType();	
}
