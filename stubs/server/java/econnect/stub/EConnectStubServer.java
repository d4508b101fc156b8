/*
 * Stand-in for the carrier's eConnect API server, which can't be had here.
 *
 * A small HTTP server on the JDK's com.sun.net.httpserver, listening on 127.0.0.1 only. It answers
 * every endpoint the app calls (see application.helper.eConnectAPIEndPoint) with the JSON fields
 * the app reads, keeps its state in memory and changes it as the calls ask. The state is loaded
 * from a seed file of SIMs (stubs/server/sims.json) each time an instance is made, so a test can
 * start again from a clean state. A refusal is an HTTP 4xx answer with the body
 * {"code": "<short code>", "user_message": "<text for the user>"}.
 */
package econnect.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class EConnectStubServer {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter YYYYMMDD = DateTimeFormatter.BASIC_ISO_DATE;

    // Seed date fields given as day offsets from today, turned into yyyy-MM-dd at load time.
    private static final String[] DATE_FIELDS = {"expiry_date", "topup_expired_at", "activate_expiry_date",
            "activate_plan_date", "unused_terminate_plan_date"};

    // Login answer fields copied as they are from the SIM record.
    private static final String[] LOGIN_FIELDS = {"imsi", "plan_name", "is_auto_activation",
            "is_activated", "is_deactivated", "is_terminated", "capacity", "additional_capacity", "topup_group",
            "service_started_at", "used_up_terminate_period", "activate_expiry_date", "activate_plan_date",
            "unused_terminate_plan_date", "is_wait_customer_info", "is_wait_topup", "is_wait_activate_plan",
            "is_wait_activation", "default_notification_size", "default_notification_size_pre",
            "custom_notification_size_daily", "custom_notification_size_total"};

    private static final Set<String> PATHS = new HashSet<>(Arrays.asList("/check_sim", "/login", "/data_usage",
            "/get_notifications", "/get_customer", "/checkout", "/top_up", "/refill", "/reestablish_session",
            "/register_customer", "/register_activate_schedule", "/notifications/push", "/activate", "/terminate",
            "/set_custom_notifications", "/unset_custom_notifications"));

    private final int port;
    private final Map<String, JsonObject> sims = new LinkedHashMap<>(); // live SIM records by MSISDN
    private final JsonArray commonNotifications;
    // Session tokens to the MSISDN they were issued for. Every token a login gives stays valid
    // (until the SIM is terminated): some screens log in again without taking the new token.
    private final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private boolean checkoutPaid = false;
    private int counter = 0;

    /**
     * A refused call, answered with an HTTP error status and {"code", "user_message"}.
     */
    private static class Refusal extends RuntimeException {
        final int status;
        final String code;

        Refusal(int status, String code, String userMessage) {
            super(userMessage);
            this.status = status;
            this.code = code;
        }
    }

    public EConnectStubServer(int port, Path seedFile) {
        this.port = port;
        JsonObject seed;
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LocalDate today = LocalDate.now();
        JsonObject plans = seed.getAsJsonObject("plans");
        commonNotifications = seed.getAsJsonArray("common_notifications");
        toUnixTimes(commonNotifications, today);
        for (JsonElement element : seed.getAsJsonArray("sims")) {
            JsonObject sim = element.getAsJsonObject();
            for (String field : DATE_FIELDS) {
                sim.add(field, offsetDate(sim.get(field), today));
            }
            sim.addProperty("service_started_at",
                    today.plusDays(sim.get("service_started_at").getAsInt()).atTime(9, 0).format(DATE_TIME));
            sim.add("available_plans", plans.get(sim.get("available_plans").getAsString()));
            sim.add("refills", plans.get(sim.get("refills").getAsString()));
            for (JsonElement history : sim.getAsJsonArray("history")) {
                JsonObject entry = history.getAsJsonObject();
                entry.add("start_date", offsetDate(entry.get("start_date"), today));
            }
            // The usage list (MB, oldest first, the last one today) becomes {"yyyy-MM-dd": MB}.
            JsonArray list = sim.getAsJsonArray("usage");
            JsonObject usage = new JsonObject();
            for (int i = 0; i < list.size(); i++) {
                usage.add(today.minusDays(list.size() - 1 - i).toString(), list.get(i));
            }
            sim.add("usage", usage);
            toUnixTimes(sim.getAsJsonArray("notifications"), today);
            sims.put(sim.get("msisdn").getAsString(), sim);
        }
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Billing stand-in: CHECKOUT is refused as unpaid unless a test sets it paid.
     */
    public synchronized void setCheckoutPaid(boolean paid) {
        checkoutPaid = paid;
    }

    /**
     * The live record of a SIM (null if unknown), for tests to read its state.
     */
    public synchronized JsonObject sim(String msisdn) {
        return sims.get(msisdn);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/sims.json");
        new EConnectStubServer(port, seed).start();
        System.out.println("eConnect stand-in server listening on http://127.0.0.1:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(), form(exchange));
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = refusal(refusal.code, refusal.getMessage());
        } catch (NumberFormatException | DateTimeParseException e) {
            status = 400;
            answer = refusal("bad_request", "The request could not be understood.");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String path, Headers headers, Map<String, String> form) {
        if (!PATHS.contains(path) && !path.matches("/data_usage/\\d{8}/\\d{8}")) {
            throw new Refusal(404, "not_found", "This function is not available.");
        }
        if (path.equals("/check_sim")) {
            return object("serial", known(headers.getFirst("x-econnect-api-msisdn")).get("serial"));
        }
        if (path.equals("/login")) {
            return login(headers);
        }
        // The start screen asks for notices before any login, without a session: it gets the
        // common notices only.
        String imsi = headers.getFirst("x-econnect-api-imsi");
        if (path.equals("/get_notifications") && (imsi == null || imsi.isEmpty())) {
            return object("notifications", commonNotifications);
        }
        JsonObject sim = session(imsi, headers.getFirst("x-econnect-api-token"));
        JsonObject answer = object("result", new JsonPrimitive(true));
        switch (path) {
            case "/data_usage":
                return usageSummary(sim);
            case "/get_notifications":
                JsonArray notifications = sim.getAsJsonArray("notifications").deepCopy();
                notifications.addAll(commonNotifications);
                return object("notifications", notifications);
            case "/get_customer":
                JsonObject payer = object("customer_name", sim.get("customer_name"));
                payer.add("customer_email", sim.get("customer_email"));
                return object("payer", payer);
            case "/checkout":
                if (!checkoutPaid) {
                    throw new Refusal(402, "payment_required", "The payment was not completed. Please check your card and try again.");
                }
                answer = object("transaction_id", new JsonPrimitive("txn_" + (++counter)));
                answer.addProperty("payer_id", "payer_" + sim.get("imsi").getAsString());
                return answer;
            case "/top_up":
                return topUp(sim, param(form, "plan_id"), false);
            case "/refill":
                return topUp(sim, param(form, "plan_id"), true);
            case "/register_customer":
                sim.addProperty("customer_name", param(form, "customer_name"));
                sim.addProperty("customer_email", param(form, "customer_email"));
                sim.addProperty("is_wait_customer_info", false);
                break;
            case "/register_activate_schedule":
                schedule(sim, form.get("activate_date"));
                answer.addProperty("reestablish_session", false);
                break;
            case "/notifications/push":
                sim.addProperty("push_token", param(form, "push_token"));
                break;
            case "/activate":
                activate(sim);
                // Activation changes what the line may use at once, as a top-up of an activated SIM does.
                answer.addProperty("reestablish_session", true);
                break;
            case "/terminate":
                sim.addProperty("is_terminated", true);
                sessions.values().removeIf(sim.get("msisdn").getAsString()::equals);
                break;
            case "/set_custom_notifications":
                int daily = Integer.parseInt(param(form, "daily"));
                sim.addProperty("custom_notification_size_total", Integer.parseInt(param(form, "total")));
                sim.addProperty("custom_notification_size_daily", daily);
                break;
            case "/unset_custom_notifications":
                if (Boolean.parseBoolean(form.get("daily"))) {
                    sim.addProperty("custom_notification_size_daily", 0);
                }
                if (Boolean.parseBoolean(form.get("total"))) {
                    sim.addProperty("custom_notification_size_total", 0);
                }
                break;
            case "/reestablish_session":
                // Counted on the record, so a test can see that the session was re-established.
                sim.addProperty("sessions_reestablished", sim.has("sessions_reestablished")
                        ? sim.get("sessions_reestablished").getAsInt() + 1 : 1);
                break;
            default: // "/data_usage/{from}/{to}"
                return usageRange(sim, path.split("/"));
        }
        return answer;
    }

    private JsonObject known(String msisdn) {
        JsonObject sim = msisdn == null ? null : sims.get(msisdn);
        if (sim == null) {
            throw new Refusal(404, "sim_not_found", "This phone number is not registered as an eConnect SIM.");
        }
        return sim;
    }

    private JsonObject login(Headers headers) {
        JsonObject sim = known(headers.getFirst("x-econnect-api-msisdn"));
        if (!sim.get("serial").getAsString().equals(headers.getFirst("x-econnect-api-usim-id"))) {
            throw new Refusal(401, "serial_mismatch", "The serial number does not match this phone number.");
        }
        if (sim.get("is_terminated").getAsBoolean()) {
            throw new Refusal(403, "sim_terminated", "This SIM has been terminated.");
        }
        String token = new BigInteger(130, random).toString(32);
        sessions.put(token, sim.get("msisdn").getAsString());

        JsonObject answer = new JsonObject();
        for (String field : LOGIN_FIELDS) {
            answer.add(field, sim.get(field));
        }
        answer.addProperty("token", token);
        JsonObject sims = new JsonObject();
        sims.add("is_speed_limit", sim.get("is_speed_limit"));
        sims.add("expiry_date", dmy(sim.get("expiry_date")));
        JsonElement deadline = dmy(sim.get("topup_expired_at"));
        sims.add("topup_expired_at", deadline.isJsonNull() ? new JsonPrimitive("-") : deadline);
        sims.add("use_status", sim.get("use_status"));
        sims.add("available_plans", byId(sim.getAsJsonArray("available_plans")));
        sims.add("refills", byId(sim.getAsJsonArray("refills")));
        answer.add("sims", sims);
        JsonObject history = byId(sim.getAsJsonArray("history"));
        for (Map.Entry<String, JsonElement> entry : history.entrySet()) {
            JsonObject item = entry.getValue().getAsJsonObject();
            item.add("start_date", dmy(item.get("start_date")));
        }
        answer.add("history", history);
        return answer;
    }

    private JsonObject session(String imsi, String token) {
        JsonObject sim = token == null ? null : sims.get(sessions.get(token));
        if (sim != null && sim.get("imsi").getAsString().equals(imsi)) {
            return sim;
        }
        throw new Refusal(401, "invalid_session", "Your session has expired. Please log in again.");
    }

    private JsonObject usageSummary(JsonObject sim) {
        JsonObject usage = sim.getAsJsonObject("usage");
        double total = 0;
        for (Map.Entry<String, JsonElement> entry : usage.entrySet()) {
            total += entry.getValue().getAsDouble();
        }
        String today = LocalDate.now().toString();
        double capacity = sim.get("capacity").getAsInt() + sim.get("additional_capacity").getAsInt();
        JsonObject answer = new JsonObject();
        answer.addProperty("today", usage.has(today) ? usage.get(today).getAsDouble() : 0);
        answer.addProperty("total", Math.round(total * 10) / 10.0);
        answer.addProperty("remaining", Math.max(0, Math.round((capacity - total) * 10) / 10.0));
        return answer;
    }

    /**
     * parts: "", "data_usage", from, to (yyyyMMdd). The days in the range that have usage, oldest
     * first.
     */
    private JsonObject usageRange(JsonObject sim, String[] parts) {
        JsonObject usage = sim.getAsJsonObject("usage");
        JsonObject range = new JsonObject();
        LocalDate to = LocalDate.parse(parts[3], YYYYMMDD);
        for (LocalDate day = LocalDate.parse(parts[2], YYYYMMDD); !day.isAfter(to); day = day.plusDays(1)) {
            if (usage.has(day.toString())) {
                range.add(day.toString(), usage.get(day.toString()));
            }
        }
        return object("range", range);
    }

    /**
     * TOP_UP and REFILL: the plan (from available_plans) or refill (from refills) is recorded in
     * the history and takes effect on the SIM's capacity and expiry date.
     */
    private JsonObject topUp(JsonObject sim, String planId, boolean refill) {
        JsonObject plan = byId(sim.getAsJsonArray(refill ? "refills" : "available_plans")).getAsJsonObject(planId);
        if (plan == null) {
            throw new Refusal(400, "unknown_plan", "This plan is not available for your SIM.");
        }
        boolean activated = sim.get("is_activated").getAsBoolean();
        // Kept simple: the line's data session must be re-established when what it may use changes
        // at once, that is a refill of a used-up SIM or a top-up of an activated SIM. A SIM not yet
        // in service, or a refill on top of remaining data, changes nothing on the live session.
        boolean reestablish = refill ? sim.get("is_deactivated").getAsBoolean() : activated;

        LocalDate expiry = LocalDate.now().plusDays(plan.get("period").getAsInt());
        JsonArray history = sim.getAsJsonArray("history");
        if (refill) {
            sim.addProperty("additional_capacity", sim.get("additional_capacity").getAsInt() + plan.get("capacity").getAsInt());
            // A refill does not shorten the plan's expiry date.
            if (!sim.get("expiry_date").isJsonNull() && LocalDate.parse(sim.get("expiry_date").getAsString()).isAfter(expiry)) {
                expiry = LocalDate.parse(sim.get("expiry_date").getAsString());
            }
        } else {
            sim.addProperty("capacity", plan.get("capacity").getAsInt());
            sim.addProperty("plan_name", plan.get("name").getAsString());
            // On an activated SIM the new plan replaces the one in use.
            for (JsonElement entry : history) {
                if (activated && entry.getAsJsonObject().get("status_name").getAsString().equals("In Usage")) {
                    entry.getAsJsonObject().addProperty("status_name", "Used Up");
                }
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", history.size() + 1);
        entry.addProperty("plan_name", plan.get("name").getAsString());
        entry.addProperty("start_date", LocalDate.now().toString());
        // A plan bought before activation waits for it.
        entry.addProperty("status_name", activated ? "In Usage" : "Pending");
        history.add(entry);

        sim.addProperty("expiry_date", expiry.toString());
        sim.addProperty("is_deactivated", false);
        sim.addProperty("is_speed_limit", false);
        sim.addProperty("is_wait_topup", false);
        sim.addProperty("is_wait_activate_plan", false);
        // A blank SIM that has an activation date set now waits for that date.
        if (!activated && !sim.get("activate_plan_date").isJsonNull()) {
            sim.addProperty("is_wait_activation", true);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("order_number", String.format("EC%08d", ++counter));
        answer.addProperty("reestablish_session", reestablish);
        return answer;
    }

    /**
     * The app sends the chosen activation date as yyyy-MM-dd; for "right now" it sends no schedule
     * and calls ACTIVATE instead. An empty date here clears the schedule, so the SIM may be
     * activated at once.
     */
    private void schedule(JsonObject sim, String date) {
        if (date == null || date.isEmpty()) {
            sim.add("activate_plan_date", JsonNull.INSTANCE);
            sim.addProperty("is_wait_activation", false);
            return;
        }
        sim.addProperty("activate_plan_date", LocalDate.parse(date).toString());
        // A SIM already topped up waits for the date; a blank one waits for its top-up first.
        if (!sim.get("is_activated").getAsBoolean() && !sim.get("is_wait_topup").getAsBoolean()) {
            sim.addProperty("is_wait_activation", true);
        }
    }

    private void activate(JsonObject sim) {
        sim.addProperty("is_activated", true);
        sim.addProperty("is_wait_activation", false);
        sim.addProperty("is_wait_activate_plan", false);
        sim.addProperty("service_started_at", LocalDateTime.now().format(DATE_TIME));
        // The plan runs from activation for the period of the SIM's plan.
        for (JsonElement plan : sim.getAsJsonArray("available_plans")) {
            if (plan.getAsJsonObject().get("name").equals(sim.get("plan_name"))) {
                sim.addProperty("expiry_date", LocalDate.now().plusDays(plan.getAsJsonObject().get("period").getAsInt()).toString());
            }
        }
        for (JsonElement entry : sim.getAsJsonArray("history")) {
            if (entry.getAsJsonObject().get("status_name").getAsString().equals("Pending")) {
                entry.getAsJsonObject().addProperty("status_name", "In Usage");
            }
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            form.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String param(Map<String, String> form, String name) {
        String value = form.get(name);
        if (value == null) {
            throw new Refusal(400, "bad_request", "The request could not be understood.");
        }
        return value;
    }

    private static JsonObject object(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private static JsonObject refusal(String code, String userMessage) {
        JsonObject answer = object("code", new JsonPrimitive(code));
        answer.addProperty("user_message", userMessage);
        return answer;
    }

    /**
     * A list of objects with an "id" as an object keyed by that id, in list order (copies).
     */
    private static JsonObject byId(JsonArray list) {
        JsonObject object = new JsonObject();
        for (JsonElement element : list) {
            object.add(element.getAsJsonObject().get("id").getAsString(), element.deepCopy());
        }
        return object;
    }

    /**
     * A seed day offset (a number) as yyyy-MM-dd; null stays null.
     */
    private static JsonElement offsetDate(JsonElement offset, LocalDate today) {
        if (offset == null || offset.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        return new JsonPrimitive(today.plusDays(offset.getAsInt()).toString());
    }

    /**
     * yyyy-MM-dd as dd/MM/yyyy; null stays null.
     */
    private static JsonElement dmy(JsonElement date) {
        if (date == null || date.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        return new JsonPrimitive(LocalDate.parse(date.getAsString()).format(DMY));
    }

    /**
     * Seed notifications give created_at_unix as a day offset; the answer wants UNIX seconds as a
     * string.
     */
    private static void toUnixTimes(JsonArray notifications, LocalDate today) {
        for (JsonElement element : notifications) {
            JsonObject notification = element.getAsJsonObject();
            long seconds = today.plusDays(notification.get("created_at_unix").getAsInt()).atTime(9, 0)
                    .atZone(ZoneId.systemDefault()).toEpochSecond();
            notification.addProperty("created_at_unix", String.valueOf(seconds));
        }
    }
}
