// Part of the backend stand-in: the sign-up forms of events and their entries.
package com.garlanex.server;

import com.garlanex.server.Accounts.User;
import com.garlanex.server.StandInServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.garlanex.server.StandInServer.ok;
import static com.garlanex.server.StandInServer.refuse;

/**
 * A form comes from the form_data (eleform) or new_form_data (newForm) an event is saved with;
 * its id is the event id and the form id of the page ("E1001-f1"). Entries come from the form's
 * viewer page or from a test (StandInServer.addSignUp).
 */
final class Forms {

    static class Form {
        String id;
        String eventId;
        String uid;
        String title;
        boolean display = true;
        int seen; // the entries there were when the owner last listed them
        final List<String> fields = new ArrayList<>();
        final List<JsonObject> entries = new ArrayList<>();
        String datetime = Accounts.now();

        /** Whether sign-ups came after the owner last listed the entries. */
        boolean red() {
            return entries.size() > seen;
        }
    }

    private final StandInServer server;
    final Map<String, Form> forms = new LinkedHashMap<>();
    private int nextEntry = 1;

    Forms(StandInServer server) {
        this.server = server;
        server.get("app/forms/?", r -> {
            User me = server.accounts.me(r);
            String keyword = r.arg("keyword").toLowerCase(Locale.ROOT);
            List<JsonObject> list = new ArrayList<>();
            for (Form form : forms.values()) {
                if (form.uid.equals(me.uid) && (form.eventId.equals(r.arg("keyword")) || form.title.toLowerCase(Locale.ROOT).contains(keyword))) {
                    list.add(0, summary(form));
                }
            }
            return ok(StandInServer.page(list, r));
        });
        server.post("app/hideForm", r -> {
            form(server.accounts.me(r), r.arg("id")).display = false;
            return ok("删除成功", new JsonObject());
        });
        server.get("app/formData/([^/]+)", r -> ok(entries(form(server.accounts.me(r), r.group(1)), r)));
        server.post("app/formData/([^/]+)", r -> {
            Form form = form(server.accounts.me(r), r.arg("formId"));
            for (JsonObject entry : form.entries) {
                if (entry.get("id").getAsString().equals(r.group(1))) {
                    entry.addProperty("tag", r.arg("tag"));
                    return ok("修改成功", entry);
                }
            }
            throw refuse(404, "报名数据不存在");
        });
        server.post("appfs/form/([^/]+)", r -> {
            Form form = forms.get(r.group(1));
            if (form == null) {
                throw refuse(404, "表单不存在");
            }
            String[] values = new String[form.fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = r.arg("f" + (i + 1));
            }
            addEntry(form.id, values);
            return Pages.html("提交成功", "<p>" + Pages.escape(form.title) + "：报名已提交</p>");
        });
    }

    private Form form(User me, String id) {
        Form form = forms.get(id);
        if (form == null || !form.uid.equals(me.uid)) {
            throw refuse(404, "表单不存在");
        }
        return form;
    }

    List<JsonObject> ofEvent(String eventId) {
        List<JsonObject> list = new ArrayList<>();
        for (Form form : forms.values()) {
            if (form.eventId.equals(eventId)) {
                JsonObject o = summary(form);
                JsonArray fields = new JsonArray();
                form.fields.forEach(fields::add);
                o.add("fields", fields);
                list.add(o);
            }
        }
        return list;
    }

    /** Whether a form of the event has sign-ups that came after its owner last listed its entries. */
    boolean red(String eventId) {
        for (Form form : forms.values()) {
            if (form.eventId.equals(eventId) && form.red()) {
                return true;
            }
        }
        return false;
    }

    int entriesOf(String eventId) {
        int count = 0;
        for (Form form : forms.values()) {
            count += form.eventId.equals(eventId) ? form.entries.size() : 0;
        }
        return count;
    }

    /** Registers (or renews the fields of) the forms an event is saved with. */
    void register(JsonObject event, String formData, String newFormData) {
        String eventId = event.get("id").getAsString();
        for (JsonElement e : parse(formData)) {
            JsonObject f = e.getAsJsonObject();
            Form form = formOf(event, f.has("formid") ? f.get("formid").getAsString() : "", f);
            if (f.has("fields")) {
                form.fields.clear();
                for (JsonElement field : f.getAsJsonArray("fields")) {
                    form.fields.add(field.getAsJsonObject().has("name") ? field.getAsJsonObject().get("name").getAsString() : "");
                }
            }
        }
        for (JsonElement e : parse(newFormData)) {
            JsonObject f = e.getAsJsonObject();
            Form form = formOf(event, f.has("form_id") ? f.get("form_id").getAsString() : "", f);
            if (f.has("modules")) {
                form.fields.clear();
                for (JsonElement module : f.getAsJsonArray("modules")) {
                    form.fields.add(module.getAsJsonObject().get("title").getAsString());
                }
            }
        }
        if (!forms.isEmpty()) {
            System.out.println("[forms] event " + eventId + " has " + ofEvent(eventId).size() + " form(s)");
        }
    }

