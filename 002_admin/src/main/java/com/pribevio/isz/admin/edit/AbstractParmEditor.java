package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.Parameter;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Standard routines for editing an item
 * 
 */
public abstract class AbstractParmEditor implements IParmEditor,
		ModifyListener, SelectionListener {
	private Parameter parm;
	private ParameterEditorDialog dlg;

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
	public AbstractParmEditor(int level, Composite parent, Parameter parm) {
		this.parm = parm;

		// Each editor adds its name label to the parent first, so subclasses must create their
		// input widgets after calling super to keep the grid columns paired.
		Label label = new Label(parent, SWT.NONE);
		label.setText(parm.getName());
		String value = parm.getInheritedValue();
		// When items are inherited the tooltip shows an empty inherited value instead of the
		// parent's value.
		if (parm.isInheritItems())
			value = "";
		label.setToolTipText(NLS.bind(
				Messages.abstractParmEditor_inherited_value, value));
		// Indentation grows by 10 pixels per level, so level 2 gives an indent of 20.
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING)
				.indent(level * 10, 0).applyTo(label);

		// The hosting composite must carry the dialog under the "dialog" key, or every change
		// notification and getShell will fail.
		dlg = (ParameterEditorDialog) parent.getData("dialog");
	}

	@Override
	public Parameter getParm() {
		return parm;
	}

	/**
	 * All widget changes funnel into the dialog so it can revalidate and track this editor as
	 * modified.
	 */
	@Override
	public void modifyText(ModifyEvent e) {
		dlg.modified(this);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dlg.modified(this);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		dlg.modified(this);
	}

	@Override
	public ValidatorMessage validate() {
		return ValidatorMessage.OKMSG;
	}

	/**
	 * Get the current shell
	 * 
	 * @return Shell
	 */
	protected Shell getShell() {
		return dlg.getShell();
	}

	@Override
	public void setCacheValues() {
		String value = parm.getCacheValue();
		setValues(value);
	}

	@Override
	public void setInheritedValues() {
		String value = parm.getInheritedValue();
		// Inherited items and a missing inherited value both reset the widgets to an empty value,
		// so setValues never receives null from here.
		if (parm.isInheritItems())
			value = "";
		if (value == null)
			value = "";
		setValues(value);
	}

	/**
	 * Set the values of the widgets to a specific value
	 * 
	 * @param value
	 *            value
	 */
	protected abstract void setValues(String value);

}
