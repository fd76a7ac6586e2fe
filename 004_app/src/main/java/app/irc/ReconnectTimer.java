package app.irc;

class ReconnectTimer implements Runnable {

	final IrcConnection client;

	ReconnectTimer(IrcConnection client) {
		this.client = client;
	}

	@Override
	public void run() {
		Thread.currentThread().setName("Reconnect timer thread");
		if(this.client.reconnectAttempts >= 3) {
			this.client.reconnectAttempts = 0;
			this.client.reconnect();
		} else {
			IrcConnection connection = this.client;
			connection.reconnectAttempts = connection.reconnectAttempts + 1;
		}

	}
}
