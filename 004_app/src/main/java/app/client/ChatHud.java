package app.client;

import net.minecraft.client.Minecraft;

// The chat window: lines printed for the user alone, and lines sent to the server
public class ChatHud {

	public void printMessage(String message) {
		Minecraft.getMinecraft().printChatMessage(message);
	}

	public void addMessage(String message) {
		printMessage(message);
	}

	public void sendMessage(String message) {
		if (Minecraft.getMinecraft().thePlayer != null) {
			Minecraft.getMinecraft().thePlayer.b(message);
		}
	}
}
