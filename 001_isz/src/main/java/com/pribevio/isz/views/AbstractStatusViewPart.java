package com.pribevio.isz.views;

import com.pribevio.isz.Activator;
import com.pribevio.isz.IStatusListener;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.part.ViewPart;

/**
 * Abstract class for ISZ views that use the status line to display
 * messages.
 *
 */
public abstract class AbstractStatusViewPart extends ViewPart implements IStatusListener {
	/**
	 * This method is called once the view has been created so
	 * that any view-specific initialisation can be performed.
	 * The view registers itself with the status broadcaster here.
	 * 
	 * @param cfig view configuration
	 * @param propertyName ignored
	 * @param data ignored
	 */
	public void setInitializationData(IConfigurationElement cfig, String propertyName, Object data) {
		// The superclass must record the configuration first; only then does the view join the
		// status broadcast, so updateStatus can arrive any time after this point.
		super.setInitializationData(cfig, propertyName, data);
		Activator.getDefault().addStatusListener(this);
	}
		
	/**
	 * This method is called whenever someone needs to update the
	 * view's status line.
	 * 
	 * @param image image to display
	 * @param status status text to display
	 */
	public void updateStatus(Image image, String status) {
		// Runs on whichever thread broadcasts; the view site must already exist, which holds once
		// initialisation data has been set.
		getViewSite().getActionBars().getStatusLineManager().setMessage(image, status);
	}

	/**
	 * Called prior to this object being disposed. The
	 * view deregisters itself from the status broadcaster
	 * here.
	 */
	public void dispose() {
		// Deregister before super.dispose so no status update reaches a view whose site is being
		// torn down.
		Activator plugin = Activator.getDefault();
		if (plugin != null) {
			// can be null during shutdown
			plugin.removeStatusListener(this);
		}
		super.dispose();
	}
}
