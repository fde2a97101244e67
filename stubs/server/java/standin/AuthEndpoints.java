package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in, voucher, decision and store-verification services that config.json
 * names, answered by a {@link ContentServer}:
 * <ul>
 * <li>Pugpig sign-in at base_url https://localhost/auth: POST /auth/sign_in (form email, password)
 * answers {@code <token>…</token>} for {@link #EMAIL}/{@link #PASSWORD}, else HTTP 401 with
 * {@code <error message="…"/>}; GET /auth/verify_subscription?token= answers an active
 * {@code <subscription>} for a token it issued, else 401; GET /auth/sign_out answers 200.</li>
 * <li>Vouchers at base_url https://localhost/voucher: POST /voucher/sign_in (form code) issues a
 * token for {@link #VOUCHER} only; its verify_subscription grants the feed "news".</li>
 * <li>Zephr decisions: POST /zephr/decision answers {"outputValue": false}.</li>
 * <li>Store verification (google_store.base_url): POST /store/verify answers {"valid": true} only for
 * a purchase token added to {@link #validPurchaseTokens}; the stock server knows none.</li>
 * </ul>
 */
public final class AuthEndpoints {
    public static final String EMAIL = "reader@localhost";
    public static final String PASSWORD = "right-password";
    public static final String VOUCHER = "VOUCHER-1";
    public static final String BAD_CREDENTIALS = "The email address or password is incorrect.";

    /** Purchase tokens the store verification accepts. */
    public static final Set<String> validPurchaseTokens = ConcurrentHashMap.newKeySet();

    private static final Map<String, String> issued = new ConcurrentHashMap<>();

    private AuthEndpoints() {
    }

    public static void install(ContentServer server) {
        server.respond("POST", "/auth/sign_in", request -> {
            Map<String, String> form = form(request.body);
            if (EMAIL.equals(form.get("email")) && PASSWORD.equals(form.get("password"))) {
                return token("auth");
            }
            return new ContentServer.Response(401, "text/xml", "<error message=\"" + BAD_CREDENTIALS + "\"/>");
        });
        server.respond("GET", "/auth/verify_subscription", request -> verify(request, "auth",
                "<subscription state=\"active\" message=\"Signed in as " + EMAIL + "\"/>"));
        server.respond("GET", "/auth/sign_out", request -> new ContentServer.Response(200, "text/xml", "<ok/>"));

        server.respond("POST", "/voucher/sign_in", request -> VOUCHER.equals(form(request.body).get("code"))
                ? token("voucher")
                : new ContentServer.Response(401, "text/xml", "<error message=\"This voucher code is not valid.\"/>"));
        server.respond("GET", "/voucher/verify_subscription", request -> verify(request, "voucher",
                "<subscription state=\"active\"><issues><issue>news</issue></issues></subscription>"));

        server.respond("POST", "/zephr/decision", request -> new ContentServer.Response(200, "application/json", "{\"outputValue\": false}"));

        server.respond("POST", "/store/verify", request -> new ContentServer.Response(200, "application/json",
                "{\"valid\": " + validPurchaseTokens.contains(form(request.body).get("purchase_token")) + "}"));
    }

    private static ContentServer.Response token(String provider) {
        String token = provider + "-" + Long.toHexString(System.nanoTime());
        issued.put(token, provider);
        return new ContentServer.Response(200, "text/xml", "<token>" + token + "</token>");
    }

    private static ContentServer.Response verify(ContentServer.Request request, String provider, String subscription) {
        String query = request.path.contains("?") ? request.path.substring(request.path.indexOf('?') + 1) : "";
        String token = form(query).get("token");
        if (token == null || !provider.equals(issued.get(token))) {
            return new ContentServer.Response(401, "text/xml", "<error message=\"Unknown token\"/>");
        }
        return new ContentServer.Response(200, "text/xml", subscription);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> result = new HashMap<>();
        if (body == null) return result;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }
}
