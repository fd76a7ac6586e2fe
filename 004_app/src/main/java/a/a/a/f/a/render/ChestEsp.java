package a.a.a.f.a.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.BlockEntry;
import app.client2.ClientAccess;
import app.client2.NumberSetting;
import app.client.render.RenderUtil;

import net.minecraft.client.i.F;
import net.minecraft.client.i.ar;

import org.lwjgl.opengl.GL11;

public class ChestEsp extends Module {

	private NumberSetting blockDistance = new NumberSetting("Block ESP Distance", 35F, 1F, 100F, true);

	private HashMap colorById;
	private ArrayList blockEntries;
	private int tickCounter = 10;

	public ChestEsp() {
		super("ChestESP", "", -1, Category.RENDER,
				ModuleType.ChestESP, null);
		colorById = new HashMap();
		blockEntries = new ArrayList();
		colorById.put(Integer.valueOf(54), Integer.valueOf(16711935));
		colorById.put(Integer.valueOf(130), Integer.valueOf(16711935));
		colorById.put(Integer.valueOf(146), Integer.valueOf(16711935));
	}

	@Override
	public void onTick() {
		if (!isEnabled())
			return;

		// rescan the surrounding blocks every 40 ticks
		tickCounter--;
		if (tickCounter == 0) {
			tickCounter = 40;
			blockEntries.clear();
			scanBlocks();
		}
	}

	@Override
	public void onRender() {
		if (!isEnabled())
			return;

		if (blockEntries.size() > 2000)
			return;

		for (Iterator iterator = blockEntries.iterator(); iterator.hasNext();) {
			BlockEntry blockEntry = (BlockEntry) iterator.next();
			int color = ((Integer) colorById.get(Integer.valueOf(blockEntry.getId()))).intValue();
			net.minecraft.t.b.b_2 pos = blockEntry.getPos();

			// player position interpolated by the partial tick
			double playerX = ClientAccess.getInstance().getPlayer().T + ((ClientAccess.getInstance().getPlayer().v) - ClientAccess.getInstance().getPlayer().T) * ClientAccess.getInstance().getTimer().c;
			double playerY = ClientAccess.getInstance().getPlayer().U + (ClientAccess.getInstance().getPlayer().w_2 - ClientAccess.getInstance().getPlayer().U) * ClientAccess.getInstance().getTimer().c;
			double playerZ = ClientAccess.getInstance().getPlayer().V_2 + (ClientAccess.getInstance().getPlayer().x_2 - ClientAccess.getInstance().getPlayer().V_2)
					* ClientAccess.getInstance().getTimer().c;

			double x = (double) pos.a() - playerX;
			double y = (double) pos.b() - playerY;
			double z = (double) pos.c() - playerZ;
			net.minecraft.t.b.a_2 axis = new net.minecraft.t.b.a_2(x, y, z, x + 1.0D, y + 1.0D, z + 1.0D);
			GL11.glPushMatrix();
			RenderUtil.enableRenderState();
			GL11.glEnable(2848);
			GL11.glEnable(3042);
			GL11.glDisable(2929);
			GL11.glDisable(2896);
			GL11.glBlendFunc(770, 771);
			GL11.glDepthMask(false);
			F.a(false);
			F.w();
			F.f();
			F.q();
			F.k();
			GL11.glLineWidth(1.0F);
			ar.a(axis, color);
			RenderUtil.disableRenderState();
			F.v();
			F.e();
			F.p();
			F.k();
			F.a(true);
			GL11.glDepthMask(true);
			GL11.glEnable(2929);
			GL11.glDisable(3042);
			GL11.glEnable(2896);
			GL11.glDisable(2848);
			GL11.glPopMatrix();
		}
	}

	private void scanBlocks() {
		if (colorById.isEmpty())
			return;

		int distance = (int) blockDistance.getValue();
		for (int y= 0; y < 256; y++) {
			for (int x = 0; x < distance; x++) {
				for (int z = 0; z < distance; z++) {
					int blockX = (int) ClientAccess.getInstance().getPlayer().v - distance / 2 + x;
					int blockY = y;
					int blockZ = (int) ClientAccess.getInstance().getPlayer().x_2 - distance / 2 + z;
					net.minecraft.t.b.b_2 position = new net.minecraft.t.b.b_2(blockX, blockY, blockZ);
					int blockId = net.minecraft.a.a_2.a(ClientAccess.getInstance().getWorld().a(position).h());
					if (colorById.containsKey(blockId)) {
						blockEntries.add(new BlockEntry(blockId, position));
					}
				}
			}
		}
	}
}
