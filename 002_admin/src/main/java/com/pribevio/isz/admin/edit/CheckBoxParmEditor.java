/*
 * Shows one check box per vet token after the first and converts between those boxes and a
 * space-separated value string. setValues ticks each box whose key prefixes a token, and getValue
 * joins the ticked boxes back into a string.
 */
package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Parameter;
import com.pribevio.isz.admin.ParameterConfigItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Editor parameter value for YESNO style parameters
 * 
 */
public class CheckBoxParmEditor extends AbstractParmEditor {

	/**
	 * Pairs a box with its match key and the token that last ticked it, so getValue can return the
	 * user's own spelling.
	 */
	private final class CheckBox {
		private String value;
		private String inputValue;
		private Button box;
	}

	private CheckBox[] boxes;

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
	public CheckBoxParmEditor(int level, Composite parent, Parameter parm) {
		super(level, parent, parm);

		ParameterConfigItem pci = parm.getParameterConfigItem();

		String[] vet = pci.getVet().split(" ");

		boxes = new CheckBox[vet.length - 1];

		for (int i = 1; i < vet.length; i++) {
			CheckBox checkBox = new CheckBox();

			// Each box after the first gets an empty label before it, taking the place the name
			// label holds beside the first box.
			if (i != 1)
				new Label(parent, SWT.NONE);

			checkBox.box = new Button(parent, SWT.CHECK);
			int index = vet[i].indexOf('+');
			// A '+' splits the token: "AB+CD" shows "ABCD" with key "AB"; a '+' at the start is
			// not treated as a split.
			if (index > 0) {
				checkBox.box.setText(vet[i].replace("+", ""));
				checkBox.value = vet[i].substring(0, index);
			} else {
				checkBox.box.setText(vet[i]);
				checkBox.value = vet[i];
			}
			boxes[i - 1] = checkBox;
			checkBox.box.addSelectionListener(this);
		}
		setCacheValues();
	}

	@Override
	public void setValues(String value) {
		String[] values = value.split(" ");

		for (CheckBox checkBox : boxes) {
			checkBox.box.setSelection(false);
			for (String val : values) {
				// The token "abx" ticks the box with key "AB" and is kept as its inputValue.
				if (val.toUpperCase().startsWith(checkBox.value)) {
					checkBox.box.setSelection(true);
					checkBox.inputValue = val;
				}
			}
		}
	}

	@Override
	public String getValue() {
		StringBuilder sb = new StringBuilder();

		for (CheckBox checkBox : boxes) {
			if ((checkBox.box.getSelection())) {
				// A box ticked by the user with no matching token falls back to its label text.
				if (checkBox.inputValue == null)
					sb.append(checkBox.box.getText());
				else
					sb.append(checkBox.inputValue);
				sb.append(" ");
			}
		}
		return sb.toString().trim();
	}

	@Override
	public void setEnabled(boolean enabled) {
		for (CheckBox checkBox : boxes) {
			checkBox.box.setEnabled(enabled);
		}
	}
}
