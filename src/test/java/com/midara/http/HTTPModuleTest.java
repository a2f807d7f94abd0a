/*
 * Robolectric tests of HTTPModule.doHttpsRequest against a local HttpServer whose routes echo the
 * request, fail with 500, or stall for 3 s. A result is a string array: status, body length,
 * Base64 body, then alternating lowercased header names and values. The tests cover GET, POST and
 * HEAD chosen by a type code, error bodies, and the 404 result when nothing is read. They also
 * check that terminateAll cancels pending requests through the shared downloaders list.
 */
package com.midara.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTTPModuleTest {
    /**
     * Empty request params, so the module's defaults such as its read timeout apply.
     */
    private static final String[] NONE = {};
    /**
     * Guarded by synchronized because the cached thread pool runs handlers concurrently.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Lets a test wait until the slow request has reached the server before cancelling it.
     */
    private final CountDownLatch slowArrived = new CountDownLatch(1);
    private HttpServer server;
    private String endpoint;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool keeps the 3 s slow handler from blocking other exchanges.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/echo", exchange -> {
            byte[] payload = exchange.getRequestBody().readAllBytes();
            synchronized (seen) {
                // Each record reads "METHOD rawQuery X-Token body", so one string shows the
                // encoded query, the header and the payload.
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                        + exchange.getRequestHeaders().getFirst("X-Token") + " " + new String(payload, StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("X-Answer", "yes");
            reply(exchange, 200, "hello");
        });
        server.createContext("/missing", exchange -> reply(exchange, 500, "boom"));
        server.createContext("/slow", exchange -> {
            slowArrived.countDown();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            reply(exchange, 200, "late");
        });
        server.start();
        endpoint = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, "HEAD".equals(exchange.getRequestMethod()) ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String base64(String text) {
        // NO_WRAP gives one line with no breaks, which is the form the module returns the body in.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private String[] request(String host, String location, String[] requestParams, byte[] payload, int type) {
        // Passes the scheme "http" so the plain local server works. Query pairs q = "a b" and page
        // = "2" go in flat name/value order, as does the single X-Token header.
        return HTTPModule.doHttpsRequest(host, location, "http", new String[] { "q", "a b", "page", "2" },
                new String[] { "X-Token", "secret" }, requestParams, payload, type);
    }

    @Test
    public void getSendsQueryAndHeadersAndReturnsStatusLengthBodyAndHeaders() {
        // Type 0 sends a GET, 1 a POST and 2 a HEAD, as the recorded methods show.
        String[] result = request(endpoint, "echo", NONE, null, 0);
        // "hello" is 5 bytes, so the length entry is "5".
        assertArrayEquals(new String[] { "200", "5", base64("hello") }, Arrays.copyOf(result, 3));
        List<String> headers = Arrays.asList(result).subList(3, result.length);
        // Header names come back lowercased, and each value is followed by a space.
        assertEquals("yes ", headers.get(headers.indexOf("x-answer") + 1));
        // The space in "a b" is sent as %20, and the null payload of a GET arrives as an empty
        // body.
        assertEquals(List.of("GET q=a%20b&page=2 secret "), seen);
    }

    @Test
    public void postSendsThePayloadAndHeadReturnsNoBody() {
        String[] post = request(endpoint, "echo", NONE, "{\"id\":1}".getBytes(StandardCharsets.UTF_8), 1);
        assertEquals("200", post[0]);
        String[] head = request(endpoint, "echo", NONE, null, 2);
        // HEAD reports length 0 and an empty body even though the status is 200.
        assertArrayEquals(new String[] { "200", "0", "" }, Arrays.copyOf(head, 3));
        assertEquals(List.of("POST q=a%20b&page=2 secret {\"id\":1}", "HEAD q=a%20b&page=2 secret "), seen);
    }

    @Test
    public void errorStatusReturnsTheErrorBodyOrAnEmptyOne() {
        String[] result = request(endpoint, "missing", NONE, null, 0);
        // An error status still returns the server's body, here "boom" with length 4.
        assertArrayEquals(new String[] { "500", "4", base64("boom") }, Arrays.copyOf(result, 3));
        String[] head = request(endpoint, "missing", NONE, null, 2);
        assertArrayEquals(new String[] { "500", "0", "" }, Arrays.copyOf(head, 3));
    }

    @Test
    public void nothingReadGives404WithAnEmptyBody() throws IOException {
        int closedPort;
        // Binding then closing a socket yields a port with nothing listening, so the connection is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String[] refused = request("127.0.0.1:" + closedPort, "echo", NONE, null, 0);
        // A refused connection yields exactly three entries, "404", "0" and "", with no headers.
        assertArrayEquals(new String[] { "404", "0", "" }, refused);

        long start = System.nanoTime();
        // readTimeout "1" cuts the 3 s stall short. Finishing under 2.5 s proves the timeout was
        // applied rather than the server answering late.
        String[] timedOut = request(endpoint, "slow", new String[] { "readTimeout", "1" }, null, 0);
        assertArrayEquals(new String[] { "404", "0", "" }, timedOut);
        assertTrue(System.nanoTime() - start < 2_500_000_000L);
    }

    @Test
    public void terminateAllDisconnectsPendingRequestsAndResetStartsANewList() throws Exception {
        String[][] result = new String[1][];
        // A one-slot array holds the result because the lambda cannot assign a local variable.
        Thread caller = new Thread(() -> result[0] = request(endpoint, "slow", NONE, null, 0));
        caller.start();
        slowArrived.await();
        long start = System.nanoTime();
        // Cancels the slow request from another thread. The caller then gets a 404 well before the
        // 3 s reply.
        HTTPModule.terminateAll();
        caller.join();
        assertTrue(System.nanoTime() - start < 2_500_000_000L);
        assertEquals("404", result[0][0]);

        List<?> before = HTTPModule.downloaders;
        // resetDownloaders installs a new empty list rather than clearing the old one, so code
        // holding the previous list keeps it.
        HTTPModule.resetDownloaders();
        assertNotSame(before, HTTPModule.downloaders);
        assertTrue(HTTPModule.downloaders.isEmpty());
    }
}
