// Stand-in for the billing and sign-in server, which can't be had here (JDK only; `java BillingServer.java [port]`).
// signup.jsp makes an account; packageHandler.jsp gives a nonce, then checks md5(nonce + user + password) and answers.
package billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public final class BillingServer {
    // packageID, packageName, value, validity days, minutes, thumbnail colour
    private static final String[][] CATALOGUE = {
            {"1", "Talk 100", "5.00", "30", "100", "2e7d32"},
            {"2", "Talk 500", "20.00", "90", "500", "1565c0"}};
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> nonces = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Map<String, List<String[]>> subscriptions = new HashMap<>();
    private final HttpServer server;

    private BillingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BillingServer start(int port) throws IOException {
        return new BillingServer(port);
    }

    public static void main(String[] args) throws IOException {
        BillingServer billing = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Billing stand-in at http://127.0.0.1:" + billing.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String signup(String user) {
        passwords.put(user, new BigInteger(64, random).toString(16));
        return passwords.get(user);
    }

    public synchronized void pay(String user) {
        paid.add(user);
    }

    // Adds the package for a paid user and answers as subscribePackage does.
    public synchronized String subscribe(String user, String packageId) {
        String[] item = find(packageId);
        if (!paid.contains(user)) {
            return json("status", "1", "msg", "Payment required for " + item[1]);
        }
        long activation = System.currentTimeMillis();
        subscriptions.computeIfAbsent(user, u -> new ArrayList<>()).add(new String[] {item[0],
                "" + activation, "" + (activation + Long.parseLong(item[3]) * 24 * 3600 * 1000)});
        return json("status", "0", "msg", "Subscribed to " + item[1]);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyAndValue = pair.split("=", 2);
            query.put(keyAndValue[0], keyAndValue.length > 1 ? keyAndValue[1] : "");
        }
        String user = query.getOrDefault("user", "");
        String[] thumbnail = path.startsWith("/thumb/") ? find(path.substring(7).replace(".png", "")) : null;
        String body;
        if (thumbnail != null) {
            BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(new Color(Integer.parseInt(thumbnail[5], 16)));
            graphics.fillRect(0, 0, 32, 32);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            reply(exchange, png.toByteArray());
            return;
        } else if (path.endsWith("/api/signup.jsp") && !user.isEmpty()) {
            body = json("status", "0", "password", signup(user));
        } else if (!path.endsWith("/api/packageHandler.jsp")) {
            body = json("status", "404", "msg", "Not found");
        } else if (!query.containsKey("type")) {
            if (passwords.containsKey(user) && passwords.get(user).equals(query.get("password"))) {
                String nonce = new BigInteger(64, random).toString(16);
                nonces.put(nonce, user);
                body = json("status", "0", "nonce", nonce);
            } else {
                body = json("status", "1", "msg", "Wrong user or password");
            }
        } else if (!user.equals(nonces.remove(query.get("nonce")))
                || !md5(query.get("nonce") + user + passwords.get(user)).equals(query.get("password"))) {
            body = json("status", "1", "msg", "Authentication failed");
        } else if (query.get("type").equals("subscribePackage")) {
            body = subscribe(user, query.get("packageID"));
        } else {
            // getAvailablePackages lists the catalogue, getSubscribedPackages the user's subscriptions
            List<String[]> rows = subscriptions.getOrDefault(user, new ArrayList<>());
            if (query.get("type").equals("getAvailablePackages")) {
                rows = new ArrayList<>();
                for (String[] item : CATALOGUE) {
                    rows.add(new String[] {item[0], "", ""});
                }
            }
            List<String> packages = new ArrayList<>();
            for (String[] row : rows) {
                String[] item = find(row[0]);
                packages.add(json("packageID", item[0], "packageName", item[1], "packageValue", item[2],
                        "totalPackageValue", item[2], "currencySymbol", "$", "validity", item[3],
                        "validityPeriod", item[3], "packageMins", item[4], "unUsedMin", item[4],
                        "availableMins", item[4], "unUsedBalance", item[2], "subtitle", item[4] + " minutes",
                        "packageType", "1", "groupID", "1", "groupName", "Talk", "autoRenew", "0",
                        "destinationCodes", "", "thumbnail", host + "/thumb/" + item[0] + ".png",
                        "activationDate", row[1], "deActivationDate", row[2],
                        "activationTime", row[1], "deActivationTime", row[2]));
            }
            body = "{\"status\":\"0\",\"response\":" + packages + "}";
        }
        reply(exchange, body.getBytes(StandardCharsets.UTF_8));
    }

    private static String[] find(String packageId) {
        for (String[] item : CATALOGUE) {
            if (item[0].equals(packageId)) {
                return item;
            }
        }
        return null;
    }

    private static String json(String... keysAndValues) {
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i == 0 ? "{\"" : ",\"").append(keysAndValues[i]).append("\":\"").append(keysAndValues[i + 1]);
            json.append('"');
        }
        return json.append('}').toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
