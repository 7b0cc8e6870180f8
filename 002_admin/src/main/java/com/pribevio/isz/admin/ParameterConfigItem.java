/*
 * Turns one XML element describing a parameter into a read-only record and answers authorization
 * questions about it. The constructor is the only place fields are set: it reads each attribute
 * named by the ATTR_ constants, keeps most as raw strings, maps yes/no flags through
 * convertToBoolean, and parses Number, Security and the comma-separated Subparms as integers.
 * Every instance field is final, so the getters hand back exactly what the constructor stored. The
 * Security bit mask is tested against combinations of the AUTH_ constants by hasAuthority, which
 * needs every requested bit, and by hasAnyAuthority, which needs at least one.
 */
package com.pribevio.isz.admin;

import org.w3c.dom.Element;

public class ParameterConfigItem {

    // User authorization level definition
    public static final int  AUTH_DISPLAY  = 8;  // user may display DD member
    /**
     * Each level is a distinct bit, so levels are combined with |; AUTH_DISPLAY | AUTH_MODIFY is 8
     * + 2 = 10, and all four together give 15.
     */
    public static final int  AUTH_CREATE   = 4;  // user may create new DD member
    public static final int  AUTH_MODIFY   = 2;  // user may modify DD member 
    public static final int  AUTH_DELETE   = 1;  // user may delete DD member 

    /**
     * Supplied by the caller rather than read from the element, so two items built from the same
     * element can carry different IDs.
     */
    private final String id;                      // the ID given to this item on construction
    private final int    number;                  // the parameter number
    private final String name;                    // the parameter name
    private final String defaultValue;            // the parameter default value
    private final String vet;                     // the parameter Vet string
    private final boolean multiple;               // the parameter "multiple" field      
    /**
     * Stays null, not an empty array, when the Subparms attribute is empty or absent, so readers
     * must test for null before looping.
     */
    private final int[] subParms;                 // an array containing the subparms numbers, if any
    private final String valueUnderDummyKeyword;  // the parameter ValueUnderDummyKeyword
    private final String dummyKeyword;            // the parameter DummyKeyword
    private final boolean mandatoryNoDelete;      // the parameter MandatoryNoDelete
    private final String mutuallyExclusiveWith;   // the parameter MutuallyExclusiveWith
    private final boolean sessionSpecific;        // the parameter SessionSpecific
    /**
     * Kept as the raw attribute text and never parsed, so it is an empty string for a parameter
     * without a Parent attribute.
     */
    private final String  parentParameterNumber;  // the parameter number of this parameter's parent
    private final boolean olaOnly;                // the parameter OLAOnly
    private final String displayLength;           // the parameter DisplayLength
    private final String inheritedDefault;        // the parameter InheritedDefault
    private final String dependencyWith;          // the parameter DependencyWith
    private final String onlyApplicableWhenValueIs;  // the parameter OnlyApplicableWhenValueIs
    private final boolean mutuallyExclusive;         // the parameter MutuallyExclusive
    private final String mandatoryParms;             // the parameter MandatoryParms
    private final String initialData;                // the parameter InitialData
    private final boolean noValueParm;               // the parameter NoValueParm
    private final boolean parmReplacesValueOnStatementName;  // the parameter ParmReplacesValueOnStatementName
    private final boolean skipIfOnSystem;            // the parameter SkipIfOnSYSTEM
    private final boolean mayBeQuoted;               // the parameter MayBeQuoted
    private final boolean doNotDisplayInParameterList;  // the parameter DoNotDisplayInParameterList
    private final String fieldLevelHelp;             // the parameter FieldLevelHelp
    private final String whenEffective;              // the parameter WhenEffective
    private final String whenEffectiveOnSystem;      // the parameter WhenEffectiveOnSystem
    private final String style;                      // the parameter Style
    private final boolean stopInherit;               // the parameter StopInherit
    /**
     * Tested by hasAuthority and hasAnyAuthority with masks built from the AUTH_ constants; for
     * example, 12 holds display and create but not modify or delete.
     */
    private final int security;                      // the parameter Security (a bit string)

