package com.pribevio.isz.admin;

/**
 * Interface applied where listeners can update indicators.
 *
 */
public interface IIndicatorListener {
	/**
	 * Method to notify the label provider that the value of the changed indicator on a node has changed. This uses the
	 * fact that the model elements are items in the tree to obtain the position references from the tree.
	 */
	void toggleIndicator();
}
