/*
 * Keeps a single process-wide socket client in static fields. InitSocketEnv records the address
 * and registrations; connect opens the socket, registers every stored user/app pair again and
 * starts a reader thread; write sends maps in the same framing that read parses. Sent and received
 * packets share one handle counter and one map, so GetCommand works on both, and handles stay
 * there until DestroyPacket. Any failed write or read closes the socket and clears out, and
 * SendHeartBeat then reconnects on the caller's thread.
 */
package com.jh.socketc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 消息中心的套接字客户端。包是键值对集合，线上格式：int键数，每个键为UTF字符串，值为int长度加字节。
 * 包以句柄（大于0的long）引用；收到的包排队，由GetPacket逐个取出。
 */
public class jni_socket_api {

	private static String ip;
	private static int port;
	private static Socket socket;
	private static DataOutputStream out;
	/** 已注册的"用户|应用" */
	private static final Set<String> apps = new LinkedHashSet<String>();
	private static final Map<Long, Map<String, byte[]>> packets = new ConcurrentHashMap<Long, Map<String, byte[]>>();
	private static final LinkedBlockingQueue<Long> received = new LinkedBlockingQueue<Long>();
	/**
	 * incrementAndGet starts at 1, so 0 never names a packet and can stand for none.
	 */
	private static final AtomicLong ids = new AtomicLong();

	/**
	 * 记下服务地址并在后台连接，以userId、appId注册
	 */
	public static void InitSocketEnv(String ip, int port, String userId, String appId) {
		synchronized (jni_socket_api.class) {
			jni_socket_api.ip = ip;
			jni_socket_api.port = port;
			// The pair is stored under the lock before the connect thread starts, so connect will
			// register it.
			apps.add(userId + "|" + appId);
		}
		// Connecting off the calling thread keeps the 10-second connect timeout from blocking the
		// caller.
		new Thread("socket-connect") {

			@Override
			public void run() {
				connect();
			}
		}.start();
	}

	public static void AddApp(String userId, String appId) {
		synchronized (jni_socket_api.class) {
			apps.add(userId + "|" + appId);
		}
		// When no connection is open the send fails quietly, but the pair stays in apps and is
		// registered on the next connect.
		sendRouter("ADD_APP", userId, appId);
	}

	public static void RemoveApp(String userId, String appId) {
		synchronized (jni_socket_api.class) {
			apps.remove(userId + "|" + appId);
		}
		sendRouter("REMOVE_APP", userId, appId);
	}

	public static long CreatePacket() {
		long id = ids.incrementAndGet();
		packets.put(id, new HashMap<String, byte[]>());
		return id;
	}

