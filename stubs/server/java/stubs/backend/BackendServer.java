// Stand-in for the app's backend, which can't be had: a small HTTP server on this machine that keeps
// its data in memory (loaded from backend-data.json beside it) and computes every answer from that data
// and the request. It also answers what the app's libraries reach: the online check and Cloudinary's
// image URLs (as the JVM's HTTP proxy), Cloudinary's upload API and Mixpanel's endpoints.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

public class BackendServer {

    public static final int PORT = 8765;
    public static final int PROXY_PORT = 8766;
    private static final String[] DAY_KEYS = {"sund", "mon", "tue", "wed", "thur", "fri", "sat"};
    private static final TimeZone SINGAPORE = TimeZone.getTimeZone("Asia/Singapore");
    private static final int SLOT_DAYS = 5;
    private static BackendServer running;

    private final ServerSocket proxy;
    private JSONObject data;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Integer> tempOffers = new HashMap<>();
    private final List<JSONObject> mixpanelEvents = Collections.synchronizedList(new ArrayList<JSONObject>());
    private int nextId = 1;

    private BackendServer() throws IOException, JSONException {
        reload();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        proxy = new ServerSocket();
        proxy.setReuseAddress(true);
        proxy.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PROXY_PORT));
        Thread proxyThread = new Thread(this::acceptProxied, "stand-in proxy");
        proxyThread.setDaemon(true);
        proxyThread.start();
    }

    /**
     * Starts the server once per class loader, from a fresh copy of the data file, and points the
     * JVM's plain-HTTP proxy at it so that the online check and the image URLs reach it.
     */
    public static synchronized BackendServer start() throws IOException, JSONException {
        if (running == null) {
            running = new BackendServer();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PROXY_PORT));
        return running;
    }

    /** Back to the data file's state: sign-ins, uploads, claims and received events are dropped. */
    public synchronized void reload() throws IOException, JSONException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        tokens.clear();
        tempOffers.clear();
        mixpanelEvents.clear();
        images.clear();
        JSONObject imageData = data.getJSONObject("images");
        for (String publicId : keys(imageData)) {
            images.put(publicId, Base64.getDecoder().decode(imageData.getString(publicId)));
        }
    }

    public List<JSONObject> getMixpanelEvents() {
        return mixpanelEvents;
    }

    public synchronized JSONObject findAppointment(String id) throws JSONException {
        return byId(data.getJSONArray("appointments"), id);
    }

    public synchronized JSONArray appointmentsOf(String userId) throws JSONException {
        JSONArray appointments = new JSONArray();
        for (JSONObject appointment : list(data.getJSONArray("appointments"))) {
            if (appointment.getString("user_id").equals(userId)) {
                appointments.put(appointment);
            }
        }
        return appointments;
    }

    public synchronized JSONObject findUserByEmail(String email) throws JSONException {
        return byKey(data.getJSONArray("users"), "email", email);
    }

    public synchronized JSONArray getCategories() throws JSONException {
        return data.getJSONArray("categories");
    }

    // ---------------------------------------------------------------- routing

    private synchronized void handle(HttpExchange exchange) throws Exception {
        URI uri = exchange.getRequestURI();
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        String path = uri.getPath().substring(1);
        Map<String, List<String>> query = parseQuery(uri.getRawQuery());
        String text = new String(body, StandardCharsets.UTF_8);

        if (path.startsWith("mixpanel/")) {
            mixpanel(exchange, path, text);
        } else if (path.startsWith("v1_1/") && path.endsWith("/image/upload")) {
            cloudinaryUpload(exchange, path.split("/")[1], body);
        } else {
            sendJson(exchange, api(method, path, query, text, exchange.getRequestHeaders().getFirst("Authorization")));
        }
    }

    private Object api(String method, String path, Map<String, List<String>> query, String body, String authorization) throws Exception {
        String[] parts = path.split("/");
        switch (method + " " + path) {
            case "POST user/search/merchants":
                return freeTextSearch(body.isEmpty() ? new JSONObject() : new JSONObject(body));
            case "GET user/search/merchants":
                return categorySearch(query);
            case "GET user/merchant/singapore":
            case "GET user/merchant":
                return storesById(query);
            case "GET user/search/promo":
                return ok(data.getJSONObject("promo"));
            case "GET admin/category":
                return data.getJSONArray("categories");
            case "GET user/search/merchantslist":
                return merchantList();
            case "GET user/search/serviceslist":
                return serviceList();
            case "POST user/login":
                return login(new JSONObject(body));
            case "POST user":
                return register(new JSONObject(body));
        }
        if (method.equals("GET") && parts.length == 4 && path.startsWith("user/merchant/singapore/")) {
            JSONObject store = byId(data.getJSONArray("stores"), parts[3]);
            return store == null ? code(404) : ok(profileStore(store));
        }

        // Everything below needs a signed-in user.
        String userId = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (userId == null) {
            return code(401);
        }
        JSONObject user = byId(data.getJSONArray("users"), userId);
        switch (method + " " + path) {
            case "GET user/appointments/history":
                return appointmentHistory(userId);
            case "GET user/credits/claimable":
                return claimableCredits(user, query);
            case "POST user/promo/code":
                return claimPromo(new JSONObject(body));
            case "GET user/appointments/slots":
                return freeSlots(query);
            case "POST user/appointments/create":
                return createAppointment(user, new JSONObject(body));
        }
        if (parts.length == 2 && parts[0].equals("user")) {
            if (!parts[1].equals(userId)) {
                return code(403);
            }
            if (method.equals("PUT")) {
                updateProfile(user, new JSONObject(body));
            }
            return ok(profile(user));
        }
        if (parts.length == 4 && parts[0].equals("user") && parts[2].equals("device") && parts[1].equals(userId)) {
            return device(user, parts[3], new JSONObject(body));
        }
        if (parts.length >= 3 && path.startsWith("user/appointment/")) {
            JSONObject appointment = byId(data.getJSONArray("appointments"), parts[2]);
            if (appointment == null || !appointment.getString("user_id").equals(userId)) {
                return code(404);
            }
            if (method.equals("GET") && parts.length == 3) {
                return ok(appointmentJson(appointment));
            }
            if (method.equals("PUT") && parts.length == 3) {
                appointment.put("isCancelled", true).put("isPending", false);
                return code(200);
            }
            if (method.equals("PUT") && parts.length == 4 && parts[3].equals("reschedule")) {
                return answerReschedule(appointment, new JSONObject(body));
            }
        }
        return code(404);
    }

    // ---------------------------------------------------------------- search

    private JSONObject freeTextSearch(JSONObject body) throws JSONException {
        String wanted = normalise(body.optString("query", ""));
        JSONArray found = new JSONArray();
        JSONArray stores = data.getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++) {
            JSONObject store = stores.getJSONObject(i);
            if (wanted.isEmpty() || searchText(store).contains(wanted)) {
                found.put(searchStore(store));
            }
        }
        return ok(found);
    }

    private String searchText(JSONObject store) throws JSONException {
        StringBuilder text = new StringBuilder(normalise(store.getString("name"))).append('|')
                .append(normalise(store.getString("description")));
        for (JSONObject group : list(store.getJSONArray("services"))) {
            text.append('|').append(normalise(group.getString("category")));
            for (JSONObject service : list(group.getJSONArray("offered_service"))) {
                text.append('|').append(normalise(service.getString("name")))
                        .append('|').append(normalise(service.getString("sub_category")));
            }
        }
        return text.toString();
    }

    private JSONObject categorySearch(Map<String, List<String>> query) throws JSONException {
        String categoryTag = first(query, "category");
        List<String> subTags = query.containsKey("subcategory") ? query.get("subcategory") : new ArrayList<String>();
        JSONObject category = byKey(data.getJSONArray("categories"), "url_tag", categoryTag);
        JSONArray found = new JSONArray();
        if (category != null) {
            List<String> subIds = new ArrayList<>();
            for (JSONObject sub : list(category.getJSONArray("subCategories"))) {
                if (subTags.contains(sub.getString("url_tag"))) {
                    subIds.add(sub.getString("id"));
                }
            }
            for (JSONObject store : list(data.getJSONArray("stores"))) {
                if (offersCategory(store, category.getString("id"), subTags.isEmpty() ? null : subIds)) {
                    found.put(searchStore(store));
                }
            }
        }
        return page(found, query);
    }

    private boolean offersCategory(JSONObject store, String categoryId, List<String> subIds) throws JSONException {
        for (JSONObject group : list(store.getJSONArray("services"))) {
            if (!group.getString("master_service_group_id").equals(categoryId)) {
                continue;
            }
            if (subIds == null) {
                return true;
            }
            for (JSONObject service : list(group.getJSONArray("offered_service"))) {
                if (subIds.contains(service.getString("sub_category_id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private JSONObject storesById(Map<String, List<String>> query) throws JSONException {
        List<String> ids = query.containsKey("store") ? query.get("store") : null;
        JSONArray found = new JSONArray();
        for (JSONObject store : list(data.getJSONArray("stores"))) {
            if (ids == null || ids.contains(store.getString("_id"))) {
                found.put(searchStore(store));
            }
        }
        return page(found, query);
    }

    private JSONObject page(JSONArray all, Map<String, List<String>> query) throws JSONException {
        int size = query.containsKey("page_size") ? Integer.parseInt(first(query, "page_size")) : Math.max(all.length(), 1);
        int number = query.containsKey("page_num") ? Integer.parseInt(first(query, "page_num")) : 1;
        JSONArray page = new JSONArray();
        for (int i = (number - 1) * size; i < Math.min(all.length(), number * size); i++) {
            page.put(all.get(i));
        }
        return ok(page).put("total_num_records", all.length()).put("page_size", size).put("page_num", number);
    }

    /** A store as search results carry it: services give their category. */
    private JSONObject searchStore(JSONObject store) throws JSONException {
        JSONObject copy = new JSONObject(store.toString());
        copy.remove("services");
        JSONArray categories = new JSONArray();
        for (JSONObject group : list(store.getJSONArray("services"))) {
            categories.put(new JSONObject().put("category", group.getString("category")));
        }
        copy.put("services", categories);
        return copy;
    }

    private JSONObject profileStore(JSONObject store) throws JSONException {
        return new JSONObject(store.toString()).put("business_info", store.getString("description"));
    }

    private JSONObject merchantList() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject store : list(data.getJSONArray("stores"))) {
            list.put(new JSONObject().put("_id", store.getString("_id"))
                    .put("url_tag_lower", store.getString("url_tag_lower")).put("name", store.getString("name")));
        }
        return ok(list);
    }

    private JSONObject serviceList() throws JSONException {
        Map<String, String> services = new LinkedHashMap<>();
        for (JSONObject store : list(data.getJSONArray("stores"))) {
            for (JSONObject group : list(store.getJSONArray("services"))) {
                for (JSONObject service : list(group.getJSONArray("offered_service"))) {
                    services.put(service.getString("name"), group.getString("category"));
                }
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> service : services.entrySet()) {
            list.put(new JSONObject().put("name", service.getKey()).put("type", service.getValue()));
        }
        return ok(list);
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject login(JSONObject body) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        String username = body.optString("username");
        JSONObject user;
        if ("facebook_access".equals(body.optString("scope"))) {
            user = byKey(users, "facebook_id", username);
        } else {
            user = byKey(users, "email", username);
            if (user != null && !user.getString("password").equals(body.optString("password"))) {
                return new JSONObject().put("error", "invalid_grant");
            }
        }
        if (user == null) {
            return new JSONObject().put("status", 5100);
        }
        String token = "tok-" + UUID.randomUUID();
        tokens.put(token, user.getString("_id"));
        return new JSONObject().put("access_token", token).put("user_id", user.getString("_id"))
                .put("phone_verified", user.getBoolean("phone_verified"))
                .put("email_verified", user.getBoolean("email_verified"))
                .put("is_temp_pass", user.getBoolean("is_temp_pass"));
    }

    private JSONObject register(JSONObject body) throws JSONException {
        for (String required : new String[]{"email", "firstname", "lastname", "phone"}) {
            if (!body.has(required)) {
                return code(400);
            }
        }
        JSONArray users = data.getJSONArray("users");
        if (byKey(users, "email", body.getString("email")) != null) {
            return code(1001);
        }
        JSONObject facebook = body.optJSONObject("facebook");
        JSONObject user = new JSONObject().put("_id", "u" + (users.length() + nextId++))
                .put("email", body.getString("email")).put("first_name", body.getString("firstname"))
                .put("last_name", body.getString("lastname")).put("phone_number", body.getString("phone"))
                .put("password", body.optString("password", UUID.randomUUID().toString()))
                .put("gender", body.optString("gender", "")).put("birthday", body.optString("birthday", ""))
                .put("picture", body.optString("profilePic", ""))
                .put("facebook_id", facebook == null ? JSONObject.NULL : facebook.getString("id"))
                .put("referred_by", body.optString("referral_id", ""))
                .put("referral_code", body.getString("firstname").toUpperCase(Locale.ROOT) + (users.length() + 1))
                .put("credits", 0).put("email_verified", false).put("phone_verified", false)
                .put("is_temp_pass", !body.has("password")).put("devices", new JSONArray());
        users.put(user);
        return ok(new JSONObject().put("_id", user.getString("_id")).put("phone_verified", false)
                .put("email_verified", false).put("is_temp_pass", user.getBoolean("is_temp_pass")));
    }

    private JSONObject profile(JSONObject user) throws JSONException {
        JSONObject profile = new JSONObject().put("_id", user.getString("_id")).put("email", user.getString("email"))
                .put("first_name", user.getString("first_name")).put("last_name", user.getString("last_name"))
                .put("phone_number", user.getString("phone_number"))
                .put("email_verified", user.getBoolean("email_verified"))
                .put("phone_verified", user.getBoolean("phone_verified"))
                .put("is_temp_pass", user.getBoolean("is_temp_pass"))
                .put("referal_code", user.isNull("referral_code") ? JSONObject.NULL : new JSONObject().put("code", user.getString("referral_code")))
                .put("gender", user.getString("gender")).put("birthday", user.getString("birthday"))
                .put("intercom_id", "ic-" + user.getString("_id"));
        if (!user.isNull("facebook_id")) {
            profile.put("facebook", new JSONObject().put("id", user.getString("facebook_id")));
        }
        return profile;
    }

    private void updateProfile(JSONObject user, JSONObject body) throws JSONException {
        String[][] fields = {{"email", "email"}, {"phone", "phone_number"}, {"firstname", "first_name"},
                {"lastname", "last_name"}, {"gender", "gender"}, {"profilePc", "picture"}};
        for (String[] field : fields) {
            if (body.has(field[0])) {
                user.put(field[1], body.getString(field[0]));
            }
        }
        if (body.has("facebook")) {
            user.put("facebook_id", body.getJSONObject("facebook").getString("id"));
        }
    }

    private JSONObject device(JSONObject user, String action, JSONObject body) throws JSONException {
        JSONArray devices = user.getJSONArray("devices");
        String token = body.getString("token");
        for (int i = devices.length() - 1; i >= 0; i--) {
            if (devices.getString(i).equals(token)) {
                devices.remove(i);
            }
        }
        if (action.equals("register")) {
            devices.put(token);
        } else if (!action.equals("unregister")) {
            return code(404);
        }
        return code(200);
    }

    // ---------------------------------------------------------------- bookings

    private JSONObject appointmentHistory(String userId) throws Exception {
        JSONArray history = new JSONArray();
        for (JSONObject appointment : list(data.getJSONArray("appointments"))) {
            if (appointment.getString("user_id").equals(userId)) {
                history.put(appointmentJson(appointment));
            }
        }
        return ok(history);
    }

    private JSONObject appointmentJson(JSONObject appointment) throws JSONException {
        JSONObject store = byId(data.getJSONArray("stores"), appointment.getString("store_id"));
        JSONObject service = offeredService(store, appointment.getString("service_id"));
        JSONObject json = new JSONObject().put("_id", appointment.getString("_id"))
                .put("start", appointment.getString("start")).put("end", appointment.getString("end"))
                .put("service", new JSONObject().put("name", service.getString("name"))
                        .put("price", service.getString("price")).put("currency", service.getString("currency"))
                        .put("service_id", appointment.getString("service_id")))
                .put("store", new JSONObject().put("name", store.getString("name")).put("store_id", store.getString("_id")));
        for (String flag : new String[]{"isCancelled", "isRescheduled", "isRejected", "isCompleted", "isPending",
                "isAccepted", "isMerchantCreated"}) {
            json.put(flag, appointment.optBoolean(flag));
        }
        if (appointment.getBoolean("isRescheduled")) {
            JSONArray slots = appointment.getJSONArray("tentative");
            json.put("tentativeTimeSlots", new JSONObject().put("timeSlot1", slots.getString(0))
                    .put("timeSlot2", slots.getString(1)).put("timeSlot3", slots.getString(2)));
        }
        if (appointment.has("promotion_id")) {
            json.put("promotion", new JSONObject().put("promotion_id", appointment.getString("promotion_id")));
        }
        if (appointment.has("credits")) {
            json.put("claim", new JSONObject().put("credits", appointment.getInt("credits")));
        }
        return json;
    }

    private JSONObject answerReschedule(JSONObject appointment, JSONObject body) throws Exception {
        if (!appointment.getBoolean("isRescheduled")) {
            return code(409);
        }
        String timeslot = body.getString("timeslot");
        if (body.getString("action").equals("accept")) {
            JSONObject store = byId(data.getJSONArray("stores"), appointment.getString("store_id"));
            long duration = offeredService(store, appointment.getString("service_id")).getLong("duration");
            appointment.put("start", timeslot).put("end", iso(parse(timeslot).getTime() + duration * 60000L))
                    .put("isAccepted", true);
        } else {
            appointment.put("isRejected", true);
        }
        appointment.put("isRescheduled", false).put("isPending", false);
        return code(200);
    }

    private JSONObject claimableCredits(JSONObject user, Map<String, List<String>> query) throws JSONException {
        int price = (int) Float.parseFloat(first(query, "service_price"));
        return ok(new JSONObject().put("maxCreditClaimable", Math.min(user.getInt("credits"), price)));
    }

    private JSONObject claimPromo(JSONObject body) throws JSONException {
        JSONObject promoCode = byKey(data.getJSONArray("promo_codes"), "code", body.optString("promo_code"));
        if (promoCode == null) {
            return code(5000);
        }
        String offerId = "tmp-" + nextId++;
        int discount = Math.min(promoCode.getInt("discount"), (int) body.getJSONObject("service").getDouble("price"));
        tempOffers.put(offerId, discount);
        return ok(new JSONObject().put("temp_offer_id", offerId).put("discountCredits", discount));
    }

    /**
     * Free slots from today to today + 5 (Singapore days): within the store's opening hours, one
     * service duration apart, not yet begun and not overlapping a live appointment of the store. A
     * slot is kept only when its UTC date is its Singapore date, as the client groups slots by the
     * device's day, and the tests' device runs in UTC.
     */
    private JSONObject freeSlots(Map<String, List<String>> query) throws Exception {
        JSONObject store = byId(data.getJSONArray("stores"), first(query, "store"));
        JSONObject service = store == null ? null : offeredService(store, first(query, "service"));
        if (service == null) {
            return code(404);
        }
        long duration = service.getLong("duration") * 60000L;
        JSONArray slots = new JSONArray();
        Calendar day = Calendar.getInstance(SINGAPORE);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        SimpleDateFormat singaporeDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        singaporeDate.setTimeZone(SINGAPORE);
        for (int d = 0; d <= SLOT_DAYS; d++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            JSONObject hours = store.getJSONObject("operating_hours").optJSONObject(DAY_KEYS[day.get(Calendar.DAY_OF_WEEK) - 1]);
            if (hours == null || !hours.optBoolean("is_open")) {
                continue;
            }
            long midnight = day.getTimeInMillis();
            for (long start = midnight + hours.getLong("hrs_open"); start + duration <= midnight + hours.getLong("hrs_close"); start += duration) {
                String text = iso(start);
                if (start > now && text.startsWith(singaporeDate.format(new Date(start))) && !booked(store, start, start + duration)) {
                    slots.put(new JSONObject().put("start", text));
                }
            }
        }
        return ok(slots);
    }

    private boolean booked(JSONObject store, long start, long end) throws Exception {
        for (JSONObject appointment : list(data.getJSONArray("appointments"))) {
            if (appointment.getString("store_id").equals(store.getString("_id"))
                    && !appointment.getBoolean("isCancelled") && !appointment.getBoolean("isRejected")
                    && parse(appointment.getString("start")).getTime() < end && parse(appointment.getString("end")).getTime() > start) {
                return true;
            }
        }
        return false;
    }

    private JSONObject createAppointment(JSONObject user, JSONObject body) throws Exception {
        JSONObject store = byId(data.getJSONArray("stores"), body.getString("store"));
        JSONObject service = store == null ? null : offeredService(store, body.getString("service"));
        if (service == null || !store.getJSONObject("merchant_team").getString("team_info").equals(body.getString("team"))) {
            return code(404);
        }
        long start = parse(body.getString("startTime")).getTime();
        long end = start + service.getLong("duration") * 60000L;
        if (booked(store, start, end)) {
            return code(409);
        }
        JSONObject appointment = new JSONObject().put("_id", "a" + (data.getJSONArray("appointments").length() + nextId++))
                .put("user_id", user.getString("_id")).put("store_id", store.getString("_id"))
                .put("service_id", body.getString("service")).put("start", iso(start)).put("end", iso(end))
                .put("isCancelled", false).put("isRescheduled", false).put("isRejected", false)
                .put("isCompleted", false).put("isPending", true).put("isAccepted", false).put("isMerchantCreated", false);
        JSONObject claim = body.optJSONObject("claim");
        if (claim != null && claim.getString("claim_type").equals("direct_promo")) {
            Integer credits = tempOffers.remove(claim.getString("temp_offer_id"));
            if (credits == null) {
                return code(5000);
            }
            appointment.put("credits", credits);
        } else if (claim != null) {
            int credits = (int) Float.parseFloat(claim.getString("credits"));
            if (credits > user.getInt("credits")) {
                return code(5000);
            }
            user.put("credits", user.getInt("credits") - credits);
            appointment.put("credits", credits);
        }
        if (body.has("promotion")) {
            appointment.put("promotion_id", body.getString("promotion"));
        }
        data.getJSONArray("appointments").put(appointment);
        return ok(appointmentJson(appointment));
    }

    private JSONObject offeredService(JSONObject store, String masterServiceId) throws JSONException {
        for (JSONObject group : list(store.getJSONArray("services"))) {
            for (JSONObject service : list(group.getJSONArray("offered_service"))) {
                if (service.getString("master_service_id").equals(masterServiceId)) {
                    return service;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- outside hosts

    /**
     * The plain-HTTP proxy: GET requests for outside hosts, in absolute form. It answers the online
     * check and serves stored images at their Cloudinary addresses.
     */
    private void acceptProxied() {
        while (!proxy.isClosed()) {
            // Unlike a real proxy, nothing is forwarded. The method and headers are read past and
            // ignored, each answer comes from outsideHost, an unknown address gets 404 with an
            // empty body, and the connection closes after one reply.
            try (Socket socket = proxy.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String requestLine = in.readLine();
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                    // headers are not needed
                }
                URI uri = URI.create(requestLine.split(" ")[1]);
                byte[] body = outsideHost(uri.getHost(), uri.getPath());
                String head = "HTTP/1.1 " + (body == null ? "404 Not Found" : "200 OK") + "\r\nContent-Length: "
                        + (body == null ? 0 : body.length) + "\r\nConnection: close\r\n\r\n";
                OutputStream out = socket.getOutputStream();
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                if (body != null) {
                    out.write(body);
                }
                out.flush();
            } catch (IOException | RuntimeException e) {
                if (!proxy.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Answers in place of the outside hosts. The two online-check hosts get the body "online"
     * instead of their pages. For a Cloudinary path, each tail of the segments after
     * /image/upload/ is tried as a stored public id. For w_100/v1/uploads/x it tries
     * w_100/v1/uploads/x, then v1/uploads/x, then uploads/x. Transformation and version segments
     * are therefore skipped and the stored bytes come back unchanged, where Cloudinary would apply
     * the transformation, and the cloud name is never checked.
     */
    private synchronized byte[] outsideHost(String host, String path) {
        if (host.equals("m.wikipedia.org") || host.equals("m.google.com")) {
            return "online".getBytes(StandardCharsets.UTF_8);
        }
        if (host.equals("res.cloudinary.com") && path.contains("/image/upload/")) {
            String[] segments = path.substring(path.indexOf("/image/upload/") + "/image/upload/".length()).split("/");
            for (int i = 0; i < segments.length; i++) {
                byte[] image = images.get(String.join("/", java.util.Arrays.copyOfRange(segments, i, segments.length)));
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * Unlike Cloudinary, which rejects unsigned or wrongly signed uploads, this ignores the
     * signature, the API key and every form field but the file part. The file is kept in memory
     * under a fresh uploads/ id, the version is fixed at 1, and secure_url repeats the plain http
     * URL where Cloudinary would give an https one.
     */
    private void cloudinaryUpload(HttpExchange exchange, String cloud, byte[] body) throws Exception {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] file = multipartFile(body, contentType.substring(contentType.indexOf("boundary=") + 9));
        if (file == null) {
            sendJson(exchange, new JSONObject().put("error", new JSONObject().put("message", "Missing file")));
            return;
        }
        String publicId = "uploads/" + UUID.randomUUID();
        images.put(publicId, file);
        String url = "http://res.cloudinary.com/" + cloud + "/image/upload/v1/" + publicId;
        sendJson(exchange, new JSONObject().put("public_id", publicId).put("version", 1).put("url", url)
                .put("secure_url", url).put("bytes", file.length));
    }

    /** The bytes of the part named "file" of a multipart body, or null. */
    private static byte[] multipartFile(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"file\"")) {
                String content = part.substring(headerEnd + 4, part.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private void mixpanel(HttpExchange exchange, String path, String body) throws Exception {
        // decide always answers with empty notification and survey lists, whatever the project has
        // set up. Any other mixpanel path is taken as an event upload: each data= field is
        // URL-decoded, base64-decoded and read as a JSON array, and its events are kept for
        // getMixpanelEvents.
        if (path.equals("mixpanel/decide")) {
            sendJson(exchange, new JSONObject().put("notifications", new JSONArray()).put("surveys", new JSONArray()));
            return;
        }
        for (String field : body.split("&")) {
            if (field.startsWith("data=")) {
                String json = new String(Base64.getDecoder().decode(URLDecoder.decode(field.substring(5), "UTF-8")), StandardCharsets.UTF_8);
                for (JSONObject event : list(new JSONArray(json))) {
                    mixpanelEvents.add(event);
                }
            }
        }
        send(exchange, 200, "text/plain", "1".getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok(Object data) throws JSONException {
        return code(200).put("data", data);
    }

    private static JSONObject code(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    private static String normalise(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    private static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static Date parse(String iso) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(iso);
    }

    private static JSONObject byId(JSONArray array, String id) throws JSONException {
        return byKey(array, "_id", id);
    }

    private static JSONObject byKey(JSONArray array, String key, String value) throws JSONException {
        for (JSONObject item : list(array)) {
            if (!item.isNull(key) && item.getString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        java.util.Iterator<String> it = object.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        return keys;
    }

    private static String first(Map<String, List<String>> query, String key) {
        return query.containsKey(key) ? query.get(key).get(0) : null;
    }

    private static Map<String, List<String>> parseQuery(String raw) throws IOException {
        Map<String, List<String>> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                    if (!query.containsKey(key)) {
                        query.put(key, new ArrayList<String>());
                    }
                    query.get(key).add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, Object json) throws IOException {
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
