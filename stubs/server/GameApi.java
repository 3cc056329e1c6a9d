package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's server, which can't be had: the endpoints of app.api.ApiService under
 * /game/ (the app config's "Servers"/"GameServer"). It keeps a player per X-Dog-Token (any token
 * is a player; a new one starts with no coins and a month of sign-in red packets in the wallet
 * history) and answers from what that player sent, in the envelope
 * {"code":0,"message":"OK","data":...}. A refused request gets a non-2xx status: 400 for a bad
 * body or value, 401 without a token, 404 for an unknown path or id, 409 for something done
 * already.
 */
public class GameApi {

    static final int PAGE_SIZE = 10;
    static final int INVITE_REWARD = 1500;

    /** The game's rules, as GET config serves them. */
    static final JsonObject RULES = json("{"
            + "\"accelerate\":{\"ad_way_time\":120,\"coin_way\":{\"price\":2000,\"time\":120},\"daily_times\":5},"
            + "\"box_rules\":{\"daily_times\":10,\"interval_time\":300,\"max_coin\":500,\"min_coin\":10,\"num_of_same_time\":1},"
            + "\"free_update_rules\":{\"daily_times\":5,\"interval_time\":600,\"max_coin\":0,\"min_coin\":0,\"num_of_same_time\":1},"
            + "\"prop_rules\":{\"daily_times\":10,\"interval_time\":300,\"max_coin\":500,\"min_coin\":10,\"num_of_same_time\":1},"
            + "\"lottery_rules\":{\"need_to_watch_ad_video_times\":[0,1,1,2,2]}}");
    static final int HIGHEST_LEVEL = 10;
    static final String[] DAILY_TASKS = {"签到", "看视频", "合成小猪", "转轮盘", "领取宝箱"};
    static final int[] DAILY_REQUIRE = {1, 5, 10, 3, 3};
    static final int[] DAILY_REWARD = {100, 300, 200, 200, 150};
    /** Game tasks 31..35: own a pig of this level. */
    static final int[] GAME_TASK_LEVEL = {3, 5, 7, 9, 10};
    static final String[] WORKS = {"搬砖", "送快递", "种菜", "钓鱼"};
    static final int[] WORK_SECONDS = {60, 120, 300, 600};
    static final int[] WORK_VALUE = {100, 200, 500, 1000};
    static final int WORK_DAILY = 5;
    static final int[] PRIZES = {100, 200, 500, 1000, 50, 2000};
    static final int[] CHECK_IN_REWARDS = {100, 200, 300, 400, 500, 600, 1000};

    static class Player {
        final int uid;
        final String inviteCode;
        final long created = System.currentTimeMillis();
        String wechatCode;
        long coins;
        double redPacket;
        String invitedBy;
        int invitedCount;
        /** Red packet history, newest first: name, date (ms), value. */
        final List<Object[]> history = new ArrayList<>();
        final List<Object[]> withdrawals = new ArrayList<>();
        final List<Integer> boughtPigs = new ArrayList<>();
        JsonArray reportedPigs = new JsonArray();
        int highestLevel = 1;
        final int[] taskTimes = new int[DAILY_TASKS.length];
        final List<Integer> claimedTasks = new ArrayList<>();
        final long[] workStart = new long[WORKS.length];
        final int[] checkIns = new int[CHECK_IN_REWARDS.length];
        final List<Integer> doubledEvents = new ArrayList<>();
        LocalDate day = LocalDate.now();
        int accelerations;
        long lastAcceleration;
        int boxes;
        int works;
        int draws;

        Player(int uid) {
            this.uid = uid;
            inviteCode = String.valueOf(10000000 + uid * 7919L % 90000000);
            String[] names = {"签到红包", "任务红包", "转盘红包"};
            for (int i = 0; i < 23; i++) {
                double value = (i % 3 + 1) / 10.0;
                history.add(new Object[]{names[i % 3], created - (i + 1) * 86400000L, value});
                redPacket += value;
            }
        }

