/*
 * Checks a value entered for an NM type parameter and stops at the first failure. It tests length
 * against the display length, then the upper-cased characters against the input pattern, and, for
 * style 4 only, whether the upper-cased value is in the list given to setList. Length and
 * character failures have level 2, while a value missing from the list has level 1. An empty value
 * always passes.
 */
package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ParameterConfigItem;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * Validator for NM type parameters.
 */
public class NmParmValidator extends AbstractParmValidator {
    private int displayLength;
    private List<String> list;
    private ParameterConfigItem pci;
    private Pattern pattern;
    private String style;

    /**
     * Creates the validator.
     *
     * @param pci
     *            the parameter config item
     * @param inputPattern
     *            the input pattern
     */
    public NmParmValidator(ParameterConfigItem pci, String inputPattern) {
        this.pci = pci;
        // Only the first character of the configured style is kept; validate compares it with "4".
        style = pci.getStyle().substring(0, 1);

        this.pattern = Pattern.compile(inputPattern);

        try {
            // A display length that is not an integer, such as "abc", falls back to 8 characters.
            displayLength = Integer.parseInt(pci.getDisplayLength());
        } catch (NumberFormatException e) {
            // default displayLength
            displayLength = 8;
        }
    }

    @Override
    public void setList(List<String> list) {
        this.list = list;
    }

    public ValidatorMessage validate(String value) {
        // init
        String result = null;
        int level = 0;

        // no validation for blank strings
        if (value.length() == 0) {
            return ValidatorMessage.OKMSG;
        }

        // length
        if (value.length() > displayLength) {
            result = NLS.bind(Messages.nmParmValidator_too_long, pci.getName(), displayLength);
            level = 2;
        }

        // characters
        if (result == null) {
            // The value is upper-cased before matching, and matches() needs the whole string to
            // fit the pattern.
            Matcher m = pattern.matcher(value.toUpperCase());
            if (!m.matches()) {
                result = NLS.bind(Messages.nmParmValidator_invalid_char, pci.getName());
                level = 2;
            }
        }

        // value is one of list
        if (result == null) {
            // For style 4, setList must have been called first. The lookup uses the upper-cased
            // value, so only upper-case list entries can match.
            if (style.equals("4") && !list.contains(value.toUpperCase()) && value.length() > 0) {
                result = NLS.bind(Messages.nmParmValidator_value_not_in_list, pci.getName());
                level = 1;
            }
        }

        // return result
        if (result == null) {
            return ValidatorMessage.OKMSG;
        }
        return new ValidatorMessage(result, level);
    }
}
