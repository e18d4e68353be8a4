// Stand-in for the app's backend, for the tests and the start command: surefire's JUnit listener
// that starts the stand-in server (Backend) once in the test JVM, before the first test runs.
package com.app.player.lts.backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        Backend.start();
    }

    @Override
    public void testStarted(Description description) throws Exception {
        Backend.start();
    }
}
