/*
 * Makes requests fail on purpose and checks where the failure shows. Those places are the status
 * line, the Applids view's description, the trace file ISZtrace.0.log under the workspace's
 * .metadata, and the Eclipse log. failOn adds a connection to a port that nothing listens on, so
 * its listnodes request fails; failed builds the message prefix that the checks look for. The test
 * that changes the connection list sets it back to the own connection alone in its finally block.
 */
package com.pribevio.isz;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.ViewPart;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pribevio.isz.views.ApplidsView;
import com.pribevio.isz.views.LinksView;

import stub.StubServer;

/** A failed request on the status line; the trace file and the Eclipse log. */
public class StatusAndTraceLogTest {

	/**
	 * Prefix of the connection entry for the local server; the port is appended where it is used.
	 */
	static final String OWN = CONNECTION + ":http:localhost:";

	@BeforeClass
	public static void setUp() throws Exception {
		logon();
	}

	/** Adds a connection to a closed port and selects it: its listnodes request fails. */
	static void failOn(String name) throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket closes when try ends, so nothing
		// listens there when the request comes.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		setConnections(OWN + server.getPort() + ":/" + name + ":http:127.0.0.1:" + port);
		selectInTree(nodeTree(), name);
	}

	/** The start of the failure's text: connection name and exception class. */
	static String failed(String name) {
		// The third argument is empty so the text stops where the exception's own detail would go;
		// callers match it with startsWith or contains.
		return NLS.bind(Messages.connection_error_connectionFailed, new Object[] { name, ConnectException.class.getName(), "" });
	}

	/** The Links and Applids views' requests to a second stand-in that was stopped; then a good answer from the first. */
	@Test
	public void failureShowsOnTheStatusLineUntilTheNextGoodAnswer() throws Exception {
		// Both views first show the second server's data for NODEB; stopping that server makes
		// their next requests fail.
		StubServer spare = startSpare();
		try {
			logon("spare", "admin", "secret");
			IViewPart applidsView = showView(ApplidsView.ID);
			Table applids = table(applidsView), links = table(showView(LinksView.ID));
			selectInTree(nodeTree(), "PLEX1 (spare)", "NODEB");
			waitRows(links, 0, "LNKLOC", "LNKPLX", "LNK4");
			waitRows(applids, 0, "IMSP", "NETVIEW");
			spare.stop();
			// Refreshing the Links view after the stop must put the failure on the status line.
			runAction(showView(LinksView.ID), Messages.applidsView_action_refresh);
			waitFor("the failure on the status line", 20_000, () -> statusLine().startsWith(failed("spare")));
			// The Applids refresh is expected to empty the table and show the Retcode-not-found
			// text as the view's content description.
			runAction(applidsView, Messages.applidsView_action_refresh);
			waitFor("the Applids view emptied, with the error", 20_000, () -> ui(() -> applids.getItemCount() == 0
					&& Messages.Request_retcodeNotFound.equals(((ViewPart) applidsView).getContentDescription())));
			// A good answer from the first server, for NODEA under PLEX, must clear the status
			// line.
			selectInTree(nodeTree(), PLEX, "NODEA");
			waitFor("the status line cleared", 20_000, () -> statusLine().isEmpty());
		} finally {
			stopSpare(spare);
		}
	}

	@Test
	public void traceFileShowsTheParametersOfARecord() throws Exception {
		Path trace = Paths.get(Platform.getInstanceLocation().getURL().getPath(), ".metadata", "ISZtrace.0.log");
		// The record carries {0} and {1} parameters, and the trace must hold them filled in as
		// "qapplids" and 8.
		Logger.getLogger(Activator.PLUGIN_ID).log(Level.SEVERE, "Request {0} answered {1}", new Object[] { "qapplids", 8 });
		waitFor("the record with its parameters", 20_000, () -> Files.exists(trace)
				&& Files.readString(trace).contains("Request qapplids answered 8"));
	}

	@Test
	public void traceFileInTheWorkspaceAndSevereRecordsInTheEclipseLog() throws Exception {
		Path trace = Paths.get(Platform.getInstanceLocation().getURL().getPath(), ".metadata", "ISZtrace.0.log");
		Path eclipseLog = Platform.getLogFileLocation().toFile().toPath();
		try {
			failOn("down2");
			waitFor("the trace file", 20_000, () -> Files.exists(trace)
					&& Files.readString(trace).contains(failed("down2")));
			String traced = Files.readString(trace);
			assertTrue(traced, traced.matches("(?s).*Sending request: http://127\\.0\\.0\\.1:\\d+/ISZECLIP/listnodes.*"));
			waitFor("the Eclipse log", 20_000, () -> Files.exists(eclipseLog)
					&& Files.readString(eclipseLog).contains("!MESSAGE " + failed("down2")));
		} finally {
			setConnections(OWN + server.getPort());
		}
	}
}
