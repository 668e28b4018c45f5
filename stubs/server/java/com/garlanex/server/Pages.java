// Part of the backend stand-in: the web pages the app opens (viewer, template detail, member and task pages, reports).
package com.garlanex.server;

import com.garlanex.server.Accounts.User;
import com.garlanex.server.StandInServer.Request;
import com.garlanex.server.StandInServer.Response;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/** Plain small HTML, computed from what the server holds. */
final class Pages {

    private final StandInServer server;

    Pages(StandInServer server) {
        this.server = server;
        server.get("k/([^/]+)", this::viewer);
        server.get("appfs/template/([^/]+)", r -> {
            JsonObject t = server.store.template(r.group(1));
            String id = t.get("id").getAsString();
            float price = Store.price(t);
            return html(t.get("title").getAsString(),
                    "<img src=\"" + server.abs(t.get("firstImg").getAsString()) + "\" width=\"160\">"
                    + "<p>" + escape(t.get("content").getAsString()) + "</p>"
                    + "<p>" + (price > 0 ? String.format(Locale.ENGLISH, "¥%.2f", price) : "免费") + "</p>"
                    + "<button onclick=\"androidBridge.UseModel()\">使用</button> "
                    + (price > 0 ? "<button onclick=\"androidBridge.BuyModel()\">购买</button> " : "")
                    + "<button onclick=\"androidBridge.DesignerModel('" + t.get("designer_id").getAsString() + "')\">设计师</button>"
                    + "<p><a href=\"" + server.abs("k/" + id) + "\">预览</a></p>");
        });
        server.get("appfs/designer/([^/]+)", r -> html("设计师 " + r.group(1), "<p>设计师主页</p>"));
        server.get("appfs/report/([^/]+)", r -> {
            JsonObject event = server.works.events.get(r.group(1));
            if (event == null) {
                return status(404, html("作品不存在", ""));
            }
            return html("数据报告：" + event.get("title").getAsString(),
                    "<p>浏览次数：" + event.get("visits").getAsString() + "</p>"
                    + "<p>报名人数：" + server.forms.entriesOf(r.group(1)) + "</p>");
        });
        server.get("appfs/member/center", r -> html("会员中心", membership(r)
                + "<p><a href=\"" + server.abs("appfs/member/buy?isandroid=true") + "\">开通会员</a></p>"));
        server.get("appfs/member/buy", r -> html("开通会员", membership(r)
                + "<p>会员可免费使用支持租用的模板和字体。开通会员请联系客服。</p>"));
        server.get("appfs/member/success", r -> html("开通成功", membership(r)));
        server.get("appfs/task/center", r -> html("任务中心", "<p>完成任务可获得奖励。</p>"
                + "<p><a href=\"" + server.abs("appfs/task/share") + "\">分享作品</a></p>"));
        server.get("appfs/task/share", r -> html("分享任务", "<p>分享一个作品到朋友圈。</p>"));
        server.get("appfs/convert/vip", r -> html("兑换会员", "<p>输入兑换码兑换会员。</p>"));
        server.get("appfs/tutorial", r -> html("教程", "<p>从商城选择一个模板，点击“使用”开始编辑。</p>"
                + "<p><a href=\"javascript:androidApi.playVideo('" + server.abs("appfs/tutorial") + "', '教程')\">观看视频</a></p>"));
        server.get("appfs/reset", r -> html("重置密码", "<p>请在应用内通过手机验证码重置密码。</p>"));
    }

    /** The viewer page of an event (counted as a visit, with its forms) or of a store template. */
    private Response viewer(Request r) {
        String id = r.group(1);
        JsonObject event = server.works.events.get(id);
        if (event != null) {
            if (r.method.equals("GET")) {
                event.addProperty("visits", event.get("visits").getAsInt() + 1);
            }
            StringBuilder body = new StringBuilder("<p>" + escape(event.get("content").getAsString()) + "</p>");
            List<JsonObject> forms = server.forms.ofEvent(id);
            for (JsonObject form : forms) {
                body.append("<form method=\"post\" action=\"").append(server.abs("appfs/form/" + form.get("form_id").getAsString()))
                        .append("\"><h3>").append(escape(form.get("title").getAsString())).append("</h3>");
                for (int i = 0; i < form.getAsJsonArray("fields").size(); i++) {
                    body.append("<p>").append(escape(form.getAsJsonArray("fields").get(i).getAsString()))
                            .append(" <input name=\"f").append(i + 1).append("\"></p>");
                }
                body.append("<button type=\"submit\">提交</button></form>");
            }
            return html(event.get("title").getAsString(), body.toString());
        }
        JsonObject template = server.store.templateOrNull(id);
        if (template != null) {
            return html(template.get("title").getAsString(), "<img src=\"" + server.abs(template.get("firstImg").getAsString())
                    + "\" width=\"240\"><p>" + escape(template.get("content").getAsString()) + "</p>");
        }
        if (id.equals("APPLOCAL")) {
            return html("预览", "<p>本地作品预览</p>");
        }
        return status(404, html("作品不存在", "<p>作品已删除或不存在</p>"));
    }

    private String membership(Request r) {
        User user = server.accounts.user(r);
        if (user == null) {
            return "<p>登录后查看会员权益</p>";
        }
        boolean member = "1".equals(user.flags.get("enable_maka")) || "1".equals(user.flags.get("enable_poster"))
                || "1".equals(user.flags.get("enable_font"));
        return "<p>" + escape(user.nickname) + (member ? "：会员" : "：非会员") + "</p>";
    }

    private static Response status(int status, Response page) {
        return new Response(status, page.type, page.bytes);
    }

    static Response html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
        return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
