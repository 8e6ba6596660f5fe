package example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command runs this: the example game under Robolectric.
 */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
