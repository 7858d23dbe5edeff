package com.callevex.replaymstrot;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.ApiStubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in server, and waiting for its answers on the main looper. */
final class Server {

    static void start() throws Exception {
        ApiStubServer.start(ApiStubServer.PORT);
    }

    /** Runs the main looper until the condition holds; answers arrive from the client's threads. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