    // XML attribute names
    private static final String ATTR_NUMBER                         = "Number";
    /**
     * Attribute lookup by these names is case-sensitive, so an element that spells one differently
     * is read as if that attribute were absent.
     */
    private static final String ATTR_NAME                           = "Name";
    private static final String ATTR_DEFAULT                        = "Default";
    private static final String ATTR_VET                            = "Vet";
    private static final String ATTR_MULTIPLE                       = "Multiple";
    private static final String ATTR_SUBPARMS                       = "Subparms";
    private static final String ATTR_VALUE_UNDER_DUMMY_KEYWORD      = "ValueUnderDummyKeyword";
    private static final String ATTR_DUMMY_KEYWORD                  = "DummyKeyword";
    private static final String ATTR_MANDATORY_NO_DELETE            = "MandatoryNoDelete";
    private static final String ATTR_MUTUALLY_EXCLUSIVE_WITH        = "MutuallyExclusiveWith";
    private static final String ATTR_SESSION_SPECIFIC               = "SessionSpecific";
    private static final String ATTR_PARENT                         = "Parent";
    private static final String ATTR_OLA_ONLY                       = "OLAOnly";
    private static final String ATTR_DISPLAY_LENGTH                 = "DisplayLength";
    private static final String ATTR_INHERITED_DEFAULT              = "InheritedDefault";
    private static final String ATTR_DEPENDENCY_WITH                = "DependencyWith";
    private static final String ATTR_ONLY_APPLICABLE_WHEN_VALUE_IS  = "OnlyApplicableWhenValueIs";
    private static final String ATTR_MUTUALLY_EXCLUSIVE             = "MutuallyExclusive";
    private static final String ATTR_MANDATORY_PARMS                = "MandatoryParms";
    private static final String ATTR_INITIAL_DATA                   = "InitialData";
    private static final String ATTR_NO_VALUE_PARM                  = "NoValueParm";
    private static final String ATTR_PARM_REPLACES_VALUE_ON_STATEMENT_NAME  
                                                                    = "ParmReplacesValueOnStatementName";
    private static final String ATTR_SKIP_IF_ON_SYSTEM               = "SkipIfOnSYSTEM";
    private static final String ATTR_MAY_BE_QUOTED                   = "MayBeQuoted";
    private static final String ATTR_DO_NOT_DISPLAY_IN_PARAMETER_LIST =  "DoNotDisplayInParameterList";
    private static final String ATTR_FIELD_LEVEL_HELP                =  "FieldLevelHelp";
    private static final String ATTR_WHEN_EFFECTIVE                  =  "WhenEffective";
    private static final String ATTR_WHEN_EFFECTIVE_ON_SYSTEM        =  "WhenEffectiveOnSystem";
    private static final String ATTR_STYLE                           =  "Style";
    private static final String ATTR_STOP_INHERIT                    =  "StopInherit";
    private static final String ATTR_SECURITY                        =  "Security";

