package app.client;

import app.client2.KeyBindMap;
import app.module.Module;

import java.util.ArrayList;

import net.minecraft.t.d.o;

// Runs commands: the client's own, typed in chat, and server commands for the modules
public class CommandHandler {

	// Runs a server command, such as a plug-in's "sphere 0 5": it goes to the server as "/" + command
	public void execute(String command) {
		Client.getInstance().getChatHud().sendMessage("/" + command);
	}

	// A chat line that starts with ".": .help, .bind <module> <key>, or the command of the module whose suffix
	// is the first word, which gets the whole line
	public void handle(String line) {
		ChatHud chat = Client.getInstance().getChatHud();
		String[] words = line.split(" ");
		ArrayList<Module> modules = Client.getInstance().getModuleManager().getModules();
		if (words[0].equalsIgnoreCase(".help")) {
			chat.printMessage("\u00a7b.help" + o.GRAY + ": this list");
			chat.printMessage("\u00a7b.bind <module> <key>" + o.GRAY + ": the key that toggles a module");
			for (Module module : modules) {
				if (!module.getSuffix().isEmpty()) {
					chat.printMessage("\u00a7b" + module.getSuffix() + o.GRAY + ": " + module.getName());
				}
			}
			chat.printMessage("\u00a7b#<message>" + o.GRAY + ": IRC chat");
			return;
		}
		if (words[0].equalsIgnoreCase(".bind")) {
			String name = words.length > 2 ? line.substring(words[0].length() + 1, line.lastIndexOf(' ')) : "";
			for (Module module : modules) {
				if (module.getName().equalsIgnoreCase(name)) {
					int key = KeyBindMap.getInstance().getKeyCode(words[words.length - 1]);
					if (key != 0) {
						Client.getInstance().getModuleManager().setKeyBind(module.getType(), key);
						chat.printMessage("Bound " + module.getName() + " to " + words[words.length - 1]);
					}
					return;
				}
			}
			chat.printMessage("Syntax error: usage: .bind <module> <key>");
			return;
		}
		for (Module module : modules) {
			if (words[0].equalsIgnoreCase(module.getSuffix())) {
				module.onCommand(line);
				return;
			}
		}
		chat.printMessage("[" + o.RED + "Error" + o.GRAY + "] Unknown command: " + words[0]);
		chat.printMessage("[\u00a7bInfo" + o.GRAY + "] Type .help for help");
	}
}
