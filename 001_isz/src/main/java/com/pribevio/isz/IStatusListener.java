package com.pribevio.isz;

import org.eclipse.swt.graphics.Image;

public interface IStatusListener {
	/**
	 * If image or text are null they should not be changed.
	 */
	public void updateStatus(Image image, String text);
}
