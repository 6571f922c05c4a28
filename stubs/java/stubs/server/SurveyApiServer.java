// Stands in for the survey SDK's API server (the host that ApiKt.getBaseUrl names): a small working
// server on 127.0.0.1 for the ten POST endpoints mobile-sdk/v1/{projectId}/... that
// RefinerApiImpl calls. It issues and checks bearer tokens, keeps contacts, sessions, events, form
// views and answers in memory, and answers with the forms it is given when a request matches one.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Routes every request under mobile-sdk/v1 by project id and endpoint. identify-user creates or
 * updates a contact and issues a fresh token. Every other endpoint first resolves the bearer token
 * to a contact of the same project and answers 401 otherwise. Track calls answer with the first
 * matching form not yet served to that contact, and show-form can force a repeat. Form-view calls
 * record views, submissions and dismissals against one shared map of views.
 */
public final class SurveyApiServer {

    public static final class Form {
        public final String uuid, triggerEvent, triggerScreen;
        public final JsonObject config;
        public String component = "FormComponent";
        public String styles = "";
        public long onScreenDelay = 0;
        public boolean backdropClose = true;
        Form(String uuid, JsonObject config, String triggerEvent, String triggerScreen) {
            this.uuid = uuid;
            this.config = config;
            this.triggerEvent = triggerEvent;
            this.triggerScreen = triggerScreen;
        }
    }

    public static final class Contact {
        public final String projectId, id;
        public final JsonObject attributes = new JsonObject();
        public String locale, signature;
        Contact(String projectId, String id) {
            this.projectId = projectId;
            this.id = id;
        }
    }

    /** A ping, start-session, track-event or track-screen call; name is its event or screen name. */
    public static final class Event {
        public final String type, contactId, name;
        public final JsonObject body;
        Event(String type, String contactId, String name, JsonObject body) {
            this.type = type;
            this.contactId = contactId;
            this.name = name;
            this.body = body;
        }
    }

    public static final class FormView {
        public final String uuid, formUuid, contactId;
        public final List<JsonObject> submissions = new ArrayList<>();
        public boolean dismissed;
        FormView(String formUuid, String contactId) {
            this.uuid = UUID.randomUUID().toString();
            this.formUuid = formUuid;
            this.contactId = contactId;
        }
    }

    private static final String PREFIX = "/mobile-sdk/v1/";

    private final HttpServer server;
    private final Map<String, Form> forms = new LinkedHashMap<>();
    private final Map<String, Contact> contacts = new LinkedHashMap<>();   // projectId/contactId
    private final Map<String, Contact> tokens = new HashMap<>();
    private final Map<String, FormView> views = new LinkedHashMap<>();
    private final Set<String> served = new HashSet<>();                  // contact key | form uuid
    private final List<Event> events = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();

