package com.pribevio.isz.admin.views;

import com.pribevio.isz.admin.DDMember;

/**
 * This class defines an interface for the Session View
 * to allow it to be set as a sessions input provider for
 * the Sessions Page
 */
public interface ISessionsView {	
	/**
	 * Method which is called to set the input for a session viewer
	 * @param memberInput which member has been selected for a session display	 
	 */
	public void setInput(DDMember memberInput);
}
