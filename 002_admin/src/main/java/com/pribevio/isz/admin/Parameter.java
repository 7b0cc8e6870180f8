/*
 * Holds one configuration parameter of a member or member session, with its current (cache) value
 * and comment, the original copies that reset and change detection compare against, and the cancel
 * copies that a cancel returns to. It is built from an XML element or as a blank copy shaped by
 * the config item that ParameterConfigController returns for its id. It can own sub-parameters,
 * and a parameter whose config item is multiple holds a list of entries whose values are joined
 * with commas into its cache value. Editing methods move values between the cache, original and
 * cancel sets. setChangeFlags works out the added, deleted or modified state and pushes it up the
 * parentParameter chain.
 */
package com.pribevio.isz.admin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;

public class Parameter extends AbstractListItem 
{
	private final static String ATTR_NAME = "Parmname";
	private final static String ATTR_ID = "Id";
	private final static String ATTR_AUTH = "Auth";
	private final static String ATTR_VALUE = "Value";
	private final static String ATTR_INHERIT_VALUE = "Inherit";
	private final static String ATTR_INHERIT_ITEMS = "InheritItems";
	private final static String ATTR_INHERIT_FROM = "Inheritfrom";
	private final static String ATTR_COMMENT = "Comment";
	private final static String ATTR_ESMASSIGNED = "ESMassigned";

	
	private String name;
	/**
	 * Set only when the config item is multiple; otherwise it stays null.
	 */
	private String multipleName;
	private int id;
	private String auth;
	
	/**
	 * The value being edited. originalValue is the value at load or last save and drives reset and
	 * setChangeFlags; cancelValue is what cancelMultipleParameterChanges restores.
	 */
	private String cacheValue = "";
	private String originalValue = "";
	private String cancelValue = "";
	
	private String inheritedValue = "";
	private String inheritedFrom = "";
	private String comment = ""; // the comment attached to the parameter
	private String originalComment = "";
	private String cancelComment = "";
	
	private List<Parameter> subParametersArrayList = new ArrayList<Parameter>();
	/**
	 * Lazily built snapshot of subParametersArrayList; addSubParameter nulls it so the next
	 * getSubParameters rebuilds it.
	 */
	private Parameter[] subParameterArray = null;
	private List<Parameter> originalSubParameterList;
	private List<Parameter> mutuallyExclusiveWithArrayList = new ArrayList<Parameter>();	
	/**
	 * The live multiple entries; the original and cancel lists hold separate clones, so editing
	 * the live entries leaves the saved states untouched.
	 */
	private List<Parameter> multipleArrayList = new ArrayList<Parameter>();
	private List<Parameter> originalMultipleList = new ArrayList<Parameter>();
	private List<Parameter> cancelMultipleList = new ArrayList<Parameter>();
	private Parameter[] multipleArray = null;
	
	private Parameter parentParameter;
	
	private ParameterConfigItem pci; // looked up by id
	private boolean esmAssigned;
	
	//Set when inheritedValue holds an inherited number of items
	//rather than an actual value.
	private boolean inheritItemsInd; 
	
	private Parameter()
	{
		
	}
	
	/**
	 * Builds an empty parameter for config item id, taking member, session, auth and the inherited
	 * fields from parent. If the id has no config item, pci is null and the name lookup throws
	 * NullPointerException.
	 */
	public Parameter(Parameter parent, int id)
	{
		setItemType(parent.getItemType());
		setMemberType(parent.getMemberType());
		setMemberName(parent.getMemberName());
		setSessionId(parent.getSessionId());
		setMember(parent.getMember());
		setSession(parent.getSession());
		
		this.id = id;
		pci = ParameterConfigController.getInstance().getParmConfigItemFromNumber(id);
		this.name = pci.getName();
		if(pci.isMultiple())
		{
			// For example, a multiple item named FOO gets the display name FOO(S).
			multipleName = name + "(S)";
		}
		setMember(parent.getMember());
		
		cacheValue = "";
		originalValue = cacheValue;
		cancelValue = cacheValue;
		cancelComment = comment;
		auth = parent.auth;
		esmAssigned = parent.esmAssigned;
		inheritItemsInd = parent.inheritItemsInd;
		inheritedValue = parent.inheritedValue;
		inheritedFrom = parent.inheritedFrom;
		
		int[] subParms = pci.getSubParms();
		if(subParms != null)
		{
			for(int subParm : subParms)
			{
				// Each sub-parameter is built from parent rather than this, so it gets the same
				// member and session context; its parentParameter is not set here.
				this.addSubParameter(new Parameter(parent, subParm));
			}
		}	
		
	}
	