        /** Daily counts start again on a new day. */
        void today() {
            if (!LocalDate.now().equals(day)) {
                day = LocalDate.now();
                java.util.Arrays.fill(taskTimes, 0);
                claimedTasks.removeIf(id -> id < 31);
                accelerations = boxes = works = draws = 0;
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
        String method = exchange.getRequestMethod();
        String text = StubServer.readBody(exchange);
        int status;
        Object data;
        try {
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            data = answer(method + " " + path, exchange, body);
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

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    static Player player(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("X-Dog-Token");
        if (token == null || token.isEmpty()) {
            throw new Refused(401, "no X-Dog-Token");
        }
        Player player = players.get(token);
        if (player == null) {
            player = new Player(++lastUid);
            players.put(token, player);
        }
        player.today();
        return player;
    }

    static int intOf(JsonObject body, String key) {
        if (!body.has(key)) {
            throw new Refused(400, key + " missing");
        }
        return body.get(key).getAsInt();
    }

    static int id(String path, int index) {
        try {
            return Integer.parseInt(path.split("/")[index]);
        } catch (NumberFormatException e) {
            throw new Refused(404, "no such id");
        }
    }

    static JsonElement answer(String call, HttpExchange exchange, JsonObject body) {
        String path = call.substring(call.indexOf(' ') + 1);
        if (call.matches("POST tasks/[^/]+/process")) {
            return taskProcess(player(exchange), id(path, 1), body);
        }
        if (call.matches("POST tasks/[^/]+/reward")) {
            return taskReward(player(exchange), id(path, 1));
        }
        if (call.matches("POST works/[^/]+/reward")) {
            return workReward(player(exchange), id(path, 1));
        }
        if (call.matches("POST works/[^/]+")) {
            return startWork(player(exchange), id(path, 1));
        }
        switch (call) {
            case "GET config":
                return RULES;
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
                return pigStatus(player(exchange));
            case "POST user_status":
                return report(player(exchange), body);
            case "POST user_status/level":
                JsonObject level = new JsonObject();
                level.addProperty("highest_dog_level", HIGHEST_LEVEL);
                return level;
            case "POST user_status/accelerate":
                return accelerate(player(exchange), body);
            case "POST box/reward":
                return box(player(exchange), body);
            case "GET tasks":
                return tasks(player(exchange));
            case "GET works":
                return works(player(exchange));
            case "POST reward/double":
                return doubleReward(player(exchange), body);
            case "GET check_in/status":
                return checkInStatus(player(exchange));
            case "POST check_in/reward":
                return checkIn(player(exchange), body);
            case "GET prizewheel":
                return lottery(player(exchange));
            case "POST prizewheel/reward":
                return draw(player(exchange));
            case "GET wallet":
                return wallet(player(exchange));
            case "GET wallet/history":
                return history(player(exchange), exchange.getRequestURI().getQuery());
            case "GET wallet/cash/history":
                return withdrawals(player(exchange));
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
        Player player = players.get(token);
        if (player == null) {
            player = new Player(++lastUid);
            player.wechatCode = code;
            players.put(token, player);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("user_info", userInfo(player));
        return data;
    }

    /** Binding carries no token: it succeeds for a WeChat code a player has signed in with. */
    static JsonObject bind(JsonObject body) {
        Player player = players.get("wx-" + wechatCode(body));
        if (player == null) {
            throw new Refused(404, "no player signed in with this wechat_code");
        }
        JsonObject data = new JsonObject();
        data.add("user_info", userInfo(player));
        return data;
    }

    static JsonObject profile(Player player) {
        JsonObject data = new JsonObject();
        data.add("user_info", userInfo(player));
        return data;
    }

    static JsonObject pigStatus(Player player) {
        JsonObject data = new JsonObject();
        data.addProperty("coin_value", player.coins);
        data.addProperty("highest_dog_level", player.highestLevel);
        data.addProperty("guide_needed", player.reportedPigs.size() == 0 && player.boughtPigs.isEmpty());
        data.addProperty("accelerate_daily_times", player.accelerations);
        data.addProperty("accelerate_last_time", player.lastAcceleration / 1000);
        data.add("dog_info_list", player.reportedPigs);
        JsonObject invite = new JsonObject();
        invite.addProperty("people_count", player.invitedCount);
        invite.addProperty("reward_value", player.invitedCount * INVITE_REWARD);
        data.add("invite_reward", invite);
        return data;
    }

    /** Takes the farm as the app reports it: its coins, pigs and highest level. */
    static JsonObject report(Player player, JsonObject body) {
        if (body.has("coin_value")) {
            player.coins = body.get("coin_value").getAsLong();
        }
        if (body.has("dog_info_list")) {
            player.reportedPigs = body.getAsJsonArray("dog_info_list");
        }
        if (body.has("highest_dog_level")) {
            player.highestLevel = Math.max(player.highestLevel, body.get("highest_dog_level").getAsInt());
        }
        return pigStatus(player);
    }

    static JsonObject accelerate(Player player, JsonObject body) {
        int type = intOf(body, "accelerate_type");
        int value = intOf(body, "accelerate_value");
        JsonObject rule = RULES.getAsJsonObject("accelerate");
        int price = rule.getAsJsonObject("coin_way").get("price").getAsInt();
        if ((type != 1 && type != 2) || value != (type == 1 ? price : 0)) {
            throw new Refused(400, "bad accelerate_type or accelerate_value");
        }
        if (player.accelerations >= rule.get("daily_times").getAsInt()) {
            throw new Refused(409, "no accelerations left today");
        }
        if (player.coins < value) {
            throw new Refused(400, "not enough coins");
        }
        player.coins -= value;
        player.accelerations++;
        player.lastAcceleration = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("accelerate_type", type);
        data.addProperty("accelerate_value", value);
        data.addProperty("accelerate_daily_times", player.accelerations);
        data.addProperty("coin_value", player.coins);
        return data;
    }

    static JsonObject box(Player player, JsonObject body) {
        int type = intOf(body, "box_type");
        long value = body.has("box_value") ? body.get("box_value").getAsLong() : -1;
        JsonObject rule = RULES.getAsJsonObject("box_rules");
        if (value < rule.get("min_coin").getAsInt() || value > rule.get("max_coin").getAsInt()) {
            throw new Refused(400, "box_value out of the rules");
        }
        if (player.boxes >= rule.get("daily_times").getAsInt()) {
            throw new Refused(409, "no boxes left today");
        }
        player.boxes++;
        player.coins += value;
        JsonObject data = new JsonObject();
        data.addProperty("box_type", type);
        data.addProperty("box_value", value);
        data.addProperty("coin_value", player.coins);
        return data;
    }

    static JsonObject tasks(Player player) {
        JsonArray daily = new JsonArray();
        for (int i = 0; i < DAILY_TASKS.length; i++) {
            JsonObject task = new JsonObject();
            task.addProperty("id", i + 1);
            task.addProperty("action_id", i + 1);
            task.addProperty("name", DAILY_TASKS[i]);
            task.addProperty("require_times", DAILY_REQUIRE[i]);
            task.addProperty("finished_times", player.taskTimes[i]);
            task.addProperty("reward_type", 1);
            task.addProperty("reward_value", DAILY_REWARD[i]);
            task.addProperty("status", taskStatus(player, i + 1));
            daily.add(task);
        }
        JsonArray game = new JsonArray();
        for (int i = 0; i < GAME_TASK_LEVEL.length; i++) {
            JsonObject task = new JsonObject();
            task.addProperty("id", 31 + i);
            task.addProperty("name", "拥有一只" + GAME_TASK_LEVEL[i] + "级猪");
            task.addProperty("reward_type", 1);
            task.addProperty("reward_value", GAME_TASK_LEVEL[i] * 1000);
            task.addProperty("status", taskStatus(player, 31 + i));
            game.add(task);
        }
        JsonObject data = new JsonObject();
        data.add("daily_tasks", daily);
        data.add("game_tasks", game);
        return data;
    }

    /** 0 under way, 1 done and not claimed, 2 claimed; -1 no such task. */
    static int taskStatus(Player player, int id) {
        boolean done;
        if (id >= 1 && id <= DAILY_TASKS.length) {
            done = player.taskTimes[id - 1] >= DAILY_REQUIRE[id - 1];
        } else if (id >= 31 && id < 31 + GAME_TASK_LEVEL.length) {
            done = player.highestLevel >= GAME_TASK_LEVEL[id - 31];
        } else {
            return -1;
        }
        return player.claimedTasks.contains(id) ? 2 : done ? 1 : 0;
    }

    static JsonObject taskProcess(Player player, int id, JsonObject body) {
        if (id < 1 || id > DAILY_TASKS.length) {
            throw new Refused(404, "no such daily task");
        }
        int add = intOf(body, "add_times");
        if (add < 1) {
            throw new Refused(400, "add_times below 1");
        }
        player.taskTimes[id - 1] = Math.min(DAILY_REQUIRE[id - 1], player.taskTimes[id - 1] + add);
        JsonObject data = new JsonObject();
        data.addProperty("task_id", id);
        data.addProperty("finished_times", player.taskTimes[id - 1]);
        data.addProperty("status", taskStatus(player, id));
        return data;
    }

    static JsonObject taskReward(Player player, int id) {
        int status = taskStatus(player, id);
        if (status < 0) {
            throw new Refused(404, "no such task");
        }
        if (status == 2) {
            throw new Refused(409, "reward claimed already");
        }
        if (status == 0) {
            throw new Refused(400, "task not done");
        }
        int reward = id < 31 ? DAILY_REWARD[id - 1] : GAME_TASK_LEVEL[id - 31] * 1000;
        player.claimedTasks.add(id);
        player.coins += reward;
        JsonObject data = new JsonObject();
        data.addProperty("task_id", id);
        data.addProperty("reward_type", 1);
        data.addProperty("reward_value", reward);
        data.addProperty("coin_value", player.coins);
        return data;
    }

    static JsonObject works(Player player) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < WORKS.length; i++) {
            JsonObject work = new JsonObject();
            work.addProperty("id", i + 1);
            work.addProperty("name", WORKS[i]);
            work.addProperty("image", "");
            work.addProperty("time", WORK_SECONDS[i]);
            work.addProperty("value", WORK_VALUE[i]);
            work.addProperty("reward_type", 1);
            work.addProperty("last_time", player.workStart[i] / 1000);
            work.addProperty("status", workStatus(player, i));
            list.add(work);
        }
        JsonObject data = new JsonObject();
        data.addProperty("bg_image", "");
        data.addProperty("daily_times", WORK_DAILY);
        data.addProperty("worked_times", player.works);
        data.add("work_list", list);
        return data;
    }

    /** 0 free, 1 working, 2 done and not claimed. */
    static int workStatus(Player player, int index) {
        if (player.workStart[index] == 0) {
            return 0;
        }
        return System.currentTimeMillis() >= player.workStart[index] + WORK_SECONDS[index] * 1000L ? 2 : 1;
    }

    static int workIndex(int id) {
        if (id < 1 || id > WORKS.length) {
            throw new Refused(404, "no such work");
        }
        return id - 1;
    }

    static JsonObject startWork(Player player, int id) {
        int index = workIndex(id);
        if (player.workStart[index] != 0) {
            throw new Refused(409, "work under way");
        }
        if (player.works >= WORK_DAILY) {
            throw new Refused(409, "no works left today");
        }
        player.works++;
        player.workStart[index] = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("status", 1);
        data.addProperty("last_time", player.workStart[index] / 1000);
        return data;
    }

    static JsonObject workReward(Player player, int id) {
        int index = workIndex(id);
        int status = workStatus(player, index);
        if (status != 2) {
            throw new Refused(400, status == 0 ? "work not started" : "work not done");
        }
        player.workStart[index] = 0;
        player.coins += WORK_VALUE[index];
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("reward_value", WORK_VALUE[index]);
        data.addProperty("coin_value", player.coins);
        return data;
    }

    static JsonObject doubleReward(Player player, JsonObject body) {
        int type = intOf(body, "reward_type");
        int value = intOf(body, "reward_value");
        int event = intOf(body, "reward_event_id");
        if (value < 0) {
            throw new Refused(400, "reward_value below 0");
        }
        if (player.doubledEvents.contains(event)) {
            throw new Refused(409, "reward doubled already");
        }
        player.doubledEvents.add(event);
        player.coins += value;
        JsonObject data = new JsonObject();
        data.addProperty("reward_type", type);
        data.addProperty("reward_value", value);
        data.addProperty("coin_value", player.coins);
        return data;
    }

    static JsonObject checkInStatus(Player player) {
        JsonArray done = new JsonArray();
        JsonArray rewards = new JsonArray();
        for (int i = 0; i < CHECK_IN_REWARDS.length; i++) {
            done.add(player.checkIns[i]);
            rewards.add(CHECK_IN_REWARDS[i]);
        }
        JsonObject data = new JsonObject();
        data.addProperty("begin_date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(player.created));
        data.addProperty("period", CHECK_IN_REWARDS.length);
        data.add("check_in_status", done);
        data.add("daily_rewards_config", rewards);
        data.addProperty("today_double_status", 0);
        return data;
    }

    static JsonObject checkIn(Player player, JsonObject body) {
        int seq = intOf(body, "check_in_seq");
        if (seq < 1 || seq > CHECK_IN_REWARDS.length) {
            throw new Refused(400, "check_in_seq out of the period");
        }
        if (player.checkIns[seq - 1] != 0) {
            throw new Refused(409, "checked in already");
        }
        player.checkIns[seq - 1] = 1;
        player.coins += CHECK_IN_REWARDS[seq - 1];
        JsonObject data = new JsonObject();
        data.addProperty("check_in_seq", seq);
        data.addProperty("reward_value", CHECK_IN_REWARDS[seq - 1]);
        data.addProperty("coin_value", player.coins);
        return data;
    }

    static JsonObject lottery(Player player) {
        JsonArray prizes = new JsonArray();
        for (int prize : PRIZES) {
            prizes.add(prize);
        }
        int daily = RULES.getAsJsonObject("lottery_rules").getAsJsonArray("need_to_watch_ad_video_times").size();
        JsonObject data = new JsonObject();
        data.addProperty("daily_times", daily);
        data.addProperty("remaining_times", daily - player.draws);
        data.add("prize_list", prizes);
        return data;
    }

    static JsonObject draw(Player player) {
        int daily = RULES.getAsJsonObject("lottery_rules").getAsJsonArray("need_to_watch_ad_video_times").size();
        if (player.draws >= daily) {
            throw new Refused(409, "no draws left today");
        }
        int index = (player.uid + player.draws) % PRIZES.length;
        player.draws++;
        player.coins += PRIZES[index];
        JsonObject data = new JsonObject();
        data.addProperty("prize_index", index);
        data.addProperty("reward_type", 1);
        data.addProperty("reward_value", PRIZES[index]);
        data.addProperty("remaining_times", daily - player.draws);
        return data;
    }

    static JsonObject wallet(Player player) {
        JsonObject data = new JsonObject();
        data.addProperty("current_pig_coin", player.coins);
        data.addProperty("red_packet", Math.round(player.redPacket * 100) / 100.0);
        return data;
    }

    /** One page of the red packet history; back_index counts pages from 0. */
    static JsonObject history(Player player, String query) {
        int page = 0;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("back_index=")) {
                    try {
                        page = Integer.parseInt(pair.substring("back_index=".length()));
                    } catch (NumberFormatException e) {
                        throw new Refused(400, "bad back_index");
                    }
                }
            }
        }
        if (page < 0) {
            throw new Refused(400, "bad back_index");
        }
        JsonArray list = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(player.history.size(), (page + 1) * PAGE_SIZE); i++) {
            Object[] row = player.history.get(i);
            JsonObject reward = new JsonObject();
            reward.addProperty("name", (String) row[0]);
            reward.addProperty("date", (Long) row[1]);
            reward.addProperty("value", (Double) row[2]);
            list.add(reward);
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
        player.history.add(0, new Object[]{"提现", now, (double) -cash});
        player.withdrawals.add(0, new Object[]{cash, now});
        JsonObject data = new JsonObject();
        data.addProperty("cash_num", cash);
        data.addProperty("red_packet", Math.round(player.redPacket * 100) / 100.0);
        return data;
    }

    static JsonObject withdrawals(Player player) {
        JsonArray list = new JsonArray();
        for (Object[] row : player.withdrawals) {
            JsonObject cash = new JsonObject();
            cash.addProperty("cash_num", (Integer) row[0]);
            cash.addProperty("date", (Long) row[1]);
            list.add(cash);
        }
        JsonObject data = new JsonObject();
        data.add("cash_list", list);
        return data;
    }

    /** The app pays for the pig itself and reports the purchase here. */
    static JsonObject buy(Player player, JsonObject body) {
        int level = intOf(body, "pig_level");
        if (level < 1 || level > HIGHEST_LEVEL) {
            throw new Refused(400, "no such pig_level");
        }
        player.boughtPigs.add(level);
        player.highestLevel = Math.max(player.highestLevel, level);
        JsonObject data = new JsonObject();
        data.addProperty("pig_level", level);
        data.addProperty("bought_count", player.boughtPigs.size());
        return data;
    }

    static JsonObject invite(Player player) {
        JsonObject data = new JsonObject();
        data.addProperty("invite_num", player.inviteCode);
        data.addProperty("people_count", player.invitedCount);
        data.addProperty("reward_value", player.invitedCount * INVITE_REWARD);
        data.addProperty("from_invite_code", player.invitedBy);
        return data;
    }

    /**
     * A player accepts one invitation, with a code of eight digits that is not their own; the
     * inviter, if known here, counts one more invitee.
     */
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
        for (Player inviter : players.values()) {
            if (inviter.inviteCode.equals(code)) {
                inviter.invitedCount++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("from_invite_code", code);
        data.addProperty("reward_value", INVITE_REWARD);
        data.addProperty("coin_value", player.coins);
        return data;
    }
}
