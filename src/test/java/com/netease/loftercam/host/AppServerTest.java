package com.netease.loftercam.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AppServerTest {
	private AppServer server;

	@Before
	public void setUp() {
		server = AppServer.start();
		server.reset();
	}

	private static String call(String method, String url, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body);
		}
		if (c.getResponseCode() != 200) return String.valueOf(c.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) { in.transferTo(out); }
		return out.toString(StandardCharsets.UTF_8);
	}

	private static JSONObject get(String url) throws Exception { return new JSONObject(call("GET", url, null)); }

	@Test
	public void pagesOfFiveEndWithTheRest() throws Exception {
		assertEquals(5, get("http://filters.example/Server/FilterTeams?page_size=5&offset=0").getJSONArray("result").length());
		JSONObject last = get("http://filters.example/Server/FilterTeams?page_size=5&offset=10");
		assertEquals(2, last.getJSONArray("result").length());
		assertEquals(11, last.getJSONArray("result").getJSONObject(0).getInt("aft_id"));
	}

	@Test
	public void likesAndDownloadsChangeTheDetail() throws Exception {
		String detail = "http://api.photo-app.example/Server/FilterTeamDetail?aft_id=3";
		int hot = get(detail).getJSONObject("result").getInt("aft_hot"), down = get(detail).getJSONObject("result").getInt("aft_down");
		call("POST", "http://api.photo-app.example/Server/AddHot", "aft_id=3&add_hot=1&h_imei=x&h_sys=0".getBytes());
		get("http://api.photo-app.example/Server/FilterTeamDownOver?aft_id=3");
		assertEquals(hot + 1, get(detail).getJSONObject("result").getInt("aft_hot"));
		assertEquals(down + 1, get(detail).getJSONObject("result").getInt("aft_down"));
		assertEquals(404, get("http://api.photo-app.example/Server/FilterTeamDetail?aft_id=99").getInt("code"));
	}

	@Test
	public void updateComparesVersions() throws Exception {
		server.setLatest("1.10.0", "新版本");
		JSONObject r = get("http://update.example/api/update/check?version=1.9.3").getJSONObject("result");
		assertTrue(r.getBoolean("hasNew"));
		assertEquals(64 * 1024, new URL(r.getString("url")).openConnection().getContentLengthLong());
		assertFalse(get("http://update.example/api/update/check?version=1.10.0").getJSONObject("result").getBoolean("hasNew"));
	}

	@Test
	public void uploadNeedsItsToken() throws Exception {
		JSONObject d = get("http://appops.example/api/nos/feedback/token").getJSONObject("detail");
		String url = "http://nos.example/" + d.getString("bucket") + "/" + d.getString("object");
		assertEquals("403", call("POST", url + "?token=wrong", new byte[]{1, 2}));
		call("POST", url + "?token=" + d.getString("token"), new byte[]{1, 2, 3});
		assertEquals(3, server.uploads().get("feedback/" + d.getString("object")).length);
	}

	@Test
	public void profileKeepsChangesAndAvatar() throws Exception {
		call("POST", "http://api.photo-app.example/user/update", "token=t1&gender=2&nickname=%E5%B0%8F%E7%BA%A2".getBytes());
		String avatar = new JSONObject(call("POST", "http://api.photo-app.example/user/avatar?token=t1", new byte[]{9, 8, 7})).getString("url");
		JSONObject p = get("http://api.photo-app.example/user/info?token=t1").getJSONObject("result");
		assertEquals("2", p.getString("gender"));
		assertEquals("小红", p.getString("nickname"));
		assertEquals(avatar, p.getString("avatar"));
		assertEquals(3, new URL(avatar).openConnection().getContentLengthLong());
		assertEquals(401, get("http://api.photo-app.example/user/info").getInt("code"));
	}
}
