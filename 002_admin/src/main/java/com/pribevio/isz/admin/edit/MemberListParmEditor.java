/*
 * Offers an editable combo box of member names for a parameter, gathered from the loaded model,
 * from a request to the selected node, or from fixed names in the style string. The second style
 * token names the member type to list, and tokens after it are extra fixed entries. The collected
 * list is sorted, handed to the validator and shown after a blank first item. setValues and
 * getValue keep the user's original spelling when only the case differs.
 */
package com.pribevio.isz.admin.edit;

import com.pribevio.isz.ConnectionManager;
import com.pribevio.isz.ISMNode;
import com.pribevio.isz.Request;
import com.pribevio.isz.admin.AbstractMember;
import com.pribevio.isz.admin.Messages;
import com.pribevio.isz.admin.ModelController;
import com.pribevio.isz.admin.Parameter;
import com.pribevio.isz.admin.ParameterConfigItem;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Editor for parameter values for Member name style parameters
 * 
 */
public class MemberListParmEditor extends AbstractParmEditor {

	private ArrayList<String> fixedList = new ArrayList<>();

	private IParmValidator validator;
	private Combo listCombo;
	private String originalValue;
	private String returnedText;
	private Document doc;
	private ConnectionManager conMan = ConnectionManager.getInstance();
        private ISMNode node;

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
	public MemberListParmEditor(int level, Composite parent, Parameter parm) {
		super(level, parent, parm);
		validator = ParmValidatorFactory.createValidator(parm
				.getParameterConfigItem());

		ParameterConfigItem pci = parm.getParameterConfigItem();

		String style = pci.getStyle();
		String[] styleList = style.split(" ");

		// Members are not read when the style's type matches the parameter's own member type,
		// except for INDRANGE, which always reads them.
		if (!styleList[1].equalsIgnoreCase(parm.getMemberType()) ||
		      "INDRANGE".equalsIgnoreCase(parm.getName())) {
			readMembers(styleList[1]);

			// USCRIPT lists also include ASCRIPT members.
			if (styleList[1].equalsIgnoreCase("USCRIPT")) {
				readMembers("ASCRIPT");
			}
		}

		for (int x = 2; x < styleList.length; x++) {
			fixedList.add(styleList[x]);
		}
		Collections.sort(fixedList);
		validator.setList(fixedList);

		listCombo = new Combo(parent, SWT.DROP_DOWN);
		listCombo.setItems(fixedList.toArray(new String[fixedList.size()]));
		listCombo.add("", 0);
		listCombo.select(0);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(listCombo);
		listCombo.addModifyListener(this);
		setCacheValues();
	}

	private void readMembers(String ddName) {

		// These five types come from the model cache instead of a request.
		if ("USER".equalsIgnoreCase(ddName) || 
		    "PROFILE".equalsIgnoreCase(ddName) ||
		    "TERMINAL".equalsIgnoreCase(ddName) ||
		    "SYSTEM".equalsIgnoreCase(ddName) ||
		    "APPL".equalsIgnoreCase(ddName)  
		   ) {
			ModelController modelController = ModelController.getInstance();
			// The cache holds the views' type names (User, Profile, ...), not the style's USER.
			AbstractMember[] membersArray = modelController.getMembersArrayNow(
			    ddName.substring(0, 1).toUpperCase() + ddName.substring(1).toLowerCase());
			for (int x = 0; x < membersArray.length; x++) {
				fixedList.add(membersArray[x].getMemberName());
			}
			return;
		}

		// Other types are asked of the selected node as an IOLIST query with the encoded name as
		// PDSE.
		String query = new StringBuilder("OLAGET?SF=IOLIST&PDSE=")
				.append(Messages.encode(ddName)).toString();
		Request req = new Request(query, Request.REQ_COMMAND);

                node = conMan.getCurrentSelectedNode();
                // Without a selected node the request is not run; names are added only when the
                // request's document has a Members element.
                if (node != null) {
                  node.getConnection().runRequest(req);
                }
		doc = req.getDoc();
		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName("Members");
			Element element = (Element) nodeList.item(0);
			if (element != null) {
				// The first Members element holds a comma-separated list; for CLASS the first six
				// characters of each name are dropped.
				String[] members = element.getTextContent().split(",");
				for (int x = 0; x < members.length; x++) {
					if (ddName.equals("CLASS"))
						fixedList.add(members[x].substring(6));
					else
						fixedList.add(members[x]);
				}
				return;
			}

		}
	}

	@Override
	public void setValues(String value) {

		originalValue = value;
		if (value != null) {
			listCombo.setText(value.toUpperCase());
			// An entry equal to the value ignoring case replaces the upper-cased text, so "abc"
			// shows as a listed "Abc".
			for (String entry : fixedList) {
				if (value.equalsIgnoreCase(entry))
					listCombo.setText(entry);
			}

		}
	}

	@Override
	public String getValue() {
		returnedText = listCombo.getText();
		// An unchanged choice returns the original spelling: a loaded "abc" shown as "ABC" comes
		// back as "abc".
		if (originalValue != null && !(originalValue.equals("")))
			if (returnedText.equalsIgnoreCase(originalValue))
				returnedText = originalValue;
		return returnedText;
	}

	@Override
	public ValidatorMessage validate() {
		return validator.validate(listCombo.getText());
	}

	@Override
	public void setEnabled(boolean enabled) {
		listCombo.setEnabled(enabled);
	}

}