    /**
     * Reads every attribute of e once; an absent attribute comes back from getAttribute as an
     * empty string, which the string fields keep as it is and convertToBoolean turns into false.
     */
    public ParameterConfigItem(Element e, String inputId) {
        // Constructor to extract the parameter item from its Element
        id = inputId;
        // Number must be present and a plain integer: an empty or space-padded value makes
        // Integer.parseInt throw NumberFormatException, and the item is never built.
        number = Integer.parseInt(e.getAttribute(ParameterConfigItem.ATTR_NUMBER));
        // Only the name is trimmed; every other string attribute keeps any surrounding spaces.
        name = e.getAttribute(ParameterConfigItem.ATTR_NAME).trim();
        defaultValue = e.getAttribute(ParameterConfigItem.ATTR_DEFAULT);
        vet = e.getAttribute(ParameterConfigItem.ATTR_VET);
        multiple = convertToBoolean(e.getAttribute(ParameterConfigItem.ATTR_MULTIPLE));
        String subParmList = e.getAttribute(ParameterConfigItem.ATTR_SUBPARMS);
        if (subParmList.length() > 0) {
            // Splitting "3,5" gives {"3", "5"} and so subParms {3, 5}; a space after a comma, as
            // in "3, 5", leaves " 5", which parseInt rejects with a NumberFormatException.
            String[] sParms = subParmList.split(",");
            subParms = new int[sParms.length];
            for (int i=0; i<sParms.length; i++) {
                subParms[i] = Integer.parseInt(sParms[i]); 
            }
        } else {
            subParms = null;
        }
        
        valueUnderDummyKeyword = e.getAttribute(ParameterConfigItem.ATTR_VALUE_UNDER_DUMMY_KEYWORD);
        dummyKeyword = e.getAttribute(ParameterConfigItem.ATTR_DUMMY_KEYWORD);
        mandatoryNoDelete = convertToBoolean( e.getAttribute(ParameterConfigItem.ATTR_MANDATORY_NO_DELETE));
        // MutuallyExclusiveWith, DependencyWith, MandatoryParms and similar text attributes are
        // stored as written; any list inside them is not split or checked here.
        mutuallyExclusiveWith= e.getAttribute(ParameterConfigItem.ATTR_MUTUALLY_EXCLUSIVE_WITH);
        sessionSpecific = convertToBoolean(e.getAttribute(ParameterConfigItem.ATTR_SESSION_SPECIFIC));
        parentParameterNumber = e.getAttribute(ParameterConfigItem.ATTR_PARENT);
        olaOnly = convertToBoolean(e.getAttribute(ParameterConfigItem.ATTR_OLA_ONLY));
        displayLength = e.getAttribute(ParameterConfigItem.ATTR_DISPLAY_LENGTH);
        inheritedDefault = e.getAttribute(ParameterConfigItem.ATTR_INHERITED_DEFAULT);
        dependencyWith = e.getAttribute(ParameterConfigItem.ATTR_DEPENDENCY_WITH);
        onlyApplicableWhenValueIs = e.getAttribute(ParameterConfigItem.ATTR_ONLY_APPLICABLE_WHEN_VALUE_IS);
        mutuallyExclusive = convertToBoolean(e.getAttribute(ParameterConfigItem.ATTR_MUTUALLY_EXCLUSIVE));
        mandatoryParms = e.getAttribute(ParameterConfigItem.ATTR_MANDATORY_PARMS);
        initialData = e.getAttribute(ParameterConfigItem.ATTR_INITIAL_DATA);
        noValueParm = convertToBoolean(e.getAttribute(ParameterConfigItem.ATTR_NO_VALUE_PARM));
        parmReplacesValueOnStatementName = convertToBoolean(e.getAttribute(ParameterConfigItem.ATTR_PARM_REPLACES_VALUE_ON_STATEMENT_NAME));
        skipIfOnSystem = convertToBoolean(e.getAttribute(ParameterConfigItem.ATTR_SKIP_IF_ON_SYSTEM));
        mayBeQuoted = convertToBoolean(e.getAttribute(ParameterConfigItem.ATTR_MAY_BE_QUOTED));
        doNotDisplayInParameterList = convertToBoolean(e.getAttribute(ParameterConfigItem.ATTR_DO_NOT_DISPLAY_IN_PARAMETER_LIST));
        fieldLevelHelp = e.getAttribute(ParameterConfigItem.ATTR_FIELD_LEVEL_HELP);
        whenEffective = e.getAttribute(ParameterConfigItem.ATTR_WHEN_EFFECTIVE);
        whenEffectiveOnSystem = e.getAttribute(ParameterConfigItem.ATTR_WHEN_EFFECTIVE_ON_SYSTEM);
        style = e.getAttribute(ParameterConfigItem.ATTR_STYLE);
        stopInherit = convertToBoolean(e.getAttribute(ParameterConfigItem.ATTR_STOP_INHERIT));
        // Like Number, Security is required; the parsed mask is stored as it is, so bits outside
        // the four AUTH_ levels are kept too.
        security  = Integer.parseInt(e.getAttribute(ParameterConfigItem.ATTR_SECURITY));
    }

