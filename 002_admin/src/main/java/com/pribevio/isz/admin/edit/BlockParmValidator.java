/*
 * Runs the same three checks as AnParmValidator, in the same order: length, all delimiters present
 * when quoting is allowed, then list membership when the style starts with "4". Only the first
 * failing check is reported.
 */
package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ParameterConfigItem;

import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Validator class for block style parameters
 * 
 */
public class BlockParmValidator extends AbstractParmValidator {

	private int maxLen;
	private ParameterConfigItem pci;
	private char excl;
	private static final int DEFAULT_MAX_LENGTH = 255;
	private String style;
	private List<String> list;

	/**
	 * Constructor
	 * 
	 * @param pci
	 *            parameter configuration item
	 * @param excl
	 *            exclamation character
	 */
	public BlockParmValidator(ParameterConfigItem pci, char excl) {
		this.pci = pci;
		this.excl = excl;

		// The second space-separated token of vet, when present, is the maximum length, so a vet
		// of "A 40" gives maxLen 40; otherwise the display length is used, falling back to
		// DEFAULT_MAX_LENGTH.
		String[] vet = pci.getVet().split(" ");

		style = pci.getStyle().substring(0, 1);

		if (vet.length > 1)
			maxLen = Integer.parseInt(vet[1]);
		else {
			try {
				maxLen = Integer.parseInt(pci.getDisplayLength());
			} catch (NumberFormatException e) {
				maxLen = DEFAULT_MAX_LENGTH;
			}
		}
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
			result = NLS.bind(Messages.blockParmValidator_too_long,
					pci.getName(), maxLen);
			level = 2;
		}

		// Fails only if quoting is allowed and the value holds both quote marks, the excl
		// character, '?' and a parenthesis.
		if ((result == null)
				&& (pci.getMayBeQuoted() && value.contains("'")
						&& value.contains("\"")
						&& value.contains(Character.toString(excl))
						&& value.contains("?") && (value.contains("(") || value
						.contains(")")))) {
			result = NLS.bind(
					Messages.blockParmValidator_contains_all_poss_delimiters,
					pci.getName());
			level = 2;
		}

		if ((result == null) && (style.equals("4"))) {
			// Requires setList before validate; empty values always pass.
			if (!(list.contains(value.toUpperCase())) && value.length() > 0) {
				result = NLS.bind(Messages.blockParmValidator_not_in_list,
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
