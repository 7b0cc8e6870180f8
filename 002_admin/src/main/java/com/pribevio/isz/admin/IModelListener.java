package com.pribevio.isz.admin;

/**
 * Interface applied where listeners can react to the model being amended.
 *
 */
public interface IModelListener {
	/**
	 * Method to notify a class that an object in the model tree has been amended. An error text is
	 * passed when the request behind the amendment failed.
	 * 
	 * @param error
	 *            error text of the request, or null when it succeeded
	 * @param mp
	 *            Object that specifies details on the change, to allow the update to occur.
	 */
	void modelAmended(String error, ModelParameters mp);

	/**
	 * Method to notify a class that a list item of the given type has been changed or reset.
	 */
	default void checkModelChanged(ModelParameters modelParmsMember, String type) {
	}

	/**
	 * Method to notify a class that a list item of the given member has been changed or reset.
	 */
	default void checkModelChanged(ModelParameters modelParmsMember, AbstractMember member) {
	}
}