    private SurveyApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                respond(ex, 400, message("Bad request: " + e.getMessage()));
            }
        });
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static SurveyApiServer start(int port) throws IOException {
        SurveyApiServer api = new SurveyApiServer(port);
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:PORT", the base URL; the SDK appends mobile-sdk/v1/{projectId}/{endpoint}. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * A form to serve: shown on a track-event named triggerEvent, a track-screen named
     * triggerScreen (either may be null) or a show-form of its uuid. The returned Form's component,
     * styles, onScreenDelay and backdropClose may be changed before it is served.
     */
    public synchronized Form addForm(String uuid, String configJson, String triggerEvent, String triggerScreen) {
        Form form = new Form(uuid, JsonParser.parseString(configJson).getAsJsonObject(), triggerEvent, triggerScreen);
        forms.put(uuid, form);
        return form;
    }

    public synchronized List<Contact> contacts() { return new ArrayList<>(contacts.values()); }
    public synchronized Contact contact(String projectId, String contactId) { return contacts.get(projectId + "/" + contactId); }
    public synchronized List<Event> events() { return new ArrayList<>(events); }
    public synchronized List<FormView> formViews() { return new ArrayList<>(views.values()); }
    /** The submit-form and partial-submit-form bodies kept under a form view, in order. */
    public synchronized List<JsonObject> submissions(String formViewUuid) {
        FormView view = views.get(formViewUuid);
        return view == null ? new ArrayList<>() : new ArrayList<>(view.submissions);
    }
    /** The uuids of the form views that were dismissed. */
    public synchronized List<String> dismissed() {
        List<String> list = new ArrayList<>();
        for (FormView view : views.values()) if (view.dismissed) list.add(view.uuid);
        return list;
    }
    /** The endpoints called, in order ("identify-user", "track-event", ...), with or without a valid token. */
    public synchronized List<String> calls() { return new ArrayList<>(calls); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        if (parts.length != 2) {
            respond(ex, 404, message("Not found"));
            return;
        }
        String projectId = parts[0], endpoint = parts[1];
        calls.add(endpoint);
        JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (endpoint.equals("identify-user")) {
            respond(ex, 200, identify(projectId, body).toString());
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Contact contact = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (contact == null || !contact.projectId.equals(projectId)) {
            respond(ex, 401, message("Unauthenticated."));
            return;
        }
        JsonObject out = new JsonObject();
        switch (endpoint) {
            case "ping":
            case "start-session":
                events.add(new Event(endpoint, contact.id, str(body, "screenName"), body));
                break;
            case "track-event":
            case "track-screen": {
                boolean isEvent = endpoint.equals("track-event");
                String name = str(body, isEvent ? "eventName" : "screenName");
                events.add(new Event(endpoint, contact.id, name, body));
                for (Form form : forms.values()) {
                    if (name != null && name.equals(isEvent ? form.triggerEvent : form.triggerScreen)
                            && serve(contact, form, false, out)) {
                        break;
                    }
                }
                break;
            }
            case "show-form": {
                Form form = forms.get(str(body, "formUuid"));
                if (form != null) serve(contact, form, Boolean.TRUE.equals(bool(body, "forceFormView")), out);
                break;
            }
            case "mark-form-as-shown": {
                FormView view = new FormView(str(body, "formUuid"), contact.id);
                views.put(view.uuid, view);
                out.addProperty("formViewUuid", view.uuid);
                break;
            }
            case "submit-form":
            case "partial-submit-form":
            case "dismiss-form": {
                FormView view = viewFor(contact, body);
                if (endpoint.equals("dismiss-form")) {
                    view.dismissed = true;
                } else {
                    view.submissions.add(body);
                    JsonElement attributes = field(body, "contactAttributes");
                    if (attributes != null && attributes.isJsonObject()) merge(contact.attributes, attributes.getAsJsonObject());
                }
                out.addProperty("formViewUuid", view.uuid);
                break;
            }
            default:
                respond(ex, 404, message("Not found"));
                return;
        }
        respond(ex, 200, out.toString());
    }

    private JsonObject identify(String projectId, JsonObject body) {
        String id = str(body, "contactRemoteId");
        Contact contact = contacts.computeIfAbsent(projectId + "/" + id, k -> new Contact(projectId, id));
        JsonElement attributes = field(body, "contactAttributes");
        if (attributes != null && attributes.isJsonObject()) merge(contact.attributes, attributes.getAsJsonObject());
        if (str(body, "locale") != null) contact.locale = str(body, "locale");
        contact.signature = str(body, "contactRemoteIdSignature");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, contact);
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        return out;
    }

    /** Puts the form into out unless this contact was already served it (and force is false). */
    private boolean serve(Contact contact, Form form, boolean force, JsonObject out) {
        if (!served.add(contact.projectId + "/" + contact.id + "|" + form.uuid) && !force) return false;
        JsonObject componentData = new JsonObject();
        componentData.addProperty("uuid", form.uuid);
        componentData.add("config", form.config);
        out.addProperty("component", form.component);
        out.add("componentData", componentData);
        out.addProperty("styles", form.styles);
        out.addProperty("onScreenDelay", form.onScreenDelay);
        out.addProperty("backdropClose", form.backdropClose);
        return true;
    }

    /** The view named by formViewUuid, else this contact's latest view of the form, else a new one. */
    private FormView viewFor(Contact contact, JsonObject body) {
        FormView view = views.get(String.valueOf(str(body, "formViewUuid")));
        if (view != null) return view;
        String formUuid = str(body, "formUuid");
        for (FormView v : views.values()) {
            if (v.contactId.equals(contact.id) && v.formUuid != null && v.formUuid.equals(formUuid)) view = v;
        }
        if (view == null) {
            view = new FormView(formUuid, contact.id);
            views.put(view.uuid, view);
        }
        return view;
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
    }

    /** A request field by its name, or null where it is missing or null. */
    private static JsonElement field(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = field(o, name);
        return e == null ? null : e.getAsString();
    }

    private static Boolean bool(JsonObject o, String name) {
        JsonElement e = field(o, name);
        return e == null ? null : e.getAsBoolean();
    }

    private static String message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o.toString();
    }

    private static void respond(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
