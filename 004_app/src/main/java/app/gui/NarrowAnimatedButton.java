package app.gui;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;

// A button 150 wide whose coloured underline grows while the mouse is over it and shrinks after
public class NarrowAnimatedButton extends GuiButton {
	private final Color color;
	private float hover;

	public NarrowAnimatedButton(int id, int x, int y, String text, Color color) {
		super(id, x, y, 150, 20, text);
		this.color = color;
	}

	@Override
	public void drawButton(Minecraft mc, int mouseX, int mouseY) {
		if (!visible) {
			return;
		}
		boolean hovered = enabled && isHovered(mouseX, mouseY);
		hover = Math.max(0.0F, Math.min(1.0F, hover + (hovered ? 0.1F : -0.1F)));
		drawRect(xPosition, yPosition, xPosition + width, yPosition + height, enabled ? 0xA0000000 : 0x60000000);
		int line = (int) (width * hover);
		drawRect(xPosition + (width - line) / 2, yPosition + height - 2, xPosition + (width + line) / 2, yPosition + height,
				0xFF000000 | color.getRGB());
		drawCenteredString(mc.fontRendererObj, displayString, xPosition + width / 2, yPosition + (height - 8) / 2,
				enabled ? 0xFFFFFF : 0xA0A0A0);
	}
}
