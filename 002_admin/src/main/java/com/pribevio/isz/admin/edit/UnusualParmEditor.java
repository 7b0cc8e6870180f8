/*
 * Builds and drives the editor widgets for the TERMERROR, MISER and RMISER parameters. TERMERROR
 * gets two read-only combos; MISER and RMISER get one yes/no combo plus a checkbox for each option
 * token in the config item's vet string. setValues splits a space-separated value and sets the
 * widgets from its tokens, remembering each matched token as typed. getValue rebuilds the string
 * from the widgets and writes a remembered token back wherever its widget still shows the same
 * choice, so unchanged input keeps its spelling. Every later method uses the widgets and parameter
 * name that the constructor sets up.
 */
package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Parameter;
import com.pribevio.isz.admin.ParameterConfigItem;

import java.util.ArrayList;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class UnusualParmEditor extends AbstractParmEditor {
	/**
	 * One checkbox per option token; value is the prefix an input token must start with, and
	 * inputValue is the matching token as typed, kept so getValue can write it back unchanged.
	 */
	private final class CheckBox {
		private String value;
		private String inputValue;
		private Button box;
	}

	/**
	 * For MISER, fixedList1 and abbrevList are parallel: a token starting with abbrevList entry j
	 * selects fixedList1 entry j. For TERMERROR, fixedList1 holds the first combo's items.
	 */
	private ArrayList<String>fixedList1 = new ArrayList<String>();
	private ArrayList<String>fixedList2 = new ArrayList<String>();
	private ArrayList<String>abbrevList = new ArrayList<String>();
	/**
	 * Items shown in the MISER combo; ON and OF get no entry because they map onto YES and NO.
	 */
	private ArrayList<String>displayList = new ArrayList<String>();
	private Combo listCombo1;
	/**
	 * The token as typed that set combo 1, and for MISER the combo item it selected; getValue
	 * compares the combo against these.
	 */
	private String originalValue1;
	private String returnedText1;
	private String originalComboValue1;
	private Combo listCombo2;
	private String originalValue2;
	private Composite parent;
	private Label dummyLabel;
	private String parmName;
	private CheckBox[] boxes;
	private Parameter parm;
	
	public UnusualParmEditor(int level, Composite parent, Parameter parm) {
		super(level, parent, parm);
		
		this.parent = parent;
		this.parm = parm;
		
		ParameterConfigItem pci = parm.getParameterConfigItem();
		
		parmName = pci.getName();
		
		// Names are matched ignoring case; the other methods assume one of these branches ran,
		// since they use the widgets built there.
		if (parmName.equalsIgnoreCase("TERMERROR")) {
			termErrorParm();
		} else if (parmName.equalsIgnoreCase("RMISER") || parmName.equalsIgnoreCase("MISER")) {
			miserErrorParm();
		}
	}

	private void miserErrorParm() {
		fixedList1.add("YES");		
		displayList.add("YES");
		abbrevList.add("Y");		
		fixedList1.add("NO");		
		displayList.add("NO");
		abbrevList.add("N");		
		// A stored ON shows as YES but is returned as ON if the user leaves it alone.
		fixedList1.add("YES");		
		abbrevList.add("ON");		
		fixedList1.add("NO");		
		abbrevList.add("OF");		

		listCombo1 = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		listCombo1.setItems(displayList.toArray(new String[displayList.size()]));
		// The blank item at index 0 is selected by default, so the yes/no choice can stay unset
		// and getValue then adds an empty token.
		listCombo1.add("",0);
		listCombo1.select(0);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(listCombo1);
		listCombo1.addModifyListener(this);
		
		ParameterConfigItem pci = parm.getParameterConfigItem();
		// Tokens from index 1 on become checkboxes, except YN and VALUELISTAND, which are skipped.
		String[] vet = pci.getVet().split(" ");
		boxes = new CheckBox[vet.length - 2];
		for (int i = 1; i < vet.length; i++) {
			if (vet[i].equals("YN") || vet[i].equals("VALUELISTAND")) {
				continue;
			}
			CheckBox cb = new CheckBox();
			
			if (i != 1) {
				// An empty label takes a layout cell before every checkbox except the one from
				// index 1.
				new Label(parent, SWT.NONE);
			}
			
			cb.box = new Button(parent, SWT.CHECK);
			// A '+' after the first character splits the token: for ABC+DEF the label is ABCDEF
			// and the matching prefix is ABC.
			int index = vet[i].indexOf('+');
			if (index > 0) {
				cb.box.setText(vet[i].replace("+", ""));
				cb.value = vet[i].substring(0, index);
			} else {
				cb.box.setText(vet[i]);
				cb.value = vet[i];
			}
			
			// Slot i - 2 matches the array size of vet.length - 2 when the token at index 1 is the
			// one skipped.
			boxes[i - 2] = cb;
			
			cb.box.addSelectionListener(this);
		}
		setCacheValues();
	}

	private void termErrorParm() {
		fixedList1.add("EXIT");		
		fixedList1.add("SIGNON");		
		listCombo1 = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		listCombo1.setItems(fixedList1.toArray(new String[fixedList1.size()]));
		// The first combo has no blank item, so TERMERROR always starts at EXIT; only the second
		// combo can be left empty.
		listCombo1.select(0);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(listCombo1);
		listCombo1.addModifyListener(this);
		// The empty label fills a layout cell between the two combos.
		dummyLabel = new Label(parent, SWT.NONE);
		dummyLabel.setText(""); //$NON-NLS-1$
		fixedList2.add("DISC");		
		fixedList2.add("LOGOFF");		
		listCombo2 = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		listCombo2.setItems(fixedList2.toArray(new String[fixedList2.size()]));
		listCombo2.add("",0);
		listCombo2.select(0);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(listCombo2);
		listCombo2.addModifyListener(this);
		setCacheValues();
	}

	public void setValues(String value) {
		if (parmName.equalsIgnoreCase("TERMERROR")) {
			setTermError(value);
		} else {
			setMiser(value);
		}
	}
	
	private void setTermError(String text) {
		String[] values = text.split(" "); //$NON-NLS-1$
		// Defaults apply when no token matches: EXIT in the first combo and blank in the second.
		listCombo1.setText("EXIT");		 //$NON-NLS-1$
		listCombo2.setText(""); //$NON-NLS-1$
		for (String val : values) {
			if (val.equalsIgnoreCase("EXIT") || val.equalsIgnoreCase("SIGNON")) { //$NON-NLS-1$  //$NON-NLS-2$
				listCombo1.setText(val.toUpperCase());
				originalValue1 = val;
			}
			if (val.equalsIgnoreCase("DISC") || val.equalsIgnoreCase("LOGOFF")) { //$NON-NLS-1$  //$NON-NLS-2$
				listCombo2.setText(val.toUpperCase());
				originalValue2 = val;
			}
		}
	}

	private void setMiser(String text) {
		String[] values = text.split(" "); //$NON-NLS-1$
		listCombo1.setText(""); //$NON-NLS-1$
		originalValue1 = ""; //$NON-NLS-1$
		originalComboValue1 = ""; //$NON-NLS-1$
		for (String val : values) {
			for (int j = 0; j < abbrevList.size(); j++) {
				// Each token is tried against every abbreviation, and a later match overwrites an
				// earlier one; for input ON, only ON matches, so the combo shows YES and
				// originalValue1 keeps ON.
				if (val.toUpperCase().startsWith(abbrevList.get(j))) {
					listCombo1.setText(fixedList1.get(j));
					originalComboValue1 = fixedList1.get(j);
					originalValue1 = val;
				}
			}
		}
		// A box is ticked when any token starts with its prefix, and the last such token is kept
		// as inputValue.
		for (CheckBox cb : boxes) {
			cb.box.setSelection(false);
			for (String val : values) {
				if (val.toUpperCase().startsWith(cb.value)) {
					cb.box.setSelection(true);
					cb.inputValue = val;
				}
			}
		}
	}

	public String getValue() {
		StringBuilder sb = new StringBuilder();
		if (parmName.equalsIgnoreCase("TERMERROR")) {
			// Comparing without case means input signon disc is returned as signon disc while both
			// combos still show those words.
			if (listCombo1.getText().equalsIgnoreCase(originalValue1)) {
				sb.append(originalValue1);				
			} else {
				sb.append(listCombo1.getText());				
			}
		} else {
			returnedText1 = listCombo1.getText();
			// With ON stored and YES still selected, returnedText1 goes back to ON; an empty
			// originalValue1 means no token matched, so the combo text is used.
			if (!originalValue1.equals("") && returnedText1.equalsIgnoreCase(originalComboValue1)) { //$NON-NLS-1$
				returnedText1 = originalValue1;
			}
			sb.append(returnedText1);
		}
		sb.append(" "); //$NON-NLS-1$
		if (!parmName.equalsIgnoreCase("TERMERROR")) {
			for (CheckBox cb : boxes) {
				if (cb.box.getSelection()) {
					// A box ticked without a matching input token contributes its label text,
					// which includes any '+' suffix without the plus.
					if (cb.inputValue == null) {
						sb.append(cb.box.getText());
					} else {
						sb.append(cb.inputValue);
					}
					sb.append(" "); //$NON-NLS-1$
				}
			}
		} else { 
			if (listCombo2.getText().equalsIgnoreCase(originalValue2)) {
				sb.append(originalValue2);				
			} else {
				sb.append(listCombo2.getText());
			}
		}
		// Trimming drops the trailing separator, and also the middle one when the second part is
		// empty.
		return sb.toString().trim();
	}

	public void setEnabled(boolean enabled) {
		if (!parmName.equalsIgnoreCase("TERMERROR")) {
			listCombo1.setEnabled(enabled);
			for (CheckBox cb : boxes) {
				cb.box.setEnabled(enabled);
			}
		} else {
			listCombo1.setEnabled(enabled);
			listCombo2.setEnabled(enabled);
		}
	}

}
