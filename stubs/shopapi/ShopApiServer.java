/*
 * Stand-in for the shop's REST API: serves the four calls of com.belmerel.apis.ApiService on
 * 127.0.0.1, working from the request and from the data file stubs/shop-data.json.
 *   POST payment/methods          the data file's payment methods; COD disabled, with the data
 *                                 file's error message, when the cart total is over its COD limit
 *   GET  payment/supported-methods the data file's wallets and net-banking banks
 *   POST order/create             an order with a new paymentId, or 400 when the cart's total is
 *                                 not the sum of its items' price x quantity (prices changed)
 *   POST order/init?palId=        the same, for a cart sent as updateOrderModel (if any)
 * The calls that carry the user's tokens answer 401 when the jwt header is missing or blank.
 */
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class ShopApiServer {
    private final HttpServer server;
    private final JsonObject data;
    private final AtomicInteger orders = new AtomicInteger();

    private ShopApiServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts serving at the address of baseUrl (e.g. http://127.0.0.1:8089/), on the loopback. */
    public static ShopApiServer start(String baseUrl, String dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get(dataFile))).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
        ShopApiServer shop = new ShopApiServer(http, data);
        http.createContext("/", exchange -> {
            try {
                shop.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        http.start();
        return shop;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/payment/supported-methods")) {
            JsonObject supported = new JsonObject();
            supported.add("wallets", data.get("wallets"));
            supported.add("netBanking", data.get("netBanking"));
            send(exchange, 200, supported);
            return;
        }
        String jwt = exchange.getRequestHeaders().getFirst("jwt");
        if (jwt == null || jwt.trim().isEmpty()) {
            send(exchange, 401, null);
            return;
        }
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (path.endsWith("/payment/methods")) {
            send(exchange, 200, paymentMethods(body));
        } else if (path.endsWith("/order/create") || path.endsWith("/order/init")) {
            JsonObject cart = path.endsWith("/order/init") ? body.getAsJsonObject("updateOrderModel") : body;
            if (cart != null && !pricesMatch(cart)) {
                send(exchange, 400, null);
                return;
            }
            JsonObject order = new JsonObject();
            order.addProperty("paymentId", "order_" + (1000 + orders.incrementAndGet()));
            send(exchange, 200, order);
        } else {
            send(exchange, 404, null);
        }
    }

    private JsonArray paymentMethods(JsonObject cart) {
        JsonArray groups = data.getAsJsonArray("paymentMethods").deepCopy();
        boolean overCodLimit = cart.get("totalAmount").getAsLong() > data.get("codLimit").getAsLong();
        for (JsonElement group : groups) {
            JsonArray types = group.getAsJsonObject().getAsJsonArray("types");
            for (JsonElement type : types == null ? new JsonArray() : types) {
                JsonObject method = type.getAsJsonObject();
                if (overCodLimit && method.get("id").getAsString().equalsIgnoreCase("COD")) {
                    method.addProperty("isEnable", false);
                    method.add("errorMessage", data.get("codLimitMessage"));
                }
            }
        }
        return groups;
    }

    private static boolean pricesMatch(JsonObject cart) {
        long sum = 0;
        JsonArray items = cart.getAsJsonArray("cartItems");
        for (JsonElement item : items == null ? new JsonArray() : items) {
            sum += item.getAsJsonObject().get("price").getAsLong() * item.getAsJsonObject().get("quantity").getAsLong();
        }
        return cart.has("totalAmount") && cart.get("totalAmount").getAsLong() == sum;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
