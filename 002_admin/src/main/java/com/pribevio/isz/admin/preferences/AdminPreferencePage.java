/*
 * Preference page with two on/off settings that it reads and stores through the plugin's
 * preference store. The settings use the keys in PreferenceConstants.
 */
package com.pribevio.isz.admin.preferences;

import com.pribevio.isz.admin.Activator;
import com.pribevio.isz.admin.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class AdminPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public AdminPreferencePage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.adminPreferencePage_product_administration);
	}

	@Override
	protected Control createContents(Composite parent) {
		// The help context is attached to the parent before the field editors are built.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.pribevio.isz.admin.adminPreferences"); //$NON-NLS-1$
		return super.createContents(parent);
	}

	/**
	 * Each editor is bound to its key, so the page loads and saves that key's boolean without
	 * extra code.
	 */
	public void createFieldEditors() {
		addField(new BooleanFieldEditor(PreferenceConstants.CONFIRMMEMBERDELETE, 
				Messages.adminPreferencePage_confirm_member_deletions, getFieldEditorParent()));
		addField(new BooleanFieldEditor(PreferenceConstants.CONFIRMSESSIONDELETE, 
				Messages.adminPreferencePage_confirm_session_deletions, getFieldEditorParent()));
	}

	/**
	 * Needs no workbench setup, because the store is set in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}
}
