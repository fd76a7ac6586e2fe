/*
 * Sends quick-move clicks through the player controller and scans slots 1 to 44 for stacks whose
 * item is an aP listing an effect entry with a() equal to A.f on item z.bH, either reporting the
 * last matching slot or counting matches.
 */
package app.client2;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.h.A;
import net.minecraft.h.z;
import net.minecraft.j.aP;
import net.minecraft.j.bi;
import net.minecraft.j.e;
import net.minecraft.n.d;

public class InventoryUtil {

	public static void shiftClickSlot(int slot)
	{
		// Passes 0 as the button argument; shiftClickSlotWithButton is the same call with a
		// caller-chosen button.
		Minecraft.getMinecraft().playerController.a(Minecraft.getMinecraft().thePlayer.bB.d, slot, 0, net.minecraft.i.b_2.QUICK_MOVE, Minecraft.getMinecraft().thePlayer);
	}
	
	public static void shiftClickSlotWithButton(int slot, int button)
	{
		Minecraft.getMinecraft().playerController.a(Minecraft.getMinecraft().thePlayer.bB.d, slot, button, net.minecraft.i.b_2.QUICK_MOVE, Minecraft.getMinecraft().thePlayer);
	}
	
	public static int findItemSlot()
	{
		int slot = -1;
		
		for (int i = 1; i < 45; i++)
		{
			if (Minecraft.getMinecraft().thePlayer.bB.a(i).b())
			{
				bi item = Minecraft.getMinecraft().thePlayer.bB.a(i).a();
				e itemD = item.a();
				
				if (itemD instanceof aP && (aP) itemD != null) {
					
					for (d effect : (List<d>) net.minecraft.n.l.a(item))
					{
						if (effect.a() == A.f && item.a() == z.bH)
						{
							// Later matches overwrite earlier ones, so the highest matching slot
							// wins, and -1 means none matched.
							slot = i;
						}
					}
				}
			}
		}
		
		return slot;
	}
	
	public static int countItemSlots()
	{
		int amount = 0;
		
		for (int i = 1; i < 45; i++)
		{
			if (Minecraft.getMinecraft().thePlayer.bB.a(i).b())
			{
				bi item = Minecraft.getMinecraft().thePlayer.bB.a(i).a();
				e itemD = item.a();
				
				if (itemD instanceof aP && (aP) itemD != null) {
					
					for (d effect : (List<d>) net.minecraft.n.l.a(item))
					{
						if (effect.a() == A.f && item.a() == z.bH)
						{
							// Counts each matching effect entry, so a stack listing two matching
							// entries adds 2.
							amount += 1;
						}
					}
				}
			}
		}
		
		return amount;
	}
	
}
