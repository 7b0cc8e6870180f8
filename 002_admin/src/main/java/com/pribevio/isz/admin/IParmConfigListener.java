package com.pribevio.isz.admin;

/**
 * Interface applied where listeners can react to the parameter configuration being changed. Typically,
 * these will be other classes that use the parameter groups, so they will need to update their
 * reference lists.
 */
public interface IParmConfigListener {

	/**
	 * Method to record that the user common parameter data has been updated and so the parameter groups
	 * must be updated, in order for the correct parameters to be allocated to new user objects added.
	 * 
	 * @param error
	 *            error text of the configuration read, or null
	 */
	void parmConfigAmended(String error);
}
