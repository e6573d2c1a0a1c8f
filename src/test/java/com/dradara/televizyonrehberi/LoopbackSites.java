package com.dradara.televizyonrehberi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A loopback HTTP server that stands in for the guide, stream and data sites. It answers by the
 * full URL the app asked for: the JVM's http.proxyHost / http.proxyPort point at it, so the app
 * keeps its own URLs and nothing reaches the internet. Unknown URLs get 404.
 */
public class LoopbackSites implements AutoCloseable {

    public static class Request {
        public final String url;
        public final Map<String, List<String>> headers;

        Request(String url, Map<String, List<String>> headers) {
            this.url = url;
            this.headers = headers;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }
    }

    private final HttpServer server;
    private final Map<String, String[]> pages = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** While set, answers wait for it to count down, as a slow site keeps the app waiting. */
    public volatile CountDownLatch hold;

    public LoopbackSites() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String url = exchange.getRequestURI().toString();
            if (!url.startsWith("http")) {
                url = "http://127.0.0.1:" + port() + url;
            }
            requests.add(new Request(url, exchange.getRequestHeaders()));
            try {
                if (hold != null) {
                    hold.await();
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            String[] page = pages.get(url);
            if (page != null && page[0] == null) {
                exchange.getResponseHeaders().set("Location", page[1]);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            byte[] body = (page == null ? "not found" : page[1]).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", page == null ? "text/plain" : page[0]);
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port()));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address of a page served straight from loopback, not through the proxy. */
    public String local(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public LoopbackSites page(String url, String contentType, String body) {
        pages.put(url, new String[]{contentType, body});
        return this;
    }

    public LoopbackSites html(String url, String body) {
        return page(url, "text/html; charset=utf-8", body);
    }

    /** Answers url with a redirect (302) to location. */
    public LoopbackSites redirect(String url, String location) {
        pages.put(url, new String[]{null, location});
        return this;
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.stop(0);
    }
}
