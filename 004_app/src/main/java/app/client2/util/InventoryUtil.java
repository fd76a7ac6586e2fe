package app.client2.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.c.b.i;
import net.minecraft.client.c.b.t;
import net.minecraft.j.bi;
import net.minecraft.j.e;

public class InventoryUtil extends app.client2.InventoryUtil {

	// True while a container other than the player's own inventory is open
	public static boolean isBusy()
	{
		return Minecraft.getMinecraft().currentScreen instanceof i && !(Minecraft.getMinecraft().currentScreen instanceof t);
	}

	// The first slot from min up to (not including) max of the player's inventory window that holds item, or -1
	public static int findItem(int min, int max, e item)
	{
		for (int slot = min; slot < max; slot++) {
			bi stack = Minecraft.getMinecraft().thePlayer.bB.a(slot).a();
			if (stack != null && stack.a() == item) {
				return slot;
			}
		}
		return -1;
	}
}
