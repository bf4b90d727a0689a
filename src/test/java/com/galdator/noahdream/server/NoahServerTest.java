package com.galdator.noahdream.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NoahServerTest {
    private NoahServer server;

    @Before
    public void startServer() throws IOException {
        server = NoahServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void feedPagesTheSeedNewestFirstWithHotRowsOnTheLastPage() throws IOException {
        JsonObject first = post("app/dream/dream/DreamList", "address=&user_id=1&page=1").getAsJsonObject("message");
        assertEquals(List.of("13", "12", "11", "10", "9", "8", "7", "6", "5", "4"), ids(first.getAsJsonArray("list")));
        assertEquals(0, first.getAsJsonArray("hotlist").size());
        assertEquals("梦想家", first.getAsJsonArray("list").get(1).getAsJsonObject().get("user_nickname").getAsString());

        JsonObject last = post("app/dream/dream/DreamList", "address=&user_id=1&page=2").getAsJsonObject("message");
        assertEquals(List.of("3", "2", "1"), ids(last.getAsJsonArray("list")));
        assertEquals(List.of("3", "9", "1"), ids(last.getAsJsonArray("hotlist")));
        JsonObject liked = last.getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(1, liked.get("like").getAsInt());
        assertEquals("3", liked.get("liketotal").getAsString());

        JsonObject city = post("app/dream/dream/DreamList", "address=上海市&user_id=&page=1").getAsJsonObject("message");
        assertEquals(List.of("10", "9", "4", "2"), ids(city.getAsJsonArray("list")));
        assertEquals(404, connect("app/no/such/call", null).getResponseCode());
    }

    @Test
    public void aLikeCountsOncePerUser() throws IOException {
        assertEquals(1, post("app/dream/dream/ClickToLike", "dream_id=4&user_id=2").get("status").getAsInt());
        assertEquals(0, post("app/dream/dream/ClickToLike", "dream_id=4&user_id=2").get("status").getAsInt());
        JsonObject dream = post("app/dream/dream/GetDreamInfo", "dream_id=4&user_id=2").getAsJsonObject("data");
        assertEquals("1", dream.get("liketotal").getAsString());
        assertEquals(1, dream.get("like").getAsInt());
    }

    @Test
    public void registerOnceThenLoginAndLogoutSetTheOnlineState() throws IOException {
        assertEquals(1, post("app/login/login/Register", "username=13900000000&password=pw").get("status").getAsInt());
        assertEquals(0, post("app/login/login/Register", "username=13900000000&password=pw").get("status").getAsInt());
        assertEquals(0, post("app/login/login/LoginCheck", "username=13900000000&password=bad").get("status").getAsInt());
        JsonObject user = post("app/login/login/LoginCheck", "username=13900000000&password=pw").getAsJsonObject("data");
        assertEquals("5", user.get("user_id").getAsString());

        post("app/chatmanager/chat/joinchat", "chat_id=104&user_id=5");
        assertEquals("1", post("app/chatmanager/chat/onlinenumber", "chat_id=104&page=1").getAsJsonObject("data").get("total").getAsString());
        post("app/login/login/LoginOut", "user_id=5");
        JsonObject online = post("app/chatmanager/chat/onlinenumber", "chat_id=104&page=1").getAsJsonObject("data");
        assertEquals("0", online.get("total").getAsString());
        assertEquals("2", online.get("alltotal").getAsString());
    }

    @Test
    public void aMultipartUploadIsServedBackUnderTheReturnedPath() throws IOException {
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, 1, 2};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(("--b0\r\nContent-Disposition: form-data; name=\"user_id\"\r\n\r\n3\r\n--b0\r\nContent-Disposition: form-data;"
                + " name=\"picpath\"; filename=\"me.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.writeBytes(picture);
        body.writeBytes("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
        String path = read(connect("app/user/user/EditAvatarIOS", body.toByteArray())).getAsJsonObject("data").get("user_avatar").getAsString();
        try (InputStream in = connect(path, null).getInputStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
        assertEquals(path, post("app/user/user/getuser", "user_id=3").getAsJsonObject("data").get("user_avatar").getAsString());
    }

    private JsonObject post(String path, String form) throws IOException {
        return read(connect(path, form.getBytes(StandardCharsets.UTF_8)));
    }

    private static JsonObject read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private HttpURLConnection connect(String path, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.length > 2 && body[0] == '-' && body[1] == '-'
                    ? "multipart/form-data; boundary=b0" : "application/x-www-form-urlencoded; charset=UTF-8");
            c.getOutputStream().write(body);
        }
        return c;
    }

    private static List<String> ids(JsonArray rows) {
        List<String> ids = new ArrayList<>();
        rows.forEach(row -> ids.add(row.getAsJsonObject().get("dream_id").getAsString()));
        return ids;
    }
}
