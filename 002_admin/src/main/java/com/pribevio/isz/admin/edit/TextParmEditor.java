package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Parameter;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * The class <code>TextParmEditor</code> is a parameter editor.
 * The parameter style (1) is a simple text box.
 */
public class TextParmEditor extends AbstractParmEditor {
	/** the text parmameter. */
	private Text text;
	/** the validator. */
	private IParmValidator validator;
	
	/**
	 * Creates a text parameter editor for the parm specified.
	 * 
	 * @param level the indent level
	 * @param parent the parent composite
	 * @param parm the parameter
	 */
	public TextParmEditor(int level, Composite parent, Parameter parm) {
		super(level, parent, parm);
		// The validator is fixed at construction from the config item and is not rebuilt.
		validator = ParmValidatorFactory.createValidator(parm.getParameterConfigItem());
		text = new Text(parent, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(text);
		// The listener is attached before the initial load, so loading fires a modify; the dialog
		// ignores it until its message line exists.
		text.addModifyListener(this);
		// This is called last, once the text widget exists to receive the values.
		setCacheValues(); // get values
	}
	/**
	 * Sets the values specified.
	 * @param value the string value of the editable value
	 */
	public void setValues(String value) {
		// A null value is shown as an empty box, so getValue never returns null.
		text.setText(value == null ? "": value); //$NON-NLS-N$
	}

	/**
	 * Returns the value of the object to edit.
	 * @return String
	 */
	public String getValue() {
		return text.getText();
	}

	/**
	 * Validates the values and returns the error message
	 * if any.
	 * @return ValidatorMessage 
	 */
	public ValidatorMessage validate() {
		return validator.validate(text.getText());
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		text.setEnabled(enabled);
	}
}
