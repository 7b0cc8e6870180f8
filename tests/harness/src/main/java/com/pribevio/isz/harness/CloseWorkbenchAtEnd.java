package com.pribevio.isz.harness;

import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/** Closes the shared workbench and stops the framework after the last test class of the fork. */
public class CloseWorkbenchAtEnd extends RunListener {
	@Override
	public void testRunFinished(Result result) throws Exception {
		// Does nothing if no workbench was started in this JVM.
		InProcessWorkbench.close();
	}
}