	/**
	 * Makes a blank parameter with the same id and context as parent; deleteParameterValue uses it
	 * to seed one empty multiple entry.
	 */
	public Parameter(Parameter parent)
	{
		this(parent, parent.getId());
	}

	/*
	 Builds a parameter from its XML element.
	 */
	public Parameter (Element e, AbstractMember member, MemberSession session)
	{
		this.name = e.getAttribute(ATTR_NAME);
		// A missing or non-numeric Id attribute makes parseInt throw NumberFormatException.
		this.id = Integer.parseInt(e.getAttribute(ATTR_ID));
		pci = ParameterConfigController.getInstance().getParmConfigItemFromNumber(id);
		if(pci.isMultiple())
		{
			this.multipleName = name + "(S)";
		}
		this.auth = e.getAttribute(ATTR_AUTH);
		
		this.cacheValue = e.getAttribute(ATTR_VALUE); 
		this.originalValue = this.cacheValue;
		cancelValue = cacheValue;
		this.inheritedValue = e.getAttribute(ATTR_INHERIT_VALUE);
		this.inheritedFrom = e.getAttribute(ATTR_INHERIT_FROM);
		this.comment = e.getAttribute(ATTR_COMMENT);
		
		// Any value starting with Y counts as assigned; a missing attribute reads as an empty
		// string and so gives false.
		esmAssigned = e.getAttribute(ATTR_ESMASSIGNED).startsWith("Y");
		
		originalComment = comment;
		cancelComment = comment;
		
		//Without a name in the XML, take it from the config item.
		if(!Activator.valuePresent(name))
		{
			name = pci.getName();
			if(pci.isMultiple())
			{
				multipleName = name + "(S)";
			}
		}
		
		setMember(member);
		super.setItemType("parameter");
		super.setMemberType(member.getMemberType());
		super.setMemberName(member.getMemberName());
		super.setMember(member);
		super.setSession(session);
		if(session != null)
		{	
			super.setSessionId(session.getId());
			// This item type routes informParentItem to the session instead of the member.
			super.setItemType("session parameter");
		}
		
		//If given, indicates that the number of items in a multiple parm is inherited.
		if(pci.isMultiple())
		{
			String s = e.getAttribute(ATTR_INHERIT_ITEMS);
			if(s != null && s.length() != 0)
			{	
				// inheritedValue now holds a message text rather than a value;
				// deleteParameterValue recognizes it by its message prefix and clears it instead
				// of copying it.
				inheritedValue = NLS.bind(Messages.parameter_number_of_items_specified, s);
				inheritItemsInd = true;
			}
		}
	}
	
	/**
	 * Copies this parameter, with its multiple and sub-parameters,
	 * under the given member, session and parent parameter.
	 */
	public Parameter clone(AbstractMember parentMember, MemberSession parentSession, Parameter parentParm, boolean setIndicator)
	{		
		Parameter newParm = new Parameter();
		if(setIndicator)
			newParm.setChanged(isChanged());
		
		newParm.name = name;
		newParm.multipleName = multipleName;
		newParm.id = id;
		newParm.pci = pci;
		newParm.auth = auth;
		newParm.cacheValue = cacheValue;
		// The clone's original and cancel values and comments are taken from the current state,
		// not the source's originals.
		newParm.originalValue = newParm.cacheValue;
		newParm.cancelValue = newParm.cacheValue;
		newParm.comment = comment;
		newParm.originalComment = newParm.comment;
		newParm.cancelComment = newParm.comment;
		newParm.inheritedValue = inheritedValue;
		newParm.inheritedFrom = inheritedFrom;
		newParm.esmAssigned = esmAssigned;
		newParm.inheritItemsInd = inheritItemsInd;
		
		newParm.setMember(parentMember);
		
		newParm.setItemType(this.getItemType());
		newParm.setMemberType(parentMember.getMemberType());
		newParm.setMemberName(parentMember.getMemberName());
		
		if(parentSession != null)
		{
			newParm.setSessionId(parentSession.getSessionId());
		}
		newParm.setSession(parentSession);
		
		if(newParm.getSession() != null)
			newParm.setItemType("session parameter");
		
		// Multiples are added through addMultipleParameter, which also appends to the clone's
		// copied cache value, so the copied value is put back; the copies are the clone's
		// original and cancel multiples too.
		for(Parameter multParm : this.multipleArrayList)
			newParm.addMultipleParameter(multParm.clone(parentMember, parentSession, newParm, setIndicator));
		newParm.cacheValue = cacheValue;
		// The original list gets fresh clones of the clone's own multiples, so the two lists do
		// not share entries.
		newParm.cloneParametersArrayList(newParm.originalMultipleList, newParm.multipleArrayList);
		newParm.setCancelMultipleParameters();
		
		for(Parameter subParm : this.subParametersArrayList)
			newParm.addSubParameter(subParm.clone(parentMember, parentSession, newParm, setIndicator));
		
		// Copied by reference, not cloned.
		newParm.originalSubParameterList = originalSubParameterList;
		newParm.parentParameter = parentParm;
		
		return newParm;
	}

