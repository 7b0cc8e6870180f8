package com.pribevio.isz;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/** J2: connect and log on; the rules of the log-on. */
public class ConnectionsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		boot();
		logoff();
	}

	@Test
	public void logonWithWrongPasswordThenRight() throws Exception {
		selectInTree(nodeTree(), CONNECTION);
		Shell login = waitForShell(Messages.loginDialog_title);
		fill(login, "admin", "wrong");
		press(login, "OK");
		waitFor("the dialog again", 10_000, () -> ui(login::isDisposed));
		Shell again = waitForShell(Messages.loginDialog_title);
		assertTrue(ui(() -> find(again, Label.class).stream().anyMatch(l -> l.getText().contains("Invalid"))));
		fill(again, "admin", "secret");
		press(again, "OK");
		waitFor("the sysplex in the node tree", 20_000, () -> ui(() -> nodeTree().getItem(0).getText().startsWith("PLEX1")));
		assertEquals(1, server.tokens().size());
	}
}
