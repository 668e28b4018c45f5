// Part of the backend stand-in: the catalogue (store, templates, designers, fonts, pictures, music, page templates).
package com.garlanex.server;

import com.garlanex.server.Accounts.User;
import com.garlanex.server.StandInServer.Request;
import com.garlanex.server.StandInServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.garlanex.server.StandInServer.ok;
import static com.garlanex.server.StandInServer.page;
import static com.garlanex.server.StandInServer.refuse;

/**
 * Everything here is read from catalogue.json; what a user owns (mIsBuy, isOwn, favourite) comes
 * from the signed-in user, if any.
 */
final class Store {

    private final StandInServer server;
    private final JsonObject cat;

    Store(StandInServer server) {
        this.server = server;
        this.cat = server.catalogue;
        server.get("app/commonCategories/?", r -> ok(page(list("categories"), r)));
        server.get("app/specialCategories/?", r -> ok(page(list("special_categories"), r)));
        server.get("app/tagCategories/?", r -> ok(cat.get("tag_categories")));
        server.get("api/v1/recommended_tags", r -> ok(cat.getAsJsonObject("tag_categories").get("functionTags")));
        server.get("api/v1/store_tags", r -> ok(cat.getAsJsonObject("store_tags").get(
                r.arg("template_type").equals("poster") ? "poster" : "maka")));
        server.get("api/v1/stores/1/banners", r -> ok(banners(r.arg("group_id"), r.arg("style").isEmpty() ? "banner" : r.arg("style"))));
        server.get("app/v2/banners", r -> ok(page(toList(banners("", "banner")), r)));
        server.get("api/v1/stores/1/topics", r -> ok(topics(r)));
        server.get("api/v1/stores/1/hot_keywords", r -> ok(cat.get("hot_keywords")));
        server.get("api/v1/template_sets/([^/]+)", r -> ok(page(typed(setTemplates(r.group(1)), r), r)));
        server.get("api/v1/shelves/([^/]+)", r -> ok(page(typed(byDesigner(r.group(1)), r), r)));
        server.get("api/v1/store_templates", r -> ok(page(search(r), r)));
        server.get("api/v1/store_templates/([^/]+)", r -> ok(detail(r.group(1), r)));
        server.get("api/v1/store_templates/([^/]+)/pay_list", r -> ok(payList(template(r.group(1)), r)));
        server.get("api/v4/template/data/([^/]+)", r -> ok(detail(r.group(1), r)));
        server.get("api/v1/recommended_templates", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement id : cat.getAsJsonArray("recommended")) {
                list.add(template(id.getAsString()));
            }
            return ok(page(typed(list, r), r));
        });
        server.get("app/storeTemplates", r -> ok(page(search(r), r)));
        server.get("api/events", r -> {
            JsonObject page = page(search(r), r);
            JsonArray recom = new JsonArray();
            for (JsonElement id : cat.getAsJsonArray("recommended")) {
                recom.add(templateJson(template(id.getAsString()), user(r)));
            }
            page.add("recom", recom);
            return ok(page);
        });
        server.get("app/topic", r -> ok(page(list("topics"), r)));
        server.get("app/topic/([^/]+)", r -> ok(page(typed(setTemplates(topic(r.group(1)).get("template_set_id").getAsString()), r), r)));
        server.get("app/store/recommend_subjects", r -> {
            List<JsonObject> subjects = new ArrayList<>();
            for (JsonElement set : cat.getAsJsonArray("template_sets")) {
                JsonObject subject = new JsonObject();
                String id = set.getAsJsonObject().get("id").getAsString();
                subject.addProperty("id", Integer.parseInt(id));
                subject.add("title", set.getAsJsonObject().get("title"));
                subject.addProperty("per_num", 4);
                JsonArray templates = new JsonArray();
                typed(setTemplates(id), r).forEach(templates::add);
                subject.add("template_list", templates);
                subjects.add(subject);
            }
            return ok(page(subjects, r));
        });
        server.get("app/store/recommend_subject_templates", r -> ok(page(typed(setTemplates(r.arg("recom_id")), r), r)));
        server.get("app/template/([^/]+)", r -> ok(pages(r.group(1))));
        server.get("api/v1/formats", this::formats);

        server.get("api/v1/designers/([^/]+)", r -> {
            JsonObject d = designer(r.group(1));
            JsonObject info = new JsonObject();
            info.add("designer_id", d.get("id"));
            for (String key : new String[]{"nickname", "thumb", "description", "province", "city"}) {
                info.add(key, server.absolute(d.get(key)));
            }
            info.addProperty("share_uri", server.abs("appfs/designer/" + r.group(1)));
            return ok(info);
        });
        server.get("api/v1/designers/([^/]+)/statistics", r -> {
            JsonObject statistics = new JsonObject();
            statistics.addProperty("count", byDesigner(designer(r.group(1)).get("id").getAsString()).size());
            return ok(statistics);
        });
        server.get("api/v4/designer/homepage_detail/([^/]+)", r -> ok(designerJson(designer(r.group(1)), user(r), true)));
        server.get("api/v4/designer/homepage_sub_list/([^/]+)", r -> ok(designers(r, d -> true)));
        server.get("api/v4/designer/homepage_detail_template_list/([^/]+)", r -> {
            designer(r.group(1));
            return ok(page(typed(byDesigner(r.group(1)), r), r).get("dataList"));
        });
        server.get("api/v4/designer/homepage_pri_list", r -> {
            User me = server.accounts.me(r);
            return ok(designers(r, d -> me.follows.contains(d)));
        });
        server.get("api/v4/designer/homepage_pub_list", r -> {
            User me = server.accounts.user(r);
            return ok(designers(r, d -> me == null || !me.follows.contains(d)));
        });
        server.post("app/v4/designer/add_homepage_pri_list/([^/]+)", r -> {
            server.accounts.me(r).follows.add(designer(r.group(1)).get("id").getAsString());
            return ok("关注成功", true);
        });
        server.put("app/v4/designer/del_homepage_pri_list/([^/]+)", r -> {
            server.accounts.me(r).follows.remove(designer(r.group(1)).get("id").getAsString());
            return ok("已取消关注", true);
        });
        server.get("app/v4/user/user_favourite_num", r -> {
            JsonObject count = new JsonObject();
            count.addProperty("count", server.accounts.me(r).follows.size());
            return ok(count);
        });

        server.get("api/v1/fonts", r -> ok(fontGroups(r.arg("style"), user(r))));
        server.get("api/v1/fonts/([^/]+)", r -> ok(fontJson(font(r.group(1)), user(r))));
        server.get("api/v1/pay_configs", r -> {
            JsonObject configs = new JsonObject();
            configs.add("recharge_list", cat.get("pay_configs"));
            return ok(configs);
        });
        server.get("app/pictureIndex2/?", r -> {
            List<JsonObject> categories = new ArrayList<>();
            for (JsonElement c : cat.getAsJsonArray("picture_categories")) {
                JsonObject category = server.absolute(c).getAsJsonObject();
                category.add("thumbnail", category.get("thumb"));
                categories.add(category);
            }
            JsonObject page = page(categories, r);
            page.add("pictureCategories", page.get("dataList"));
            return ok(page);
        });
        server.get("app/pictures/?", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement p : cat.getAsJsonArray("pictures")) {
                if (r.arg("cateId").isEmpty() || r.arg("cateId").equals(p.getAsJsonObject().get("cateId").getAsString())) {
                    list.add(picture(p.getAsJsonObject()));
                }
            }
            return ok(page(list, r));
        });
        server.get("app/BingSearchKey", r -> {
            JsonObject key = new JsonObject();
            key.addProperty("key", "stand-in");
            return ok(key);
        });
        server.get("Bing/Search/Image", this::pictureSearch);
        server.post("Bing/Search/Image", this::pictureSearch);
        server.get("app/musicCategories/?", r -> ok(page(toList(server.absolute(cat.get("music")).getAsJsonArray()), r)));
        server.get("shapeSVG/(.+)", r -> StandInServer.text("image/svg+xml", Placeholders.svg(r.group(1))));
        server.post("min_ttf", r -> {
            JsonObject font = font(r.arg("fontIdNo"));
            if (r.arg("str").isEmpty()) {
                throw refuse(400, "str 不能为空");
            }
            JsonObject data = new JsonObject();
            data.addProperty("url", server.abs(font.get("fileName").getAsString()));
            return ok(data);
        });
    }

    private User user(Request r) {
        return server.accounts.user(r);
    }

    // ---- catalogue lookups ----

    List<JsonObject> list(String name) {
        return toList(server.absolute(cat.get(name)).getAsJsonArray());
    }

    static List<JsonObject> toList(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static JsonObject find(JsonArray array, String key, String value, String what) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw refuse(404, what + "不存在");
    }

    JsonObject template(String id) {
        return find(cat.getAsJsonArray("templates"), "id", id, "模板");
    }

    JsonObject templateOrNull(String id) {
        for (JsonElement e : cat.getAsJsonArray("templates")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject font(String fontIdNo) {
        return find(cat.getAsJsonArray("fonts"), "fontIdNo", fontIdNo, "字体");
    }

    private JsonObject designer(String id) {
        return find(cat.getAsJsonArray("designers"), "id", id, "设计师");
    }

    private JsonObject topic(String id) {
        return find(cat.getAsJsonArray("topics"), "id", id, "专题");
    }

    static float price(JsonObject template) {
        return template.get("price").getAsFloat();
    }

    static long cents(float yuan) {
        return Math.round(yuan * 100.0);
    }

    // ---- templates ----

    /** A template as the app reads it (TemplateModel), with mIsBuy for this user. */
    JsonObject templateJson(JsonObject t, User user) {
        JsonObject o = server.absolute(t).getAsJsonObject();
        String id = t.get("id").getAsString();
        JsonObject d = designer(t.get("designer_id").getAsString());
        boolean bought = user != null && user.boughtTemplates.contains(id);
        o.addProperty("template_id", id);
        o.addProperty("real_price", String.format(Locale.ENGLISH, "%.2f", price(t)));
        o.add("nickname", d.get("nickname"));
        o.add("author", d.get("nickname"));
        o.addProperty("designer_thumb", server.abs(d.get("thumb").getAsString()));
        o.addProperty("viewer_url", server.abs("k/" + id));
        o.addProperty("detail_page_uri", server.abs("appfs/template/" + id));
        o.addProperty("vip_free", "1".equals(t.get("enable_lease").getAsString()));
        o.addProperty("is_favourite", user != null && user.follows.contains(d.get("id").getAsString()) ? 1 : 0);
        o.addProperty("mIsBuy", bought);
        o.addProperty("is_buy", bought);
        o.remove("fonts");
        return o;
    }

    private JsonObject detail(String id, Request r) {
        JsonObject t = template(id);
        JsonObject o = templateJson(t, user(r));
        JsonArray fonts = new JsonArray();
        for (JsonObject font : templateFonts(t)) {
            fonts.add(fontJson(font, user(r)));
        }
        o.add("font", fonts);
        return o;
    }

    private JsonObject payList(JsonObject t, Request r) {
        JsonArray fonts = new JsonArray();
        for (JsonObject font : templateFonts(t)) {
            fonts.add(fontJson(font, user(r)));
        }
        JsonObject payList = new JsonObject();
        payList.add("font", fonts);
        return payList;
    }

    List<JsonObject> templateFonts(JsonObject t) {
        List<JsonObject> fonts = new ArrayList<>();
        if (t.has("fonts")) {
            for (JsonElement id : t.getAsJsonArray("fonts")) {
                fonts.add(font(id.getAsString()));
            }
        }
        return fonts;
    }

    private List<JsonObject> setTemplates(String setId) {
        JsonObject set = find(cat.getAsJsonArray("template_sets"), "id", setId, "模板集");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : set.getAsJsonArray("templates")) {
            list.add(template(id.getAsString()));
        }
        return list;
    }

    private List<JsonObject> byDesigner(String designerId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement t : cat.getAsJsonArray("templates")) {
            if (t.getAsJsonObject().get("designer_id").getAsString().equals(designerId)) {
                list.add(t.getAsJsonObject());
            }
        }
        return list;
    }

    /** Templates of the asked type (maka, poster; all when absent), as answers carry them. */
    private List<JsonObject> typed(List<JsonObject> templates, Request r) {
        String type = r.arg("type");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : templates) {
            if (type.isEmpty() || type.equals("all") || type.equals(t.get("type").getAsString())) {
                list.add(templateJson(t, user(r)));
            }
        }
        return list;
    }

    /** The store's template list: words (every word in the title), type, price, filter_*, tags, order. */
    private List<JsonObject> search(Request r) {
        String words = r.arg("words").trim().toLowerCase(Locale.ROOT);
        String order = r.arg("order");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : cat.getAsJsonArray("templates")) {
            JsonObject t = e.getAsJsonObject();
            String title = t.get("title").getAsString().toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String word : words.split("\\s+")) {
                match &= word.isEmpty() || title.contains(word);
            }
            match &= !r.arg("price").equals("free") && !order.equals("free") || price(t) == 0;
            match &= !r.arg("price").equals("charge") || price(t) > 0;
            String cateId = r.arg("cateId");
            match &= cateId.isEmpty() || cateId.equals("0") || cateId.equals("-1") || cateId.equals(t.get("cateId").getAsString());
            for (String filter : new String[]{"industry", "function", "style", "color"}) {
                String wanted = r.arg("filter_" + filter);
                match &= wanted.isEmpty() || wanted.equals(t.get(filter).getAsString());
            }
            if (!r.arg("tags").isEmpty()) {
                boolean any = false;
                for (String tag : r.arg("tags").split(",")) {
                    for (String filter : new String[]{"industry", "function", "style", "color"}) {
                        any |= tag.equals(t.get(filter).getAsString());
                    }
                }
                match &= any;
            }
            if (match) {
                found.add(t);
            }
        }
        if (order.equals("hot")) {
            found.sort(Comparator.comparingInt((JsonObject t) -> t.get("sale_number").getAsInt()).reversed());
        } else if (order.equals("latest")) {
            java.util.Collections.reverse(found);
        }
        return typed(found, r);
    }

    private JsonArray banners(String group, String style) {
        JsonArray list = new JsonArray();
        for (JsonElement b : cat.getAsJsonArray("banners")) {
            JsonObject banner = b.getAsJsonObject();
            if ((group.isEmpty() || group.equals(banner.get("group_id").getAsString()))
                    && style.equals(banner.get("style").getAsString())) {
                list.add(server.absolute(banner));
            }
        }
        return list;
    }

    private JsonArray topics(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : cat.getAsJsonArray("topics")) {
            JsonObject topic = e.getAsJsonObject();
            if (!r.arg("group_id").isEmpty() && !r.arg("group_id").equals(topic.get("group_id").getAsString())) {
                continue;
            }
            JsonObject o = server.absolute(topic).getAsJsonObject();
            JsonArray templates = new JsonArray();
            for (JsonObject t : setTemplates(topic.get("template_set_id").getAsString())) {
                if (templates.size() < 6) {
                    templates.add(templateJson(t, user(r)));
                }
            }
            o.add("templates", templates);
            list.add(o);
        }
        return list;
    }

    // ---- designers ----

    private JsonObject designerJson(JsonObject d, User user, boolean withTemplates) {
        JsonObject o = server.absolute(d).getAsJsonObject();
        String id = d.get("id").getAsString();
        int followers = 0;
        for (User u : server.accounts.users.values()) {
            followers += u.follows.contains(id) ? 1 : 0;
        }
        o.addProperty("favourite", user != null && user.follows.contains(id) ? 1 : 0);
        o.addProperty("follow_count", String.valueOf(followers));
        o.addProperty("template_num", String.valueOf(byDesigner(id).size()));
        o.addProperty("share_url", server.abs("appfs/designer/" + id));
        o.addProperty("qr_code", server.abs("img/qr/designer-" + id + ".png"));
        if (withTemplates) {
            JsonArray templates = new JsonArray();
            for (JsonObject t : byDesigner(id)) {
                templates.add(templateJson(t, user));
            }
            o.add("templates", templates);
        }
        return o;
    }

    private JsonArray designers(Request r, java.util.function.Predicate<String> keep) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement d : cat.getAsJsonArray("designers")) {
            if (keep.test(d.getAsJsonObject().get("id").getAsString())) {
                list.add(designerJson(d.getAsJsonObject(), user(r), false));
            }
        }
        return page(list, r).getAsJsonArray("dataList");
    }

    // ---- fonts ----

    JsonObject fontJson(JsonObject font, User user) {
        JsonObject o = server.absolute(font).getAsJsonObject();
        String id = font.get("fontIdNo").getAsString();
        // The app's bits: 1 personal licence, 2 enterprise licence, 4 rented through membership.
        o.addProperty("isOwn", user == null ? 0 : (user.ownedFonts.contains(id) ? 1 : 0)
                | (user.enterpriseFonts.contains(id) ? 2 : 0) | (user.leasedFonts.contains(id) ? 4 : 0));
        o.remove("recommend");
        return o;
    }

    /** [{style: [fonts]}, ...], the recommended group ("推荐") first; one group when a style is asked. */
    private JsonArray fontGroups(String style, User user) {
        List<String> styles = new ArrayList<>();
        styles.add("推荐");
        for (JsonElement f : cat.getAsJsonArray("fonts")) {
            String s = f.getAsJsonObject().get("style").getAsString();
            if (!styles.contains(s)) {
                styles.add(s);
            }
        }
        JsonArray groups = new JsonArray();
        for (String s : styles) {
            if (!style.isEmpty() && !style.equals(s)) {
                continue;
            }
            JsonArray fonts = new JsonArray();
            for (JsonElement f : cat.getAsJsonArray("fonts")) {
                JsonObject font = f.getAsJsonObject();
                boolean in = s.equals("推荐") ? font.get("recommend").getAsBoolean() : s.equals(font.get("style").getAsString());
                if (in) {
                    fonts.add(fontJson(font, user));
                }
            }
            JsonObject group = new JsonObject();
            group.add(s, fonts);
            groups.add(group);
        }
        return groups;
    }

    // ---- pictures ----

    private JsonObject picture(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.remove("name"); // a named item is a category to the app
        // only the id: the app draws it from the image host; a thumb makes it a local photo, a thumbnail a search result
        return o;
    }

    /** Answers like the image search the code names: {"d":{"results":[...]}}, by words of the picture names. */
    private Response pictureSearch(Request r) {
        String query = r.arg("Query").replace("'", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : cat.getAsJsonArray("pictures")) {
            JsonObject p = e.getAsJsonObject();
            // Unlike Bing's image search, which searches the web, this stub only matches catalogue
            // pictures whose name contains every word of Query, with single quotes dropped and
            // case ignored; an empty Query finds nothing.
            boolean match = !query.isEmpty();
            for (String word : query.split("\\s+")) {
                match &= p.get("name").getAsString().toLowerCase(Locale.ROOT).contains(word);
            }
            if (match) {
                JsonObject result = new JsonObject();
                String url = server.abs("img/" + p.get("id").getAsString());
                result.addProperty("Title", p.get("name").getAsString());
                result.addProperty("ContentType", url.endsWith(".png") ? "image/png" : "image/jpeg");
                result.addProperty("MediaUrl", url);
                result.add("Width", p.get("width"));
                result.add("Height", p.get("height"));
                // The thumbnail points at the same full-size image URL, whereas Bing's results
                // give a separate, smaller thumbnail.
                JsonObject thumbnail = new JsonObject();
                thumbnail.addProperty("MediaUrl", url);
                result.add("Thumbnail", thumbnail);
                found.add(result);
            }
        }
        int skip = Math.max(0, r.intArg(0, "$skip"));
        int top = r.intArg(50, "$top");
        JsonArray results = new JsonArray();
        for (int i = skip; i < found.size() && i < skip + top; i++) {
            results.add(found.get(i));
        }
        JsonObject d = new JsonObject();
        d.add("results", results);
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.add("d", d);
        return StandInServer.json(body);
    }

    // ---- page templates (H5 editor) ----

    /** Page templates of a category; a paged request (page_number) answers the array, others {dataList}. */
    private Response formats(Request r) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : cat.getAsJsonArray("formats")) {
            JsonObject f = e.getAsJsonObject();
            if (!r.arg("cate_id").isEmpty() && !r.arg("cate_id").equals(f.get("cate_id").getAsString())) {
                continue;
            }
            JsonObject o = server.absolute(f).getAsJsonObject();
            o.add("first_image_url", o.get("thumb"));
            o.add("firstImgUrl", o.get("thumb"));
            o.addProperty("pdata", String.valueOf(StandInServer.pdata(f.get("json_url").getAsString())));
            list.add(o);
        }
        JsonObject page = page(list, r);
        return ok(r.params.containsKey("page_number") ? page.get("dataList") : page);
    }

    /** A template's (or page template's) pages: {id, version, pdata, imgUrls} with one image per page. */
    private JsonObject pages(String id) throws IOException {
        JsonObject source = templateOrNull(id);
        if (source == null) {
            source = find(cat.getAsJsonArray("formats"), "id", id, "模板");
        }
        JsonObject pdata = StandInServer.pdata(source.get("json_url").getAsString());
        JsonArray images = new JsonArray();
        for (int i = 0; i < pdata.getAsJsonArray("json").size(); i++) {
            images.add(server.abs("img/page/" + id + "-" + (i + 1) + ".png"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("version", source.has("version") ? source.get("version").getAsString() : "1");
        o.add("pdata", pdata);
        o.add("imgUrls", images);
        return o;
    }
}