	public int getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getMultipleName()
	{
		return multipleName;
	}

	public String getDisplayName()
	{
		if(pci.isMultiple())
		{
			return multipleName;
		}
		else
		{
			return name;
		}
	}

	
	public String getAuth()
	{
		return auth;
	}
	
	public void setAuth(String auth)
	{
		this.auth = auth;
	}

	public String getCacheValue()
	{
		return (cacheValue);
	}
	
	/**
	 * Gives the value that an entry adds to its owner's comma list; an entry with sub-parameters
	 * contributes its first sub-parameter's value, so subs x and y give x.
	 */
	public String getMultValue()
	{
		if(!hasSubParameters())
		{
			return cacheValue;
		}

		//Otherwise, go pick out the first sub-parameter in the collection.
		Parameter subparm = subParametersArrayList.get(0);
		return subparm.cacheValue;
	}
	
	public void setCacheValue(String cacheValue)
	{
		this.cacheValue = cacheValue;
	}
	
	public void setCancelValue(String cancelValue)
	{
		this.cancelValue = cancelValue;
	}
	
	public void clearCacheValue()
	{
		cacheValue = "";
	}
	
	public String getOriginalValue()
	{
		return originalValue;
	}
	
	public String getCancelValue()
	{
		return cancelValue;
	}
	
	public String getInheritedValue()
	{
		return inheritedValue;
	}
	
	public String getInheritedFrom()
	{
		return inheritedFrom;
	}
	
	public String getComment()
	{
		return comment;
	}
	
	public String getOriginalComment()
	{
		return originalComment;
	}
	
	public String getCancelComment()
	{
		return cancelComment;
	}
	
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	
	public void setCancelComment(String cancelComment)
	{
		this.cancelComment = cancelComment;
	}
	
	/**
	 * Does not set the child's parentParameter; callers that need the link use setParentParameter.
	 */
	public void addSubParameter(Parameter parm)
	{
		subParameterArray = null;
		subParametersArrayList.add(parm);
	}
	
	/**
	 * The same array is returned to every caller until the next addSubParameter.
	 */
	public Parameter[] getSubParameters()
	{
		if(subParameterArray == null)
		{	
			subParameterArray = subParametersArrayList.toArray(new Parameter[subParametersArrayList.size()]);
		}
		return subParameterArray;
	}
	
	public boolean hasSubParameters()
	{
		return !subParametersArrayList.isEmpty();
	}
	
	public void setParentParameter(Parameter parm)
	{
		this.parentParameter = parm;
	}
	
	public Parameter getParentParameter()
	{
		return parentParameter;
	}


	
	public void addMutuallyExclusiveWithParameter(Parameter parm)
	{
		mutuallyExclusiveWithArrayList.add(parm);
	}
	
