package app.irc;

import app.client.Client;
import app.module.ModuleType;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONObject;

public class IrcConnection {

	public boolean isConnected() {
		return connected;
	}

	public String host;
	public int port;
	public String nick;
	public String channel;
	public String extra;
	public String channelPassword;

	volatile DataOutputStream writer;
	private Socket socket;
	private boolean connecting;
	private boolean connected;
	int reconnectAttempts;
	private ScheduledExecutorService timer;
	private String disconnectKey;
	private boolean disconnecting;
	private String pingKey;

	public IrcConnection(String host, int port, String nick, String channel, String extra, String channelPassword) {
		this.connecting = false;
		this.connected = false;
		this.disconnecting = false;
		this.reconnectAttempts = 0;
		this.host = host;
		this.port = port;
		this.nick = nick;
		this.channel = channel;
		this.extra = extra;
		this.channelPassword = channelPassword;
	}

	public void printToChat(String msg) {
		if (!Client.getInstance().getModuleManager().isModuleEnabled(ModuleType.MuteIRC)) {
			Client.getInstance().getChatHud().printMessage("§7[§bIRC§7] " + msg);
		}
	}

	public void start() {
		ClientThread client = new ClientThread(this);
		client.start();
	}

	public void startReconnectTimer() {
		ReconnectTimer task = new ReconnectTimer(this);
		this.timer = Executors.newScheduledThreadPool(1);
		timer.scheduleAtFixedRate(task, 0, 1, TimeUnit.SECONDS);
	}

	final void reconnect() {
		final Thread thread = new ReconnectThread(this);

		if (!this.disconnecting) {
			Thread.currentThread().setName("Reconnect thread");
			this.printToChat("Reconnecting to server...");
			thread.start();
		}

		try {
			timer.shutdown();
		} catch (Exception e) {
		}
	}

	private String buildJoinPacket() {
		final SecureRandom random = new SecureRandom();

		JSONObject msg = new JSONObject();
		msg.put("action", "join");
		msg.put("format", "json");
		msg.put("username", this.nick);
		msg.put("channel", this.channel);
		msg.put("extra", this.extra);
		msg.put("version", "1.0.9");
		msg.put("channelpw", this.channelPassword);
		msg.put("os", System.getProperty("os.name"));
		msg.put("arch", System.getProperty("os.arch"));
		msg.put("java_version", System.getProperty("java.version"));
		msg.put("os_version", System.getProperty("os.version"));
		disconnectKey = new BigInteger(130, random).toString(32);
		msg.put("disconnect_key", disconnectKey);
		pingKey = new BigInteger(130, random).toString(32);
		msg.put("ping_key", pingKey);

		return msg.toJSONString();
	}

	final void connect() {
		Thread.currentThread().setName("Client thread");
		if (!this.connecting) {
			this.printToChat("Connecting to server...");
			this.connecting = true;
		}

		try {
			this.socket = new Socket(this.host, this.port);
			this.writer = new DataOutputStream(this.socket.getOutputStream());
			final BufferedReader reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));

			String line;

			this.writer.writeBytes(this.buildJoinPacket() + "\n");
			this.writer.flush();

			while ((line = reader.readLine()) != null && !this.socket.isClosed()) {
				this.connected = true;
				this.handleLine(line);
			}

			try {
				this.writer.close();
				reader.close();
				this.socket.close();
			} catch (Exception e) {
			}


			this.printToChat("You were disconnected by the server or the server is not online.");

		} catch (Exception e) {
			try {
				this.socket.close();
			} catch (Exception e2) {
			}


		}


		this.connected = false;
		startReconnectTimer();
	}

	private void handleLine(String line) {
		if (line.contains(disconnectKey)) {
			this.disconnecting = true;
		} else if (line.contains(pingKey)) {
			try {
				synchronized (this) {
					writer.writeBytes(pingKey + "\n");
					writer.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			String finalMessage = "";

			for (String string : line.split(" ")) {
				if (string.startsWith("/")) {
					if (finalMessage.equals("")) {
						finalMessage = string.replace("/", "#");
					} else {
						finalMessage += " " + string.replace("/", "#");
					}
				} else {
					if (finalMessage.equals("")) {
						finalMessage = string;
					} else {
						finalMessage += " " + string;
					}
				}
			}

			this.printToChat(finalMessage);
		}
	}

	public void sendCommand(final String input) {
		String message;
		if (input.startsWith("# ")) {
			message = input.substring(2);
		} else {
			message = "/" + input.substring(1);
		}

		new CommandSender(this, message).start();
	}
}
