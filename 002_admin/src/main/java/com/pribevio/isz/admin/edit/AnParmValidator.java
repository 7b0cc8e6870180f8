/*
 * Checks one text value against a parameter configuration item and reports the first problem as a
 * ValidatorMessage. The constructor fixes the length limit and style, setList supplies the allowed
 * values, and validate tests length, delimiters and list membership in that order.
 */
package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ParameterConfigItem;

import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * Validator class for AN style parameters
 * 
 */

public class AnParmValidator extends AbstractParmValidator {

	private List<String> list;
	private ParameterConfigItem pci;
	private int maxLen;
	private char excl;
	private String style;
	private static final int DEFAULT_MAX_LENGTH = 255;

	/**
	 * Constructor
	 * 
	 * @param pci
	 *            parameter configuration item
	 * @param excl
	 *            exclamation character
	 */
	public AnParmValidator(ParameterConfigItem pci, char excl) {
		this.pci = pci;
		this.excl = excl;
		try {
			// A non-numeric display length falls back to DEFAULT_MAX_LENGTH.
			maxLen = Integer.parseInt(pci.getDisplayLength());
		} catch (NumberFormatException e) {
			maxLen = DEFAULT_MAX_LENGTH;
		}

		// Only the first style character is kept; "4" turns on the list check.
		style = pci.getStyle().substring(0, 1);
	}

	@Override
	public void setList(List<String> list) {
		this.list = list;
	}

	@Override
	public ValidatorMessage validate(String value) {
		String result = null;
		int level = 0;

		if (value.length() > maxLen) {
			result = NLS.bind(Messages.anParmValidator_too_long, pci.getName(),
					maxLen);
			level = 2;
		}

		// Fails only if the item may be quoted and the value holds both quote marks, the excl
		// character, '?' and a parenthesis.
		if ((result == null)
				&& (pci.getMayBeQuoted() && value.contains("'")
						&& value.contains("\"")
						&& value.contains(Character.toString(excl))
						&& value.contains("?") && (value.contains("(") || value
						.contains(")")))) {
			result = NLS.bind(
					Messages.anParmValidator_contains_all_poss_delimiters,
					pci.getName());
			level = 2;
		}

		if ((result == null) && (style.equals("4"))) {
			// Needs setList first; an empty value passes, and a miss gives level 1 rather than 2.
			if (!(list.contains(value.toUpperCase())) && value.length() > 0) {
				result = NLS.bind(Messages.anParmValidator_not_in_list,
						pci.getName());
				level = 1;
			}
		}

		if (result == null)
			return ValidatorMessage.OKMSG;
		else
			return new ValidatorMessage(result, level);
	}
}