	public Object[] getMutuallyExclusiveWithParameters()
	{
		return mutuallyExclusiveWithArrayList.toArray();
	}
	
	
	public void clearMultipleParameters()
	{
		multipleArrayList.clear();
		multipleArray = null;
		// Clearing the cache keeps it in step with the empty entry list, since
		// addMultipleParameter builds the value by appending.
		cacheValue = "";
	}
	
	
	public void addMultipleParameter(Parameter parm)
	{
		multipleArrayList.add(parm);
		multipleArray = null;
		
		// Starting from an empty cache, adding A gives A, then adding B gives A,B.
		cacheValue = cacheValue.length() == 0 ? parm.getMultValue() : cacheValue + "," + parm.getMultValue();  			
	}
	
	/**
	 * Stores a clone without change indicators and appends the entry's value to originalValue in
	 * the same comma format.
	 */
	public void addOriginalMulti(Parameter parm)
	{		
		originalMultipleList.add(parm.clone(parm.getMember(), parm.getSession(), parm.getParentParameter(), false));
		originalValue = originalValue.length() == 0 ? parm.getMultValue() : 
							originalValue + "," + parm.getMultValue();  
	}
	
	public void addCancelMulti(Parameter parm)
	{
		cancelMultipleList.add(parm.clone(parm.getMember(), parm.getSession(), parm.getParentParameter(), false));
		cancelValue = cancelValue.length() == 0 ? parm.getMultValue() : 
							cancelValue + "," + parm.getMultValue();
	}
	
	
	public Parameter[] getMultipleParameters()
	{
		if(multipleArray == null)
		{	
			multipleArray = multipleArrayList.toArray(new Parameter[multipleArrayList.size()]);
		}
		return multipleArray;
	}
	
	public boolean hasMultipleParameters()
	{
		if(multipleArrayList.size() > 0)
			return true;
		else 
			return false;
	}

	public boolean isEsmAssigned()
	{
		return esmAssigned;
	}
	
	public boolean isInheritItems()
	{
		return inheritItemsInd;
	}
	
	/**
	 * Compares names case-insensitively by upper-casing; a null name throws. The comparator is
	 * static, so setNameComparator changes it for every caller.
	 */
	private static Comparator<Object> nameComparator = new Comparator<Object>()
	{
		public int compare(Object parameter, Object anotherParameter) 
		{
          String name1 = ((Parameter) parameter).getName().toUpperCase();
          String name2 = ((Parameter) anotherParameter).getName().toUpperCase();

          return name1.compareTo(name2);          
		}
	};
	
	
	public static void setNameComparator( Comparator<Object> inputNameComparator)
	{
		nameComparator = inputNameComparator;
	}
	
	public static Comparator<Object> getNameComparator()
	{
		return nameComparator;
	}

	
	public void setParameterConfigItem(ParameterConfigItem inputPCI)
	{
		pci = inputPCI;
	}
	
	public ParameterConfigItem getParameterConfigItem()
	{
		return pci;
	}
	
	
	/**
	 * Undoes edits back to the original state, recursing into sub-parameters. Multiples are
	 * rebuilt as fresh clones of the original list, and only when entries are currently present.
	 */
	public void resetParameterValue() 
	{
		cacheValue = originalValue;
		comment = originalComment;
		if(hasMultipleParameters())
		{
			cloneParametersArrayList(multipleArrayList, originalMultipleList);
			multipleArray = null;
		}
		if(hasSubParameters())
		{
			for(Parameter parm : subParametersArrayList)
				parm.resetParameterValue();	
		}
	} // this just undoes changes, it doesn't reset any indicators.
	
	
	public void deleteParameterValue()
	{
		// Deleting falls back to the inherited value; an inherited item count is a message, not a
		// value, so the cache is cleared instead.
		cacheValue = inheritedValue;
		if(inheritedValue.startsWith(Messages.parameter_number_of_items))
		{
			cacheValue = "";
		}
		
		if(hasMultipleParameters())
		{
			multipleArrayList.clear();
			multipleArray = null;
			cacheValue = "";
			// A multiple parameter is left with a single blank entry rather than an empty list.
			multipleArrayList.add(new Parameter(this));
		}
		if(hasSubParameters())
		{			
			for(Parameter parm : subParametersArrayList)
				parm.deleteParameterValue();
		}
	}
	
	
	/**
	 * Returns to the last cancel point, which saveMultipleParameterChanges and
	 * setCancelMultipleParameters set, without touching indicators.
	 */
	public void cancelMultipleParameterChanges()
	{
		if(hasMultipleParameters())
		{
			cacheValue = cancelValue;
			comment = cancelComment;
			cloneParametersArrayList(multipleArrayList, cancelMultipleList);
			multipleArray = null;
		}
	}
	
	
	/**
	 * Returns to the original state and clears the indicators of this parameter and all its
	 * sub-parameters.
	 */
	public void resetMultipleParameterChanges()
	{
		//resets multiples to what they were before any adds or deletes.
		if(hasMultipleParameters())
		{
			cacheValue = originalValue;
			this.comment = originalComment;
			cloneParametersArrayList(multipleArrayList, originalMultipleList);
			multipleArray = null;
			resetAllIndicators();
		}
	}
	
	
	/**
	 * Makes the current value, comment and entries both the original and the cancel state, then
	 * clears the indicators.
	 */
	public void saveMultipleParameterChanges()
	{
	
		if(hasMultipleParameters())
		{
			originalValue = cacheValue;
			cancelValue = cacheValue;
			originalComment = comment;
			cancelComment = comment;
			cloneParametersArrayList(originalMultipleList, multipleArrayList);
			cloneParametersArrayList(cancelMultipleList, multipleArrayList);
			resetAllIndicators();
		}
	}
	
	
	/*
	 Makes copies of the current multiples the list that a cancel returns to.
	 */
	public void setCancelMultipleParameters()
	{
		cloneParametersArrayList(cancelMultipleList, multipleArrayList);
	}
	
	
	/**
	 * Clears newList and fills it with indicator-carrying clones of oldList, so the two lists
	 * never share entries.
	 */
	private void cloneParametersArrayList(List<Parameter> newList, List<Parameter> oldList)
	{
		newList.clear();
		for(Parameter p : oldList)
			newList.add(p.clone(p.getMember(), p.getSession(), p.getParentParameter(), true));		
	}
	
	
	
