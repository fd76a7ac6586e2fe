/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A screen: its buttons, size and font,
 * drawing, and the input the game hands it. The handle* methods are the stand-in's own way in for
 * that input.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;

public class GuiScreen extends Gui {
    public Minecraft mc;
    public List<GuiButton> buttonList = new ArrayList<>();
    public int width, height;
    public FontRenderer fontRendererObj;
    public boolean allowUserInput;

    public GuiScreen() {
    }

    public GuiScreen(boolean allowUserInput) {
        this.allowUserInput = allowUserInput;
    }

    /** Called when the screen is shown or resized: sets the size, then builds the buttons anew. */
    public void setWorldAndResolution(Minecraft mc, int width, int height) {
        this.mc = mc;
        this.fontRendererObj = mc.fontRendererObj;
        this.width = width;
        this.height = height;
        buttonList.clear();
        initGui();
    }

    public void initGui() {
    }

    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        for (GuiButton button : buttonList) {
            button.drawButton(mc, mouseX, mouseY);
        }
    }

    public void drawDefaultBackground() {
        drawRect(0, 0, width, height, 0xC0101010);
    }

    public void updateScreen() {
    }

    protected void actionPerformed(GuiButton button) {
    }

    /** Escape (key 1) closes the screen. */
    protected void keyTyped(char typedChar, int keyCode) {
        if (keyCode == 1) {
            mc.displayGuiScreen(null);
        }
    }

    /** A left click on a button that takes it performs the button's action. */
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) {
        if (mouseButton == 0) {
            for (GuiButton button : new ArrayList<>(buttonList)) {
                if (button.mousePressed(mc, mouseX, mouseY)) {
                    actionPerformed(button);
                }
            }
        }
    }

    protected void mouseReleased(int mouseX, int mouseY, int mouseButton) {
    }

    public void handleKeyTyped(char typedChar, int keyCode) {
        keyTyped(typedChar, keyCode);
    }

    public void handleMouseClicked(int mouseX, int mouseY, int mouseButton) {
        mouseClicked(mouseX, mouseY, mouseButton);
    }

    public void handleMouseReleased(int mouseX, int mouseY, int mouseButton) {
        mouseReleased(mouseX, mouseY, mouseButton);
    }
}
