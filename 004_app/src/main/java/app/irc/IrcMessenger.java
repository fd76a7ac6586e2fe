package app.irc;

import app.client.Client;

public class IrcMessenger {

    public void onIrcInput(final String input) {
    }

    public void sendToChat(final String msg) {
        Client.getInstance().getChatHud().addMessage("§7[§6IRC§7] " + msg.replace("/", "#"));
    }
}
