package com.callevex.replaymstrot;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLog;

import com.callevex.replaymstrot.network.Net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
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

    /** Waits until the activity shows a grid_list that the server's answer has filled. */
    static GridView waitForGrid(Activity activity) throws InterruptedException {
        waitUntil(() -> activity.findViewById(R.id.grid_list) != null
                && ((GridView) activity.findViewById(R.id.grid_list)).getAdapter() != null);
        return activity.findViewById(R.id.grid_list);
    }

    private static HttpServer held;
    private static CountDownLatch release;

    /**
     * Points the app's Net at a server that holds every call until releaseAndAwaitAnswer, so that a
     * screen can be left while its request is on its way. Its answer, marked "held", lacks the
     * fields of every call, so that Net reports a result error.
     */
    static void hold(ApplicationSetting app) throws IOException {
        CountDownLatch latch = release = new CountDownLatch(1);
        held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        held.setExecutor(Executors.newCachedThreadPool());
        held.createContext("/api.php", exchange -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "{\"result_code\":0,\"lists\":[{}],\"held\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        held.start();
        app.getWeb();
        Net.URL_SERVER = "http://localhost:" + held.getAddress().getPort() + "/api.php?p=";
        ShadowLog.clear();
    }

    /** Lets the held calls answer, and runs the main looper until the app has read the answer. */
    static void releaseAndAwaitAnswer() throws InterruptedException {
        release.countDown();
        waitUntil(() -> ShadowLog.getLogsForTag("Net").stream().anyMatch(log -> log.msg.contains("\"held\"")));
        held.stop(0);
    }

    /** How many calls of the function Net has sent since its log was last cleared. */
    static long sent(String function) {
        return ShadowLog.getLogsForTag("Net").stream().filter(log -> log.msg.startsWith("doOrgRequest URL : " + function)).count();
    }
}
