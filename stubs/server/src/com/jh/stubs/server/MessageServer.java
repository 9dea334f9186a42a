// Part of the replacement server that stands in for the app's real back-end.
package com.jh.stubs.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import com.google.gson.JsonArray;

/**
 * The message centre's port. A packet is a set of keys and values: an int count, then per key a
 * UTF string and an int length with the value's bytes. Clients register "user|app" pairs
 * (XNS_ROUTER REGISTER_CLIENT, ADD_APP, REMOVE_APP); queued pushes for a registered user go out as
 * XNS_CLIENT_MSG PUSH_MSG packets.
 */
public class MessageServer {
	public static final int PORT = 4888;

	ServerSocket server;

	public static MessageServer start(int port) throws IOException {
		final MessageServer m = new MessageServer();
		m.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread("message-accept") {
			public void run() {
				try {
					while (true)
						m.serve(m.server.accept());
				} catch (IOException stopped) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return m;
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
	}

	void serve(final Socket socket) throws IOException {
		final Set<String> users = new CopyOnWriteArraySet<String>();
		final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		Thread reader = new Thread("message-read") {
			public void run() {
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					while (true) {
						Map<String, String> p = new HashMap<String, String>();
						int n = in.readInt();
						for (int i = 0; i < n; i++) {
							String key = in.readUTF();
							byte[] value = new byte[in.readInt()];
							in.readFully(value);
							p.put(key, new String(value, "msg".equals(key) ? "GBK" : "UTF-8"));
						}
						String cmd = p.get("cmd");
						if ("REGISTER_CLIENT".equals(cmd) || "ADD_APP".equals(cmd))
							users.add(p.get("uid"));
						else if ("REMOVE_APP".equals(cmd))
							users.remove(p.get("uid"));
						if (!"HEART_BEAT".equals(cmd))
							System.out.println("message port: " + cmd + " " + (p.get("uid") != null ? p.get("uid") : p.get("msgid")));
					}
				} catch (IOException closed) {
					users.clear();
				}
			}
		};
		Thread writer = new Thread("message-push") {
			public void run() {
				try {
					while (!socket.isClosed()) {
						for (String user : users)
							for (String[] push : ReplacementServer.store().takePushes(user))
								write(out, push[0], push[1]);
						Thread.sleep(100);
					}
				} catch (Exception closed) {
				}
			}
		};
		reader.setDaemon(true);
		writer.setDaemon(true);
		reader.start();
		writer.start();
	}

	static void write(DataOutputStream out, String msgType, String message) throws IOException {
		JsonArray ids = new JsonArray();
		ids.add(UUID.randomUUID().toString());
		JsonArray one = new JsonArray();
		one.add(message);
		JsonArray msgs = new JsonArray();
		msgs.add(one);
		Map<String, byte[]> p = new HashMap<String, byte[]>();
		p.put("xns", "XNS_CLIENT_MSG".getBytes("UTF-8"));
		p.put("cmd", "PUSH_MSG".getBytes("UTF-8"));
		p.put("msgtype", msgType.getBytes("UTF-8"));
		p.put("reback", "1".getBytes("UTF-8"));
		p.put("ret", "0".getBytes("UTF-8"));
		p.put("msgid", ids.toString().getBytes("UTF-8"));
		p.put("msg", msgs.toString().getBytes("GBK"));
		out.writeInt(p.size());
		for (Map.Entry<String, byte[]> e : p.entrySet()) {
			out.writeUTF(e.getKey());
			out.writeInt(e.getValue().length);
			out.write(e.getValue());
		}
		out.flush();
		System.out.println("message port: pushed " + msgType + " " + message);
	}
}
