// Stand-in for the game's account server, which can't be reached here. It takes TDClientToServer's
// form post (token, sign) on 127.0.0.1, checks the sign with its own MD5 of token + the sign key
// it was started with, and that the JunS SDK stand-in issued the token, then answers state 1 with
// data.uid of that player, or state 0 with a msg saying why.
package accountserver;

import com.cylatra.IdealCity.gp.TDClientToServer;
import com.juns.sdk.core.api.JunSSdkApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {
    private final HttpServer server;
    private final String signKey = TDClientToServer.SIGN_KEY;

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/login";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String token = form.get("token");
        String player = JunSSdkApi.getInstance().playerOfToken(token);
        JSONObject answer = new JSONObject();
        try {
            if (token == null || !md5(token + signKey).equals(form.get("sign"))) {
                answer.put("state", 0).put("msg", "sign error");
            } else if (player == null) {
                answer.put("state", 0).put("msg", "token not issued by JunS");
            } else {
                answer.put("state", 1).put("data", new JSONObject().put("uid", player));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
