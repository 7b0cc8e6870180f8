/*
 * Starts an Equinox framework inside the test JVM, installs each class-path entry that has a
 * Bundle-SymbolicName as a reference bundle, and starts those bundles with their providers first.
 * It then runs the workbench on a UI thread of its own, while test threads drive it through ui,
 * async, waitForShell, press and selectMenu. start must come first: it fills the static display
 * and uiThread and the path-to-bundle map in ClasspathBundles, and every UI helper dereferences
 * display. close shuts down the workbench and then the framework.
 */
package com.pribevio.isz.harness;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Boots Equinox with every bundle of the test class path in the test's own class space, runs the
 * program's workbench advisor on a UI thread of its own and lets the test thread drive it. Once
 * per JVM: the workbench cannot be restarted.
 */
public final class InProcessWorkbench {

	/**
	 * Assigned from the UI thread as soon as the display exists; start treats a non-null value as
	 * already started and returns it.
	 */
	private static Display display;
	private static Thread uiThread;

	private InProcessWorkbench() {
	}

	public static synchronized Display start(Supplier<WorkbenchAdvisor> advisor) throws Exception {
		if (display != null)
			return display;
		// The area defaults to target/osgi and is wiped first, so configuration, workspace and
		// secure storage begin empty on each run.
		Path area = Paths.get(System.getProperty("harness.area", "target/osgi")).toAbsolutePath();
		deleteTree(area);
		Map<String, String> props = new HashMap<>();
		// fwk makes the framework's loader the parent of bundle loaders, and boot delegation of *
		// sends every package to that parent first, so bundles see the test's own classes.
		props.put("osgi.parentClassloader", "fwk");
		props.put("org.osgi.framework.bootdelegation", "*");
		// Gives per-area folders such as area/install and area/configuration; only the instance
		// area is renamed, to area/workspace.
		for (String name : new String[] { "install", "configuration", "instance", "user" })
			props.put("osgi." + name + ".area", area.resolve(name.equals("instance") ? "workspace" : name).toUri().toString());
		// The system bundle exports these extra packages, so bundles that import them resolve
		// against the class path.
		props.put("org.osgi.framework.system.packages.extra",
				"javax.servlet,javax.servlet.http,javax.servlet.jsp,org.apache.commons.beanutils,org.jdom,org.jdom.input");
		EclipseStarter.setInitialProperties(props);
		BundleContext ctx = EclipseStarter.startup(new String[] { "-consoleLog", "-eclipse.keyring",
				area.resolve("secure_storage").toString() }, null);

		List<Bundle> installed = new ArrayList<>();
		Map<String, Bundle> byName = new HashMap<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			Path path = Paths.get(entry).toAbsolutePath().normalize();
			String name = symbolicName(path);
			// Entries without a bundle manifest give null and are skipped, as are the framework
			// and the launcher, which already run as the system bundle.
			if (name == null || name.equals("org.eclipse.osgi") || name.equals("org.eclipse.equinox.launcher"))
				continue;
			// reference: installs the jar or folder in place without copying it.
			Bundle bundle = ctx.installBundle("reference:" + path.toUri());
			ClasspathBundles.BY_PATH.put(path, bundle);
			installed.add(bundle);
			byName.put(bundle.getSymbolicName(), bundle);
		}
		// Resolves all bundles together before any is started.
		ctx.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(installed);
		// Iterates over a copy while rewriting values, and maps each fragment's path to its host,
		// because fragment classes are loaded by the host. A header of "a.b;bundle-version=1"
		// gives host a.b; a host not on the class path maps to null, which ClasspathBundles
		// returns as empty.
		for (Map.Entry<Path, Bundle> e : new HashMap<>(ClasspathBundles.BY_PATH).entrySet()) {
			String host = e.getValue().getHeaders().get(Constants.FRAGMENT_HOST);
			if (host != null)
				ClasspathBundles.BY_PATH.put(e.getKey(), byName.get(host.split(";")[0].trim()));
		}
		Set<Bundle> started = new HashSet<>();
		for (Bundle bundle : installed) {
			// Unresolved bundles are reported and still passed on; startProvidersFirst does not
			// start a bundle without a wiring.
			if ((bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) == 0)
				System.out.println("not resolved: " + bundle.getSymbolicName());
			startProvidersFirst(bundle, started);
		}
		// Minimal application context: getArguments yields empty application arguments and every
		// other method returns null.
		Object context = Proxy.newProxyInstance(InProcessWorkbench.class.getClassLoader(),
				new Class<?>[] { IApplicationContext.class }, (proxy, method, args) -> {
					if (method.getName().equals("getArguments"))
						return Map.of(IApplicationContext.APPLICATION_ARGS, new String[0]);
					return null;
				});
		byName.get("org.eclipse.equinox.app").getBundleContext().registerService(IApplicationContext.class.getName(), context, null);

