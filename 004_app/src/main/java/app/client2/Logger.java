package app.client2;

import app.client.Client;

public class Logger {

	public void log(String message)
	{
		System.out.println("[" + Client.getInstance().getClientName() + "] " + message);
	}

	public void error(String message)
	{
		System.err.println("[" + Client.getInstance().getClientName() + "] " + message);
	}
}
