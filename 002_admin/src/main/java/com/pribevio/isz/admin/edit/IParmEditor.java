package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Parameter;

/**
 * Interface for parameter editors
 * 
 */
public interface IParmEditor {

	/**
	 * Set the values from the model of this parameter editor
	 */
	void setCacheValues();

	/**
	 * Set inherited values
	 */
	void setInheritedValues();

	/**
	 * Get the value(s) from this parameter editor
	 * 
	 * @return values as selected by user
	 */
	String getValue();

	/**
	 * Validate the user's selections returning OK if valid
	 * 
	 * @return message (if any)
	 */
	ValidatorMessage validate();

	/**
	 * Enable or disable these items
	 * 
	 * @param enable
	 *            true enabled, false otherwise
	 */
	void setEnabled(boolean enable);

	/**
	 * get the target parameter
	 * 
	 * @return parameter model
	 */
	Parameter getParm();

}
