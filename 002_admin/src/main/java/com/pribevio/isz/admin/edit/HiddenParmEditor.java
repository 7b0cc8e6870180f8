/*
 * Edits a masked text value that is stored in its Base64.encode form: setValues decodes the stored
 * value for display and getValue encodes the typed text again.
 */
package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Base64;
import com.pribevio.isz.admin.Parameter;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Editor for hidden String values
 * 
 */
public class HiddenParmEditor extends AbstractParmEditor {

	private Text text;
	private IParmValidator validator;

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
	public HiddenParmEditor(int level, Composite parent, Parameter parm) {
		super(level, parent, parm);
		validator = ParmValidatorFactory.createValidator(parm
				.getParameterConfigItem());

		// SWT.PASSWORD masks the typed characters.
		text = new Text(parent, SWT.BORDER | SWT.PASSWORD);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
		text.addModifyListener(this);
		setCacheValues();
	}

	@Override
	public ValidatorMessage validate() {
		// Validation runs on the plain typed text, so length limits apply before encoding.
		return validator.validate(text.getText());
	}

	@Override
	public String getValue() {
		return Base64.encode(text.getText());
	}

	@Override
	public void setEnabled(boolean enabled) {
		text.setEnabled(enabled);
	}

	@Override
	public void setValues(String value) {
		// A null stored value shows an empty field rather than being decoded.
		if (value == null)
			text.setText("");
		else
			text.setText(Base64.decode(value));
	}
}
