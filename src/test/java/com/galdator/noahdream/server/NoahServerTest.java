/*
 * Starts a NoahServer before each test and stops it after, then talks to it over real HTTP on the
 * loopback address. post encodes a form as UTF-8 for connect, which opens the URL on server.port()
 * and writes any body; read parses the reply into a JSON object, and ids reduces rows to their
 * dream_id strings. The one test checks the feed's paging, hot rows, like fields and city filter
 * against the seed, and a 404 for an unknown path.
 */
package com.galdator.noahdream.server;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

/** The backend stand-in loads its seed and answers the feed from it. */
public class NoahServerTest {
    private NoahServer server;

    @Before
    public void startServer() throws IOException {
        // connect builds every URL from server.port(), never from the 0 given here.
        server = NoahServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void feedPagesTheSeedNewestFirstWithHotRowsOnTheLastPage() throws IOException {
        JsonObject first = post("app/dream/dream/DreamList", "address=&user_id=1&page=1").getAsJsonObject("message");
        // Page 1 holds ten of the 13 seeded rows, ids 13 down to 4; page 2 gets the last three.
        assertEquals(List.of("13", "12", "11", "10", "9", "8", "7", "6", "5", "4"), ids(first.getAsJsonArray("list")));
        assertEquals(0, first.getAsJsonArray("hotlist").size());
        assertEquals("梦想家", first.getAsJsonArray("list").get(1).getAsJsonObject().get("user_nickname").getAsString());

        JsonObject last = post("app/dream/dream/DreamList", "address=&user_id=1&page=2").getAsJsonObject("message");
        assertEquals(List.of("3", "2", "1"), ids(last.getAsJsonArray("list")));
        // Hot rows come only with the last page and keep their own order, not the feed's.
        assertEquals(List.of("3", "9", "1"), ids(last.getAsJsonArray("hotlist")));
        JsonObject liked = last.getAsJsonArray("list").get(0).getAsJsonObject();
        // User 1 has liked row 3, which has three likes in all, sent as a string.
        assertEquals(1, liked.get("like").getAsInt());
        assertEquals("3", liked.get("liketotal").getAsString());

        JsonObject city = post("app/dream/dream/DreamList", "address=上海市&user_id=&page=1").getAsJsonObject("message");
        assertEquals(List.of("10", "9", "4", "2"), ids(city.getAsJsonArray("list")));
        // No body leaves the request a GET; only the status is read, since getInputStream throws
        // on a 404.
        assertEquals(404, connect("app/no/such/call", null).getResponseCode());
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
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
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
