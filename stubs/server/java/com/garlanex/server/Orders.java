// Part of the backend stand-in: orders for templates, fonts and recharges, payments, membership rights and what users own.
package com.garlanex.server;

import com.garlanex.server.Accounts.User;
import com.garlanex.server.StandInServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.garlanex.server.StandInServer.ok;
import static com.garlanex.server.StandInServer.page;
import static com.garlanex.server.StandInServer.refuse;

/**
 * Alipay and WeChat only hand out pay parameters: their orders stay unpaid. The one way an order
 * gets paid is the balance, and only when the balance covers it; a free font is simply owned.
 */
final class Orders {

    static final int OWNED = 113;

    static class Order {
        String id;
        String uid;
        String kind;
        String item;
        String title;
        long amount;
        String status = "unpaid";
        String channel = "";
        String purpose = "";
        String datetime = Accounts.now();

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("order_id", id);
            o.addProperty("kind", kind);
            o.addProperty("type_name", kind.equals("template") ? "模板" : kind.equals("font") ? "字体" : "充值");
            o.addProperty("type_data", title);
            o.addProperty("item_id", item);
            o.addProperty("amount", String.format(Locale.ENGLISH, "%.2f", amount / 100.0));
            o.addProperty("status", status);
            o.addProperty("pay_channel", channel);
            o.addProperty("datetime", datetime);
            return o;
        }
    }

    private final StandInServer server;
    final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextOrder = 1;

    Orders(StandInServer server) {
        this.server = server;
        server.post("api/v1/users/([^/]+)/order_templates/([^/]+)", r -> {
            User me = me(r, r.group(1));
            return ok(orderJson(templateOrder(me, r.group(2), r.arg("pay_channel"))));
        });
        server.post("api/v1/users/([^/]+)/orders/fonts/([^/]+)", r -> {
            User me = me(r, r.group(1));
            JsonObject font = server.store.font(r.group(2));
            String fontIdNo = font.get("fontIdNo").getAsString();
            boolean enterprise = r.arg("purpose").equals("enterprise");
            if ((enterprise ? me.enterpriseFonts : me.ownedFonts).contains(fontIdNo)) {
                throw refuse(OWNED, "已拥有该字体");
            }
            float yuan = font.get(enterprise ? "enterprisePrice" : "personPrice").getAsFloat();
            Order order = create(me, "font", fontIdNo, font.get("fontName").getAsString(), Store.cents(yuan), r.arg("pay_channel"));
            order.purpose = r.arg("purpose");
            if (order.amount == 0) {
                order.status = "free";
                (enterprise ? me.enterpriseFonts : me.ownedFonts).add(fontIdNo);
            }
            return ok(orderJson(order));
        });
        server.post("api/v1/users/([^/]+)/order_recharges/([^/]+)", r -> {
            User me = me(r, r.group(1));
            long cents;
            try {
                cents = Long.parseLong(r.group(2));
            } catch (NumberFormatException e) {
                throw refuse(400, "充值金额不正确");
            }
            if (cents < 1) {
                throw refuse(400, "充值金额不正确");
            }
            return ok(orderJson(create(me, "recharge", "", "充值", cents, r.arg("pay_channel"))));
        });
        server.post("api/v1/pays/([^/]+)/ali", r -> {
            Order order = unpaid(server.accounts.me(r), r.group(1));
            order.channel = "alipay";
            JsonObject data = new JsonObject();
            data.addProperty("param", aliParam(order));
            return ok(data);
        });
        server.post("api/v1/pays/([^/]+)/wechat", r -> {
            Order order = unpaid(server.accounts.me(r), r.group(1));
            order.channel = "wechat";
            JsonObject data = new JsonObject();
            data.add("prepay", prepay(order));
            return ok(data);
        });
        server.get("api/v1/users/([^/]+)/pays/([^/]+)/balance", r -> {
            User me = me(r, r.group(1));
            Order order = payWithBalance(me, mine(me, r.group(2)));
            JsonObject data = orderJson(order);
            data.addProperty("acountBalance", String.format(Locale.ENGLISH, "%.2f", me.balance / 100.0));
            return ok("支付成功", data);
        });
        server.get("api/v1/users/([^/]+)/lease_auth", r -> {
            JsonObject auth = new JsonObject();
            me(r, r.group(1)).flags.forEach(auth::addProperty);
            return ok(auth);
        });
        server.post("api/v1/users/([^/]+)/lease_fonts", r -> {
            User me = me(r, r.group(1));
            if (!"1".equals(me.flags.get("enable_font"))) {
                throw refuse(403, "会员才能免费使用字体");
            }
            for (String id : r.arg("fonts").split(",")) {
                if (!id.trim().isEmpty()) {
                    server.store.font(id.trim());
                    me.leasedFonts.add(id.trim());
                }
            }
            return ok("使用成功", fonts(me, me.leasedFonts));
        });
        server.get("api/v1/users/([^/]+)/lease_fonts", r -> {
            User me = me(r, r.group(1));
            return ok(fonts(me, me.leasedFonts));
        });
        server.get("api/v1/userTemplates/([^/]+)/resource", r -> {
            User me = me(r, r.group(1));
            return ok(fonts(me, () -> java.util.stream.Stream.concat(me.ownedFonts.stream(), me.enterpriseFonts.stream()).distinct().iterator()));
        });
        server.get("api/v1/userTemplates/([^/]+)/template/([^/]+)", r ->
                ok(me(r, r.group(1)).boughtTemplates.contains(r.group(2))));
        server.get("api/v1/users/([^/]+)/templates", r -> {
            User me = me(r, r.group(1));
            JsonObject page = page(owned(me.boughtTemplates, r), r);
            page.add("data", page.get("dataList"));
            return ok(page);
        });
        server.get("api/v1/users/([^/]+)/lease_templates", r -> {
            User me = me(r, r.group(1));
            return ok(page(owned(me.leasedTemplates, r), r));
        });
        server.delete("api/v1/users/([^/]+)/lease_templates", r -> {
            User me = me(r, r.group(1));
            for (String id : r.arg("template_ids").split(",")) {
                me.leasedTemplates.remove(id.trim());
            }
            return ok("删除成功", page(owned(me.leasedTemplates, r), r).get("dataList"));
        });
        server.get("app/v4/recharge", r -> ok(history(server.accounts.me(r), true, r)));
        server.get("app/v4/orders", r -> ok(history(server.accounts.me(r), false, r)));

        server.get("app/buyTemplate/status/([^/]+)", r -> {
            JsonObject state = new JsonObject();
            state.addProperty("status", server.accounts.me(r).boughtTemplates.contains(server.store.template(r.group(1)).get("id").getAsString()));
            state.addProperty("update", false);
            return ok(state);
        });
        server.get("app/buyTemplateDetails/([^/]+)", r -> {
            User me = server.accounts.me(r);
            JsonObject user = new JsonObject();
            user.addProperty("acountBalance", me.balance / 100.0);
            JsonObject details = new JsonObject();
            details.add("user_detail", user);
            details.add("template_details", server.store.templateJson(server.store.template(r.group(1)), me));
            return ok(details);
        });
        server.post("app/payBuyTemplate/([^/]+)", r -> {
            Order order = templateOrder(server.accounts.me(r), r.group(1), r.arg("paytype"));
            // WeChat Pay reads its prepay fields (sign, noncestr, prepayid, timestamp...) from data itself.
            JsonObject data = r.arg("paytype").equals("wechatpay") ? prepay(order) : orderJson(order);
            data.addProperty("request_params", aliParam(order));
            return ok(data);
        });
        server.post("app/buyTemplate/([^/]+)", r -> {
            User me = server.accounts.me(r);
            Order order = templateOrder(me, r.group(1), "balance");
            return ok("购买成功", orderJson(payWithBalance(me, order)));
        });
        server.post("app/recharge", r -> {
            User me = server.accounts.me(r);
            long cents;
            try {
                cents = Store.cents(Float.parseFloat(r.arg("recharge")));
            } catch (NumberFormatException e) {
                throw refuse(400, "充值金额不正确");
            }
            if (cents < 1) {
                throw refuse(400, "充值金额不正确");
            }
            Order order = create(me, "recharge", "", "充值", cents, r.arg("paytype"));
            JsonObject data = orderJson(order);
            data.addProperty("request_params", aliParam(order));
            return ok(data);
        });
        server.post("app/updateTemplate", r -> {
            User me = server.accounts.me(r);
            JsonObject t = server.store.template(r.arg("templateId"));
            if (Store.price(t) > 0 && !me.boughtTemplates.contains(t.get("id").getAsString())) {
                throw refuse(403, "请先购买模板");
            }
            return ok("更新成功", new JsonObject());
        });
    }

    private User me(Request r, String uid) {
        return server.accounts.me(r, uid);
    }

    private Order create(User user, String kind, String item, String title, long amount, String channel) {
        Order order = new Order();
        order.id = "O" + (100000 + nextOrder++);
        order.uid = user.uid;
        order.kind = kind;
        order.item = item;
        order.title = title;
        order.amount = amount;
        order.channel = channel;
        orders.put(order.id, order);
        return order;
    }

    private Order templateOrder(User me, String templateId, String channel) {
        JsonObject t = server.store.template(templateId);
        String id = t.get("id").getAsString();
        if (me.boughtTemplates.contains(id)) {
            throw refuse(OWNED, "已购买该模板");
        }
        if (Store.price(t) == 0) {
            throw refuse(400, "免费模板无需购买");
        }
        return create(me, "template", id, t.get("title").getAsString(), Store.cents(Store.price(t)), channel);
    }

    private static JsonObject orderJson(Order order) {
        JsonObject o = order.json();
        o.addProperty("pay_data", order.kind.equals("font") ? order.item : order.id);
        return o;
    }

    private Order mine(User me, String orderId) {
        Order order = orders.get(orderId);
        if (order == null || !order.uid.equals(me.uid)) {
            throw refuse(404, "订单不存在");
        }
        return order;
    }

    private Order unpaid(User me, String orderId) {
        Order order = mine(me, orderId);
        if (!order.status.equals("unpaid")) {
            throw refuse(400, "订单已支付");
        }
        return order;
    }

    /** WeChat Pay's prepay parameters for an order; paying with them needs WeChat itself. */
    private static JsonObject prepay(Order order) {
        // The fields carry WeChat Pay's names, but appid and partnerid are fixed and sign is only
        // the upper-case MD5 of the prepay id joined with the amount, unlike WeChat Pay, which
        // signs all the sorted parameters together with the merchant key.
        JsonObject prepay = new JsonObject();
        prepay.addProperty("appid", "wx-stand-in");
        prepay.addProperty("partnerid", "stand-in");
        prepay.addProperty("prepayid", "prepay-" + order.id);
        prepay.addProperty("noncestr", Accounts.md5(order.id).substring(0, 16));
        prepay.addProperty("timestamp", System.currentTimeMillis() / 1000);
        prepay.addProperty("package", "Sign=WXPay");
        prepay.addProperty("sign", Accounts.md5("prepay-" + order.id + order.amount).toUpperCase(Locale.ROOT));
        return prepay;
    }

    private static String aliParam(Order order) {
        // The string names Alipay's app-pay method, but sign is a bare MD5 of the order id with no
        // sign_type, and out_trade_no, total_amount and subject sit at the top level, unlike
        // Alipay, which signs the sorted parameters with RSA or RSA2 and carries those three
        // inside biz_content.
        return "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + order.id
                + "&total_amount=" + String.format(Locale.ENGLISH, "%.2f", order.amount / 100.0)
                + "&subject=" + order.title + "&sign=" + Accounts.md5(order.id);
    }

    /** Pays an order from the balance, or refuses (403) when the balance does not cover it. */
    private Order payWithBalance(User me, Order order) {
        if (!order.status.equals("unpaid")) {
            return order;
        }
        if (order.kind.equals("recharge")) {
            throw refuse(400, "充值订单不能用余额支付");
        }
        if (me.balance < order.amount) {
            throw refuse(403, "余额不足");
        }
        me.balance -= order.amount;
        order.status = "paid";
        order.channel = "balance";
        (order.kind.equals("template") ? me.boughtTemplates
                : order.purpose.equals("enterprise") ? me.enterpriseFonts : me.ownedFonts).add(order.item);
        return order;
    }

    private JsonObject fonts(User me, Iterable<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(server.store.fontJson(server.store.font(id), me));
        }
        JsonObject fonts = new JsonObject();
        fonts.add("font", list);
        return fonts;
    }

    /** Templates a user bought or rents, as MyTemplates lists them: {template_id, title, type, avatar}. */
    private List<JsonObject> owned(Iterable<String> ids, Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            JsonObject t = server.store.template(id);
            String type = r.arg("type");
            if (type.isEmpty() || type.equals("all") || type.equals(t.get("type").getAsString())) {
                JsonObject o = new JsonObject();
                o.addProperty("template_id", id);
                o.add("title", t.get("title"));
                o.add("type", t.get("type"));
                o.addProperty("avatar", server.abs(t.get("firstImg").getAsString()));
                list.add(o);
            }
        }
        return list;
    }

    /** The paid recharges or purchases, newest first: {dataList: [{id, type_name, type_data, datetime, amount}]}. */
    private JsonObject history(User me, boolean recharges, Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.uid.equals(me.uid) && order.kind.equals("recharge") == recharges && order.status.equals("paid")) {
                list.add(0, order.json());
            }
        }
        return page(list, r);
    }
}
