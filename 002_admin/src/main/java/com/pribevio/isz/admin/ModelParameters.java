package com.pribevio.isz.admin;

import com.pribevio.isz.admin.views.AbstractMembersView;

/**
 * Stores all the parameters required to perform a model controller action
 */
public final class ModelParameters {

	/**
	 * The fields set in the constructor never change after construction; only the boolean flags
	 * below can be changed later.
	 */
	private final String type;
	private final AbstractMembersView membersView;
	private final AbstractMember member;
	private final MemberSession session;
	private final String command; // the command to send to the OLA system
	private final String commandType;
	private final String memberName; // if the command needs one
	private final String filter; // the filter which is applied

	// driving parameters for use by Model
	private boolean memberAmended = false; // does the member need to be saved
											// first?
	private boolean completeReload = false; // should all members be whipped and
											// reloaded?
	private boolean forceRead = false; // do we want to force a re-read?
	private boolean readMemberPressed = false;
	private boolean activateInd = false; // should we activate the member after
											// saving it?

	public ModelParameters(
			final String inputType,
			final AbstractMembersView inputMembersView,
			final AbstractMember inputMember,
			final MemberSession inputSession,
			final String inputCommand,
			final String inputCommandType,
			final String inputMemberName,
			final String inputFilter) {
		type = inputType;
		membersView = inputMembersView;
		member = inputMember;
		session = inputSession;
		command = inputCommand;
		commandType = inputCommandType;
		memberName = inputMemberName;
		filter = inputFilter;
	}

	public String getType() {
		return type;
	}

	public AbstractMembersView getMembersView() {
		return membersView;
	}

	public AbstractMember getMember() {
		return member;
	}

	public MemberSession getSession() {
		return session;
	}

	public String getCommand() {
		return command;
	}

	public String getCommandType() {
		return commandType;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getFilter() {
		return filter;
	}

	public boolean getMemberAmended() {
		return memberAmended;
	}

	public void setMemberAmended(final boolean memberAmended) {
		this.memberAmended = memberAmended;
	}

	public boolean getCompleteReload() {
		return completeReload;
	}

	public void setCompleteReload(final boolean completeReload) {
		this.completeReload = completeReload;
	}

	public boolean getForceRead() {
		return forceRead;
	}

	public void setForceRead(final boolean forceRead) {
		this.forceRead = forceRead;
	}

	public boolean getReadMemberPressed() {
		return readMemberPressed;
	}

	public void setReadMemberPressed(final boolean readMemberPressed) {
		this.readMemberPressed = readMemberPressed;
	}

	public boolean getActivateInd() {
		return activateInd;
	}

	public void setActivateInd(final boolean activateInd) {
		this.activateInd = activateInd;
	}
}
