package app.irc;

import app.client.Client;

class ClientThread extends Thread {

	final IrcConnection client;

	ClientThread(IrcConnection client) {
		this.client = client;
	}

	@Override
	public void run() {
		Thread.currentThread().setName("Client thread");

		try {
			Client.getInstance().getIrcConnection().connect();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
