/*
 * Stand-in for the three servers the app names in constant/Url.java, none of which can be reached
 * here: the portal API (Url.BASE_URL, data.GetDataFromServerInterface), the search API
 * (Url.SEARCH_NEWS, data.SearchInterface) and the weather API (Url.WEATHER, data.GetWeatherInterface).
 * It listens on 127.0.0.1 and answers the absolute-form requests that arrive through the JVM proxy
 * properties http.proxyHost/http.proxyPort, computing every answer from one data file
 * (stubs/portal-data.json, or the file named by the system property stub.data) and the request.
 */
package com.calvedor.province.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

    public static final int PAGE_SIZE = 5;
    private static final String PORTAL = "http://app.portal.example/mobile/";

    private static int port;

    private final JsonObject data;
    private final JsonObject channels;
    private final Map<String, JsonObject> newsById = new HashMap<String, JsonObject>();
    private final Map<String, Set<String>> stores = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
    private final Map<String, List<String>> chosen = new HashMap<String, List<String>>();
    private byte[] png;

    private StubServer(JsonObject data) {
        this.data = data;
        channels = data.getAsJsonObject("channels");
        for (JsonElement item : data.getAsJsonArray("news")) {
            newsById.put(item.getAsJsonObject().get("id").getAsString(), item.getAsJsonObject());
        }
    }

    /**
     * Starts the server once per JVM on a free port of 127.0.0.1 and returns that port; later calls
     * return the same port. Callers then set http.proxyHost=127.0.0.1 and http.proxyPort to it.
     */
    public static synchronized int start() throws IOException {
        if (port == 0) {
            String file = System.getProperty("stub.data", "stubs/portal-data.json");
            JsonObject data;
            try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
                data = new Gson().fromJson(in, JsonObject.class);
            }
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new StubServer(data));
            server.start();
            port = server.getAddress().getPort();
        }
        return port;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stub server: http.proxyHost=127.0.0.1 http.proxyPort=" + start());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = uri.getPath();
        Map<String, String> params = params(uri.getRawQuery(), "UTF-8");
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(params(read(exchange.getRequestBody()), "UTF-8"));
        }
        JsonObject answer = null;
        // Any path ending in a picture extension, on any host, gets the same generated 32 by 32
        // PNG, labelled image/png even when the name ends in jpg or gif, whereas a real image host
        // sends the file that was named.
        if (path.matches(".*\\.(png|jpg|jpeg|gif)")) {
            send(exchange, 200, "image/png", picture());
            return;
        } else if (host.equals("app.portal.example") && path.startsWith("/mobile/")) {
            answer = portal(path.substring("/mobile/".length()), params);
        } else if (host.equals("search.portal.example") && path.equals("/appSearch")) {
            // SearchActivity percent-encodes the keyword in GBK.
            String keyword = params(uri.getRawQuery(), "GBK").get("keyword");
            answer = paged(search(null, keyword), page(params.get("page")));
        } else if (host.equals("apis.baidu.com") && path.equals("/apistore/weatherservice/cityname")) {
            answer = weather(exchange.getRequestHeaders().getFirst("apikey"), params.get("cityname"));
        }
        if (answer == null) {
            answer = new JsonObject();
            answer.addProperty("msg", "not found: " + uri);
            send(exchange, 404, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject portal(String name, Map<String, String> q) {
        String rid = q.get("rid");
        String cid = q.get("cid");
        int page = page(q.get("currentPage"));
        switch (name) {
            case "firstPage":
                return index(rid);
            case "channels":
                return channelChoice(rid);
            case "channelSave":
                return saveChannels(rid, q.get("cids"));
            case "getNewsListByPage":
                return cid == null ? null : paged(items(rid, cid), page);
            case "getNewsAndChannelList":
            case "leaderNews":
                return channels.has(cid) ? newsAndChannels(rid, cid, page) : null;
            case "viceGovernorList":
                return vice(page);
            case "getNewsList2":
                return answer(1, sections(rid, cid));
            case "pushInfoList":
                return history(page);
            case "getNewsInfo":
                return newsInfo(rid, q.get("nid"));
            case "getZw":
                return "-1".equals(cid) ? departGroups() : departInfo(cid);
            case "getGk":
                // getGovernmentInfo sends rid and currentPage, getDepartDetail sid -1 and a cid,
                // getOpen another sid and a cid.
                if (q.containsKey("currentPage")) {
                    return paged(openInfo(), page);
                }
                return "-1".equals(q.get("sid")) ? departList(rid, cid) : open(rid, cid);
            case "getFw":
                return q.containsKey("sid") ? service(rid) : answer(1, data.get("ser"));
            case "getHd":
                return interact(rid);
            case "store":
                return mark(stores, rid, q.get("nid"), true);
            case "unstore":
                return mark(stores, rid, q.get("nid"), false);
            case "newsLike":
                return mark(likes, rid, q.get("nid"), true);
            case "unLike":
                return mark(likes, rid, q.get("nid"), false);
            case "storelist":
                List<JsonElement> fav = new ArrayList<JsonElement>();
                for (String nid : set(stores, rid)) {
                    fav.add(news(rid, newsById.get(nid), null));
                }
                return paged(fav, page);
            case "search":
                return paged(search(rid, q.get("title")), page);
            default:
                return null;
        }
    }

    private JsonObject index(String rid) {
        JsonObject index = data.getAsJsonObject("index");
        JsonObject object = new JsonObject();
        object.add("channels", channelItems(chosenChannels(rid), null));
        object.add("lbt_news", newsByIds(rid, index.getAsJsonArray("carousel")));
        object.add("news", newsByIds(rid, index.getAsJsonArray("headlines")));
        JsonArray sort = new JsonArray();
        JsonObject normal = new JsonObject();
        for (JsonElement id : index.getAsJsonArray("sections")) {
            String name = name(id.getAsString());
            sort.add(name);
            normal.add(name, slice(items(rid, id.getAsString()), 1));
        }
        object.add("news_sort", sort);
        object.add("normal_news", normal);
        return answer(1, object);
    }

    /** Every channel the user can choose, each marked selected when the home page shows it. */
    private JsonObject channelChoice(String rid) {
        List<String> all = strings(data.getAsJsonArray("choosable"));
        return answer(1, channelItems(all, chosenChannels(rid)));
    }

    private JsonObject saveChannels(String rid, String cids) {
        if (rid == null || cids == null) {
            return null;
        }
        List<String> all = strings(data.getAsJsonArray("choosable"));
        List<String> keep = new ArrayList<String>();
        for (String id : cids.split(",")) {
            if (all.contains(id.trim()) && !keep.contains(id.trim())) {
                keep.add(id.trim());
            }
        }
        chosen.put(rid, keep);
        return result("ok");
    }

    private List<String> chosenChannels(String rid) {
        List<String> ids = chosen.get(rid);
        return ids != null ? ids : strings(data.getAsJsonArray("defaultChannels"));
    }

    /** News and sub-channels of a channel, with its leader when it has one. */
    private JsonObject newsAndChannels(String rid, String cid, int page) {
        List<JsonElement> news = items(rid, cid);
        JsonObject object = new JsonObject();
        object.add("channels", channelItems(children(cid), null));
        object.add("news", slice(news, page));
        JsonObject channel = channels.getAsJsonObject(cid);
        if (channel.has("leader")) {
            object.add("leader", channel.get("leader"));
        }
        return answer(pages(news.size()), object);
    }

    private JsonObject vice(int page) {
        List<String> ids = children(data.get("leaderChannel").getAsString());
        JsonArray all = channelItems(ids, null);
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement item : all) {
            list.add(item);
        }
        JsonObject object = new JsonObject();
        object.add("channels", slice(list, page));
        return answer(pages(list.size()), object);
    }

    /** Sections of a channel: each child channel's name with its news as interaction items. */
    private JsonObject sections(String rid, String cid) {
        JsonObject object = new JsonObject();
        for (String child : children(cid)) {
            object.add(name(child), wrapped(rid, child, name(child)));
        }
        return object;
    }

    private JsonObject history(int page) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement push : data.getAsJsonArray("pushed")) {
            String nid = push.getAsJsonObject().get("nid").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("nid", nid);
            item.addProperty("title", newsById.get(nid).get("title").getAsString());
            item.addProperty("url", url(nid));
            item.add("pushDate", push.getAsJsonObject().get("pushDate"));
            list.add(item);
        }
        return paged(list, page);
    }

    private JsonObject newsInfo(String rid, String nid) {
        JsonObject item = newsById.get(nid);
        if (item == null) {
            return null;
        }
        JsonObject object = new JsonObject();
        object.addProperty("id", nid);
        object.add("summary", item.has("summary") ? item.get("summary") : item.get("title"));
        object.addProperty("store", set(stores, rid).contains(nid) ? "0" : "1");
        return answer(1, object);
    }

    /** Department groups keyed by group name, without each department's info. */
    private JsonObject departGroups() {
        JsonObject groups = new JsonObject();
        for (Map.Entry<String, JsonElement> group : data.getAsJsonObject("departs").entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement depart : group.getValue().getAsJsonArray()) {
                JsonObject copy = depart.getAsJsonObject().deepCopy();
                copy.remove("info");
                list.add(copy);
            }
            groups.add(group.getKey(), list);
        }
        JsonObject object = new JsonObject();
        object.add("channel", groups);
        return answer(1, object);
    }

    private JsonObject departInfo(String cid) {
        for (Map.Entry<String, JsonElement> group : data.getAsJsonObject("departs").entrySet()) {
            for (JsonElement depart : group.getValue().getAsJsonArray()) {
                JsonObject d = depart.getAsJsonObject();
                if (d.get("id").getAsString().equals(cid) && d.has("info")) {
                    return answer(1, d.get("info"));
                }
            }
        }
        return null;
    }

    private List<JsonElement> openInfo() {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement info : data.getAsJsonArray("openInfo")) {
            JsonObject copy = info.getAsJsonObject().deepCopy();
            copy.addProperty("url", url(copy.get("id").getAsString()));
            list.add(copy);
        }
        return list;
    }

    /** The groups of a channel, keyed by name: each with its own children and first page of news. */
    private JsonObject departList(String rid, String cid) {
        if (!channels.has(cid)) {
            return null;
        }
        JsonObject groups = new JsonObject();
        for (String child : children(cid)) {
            JsonObject group = channelItem(child);
            group.add("childChannel", channelItems(children(child), null));
            group.add("news", slice(items(rid, child), 1));
            groups.add(name(child), group);
        }
        JsonObject object = new JsonObject();
        object.add("channel", groups);
        return answer(1, object);
    }

    private JsonObject open(String rid, String cid) {
        if (!channels.has(cid)) {
            return null;
        }
        JsonObject object = new JsonObject();
        object.add("channel", channelItems(children(cid), null));
        object.add("news", wrapped(rid, cid, name(cid)));
        return answer(1, object);
    }

    /** The service groups keyed as the service screens read them, with the service news. */
    private JsonObject service(String rid) {
        JsonObject groups = new JsonObject();
        for (Map.Entry<String, JsonElement> group : data.getAsJsonObject("services").entrySet()) {
            String id = group.getValue().getAsString();
            JsonObject container = new JsonObject();
            container.addProperty("id", id);
            container.addProperty("name", group.getKey());
            container.add("childChannel", channelItems(children(id), null));
            groups.add(group.getKey(), container);
        }
        JsonObject object = new JsonObject();
        object.add("channel", groups);
        String newsChannel = data.get("serviceNews").getAsString();
        object.add("news", wrapped(rid, newsChannel, name(newsChannel)));
        return answer(1, object);
    }

    private JsonObject interact(String rid) {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, JsonElement> section : data.getAsJsonObject("interact").entrySet()) {
            object.add(section.getKey(), wrapped(rid, section.getValue().getAsString(), section.getKey()));
        }
        return answer(1, object);
    }

    /** Adds a news id to, or removes it from, a device's favourites or likes. */
    private JsonObject mark(Map<String, Set<String>> marks, String rid, String nid, boolean on) {
        if (rid == null || !newsById.containsKey(nid)) {
            return null;
        }
        if (on) {
            set(marks, rid).add(nid);
        } else {
            set(marks, rid).remove(nid);
        }
        return result("ok");
    }

    /** News whose title contains the keyword; no keyword finds nothing. */
    private List<JsonElement> search(String rid, String keyword) {
        List<JsonElement> hits = new ArrayList<JsonElement>();
        for (JsonElement item : data.getAsJsonArray("news")) {
            JsonObject news = item.getAsJsonObject();
            if (keyword != null && !keyword.isEmpty() && news.get("title").getAsString().contains(keyword)) {
                hits.add(news(rid, news, null));
            }
        }
        return hits;
    }

    private JsonObject weather(String apikey, String city) {
        JsonObject answer = new JsonObject();
        JsonObject cities = data.getAsJsonObject("weather");
        if (apikey == null || apikey.isEmpty()) {
            answer.addProperty("errNum", 300101);
            answer.addProperty("errMsg", "apikey missing");
        } else if (city == null || !cities.has(city)) {
            answer.addProperty("errNum", -1);
            answer.addProperty("errMsg", "city not found");
        } else {
            JsonObject ret = cities.getAsJsonObject(city).deepCopy();
            ret.addProperty("city", city);
            answer.addProperty("errNum", 0);
            answer.addProperty("errMsg", "success");
            answer.add("retData", ret);
        }
        return answer;
    }

    /** The members of a member channel, else the news of the channel, as this device sees them. */
    private List<JsonElement> items(String rid, String cid) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        JsonObject members = data.getAsJsonObject("members");
        if (members.has(cid)) {
            for (JsonElement member : members.getAsJsonArray(cid)) {
                list.add(news(rid, member.getAsJsonObject(), cid));
            }
            return list;
        }
        for (JsonElement item : data.getAsJsonArray("news")) {
            if (item.getAsJsonObject().get("cid").getAsString().equals(cid)) {
                list.add(news(rid, item.getAsJsonObject(), cid));
            }
        }
        return list;
    }

    /** A copy of a news entry with its url, channel name and this device's store and like flags. */
    private JsonObject news(String rid, JsonObject item, String cid) {
        JsonObject news = item.deepCopy();
        String id = news.get("id").getAsString();
        if (!news.has("cid")) {
            news.addProperty("cid", cid);
        }
        news.addProperty("url", url(id));
        news.addProperty("channel", name(news.get("cid").getAsString()));
        news.addProperty("store", set(stores, rid).contains(id) ? "0" : "1");
        news.addProperty("like", set(likes, rid).contains(id) ? "0" : "1");
        return news;
    }

    private JsonArray newsByIds(String rid, JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            list.add(news(rid, newsById.get(id.getAsString()), null));
        }
        return list;
    }

    /** The first page of a channel's news, each wrapped as an interaction item. */
    private JsonArray wrapped(String rid, String cid, String channelName) {
        JsonArray list = new JsonArray();
        for (JsonElement news : slice(items(rid, cid), 1)) {
            JsonObject item = new JsonObject();
            item.add("news", news);
            item.add("url", news.getAsJsonObject().get("url"));
            item.addProperty("channel", channelName);
            list.add(item);
        }
        return list;
    }

    /** Channel entries with their id and plain fields; marked selected when a selection is given. */
    private JsonArray channelItems(List<String> ids, List<String> selected) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject item = channelItem(id);
            if (selected != null) {
                item.addProperty("selected", selected.contains(id));
            }
            list.add(item);
        }
        return list;
    }

    private JsonObject channelItem(String id) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        for (Map.Entry<String, JsonElement> field : channels.getAsJsonObject(id).entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                item.add(field.getKey(), field.getValue());
            }
        }
        return item;
    }

    private List<String> children(String cid) {
        JsonObject channel = cid == null ? null : channels.getAsJsonObject(cid);
        return channel == null || !channel.has("children")
                ? new ArrayList<String>() : strings(channel.getAsJsonArray("children"));
    }

    private String name(String cid) {
        return channels.has(cid) ? channels.getAsJsonObject(cid).get("name").getAsString() : "";
    }

    private static String url(String id) {
        return PORTAL + "news/" + id + ".html";
    }

    private static JsonObject paged(List<JsonElement> all, int page) {
        return answer(pages(all.size()), slice(all, page));
    }

    private static JsonArray slice(List<JsonElement> all, int page) {
        JsonArray part = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            part.add(all.get(i));
        }
        return part;
    }

    private static int pages(int count) {
        return Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private static int page(String value) {
        try {
            return Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static JsonObject answer(int totalPage, JsonElement object) {
        JsonObject answer = new JsonObject();
        answer.addProperty("totalPage", totalPage);
        answer.add("object", object);
        return answer;
    }

    private static JsonObject result(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("totalPage", 0);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static Set<String> set(Map<String, Set<String>> marks, String rid) {
        Set<String> set = marks.get(rid);
        if (set == null) {
            set = new LinkedHashSet<String>();
            marks.put(rid, set);
        }
        return set;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<String>();
        for (JsonElement e : array) {
            list.add(e.getAsString());
        }
        return list;
    }

    private static Map<String, String> params(String raw, String charset) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, charset), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** A small solid PNG that stands for every picture the data names. */
    private synchronized byte[] picture() throws IOException {
        if (png == null) {
            BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 32; x++) {
                for (int y = 0; y < 32; y++) {
                    image.setRGB(x, y, 0x78a0c8);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
        }
        return png;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
