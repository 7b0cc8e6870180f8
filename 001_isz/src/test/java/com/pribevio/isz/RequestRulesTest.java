/*
 * Checks three things: how Request turns a parsed XML reply into an error string, how a rejected
 * token leads to a fresh logon, and how a user's rights enable menu commands. error builds a
 * listnodes request, hands it a parsed document and returns getError, so the reply cases need no
 * server. boot runs once before the class; the other tests log on themselves.
 */
package com.pribevio.isz;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pribevio.isz.views.NodeView;

/** The rules the requests rest on: reading a reply's error, a rejected token, the rights of a user. */
public class RequestRulesTest {

	@BeforeClass
	public static void setUp() throws Exception {
		boot();
	}

	private static String error(String xml) throws Exception {
		Request req = new Request("listnodes", Request.REQ_SYSINFO);
		// The reply text is parsed as UTF-8 into a DOM document and set on a request that is never
		// sent.
		req.setDoc(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
		return req.getError();
	}

	@Test
	public void errorOfAReply() throws Exception {
		// Retcode 0 gives null, and a missing Retcode gives the not-found message. A nonzero code
		// with one Msg gives that Msg; with no Msg or with two, as for 12 and 4, it gives the
		// generic text with the code.
		assertNull(error("<ISZ><Retcode>0</Retcode><Msg>ISZ0000I fine</Msg></ISZ>"));
		assertEquals(Messages.Request_retcodeNotFound, error("<ISZ><Msg>ISZ0000I fine</Msg></ISZ>"));
		assertEquals("ISZ0405E Node NODEC is not active", error("<ISZ><Retcode>8</Retcode><Msg>ISZ0405E Node NODEC is not active</Msg></ISZ>"));
		assertEquals("Request failed, return code 12", error("<ISZ><Retcode>12</Retcode></ISZ>"));
		assertEquals("Request failed, return code 4", error("<ISZ><Retcode>4</Retcode><Msg>one</Msg><Msg>two</Msg></ISZ>"));
	}

	@Test
	public void rejectedTokenLogsOnAgainAndRepeats() throws Exception {
		logon();
		// Every token the server holds is logged off through its logoff URL; the key set is copied
		// first so the loop does not walk the live map.
		for (String token : List.copyOf(server.tokens().keySet()))
			new URL("http://localhost:" + server.getPort() + "/ISZECLIP/logoff?token=" + token).openStream().close();
		synchronized (server.state()) {
			server.state().node("NODEC").active = true;
		}
		try {
			// The Refresh meets the rejected token and the login dialog appears; after logging on,
			// the refresh must still land, leaving exactly one token on the server.
			runAction(showView(NodeView.ID), Messages.nodeView_action_refresh);
			Shell login = waitForShell(Messages.loginDialog_title);
			fill(login, "admin", "secret");
			press(login, "OK");
			waitFor("NODEC shown active", 20_000, () -> nodeShownActive("NODEC"));
			assertEquals(1, server.tokens().size());
		} finally {
			// NODEC is set back to inactive and the tree refreshed even when the test fails, so
			// later tests start from the same state.
			synchronized (server.state()) {
				server.state().node("NODEC").active = false;
			}
			refreshTree();
		}
	}

	@Test
	public void commandsFollowTheRightsOfTheUser() throws Exception {
		logoff();
		try {
			// User oper is expected to have shutdown and dump disabled but security refresh
			// enabled.
			logon("oper", "oper");
			selectInTree(nodeTree(), PLEX, "NODEA");
			assertFalse(menuEnabled(nodeTree(), Messages.nodeView_action_shutdown));
			assertFalse(menuEnabled(nodeTree(), Messages.nodeView_action_dump));
			assertTrue(menuEnabled(nodeTree(), Messages.nodeView_action_secfresh));
		} finally {
			logoff();
		}
	}
}
