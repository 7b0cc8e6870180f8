package com.pribevio.isz.admin;

/**
 * Interface applied where listeners can react to the model being amended.
 *
 */
public interface IModelListener {
	/**
	 * Method to notify a class that an object in the model tree has been amended. The reason for the
	 * amendment is included in the log type parameter.
	 * 
	 * @param logType
	 *            String specifying the reason for the change to the object
	 * @param modelParmsMember
	 *            Object that specifies details on the change, to allow the update to occur.
	 */
	void modelAmended(String logType, ModelParameters modelParmsMember);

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
