/*
 * Checks HttpUtils.httpPostS against a local server that echoes the request body. It expects the
 * body back for a 200 answer, the error body for a 400 answer, and null when nothing is listening.
 */
package com.lanveto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;

public class HttpUtilsTest {

    @Test
    public void postAnswersBodyErrorBodyOrNull() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestBody().readAllBytes();
                // Only the path /bad gets status 400; every other path gets 200.
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/bad") ? 400 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        assertEquals("body=20.hints&total_fee=600", HttpUtils.httpPostS(url + "/pay", "body=20.hints&total_fee=600"));
        assertEquals("no", HttpUtils.httpPostS(url + "/bad", "no"));
        server.stop(0);
        // The server is stopped, so this post cannot connect.
        assertNull(HttpUtils.httpPostS(url, "x"));
    }
}
