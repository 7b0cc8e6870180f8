/*
 * Validates a list of integers separated by spaces or commas against a display length and an
 * inclusive range read from the vet string. Items are checked in order and the first failure is
 * reported.
 */
package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ParameterConfigItem;

import org.eclipse.osgi.util.NLS;

/**
 * Validate for LISTNUM style parameters
 * 
 */
public class ListNumParmValidator extends AbstractParmValidator {

	private static final int defaultLength = 80;
	private int displayLength;
	private int minValue;
	private int maxValue;
	private ParameterConfigItem pci;

	/**
	 * Constructor for list num validator
	 * 
	 * @param pci
	 *            parameter configuration item
	 */
	public ListNumParmValidator(ParameterConfigItem pci) {
		this.pci = pci;

		String[] vet = pci.getVet().split(" ");

		// vet tokens 1 and 2 are the bounds; a vet of "X 1 10" accepts 1 to 10.
		minValue = Integer.parseInt(vet[1]);
		maxValue = Integer.parseInt(vet[2]);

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
			int numVal;
			String[] splitValue = value.split("[ ,]");

			for (int i = 0; i < splitValue.length; i++) {
				try {
					numVal = Integer.parseInt(splitValue[i]);
				} catch (NumberFormatException e) {
					// An empty value splits into one empty item, so a parse failure on an empty
					// input means nothing was entered and is accepted; any other non-numeric item
					// fails.
					if (value.equals(""))
						return ValidatorMessage.OKMSG;
					else {
						result = NLS.bind(Messages.listNumParmValidator_numeric,
								pci.getName());
						level = 2;
						break;
					}
				}

				if (numVal < minValue) {
					result = NLS.bind(Messages.listNumParmValidator_greater_than,
							pci.getName(), minValue);
					level = 2;
					break;
				}

				// With bounds 1 to 10, "3,12" fails here on 12 after 3 has passed.
				if (numVal > maxValue) {
					result = NLS.bind(
									Messages.listNumParmValidator_not_greater_than,
							pci.getName(), maxValue);
					level = 2;
					break;
				}
			}
		} else {
			result = NLS.bind(Messages.listNumParmValidator_too_long, pci.getName(),
					displayLength);
			level = 2;
		}

		if (result == null)
			return ValidatorMessage.OKMSG;
		else
			return new ValidatorMessage(result, level);
	}
}