    // getters for the fields
    public String getId() {
        return id;
    }

    /**
     * Parsed during construction, so any item that exists holds a valid int here.
     */
    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getDefault() {
        return defaultValue;
    }

    public String getVet() {
        return vet;
    }
    public boolean isMultiple() {
        return multiple;
    }
    /**
     * Returns the stored array itself, or null when the element listed no subparms.
     */
    public int[] getSubParms() {
        return subParms;
    }

    public String getValueUnderDummyKeyword() {
        return valueUnderDummyKeyword;
    }

    public String getDummyKeyword() {
        return dummyKeyword;
    }

    /**
     * The primitive field is boxed on return, so this Boolean is never null.
     */
    public Boolean getMandatoryNoDelete() {
        return mandatoryNoDelete;
    }
    
    public String getMutuallyExclusiveWith() {
        return mutuallyExclusiveWith;
    }

    public Boolean getSessionSpecific() {
        return sessionSpecific;
    }

    public String getParentParameterNumber() {
        return parentParameterNumber;
    }

    public boolean getOlaOnly() {
        return olaOnly;
    }
    
    public String getDisplayLength() {
        return displayLength;
    }

    public String getInheritedDefault() {
        return inheritedDefault;
    }

    public String getDependencyWith() {
        return dependencyWith;
    }

    public String getOnlyApplicableWhenValueIs() {
        return onlyApplicableWhenValueIs; 
    }

    public boolean getMutuallyExclusive() {
        return mutuallyExclusive;
    }

    public String getMandatoryParms() {
        return mandatoryParms;
    }

    public String getInitialData() {
        return initialData;
    }

    public boolean getNoValueParm() {
        return noValueParm;
    }

    public boolean getParmReplacesValueOnStatementName() {
        return parmReplacesValueOnStatementName;
    }

    public boolean getSkipIfOnSystem() {
        return skipIfOnSystem;
    }

    public boolean getMayBeQuoted() {
        return mayBeQuoted;
    }

    public boolean getDoNotDisplayInParameterList() {
        return doNotDisplayInParameterList;
    }

    public String getFieldLevelHelp() {
        return fieldLevelHelp;
    }

    public String getWhenEffective() {
        return whenEffective;
    }

    public String getWhenEffectiveOnSystem() {
        return whenEffectiveOnSystem;
    }

    public String getStyle() {
        return style;
    }

    public boolean getStopInherit() {
        return stopInherit;
    }

    /**
     * It is public and reads no field, so any yes/no text gives the same result whichever item it
     * is called on.
     */
    public boolean convertToBoolean(String inputString) {
        // True only for "Yes", in any case; anything else is false.
        Boolean result = false;
        // The constant is the receiver, so this test cannot throw when inputString is null; "YES"
        // and "yes" both pass, while "Y" or "true" do not.
        if ("Yes".equalsIgnoreCase(inputString)) {
           result = true;
        }
        return result;
    }

    /**
     * With security 12 (display and create), a request for 10 (display and modify) gives 12 & 10 =
     * 8, which is not 10, so the result is false; a request of 0 always gives true.
     */
    public boolean hasAuthority(int authBits) {
        // Return true if this item has ALL of the authority bits
        // provided by authBits. Otherwise return false.
        if ((security & authBits) == authBits) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With security 12, a request for 10 gives 12 & 10 = 8, which is non-zero, so the result is
     * true; a request of 0 always gives false.
     */
    public boolean hasAnyAuthority(int authBits) {
       // Return true if this item has ANY of the authority bits
       // provided by authBits. Otherwise return false.
       if ((security & authBits) != 0) {
           return true;
       } else {
           return false;
       }
    }
}
