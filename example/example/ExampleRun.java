package example;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import server.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the game under Robolectric against the SDK server stand-in; each callback the SDK sends to
 * the engine is printed as "[engine] name data".
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void play() throws Exception {
        SdkServer.start();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        step("start-up", () -> SdkServer.calls("floatball.getInfo").size() > 0);
        System.out.println("[server] received: " + methods());
    }

    static String methods() {
        StringBuilder sb = new StringBuilder();
        for (SdkServer.Call call : SdkServer.calls()) {
            sb.append(call.method).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Lets the SDK work (main looper and network) until the condition holds.
     */
    static void step(String name, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[game] " + name + (done.getAsBoolean() ? " done" : " timed out"));
    }
}
