package com.pribevio.isz;

import com.pribevio.isz.log.EclipseLogListener;
import com.pribevio.isz.log.LogHandler;
import com.pribevio.isz.log.ToEclipseLogHandler;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.pribevio.isz"; //$NON-NLS-1$

	/**
	 * The singleton stored here.
	 */
	private static Activator plugin;

    private static final Logger LOGGER = Logger.getLogger(Activator.class.getPackage().getName());

    private LogHandler logHandler;

    private EclipseLogListener eclipseLogListener;
	/**
	 * The constructor
	 */
	public Activator() {
		plugin = this;
		TrayDialog.setDialogHelpAvailable(true);
	}

	/**
	 * Logging setup errors are swallowed so a logging failure never stops the plug-in from
	 * starting.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
        try {
        	LOGGER.setLevel(Level.FINER);
            logHandler = new LogHandler(Level.SEVERE);
            eclipseLogListener = new EclipseLogListener(IStatus.ERROR, PLUGIN_ID);
            // Only SEVERE records reach the Eclipse log, while the package logger itself lets
            // FINER and above through to its handlers.
            toEclipseLogHandler = new ToEclipseLogHandler(this, Level.SEVERE, EclipseLogListener.getLogger());

            // Parent handlers are off so records from this package go only to the two handlers
            // added below and are not written a second time by the root logger.
            LOGGER.setUseParentHandlers(false);

            Platform.addLogListener(eclipseLogListener);
            LOGGER.addHandler(logHandler);
            LOGGER.addHandler(toEclipseLogHandler);
        } catch (Exception e) {}
	}

	public void stop(BundleContext context) throws Exception {
		// Connections are stopped before the shared instance is cleared, while getDefault still
		// returns this plug-in.
		ConnectionManager.getInstance().stop();
		LOGGER.removeHandler(logHandler);
		LOGGER.removeHandler(toEclipseLogHandler);
		if (logHandler != null) logHandler.close();
		try {
			Platform.removeLogListener(eclipseLogListener);
		} catch (Exception e) {} // at shutdown the runtime may have stopped first
		plugin = null;
		super.stop(context);
	}


	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	protected void initializeImageRegistry(ImageRegistry registry) {
		// Every public field whose name starts with IMAGE_ is read by reflection and registered
		// under its own path, so a new icon needs only a new IMAGE_ constant here.
		Field[] fields = Activator.class.getFields();
		for (Field field : fields) {
			if (field.getName().startsWith("IMAGE_"))
				try {
					addImage(registry, (String) field.get(this));
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "addImage failed", e);
				}
		}
	}

	private void addImage(ImageRegistry registry, String imageFile) {
		registry.put(imageFile, imageDescriptorFromPlugin(PLUGIN_ID, imageFile));
	}

	public Image getImage(String key) {
		return getImageRegistry().get(key);
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Created lazily on the first listener and set back to null when the last one leaves, so
	 * broadcastStatus can return at once when nobody is listening.
	 */
	private ListenerList statusListenerList = null;
	private ToEclipseLogHandler toEclipseLogHandler;

	public static final String IMAGE_CONNECTION = "icons/connection.png"; //$NON-NLS-1$
	public static final String IMAGE_SYSPLEX = "icons/sysplex.png"; //$NON-NLS-1$
	public static final String IMAGE_NODE = "icons/node.png"; //$NON-NLS-1$
	public static final String IMAGE_DEADNODE = "icons/deadnode.png"; //$NON-NLS-1$

	public static final String IMAGE_OK = "icons/ok.gif"; //$NON-NLS-1$
	public static final String IMAGE_INFO = "icons/info.gif"; //$NON-NLS-1$
	public static final String IMAGE_WARNING = "icons/warning.gif"; //$NON-NLS-1$
	public static final String IMAGE_ERROR = "icons/error.gif"; //$NON-NLS-1$

	public static final String IMAGE_LOCKED = "icons/locked.gif"; //$NON-NLS-1$
	public static final String IMAGE_SPYING = "icons/spying.gif"; //$NON-NLS-1$

	public static final String IMAGE_ACTIVE = "icons/active.gif"; //$NON-NLS-1$
	public static final String IMAGE_INACTIVE = "icons/inactive.gif"; //$NON-NLS-1$
	public static final String IMAGE_ACTUNKNOWN = "icons/actunknown.gif"; //$NON-NLS-1$
	public static final String IMAGE_BLOCKED = "icons/blocked.png"; //$NON-NLS-1$

	public synchronized void addStatusListener(IStatusListener listener) {
		if (statusListenerList == null)
			statusListenerList = new ListenerList(ListenerList.IDENTITY);
		statusListenerList.add(listener);
	}

	public synchronized void removeStatusListener(IStatusListener listener) {
		if (statusListenerList == null)
			return;
		statusListenerList.remove(listener);
		if (statusListenerList.isEmpty())
			statusListenerList = null;
	}

	/**
	 * Notifiy all status line listeners that the message has a change
	 *
	 * @param severity one of the IStatus severity codes
	 * @param message text on the status line
	 */
	public void broadcastStatus(int severity, String message) {
		// This read is not synchronized, unlike adding and removing listeners, so the field is
		// read once: removing the last listener sets it to null.
		ListenerList list = statusListenerList;
		if (list == null) {
			return;
		}

		// Takes a snapshot of the listeners, so adding or removing one during the loop does not
		// affect this broadcast.
		Object[] listeners = list.getListeners();
		final Image image = getStatusImage(severity);
		for (int x = 0; x < listeners.length; x++) {
			final IStatusListener l = (IStatusListener) listeners[x];
			Runnable r = new Runnable() {
				public void run() {
					l.updateStatus(image, message);
				}
			};
			// Each update runs later on the SWT UI thread, which lets broadcastStatus be called
			// from any thread.
			Display.getDefault().asyncExec(r);
		}
	}

	/**
	 * Map between IStatus severity and image ids.
	 *
	 * @param severity IStatus severity level
	 * @return SWT image for the given severity
	 */
	private Image getStatusImage(int severity) {
		Image image;
		switch (severity) {
		case IStatus.OK:
			// OK and unknown severities clear the status image rather than showing one.
			image = null;
			break;

		case IStatus.INFO:
			image = getImage(Activator.IMAGE_INFO);
			break;

		case IStatus.WARNING:
			image = getImage(Activator.IMAGE_WARNING);
			break;

		case IStatus.ERROR:
			image = getImage(Activator.IMAGE_ERROR);
			break;

		default:
			image = null;
		}
		return image;
	}

}
