/*
 * Starts a loopback HTTP server on a free port in the constructor and stops it after each test.
 * For each request it receives, the server records four lines: method with URI, User-Agent,
 * Content-Type, and body. The test then posts through AdRequestQueue with SimpleRequest. It checks
 * the form encoding and headers, the success callback on a 200 and the error callback on a 404.
 */
package com.kakao.adfit.ads;

import static org.junit.Assert.assertEquals;

import com.kakao.adfit.common.network.RequestError;
import com.kakao.adfit.common.network.request.SimpleRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class AdRequestQueueTest {
    private final HttpServer server;
    private final BlockingQueue<String> received = new ArrayBlockingQueue<>(4);

    public AdRequestQueueTest() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back from the server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The handler runs on the server's thread and hands the text over through the blocking
            // queue, where the test thread waits in poll.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + exchange.getRequestHeaders().getFirst("User-Agent") + "\n"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // "/missing" answers 404 and every other path 200; a length of -1 means no response
            // body.
            int status = exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200;
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void postsTheFormWithItsHeadersAndReportsHttpErrors() throws Exception {
        final BlockingQueue<RequestError> errors = new ArrayBlockingQueue<>(4);
        final BlockingQueue<String> responses = new ArrayBlockingQueue<>(4);
        AdRequestQueue queue = AdRequestQueue.getInstance(null);
        queue.add(new SimpleRequest(SimpleRequest.POST, url("/report"), responses::add, errors::add) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("User-Agent", "Tester");
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("service", "ads");
                // LinkedHashMap keeps insertion order, so the body reads service first. The value
                // "a b&c" encodes as a+b%26c: space becomes '+' and '&' becomes %26.
                params.put("stack_trace", "a b&c");
                return params;
            }
        });
        assertEquals("POST /report\nTester\napplication/x-www-form-urlencoded; charset=UTF-8\n"
                + "service=ads&stack_trace=a+b%26c", received.poll(10, TimeUnit.SECONDS));
        // An empty 200 body reaches the success listener as an empty string.
        assertEquals("", responses.poll(10, TimeUnit.SECONDS));

        // With no success listener, the 404 reaches the error listener as "HTTP 404 from" plus the
        // URL, and responses stays empty.
        queue.add(new SimpleRequest(SimpleRequest.POST, url("/missing"), null, errors::add));
        assertEquals("HTTP 404 from " + url("/missing"), errors.poll(10, TimeUnit.SECONDS).getMessage());
        assertEquals(0, responses.size());
    }
}
