/*
 * Unit tests for shared helpers: HttpUtil's JSON getters fall back to defaults, JsonUtils fills
 * entity classes from server-shaped JSON, MD5 yields hex, and HttpClientExample posts a form to a
 * one-connection loopback server. That last test sets the static LoginStatus.token first and
 * clears it in a finally block, so the value does not leak into other tests.
 */
package com.garrofen.acscan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;

import com.garrofen.acscan.entity.LoginAction;
import com.garrofen.acscan.entity.RateInfo;
import com.garrofen.acscan.entity.Records;

public class SharedHelpersTest {

	@Test
	public void httpUtilGivesDefaultsForMissingAndNullFields() throws Exception {
		// A JSON null and an absent key both give the empty string.
		JSONObject o = new JSONObject("{'a':'x','n':null,'i':7,'f':true}");
		assertEquals("x", HttpUtil.safeGetJsonString(o, "a"));
		assertEquals("", HttpUtil.safeGetJsonString(o, "missing"));
		assertEquals("", HttpUtil.safeGetJsonString(o, "n"));
		assertEquals(7, HttpUtil.safeGetJsonInt(o, "i"));
		// An absent int gives 0, and an absent boolean gives false.
		assertEquals(0, HttpUtil.safeGetJsonInt(o, "missing"));
		assertTrue(HttpUtil.safeGetJsonBool(o, "f"));
		assertFalse(HttpUtil.safeGetJsonBool(o, "missing"));
	}

	@Test
	public void jsonUtilsMapsTheServerFieldNames() {
		// The login text is single-quoted and the records text double-quoted; keys such as Result
		// and FailInfo must land on getResult and getFailInfo.
		LoginAction login = JsonUtils.fromJson("{'Result':3,'FailInfo':'记录已存在','roleid':2,'supflag':1,'userid':'1002'}",
				LoginAction.class);
		assertEquals(3, login.getResult());
		assertEquals("记录已存在", login.getFailInfo());
		assertEquals(2, login.getRoleid());
		assertEquals(1, login.getSupflag());
		assertEquals("1002", login.getUserid());
		Records records = JsonUtils.fromJson("{\"Result\":0,\"UnreadNum\":2,\"listdata\":[{\"id\":5,\"title\":\"t\"}],"
				+ "\"Data\":[{\"ccode\":\"c\",\"resjson\":\"{}\",\"createtime\":\"2026-01-01 00:00:00\"}]}", Records.class);
		assertEquals(2, records.getUnreadNum());
		assertEquals(5, records.getListdata().get(0).id);
		assertEquals("c", records.getData().get(0).getCcode());
		RateInfo rates = JsonUtils.fromJson("{'Data':[{'levelscore':4,'ccomment':'好'}],'totalscore1':9,'totalcnt':2}", RateInfo.class);
		assertEquals(4, rates.getData().get(0).levelscore);
		assertEquals(9.0, rates.getTotalscore1(), 0);
		assertEquals(2, rates.getTotalcnt());
	}

	@Test
	public void md5IsLowerCaseHex() {
		// Expects 32 lower-case hex digits, two per byte of the digest.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.GetMD5Code("123456"));
	}

	@Test
	public void httpClientSendsTheFormWithTokenAndReturnsTheAnswer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getLocalPort; only
		// the loopback address is bound.
		final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// The peer thread fills this with the header lines, then the body, or with the exception
		// text if it fails.
		final List<String> request = new ArrayList<String>();
		Thread peer = new Thread() {
			public void run() {
				try (Socket s = socket.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					int length = 0;
					for (String line; (line = in.readLine()) != null && !line.isEmpty();) {
						request.add(line);
						if (line.toLowerCase().startsWith("content-length:")) {
							// 15 is the length of "content-length:"; for the body json={'a':'b'}
							// the number that follows is 14.
							length = Integer.parseInt(line.substring(15).trim());
						}
					}
					char[] body = new char[length];
					in.read(body);
					request.add(new String(body));
					OutputStream out = s.getOutputStream();
					// 12 is the length of {"Result":0}.
					out.write(("HTTP/1.1 200 OK\r\nCA-Token: t2\r\nContent-Length: 12\r\nConnection: close\r\n\r\n{\"Result\":0}")
							.getBytes(StandardCharsets.UTF_8));
					out.flush();
				} catch (Exception e) {
					request.add(e.toString());
				}
			}
		};
		peer.start();
		// The client is expected to send this value as the CA-Token header.
		LoginStatus.token = "t1";
		try {
			// The doubled slash must reach the server as a single one, as the request-line check
			// shows.
			HttpResponse response = new HttpClientExample().getPostMethod(
					"http://127.0.0.1:" + socket.getLocalPort() + "//loginapi.action", "json={'a':'b'}".getBytes(), 5000);
			// Joining first makes the peer's writes to request visible to the checks.
			peer.join(5000);
			assertEquals(200, response.getStatusLine().getStatusCode());
			assertEquals("t2", response.getFirstHeader("CA-Token").getValue());
			assertEquals("{\"Result\":0}", EntityUtils.toString(response.getEntity()));
		} finally {
			// Runs even if an assertion fails, so later tests don't see t1.
			LoginStatus.token = "";
			socket.close();
		}
		assertEquals("POST /loginapi.action HTTP/1.1", request.get(0));
		assertTrue(request.contains("CA-Token: t1"));
		assertTrue(request.contains("Client-Flag: 0"));
		assertTrue(request.toString().contains("Content-Type: application/x-www-form-urlencoded"));
		assertEquals("json={'a':'b'}", request.get(request.size() - 1));
	}
}
