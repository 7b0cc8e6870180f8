/*
 * Checks a value typed for a configuration parameter and returns a message with a level, or the
 * shared OK message. Length is checked first; only styles 4 and 5 then check the value against the
 * pattern and against the list given through setList.
 */
package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ParameterConfigItem;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

public class VaParmValidator extends AbstractParmValidator {
	private int displayLength;
	private List<String> list;
	private ParameterConfigItem pci;
	private Pattern pattern;
	private String style;
	
	public VaParmValidator(ParameterConfigItem pci, String inputPattern) {
		this.pci = pci;
		
		// Only the first character of the style is kept.
		style = pci.getStyle().substring(0, 1);
		
		pattern = Pattern.compile(inputPattern);
		try {
			displayLength = Integer.parseInt(pci.getDisplayLength());
		} catch (NumberFormatException e) {
			// A display length that is not a number falls back to 8.
			displayLength = 8;
		}
	}

	public void setList(List<String> list) {
		this.list = list;
	}
	
	public ValidatorMessage validate(String value) {
		String result = null;
		int level = 0;
		// A value longer than displayLength fails at level 2 before any other check; with the
		// default of 8, a 9-character value fails here.
		if (value.length() > displayLength) {
			result = NLS.bind(Messages.vaParmValidator_too_long, pci.getName(), displayLength);
			level = 2;
		} else if (style.equals("4") || style.equals("5")) {
			// The pattern and the list are both matched against the upper-cased value, and an
			// empty value always passes the list check.
			Matcher matcher = pattern.matcher(value.toUpperCase());
			if (!matcher.matches()) {
				result = NLS.bind(Messages.vaParmValidator_invalid_char, pci.getName());
				level = 2;
			} else if ("Appl".equalsIgnoreCase(pci.getId())) {
				if (!"Applid".equalsIgnoreCase(pci.getName()) && !list.contains(value.toUpperCase()) && value.length() > 0) {
					result = NLS.bind(Messages.vaParmValidator_not_in_list, pci.getName());
					level = 1;
				}
			} else if (!list.contains(value.toUpperCase()) && value.length() > 0) {
				result = NLS.bind(Messages.vaParmValidator_not_in_list, pci.getName());
				level = 1;
			}
		}
		if (result == null) {
			return ValidatorMessage.OKMSG;
		}
		return new ValidatorMessage(result, level);
	}
}
