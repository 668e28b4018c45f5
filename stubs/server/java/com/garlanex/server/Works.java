// Part of the backend stand-in: users' events (H5 projects and posters), their images, and the OSS uploads (STS and objects).
package com.garlanex.server;

import com.garlanex.server.Accounts.User;
import com.garlanex.server.StandInServer.Request;
import com.garlanex.server.StandInServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static com.garlanex.server.StandInServer.ok;
import static com.garlanex.server.StandInServer.page;
import static com.garlanex.server.StandInServer.refuse;

/**
 * Events are kept per user. Their page JSON is not sent here: the app uploads it to "OSS", which
 * is this server too (the STS answer names it as the endpoint, bucket "oss"), and sends its key.
 */
final class Works {

    static final String BUCKET = "oss";
    private static final String[] EDITABLE = {"title", "content", "thumb", "first_img", "template_id", "json_url",
            "version", "page_width", "page_height", "industry_id", "function_id", "promote", "status", "type"};

    private final StandInServer server;
    final Map<String, JsonObject> events = new LinkedHashMap<>();
    final Map<String, byte[]> objects = new LinkedHashMap<>();
    final Map<String, String> types = new LinkedHashMap<>();
    private int nextEvent = 1;
    private int nextImage = 1;

    Works(StandInServer server) {
        this.server = server;
        server.get("api/v1/users/([^/]+)/all_events", r -> {
            JsonObject page = page(list(me(r, r.group(1)), r.arg("type")), r);
            page.add("data", page.get("dataList"));
            return ok(page);
        });
        server.post("api/v1/users/([^/]+)/events/?", r -> ok("创建成功", eventJson(create(me(r, r.group(1)), r), true)));
        server.get("api/v1/users/([^/]+)/events/([^/]+)", r -> ok(eventJson(mine(me(r, r.group(1)), r.group(2)), true)));
        server.post("api/v1/users/([^/]+)/events/([^/]+)", r -> ok("复制成功", eventJson(copy(mine(me(r, r.group(1)), r.group(2))), false)));
        server.put("api/v1/users/([^/]+)/events/([^/]+)", r -> ok("保存成功", eventJson(update(mine(me(r, r.group(1)), r.group(2)), r), false)));
        server.delete("api/v1/users/([^/]+)/events/([^/]+)", r -> ok("删除成功", eventJson(remove(mine(me(r, r.group(1)), r.group(2))), false)));
        server.get("app/event/redList", r -> {
            User me = server.accounts.me(r);
            JsonArray red = new JsonArray();
            for (JsonObject event : events.values()) {
                if (event.get("uid").getAsString().equals(me.uid) && server.forms.red(event.get("id").getAsString())) {
                    red.add(event.get("id").getAsString());
                }
            }
            return ok(red);
        });
        server.get("app/event/([^/]+)", r -> ok(eventJson(mine(server.accounts.me(r), r.group(1)), true)));
        server.delete("app/event/([^/]+)", r -> ok("删除成功", eventJson(remove(mine(server.accounts.me(r), r.group(1))), false)));
        server.put("app/v4/event/([^/]+)", r -> ok("保存成功", eventJson(update(mine(server.accounts.me(r), r.group(1)), r), false)));
        server.post("app/copyEvent/([^/]+)", r -> ok("复制成功", eventJson(copy(mine(server.accounts.me(r), r.group(1))), false)));
        server.get("app/events2/?", r -> ok(page(list(server.accounts.me(r), r.arg("type")), r)));
        server.get("app/publicEvents/?", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject event : events.values()) {
                if ("1".equals(event.get("promote").getAsString())) {
                    JsonObject o = eventJson(event, false);
                    User author = server.accounts.byUid(event.get("uid").getAsString());
                    o.addProperty("author", author.nickname);
                    o.addProperty("authorThumb", author.thumb);
                    o.add("firstImgUrl", o.get("first_img"));
                    list.add(0, o);
                }
            }
            return ok(page(list, r));
        });
        server.post("app/datastorySnapshot/([^/]+)", r -> {
            JsonObject event = mine(server.accounts.me(r), r.group(1));
            String id = event.get("id").getAsString();
            JsonObject visit = new JsonObject();
            visit.add("title", event.get("title"));
            visit.add("project_description", event.get("content"));
            visit.addProperty("report_url", server.abs("appfs/report/" + id + "?source=app"));
            visit.add("thumb", event.get("thumb"));
            visit.addProperty("qRcodeImg", server.abs("img/qr/" + id + ".png"));
            return ok(visit);
        });

        server.get("api/v1/users/([^/]+)/images", r -> {
            User me = me(r, r.group(1));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject image : me.images) {
                String folder = r.arg("folder_id");
                if (folder.isEmpty() || folder.equals("0") || folder.equals(image.get("folderId").getAsString())) {
                    list.add(0, image);
                }
            }
            return ok(page(list, r));
        });
        server.post("api/v1/users/([^/]+)/images", r -> {
            User me = me(r, r.group(1));
            String url = key(r.arg("url"));
            if (url.isEmpty()) {
                throw refuse(400, "图片地址不能为空");
            }
            JsonObject image = new JsonObject();
            image.addProperty("id", nextImage++);
            image.addProperty("url", url);
            image.addProperty("folderId", r.intArg(0, "folder_id"));
            image.addProperty("size", r.intArg(0, "size"));
            image.addProperty("datetime", Accounts.now());
            me.images.add(image);
            return ok("添加成功", image);
        });
        server.get("app/v4/resource", r -> { // the user's uploads of a type (music: what the web upload put under user/<uid>/music/)
            String folder = "user/" + server.accounts.me(r).uid + "/" + r.arg("type") + "/";
            List<JsonObject> list = new ArrayList<>();
            for (String key : objects.keySet()) {
                if (!r.arg("type").isEmpty() && key.startsWith(folder)) {
                    JsonObject resource = new JsonObject();
                    resource.addProperty("id", key);
                    resource.addProperty("name", key.substring(folder.length()));
                    list.add(resource);
                }
            }
            return ok(page(list, r));
        });

        server.get("api/v1/stss/([^/]+)", r -> ok(sts(me(r, r.group(1)))));
        // Uploads here are accepted without any check of an Authorization header or signature,
        // unlike OSS, which refuses a PUT that is not signed with valid credentials; any caller
        // can write any key under the bucket path.
        server.put(BUCKET + "/(.+)", this::putObject);
        server.get(BUCKET + "/(.+)", r -> {
            // The whole object is always returned with status 200, and a Range header is ignored,
            // unlike OSS, which answers a ranged GET with 206 and only the requested bytes.
            byte[] bytes = objects.get(r.group(1));
            if (bytes == null) {
                return ossError(404, "NoSuchKey", "The specified key does not exist.");
            }
            Response response = new Response(200, types.getOrDefault(r.group(1), "application/octet-stream"), bytes);
            response.headers.put("ETag", "\"" + Accounts.md5(new String(bytes, StandardCharsets.ISO_8859_1)) + "\"");
            return response;
        });
        server.delete(BUCKET + "/(.+)", r -> {
            String key = r.group(1);
            objects.remove(key);
            types.remove(key);
            // This stub answers a delete with 200 and an empty XML body, where OSS answers
            // DeleteObject with 204 No Content; a missing key is removed silently here, as it is
            // on OSS.
            return new Response(200, "application/xml", new byte[0]);
        });
    }

    private User me(Request r, String uid) {
        return server.accounts.me(r, uid);
    }

    // ---- events ----

    List<JsonObject> eventsOf(String uid, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject event : events.values()) {
            String eventType = event.get("type").getAsString();
            if (event.get("uid").getAsString().equals(uid)
                    && (type.isEmpty() || type.equals("all") || type.equals(eventType))) {
                list.add(0, event);
            }
        }
        return list;
    }

    private List<JsonObject> list(User me, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject event : eventsOf(me.uid, type)) {
            list.add(eventJson(event, false));
        }
        return list;
    }

    private JsonObject mine(User me, String id) {
        JsonObject event = events.get(id);
        if (event == null || !event.get("uid").getAsString().equals(me.uid)) {
            throw refuse(404, "作品不存在");
        }
        return event;
    }

    /**
     * A new event; a paid store template must be bought, or free to a member when the template
     * allows lease (code 40000 otherwise, which the app answers with its buy dialog).
     */
    JsonObject create(User me, Request r) {
        String type = r.arg("type").equals("poster") ? "poster" : "maka";
        String templateId = r.arg("template_id").replaceFirst("^@", "");
        JsonObject template = server.store.templateOrNull(templateId);
        if (template != null && Store.price(template) > 0 && !me.boughtTemplates.contains(templateId)) {
            if (!"1".equals(template.get("enable_lease").getAsString()) || !me.member(template.get("type").getAsString())) {
                throw refuse(40000, "请先购买模板");
            }
            me.leasedTemplates.add(templateId);
        }
        JsonObject event = new JsonObject();
        String id = "E" + (1000 + nextEvent++);
        event.addProperty("id", id);
        event.addProperty("uid", me.uid);
        event.addProperty("type", type);
        event.addProperty("title", r.arg("title").isEmpty() && template != null ? template.get("title").getAsString() : r.arg("title"));
        event.addProperty("content", r.arg("content"));
        event.addProperty("thumb", r.arg("thumb").isEmpty() && template != null ? server.abs(template.get("thumb").getAsString()) : r.arg("thumb"));
        event.addProperty("first_img", r.arg("first_img"));
        event.addProperty("template_id", templateId);
        event.addProperty("json_url", "");
        event.addProperty("version", 0);
        event.addProperty("page_width", r.intArg(type.equals("poster") ? 720 : 640, "page_width"));
        event.addProperty("page_height", r.intArg(type.equals("poster") ? 1280 : 1008, "page_height"));
        event.addProperty("industry_id", r.arg("industry_id"));
        event.addProperty("function_id", r.arg("function_id"));
        event.addProperty("promote", r.arg("promote").isEmpty() ? "0" : r.arg("promote"));
        event.addProperty("status", r.arg("status").isEmpty() ? "1" : r.arg("status"));
        event.addProperty("editor_version", r.arg("editor_version"));
        event.addProperty("visits", 0);
        event.addProperty("createTime", Accounts.now());
        event.addProperty("updateTime", Accounts.now());
        events.put(id, event);
        server.forms.register(event, r.arg("form_data"), r.arg("new_form_data"));
        return event;
    }

    JsonObject update(JsonObject event, Request r) {
        for (String key : EDITABLE) {
            if (r.params.containsKey(key)) {
                event.addProperty(key, key.equals("json_url") ? jsonKey(r.arg(key)) : r.arg(key));
            }
        }
        if (r.params.containsKey("version")) {
            event.addProperty("version", r.intArg(event.get("version").getAsInt(), "version"));
        }
        event.addProperty("updateTime", Accounts.now());
        server.forms.register(event, r.arg("form_data"), r.arg("new_form_data"));
        return event;
    }

    private JsonObject copy(JsonObject event) {
        JsonObject copy = event.deepCopy();
        String id = "E" + (1000 + nextEvent++);
        copy.addProperty("id", id);
        copy.addProperty("title", event.get("title").getAsString() + " 副本");
        copy.addProperty("visits", 0);
        copy.addProperty("createTime", Accounts.now());
        copy.addProperty("updateTime", Accounts.now());
        events.put(id, copy);
        server.forms.copy(event, copy);
        return copy;
    }

    private JsonObject remove(JsonObject event) {
        events.remove(event.get("id").getAsString());
        server.forms.removeEvent(event.get("id").getAsString());
        return event;
    }

    /** An event as the app reads it (MyProjectModel); withPdata adds the page JSON as "mPdata". */
    JsonObject eventJson(JsonObject event, boolean withPdata) {
        JsonObject o = event.deepCopy();
        String id = event.get("id").getAsString();
        User owner = server.accounts.byUid(event.get("uid").getAsString());
        String jsonUrl = event.get("json_url").getAsString();
        o.addProperty("json_url", jsonUrl.isEmpty() ? "" : server.abs("json/" + jsonUrl));
        o.addProperty("viewer_url", server.abs("k/" + id));
        o.addProperty("publishTime", event.get("updateTime").getAsString());
        o.addProperty("statData", event.get("visits").getAsString());
        int entries = server.forms.entriesOf(id);
        int forms = server.forms.ofEvent(id).size();
        o.addProperty("formData", String.valueOf(entries));
        o.addProperty("hasForm", forms > 0 ? 1 : 0);
        o.addProperty("formNum", String.valueOf(forms));
        o.addProperty("red", server.forms.red(id) ? "1" : "0");
        String templateId = event.get("template_id").getAsString();
        JsonObject template = server.store.templateOrNull(templateId);
        boolean bought = owner.boughtTemplates.contains(templateId);
        boolean editable = template == null || Store.price(template) == 0 || bought
                || ("1".equals(template.get("enable_lease").getAsString()) && owner.member(template.get("type").getAsString()));
        o.addProperty("enable_edit", editable ? 1 : 0);
        o.addProperty("enable_lease", template == null ? "0" : template.get("enable_lease").getAsString());
        o.addProperty("is_buyed_template", bought ? "1" : "0");
        if (withPdata && !jsonUrl.isEmpty() && objects.containsKey(jsonUrl)) {
            JsonObject root = JsonParser.parseString(new String(objects.get(jsonUrl), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement data = root.getAsJsonObject("data");
            if (data != null && data.getAsJsonObject().has("pdata")) {
                o.addProperty("mPdata", data.getAsJsonObject().get("pdata").toString());
            }
        }
        return o;
    }

    /** The object key of a URL on this server (img/..., json/..., oss/...), or the value as sent. */
    String key(String url) {
        String base = server.baseUrl();
        String key = url.startsWith(base) ? url.substring(base.length()) : url;
        return key.replaceFirst("^(img|json|font|" + BUCKET + ")/", "").replaceFirst("^/", "").replaceFirst("[@?].*$", "");
    }

    private String jsonKey(String url) {
        return url.isEmpty() ? "" : key(url);
    }

    // ---- OSS ----

    private JsonObject sts(User me) {
        String root = "user/" + me.uid;
        JsonObject config = new JsonObject();
        config.addProperty("hostId", server.baseUrl().replaceFirst("/$", ""));
        config.addProperty("bucket", BUCKET);
        config.addProperty("uploadPath", root + "/");
        config.addProperty("uploadTemplatePath", root + "/template");
        config.addProperty("uploadEventPath", root + "/event");
        config.addProperty("uploadMusicPath", root + "/music");
        config.addProperty("uploadImagesPath", root + "/images");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject credentials = new JsonObject();
        // The credentials are not issued temporary keys as STS issues them: the secret and token
        // are MD5 values of the user's uid and token, so every call for the same user returns the
        // same pair, and no route here ever checks them.
        credentials.addProperty("AccessKeyId", "STS.stand-in." + me.uid);
        credentials.addProperty("AccessKeySecret", Accounts.md5(me.uid + me.token));
        credentials.addProperty("SecurityToken", Accounts.md5("sts" + me.token));
        credentials.addProperty("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L)));
        JsonObject user = new JsonObject();
        user.addProperty("AssumedRoleId", "stand-in:" + me.uid);
        user.addProperty("Arn", "acs:ram::stand-in:role/upload/" + me.uid);
        JsonObject token = new JsonObject();
        token.addProperty("RequestId", "sts-" + System.nanoTime());
        token.add("AssumedRoleUser", user);
        token.add("Credentials", credentials);
        config.add("token", token);
        return config;
    }

    /** PUT of an object (or a copy, with x-oss-copy-source). */
    private Response putObject(Request r) {
        String key = r.group(1);
        String source = r.headers.get("x-oss-copy-source");
        byte[] bytes = r.bytes;
        String type = r.headers.getOrDefault("content-type", "application/octet-stream");
        if (source != null) {
            String from = StandInServer.decode(source).replaceFirst("^/?" + BUCKET + "/", "");
            bytes = objects.get(from);
            if (bytes == null) {
                return ossError(404, "NoSuchKey", "The specified key does not exist.");
            }
            type = types.getOrDefault(from, type);
        }
        objects.put(key, bytes);
        types.put(key, type);
        System.out.println("[oss] stored " + key + " (" + bytes.length + " bytes)");
        String etag = "\"" + Accounts.md5(new String(bytes, StandardCharsets.ISO_8859_1)).toUpperCase() + "\"";
        Response response;
        if (source != null) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            response = StandInServer.text("application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CopyObjectResult><LastModified>"
                    + iso.format(new Date()) + "</LastModified><ETag>" + etag + "</ETag></CopyObjectResult>");
        } else {
            response = new Response(200, "application/xml", new byte[0]);
        }
        response.headers.put("ETag", etag);
        response.headers.put("x-oss-request-id", "req-" + System.nanoTime());
        return response;
    }

    private static Response ossError(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>req-" + System.nanoTime() + "</RequestId><HostId>stand-in</HostId></Error>";
        Response response = new Response(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
        response.headers.put("x-oss-request-id", "req-" + System.nanoTime());
        return response;
    }
}
