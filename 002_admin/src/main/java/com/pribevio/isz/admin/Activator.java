/*
 * Holds the admin plug-in's lifecycle and shared helpers: the running instance is recorded on
 * start and cleared on stop, a static node is held for callers, images are registered from
 * constant paths, and XML documents can be written to the log. valuePresent is the null-or-empty
 * test used when building request attributes.
 */
package com.pribevio.isz.admin;

import com.pribevio.isz.ISMNode;

import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;

/**
 * getDefault returns null before start has run and again after stop.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID.
	public static final String PLUGIN_ID = "com.pribevio.isz.admin";

	static final Logger LOGGER = Logger.getLogger(Activator.class.getPackage().getName());

	// The shared instance.
	private static Activator plugin;

	/**
	 * Only setNode changes this; it stays null until a caller sets it.
	 */
	private static ISMNode node;
	// The image locations.
	public static final String IMAGE_MODIFIED = "/icons/modified.png";

	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static ISMNode getNode() {
		return node;
	}

	public static void setNode(final ISMNode inputNode) {
		node = inputNode;
	}

	/**
	 * A string of only spaces counts as present; only null or length zero return false.
	 */
	public static boolean valuePresent(final String testString) {
		if ((testString == null) || (testString.length() == 0)) {
			return false;
		}
		return true;
	}

	@Override
	protected void initializeImageRegistry(final ImageRegistry registry) {
		// getFields returns public fields only, so a private IMAGE_ constant would not be
		// registered.
		final Field[] fields = Activator.class.getFields();
		for (final Field field : fields) {
			if (field.getName().startsWith("IMAGE_")) {
				try {
					// A non-String IMAGE_ field fails the cast here and is logged and skipped,
					// leaving other images registered.
					addImage(registry, (String) field.get(this));
				} catch (final Exception e) {
					LOGGER.log(Level.INFO, "addImage failed", e);
				}
			}
		}
	}

	private void addImage(final ImageRegistry registry, final String imageFile) {
		registry.put(imageFile, imageDescriptorFromPlugin(PLUGIN_ID, imageFile));
	}
	
	public Image getImage(final String key) {
		return getImageRegistry().get(key);
	}
	
	public static ImageDescriptor getImageDescriptor(final String path) {
		return imageDescriptorFromPlugin(Activator.PLUGIN_ID, path);
	}

	/**
	 * Does nothing unless FINE logging is enabled; serialisation errors are logged, never thrown,
	 * so callers carry on.
	 */
	public static void outputXML(final Document doc) {
		if (LOGGER.isLoggable(Level.FINE)) {
			try {
				final TransformerFactory transfac = TransformerFactory.newInstance();
				final Transformer trans = transfac.newTransformer();
				trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				trans.setOutputProperty(OutputKeys.INDENT, "yes");
				final StringWriter sw = new StringWriter();
				final StreamResult result = new StreamResult(sw);
				final DOMSource source = new DOMSource(doc);
				trans.transform(source, result);
				final String xmlString = sw.toString();
				// Let's log the xml information.
				LOGGER.log(Level.SEVERE, "Here's the xml:\n\n" + xmlString);
			} catch (final Exception e) {
				LOGGER.log(Level.SEVERE, "Error!!!!!!!", e);
			}
		}
	}

}
