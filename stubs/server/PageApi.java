// Stand-in for the app's backend: the web pages its WebViews load (agreement, help pages, fee rule, event page), as text/html.
package server;

import java.util.Map;

public class PageApi {
    /** A route that answers a page (its handler returns the HTML) instead of JSON. */
    interface Page extends Handler {
    }

    /** Help page keys (LetoAgreementWebView's) → the titles its callers show. */
    static final String[][] HELP = {{"xszn", "新手指南"}, {"czzn", "车主指南"}, {"ckzn", "乘客指南"}, {"jfgz", "积分规则"},
            {"bxsm", "保险说明"}, {"zfytx", "支付提现"}, {"zcfg", "政策法规"}, {"user_xcc", "小CC"}, {"role_jf", "积分规则"},
            {"role_cancelride", "爽约规则"}, {"qa", "常见问题"}, {"banklist", "银行列表"}, {"role_zl", "助力规则"}};

    static void register(Map<String, Handler> routes) {
        routes.put("/services/yhxy?", (Page) r -> page("用户协议", ""));
        for (String[] h : HELP) routes.put("/services/help/" + h[0] + "?", (Page) r -> page(h[1], ""));
        routes.put("/services/help/passenger_cost_detail/?", (Page) PageApi::fee);
        routes.put("/activity/?", (Page) r -> {
            ActivityApi.Act a = ActivityApi.find(r.get("id"));
            return page(a.subject, p(a.subtitle) + p("时间：" + a.startTime) + p("地点：" + a.endAddress)
                    + p("费用：" + a.feeDescription) + p("人数：" + a.members.size() + "/" + a.limit) + p(a.content));
        });
    }

    /** The fare rule for a distance in km (distanceType 2 long distance, else city), with the fare RideApi computes. */
    static Object fee(Req r) {
        int dt = r.getInt("distanceType", 1) == 2 ? 2 : 1;
        double km = r.getDouble("distance", 0);
        double[] f = RideApi.FARE[dt - 1];
        return page("价格预估", p(r.get("city", "") + (dt == 2 ? " 长途" : " 市内") + " " + km + "公里")
                + p("起步价" + f[0] + "元（含" + f[1] + "公里），超出后每公里" + f[2] + "元")
                + p("预估车费：" + RideApi.fare(dt, km) + "元"));
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String p(String text) {
        return text == null || text.isEmpty() ? "" : "<p>" + esc(text) + "</p>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
