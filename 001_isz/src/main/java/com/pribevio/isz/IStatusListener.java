package com.pribevio.isz;

import org.eclipse.swt.graphics.Image;

public interface IStatusListener {
	/**
	 * If image or text are null they should not be changed.
	 */
	public void updateStatus(Image image, String text);

	/**
	 * Shows or clears the change indicator.
	 */
	public default void setIndicator(boolean indicatorOn) {
	}
}
