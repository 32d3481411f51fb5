// Stands in for having the app's remote servers online during the tests: a JUnit RunListener
// (given to surefire as its "listener" property) that starts the local StandInServer once.
package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {

    static {
        startQuietly();
    }

    public ServerListener() {
        startQuietly();
    }

    @Override
    public void testRunStarted(Description description) {
        StandInServer.start();    // a failure here is reported by the test run
    }

    /** Early starts must not break class loading; testRunStarted tries again and reports. */
    private static void startQuietly() {
        try {
            StandInServer.start();
        } catch (RuntimeException e) {
            System.err.println("[standin] " + e);
        }
    }
}
