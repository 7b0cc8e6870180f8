package com.pribevio.isz.admin.edit;

import com.pribevio.isz.admin.ParameterConfigController;
import com.pribevio.isz.admin.ParameterConfigItem;

/**
 * The class <code>ParmValidatorFactory</code> is used to create
 * validators for use editing parameters. The class IParmValidator
 * is specified by parameter via the parameter config item. 
 */
public abstract class ParmValidatorFactory {
	/** Creates a factory for validators. */
	private ParmValidatorFactory() {
		
	}

	/**
	 * Creates a validator for the parameter config item specified.
	 * 
	 * @param pci the parameter config item
	 * @return IParmValidator a parameter validator
	 */
	public static IParmValidator createValidator(ParameterConfigItem pci) {
		IParmValidator validator;
        ParameterConfigController pcc = ParameterConfigController.getInstance();
        // The moveable-characters string must hold at least 9 characters, or charAt throws.
        String mc = pcc.getMoveableCharacters();
        char excl = mc.charAt(2);  // ! Exclamation mark
        char curr = mc.charAt(3);  // $ Currency Symbol
        char hash = mc.charAt(7);  // # Number sign
        char at = mc.charAt(8);  // @
        String vet = pci.getVet();
        // Prefixes are tested in order, so the more specific ones must stay ahead: NMAST, NMV0 and
        // NMV come before NMP and NM. "NUM " needs its trailing space to match.
        if (vet.startsWith("BLK")) { //$NON-NLS-N$
            validator = new BlockParmValidator(pci, excl);
        } else if (vet.startsWith("AN")) {  //$NON-NLS-N$
            validator = new AnParmValidator(pci, excl);
        } else if (vet.startsWith("NUM ")) {  //$NON-NLS-N$
            validator = new NumParmValidator(pci);
        } else if (vet.startsWith("NMAST")) {  //$NON-NLS-N$
            // Here the first character may also be "*".
            String inputPattern = "[A-Z"+hash+"*%][A-Z0-9"+curr+hash+"%"+at+"\\-_]*";  //$NON-NLS-N$ $NON-NLS
            validator = new NmParmValidator(pci, inputPattern);
        } else if (vet.startsWith("NMV0")) {  //$NON-NLS-N$
            // Here the first character may also be "0".
            String inputPattern = "[A-Z"+hash+"%0][A-Z0-9"+curr+hash+"%"+at+"\\-_]*";  //$NON-NLS-N$ $NON-NLS
            validator = new NmParmValidator(pci, inputPattern);
        } else if (vet.startsWith("NMV")) {  //$NON-NLS-N$
            String inputPattern = "[A-Z"+hash+"%][A-Z0-9"+curr+hash+"%"+at+"\\-_]*";  //$NON-NLS-N$ $NON-NLS
            validator = new NmParmValidator(pci, inputPattern);
        } else if (vet.startsWith("NMP")) {  //$NON-NLS-N$
            // There is no separate first-character class here, and "*" and "+" are allowed
            // anywhere.
            String inputPattern = "[A-Z0-9"+curr+hash+"%"+at+"\\-_*+]*";  //$NON-NLS-N$ $NON-NLS
            validator = new NmParmValidator(pci, inputPattern);
        } else if (vet.startsWith("NM")) {  //$NON-NLS-N$
            String inputPattern = "[A-Z0-9"+curr+hash+"%"+at+"\\-_]*";  //$NON-NLS-N$ $NON-NLS
            validator = new NmParmValidator(pci, inputPattern);
        } else if (vet.startsWith("VALUELISTOR")) {  //$NON-NLS-N$
            String inputPattern = "[A-Z0-9"+curr+hash+"%"+at+"\\-_]*";  //$NON-NLS-N$ $NON-NLS
            validator = new VaParmValidator(pci, inputPattern);
        } else if (vet.startsWith("LISTNUM")) {  //$NON-NLS-N$
            validator = new ListNumParmValidator(pci);
        } else if (vet.startsWith("LISTNM")) {  //$NON-NLS-N$
            String inputPattern = "[A-Z0-9"+curr+hash+"%"+at+"\\-_]*";  //$NON-NLS-N$ $NON-NLS
            validator = new ListNmParmValidator(pci, inputPattern);
        } else {
            // A vet matching no prefix gets the null validator.
            validator = new NullParmValidator(pci, excl);
        }
		return validator;
	}
}