	/**
	 * Marks this parameter modified exactly when at least one multiple entry is changed; otherwise
	 * modified is set false.
	 */
	public void setMultipleChangeFlags()
	{	
		boolean changeFlag = false;
	
		for(Parameter p : multipleArrayList)
		{
			if(p.isChanged())
			{
				changeFlag = true;
				break;
			}
		}
		
		setModified(changeFlag);
	}
	
	
	/**
	 * Original empty to cache 5 sets added, 5 to empty sets deleted, and 5 to 6 sets modified;
	 * indicators are cleared first, so an unchanged value leaves none.
	 */
	public void setChangeFlags()
	{	
		
		resetItemIndicators();
		
		if(!originalValue.equals(cacheValue))
		{	
			if(cacheValue != null)
				if(originalValue.length() == 0)
					setAdded(true);			
				else
					if(cacheValue == null || cacheValue.length() == 0) 
						setDeleted(true);
					else 
						setModified(true);
		}
		
		//A changed comment marks the parameter as modified only if it is
		//not a sub-parameter.
		if(parentParameter == null && !originalComment.equals(comment))
		{
			setModified(true);
		}
		
		propagateIndicator(this);
		
	}
	
	
	
	/**
	 * Walks up the parent chain to the root. An unchanged parent with a changed child is marked
	 * modified and changed. A changed parent with an unchanged child is rechecked: if none of its
	 * sub-parameters is changed and the top-level comment is unchanged, its indicators are
	 * cleared. The child-found flag and the comment check use the parameter that started the walk.
	 */
	private void propagateIndicator(Parameter child)
	{
		Parameter parent = child.getParentParameter();
		
		if(parent != null)
		{
			if(parent.isChanged())
			{	
				if(!child.isChanged())
				{
					setChildIndicator(false);
					Parameter[] parentSubParms = parent.getSubParameters();
					for(Parameter subParm : parentSubParms)
					{
						if(subParm.isChanged())
						{
							setChildIndicator(true);
							break;
						}
					}
					
					if(!isChildIndicator())
					{
						if(!isCommentChanged(this))
						{
							parent.resetItemIndicators();
						}
					}
					propagateIndicator(parent);
				}
				else
				{
					propagateIndicator(parent);
				}
			}
			else
			{
				if(child.isChanged())
				{
					parent.setModified(true);
					parent.setChanged(true);
					propagateIndicator(parent);
				}
				else
				{
					propagateIndicator(parent);
				}
			}
		}
	}
	
	
	/**
	 * Climbs to the topmost ancestor and compares only that parameter's original and current
	 * comment; sub-parameter comments are never checked.
	 */
	private boolean isCommentChanged(Parameter child)
	{
		/*
		 * Checks the comment of the top-level parameter.
		 */
		if(child.getParentParameter() == null)
		{
			if(!child.getOriginalComment().equals(child.getComment()))
			{
				return true;
			}
			else
			{
				return false;
			}			
		}
		else
		{
			if(isCommentChanged(child.getParentParameter()))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	
	/*
	 Tells the owning session or member that a parameter has changed.
	 */
	public void informParentItem(boolean changed)
	{
		if("session parameter".equalsIgnoreCase(getItemType()) && getSession() != null)
		{	
			getSession().parmChanged(changed);
		}
		else if("parameter".equalsIgnoreCase(getItemType()))
		{	
			DDMember ddMember = (DDMember) getMember();
			ddMember.parmChanged(changed);
		}
	}
	
	
	/**
	 * True when the config item's space-separated style list contains the token 9; a null style
	 * throws.
	 */
	public boolean isHidden()
	{
		String style = pci.getStyle();
		
		String[] styles = style.split(" ");
		for(String token : styles)
		{
			if("9".equals(token))
				return true;
		}
		return false;
	}
	
	
	
	/**
	 * Empty only when the cache value is null or blank and every sub-parameter is recursively
	 * empty; comments and multiple entries are not checked.
	 */
	public boolean isEmpty()
    {
        boolean empty = true;
        
        for(Parameter subParm : subParametersArrayList)
        {
            if(!subParm.isEmpty())
                empty = false;
        }

        if(!isStrEmpty(cacheValue))
            empty = false;
        
        return empty;
    }
	
	
	
	/*
	    Add to the stack if the parameter has a value or comment,
	    or if any of its subparameters have. 
	*/
	
	public boolean stackParm(Stack<Parameter> stack)
    {
        boolean added = false;
        
        for(int x = subParametersArrayList.size(); x > 0; x--)
        {
            Parameter subparm = subParametersArrayList.get(x - 1);
            // The recursive call comes first so that every sub-parameter is stacked; written the
            // other way round, || would skip the rest once added is true.
            added = subparm.stackParm(stack) || added;
        }
        
        boolean empty = isStrEmpty(cacheValue) && isStrEmpty(comment);
                   
        if(added || !empty)
        {
            stack.push(this);
            added = true;
        }      

        return added;
    }
	
	/*
	    Resets every change indicator on this parameter
	    and its sub-parameters.
	*/
    public void resetAllIndicators()
    {
        // Clears this parameter's indicators, then recurses depth-first through all sub-parameter
        // levels.
        resetEveryChangeIndicator();
        resetSubParmsIndicators(this);
    }
    
    private void resetSubParmsIndicators(Parameter parentParm)
    {
        Parameter[] subParmsArray = parentParm.getSubParameters();
        
        if(subParmsArray.length == 0)
            return;
        
        for(Parameter subParm : subParmsArray)
        {
            subParm.resetEveryChangeIndicator();
            subParm.resetSubParmsIndicators(subParm);
        }
    }
    
    
    /*
        Copies cache values and comments to the original and cancel
        ones, for this parameter and its direct sub-parameters.
    */
    public void saveParameterValues()
    {
        // Unlike the indicator reset, this goes only one level down; deeper sub-parameters keep
        // their old originals.
        copyCacheToOriginal();
        saveSubParmsValues(this);
    }
    
    private void saveSubParmsValues(Parameter parentParm)
    {
        Parameter[] subParmsArray = parentParm.getSubParameters();
        
        if(subParmsArray.length == 0)
            return;
        
        for(Parameter subParm : subParmsArray)
        {
            subParm.copyCacheToOriginal();
        }
    }  
    
    private void copyCacheToOriginal()
    {
        originalValue = cacheValue;
        cancelValue = cacheValue;
        originalComment = comment;
        cancelComment = comment;
        
        // Multiples also need their entry lists copied and indicators cleared, which
        // saveMultipleParameterChanges does.
        if(hasMultipleParameters())
            saveMultipleParameterChanges();
    }

    private boolean isStrEmpty(String value)
    {
        if (value == null || value.length() == 0)
            return true;

        return false;
    }
	
}
