package app.module.chat;

import java.math.BigInteger;
import java.security.SecureRandom;

import app.client.Client;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

/**
 * ChatSpammer Module
 * <p>
 * Sends a message to chat every 20 ticks
 */
public class ChatSpammer extends Module {

    /**
     * Ticks left until the next message
     */
    private int delay = 0;
    /**
     * Config option for message
     */
    private String message = "";
    /**
     * Random object
     */
    private SecureRandom random = new SecureRandom();

    /**
     * Sets the delay
     *
     * @param value delay in ticks
     */
    public void setDelay(int value) {
        this.delay = value;
    }

    /**
     * Returns random text
     *
     * @return Random String
     */
    public String randomText() {
        return new BigInteger(130, random).toString(32);
    }

    /**
     * Command method for chat spam
     *
     * @param argument Argument passed for message
     */
    @Override
    public void onCommand(String argument) {
        message = argument.replace(".spam ", "");
    }

    /**
     * Constructor
     */
    public ChatSpammer() {
        super("Chat Spammer", "", -1, Category.CHAT, ModuleType.ChatSpammer, ".spam");
    }

    /**
     * Called when the module is enabled
     */
    @Override
    public void onEnable() {
        delay = 20;
        super.onEnable();
    }

    /**
     * Called when the module is disabled
     */
    @Override
    public void onDisable() {
        delay = 0;
        super.onDisable();
    }

    /**
     * Called when the game ticks
     */
    @Override
    public void onTick() {
        delay--;
        if (delay < 1) {
            delay = 20;
            if (message.equals("")) {
                Client.getInstance().getChatHud().sendMessage("0x" + randomText());
            } else {
                Client.getInstance().getChatHud().sendMessage(message);
            }
        }
    }
}
