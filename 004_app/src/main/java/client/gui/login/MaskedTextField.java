/*
 * Draws a text field whose characters all appear as '*', while the real text, cursor, selection
 * and scrolling stay those of the base GuiTextField, so editing is unchanged. The masked string
 * has one '*' per real character from the scroll offset on, so each index into it matches the same
 * index into the real text from that offset.
 */
package client.gui.login;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiTextField;

public class MaskedTextField extends GuiTextField
{
	public MaskedTextField(int id, FontRenderer font, int x, int y, int width, int height)
	{
		super(id, font, x, y, width, height);
	}
	
	@Override
	public void drawTextBox()
	{
		// Draws the field like a normal text box, with every character shown as '*'.
        if(getVisible())
        {
            if(getEnableBackgroundDrawing())
            {
                drawRect(xPosition - 1, yPosition - 1, xPosition + width + 1, yPosition + this.height + 1, 0xFFA0A0A0);
                drawRect(xPosition, yPosition, xPosition + width, yPosition + this.height, 0xFF000000);
            }

            int color = isEnabled ? enabledColor : disabledColor;
            // Cursor and selection become positions relative to the first visible character, e.g.
            // cursor 7 with scroll offset 3 gives 4.
            int cursorOffset = cursorPosition - lineScrollOffset;
            int selectionOffset = selectionEnd - lineScrollOffset;
            String RealEverything = text.substring(lineScrollOffset);
            String Everything = "";
            for(int i = 0; i < RealEverything.length(); i++)
            {
            	Everything += "*";
            }
            // Trimming the masked string means every width check below measures asterisks, not the
            // real glyphs.
            String visibleText = fontRendererInstance.trimStringToWidth(Everything, getWidth());
            // The cursor counts as visible from 0 up to the visible length inclusive, so it may
            // sit just after the last star.
            boolean cursorInView = cursorOffset >= 0 && cursorOffset <= visibleText.length();
            // Blinks through cursorCounter: with / 6 % 2 it shows for 6 counts and hides for the
            // next 6.
            boolean drawCursor = isFocused && cursorCounter / 6 % 2 == 0 && cursorInView;
            int textX = enableBackgroundDrawing ? xPosition + 4 : xPosition;
            int textY = enableBackgroundDrawing ? yPosition + (this.height - 8) / 2 : yPosition;
            int textEndX = textX;

            if(selectionOffset > visibleText.length())
            {
                selectionOffset = visibleText.length();
            }

            if(visibleText.length() > 0)
            {
                String beforeCursor = cursorInView ? visibleText.substring(0, cursorOffset) : visibleText;
                textEndX = fontRendererInstance.drawStringWithShadow(beforeCursor, textX, textY, color);
            }

            // A bar is used when the cursor is inside the text or the field is full; at the end of
            // a shorter text an underscore is drawn instead.
            boolean verticalCursor = cursorPosition < text.length() || text.length() >= getMaxStringLength();
            int cursorX = textEndX;

            if(!cursorInView)
            {
                // Out of view, a positive offset puts the cursor at the right edge, otherwise at
                // the start of the text.
                cursorX = cursorOffset > 0 ? textX + width : textX;
            }
            else if(verticalCursor)
            {
                // Moving back one pixel puts the bar over the end of the preceding text, and the
                // rest of the text is drawn from there too.
                cursorX = textEndX - 1;
                --textEndX;
            }

            if(visibleText.length() > 0 && cursorInView && cursorOffset < visibleText.length())
            {
                fontRendererInstance.drawStringWithShadow(visibleText.substring(cursorOffset), textEndX, textY, color);
            }

            if(drawCursor)
            {
                if(verticalCursor)
                {
                    Gui.drawRect(cursorX, textY - 1, cursorX + 1, textY + 1 + fontRendererInstance.FONT_HEIGHT, 0xFFD0D0D0);
                }
                else
                {
                    fontRendererInstance.drawStringWithShadow("_", cursorX, textY, color);
                }
            }

            if(selectionOffset != cursorOffset)
            {
                int selectionX = textX + fontRendererInstance.getStringWidth(visibleText.substring(0, selectionOffset));
                // Highlights from the cursor to the selection end, clamped above to the visible
                // length and measured in asterisk widths.
                drawCursorVertical(cursorX, textY - 1, selectionX - 1, textY + 1 + fontRendererInstance.FONT_HEIGHT);
            }
        }
	}
}
