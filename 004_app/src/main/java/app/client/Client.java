package app.client;

import app.client2.ConfigManager;
import app.client2.KeyBindMap;
import app.client2.Logger;
import app.irc.IrcConnection;
import app.module.ModuleManager;

import client.gui.login.SettingsWarningGui;

import net.minecraft.client.Minecraft;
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

	// The game calls this once, when it has started: the config, the key names, the modules with their saved
	// binds and states, the IRC chat if its host is set, and the settings warning over the game's screen
	public void start() {
		ConfigManager.init();
		KeyBindMap.getInstance().loadKeyCodes();
		moduleManager.registerAll();
		Minecraft mc = Minecraft.getMinecraft();
		try {
			String host = ConfigManager.getValue("irc_host", "");
			if (!host.isEmpty()) {
				ircConnection = new IrcConnection(host, Integer.parseInt(ConfigManager.getValue("irc_port", "")),
						ConfigManager.getValue("irc_nick", mc.getSession().c()), ConfigManager.getValue("irc_channel", getClientName()),
						ConfigManager.getValue("irc_extra", ""), ConfigManager.getValue("irc_password", ""));
				ircConnection.start();
			}
		} catch (Exception e) {
			logger.error("Failed to read the IRC settings");
		}
		mc.displayGuiScreen(new SettingsWarningGui(mc.currentScreen));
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
