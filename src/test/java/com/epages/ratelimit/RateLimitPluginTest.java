/*
 * Starts one example host on a free port with a fixed list of tokens and checks the rate limit
 * over HTTP by sending GET /ping with a bearer token, then reading the status, the X-RateLimit
 * headers and the body. Each test uses its own token, so the tests rely on different tokens having
 * separate budgets. Some tests fix Joda's clock or set the RestApi.rateLimit property, and
 * restore() undoes both after every test so that no setting carries into the next test, whatever
 * order JUnit runs them in. The Ping call counter is static and shared, so the refuse test needs
 * no other requests to arrive between its own.
 */
package com.epages.ratelimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.epages.example.ExampleHost;

/**
 * The jobs of the plug-in, over HTTP through the example host.
 */
public class RateLimitPluginTest {

    /**
     * One hour in milliseconds, 3,600,000, which is the window length the window test expects.
     */
    private static final long ONE_HOUR = 60 * 60 * 1000;

    /**
     * Shared by all tests and closed once in stopHost, which stops the HTTP server and MongoDB.
     */
    private static Closeable host;
    private static WebTarget ping;

    @BeforeClass
    public static void startHost() throws IOException {
        // Port 0 lets the OS pick a free port, and try-with-resources closes the socket so the
        // host can bind that port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Each argument is TOKEN=RATELIMIT, named after the test that uses it. The tests expect
        // load and headers (0) to show 1000 and fallback (-1) to show the RestApi.rateLimit
        // property, so those values are not used as limits themselves.
        host = ExampleHost.start(port,
                "load=0", "count=30", "headers=0", "refuse=1", "limit=3", "fallback=-1", "window=2");
        ping = ClientBuilder.newClient().target("http://localhost:" + port + "/ping");
    }

    @AfterClass
    public static void stopHost() throws IOException {
        host.close();
    }

    @After
    public void restore() {
        DateTimeUtils.setCurrentMillisSystem();
        System.clearProperty("RestApi.rateLimit");
    }

    /**
     * Sends the token as "Authorization: Bearer TOKEN", the form the host's token lookup reads.
     */
    private static Response get(String token) {
        return ping.request().header("Authorization", "Bearer " + token).get();
    }

    @Test
    public void loadRegistersBothFiltersWithTheDefaultConfiguration() {
        Response response = get("load");
        // A 200 that carries X-RateLimit-Limit shows the request passed through the plugin's
        // components and still reached the resource. The token was given 0, yet the limit is 1000,
        // so the value comes from the default configuration.
        assertEquals(200, response.getStatus());
        assertEquals("1000", response.getHeaderString("X-RateLimit-Limit"));
    }

    @Test
    public void countTakesOneRequestFromTheStoredBudget() throws Exception {
        // Budget 30: the first request leaves 29 and the second leaves 28.
        assertEquals("29", get("count").getHeaderString("X-RateLimit-Remaining"));
        assertEquals("28", get("count").getHeaderString("X-RateLimit-Remaining"));
        // Concurrent requests each take one: none of their decrements is lost.
        ExecutorService pool = Executors.newFixedThreadPool(20);
        List<Future<Response>> concurrent = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            concurrent.add(pool.submit(() -> get("count")));
        }
        for (Future<Response> response : concurrent) {
            // Waits on every future so all 20 requests have finished before the final count is
            // read.
            response.get();
        }
        pool.shutdown();
        // 28 − 20 concurrent = 8, and this request takes one more, leaving 7; any lost decrement
        // would show a higher number.
        assertEquals("7", get("count").getHeaderString("X-RateLimit-Remaining"));
    }

    @Test
    public void headersCarryLimitRemainingAndResetInUtc() {
        // 14:00 at UTC+2 is 12:00 UTC. The clock is fixed there so the reset instant is exact.
        long now = new DateTime(2026, 6, 1, 14, 0, DateTimeZone.forOffsetHours(2)).getMillis();
        DateTimeUtils.setCurrentMillisFixed(now);
        Response response = get("headers");
        assertEquals("1000", response.getHeaderString("X-RateLimit-Limit"));
        assertEquals("999", response.getHeaderString("X-RateLimit-Remaining"));
        // The reset is one hour after the fixed time, 13:00 UTC, printed with a Z instead of the
        // +02:00 offset.
        assertEquals("2026-06-01T13:00:00.000Z", response.getHeaderString("X-RateLimit-Reset"));
    }

    @Test
    public void refuseAnswers429WithTheRateLimitAndSkipsTheResource() {
        // Limit 1: this first request uses up the whole budget.
        assertEquals(200, get("refuse").getStatus());
        // A request without a token is not limited, so it reads the call counter without touching
        // the refuse budget.
        String before = ping.request().get(String.class);
        Response refused = get("refuse");
        assertEquals(429, refused.getStatus());
        assertTrue(refused.readEntity(String.class)
                .matches("\\{\"limit\":1,\"remaining\":0,\"reset\":\"[-0-9T:.+Z]+\"\\}"));
        assertNull(refused.getHeaderString("X-RateLimit-Limit"));
        int calls = Integer.parseInt(before.substring("pong ".length()));
        // The next plain ping must answer N + 1, which proves the refused request never ran the
        // resource.
        assertEquals("pong " + (calls + 1), ping.request().get(String.class));
    }

    @Test
    public void passLeavesRequestsWithoutAKnownTokenUnlimited() {
        // A missing header and an unknown token both take the pass path: 200 and no limit header.
        for (Response response : new Response[] {ping.request().get(), get("unknown")}) {
            assertEquals(200, response.getStatus());
            assertNull(response.getHeaderString("X-RateLimit-Limit"));
        }
    }

    @Test
    public void limitIsTheTokensOwnOrFallsBackToTheConfiguredOne() {
        assertEquals("3", get("limit").getHeaderString("X-RateLimit-Limit"));
        // Set before the first fallback request and cleared again by restore().
        System.setProperty("RestApi.rateLimit", "5");
        assertEquals("5", get("fallback").getHeaderString("X-RateLimit-Limit"));
    }

    @Test
    public void windowRefillsTheBudgetOncePastTheReset() {
        long now = DateTimeUtils.currentTimeMillis();
        // Freezing the clock puts the first window's reset at exactly now + ONE_HOUR.
        DateTimeUtils.setCurrentMillisFixed(now);
        get("window");
        get("window");
        // Limit 2: two requests use up the budget, and the third is refused.
        assertEquals(429, get("window").getStatus());
        // One millisecond past the reset, because the window expires only after the reset instant,
        // not at it.
        DateTimeUtils.setCurrentMillisFixed(now + ONE_HOUR + 1);
        Response response = get("window");
        assertEquals(200, response.getStatus());
        // The refilled budget of 2, minus this request, leaves 1.
        assertEquals("1", response.getHeaderString("X-RateLimit-Remaining"));
        // The new reset is counted from the refill: (now + 1h + 1) + 1h.
        assertEquals(new DateTime(now + 2 * ONE_HOUR + 1, DateTimeZone.UTC).toString(),
                response.getHeaderString("X-RateLimit-Reset"));
    }
}
