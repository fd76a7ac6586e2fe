package app.module.chat;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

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