    private Form formOf(JsonObject event, String pageFormId, JsonObject f) {
        String eventId = event.get("id").getAsString();
        String id = eventId + "-" + (pageFormId.isEmpty() ? "form" : pageFormId);
        Form form = forms.get(id);
        if (form == null) {
            form = new Form();
            form.id = id;
            form.eventId = eventId;
            form.uid = event.get("uid").getAsString();
            forms.put(id, form);
        }
        String title = f.has("title") ? f.get("title").getAsString() : "";
        form.title = title.isEmpty() ? event.get("title").getAsString() : title;
        return form;
    }

    private static JsonArray parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new JsonArray();
        }
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    void copy(JsonObject from, JsonObject to) {
        for (Form form : new ArrayList<>(forms.values())) {
            if (form.eventId.equals(from.get("id").getAsString())) {
                Form copy = new Form();
                copy.id = to.get("id").getAsString() + form.id.substring(form.eventId.length());
                copy.eventId = to.get("id").getAsString();
                copy.uid = form.uid;
                copy.title = form.title;
                copy.fields.addAll(form.fields);
                forms.put(copy.id, copy);
            }
        }
    }

    void removeEvent(String eventId) {
        forms.values().removeIf(form -> form.eventId.equals(eventId));
    }

    String addEntry(String formId, String... values) {
        Form form = forms.get(formId);
        if (form == null) {
            throw new IllegalArgumentException("no form " + formId);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", "S" + (1000 + nextEntry++));
        entry.addProperty("form_id", form.id);
        entry.addProperty("tag", "");
        entry.addProperty("datetime", String.valueOf(System.currentTimeMillis() / 1000));
        for (int i = 0; i < values.length; i++) {
            entry.addProperty("f" + (i + 1), values[i]);
        }
        form.entries.add(entry);
        return entry.get("id").getAsString();
    }

    private JsonObject summary(Form form) {
        JsonObject o = new JsonObject();
        String today = Accounts.now().substring(0, 10);
        int todayNum = 0;
        for (JsonObject entry : form.entries) {
            todayNum += new SimpleDateFormat("yyyy-MM-dd").format(new Date(entry.get("datetime").getAsLong() * 1000)).equals(today) ? 1 : 0;
        }
        o.addProperty("form_id", form.id);
        o.addProperty("event_id", form.eventId);
        o.addProperty("title", form.title);
        o.addProperty("datetime", form.datetime);
        o.addProperty("todayNum", String.valueOf(todayNum));
        o.addProperty("totalNum", String.valueOf(form.entries.size()));
        o.addProperty("red", form.red() ? "1" : "0");
        o.addProperty("display", String.valueOf(form.display));
        return o;
    }

    /** A page of entries (type=star: starred only; key: a word in any field). */
    private JsonObject entries(Form form, Request r) {
        String key = r.arg("key").toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        int stars = 0;
        for (JsonObject entry : form.entries) {
            boolean starred = entry.get("tag").getAsString().equals("star");
            stars += starred ? 1 : 0;
            boolean match = !r.arg("type").equals("star") || starred;
            if (!key.isEmpty()) {
                boolean any = false;
                for (int i = 1; i <= form.fields.size(); i++) {
                    any |= entry.has("f" + i) && entry.get("f" + i).getAsString().toLowerCase(Locale.ROOT).contains(key);
                }
                match &= any;
            }
            if (match) {
                list.add(0, entry);
            }
        }
        JsonObject o = summary(form);
        form.seen = form.entries.size();
        o.remove("datetime");
        JsonObject page = StandInServer.page(list, r);
        for (Map.Entry<String, JsonElement> e : page.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        JsonObject setting = new JsonObject();
        for (int i = 0; i < form.fields.size(); i++) {
            setting.addProperty("f" + (i + 1), form.fields.get(i));
        }
        o.addProperty("fieldCount", form.fields.size());
        o.add("fieldSetting", setting);
        o.addProperty("tagStar", String.valueOf(stars));
        return o;
    }
}
