/*
 * Checks a free-form value in two steps, each failing at level 2. The length may not exceed the
 * display length, or 255 when that length is not an integer. When the config item says the value
 * may be quoted, the value is rejected if it contains every possible delimiter: a single quote, a
 * double quote, the exclusion character, a question mark and at least one parenthesis.
 */
package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ParameterConfigItem;

import org.eclipse.osgi.util.NLS;

/**
 * Validator for null type parameters.
 */
public class NullParmValidator extends AbstractParmValidator {
    private int maxLen;
    private ParameterConfigItem pci;
    private char excl;

    private static final int DEFAULT_MAX_LENGTH = 255;

    /**
     * Creates the validator.
     *
     * @param pci
     *            the parameter config item for the edited parameter
     * @param excl the exclusion character for delimiter characters
     */
    public NullParmValidator(ParameterConfigItem pci, char excl) {
        this.pci = pci;
        this.excl = excl;

        try {
            maxLen = Integer.parseInt(pci.getDisplayLength());
        } catch (NumberFormatException e) {
            maxLen = DEFAULT_MAX_LENGTH;
        }
    }

    public ValidatorMessage validate(String value) {
        String result = null;
        int level = 0;

        if (value.length() > maxLen) {
            result = NLS.bind(Messages.nullParmValidator_too_long, pci.getName(), maxLen);
            level = 2;
        }

        // Only the full set fails. For example, with '#' as the exclusion character, the value
        // '"#?( is rejected, while dropping the ? lets it pass. Either parenthesis counts.
        if (result == null && pci.getMayBeQuoted() && (value.contains("'") && value.contains("\"") && value.contains(Character.toString(excl)) && value
                .contains("?") && (value.contains("(") || value.contains(")")))) {
            result = NLS.bind(Messages.nullParmValidator_contains_all_poss_delimiters, pci.getName());
            level = 2;
        }

        if (result == null) {
            return ValidatorMessage.OKMSG;
        }

        return new ValidatorMessage(result, level);
    }
}
