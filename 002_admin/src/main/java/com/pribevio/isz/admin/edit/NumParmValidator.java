/*
 * Checks that a value is an integer within bounds taken from the config item's vet string. An
 * empty value passes. Non-numeric input gets a numeric error, and values outside the bounds get a
 * range error, all at level 2.
 */
package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ParameterConfigItem;

import org.eclipse.osgi.util.NLS;

/**
 * Validator for NUM type parameters.
 */
public class NumParmValidator extends AbstractParmValidator {
    private int minValue;
    private int maxValue;
    private ParameterConfigItem pci;

    /**
     * Creates the validator.
     *
     * @param pci
     *            the parameter config item
     */
    public NumParmValidator(ParameterConfigItem pci) {
        this.pci = pci;

        // The vet string needs at least three single-space-separated tokens. The second and third
        // tokens are the bounds and the first is ignored, so "X 1 99" gives the range 1 to 99.
        String[] vet = pci.getVet().split(" "); //$NON-NLS-1$
        minValue = Integer.parseInt(vet[1]);
        maxValue = Integer.parseInt(vet[2]);
    }

    public ValidatorMessage validate(String value) {
        String result = null;
        int level = 0;
        int numVal;

        // convert to integer
        try {
            numVal = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            if (value.equals("")) {
                return ValidatorMessage.OKMSG;
            } else {
                result = NLS.bind(Messages.numParmValidator_numeric, pci.getName());
                level = 2;
                // Setting numVal to minValue passes the lower check, and also the upper one when
                // minValue <= maxValue, so the numeric message is kept.
                numVal = minValue;
            }
        }

        // check range
        if (numVal < minValue) {
            result = NLS.bind(Messages.numParmValidator_greater_than_or_equal_to, pci.getName(), minValue);
            level = 2;
        }

        // Example with range 1 to 99: "150" gets the not-greater-than-99 message, while "0" gets
        // the at-least-1 message.
        if (numVal > maxValue) {
            result = NLS.bind(Messages.numParmValidator_not_greater_than, pci.getName(), maxValue);
            level = 2;
        }

        // return result
        if (result == null) {
            return ValidatorMessage.OKMSG;
        }
        return new ValidatorMessage(result, level);
    }
}
