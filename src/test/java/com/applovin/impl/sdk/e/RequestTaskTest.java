/*
 * Runs an anonymous request-task subclass against a mock HTTP server under Robolectric and records
 * what reaches its callback. Each test builds a fresh sdk object whose setting b.aS holds the
 * server's root URL, and enqueues canned answers. It then either passes the task to sdk.R().a so a
 * request is sent, or calls i() directly to run the body hook without sending. The hook copies the
 * body into seenByHook before it edits it, so a test can compare the body before and after the
 * hook.
 */
package com.applovin.impl.sdk.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.impl.sdk.c.b;
import com.applovin.impl.sdk.l;
import com.applovin.impl.sdk.network.b.c;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Callback output in arrival order: on success the status and then the body, and on error the
     * string "error <status>" and then the body.
     */
    private final List<Object> outcome = new ArrayList<>();
    private String seenByHook;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The two overloads write different kinds of value at index 0, an Integer or a String, so a
     * test tells success from error by reading outcome.get(0).
     */
    private final c<JSONObject> callback = new c<JSONObject>() {
        public void a(JSONObject response, int status) {
            outcome.add(status);
            outcome.add(response);
        }

        public void a(int status, String message, JSONObject response) {
            outcome.add("error " + status);
            outcome.add(response);
        }
    };

    /**
     * run() passes whatever i() returns to a(..., callback), so handing the task to the sdk drives
     * the whole exchange through the shared callback.
     */
    private y ping(l sdk) {
        return new y("Ping", sdk) {
            protected String a() {
                return "2.0/ping";
            }

            // The copy is taken before the edits, so it still holds the token that the hook
            // removes from the body that is sent, which the first test checks both ways.
            protected void a(JSONObject body) {
                seenByHook = body.toString();
                body.remove("applovin_random_token");
                try {
                    body.put("event", "ping");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            protected int h() {
                return 5000;
            }

            public void run() {
                a(i(), callback);
            }
        };
    }

    /**
     * Every sdk gets the given id and two fixed tokens, and b.aS is set to the server's root so
     * each request lands on the mock server.
     */
    private l sdk(String compassId) {
        l sdk = new l(compassId, "compass-token", "applovin-token");
        sdk.a(b.aS, server.url("/").toString());
        return sdk;
    }

    @Test
    public void postsTheBodyAndHandsTheAnswerToTheCallback() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
        l sdk = sdk("cuid-1");
        // outcome is read right after this call with no wait, so the test relies on the exchange
        // finishing before R().a returns.
        sdk.R().a(ping(sdk));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // a() returns only 2.0/ping, so the leading slash and the platform=android query come from
        // the task's own URL building.
        assertEquals("/2.0/ping?platform=android", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("cuid-1", body.getString("cuid"));
        assertEquals("compass-token", body.getString("compass_random_token"));
        assertEquals("ping", body.getString("event"));
        assertFalse("the hook runs last", body.has("applovin_random_token"));
        assertTrue(seenByHook.contains("applovin-token"));
        assertEquals(200, outcome.get(0));
        assertTrue(((JSONObject) outcome.get(1)).getBoolean("ok"));
    }

    @Test
    public void bodyKeysFollowTheirSettings() {
        String[] keys = {"cuid", "compass_random_token", "applovin_random_token"};
        List<b<Boolean>> flags = List.of(b.ds, b.du, b.dw);
        // Turns off one flag per pass and expects only the matching key to be missing from the
        // hook's copy. For example, off=1 turns b.du off, so only compass_random_token is absent
        // while cuid and the third token remain.
        for (int off = 0; off < 3; off++) {
            l sdk = sdk("cuid-1");
            sdk.a(flags.get(off), false);
            ping(sdk).i();
            for (int k = 0; k < 3; k++) {
                assertEquals(keys[k] + " with " + flags.get(off) + " off", k != off, seenByHook.contains("\"" + keys[k] + "\""));
            }
        }
        // An empty id leaves cuid out even with its flag on, while the token key still appears.
        ping(sdk("")).i();
        assertFalse(seenByHook.contains("\"cuid\""));
        assertTrue(seenByHook.contains("compass_random_token"));
    }

    @Test
    public void failureReachesTheErrorCallbackWithItsBody() {
        // The 500 answer still carries a JSON body, and the test expects it to be parsed and
        // passed to the error overload as its response.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"error\":\"down\"}"));
        l sdk = sdk("cuid-1");
        sdk.R().a(ping(sdk));
        assertEquals("error 500", outcome.get(0));
        assertEquals("down", ((JSONObject) outcome.get(1)).optString("error"));
    }

    @Test
    public void retriesGoToTheBackupUrlWhenSet() throws Exception {
        // The first answer fails with 503. With b.aT set to /backup/, b.aU set to 1 and b.eA on,
        // the test expects a second request under the backup path that gets the {} answer.
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setBody("{}"));
        l sdk = sdk("cuid-1");
        sdk.a(b.aT, server.url("/backup/").toString());
        sdk.a(b.aU, 1);
        sdk.a(b.eA, true);
        sdk.R().a(ping(sdk));
        assertEquals("/2.0/ping?platform=android", server.takeRequest().getPath());
        assertEquals("/backup/2.0/ping?platform=android", server.takeRequest().getPath());
        assertEquals(200, outcome.get(0));
    }
}
