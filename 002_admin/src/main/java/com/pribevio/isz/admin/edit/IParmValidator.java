package com.pribevio.isz.admin.edit;

import java.util.List;

/**
 * Interface to validate parameter values
 * 
 */
public interface IParmValidator {
	/**
	 * method called to validate the change
	 * 
	 * @param value
	 *            value to be validated
	 * @return message status
	 */
	ValidatorMessage validate(String value);

	/**
	 * additional data for some validators
	 * 
	 * @param list
	 *            for fixed type parameters
	 */
	void setList(List<String> list);

}
