package app.client;

import app.module.Category;
import app.module.Module;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

// The click GUI: a column of buttons per category, one per module; a click toggles the module
public class ClickGui extends GuiScreen {
	private static final int COLUMN = 100, ROW = 13;
	private final List<Module> shown = new ArrayList<Module>();
	private final List<int[]> headers = new ArrayList<int[]>();

	@Override
	public void initGui() {
		shown.clear();
		headers.clear();
		int x = 4, top = 4, bottom = top;
		for (Category category : Category.values()) {
			if (category == Category.GUI) {
				continue;
			}
			List<Module> modules = new ArrayList<Module>();
			for (Module module : (ArrayList<Module>) Client.getInstance().getModuleManager().getModules()) {
				if (module.isCategory(category)) {
					modules.add(module);
				}
			}
			if (modules.isEmpty()) {
				continue;
			}
			if (x + COLUMN > width && x > 4) {
				x = 4;
				top = bottom + ROW;
			}
			headers.add(new int[] {category.ordinal(), x, top});
			int y = top + ROW;
			for (Module module : modules) {
				buttonList.add(new GuiButton(shown.size(), x, y, COLUMN - 4, ROW - 1, label(module)));
				shown.add(module);
				y += ROW;
			}
			bottom = Math.max(bottom, y);
			x += COLUMN;
		}
	}

	private static String label(Module module) {
		return (module.isEnabled() ? "\u00a7a" : "\u00a77") + module.getName();
	}

	@Override
	protected void actionPerformed(GuiButton button) {
		Module module = shown.get(button.id);
		module.toggle();
		button.displayString = label(module);
	}

	@Override
	public void drawScreen(int mouseX, int mouseY, float partialTicks) {
		drawDefaultBackground();
		for (int[] header : headers) {
			drawString(fontRendererObj, "\u00a7b" + Category.values()[header[0]].name(), header[1], header[2] + 2, 0xFFFFFF);
		}
		super.drawScreen(mouseX, mouseY, partialTicks);
	}
}
