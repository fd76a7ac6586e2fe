package app.client;

import app.module.Module;
import app.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import module.data.MotionState;
import module.data.SettingHolder;
import module.impl.Listener;

import net.minecraft.client.Minecraft;
import net.minecraft.client.RenderManager;
import net.minecraft.client.b.c_2;
import net.minecraft.l.L;

// The hooks the game calls on its events, which call the hooks of the enabled modules; and listeners that run
// on every game tick until they unregister
public class EventBus {
	public final List<Listener> listeners = new ArrayList<Listener>();

	public void register(Listener listener) {
		listeners.add(listener);
	}

	public void tick() {
		for (Listener listener : new ArrayList<Listener>(listeners)) {
			listener.tick();
		}
	}

	private static ModuleManager modules() {
		return Client.getInstance().getModuleManager();
	}

	private static void enabled(Consumer<Module> hook) {
		for (Module module : new ArrayList<Module>(modules().getModules())) {
			if (module.isEnabled()) {
				hook.accept(module);
			}
		}
	}

	// A game tick: the tick and update hooks; the player's motion, whose movement packet carries the rotation
	// the hooks leave; each entity, for every module (the ESPs set the entity's outline to their own state);
	// then the listeners
	public void onGameTick() {
		Minecraft mc = Minecraft.getMinecraft();
		c_2 player = mc.thePlayer;
		enabled(module -> module.onTick());
		enabled(module -> module.onUpdate());
		enabled(module -> module.onMotion(player));
		MotionState motion = new MotionState(player.w_2, player.B_2, player.C_2, player.G_2);
		enabled(module -> module.onRotation(motion));
		player.d.a(new net.minecraft.l.d.a.v(motion.yaw, motion.pitch, motion.onGround));
		enabled(module -> module.onPostMotion(player));
		for (net.minecraft.g.a_2 entity : new ArrayList<net.minecraft.g.a_2>(mc.theWorld.c)) {
			for (Module module : new ArrayList<Module>(modules().getModules())) {
				module.onEntity(entity);
			}
		}
		tick();
	}

	// A frame: the render-tick hooks, the world's (after the game set up its camera), then the HUD
	public void onFrame(float partialTicks) {
		Minecraft mc = Minecraft.getMinecraft();
		RenderManager camera = mc.getRenderManager();
		enabled(module -> module.onRenderTick());
		enabled(module -> module.onRender(partialTicks));
		enabled(module -> module.onRenderWorld(mc.getRenderViewEntity(), camera.b, camera.c, camera.d, partialTicks));
		modules().getHudModule().onRenderOverlay();
	}

	// A key pressed in the game (not in a screen): toggles the modules bound to it
	public void onKeyPress(int key) {
		for (Module module : new ArrayList<Module>(modules().getModules())) {
			if (module.getKeyBind() == key) {
				module.toggle();
			}
		}
	}

	// A line typed in chat: "." lines are the client's commands, "#" lines go to the IRC chat; false if the line
	// is for the server
	public boolean onChat(String line) {
		if (line.startsWith(".")) {
			Client.getInstance().getCommandHandler().handle(line);
			return true;
		}
		if (line.startsWith("#")) {
			if (Client.getInstance().getIrcConnection() != null) {
				Client.getInstance().getIrcConnection().sendCommand(line);
			} else {
				Client.getInstance().getChatHud().printMessage("You are not connected to a server.");
			}
			return true;
		}
		return false;
	}

	// The player attacks an entity
	public void onAttack(net.minecraft.g.a_2 target) {
		enabled(module -> module.onPlayerTick(Minecraft.getMinecraft().thePlayer, target));
	}

	// The player starts to break a block
	public void onBlockClick(net.minecraft.t.b.b_2 pos) {
		enabled(module -> module.onPacket(pos));
	}

	// The player died, and may respawn
	public void onDeath() {
		enabled(module -> module.onRespawn());
	}

	// A packet about to be sent; true holds it back. Blink keeps the movement packets while it is on
	public boolean onPacketSend(L packet) {
		SettingHolder holder = new SettingHolder(packet);
		enabled(module -> module.onSettingChange(holder));
		if (modules().getBlink().isEnabled() && packet instanceof net.minecraft.l.d.a.r) {
			modules().getBlink().addPacket(packet);
			holder.setEnabled(true);
		}
		return holder.isEnabled();
	}
}
