/*
 * Calls each Net request against the API served by the Server helper and reads the parsed result
 * through one shared listener. Each test waits until a reply lands and clears the first slot
 * before a second call. The failure cases use a second Net aimed at a one-reply HttpServer, a
 * closed port, or a path with no API behind it.
 */
package com.callevex.replaymstrot;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.callevex.replaymstrot.network.Net;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import server.ApiStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Net's six calls against the stand-in server, and its failure paths. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {

    private ApplicationSetting app;
    /**
     * answer[0] holds "ok" or the error code, and answer[1] holds the result or the message. A
     * null answer[0] means no reply has come yet.
     */
    private final Object[] answer = new Object[2];
    private HttpServer canned;

    private final Net.OnResponseListener listener = new Net.OnResponseListener() {
        @Override
        public void onSuccess(Net.ResponseResult r) {
            answer[0] = "ok";
            answer[1] = r;
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            answer[0] = errCode;
            answer[1] = errMsg;
        }
    };

    @Before
    public void setUp() throws Exception {
        Server.start();
        app = (ApplicationSetting) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (canned != null) {
            canned.stop(0);
        }
    }

    private void await() throws InterruptedException {
        Server.waitUntil(() -> answer[0] != null);
    }

    /** A second Net, as a second app in one process builds, answered by a server of one reply. */
    private Net cannedServer(String reply) throws Exception {
        // Port 0 lets the system pick a free loopback port, read back through getAddress. Every
        // request to /api.php gets the given body with status 200.
        canned = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        canned.createContext("/api.php", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        canned.start();
        // The shared client is built first, so the Net returned here is the second one created in
        // the process.
        app.getWeb();
        return new Net(app, "http://localhost:" + canned.getAddress().getPort());
    }

    @Test
    public void videoListPagesAndFiltersByKeyword() throws Exception {
        // Total_cnt is a string counting all matches, and it can exceed the rows in Lists for the
        // requested page: here 3 against 2. Each link is 11 characters long.
        app.getWeb().getVideoList(app, ApplicationSetting.CLASS, "송가인", 1, 15, "", listener);
        await();
        Net.VideoListResult result = (Net.VideoListResult) answer[1];
        assertEquals("3", result.Total_cnt);
        assertEquals(2, result.Lists.size());
        assertEquals("[2회] 송가인 - 울어라 열풍아", result.Lists.get(0).title);
        assertEquals(ApplicationSetting.CLASS, result.Lists.get(0).p_class);
        assertEquals(11, result.Lists.get(0).link.length());
    }

    @Test
    public void searchAndPerformerListsParse() throws Exception {
        app.getWeb().getSearchList(app, ApplicationSetting.CLASS, listener);
        await();
        Net.SearchListResult words = (Net.SearchListResult) answer[1];
        assertEquals("송가인", words.title);
        assertEquals("잡지마", words.title19);
        // title45 is expected to hold the four-letter text null, not a Java null.
        assertEquals("null", words.title45);

        // Clearing the slot makes await wait for the second reply instead of returning at once on
        // the first.
        answer[0] = null;
        app.getWeb().getPerformerList(app, ApplicationSetting.CLASS, listener);
        await();
        Net.PerformerListResult performers = (Net.PerformerListResult) answer[1];
        assertEquals(12, performers.Lists.size());
        assertEquals("결승 진", performers.Lists.get(0).user_status);
    }

    @Test
    public void checkUpdateAndStatParse() throws Exception {
        // For the older version 1.1, the reply carries check 1, p_version 1.2 and the package
        // name.
        app.getWeb().getCheckUpdate(app, "1.1", listener);
        await();
        Net.CheckUpdateIndex older = (Net.CheckUpdateIndex) answer[1];
        assertEquals(1, older.check);
        assertEquals("1.2", older.p_version);
        assertEquals("com.callevex.replaymstrot", older.pkgname);


        answer[0] = null;
        app.getWeb().setStat(app, ApplicationSetting.CLASS, listener);
        await();
        assertEquals("ok", answer[0]);
        assertNull(answer[1]);
    }

    @Test
    public void changeGcmIsRecordedByTheServer() throws Exception {
        app.getWeb().changeGcm(app, ApplicationSetting.CLASS, "ko", "token-1", listener);
        await();
        assertEquals("ok", answer[0]);
        assertTrue(ApiStubServer.gcmRecords.contains(ApplicationSetting.CLASS + "/ko/token-1"));
    }

    @Test
    public void serverErrorReachesOnFailureWithItsCodeAndMessage() throws Exception {
        // A version string the server rejects reaches onFailure with code 1 and the message
        // net_result_error.
        app.getWeb().getCheckUpdate(app, "not-a-version", listener);
        await();
        assertEquals(1, answer[0]);
        assertEquals("net_result_error", answer[1]);
    }

    @Test
    public void code900AddsIdAndStatus() throws Exception {
        // Code 900 appends the reply's id and status to the message, each followed by '#':
        // blocked, 5 and 2 become blocked#5#2#.
        cannedServer("{\"result_code\":900,\"result_msg\":\"blocked\",\"id\":5,\"status\":2}")
                .setStat(app, ApplicationSetting.CLASS, listener);
        await();
        assertEquals(900, answer[0]);
        assertEquals("blocked#5#2#", answer[1]);
    }

    @Test
    public void missingFieldIsAResultError() throws Exception {
        // Result code 0 with p_version and pkgname absent is reported as a result error under code
        // 0.
        cannedServer("{\"result_code\":0,\"check\":1}").getCheckUpdate(app, "1.0", listener);
        await();
        assertEquals(0, answer[0]);
        assertEquals("net_result_error", answer[1]);
    }

    @Test
    public void refusedConnectionAndAnErrorPageGiveTheConnectErrorText() throws Exception {
        // Nothing listens on port 9 of localhost, so the connection fails. Both this and the page
        // below reach onFailure with code 0 and the net_connect_error text.
        new Net(app, "http://localhost:9").setStat(app, ApplicationSetting.CLASS, listener);
        await();
        assertEquals(0, answer[0]);
        assertEquals(app.getString(R.string.net_connect_error), answer[1]);

        // A server that answers 404 with an HTML page.
        answer[0] = null;
        new Net(app, "http://localhost:" + ApiStubServer.PORT + "/missing").setStat(app, ApplicationSetting.CLASS, listener);
        await();
        assertEquals(0, answer[0]);
        assertEquals(app.getString(R.string.net_connect_error), answer[1]);
    }
}
