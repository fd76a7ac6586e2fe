/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A button of a screen.
 */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiButton extends Gui {
    public int id;
    public int xPosition, yPosition, width, height;
    public String displayString;
    public boolean enabled = true, visible = true;

    /** A button 200 wide and 20 high. */
    public GuiButton(int id, int x, int y, String text) {
        this(id, x, y, 200, 20, text);
    }

    public GuiButton(int id, int x, int y, int width, int height, String text) {
        this.id = id;
        xPosition = x;
        yPosition = y;
        this.width = width;
        this.height = height;
        displayString = text;
    }

    protected boolean isHovered(int mouseX, int mouseY) {
        return mouseX >= xPosition && mouseY >= yPosition && mouseX < xPosition + width && mouseY < yPosition + height;
    }

    public void drawButton(Minecraft mc, int mouseX, int mouseY) {
        if (visible) {
            drawRect(xPosition, yPosition, xPosition + width, yPosition + height,
                    enabled ? (isHovered(mouseX, mouseY) ? 0xFF7080C0 : 0xFF606060) : 0xFF303030);
            drawCenteredString(mc.fontRendererObj, displayString, xPosition + width / 2,
                    yPosition + (height - 8) / 2, enabled ? 0xE0E0E0 : 0xA0A0A0);
        }
    }

    /** True if the button takes a click at mouseX, mouseY. */
    public boolean mousePressed(Minecraft mc, int mouseX, int mouseY) {
        return enabled && visible && isHovered(mouseX, mouseY);
    }
}
