/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A one-line text field: focus, typing
 * (printable characters, Backspace, Left and Right), a blinking cursor.
 */
package net.minecraft.client.gui;

public class GuiTextField extends Gui {
    public final int id;
    public int xPosition, yPosition, width, height;
    public FontRenderer fontRendererInstance;
    public String text = "";
    public int cursorPosition, selectionEnd, lineScrollOffset, cursorCounter;
    public boolean isFocused, isEnabled = true, enableBackgroundDrawing = true, visible = true;
    public int enabledColor = 0xE0E0E0, disabledColor = 0x707070;
    public int maxStringLength = 32;

    public GuiTextField(int id, FontRenderer font, int x, int y, int width, int height) {
        this.id = id;
        fontRendererInstance = font;
        xPosition = x;
        yPosition = y;
        this.width = width;
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text.length() > maxStringLength ? text.substring(0, maxStringLength) : text;
        cursorPosition = selectionEnd = this.text.length();
    }

    public boolean isFocused() {
        return isFocused;
    }

    public void setFocused(boolean focused) {
        isFocused = focused;
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean getEnableBackgroundDrawing() {
        return enableBackgroundDrawing;
    }

    public int getMaxStringLength() {
        return maxStringLength;
    }

    /** The width of the text area. */
    public int getWidth() {
        return enableBackgroundDrawing ? width - 8 : width;
    }

    public void updateCursorCounter() {
        cursorCounter++;
    }

    /** Takes a key if focused: returns true if it was used. */
    public boolean textboxKeyTyped(char c, int keyCode) {
        // Unlike the game's field, this stub handles only Backspace, Left, Right and printable
        // characters; Delete, Home, End and the Ctrl shortcuts for select all, copy, cut and paste
        // return false here.
        if (!isFocused || !isEnabled) {
            return false;
        }
        if (keyCode == 14) {
            if (cursorPosition > 0) {
                text = text.substring(0, cursorPosition - 1) + text.substring(cursorPosition);
                cursorPosition--;
            }
        } else if (keyCode == 203) {
            cursorPosition = Math.max(0, cursorPosition - 1);
        } else if (keyCode == 205) {
            cursorPosition = Math.min(text.length(), cursorPosition + 1);
        } else if (c >= ' ' && c != 127 && c != '\u00a7') {
            if (text.length() >= maxStringLength) {
                return false;
            }
            text = text.substring(0, cursorPosition) + c + text.substring(cursorPosition);
            cursorPosition++;
        } else {
            return false;
        }
        selectionEnd = cursorPosition;
        return true;
    }

    /** A left click inside the field focuses it; one outside takes the focus away. */
    public void mouseClicked(int mouseX, int mouseY, int button) {
        boolean inside = mouseX >= xPosition && mouseX < xPosition + width && mouseY >= yPosition
                && mouseY < yPosition + height;
        setFocused(isEnabled && inside && button == 0);
    }

    /**
     * Unlike the game's field, this stub draws no cursor or selection highlight: it draws only the
     * border, the background and the visible text, and cursorCounter is never read.
     */
    public void drawTextBox() {
        if (!visible) {
            return;
        }
        if (enableBackgroundDrawing) {
            drawRect(xPosition - 1, yPosition - 1, xPosition + width + 1, yPosition + height + 1, 0xFFA0A0A0);
            drawRect(xPosition, yPosition, xPosition + width, yPosition + height, 0xFF000000);
        }
        String shown = fontRendererInstance.trimStringToWidth(text.substring(lineScrollOffset), getWidth());
        fontRendererInstance.drawStringWithShadow(shown, enableBackgroundDrawing ? xPosition + 4 : xPosition,
                enableBackgroundDrawing ? yPosition + (height - 8) / 2 : yPosition,
                isEnabled ? enabledColor : disabledColor);
    }

    /** Draws the selection box between the two corners. */
    public void drawCursorVertical(int x1, int y1, int x2, int y2) {
        drawRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), 0xFF0000FF);
    }
}
