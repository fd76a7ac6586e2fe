package app.module.chat;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

/**
 * Chat Obfuscator Module
 */
public class ChatObfuscator extends Module {

    /**
     * Constructor
     */
    public ChatObfuscator() {
        super("Chat Obfuscator", "", -1, Category.CHAT, ModuleType.ChatObfuscator, null);
    }

}
