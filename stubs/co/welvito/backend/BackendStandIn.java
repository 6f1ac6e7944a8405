/*
 * Stand-in for the WelviTo backend, an ad service that is not rebuilt here. It listens on
 * 127.0.0.1 on a free port: GET /native makes count numbered ads for the app asked, while its
 * stock lasts, won by one bidder, and POST /log keeps each event it is sent.
 */
package co.welvito.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class BackendStandIn {
    private HttpServer server;
    private final List<String> events = new ArrayList<String>();
    private int stock = Integer.MAX_VALUE;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/native", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // the query is app=<app id>&count=<count>
                String[] query = exchange.getRequestURI().getRawQuery().split("[=&]");
                String app = URLDecoder.decode(query[1], "UTF-8");
                int count = Math.min(Integer.parseInt(query[3]), stock);
                stock -= count;
                StringBuilder ads = new StringBuilder();
                for (int i = 1; i <= count; i++) {
                    ads.append(i > 1 ? "," : "").append("{\"title\":").append(quote(app + " ad " + i))
                            .append(",\"description\":").append(quote("Ad " + i + " of " + count))
                            .append(",\"url\":").append(quote(getUrl() + "/ads/" + i)).append('}');
                }
                answer(exchange, "{\"bidder\":\"standin-bidder\",\"ads\":[" + ads + "]}");
            }
        });
        server.createContext("/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String event = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                synchronized (events) {
                    events.add(event);
                }
                answer(exchange, "{}");
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void setStock(int ads) {
        stock = ads;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The bodies of the events POSTed to /log so far, in the order they came.
     */
    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
