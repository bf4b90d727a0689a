/*
 * Stand-in for the app's HTTP backend, its data and rules: the state lives in memory, seeded from
 * seed.json on the class path, and each call (Constants.URL_*) is answered from it in the shapes the
 * app parses. Not the real service.
 */
package com.galdator.noahdream.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class NoahState {
    private final JsonArray users, dreams, rooms, tags, budreams, comments, letters, follows, collections,
            topics, feedbacks = new JsonArray();
    private final String version;
    private final Random random = new Random();
    private Map<String, String> params;

    NoahState() {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                NoahState.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        users = seed.getAsJsonArray("users");
        dreams = seed.getAsJsonArray("dreams");
        rooms = seed.getAsJsonArray("rooms");
        tags = seed.getAsJsonArray("tags");
        budreams = seed.getAsJsonArray("budreams");
        comments = seed.getAsJsonArray("comments");
        letters = seed.getAsJsonArray("letters");
        follows = seed.getAsJsonArray("follows");
        collections = seed.getAsJsonArray("collections");
        topics = seed.getAsJsonArray("topics");
        version = seed.get("version").getAsString();
    }

    /** Answers one call; files maps each uploaded part's name to its served "upload/..." path. Null: unknown path. */
    synchronized JsonObject handle(String path, Map<String, String> params, Map<String, String> files) {
        this.params = params;
        JsonObject user = find(users, "user_id", q("user_id")), dream = find(dreams, "dream_id", q("dream_id"));
        JsonObject room = find(rooms, "chat_id", q("chat_id")), help = find(budreams, "budream_id", q("budream_id"));
        switch (path) {
            case "app/login/login/LoginCheck": {
                JsonObject u = find(users, "user_name", q("username"));
                if (u == null) return reply(0, "用户不存在");
                if (!s(u, "password").equals(q("password"))) return reply(0, "密码错误");
                u.addProperty("login_status", "1");
                return data("登录成功", userJson(u));
            }
            case "app/login/login/Register": {
                if (q("username").isEmpty() || q("password").isEmpty()) return reply(0, "用户名或密码不能为空");
                if (find(users, "user_name", q("username")) != null) return reply(0, "该用户已注册");
                JsonObject u = new JsonObject();
                u.addProperty("user_id", nextId(users, "user_id"));
                u.addProperty("user_name", q("username"));
                u.addProperty("password", q("password"));
                u.addProperty("user_nickname", q("username"));
                u.addProperty("user_avatar", "upload/seed/avatar0.png");
                u.addProperty("user_credits", "0");
                u.addProperty("user_introduction", "");
                u.addProperty("login_status", "2");
                users.add(u);
                return reply(1, "注册成功");
            }
            case "app/login/login/LoginOut":
                if (user == null) return reply(0, "用户不存在");
                user.addProperty("login_status", "2");
                return reply(1, "退出成功");
            case "app/login/login/ChangePassword":
                if (user == null) return reply(0, "用户不存在");
                if (!s(user, "password").equals(q("old_password"))) return reply(0, "原密码错误");
                if (q("new_password").isEmpty()) return reply(0, "新密码不能为空");
                user.addProperty("password", q("new_password"));
                return reply(1, "密码修改成功");
            case "app/login/login/CheckVersion": {
                JsonObject d = new JsonObject();
                boolean newer = compareVersions(version, q("version")) > 0;
                d.addProperty("version", version);
                d.addProperty("update", newer ? 1 : 0);
                return data(newer ? "发现新版本" + version : "已是最新版本", d);
            }
            case "app/user/user/EditAvatarIOS": {
                if (user == null) return reply(0, "用户不存在");
                if (!files.containsKey("picpath")) return reply(0, "请选择图片");
                user.addProperty("user_avatar", files.get("picpath"));
                JsonObject d = new JsonObject();
                d.addProperty("user_avatar", files.get("picpath"));
                return data("头像上传成功", d);
            }
            case "app/user/user/getuser":
                return user == null ? reply(0, "用户不存在") : data("获取成功", userJson(user));
            case "app/user/user/EditUser":
                if (user == null) return reply(0, "用户不存在");
                if (q("user_nickname").isEmpty()) return reply(0, "昵称不能为空");
                user.addProperty("user_nickname", q("user_nickname"));
                user.addProperty("user_introduction", q("user_introduction"));
                return reply(1, "修改成功");
            case "app/user/myinfo/feedback": {
                if (q("feed_content").isEmpty()) return reply(0, "反馈内容不能为空");
                JsonObject f = new JsonObject();
                for (String k : new String[]{"user_id", "feed_content", "user_email"}) f.addProperty(k, q(k));
                feedbacks.add(f);
                return reply(1, "反馈成功");
            }
            case "app/user/user/follow":
            case "app/user/user/unfollow": {
                JsonArray pair = new JsonArray();
                pair.add(q("fans_id"));
                pair.add(q("follow_id"));
                boolean following = follows.contains(pair);
                if (path.endsWith("unfollow")) {
                    if (!following) return reply(0, "尚未关注该用户");
                    follows.remove(pair);
                    return reply(1, "已取消关注");
                }
                if (find(users, "user_id", q("fans_id")) == null || find(users, "user_id", q("follow_id")) == null)
                    return reply(0, "用户不存在");
                if (q("fans_id").equals(q("follow_id"))) return reply(0, "不能关注自己");
                if (following) return reply(0, "已经关注过了");
                follows.add(pair);
                return reply(1, "关注成功");
            }
            case "app/user/myinfo/followlist":
                return data("获取成功", list(rows(follows, f -> f.get(0).getAsString().equals(q("owner"))).stream()
                        .map(f -> find(users, "user_id", f.get(1).getAsString())).filter(u -> u != null)
                        .map(NoahState::userJson).collect(Collectors.toList())));
            case "app/user/myinfo/fanslist": {
                JsonArray out = new JsonArray();
                for (JsonArray f : rows(follows, f -> f.get(1).getAsString().equals(q("owner")))) {
                    JsonObject u = find(users, "user_id", f.get(0).getAsString());
                    if (u == null) continue;
                    JsonObject fan = userJson(u);
                    JsonArray back = new JsonArray();
                    back.add(q("owner"));
                    back.add(s(u, "user_id"));
                    fan.addProperty("fans_id", s(u, "user_id"));
                    fan.addProperty("isfollow", follows.contains(back) ? 1 : 2);
                    out.add(fan);
                }
                return data("获取成功", out);
            }
            case "app/user/user/userlist": {
                JsonObject d = new JsonObject();
                d.addProperty("myheart", user == null ? "0" : s(user, "user_credits"));
                d.add("list", list(objects(users, u -> true).stream().sorted(Comparator.comparingLong(
                        (JsonObject u) -> -n(s(u, "user_credits")))).map(NoahState::userJson).collect(Collectors.toList())));
                return data("获取成功", d);
            }
            case "app/dream/topic/topiclist":
                return data("获取成功", topics);

            case "app/dream/dream/DreamList":
            case "app/dream/dream/MyDreamList": {
                boolean mine = path.endsWith("MyDreamList");
                List<JsonObject> all = objects(dreams, d -> mine ? s(d, "user_id").equals(q("user_id"))
                        : s(d, "dream_position").contains(q("address")));
                all.sort(newest("dream_time"));
                List<JsonObject> rows = page(all, 10);
                JsonArray list = list(rows.stream().map(this::dreamJson).collect(Collectors.toList()));
                if (mine) return data("获取成功", list);
                // The hot rows go on the last page only: the feed appends them below its rows and stops loading more.
                boolean last = !rows.isEmpty() && pageNo() * 10 >= all.size();
                JsonObject message = new JsonObject();
                message.add("list", list);
                message.add("hotlist", list(!last ? List.of() : all.stream().filter(d -> d.getAsJsonArray("likes").size() > 0)
                        .sorted(Comparator.comparingInt((JsonObject d) -> -d.getAsJsonArray("likes").size()))
                        .limit(3).map(this::dreamJson).collect(Collectors.toList())));
                JsonObject r = reply(1, "");
                r.add("message", message);
                return r;
            }
            case "app/dream/dream/AddDreamIOS": {
                if (user == null) return reply(0, "请先登录");
                if (q("dream_describe").isEmpty() && files.isEmpty()) return reply(0, "请输入梦想内容");
                String time = now(), dreamId = nextId(dreams, "dream_id");
                JsonObject d = new JsonObject();
                d.addProperty("dream_id", dreamId);
                d.addProperty("user_id", q("user_id"));
                d.addProperty("dream_describe", q("dream_describe"));
                d.addProperty("dream_images", String.join(";", files.values()));
                d.addProperty("dream_position", q("dream_position"));
                d.addProperty("dream_time", time);
                d.addProperty("dream_value", "0");
                d.addProperty("exp_val", "1000");
                d.addProperty("dream_status", "1");
                d.add("likes", new JsonArray());
                dreams.add(d);
                JsonObject r = new JsonObject();
                r.addProperty("chat_id", nextId(rooms, "chat_id"));
                r.addProperty("chatroom_id", nextId(rooms, "chatroom_id"));
                r.addProperty("dream_id", dreamId);
                r.addProperty("user_id", q("user_id"));
                r.addProperty("chat_name", q("dream_describe").isEmpty() ? s(user, "user_nickname") + "的梦想" : q("dream_describe"));
                r.addProperty("chat_autograph", "一起聊聊：" + q("dream_describe"));
                r.addProperty("chat_time", time);
                JsonArray tagIds = new JsonArray();
                for (String t : q("chat_tag").split(";")) if (!t.trim().isEmpty()) tagIds.add(t.trim());
                r.add("taglist", tagIds);
                JsonArray members = new JsonArray();
                members.add(q("user_id"));
                r.add("members", members);
                rooms.add(r);
                JsonObject out = new JsonObject();
                for (String k : new String[]{"dream_id", "chat_id", "chatroom_id"}) out.addProperty(k, s(r, k));
                return data("发布成功", out);
            }
            case "app/dream/dream/ClickToLike": {
                if (dream == null) return reply(0, "梦想不存在");
                if (user == null) return reply(0, "请先登录");
                JsonArray likes = dream.getAsJsonArray("likes");
                if (likes.contains(new JsonPrimitive(q("user_id")))) return reply(0, "您已经赞过了");
                likes.add(q("user_id"));
                return reply(1, "点赞成功");
            }
            case "app/dream/dream/GetDreamInfo": {
                if (dream == null) return reply(0, "梦想不存在");
                JsonObject d = dreamJson(dream);
                d.addProperty("col", collected(q("dream_id")) != null ? 1 : 0);
                JsonArray list = new JsonArray();
                for (JsonObject c : objects(comments, c -> s(c, "dream_id").equals(q("dream_id")))) {
                    JsonObject o = c.deepCopy(), author = find(users, "user_id", s(c, "user_id"));
                    JsonObject father = find(comments, "comm_id", s(c, "father_id"));
                    JsonObject to = find(users, "user_id", s(father == null ? dream : father, "user_id"));
                    userFields(o, "user_", author);
                    userFields(o, "comm_user_", to);
                    o.addProperty("comm_user_id", to == null ? "" : s(to, "user_id"));
                    o.addProperty("comm_status", "1");
                    list.add(o);
                }
                d.add("commlist", list);
                return data("获取成功", d);
            }
            case "app/dream/dream/Collection": {
                if (dream == null || user == null) return reply(0, "梦想或用户不存在");
                if (collected(q("dream_id")) != null) return reply(0, "已经收藏过了");
                JsonObject col = new JsonObject();
                col.addProperty("user_id", q("user_id"));
                col.addProperty("dream_id", q("dream_id"));
                col.addProperty("col_time", now());
                collections.add(col);
                return reply(1, "收藏成功");
            }
            case "app/dream/dream/uncoll":
                if (!collections.remove(collected(q("dream_id")))) return reply(0, "尚未收藏");
                return reply(1, "已取消收藏");
            case "app/user/myinfo/colist": {
                List<JsonObject> all = objects(collections, c -> s(c, "user_id").equals(q("user_id"))
                        && find(dreams, "dream_id", s(c, "dream_id")) != null);
                all.sort(newest("col_time"));
                JsonArray out = new JsonArray();
                for (JsonObject c : page(all, 10)) {
                    JsonObject o = c.deepCopy(), d = find(dreams, "dream_id", s(c, "dream_id"));
                    o.addProperty("dream_describe", s(d, "dream_describe"));
                    o.addProperty("dream_images", s(d, "dream_images"));
                    userFields(o, "duser_", find(users, "user_id", s(d, "user_id")));
                    out.add(o);
                }
                return data("获取成功", out);
            }
            case "app/dream/dream/CommentDream": {
                if (dream == null || user == null) return reply(0, "梦想或用户不存在");
                if (q("comm_content").isEmpty()) return reply(0, "评论内容不能为空");
                JsonObject c = new JsonObject();
                c.addProperty("comm_id", nextId(comments, "comm_id"));
                c.addProperty("dream_id", q("dream_id"));
                c.addProperty("user_id", q("user_id"));
                c.addProperty("comm_content", q("comm_content"));
                c.addProperty("father_id", q("father_id").isEmpty() ? "0" : q("father_id"));
                c.addProperty("comm_time", now());
                comments.add(c);
                return reply(1, "评论成功");
            }
            case "app/dream/dream/DonationDream": {
                long amount = n(q("dream_value"));
                if (amount <= 0) return reply(0, "请输入正确的爱心数");
                if (dream == null || user == null) return reply(0, "梦想或用户不存在");
                dream.addProperty("dream_value", String.valueOf(n(s(dream, "dream_value")) + amount));
                user.addProperty("user_credits", String.valueOf(n(s(user, "user_credits")) + amount));
                return reply(1, "捐赠成功");
            }

            case "app/budream/budream/hottest":
                return data("获取成功", list(objects(budreams, b -> true).stream().sorted(Comparator.comparingLong(
                        (JsonObject b) -> -n(s(b, "budream_income")))).limit(3).map(NoahState::helpJson).collect(Collectors.toList())));
            case "app/budream/budream/BuDreamList": {
                List<JsonObject> all = objects(budreams, b -> s(b, "budream_type").equals(q("budream_type"))
                        && s(b, "budream_position").contains(q("address")));
                all.sort(newest("dream_time"));
                return data("获取成功", list(page(all, 10).stream().map(NoahState::helpJson).collect(Collectors.toList())));
            }
            case "app/budream/budream/BuDreamInfo":
                return help == null ? reply(0, "助梦不存在") : data("获取成功", list(List.of(helpJson(help))));
            case "app/budream/budream/DonList": {
                if (help == null) return reply(0, "助梦不存在");
                List<JsonObject> all = objects(help.getAsJsonArray("helpers"), h -> true);
                all.sort(newest("time"));
                JsonArray out = new JsonArray();
                for (JsonObject h : all) {
                    JsonObject o = h.deepCopy(), u = find(users, "user_id", s(h, "user_id"));
                    o.addProperty("user_name", u == null ? "" : s(u, "user_nickname"));
                    o.addProperty("user_avatar", u == null ? "" : s(u, "user_avatar"));
                    out.add(o);
                }
                return data("获取成功", out);
            }
            case "app/budream/budream/Donation": {
                long amount = n(q("mon_value"));
                if (amount <= 0) return reply(0, "请输入正确的金额");
                if (help == null || user == null) return reply(0, "助梦或用户不存在");
                help.addProperty("budream_income", String.valueOf(n(s(help, "budream_income")) + amount));
                JsonObject h = new JsonObject();
                h.addProperty("user_id", q("user_id"));
                h.addProperty("mon_value", String.valueOf(amount));
                h.addProperty("budream_message", q("budream_message"));
                h.addProperty("time", now());
                help.getAsJsonArray("helpers").add(h);
                return reply(1, "捐款成功");
            }

            case "app/chatmanager/chat/addchat": {
                JsonObject r = reply(1, "获取成功");
                r.add("list", tags);
                return r;
            }
            case "app/chatmanager/chat/chatlist": {
                List<JsonObject> own = objects(rooms, r -> s(r, "user_id").equals(q("user_id")));
                List<JsonObject> joined = objects(rooms, r -> !own.contains(r) && r.getAsJsonArray("members").contains(new JsonPrimitive(q("user_id"))));
                own.sort(newest("chat_time"));
                joined.sort(newest("chat_time"));
                own.addAll(joined);
                return data("获取成功", list(own.stream().map(this::roomJson).collect(Collectors.toList())));
            }
            case "app/chatmanager/chat/searchchatlist": {
                List<JsonObject> all = objects(rooms, r -> s(r, "chat_name").contains(q("chat_name")));
                all.sort(newest("chat_time"));
                int size = (int) n(q("epage"));
                return data("获取成功", list(page(all, size > 0 ? size : 20).stream().map(this::roomJson).collect(Collectors.toList())));
            }
            case "app/chatmanager/chat/editchat":
                return room == null ? reply(0, "聊天室不存在") : data("获取成功", list(List.of(roomJson(room))));
            case "app/chatmanager/chat/onlinenumber": {
                if (room == null) return reply(0, "聊天室不存在");
                List<JsonObject> members = new ArrayList<>();
                for (JsonElement m : room.getAsJsonArray("members")) {
                    JsonObject u = find(users, "user_id", m.getAsString());
                    if (u != null) members.add(u);
                }
                JsonObject d = new JsonObject();
                d.addProperty("total", String.valueOf(members.stream().filter(u -> s(u, "login_status").equals("1")).count()));
                d.addProperty("alltotal", String.valueOf(members.size()));
                JsonArray list = new JsonArray();
                for (JsonObject u : page(members, 10)) {
                    JsonObject o = userJson(u);
                    o.addProperty("login_status", s(u, "login_status"));
                    list.add(o);
                }
                d.add("list", list);
                return data("获取成功", d);
            }
            case "app/chatmanager/chat/delchat":
                if (room == null) return reply(0, "聊天室不存在");
                rooms.remove(room);
                return reply(1, "聊天室已解散");
            case "app/chatmanager/chat/randchatroom":
            case "app/chatmanager/chat/fetchchatroom": {
                List<JsonObject> all = objects(rooms, r -> path.endsWith("randchatroom")
                        || r.getAsJsonArray("taglist").contains(new JsonPrimitive(q("tag_id"))));
                if (all.isEmpty()) return reply(0, "暂无聊天室");
                return data("获取成功", roomJson(all.get(random.nextInt(all.size()))));
            }
            case "app/chatmanager/chat/joinchat":
            case "app/chatmanager/chat/deljoin": {
                if (room == null || user == null) return reply(0, "聊天室或用户不存在");
                JsonArray members = room.getAsJsonArray("members");
                JsonPrimitive me = new JsonPrimitive(q("user_id"));
                if (path.endsWith("deljoin")) {
                    members.remove(me);
                    return reply(1, "已退出聊天室");
                }
                if (!members.contains(me)) members.add(me);
                return reply(1, "加入成功");
            }

            case "app/letter/letter/letterlist": {
                JsonObject d = new JsonObject();
                d.add("send", letterRows("send_id"));
                d.add("rece", letterRows("rece_id"));
                return data("获取成功", d);
            }
            case "app/letter/letter/addletter": {
                if (find(users, "user_id", q("send_id")) == null || find(users, "user_id", q("rece_id")) == null)
                    return reply(0, "用户不存在");
                if (q("send_id").equals(q("rece_id"))) return reply(0, "不能和自己私聊");
                if (q("letter_content").isEmpty()) return reply(0, "请输入您想说的话");
                if (!between(3).isEmpty()) return reply(0, "已申请私聊，请等待对方处理");
                JsonObject l = new JsonObject();
                l.addProperty("letter_id", nextId(letters, "letter_id"));
                for (String k : new String[]{"send_id", "rece_id", "letter_content", "address"}) l.addProperty(k, q(k));
                l.addProperty("handlestatus", 3);
                l.addProperty("letter_time", now());
                letters.add(l);
                return reply(1, "私聊申请已发送");
            }
            case "app/letter/letter/private_chat":
                if (!between(1).isEmpty()) return reply(1, "可以私聊");
                if (!between(3).isEmpty()) return reply(0, "已申请私聊，请等待对方同意");
                return reply(2, "尚未申请私聊");
            case "app/letter/letter/memory": {
                JsonObject l = find(letters, "letter_id", q("letter_id"));
                if (l == null || !s(l, "rece_id").equals(q("rece_id"))) return reply(0, "私信不存在");
                if (!q("handlestatus").equals("1") && !q("handlestatus").equals("2")) return reply(0, "处理状态错误");
                l.addProperty("handlestatus", Integer.parseInt(q("handlestatus")));
                return reply(1, q("handlestatus").equals("1") ? "已同意" : "已拒绝");
            }
            default:
                return null;
        }
    }

    private String q(String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    private int pageNo() {
        return (int) Math.max(1, n(q("page")));
    }

    private <T> List<T> page(List<T> all, int size) {
        int from = Math.min(all.size(), (pageNo() - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private JsonObject collected(String dreamId) {
        return objects(collections, c -> s(c, "user_id").equals(q("user_id")) && s(c, "dream_id").equals(dreamId))
                .stream().findFirst().orElse(null);
    }

    /** Letters between send_id and rece_id, either way round, with that handlestatus. */
    private List<JsonObject> between(int status) {
        return objects(letters, l -> l.get("handlestatus").getAsInt() == status
                && (s(l, "send_id").equals(q("send_id")) && s(l, "rece_id").equals(q("rece_id"))
                || s(l, "send_id").equals(q("rece_id")) && s(l, "rece_id").equals(q("send_id"))));
    }

    private JsonArray letterRows(String side) {
        List<JsonObject> all = objects(letters, l -> s(l, side).equals(q("user_id")));
        all.sort(newest("letter_time"));
        JsonArray out = new JsonArray();
        for (JsonObject l : all) {
            JsonObject o = l.deepCopy();
            JsonObject from = find(users, "user_id", s(l, "send_id")), to = find(users, "user_id", s(l, "rece_id"));
            o.addProperty("suser_name", from == null ? "" : s(from, "user_nickname"));
            o.addProperty("user_avatar", from == null ? "" : s(from, "user_avatar"));
            o.addProperty("ruser_name", to == null ? "" : s(to, "user_nickname"));
            o.addProperty("ruser_avatar", to == null ? "" : s(to, "user_avatar"));
            o.addProperty("letter_status", "1");
            out.add(o);
        }
        return out;
    }

    /** A dream row as DreamBean reads it; like and liketotal are relative to the caller's user_id. */
    private JsonObject dreamJson(JsonObject d) {
        JsonObject o = d.deepCopy();
        JsonArray likes = (JsonArray) o.remove("likes");
        o.addProperty("like", likes.contains(new JsonPrimitive(q("user_id"))) ? 1 : 2);
        o.addProperty("liketotal", String.valueOf(likes.size()));
        JsonObject u = find(users, "user_id", s(d, "user_id"));
        userFields(o, "user_", u);
        JsonObject room = find(rooms, "dream_id", s(d, "dream_id"));
        o.addProperty("chat_id", room == null ? "" : s(room, "chat_id"));
        o.addProperty("chatroom_id", room == null ? "" : s(room, "chatroom_id"));
        return o;
    }

    /** A room as ChatRoomBean and the room info screen read it (taglist and chat_tag hold the same tag ids). */
    private JsonObject roomJson(JsonObject r) {
        JsonObject o = r.deepCopy();
        o.remove("members");
        o.add("chat_tag", o.get("taglist"));
        userFields(o, "user_", find(users, "user_id", s(r, "user_id")));
        return o;
    }

    private static JsonObject helpJson(JsonObject b) {
        JsonObject o = b.deepCopy();
        o.addProperty("totalnumber", String.valueOf(((JsonArray) o.remove("helpers")).size()));
        o.addProperty("budream_surplus", String.valueOf(n(s(b, "budream_credits")) - n(s(b, "budream_income"))));
        return o;
    }

    private static JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"user_id", "user_name", "user_nickname", "user_avatar", "user_introduction", "user_credits"})
            o.addProperty(k, s(u, k));
        return o;
    }

    private static void userFields(JsonObject o, String prefix, JsonObject u) {
        for (String k : new String[]{"name", "nickname", "avatar"})
            o.addProperty(prefix + k, u == null ? "" : s(u, "user_" + k));
    }

    private static List<JsonObject> objects(JsonArray a, Predicate<JsonObject> keep) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) if (keep.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    private static List<JsonArray> rows(JsonArray a, Predicate<JsonArray> keep) {
        List<JsonArray> l = new ArrayList<>();
        for (JsonElement e : a) if (keep.test(e.getAsJsonArray())) l.add(e.getAsJsonArray());
        return l;
    }

    private static JsonArray list(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static String nextId(JsonArray a, String key) {
        long max = 0;
        for (JsonElement e : a) max = Math.max(max, n(s(e.getAsJsonObject(), key)));
        return String.valueOf(max + 1);
    }

    private static Comparator<JsonObject> newest(String key) {
        return Comparator.comparingLong((JsonObject o) -> -n(s(o, key)));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = n(i < x.length ? x[i] : "0") - n(i < y.length ? y[i] : "0");
            if (d != 0) return d > 0 ? 1 : -1;
        }
        return 0;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long n(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static JsonObject reply(int status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject data(String message, JsonElement data) {
        JsonObject r = reply(1, message);
        r.add("data", data);
        return r;
    }
}
