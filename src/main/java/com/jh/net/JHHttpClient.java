/*
 * Posts a JSON body over HTTP and returns the reply as UTF-8 text. Both public methods go through
 * the private request(url, body, gzip), which writes the body, checks the status and reads the
 * reply with GzipUtil or readAll. Network failures come out as the unchecked JHConnectionException
 * or JHIOException. A 401 reply first runs the handler installed by the static setSessionHandler,
 * which every instance shares.
 */
package com.jh.net;

import com.jh.util.GzipUtil;
import com.jh.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * 以POST方式向服务发送JSON并返回应答文本。由ContextDTO.getWebClient()得到的客户端在请求头中带上会话；
 * 服务应答会话无效(HTTP 401)时调用全局的SessionInvalideHandler。
 */
public class JHHttpClient {

	/**
	 * 携带会话的请求头
	 */
	public static final String CONTEXT_HEADER = "ApplicationContext";

	public interface SessionInvalideHandler {
		void process();
	}

	/**
	 * Static, so one handler serves every client. When it is null, a 401 only throws.
	 */
	private static SessionInvalideHandler sessionHandler;

	private String applicationContext;
	/**
	 * Both timeouts are in milliseconds and are applied to each new connection.
	 */
	private int connectTimeout = 20000;
	private int readTimeout = 30000;

	public JHHttpClient() {
	}

	/**
	 * @param applicationContext 会话，放入请求头
	 */
	public JHHttpClient(String applicationContext) {
		this.applicationContext = applicationContext;
	}

	public static void setSessionHandler(SessionInvalideHandler handler) {
		sessionHandler = handler;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public String request(String url, String body) {
		return request(url, body, false);
	}

	/**
	 * 同request，应答以gzip压缩传输
	 */
	public String requestGzip(String url, String body) {
		return request(url, body, true);
	}

	private String request(String url, String body, boolean gzip) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (gzip) {
				connection.setRequestProperty("Accept-Encoding", "gzip");
			}
			if (applicationContext != null) {
				connection.setRequestProperty(CONTEXT_HEADER, applicationContext);
			}
			byte[] data = (body == null ? "" : body).getBytes("UTF-8");
			// The length is the UTF-8 byte count, not the character count, so Content-Length is
			// exact. A null body sends zero bytes.
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			// The body must be fully written and the stream closed before this call, which
			// completes the exchange and returns the status.
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				LogUtil.println("会话无效: " + url);
				if (sessionHandler != null) {
					sessionHandler.process();
				}
				throw new JHIOException("会话无效");
			}
			// Any other code also fails, including other 2xx codes. For example, a 500 reply gives
			// the message "HTTP 500".
			if (code != HttpURLConnection.HTTP_OK) {
				throw new JHIOException("HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			byte[] reply;
			// The reply is decompressed only when the server marks it gzip. Asking for gzip does
			// not force it.
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				reply = GzipUtil.decompress(in);
			} else {
				reply = readAll(in);
			}
			in.close();
			return new String(reply, "UTF-8");
		} catch (ConnectException e) {
			throw new JHConnectionException(e.getMessage());
		} catch (SocketTimeoutException e) {
			throw new JHConnectionException(e.getMessage());
		} catch (UnknownHostException e) {
			throw new JHConnectionException(e.getMessage());
		} catch (IOException e) {
			throw new JHIOException(e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
