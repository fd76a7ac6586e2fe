package app.module;

import app.client.Client;
import app.client2.ClientAccess;
import app.client2.ConfigManager;
import app.client2.Logger;
import app.client2.PlayerState;
import module.data.MotionState;
import module.data.SettingHolder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.f.h;
import net.minecraft.l.L;
import net.minecraft.t.d.o;

public class Module {
    private String name;
    private String description;
    private int keyBind;
    private Category category;
    private boolean enabled;
    private ModuleType type;
    private String suffix;
    private long lastUpdate = 0;
    
    protected long lastAction = -1;
	
	public final boolean hasElapsed(long ms) {
        return this.lastUpdate >= lastAction + ms;
    }
	
	public final boolean hasDelayPassedPerSecond(float seconds) {
        return this.lastUpdate >= lastAction + 1000.0F / seconds;
    }

    public final boolean hasTimePassed(long ms) {
        return hasElapsed(ms);
    }

    public final void resetTimer() {
    	this.lastAction = System.currentTimeMillis();
    }
	
	public static void sendPacket(L packet) {
		Minecraft.getMinecraft().getNetHandler().b().a(packet, null);
	}
	
	public final void updateTimer() {
    	this.lastUpdate = System.currentTimeMillis();
    }
    
    public final void update() {
        updateTimer();
    }

    public Module(String name, String description, int keyBind, Category category, ModuleType type, String suffix) {
        this.name = name;
        this.description = description;
        this.keyBind = keyBind;
        this.category = category;
        this.type = type;
        this.suffix = suffix;
    }

    public h getPlayer() {
        return ClientAccess.getInstance().getMinecraft().thePlayer != null ? ClientAccess.getInstance().getMinecraft().thePlayer.d : null;
    }

    public ModuleType getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public int getKeyBind() {
        return this.keyBind;
    }

    public Category getCategory() {
        return this.category;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return isEnabled();
    }

    public void toggle() {
        setState(!isEnabled());

        if (getType() == ModuleType.Gui) {
            return;
        }
    }

    public String getSuffix() {
        if (this.suffix == null) {
            return "";
        }
        return this.suffix;
    }

    public void setKeyBind(int key) {
        this.keyBind = key;
        saveState();
    }

    public final boolean isCategory(Category category) {
        return category == this.category;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setState(boolean state) {
        this.enabled = state;
        onPreEnable();
        saveState();
        if (this.enabled)
            this.onEnable();
        else
            this.onDisable();
    }

    private void saveState() {
        if (!PlayerState.getInstance().initialized) return;
        try {
            String state = String.valueOf(isEnabled());
            String bind = String.valueOf(getKeyBind());

            ConfigManager.setValue(this.getName().toLowerCase().replace(" ", "_") + "_state", state);
            ConfigManager.setValue(this.getName().toLowerCase().replace(" ", "_") + "_bind", bind);
        } catch (Exception e) {
            Client.getInstance().getLogger().log("Failed to save keybind and module state");
        }
    }

    public void onChat(String msg) {
    }

    // The module's chat command: the whole line typed, starting with its suffix
    public void onCommand(String command) {
    }

    public void onPreEnable() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public void onUpdate() {
    }
    
    public void onTick() {
    }
    
    public void onPacket(net.minecraft.t.b.b_2 event) {
    }

    public void onRender() {
    }

    // The world-render hook with the partial tick, under the form some modules use
    public void onRender(float partialTicks) {
        onRender();
    }

    public void onRenderTick() {
    }

    public void onRenderOverlay() {
    }

    public void onRenderWorld(net.minecraft.g.a_2 entity, double x, double y, double z, float partialTicks) {
    }

    public void onPreMove(net.minecraft.g.a_2 entity, double x, double y, double z, float step) {
    }
    
    public void onPostMove(net.minecraft.g.a_2 entity, double x, double y, double z, float step) {
    }

    public void onPlayerMove(double x, double y, double z) {
    }

    public void onMotion(net.minecraft.client.b.c_2 action) {
        onUpdateMotion(action);
    }

    // The motion hook under the name some modules use
    public void onUpdateMotion(net.minecraft.client.b.c_2 action) {
    }

    public void onPostMotion(net.minecraft.client.b.c_2 action) {
    }

    public void onPlayerTick(net.minecraft.g.g.a_2 entityInteract, net.minecraft.g.a_2 entity) {
        onPlayerUpdate(entityInteract, entity);
    }

    // The same hook under the name some modules use
    public void onPlayerUpdate(net.minecraft.g.g.a_2 entityInteract, net.minecraft.g.a_2 entity) {
    }

    public void onEntityInteractPost(net.minecraft.g.g.a_2 entityInteract, net.minecraft.g.a_2 entity) {
    }

    public void onPostTick() {
    }

    public void onActionStart(net.minecraft.client.b.c_2 action) {
    }

    public void onActionEnd(net.minecraft.client.b.c_2 action) {
    }

    public void onPreRender() {
    }

    public void onEntity(net.minecraft.g.a_2 entity) {
    }

    public void onDeath() {
    }

    public void onRespawn() {
    }

    public void onRotation(MotionState event) {
    }

    public void onWorldChange() {
    }

    public void searchPlayer() {
    }
    
    public void sendDoubleSlashCommand(String command) {
		
		this.sendCommand("//" + command);
		
	}
    
    public void sendCommand(String command) {
		
		this.getWrapper().getMinecraft().thePlayer.b("/" + command);
		
	}
    
    public void printUnknownCommandError() {
        
		this.printChat("[" + o.RED + "Error" + o.GRAY + "] Unknown command: "+this.suffix);
		this.printChat("[§bInfo" + o.GRAY + "] Type .help for help");
		
	}
    
    public void printChat(String text) {
        
        this.getClient().getChatHud().printMessage(text);
        
    }
    
    public void sendChatMessage(String text) {
        
        this.getWrapper().getMinecraft().thePlayer.b(text);
        
    }

    public void sendMessage(String line) {
        Client.getInstance().getChatHud().printMessage(line);
    }

    public void printSyntaxError() {
        Client.getInstance().getChatHud().printMessage("Syntax error");
    }

    public void printUsage() {
        printSyntaxErrorDetail("usage: " + getSuffix() + " <arguments>");
    }

    public void printSyntaxErrorDetail(String detail) {
        Client.getInstance().getChatHud().printMessage("Syntax error: " + detail);
    }

    public void printMessage(String msg) {
        Client.getInstance().getChatHud().printMessage(msg);
    }

    public Client getClient() {
        return Client.getInstance();
    }

    public Minecraft getMinecraft() {
        return ClientAccess.getInstance().getMinecraft();
    }

    public ModuleManager getModuleManager() {
        return this.getClient().getModuleManager();
    }

    public ClientAccess getWrapper() {
        return ClientAccess.getInstance();
    }

    public Logger getLogger() {
    	return this.getClient().getLogger();
    }

    public void onSettingChange(SettingHolder setting) {
    }

    public void onMouseClick(int x, int y, int buttonId) { }
    public void onMouseRelease(int x, int y, int buttonId) { }

    public void onScroll(float diff) { }
}
