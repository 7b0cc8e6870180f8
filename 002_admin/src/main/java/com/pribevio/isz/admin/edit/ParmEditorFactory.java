package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.Parameter;
import com.pribevio.isz.admin.ParameterConfigItem;

import java.text.NumberFormat;
import java.text.ParseException;

import org.eclipse.swt.widgets.Composite;

/**
 * The class <code>ParmEditorFactory</code> is used to create
 * editors for use in editing parameters. The class IParmEditor
 * is specified by parameter style. 
 */
public abstract class ParmEditorFactory {
	/** Constructs a factory. */
	private ParmEditorFactory() {
		
	}
	
	/**
	 * Creates an editor for the parameter specified.
	 * 
	 * @param level the level to indent for
	 * @param parent the parent composite
	 * @param parm the parameter
	 * @return instance of parameter editor
	 */
	public static IParmEditor createEditor(int level, Composite parent,
				 Parameter parm) {
		IParmEditor editor;
		ParameterConfigItem pci = parm.getParameterConfigItem();
		// A multiple parameter always gets the list editor, whatever its style.
		if (parm.hasMultipleParameters()) {
			editor = new MultiListEditor(level, parent, parm);
		}
		else {
			int style = 1;
			String st = pci.getStyle();
			if (st != null) {
				// The style is parsed as a locale integer from its leading digits, so "3x" gives
				// 3; a null or unparseable style falls back to 1 (text).
				NumberFormat fmt = NumberFormat.getIntegerInstance();
				try {
					style = fmt.parse(st).intValue();
				} catch (ParseException e) {
					style = 1;
				}				
			}
			switch(style) {
			case 0: // null
				editor = new NullParmEditor(level, parent, parm);
				break;
			case 1: // text
				editor = new TextParmEditor(level, parent, parm);
				break;
			case 2: // unusual
				editor = new UnusualParmEditor(level, parent, parm);
				break;
			case 3: // check box
				editor = new CheckBoxParmEditor(level, parent, parm);
				break;
			case 4: // Member Lists
				editor = new MemberListParmEditor(level, parent, parm);
				break;
			case 5: // fixed lists
				editor = new FixedListParmEditor(level, parent, parm);
				break;
			// Styles 5 and 6 share the fixed-list editor, and 7, 8 and any unknown style share the
			// text editor.
			case 6:
				editor = new FixedListParmEditor(level, parent, parm);
				break;
			case 7:
				editor = new TextParmEditor(level, parent, parm);
				break;
			case 8:
				editor = new TextParmEditor(level, parent, parm);
				break;
			case 9: // hidden edits
				editor = new HiddenParmEditor(level, parent, parm);
				break;
			default:
				editor = new TextParmEditor(level, parent, parm);
			}
		}
		return editor;
	}
}
