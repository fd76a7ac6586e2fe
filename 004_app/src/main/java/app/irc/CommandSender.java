package app.irc;

import java.nio.charset.StandardCharsets;

class CommandSender extends Thread {

	final IrcConnection client;
	private final String command;

	CommandSender(IrcConnection client, String command) {
		this.client = client;
		this.command = command;
	}

	@Override
	public void run() {
		try {
			synchronized (this.client) {
				if(this.command.startsWith("/")) {
					this.client.writer.write((this.command + "\n").getBytes(StandardCharsets.UTF_8));
					this.client.writer.flush();
				} else {
					this.client.writer.write(("/channelmsg " + this.command + "\n").getBytes(StandardCharsets.UTF_8));
					this.client.writer.flush();
				}
			}
		} catch (Exception e) {
			this.client.printToChat("You are not connected to a server.");
		}

	}
}
