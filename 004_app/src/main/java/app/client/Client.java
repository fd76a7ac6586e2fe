package app.client;

import app.client2.Logger;
import app.irc.IrcConnection;
import app.module.ModuleManager;

import net.minecraft.client.gui.GuiScreen;

// The client: holds the module manager and the parts that serve the modules
public class Client {
	private static Client instance;

	private final ModuleManager moduleManager = new ModuleManager();
	private final ChatHud chatHud = new ChatHud();
	private final Logger logger = new Logger();
	private final CommandHandler commandHandler = new CommandHandler();
	private final ModuleLoader moduleLoader = new ModuleLoader();
	private final GuiScreen renderer = new ClickGui();
	private IrcConnection ircConnection;
	public final EventBus eventBus = new EventBus();

	public static synchronized Client getInstance() {
		if (instance == null) {
			instance = new Client();
		}
		return instance;
	}

	public String getClientName() {
		return "ExampleClient";
	}

	public String getVersion() {
		return "0.0.1";
	}

	public ModuleManager getModuleManager() {
		return moduleManager;
	}

	public ChatHud getChatHud() {
		return chatHud;
	}

	public Logger getLogger() {
		return logger;
	}

	public CommandHandler getCommandHandler() {
		return commandHandler;
	}

	public ModuleLoader getModuleLoader() {
		return moduleLoader;
	}

	// The click GUI
	public GuiScreen getRenderer() {
		return renderer;
	}

	public IrcConnection getIrcConnection() {
		return ircConnection;
	}
}
