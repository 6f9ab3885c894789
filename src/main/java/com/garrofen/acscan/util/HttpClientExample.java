package com.garrofen.acscan.util;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * The app's HTTP calls to its server. Bodies are forms ("json={...}" or "a=b&c=d"). Like
 * UploadUtilsAsync, every call sends the session's CA-Token when there is one, and Client-Flag 0.
 * The answer is read whole before it is returned, so callers may read it at leisure. The server
 * speaks plain HTTP; only that socket factory is set up, since Android's own legacy
 * org.apache.http.conn.ssl classes stand in the way of HttpClient's.
 */
public class HttpClientExample {

	public HttpResponse getPostMethod(String url, byte[] body, int timeout)
			throws IOException, HttpException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new ByteArrayEntity(body,
				ContentType.APPLICATION_FORM_URLENCODED.withCharset("UTF-8")));
		return execute(post, timeout);
	}

	public HttpResponse getGetMethod(String url, int timeout)
			throws IOException, HttpException {
		return execute(new HttpGet(url), timeout);
	}

	private HttpResponse execute(HttpRequestBase request, int timeout) throws IOException {
		if (LoginStatus.token != null && !"".equals(LoginStatus.token)) {
			request.setHeader("CA-Token", LoginStatus.token);
		}
		request.setHeader("Client-Flag", "0");
		request.setConfig(RequestConfig.custom().setConnectTimeout(timeout)
				.setSocketTimeout(timeout).build());
		CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
		try {
			CloseableHttpResponse response = client.execute(request);
			if (response.getEntity() != null) {
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			response.close();
			return response;
		} finally {
			client.close();
		}
	}
}
