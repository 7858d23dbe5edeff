package com.callevex.replaymstrot;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiStubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in server, and waiting for its answers on the main looper. */
final class Server {

    static void start() throws Exception {
        ApiStubServer.start(ApiStubServer.PORT);
    }

    /**
     * Runs the main looper, its clock 20 ms further each round, until the condition holds; the
     * server's answers arrive from the client's own threads.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Waits until the activity shows a main_list that the server's answer has filled. */
    static ListView waitForList(Activity activity) throws InterruptedException {
        waitUntil(() -> activity.findViewById(R.id.main_list) != null
                && ((ListView) activity.findViewById(R.id.main_list)).getAdapter() != null);
        return activity.findViewById(R.id.main_list);
    }
}
