package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's server, which is not rebuilt here: the endpoints of app.api.ApiService
 * under /game/ (the app config's "Servers"/"GameServer"), answered in the envelope
 * {"code":0,"message":"OK","data":...}. It keeps a player per X-Dog-Token (any token is a player;
 * a new one starts with no coins and a month of sign-in red packets in the wallet history) and
 * answers from what that player sent and holds: profile, wallet and its paged history, one
 * accepted invitation, bought pigs, the reported status; the other calls get back what they sent.
 * A refused request gets a non-2xx status: 400 for a bad body or value, 401 without a token, 404
 * for an unknown path or id, 409 for an invitation accepted already.
 */
public class GameApi {

    static final int PAGE_SIZE = 10;
    static final int INVITE_REWARD = 1500;

    static class Player {
        final int uid;
        final String inviteCode;
        String wechatCode;
        long coins;
        double redPacket;
        String invitedBy;
        /** Red packet history, newest first. */
        final List<JsonObject> history = new ArrayList<>();
        final JsonArray withdrawals = new JsonArray();
        final JsonArray boughtPigs = new JsonArray();
        JsonObject status = new JsonObject();

        Player(int uid) {
            this.uid = uid;
            inviteCode = String.valueOf(10000000 + uid * 7919L % 90000000);
            long created = System.currentTimeMillis();
            String[] names = {"签到红包", "任务红包", "转盘红包"};
            for (int i = 0; i < 23; i++) {
                double value = (i % 3 + 1) / 10.0;
                history.add(row(names[i % 3], created - (i + 1) * 86400000L, value));
                redPacket += value;
            }
        }
    }

    private static final Map<String, Player> players = new HashMap<>();
    private static int lastUid;

    public static void register(HttpServer server) {
        server.createContext("/game/", GameApi::handle);
    }

    /** Forgets every player; the next one is player 1 again. */
    public static synchronized void reset() {
        players.clear();
        lastUid = 0;
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/game/".length());
        String text = StubServer.readBody(exchange);
        int status;
        Object data;
        try {
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            data = answer(exchange.getRequestMethod() + " " + path, exchange, body);
            status = 200;
        } catch (Refused refused) {
            status = refused.status;
            data = refused.getMessage();
        } catch (RuntimeException badBody) {
            status = 400;
            data = "bad request body";
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", status == 200 ? 0 : status);
        envelope.addProperty("message", status == 200 ? "OK" : String.valueOf(data));
        envelope.add("data", status == 200 ? (JsonElement) data : null);
        StubServer.send(exchange, status, envelope.toString());
    }

    static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static JsonObject row(String name, long date, double value) {
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.addProperty("date", date);
        row.addProperty("value", value);
        return row;
    }

    static Player player(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("X-Dog-Token");
        if (token == null || token.isEmpty()) {
            throw new Refused(401, "no X-Dog-Token");
        }
        return players.computeIfAbsent(token, t -> new Player(++lastUid));
    }

    static int intOf(JsonObject body, String key) {
        if (!body.has(key)) {
            throw new Refused(400, key + " missing");
        }
        return body.get(key).getAsInt();
    }

    static JsonElement answer(String call, HttpExchange exchange, JsonObject body) {
        if (call.matches("POST (tasks/[^/]+/(process|reward)|works/[^/]+(/reward)?)")) {
            player(exchange);
            JsonObject sent = body.deepCopy();
            try {
                sent.addProperty("id", Integer.parseInt(call.split("/")[1]));
            } catch (NumberFormatException e) {
                throw new Refused(404, "no such id");
            }
            return sent;
        }
        switch (call) {
            case "GET config":
            case "POST user_status/level":
                return new JsonObject();
            case "POST user/login":
                return login(body);
            case "POST user/bind":
                return bind(body);
            case "GET user/profile":
                return profile(player(exchange));
            case "POST user/cancel":
                player(exchange);
                players.remove(exchange.getRequestHeaders().getFirst("X-Dog-Token"));
                return new JsonObject();
            case "GET user_status":
                return player(exchange).status;
            case "POST user_status":
                return report(player(exchange), body);
            case "GET tasks":
            case "GET works":
            case "GET check_in/status":
            case "GET prizewheel":
            case "POST prizewheel/reward":
                player(exchange);
                return new JsonObject();
            case "POST user_status/accelerate":
            case "POST box/reward":
            case "POST reward/double":
            case "POST check_in/reward":
                player(exchange);
                return body;
            case "GET wallet":
                return wallet(player(exchange));
            case "GET wallet/history":
                return history(player(exchange), exchange.getRequestURI().getQuery());
            case "GET wallet/cash/history":
                JsonObject cash = new JsonObject();
                cash.add("cash_list", player(exchange).withdrawals);
                return cash;
            case "POST wallet/cash":
                return withdraw(player(exchange), body);
            case "POST shop/item":
                return buy(player(exchange), body);
            case "GET invite":
                return invite(player(exchange));
            case "POST invite/reward":
                return acceptInvite(player(exchange), body);
            default:
                throw new Refused(404, "no such endpoint");
        }
    }

    static JsonObject userInfo(Player player) {
        JsonObject info = new JsonObject();
        info.addProperty("uid", player.uid);
        info.addProperty("name", "玩家" + player.uid);
        info.addProperty("head_image", "");
        info.addProperty("invite_num", player.inviteCode);
        info.addProperty("pig_coin_value", player.coins);
        info.addProperty("red_packet", Math.round(player.redPacket * 100) / 100.0);
        info.addProperty("is_phone_num_bind", false);
        info.addProperty("is_weixin_bind", player.wechatCode != null);
        info.addProperty("is_qq_bind", false);
        return info;
    }

    static String wechatCode(JsonObject body) {
        if (!body.has("login_info") || !body.getAsJsonObject("login_info").has("wechat_code")) {
            throw new Refused(400, "wechat_code missing");
        }
        return body.getAsJsonObject("login_info").get("wechat_code").getAsString();
    }

    static JsonObject login(JsonObject body) {
        String code = wechatCode(body);
        String token = "wx-" + code;
        Player player = players.computeIfAbsent(token, t -> new Player(++lastUid));
        player.wechatCode = code;
        JsonObject data = profile(player);
        data.addProperty("token", token);
        return data;
    }

    /** Binding carries no token: it succeeds for a WeChat code a player has signed in with. */
    static JsonObject bind(JsonObject body) {
        Player player = players.get("wx-" + wechatCode(body));
        if (player == null) {
            throw new Refused(404, "no player signed in with this wechat_code");
        }
        return profile(player);
    }

    static JsonObject profile(Player player) {
        JsonObject data = new JsonObject();
        data.add("user_info", userInfo(player));
        return data;
    }

    /** Takes the status as the app reports it; its coins become the player's. */
    static JsonObject report(Player player, JsonObject body) {
        if (body.has("coin_value")) {
            player.coins = body.get("coin_value").getAsLong();
        }
        player.status = body;
        return body;
    }

    static JsonObject wallet(Player player) {
        JsonObject data = new JsonObject();
        data.addProperty("current_pig_coin", player.coins);
        data.addProperty("red_packet", Math.round(player.redPacket * 100) / 100.0);
        return data;
    }

    /** One page of the red packet history; back_index counts pages from 0. */
    static JsonObject history(Player player, String query) {
        int page;
        try {
            page = Integer.parseInt(query.replaceAll(".*back_index=([^&]*).*", "$1"));
        } catch (RuntimeException e) {
            throw new Refused(400, "bad back_index");
        }
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, page * PAGE_SIZE); i < Math.min(player.history.size(), (page + 1) * PAGE_SIZE); i++) {
            list.add(player.history.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("reward_list", list);
        return data;
    }

    static JsonObject withdraw(Player player, JsonObject body) {
        int cash = intOf(body, "cash_num");
        if (cash < 1 || cash > player.redPacket + 1e-9) {
            throw new Refused(400, "cash_num not within the red packet");
        }
        long now = System.currentTimeMillis();
        player.redPacket -= cash;
        player.history.add(0, row("提现", now, -cash));
        JsonObject withdrawal = new JsonObject();
        withdrawal.addProperty("cash_num", cash);
        withdrawal.addProperty("date", now);
        player.withdrawals.add(withdrawal);
        return wallet(player);
    }

    /** The app pays for the pig itself and reports the purchase here. */
    static JsonObject buy(Player player, JsonObject body) {
        int level = intOf(body, "pig_level");
        player.boughtPigs.add(level);
        JsonObject data = new JsonObject();
        data.addProperty("pig_level", level);
        data.addProperty("bought_count", player.boughtPigs.size());
        return data;
    }

    static JsonObject invite(Player player) {
        JsonObject data = new JsonObject();
        data.addProperty("invite_num", player.inviteCode);
        data.addProperty("from_invite_code", player.invitedBy);
        return data;
    }

    /** A player accepts one invitation, with a code of eight digits that is not their own. */
    static JsonObject acceptInvite(Player player, JsonObject body) {
        String code = body.has("from_invite_code") ? body.get("from_invite_code").getAsString() : "";
        if (!code.matches("\\d{8}") || code.equals(player.inviteCode)) {
            throw new Refused(400, "bad invite code");
        }
        if (player.invitedBy != null) {
            throw new Refused(409, "invitation accepted already");
        }
        player.invitedBy = code;
        player.coins += INVITE_REWARD;
        JsonObject data = new JsonObject();
        data.addProperty("from_invite_code", code);
        data.addProperty("reward_value", INVITE_REWARD);
        return data;
    }
}