	public static void SetCommand(long packet, String key, String value) {
		try {
			// Stores the UTF-8 bytes of value. A handle that was never created, or was already
			// destroyed, is ignored by SetCommand_GBK.
			SetCommand_GBK(packet, key, value.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void SetCommand_GBK(long packet, String key, byte[] value) {
		Map<String, byte[]> map = packets.get(packet);
		if (map != null) {
			map.put(key, value);
		}
	}

	/**
	 * @return 1为已发送，0为失败
	 */
	public static int SendPacket(long packet) {
		Map<String, byte[]> map = packets.get(packet);
		// Returns 0 for an unknown handle, or when there is no open stream.
		return map != null && write(map) ? 1 : 0;
	}

	/**
	 * 确认收到该包
	 */
	public static void SendAckPacket(long packet) {
		Map<String, byte[]> ack = new HashMap<String, byte[]>();
		put(ack, "xns", "XNS_CLIENT_MSG");
		put(ack, "cmd", "ACK");
		// Copies msgid from the received packet; if that key is missing, put stores the text
		// "null".
		put(ack, "msgid", GetCommand(packet, "msgid"));
		write(ack);
	}

	public static void DestroyPacket(long packet) {
		packets.remove(packet);
	}

	/**
	 * @return 下一个收到的包，没有时为0
	 */
	public static long GetPacket() {
		Long packet = received.poll();
		// poll does not wait: an empty queue yields 0 at once.
		return packet == null ? 0 : packet;
	}

	public static String GetCommand(long packet, String key) {
		byte[] value = GetCommand_GBK(packet, key);
		try {
			return value == null ? null : new String(value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] GetCommand_GBK(long packet, String key) {
		Map<String, byte[]> map = packets.get(packet);
		return map == null ? null : map.get(key);
	}

	public static synchronized void CloseSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		socket = null;
		out = null;
	}

	/**
	 * 发送心跳，未连接时先连接
	 * @return 1为成功，0为失败
	 */
	public static int SendHeartBeat() {
		if (out == null && !connect()) {
			return 0;
		}
		Map<String, byte[]> beat = new HashMap<String, byte[]>();
		put(beat, "xns", "XNS_ROUTER");
		put(beat, "cmd", "HEART_BEAT");
		return write(beat) ? 1 : 0;
	}

	/**
	 * Shares the class lock with write and CloseSocket, so sends wait while a connect is in
	 * progress. The registration writes made from inside it work because Java locks are reentrant.
	 */
	private static synchronized boolean connect() {
		if (out != null) {
			return true;
		}
		// Until InitSocketEnv has run the address is unknown, and nothing is attempted.
		if (ip == null) {
			return false;
		}
		try {
			final Socket s = new Socket();
			// Waits at most 10000 ms for the connection.
			s.connect(new InetSocketAddress(ip, port), 10000);
			socket = s;
			// out must be set before the registrations below, since write returns false while out
			// is null.
			out = new DataOutputStream(s.getOutputStream());
			for (String app : apps) {
				String[] userAndApp = app.split("\\|", 2);
				sendRouter("REGISTER_CLIENT", userAndApp[0], userAndApp[1]);
			}
			// Each successful connect starts its own reader, bound to that socket.
			new Thread("socket-read") {

				@Override
				public void run() {
					read(s);
				}
			}.start();
			return true;
		} catch (IOException e) {
			CloseSocket();
			return false;
		}
	}

	private static void read(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				Map<String, byte[]> map = new HashMap<String, byte[]>();
				// Frame layout is a key count, then for each key a UTF key, an int length and that
				// many bytes. For example, the single key "cmd" with a 3-byte value arrives as int
				// 1, UTF "cmd", int 3, then the 3 bytes. readFully blocks until the whole value
				// has arrived.
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					String key = in.readUTF();
					byte[] value = new byte[in.readInt()];
					in.readFully(value);
					map.put(key, value);
				}
				long id = ids.incrementAndGet();
				packets.put(id, map);
				// The id is queued only after its map is stored, so GetPacket never hands out a
				// handle without data.
				received.add(id);
			}
		} catch (IOException e) {
			synchronized (jni_socket_api.class) {
				// Only the reader of the current socket closes it; a reader left over from an
				// older socket exits without touching a newer connection.
				if (socket == s) {
					CloseSocket();
				}
			}
		}
	}

	private static void sendRouter(String cmd, String userId, String appId) {
		Map<String, byte[]> map = new HashMap<String, byte[]>();
		put(map, "xns", "XNS_ROUTER");
		put(map, "cmd", cmd);
		put(map, "uid", userId);
		put(map, "appid", appId);
		write(map);
	}

	private static void put(Map<String, byte[]> map, String key, String value) {
		try {
			// String.valueOf turns a null value into the text "null" instead of failing.
			map.put(key, String.valueOf(value).getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized boolean write(Map<String, byte[]> map) {
		if (out == null) {
			return false;
		}
		try {
			// Writes the framing that read expects, then flush sends the whole packet out at once.
			out.writeInt(map.size());
			for (Map.Entry<String, byte[]> entry : map.entrySet()) {
				out.writeUTF(entry.getKey());
				out.writeInt(entry.getValue().length);
				out.write(entry.getValue());
			}
			out.flush();
			return true;
		} catch (IOException e) {
			// A failed write drops the connection, so the next SendHeartBeat reconnects.
			CloseSocket();
			return false;
		}
	}
}
