package com.pribevio.isz.admin;

import org.eclipse.core.commands.common.EventManager;

/**
 * Holds identity and change-tracking flags for both members and sessions; changed, itemChanged and
 * includeChange are derived in switchChanged and should not be set independently of it.
 */
public class AbstractListItem extends EventManager {

	// This class is used for both members and sessions, and it is inherited by subclasses.
	
	// Every list item stored in the cache has an item type (member or session).
	private String itemType = null;

	// Every list item stored in the cache has a member type.
	private String memberType = null;

	// Every list item stored in the cache has a member name.
	private String memberName = null;

	// Every list item (session only) stored in the cache has a session identifier.
	private String sessionId = null;

	// Every list item (member only) stored in the cache has an actual member object.
	private AbstractMember member = null;
	
	// Every list item (session only) stored in the cache has an actual SESSION object.
	private MemberSession session = null;

	// Indicator wjether the object is broken (can only set for members).
	private boolean broken = false;
	
	// Indicator wjether the object or any of its sessions has been changed.
	private boolean childIndicator = false;
	
	// Indicator whether the item has been added.
	private boolean added = false;
	
	// Indicator whether the session's member has been modified.
	private boolean modified = false;
	
	// Indicator whether the item has been deleted.
	private boolean deleted = false;

	// Variable to switch whether the item has been changed.
	private boolean itemChanged = false;
	
	// Indicator whether the object or any of its sessions has any changes associated with it.
	private boolean changed = false;
	
	// Indicator whether to include the object or any of its sessions in any changes made via property dialogs.  The object will only be included in the change if it
	// has not been deleted.
	private boolean includeChange = false;

	// ----------------------------------------------------------------------------------------
	// BASIC get and set methods for every list item.
	// ----------------------------------------------------------------------------------------
	
	// Gets the item type.
	public String getItemType() {
		return itemType;
	}

	// Sets the item type.
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	// Gets the member type.
	public String getMemberType() {
		return memberType;
	}

	// Sets the member type.
	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	// Gets the member name.
	public String getMemberName() {
		return memberName;
	}

	// Sets the member name.
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	// Gets the member object.
	public AbstractMember getMember() {
		return member;
	}

	// Sets the member object.
	public void setMember(AbstractMember member) {
		this.member = member;
	}

	// Gets the session object.
	public MemberSession getSession() {
		return session;
	}

	// Sets the session object.
	public void setSession(MemberSession session) {
		this.session = session;
	}

	// Gets the session identifier.
	public String getSessionId() {
		return sessionId;
	}

	// Sets the session identifier.
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	// Checks whether the item was broken.
	public boolean isBroken() {
		return broken;
	}

	// Sets the item broken indicator.
	public void setBrokenIndicator(boolean broken) {
		this.broken = broken;
	}
	
	// Gets the child indicator.
	public boolean isChildIndicator() {
		return childIndicator;
	}

	// Sets the child indicator.
	public void setChildIndicator(boolean childIndicator) {
		// The flag is only written when the value really changes, so repeated calls with the same
		// value leave the derived flags untouched.
		if (this.childIndicator != childIndicator) {
			this.childIndicator = childIndicator;
			switchChanged();
		}
	}

	// Gets the added indicator.
	public boolean isAdded() {
		return added;
	}

	// Sets the added indicator.
	public void setAdded(boolean added) {
		if (this.added != added) {
			this.added = added;
			switchChanged();
		}
	}

	// Gets the modified indicator.
	public boolean isModified() {
		return modified;
	}

	// Sets the modified indicator.
	public void setModified(boolean modified) {
		if (this.modified != modified) {
			this.modified = modified;
			switchChanged();
		}
	}

	// Gets the deleted indicator.
	public boolean isDeleted() {
		return deleted;
	}

	// Sets the deleted indicator.
	public void setDeleted(boolean deleted) {
		if (this.deleted != deleted) {
			this.deleted = deleted;
			switchChanged();
		}
	}

	// ----------------------------------------------------------------------------------------
	// FUNCTIONS to set the 'changed' flags for the list item.
	// ----------------------------------------------------------------------------------------

	// Resets the item indicators.
	public void resetItemIndicators() {
		setAdded(false);
		setModified(false);
		setDeleted(false);
		// Called directly because the setters above skip switchChanged when a flag is already
		// false, and the derived flags still need recomputing.
		switchChanged();
		// Runs after switchChanged, which would otherwise leave includeChange true for a
		// non-deleted item.
		setIncludeChange(false);
	}

	// Resets the child indicator as well as the item indicators.
	public void resetEveryChangeIndicator() {
		setChildIndicator(false);
		setAdded(false);
		setModified(false);
		setDeleted(false);
		// Same recompute as in resetItemIndicators, also covering a child indicator that was
		// already false.
		switchChanged();
		setIncludeChange(false);
	}
	
	// ----------------------------------------------------------------------------------------
	// Get and set methods for overall, item, and session changed flags.
	// ----------------------------------------------------------------------------------------

	// Gets the changed indicator.
	public boolean isChanged() {
		return changed;
	}
	
	// Sets the changed indicator.
	public void setChanged(boolean changed) {
		this.changed = changed;
	}
	
	// Gets the itemChanged indicator.
	public boolean isItemChanged() {
		return itemChanged;
	}
	
	// Sets the itemChanged indicator.
	public void setItemChanged(boolean itemChanged) {
		this.itemChanged = itemChanged;
	}
	
	// Gets the overall "includeChange" indicator.
	public boolean isIncludeChange() {
		return includeChange;
	}
	
	// Sets the overall "includeChange" indicator.
	private void setIncludeChange(boolean includeChange) {
		this.includeChange = includeChange;
	}

	// ----------------------------------------------------------------------------------------
	// OVERALL function to switch the changed indicator.
	// ----------------------------------------------------------------------------------------

	private void switchChanged() {
		// Derivation order matters: itemChanged must be settled before changed is computed from
		// it. Example: added=false, modified=true gives itemChanged=true and so changed=true, even
		// with no child change.
		if (isAdded() || isModified() || isDeleted()) {
			setItemChanged(true);
		} else {
			setItemChanged(false);
		}
		if (isItemChanged() || isChildIndicator()) {
			setChanged(true);
		} else {
			setChanged(false);
		}
		// A deleted item is never included in property-dialog changes; any other state that
		// reaches here turns inclusion on.
		if (isDeleted()) {
			setIncludeChange(false);
		} else {
			setIncludeChange(true);
		}
	}

}