		AtomicReference<Throwable> failure = new AtomicReference<>();
		uiThread = new Thread(() -> {
			try {
				// The display is created on this thread, which makes harness-ui the SWT UI thread.
				Display d = PlatformUI.createDisplay();
				display = d;
				// Blocks until the workbench closes; only then is the display disposed.
				PlatformUI.createAndRunWorkbench(d, advisor.get());
				d.dispose();
			} catch (Throwable t) {
				failure.set(t);
			}
		}, "harness-ui");
		// Daemon, so a workbench still running does not keep the JVM alive.
		uiThread.setDaemon(true);
		uiThread.start();
		// Polls for up to 120 s, rethrowing any failure of the UI thread first, and reads the
		// workbench state on the UI thread.
		waitFor("the workbench window", 120_000, () -> {
			if (failure.get() != null)
				throw new IllegalStateException("workbench failed", failure.get());
			return display != null && PlatformUI.isWorkbenchRunning()
					&& ui(() -> !PlatformUI.getWorkbench().isStarting() && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null);
		});
		return display;
	}

	/**
	 * Depth-first over required wires, so providers start before their requirers. The started set
	 * stops cycles and repeats, the system bundle (id 0) is skipped, and fragments and unwired
	 * bundles are marked but not started.
	 */
	private static void startProvidersFirst(Bundle bundle, Set<Bundle> started) throws Exception {
		if (!started.add(bundle) || bundle.getBundleId() == 0)
			return;
		BundleWiring wiring = bundle.adapt(BundleWiring.class);
		if (wiring != null)
			for (BundleWire wire : wiring.getRequiredWires(null))
				startProvidersFirst(wire.getProvider().getBundle(), started);
		if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null && wiring != null)
			bundle.start();
	}

	private static String symbolicName(Path path) throws IOException {
		Manifest manifest = null;
		if (Files.isDirectory(path)) {
			Path mf = path.resolve("META-INF/MANIFEST.MF");
			if (Files.exists(mf))
				try (var in = Files.newInputStream(mf)) {
					manifest = new Manifest(in);
				}
		} else if (Files.isRegularFile(path) && path.toString().endsWith(".jar"))
			try (JarFile jar = new JarFile(path.toFile())) {
				manifest = jar.getManifest();
			}
		String name = manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
		// Drops directives, so "a.b;singleton:=true" becomes "a.b".
		return name == null ? null : name.split(";")[0].trim();
	}

	private static void deleteTree(Path root) throws IOException {
		if (Files.exists(root))
			try (Stream<Path> paths = Files.walk(root)) {
				// Reverse order deletes children before their parent folders.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
	}

	/**
	 * Does nothing if start never ran. Otherwise it asks the UI thread to close the workbench,
	 * waits up to 60 s for it to end, then stops the framework.
	 */
	public static synchronized void close() throws Exception {
		if (display == null)
			return;
		display.asyncExec(() -> PlatformUI.getWorkbench().close());
		uiThread.join(60_000);
		EclipseStarter.shutdown();
		display = null;
	}

	public static Display display() {
		return display;
	}

	public static IWorkbench workbench() {
		return PlatformUI.getWorkbench();
	}

	public static IWorkbenchPage page() throws Exception {
		return ui(() -> workbench().getActiveWorkbenchWindow().getActivePage());
	}

	/** Runs on the UI thread and hands back the result, or the exception or assertion thrown. */
	public static <T> T ui(Callable<T> call) throws Exception {
		// syncExec takes a Runnable, so the result and any throwable are carried out in references
		// and rethrown on the calling thread.
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> thrown = new AtomicReference<>();
		display.syncExec(() -> {
			try {
				result.set(call.call());
			} catch (Throwable t) {
				thrown.set(t);
			}
		});
		Throwable t = thrown.get();
		if (t instanceof Exception)
			throw (Exception) t;
		if (t instanceof Error)
			throw (Error) t;
		return result.get();
	}

	/** Runs on the UI thread without waiting: for actions that open a modal dialog. */
	public static void async(Runnable run) {
		display.asyncExec(run);
	}

	public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		// The condition is checked before the deadline, so it runs at least once; null counts as
		// false and its exceptions end the wait.
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** Waits for a visible shell whose title starts with the given text. */
	public static Shell waitForShell(String title) throws Exception {
		AtomicReference<Shell> found = new AtomicReference<>();
		// Returns the first visible shell, in getShells order, whose title starts with the text.
		waitFor("shell " + title, 20_000, () -> ui(() -> {
			for (Shell shell : display.getShells())
				if (shell.isVisible() && shell.getText().startsWith(title)) {
					found.set(shell);
					return true;
				}
			return false;
		}));
		return found.get();
	}

	/** Presses the button with the given label ('&' ignored) in the shell. */
	public static void press(Shell shell, String label) throws Exception {
		// "&OK" matches the label OK.
		Button button = ui(() -> find(shell, Button.class).stream()
				.filter(b -> b.getText().replace("&", "").equals(label)).findFirst().orElseThrow(
						() -> new AssertionError("no button " + label + " in " + shell.getText())));
		async(() -> {
			// notifyListeners does not change the selection, so radio and check buttons are
			// toggled first.
			if (button.getStyle() != 0 && (button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0)
				button.setSelection(!button.getSelection());
			button.notifyListeners(SWT.Selection, new Event());
		});
		// Returns once the UI thread reaches this empty runnable, after the queued press has
		// started; a modal dialog opened by the press runs its own event loop, which also runs it.
		display.syncExec(() -> {
		});
	}

	/**
	 * Depth-first over all descendants; the root itself is never included.
	 */
	public static <T extends Control> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(find((Composite) child, type));
		}
		return found;
	}

	/** Selects a menu item by its path of labels ('&' and accelerator text ignored). */
	public static void selectMenu(Menu menu, String... path) throws Exception {
		MenuItem item = ui(() -> {
			Menu current = menu;
			MenuItem hit = null;
			for (String label : path) {
				// The Show event lets menus that fill themselves on opening create their items.
				current.notifyListeners(SWT.Show, new Event());
				hit = null;
				for (MenuItem candidate : current.getItems())
					if (candidate.getText().replace("&", "").split("\t")[0].equals(label))
						hit = candidate;
				if (hit == null)
					throw new AssertionError("no menu item " + label);
				current = hit.getMenu();
			}
			return hit;
		});
		// Fired without waiting, so a modal dialog opened by the item does not block the test
		// thread.
		async(() -> item.notifyListeners(SWT.Selection, new Event()));
	}
}
