/*
 * Tests the network layer's interceptor and service builder against a loopback HTTP server that is
 * started before each test and stopped after it. The server's handler records the X-Service header
 * of every request into a shared list. Paths ending in "empty" get a 204 with no body, paths
 * ending in "zip" get the fixed binary bytes typed application/zip, and all other paths get a
 * small JSON body. Each test then checks the recorded headers or the response bodies.
 */
package com.jalnenor.weather.network.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jalnenor.weather.network.common.api.MojiApiInterface;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The network layer under the weather and search requests, against a local plain HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkApiImpTest {
    /**
     * These exact bytes must come back unchanged from the binary response in the first test.
     */
    private static final byte[] ZIP = {0x50, 0x4b, 0x03, 0x04, (byte) 0xff, (byte) 0xfe, (byte) 0x80};
    /**
     * The server's handler thread adds to this list while the test thread reads it, so the list
     * must allow both at once.
     */
    private final List<String> headers = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and binding to loopback keeps the server
        // local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf records a missing header as "null", so every request adds exactly one
            // entry.
            headers.add(String.valueOf(exchange.getRequestHeaders().getFirst("X-Service")));
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith("zip") ? ZIP : "{\"code\":0}".getBytes();
            if (path.endsWith("empty")) {
                // A length of -1 tells the server there is no response body.
                exchange.sendResponseHeaders(204, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", path.endsWith("zip") ? "application/zip" : "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        // The trailing slash lets the tests append a bare path such as "empty" or "a.zip".
        url = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // A body with no content type, or of a binary type that is not listed, is passed on untouched.
    @Test
    public void untypedAndBinaryBodiesPassUntouched() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(NetworkApiImp.getInstance().getInterceptor(null)).build();
        try (Response empty = client.newCall(new Request.Builder().url(url + "empty").build()).execute();
             Response zip = client.newCall(new Request.Builder().url(url + "a.zip").build()).execute()) {
            assertEquals(204, empty.code());
            assertArrayEquals(ZIP, zip.body().bytes());
        }
    }

    // Each service keeps the headers it was built with, whatever service is built after it.
    @Test
    public void eachServiceSendsItsOwnHeaders() {
        Map<String, String> first = new HashMap<>();
        first.put("X-Service", "first");
        MojiApiInterface firstService = NetworkApiImp.getInstance().getService(MojiApiInterface.class, url, first);
        NetworkApiImp.getInstance().getService(MojiApiInterface.class, url, null);
        // blockingFirst waits for the reply, so the handler has recorded the header before the
        // assertion runs.
        firstService.getWeatherInfo(new HashMap<>()).blockingFirst();
        // Only firstService makes a request, so the list must hold exactly one entry, carrying its
        // own header.
        assertEquals(List.of("first"), headers);
    }
}
