package module.impl;

import app.client.Client;
import app.client2.ClientAccess;
import app.client2.PlayerState;
import app.font.FontManager;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

import java.util.ArrayList;
import java.util.Collections;

import net.minecraft.client.Minecraft;
import net.minecraft.client.c.b.t;
import net.minecraft.client.c.bi;
import net.minecraft.client.i.au;
import net.minecraft.client.i.av;

import org.lwjgl.opengl.GL11;

public class HudModule extends Module {
	private static int textColor = 16777215;
	public String searchQuery = "";

	public HudModule() {
		super("Hud", "Text overlay", -1, Category.GUI, ModuleType.Hud, null);
	}

	@Override
	public void onEnable() {
		super.onEnable();
	}

	@Override
	public void onDisable() {
		super.onDisable();
	}

	// Opens the inventory screen of the player named by searchQuery
	@Override
	public void searchPlayer() {
		if (searchQuery.equals("")) {
			return;
		}
		boolean found = false;
		for (Object entity : ClientAccess.getInstance().getMinecraft().theWorld.c) {
			if (entity instanceof net.minecraft.client.b.b_2) {
				net.minecraft.client.b.b_2 player = (net.minecraft.client.b.b_2) entity;
				if (player.fd_().toLowerCase().equals(searchQuery.toLowerCase())) {
					ClientAccess.getInstance().getMinecraft().displayGuiScreen(new t(player));
					found = true;
				}
			}
		}
		searchQuery = "";
	}

	private static void renderArmor(bi res) {
		Minecraft mc = Minecraft.getMinecraft();
		av itemRenderer = Minecraft.getMinecraft().getRenderItem();
		if (mc.playerController.g()) {
			int index = 15;
			GL11.glPushMatrix();
			au.c();
			for (int i = 3; i >= 0; --i) {
				net.minecraft.j.bi stack = mc.thePlayer.aD.b[i];
				if (stack != null) {
					itemRenderer.b(stack, res.a() / 2 + index, res.b() -
							(mc.thePlayer.a(net.minecraft.a.a.c_2.h) ? 65 : 55));
					mc.getRenderItem().a(mc.fontRendererObj, stack, res.a() / 2 + index - 1, res.b() - 
							(mc.thePlayer.a(net.minecraft.a.a.c_2.h) ? 65 : 55) - 2);
					index += 18;
				}
			}
			au.a();
			GL11.glPopMatrix();
		}
	}

	@Override
	public void onRenderOverlay() {
		bi res = new bi(ClientAccess.getInstance().getMinecraft());
		if (Client.getInstance().getModuleManager().isModuleEnabled(ModuleType.ArmorHud)) {
			renderArmor(res);
		} else {
			GL11.glPushMatrix();
			au.a();
			GL11.glPopMatrix();
		}
		ClientAccess.getInstance().getMinecraft();
		String fps = String.valueOf(Minecraft.debugFPS);
		if (PlayerState.getInstance().showOverlay) {
			String server = "";
			FontManager.getInstance().getFont18().drawString(
					"\u00a7b" + Client.getInstance().getClientName() + " \u00a76v." + Client.getInstance().getVersion(),
					2, 2, -16711936);
			try {
				server = Minecraft.getMinecraft().getCurrentServerData().g;
			} catch (Exception e) {
				server = "Vanilla 1.10";
			}
			int y = 14;
			if (Integer.valueOf(fps) < 55) {
				if (Integer.valueOf(fps) < 55 && Integer.valueOf(fps) > 30) {
					fps = "\u00a76" + fps;
				} else {
					fps = "\u00a7c" + fps;
				}
			} else {
				fps = "\u00a7a" + fps;
			}
			FontManager.getInstance().getFont18().drawString("\u00a7fFPS: \u00a7b" + fps, 2, y, 0xFFFFFF);
			y += 12;
			FontManager.getInstance().getFont18().drawString("\u00a7fVersion: \u00a7b" + server, 2, y, 0xFFFFFF);
			y += 12;
			String xyz = "X: \u00a7b" + String.valueOf(ClientAccess.getInstance().getPlayer().v).replace(".", ",").split(",")[0];
			xyz += " \u00a7fY: \u00a7b" + String.valueOf(ClientAccess.getInstance().getPlayer().w_2).replace(".", ",").split(",")[0];
			xyz += " \u00a7fZ: \u00a7b" + String.valueOf(ClientAccess.getInstance().getPlayer().x_2).replace(".", ",").split(",")[0];
			FontManager.getInstance().getFont18().drawString("\u00a7f" +xyz, 2, y, 0xFFFFFF);
		}
		renderActiveModules(res);
		Client.getInstance().getModuleLoader().render();
	}

	private static ArrayList sortModules(ArrayList modules) {
		Collections.sort(modules, new ModuleComparator());
		return modules;
	}

	private static void renderActiveModules(bi resolution) {
		String renderText = "";
		if (!Client.getInstance().getModuleManager().isModuleEnabled(ModuleType.ActiveMods)) {
			return;
		}
		ArrayList<String> enabledModules = new ArrayList<String>();
		for (Module mod : (ArrayList<Module>) Client.getInstance().getModuleManager().modules) {
			if(mod.isEnabled() && !mod.isCategory(Category.GUI)) {
				if (!mod.getType().equals(ModuleType.ActiveMods)) {
					enabledModules.add(mod.getName());
				}
			}
		}
		enabledModules = sortModules(enabledModules);
		int y = 1;
		int rightAlignmnetX = resolution.a() - 3;
		renderText = "\u00a7b== Active Modules ==";
		FontManager.getInstance().getFont20().drawString(renderText, rightAlignmnetX - FontManager.getInstance().getFont20().getStringWidth(renderText), y, textColor);
		y += 10;
		for (String module : enabledModules) {
			renderText = "\u00a7f" + module;
			FontManager.getInstance().getFont20().drawString(renderText, rightAlignmnetX - FontManager.getInstance().getFont20().getStringWidth(renderText), y, textColor);
			y += 10;
		}
	}

}
