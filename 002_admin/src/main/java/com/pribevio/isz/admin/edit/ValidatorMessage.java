package com.pribevio.isz.admin.edit;

/**
 * Result of a validation: a message and its level (0 ok, 1 warning, 2 error).
 */
public class ValidatorMessage {
	/**
	 * The shared result for a valid value: an empty message at level 0.
	 */
	public static final ValidatorMessage OKMSG = new ValidatorMessage("", 0); //$NON-NLS-1$

	private String message;
	private int level;

	public ValidatorMessage(String message, int level) {
		this.message = message;
		this.level = level;
	}

	public String getMessage() {
		return message;
	}

	public int getLevel() {
		return level;
	}
}
