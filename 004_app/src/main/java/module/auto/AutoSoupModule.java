package module.auto;

import app.client2.util.InventoryUtil;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.c.b.t;
import net.minecraft.h.z;
import net.minecraft.j.bi;
import net.minecraft.l.d.a.o;
import net.minecraft.t.H;

public class AutoSoupModule extends Module {

	public AutoSoupModule() {
		super("Auto Soup", "", -1, Category.AUTO, ModuleType.AutoSoup, null);
	}

	@Override
	public void onTick() {
		Minecraft mc = Minecraft.getMinecraft();
		if (mc.currentScreen instanceof net.minecraft.client.c.b.i && !(mc.currentScreen instanceof t)) {
			return;
		}

		net.minecraft.client.b.c_2 player = mc.thePlayer;

		if (player.cs() >= 19.0D) {
			return;
		}
		int slot = InventoryUtil.findItem(9, 36, z.C);
		int hotbarSlot = InventoryUtil.findItem(36, 45, z.C);

		if ((slot == -1) && (hotbarSlot == -1)) {
			return;
		}

		net.minecraft.i.c_2 thePlayer = player.bB;
		net.minecraft.client.e.e playerController = mc.playerController;

		for (int mushroom = 10; mushroom < 45; mushroom++) {
			bi mushroomSlot = thePlayer.a(mushroom).a();
			if ((mushroomSlot != null) && (mushroomSlot.a() == z.B)) {
				playerController.a(0, mushroom, 0, net.minecraft.i.b_2.PICKUP, player);
				playerController.a(0, 9, 0, net.minecraft.i.b_2.PICKUP, player);
			}
		}
		if (hotbarSlot != -1) {
			mc.thePlayer.d.a(new o(hotbarSlot - 36));
			mc.thePlayer.d.a(new net.minecraft.l.d.a.z(H.MAIN_HAND));
			playerController.e();
		} else {
			playerController.a(0, slot, 0, net.minecraft.i.b_2.QUICK_MOVE, player);
		}
	}

}
