/*
 * Base validator whose setList discards the list; subclasses supply validate.
 */
package com.pribevio.isz.admin.edit;

import java.util.List;

/**
 * Abstract validator class
 * 
 */
public abstract class AbstractParmValidator implements IParmValidator {

	@Override
	public void setList(List<String> list) {

	}
}
