package app.client;

// Runs commands for the client's modules
public class CommandHandler {

	// Runs a server command, such as a plug-in's "sphere 0 5": it goes to the server as "/" + command
	public void execute(String command) {
		Client.getInstance().getChatHud().sendMessage("/" + command);
	}
}
