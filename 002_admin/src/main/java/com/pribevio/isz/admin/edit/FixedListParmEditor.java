/*
 * Offers a combo box of allowed values built from the vet tokens and maps short or alternative
 * spellings to a canonical entry. fixedList and abbrevList are parallel, so abbrevList index i
 * names the value at fixedList index i; displayList holds the combo items and is shared with the
 * validator. getValue returns the loaded spelling while that choice is unchanged.
 */
package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Parameter;
import com.pribevio.isz.admin.ParameterConfigItem;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Editor for parameter values for NUM LISTOR style parameters
 * 
 */
public class FixedListParmEditor extends AbstractParmEditor {

	private ArrayList<String> fixedList = new ArrayList<>();
	private ArrayList<String> abbrevList = new ArrayList<>();
	private ArrayList<String> displayList = new ArrayList<>();

	private static final String[] AIDS = { "PF01", "PF02", "PF03", "PF04",
			"PF05", "PF06", "PF07", "PF08", "PF09", "PF10", "PF11", "PF12",
			"PF13", "PF14", "PF15", "PF16", "PF17", "PF18", "PF19", "PF20",
			"PF21", "PF22", "PF23", "PF24" };

	private IParmValidator validator;
	private Combo listCombo;
	private String originalValue;
	private String returnedText;
	private String originalComboValue;

	/**
	 * Constructor for value editor
	 * 
	 * @param level
	 *            indentation level
	 * @param parent
	 *            composite hosting this editor
	 * @param parm
	 *            parameter object being affected
	 */
	public FixedListParmEditor(int level, Composite parent, Parameter parm) {
		super(level, parent, parm);
		validator = ParmValidatorFactory.createValidator(parm
				.getParameterConfigItem());

		ParameterConfigItem pci = parm.getParameterConfigItem();

		String[] vet = pci.getVet().split(" ");

		// VALUELISTOR and NM add nothing; YN, AID and NUM are expanded, and any other token is
		// taken as a literal value.
		for (int x = 0; x < vet.length; x++) {
			if (vet[x].equals("VALUELISTOR"))
				continue;

			if (vet[x].equals("NM"))
				continue;

			if (vet[x].equals("YN")) {
				fixedList.add("YES");
				displayList.add("YES");
				abbrevList.add("Y");
				fixedList.add("NO");
				displayList.add("NO");
				abbrevList.add("N");
				// ON and OF map to YES and NO without adding combo items, so fixedList and
				// displayList differ in size.
				fixedList.add("YES");
				abbrevList.add("ON");
				fixedList.add("NO");
				abbrevList.add("OF");
			} else if (vet[x].equals("AID")) {
				for (String s : AIDS) {
					fixedList.add(s);
					abbrevList.add(s);
					displayList.add(s);
				}
			} else if (vet[x].equals("NUM")) {
				// NUM consumes the next two tokens as an inclusive range; "NUM 1 3" adds 1, 2 and
				// 3.
				x++;
				int start = Integer.parseInt(vet[x]);
				x++;
				int end = Integer.parseInt(vet[x]);
				for (int n = start; n <= end; n++) {
					String number = Integer.toString(n);
					fixedList.add(number);
					abbrevList.add(number);
					displayList.add(number);
				}
			} else {
				int index = vet[x].indexOf('+');
				if (index > 0) {
					abbrevList.add(vet[x].substring(0, index));
				} else {
					abbrevList.add(vet[x]);
				}
				fixedList.add(vet[x].replace("+", ""));
				displayList.add(vet[x].replace("+", ""));
			}
		}
		// Only displayList is sorted, so fixedList and abbrevList keep their pairing; sorting is
		// by string, placing "10" before "2".
		Collections.sort(displayList);
		validator.setList(displayList);

		String style = pci.getStyle();
		// Style "5" lets the user type any value; other styles restrict the combo to its items.
		if (style.equals("5")) {
			listCombo = new Combo(parent, SWT.DROP_DOWN);
		} else {
			listCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		}
		listCombo.setItems(displayList
				.toArray(new String[displayList.size()]));
		// A blank first entry is selected so no value is chosen by default.
		listCombo.add("", 0);
		listCombo.select(0);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(listCombo);
		listCombo.addModifyListener(this);
		setCacheValues();
	}

	@Override
	public void setValues(String value) {

		originalValue = value;
		if (value != null) {
			listCombo.setText(value.toUpperCase());
			for (int i = 0; i < abbrevList.size(); i++) {
				// Every matching prefix is applied and the last one wins: "off" gives "NO" through
				// "OF".
				if (value.toUpperCase().startsWith(abbrevList.get(i))) {
					listCombo.setText(fixedList.get(i));
					originalComboValue = fixedList.get(i);
				}
			}
		}

	}

	@Override
	public String getValue() {
		returnedText = listCombo.getText();
		// If the combo still shows the canonical form, such as "YES" after loading "on", the
		// original "on" is returned.
		if (originalValue != null && !(originalValue.equals("")))
			if (returnedText.equalsIgnoreCase(originalComboValue))
				returnedText = originalValue;
		return returnedText;
	}

	@Override
	public ValidatorMessage validate() {
		// The combo text is validated, not the value getValue would return.
		return validator.validate(listCombo.getText());
	}

	@Override
	public void setEnabled(boolean enabled) {
		listCombo.setEnabled(enabled);
	}

}
