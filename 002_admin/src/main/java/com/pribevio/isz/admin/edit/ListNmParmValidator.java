/*
 * Validates a list of names separated by spaces or commas: the whole string must fit the display
 * length, then each item must fit a per-item length and fully match the given pattern after
 * upper-casing. The first failure ends the check.
 */
package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ParameterConfigItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

public class ListNmParmValidator extends AbstractParmValidator {

	private static final int defaultLength = 70;
	private ParameterConfigItem pci;
	private int displayLength;
	private Pattern pattern;
	private int userLth;

	/**
	 * @param pci
	 *            Parameter Configuration Item
	 * @param inputPattern
	 *            regular expression
	 */
	public ListNmParmValidator(ParameterConfigItem pci, String inputPattern) {
		this.pci = pci;

		String[] splitStyle = pci.getStyle().split(" ");

		// A style of exactly three space-separated tokens gives the per-item limit in its third,
		// so "A B 4" allows 4 characters; any other style allows 8.
		if (splitStyle.length != 3)
			userLth = 8;
		else
			userLth = Integer.parseInt(splitStyle[2]);

		pattern = Pattern.compile(inputPattern);

		try {
			displayLength = Integer.parseInt(pci.getDisplayLength());
		} catch (NumberFormatException e) {
			displayLength = defaultLength;
		}
	}

	@Override
	public ValidatorMessage validate(String value) {
		String result = null;
		int level = 0;

		if (value.length() <= displayLength) {
			// Adjacent separators yield empty items, which are checked like any other.
			String[] splitValue = value.split("[ ,]");

			for (int i = 0; i < splitValue.length; i++) {

				if (splitValue[i].length() > userLth) {
					result = NLS.bind(Messages.listNmParmValidator_user_too_long,
							pci.getName(), userLth);
					level = 2;
					break;
				}

				// matches requires the whole item to fit the pattern, not just a part of it.
				Matcher matcher = pattern.matcher(splitValue[i].toUpperCase());
				if (!matcher.matches()) {
					result = NLS.bind(Messages.listNmParmValidator_invalid_char,
							pci.getName());
					level = 2;
					break;
				}
			}
		} else {
			result = NLS.bind(Messages.listNmParmValidator_too_long, pci.getName(),
					displayLength);
			level = 2;
		}

		if (result == null)
			return ValidatorMessage.OKMSG;
		else
			return new ValidatorMessage(result, level);
	}
}
