package com.ixtevel.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video offer SDK's impression server, which cannot be had: on loopback it keeps
 * each impression POSTed to /apiv1/av/impression and answers how many it holds for that offer.
 * start() sets "ixtevel.impression.url" so that ImpressionSender posts here.
 */
public final class ImpressionServer {
    private final HttpServer server;
    private final List<JsonObject> impressions = new CopyOnWriteArrayList<>();

    private ImpressionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/apiv1/av/impression", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 405;
                String answer = "{}";
                if ("POST".equals(exchange.getRequestMethod())) {
                    JsonObject impression = JsonParser.parseReader(new InputStreamReader(
                            exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                    impressions.add(impression);
                    int count = 0;
                    for (JsonObject kept : impressions) {
                        if (kept.get("offer_id").equals(impression.get("offer_id"))) {
                            count++;
                        }
                    }
                    status = 200;
                    answer = "{\"impressions\":" + count + "}";
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
    }

    public static ImpressionServer start() throws IOException {
        ImpressionServer impressionServer = new ImpressionServer();
        impressionServer.server.start();
        System.setProperty("ixtevel.impression.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + impressionServer.server.getAddress().getPort() + "/apiv1/av/impression?os=android");
        return impressionServer;
    }

    public List<JsonObject> getImpressions() {
        return impressions;
    }

    public void stop() {
        System.clearProperty("ixtevel.impression.url");
        server.stop(0);
    }
}
