package com.pribevio.isz.harness;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * With one class space no class is defined by a bundle loader, so FrameworkUtil.getBundle asks
 * this helper: the class's jar or classes folder is mapped to the bundle installed from it.
 */
public class ClasspathBundles implements FrameworkUtilHelper {

	/**
	 * Filled by InProcessWorkbench.start with absolute, normalized class-path entries; a
	 * fragment's entry points to its host bundle.
	 */
	static final Map<Path, Bundle> BY_PATH = new HashMap<>();

	@Override
	public Optional<Bundle> getBundle(Class<?> type) {
		CodeSource source = type.getProtectionDomain().getCodeSource();
		if (source == null || source.getLocation() == null)
			return Optional.empty();
		try {
			// The key must be normalized the same way as when stored. A location that is not a
			// file path throws and yields no bundle.
			return Optional.ofNullable(BY_PATH.get(Paths.get(source.getLocation().toURI()).toAbsolutePath().normalize()));
		} catch (Exception e) {
			return Optional.empty();
		}
	}
}
