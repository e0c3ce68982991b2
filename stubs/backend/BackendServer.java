// Stand-in for the app's backend (/api/me/...), which is not available here: a small working server on
// the JDK's HTTP server that keeps its state in memory. It signs accounts in, stores the push devices
// and spam-interception executions it is sent, answers number look-ups from the numbers it was given
// (an unknown number gets the allow answer), issues decision and interception ids, and answers
// incoming-answer result checks from what was reported for each decision.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackendServer {
    /** What the server was told about a number: how calls from it are to be handled. */
    public static final class NumberRule {
        public final String clientAction;
        public final String routeDecision;
        public final String recognizedName;

        public NumberRule(String clientAction, String routeDecision, String recognizedName) {
            this.clientAction = clientAction;
            this.routeDecision = routeDecision;
            this.recognizedName = recognizedName;
        }
    }

    /** One look-up's decision and what the app reported for it. */
    public static final class Decision {
        public final String id;
        public final long userId;
        public final String phone;
        public final List<String> reports = new CopyOnWriteArrayList<>();
        public volatile String route;
        public volatile boolean assistantReceived;
        public volatile int resultChecks;
        final long at = System.nanoTime();

        Decision(String id, long userId, String phone) {
            this.id = id;
            this.userId = userId;
            this.phone = phone;
        }
    }

    private final HttpServer server;
    private final Map<String, Long> accounts = new ConcurrentHashMap<>();
    private final Map<String, NumberRule> numbers = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    public final List<JsonObject> deviceUploads = new CopyOnWriteArrayList<>();
    public final Map<String, Decision> decisions = new ConcurrentHashMap<>();
    /** Interception id to the client event id of its execution, or "" while none was received. */
    public final Map<String, String> interceptions = new ConcurrentHashMap<>();
    public final List<JsonObject> executions = new CopyOnWriteArrayList<>();
    /** How long each answer waits before it is sent, to play a slow server. */
    public volatile long delayMs;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/me/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Signs an account in and returns its bearer token. */
    public String signIn(long userId) {
        String token = UUID.randomUUID().toString();
        accounts.put(token, userId);
        return token;
    }

    public void markNumber(String phone, String clientAction, String routeDecision, String recognizedName) {
        numbers.put(phone, new NumberRule(clientAction, routeDecision, recognizedName));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (delayMs > 0) Thread.sleep(delayMs);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Long userId = auth == null ? null : accounts.get(auth.replaceFirst("^Bearer ", ""));
            if (userId == null) {
                send(exchange, 401, error("unauthorized"));
                return;
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            JsonObject answer = answer(userId, exchange.getRequestURI().getPath(), body);
            if (answer.has("status_code")) send(exchange, answer.remove("status_code").getAsInt(), answer);
            else send(exchange, 200, answer);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private JsonObject answer(long userId, String path, JsonObject body) {
        switch (path) {
            case "/api/me/push/devices": {
                devices.put(userId + "|" + body.get("device_id").getAsString(), body);
                deviceUploads.add(body);
                return ok();
            }
            case "/api/me/phone-scene": {
                String phone = body.get("phone").getAsString();
                NumberRule rule = numbers.getOrDefault(phone, new NumberRule("allow", "user", null));
                String decisionId = UUID.randomUUID().toString();
                decisions.put(decisionId, new Decision(decisionId, userId, phone));
                JsonObject effective = new JsonObject();
                effective.addProperty("client_action", rule.clientAction);
                effective.addProperty("route_decision", rule.routeDecision);
                JsonObject scene = new JsonObject();
                scene.addProperty("phone", phone);
                scene.addProperty("decision_id", decisionId);
                if (rule.recognizedName != null) scene.addProperty("recognized_name", rule.recognizedName);
                scene.add("effective_decision", effective);
                if (rule.clientAction.equals("block")) {
                    String interceptionId = UUID.randomUUID().toString();
                    interceptions.put(interceptionId, "");
                    scene.addProperty("interception_id", interceptionId);
                }
                return scene;
            }
            case "/api/me/spam-interception/executions": {
                String interceptionId = body.get("interception_id").getAsString();
                String eventId = body.get("client_event_id").getAsString();
                String recorded = interceptions.get(interceptionId);
                if (recorded == null) return status(404, "unknown interception");
                if (!recorded.isEmpty() && !recorded.equals(eventId)) return status(409, "interception already executed");
                if (recorded.isEmpty()) {
                    interceptions.put(interceptionId, eventId);
                    executions.add(body);
                }
                return ok();
            }
            case "/api/me/incoming-allow-answer":
            case "/api/me/incoming-answer-pending": {
                Decision decision = decisionOf(userId, body);
                if (decision == null) return status(404, "unknown decision");
                decision.reports.add(path.substring("/api/me/".length()));
                return ok();
            }
            case "/api/me/incoming-answer-result-check": {
                Decision decision = decisionOf(userId, body);
                if (decision == null) return status(404, "unknown decision");
                JsonObject result = new JsonObject();
                boolean allowed = decision.reports.contains("incoming-allow-answer");
                int checks = ++decision.resultChecks;
                // "checking" until the call arrives at the assistant; by the second check a call
                // handed to the assistant that has not arrived is reported as missed.
                String status = decision.assistantReceived ? "received" : checks < 2 ? "checking" : allowed ? "not_received" : "not_allowed";
                result.addProperty("status", status);
                result.addProperty("service_received", decision.assistantReceived);
                result.addProperty("should_notify_user", status.equals("not_received"));
                result.addProperty("retry_after_sec", 1);
                result.addProperty("checked_at_ms", System.currentTimeMillis());
                return result;
            }
            case "/api/me/caller-route-preference": {
                Decision decision = decisionOf(userId, body);
                if (decision == null) return status(404, "unknown decision");
                decision.route = body.get("route").getAsString();
                JsonObject result = ok();
                result.addProperty("decision_id", decision.id);
                result.addProperty("route", decision.route);
                return result;
            }
            default:
                return status(404, "no such path");
        }
    }

    /** The decision named by decision_id, or else the account's latest one for caller_number. */
    private Decision decisionOf(long userId, JsonObject body) {
        Decision decision = null;
        if (body.has("decision_id")) {
            decision = decisions.get(body.get("decision_id").getAsString());
        } else if (body.has("caller_number")) {
            String phone = body.get("caller_number").getAsString();
            for (Decision candidate : decisions.values()) {
                if (candidate.phone.equals(phone) && candidate.userId == userId && (decision == null || candidate.at > decision.at)) decision = candidate;
            }
        }
        return decision != null && decision.userId == userId ? decision : null;
    }

    private static JsonObject ok() {
        JsonObject ok = new JsonObject();
        ok.addProperty("ok", true);
        return ok;
    }

    private static JsonObject status(int code, String message) {
        JsonObject result = error(message);
        result.addProperty("status_code", code);
        return result;
    }

    private static JsonObject error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("detail", message);
        return result;
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server on the given port (8080 by default) with one signed-in account, 1, until stopped. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend at " + backend.origin() + ", account 1, token " + backend.signIn(1));
    }
}
