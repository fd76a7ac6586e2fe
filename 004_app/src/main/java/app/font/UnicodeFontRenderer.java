/*
 * Draws and measures text with a Slick UnicodeFont holding only ASCII glyphs. Drawing runs under a
 * half scale with doubled coordinates, so reported widths and heights are halved to match.
 * Characters are drawn one at a time, section-sign codes pick colours from a 32-entry table built
 * in the constructor, and the shadow variants first draw an offset copy in colour 0.
 */
package app.font;

import java.awt.Font;

import net.minecraft.client.Minecraft;
import net.minecraft.t.aw;

import org.lwjgl.opengl.GL11;
import org.newdawn.slick.UnicodeFont;
import org.newdawn.slick.font.effects.ColorEffect;

public class UnicodeFontRenderer {

    private Minecraft mc = Minecraft.getMinecraft();
    private final UnicodeFont unicodeFont;
    private final int[] colorCodes = new int[32];
    
    private int fontStyle;
    private int fontSize;
    private String fontName;
    private float letterSpacing;
    
    public UnicodeFontRenderer(String fontName, int fontStyle, int fontSize) {
    	
    	this(fontName, fontStyle, fontSize, 0f);
    }

    public UnicodeFontRenderer(String fontName, int fontStyle, int fontSize, float letterSpacing) {

    	this.fontName = fontName;
    	this.fontStyle = fontStyle;
    	this.fontSize = fontSize;
        unicodeFont = new UnicodeFont(new Font(fontName, fontStyle, fontSize));
        this.letterSpacing = letterSpacing;

        unicodeFont.addAsciiGlyphs();

        unicodeFont.getEffects().add(new ColorEffect(java.awt.Color.WHITE));
        try {
            unicodeFont.loadGlyphs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Colour table for the formatting codes; entries 16-31 are the darker variants
        for (int i = 0; i < 32; i++) {
            int baseColor = (i >> 3 & 1) * 85;
            int red = (i >> 2 & 1) * 170 + baseColor;
            int green = (i >> 1 & 1) * 170 + baseColor;
            int blue = (i >> 0 & 1) * 170 + baseColor;

            // Bit 3 adds 85 to each channel and bits 2, 1 and 0 add 170 to red, green and blue, so
            // entry 12 is 0xFF5555; entry 6 gets 85 more red, giving 0xFFAA00.
            if (i == 6) {
                red += 85;
            }

            if (i >= 16) {
                red /= 4;
                green /= 4;
                blue /= 4;
            }

            this.colorCodes[i] = (red & 255) << 16 | (green & 255) << 8 | blue & 255;
        }
    }

    public int drawString(String text, float x, float y, int color) {

        // Drawn at double coordinates under a half scale
        x *= 2.0F;
        y *= 2.0F;
        float originalX = x;

        GL11.glPushMatrix();
        GL11.glScaled(0.5D, 0.5D, 0.5D);
        // The on/off state of these three capabilities is saved and restored after the loop, so
        // callers get them back as they were.
        boolean blend = GL11.glIsEnabled(3042);
        boolean lighting = GL11.glIsEnabled(2896);
        boolean texture = GL11.glIsEnabled(3553);

        if (!blend) {
            GL11.glEnable(3042);
        }

        if (lighting) {
            GL11.glDisable(2896);
        }

        if (texture) {
            GL11.glDisable(3553);
        }

        char[] characters = text.toCharArray();
        int index = 0;

        for (char c : characters)
        {
        	if (c == '\r') {
        		// A carriage return only returns to the line start; the character still goes on to
        		// the checks below.
        		x = originalX;
        	}
            if (c == '\n')
            {
                x = originalX;
                y += getStringHeight(Character.toString(c)) * 2.0F;
                index++;
                continue;
            }
            // Catches a section sign and the letter after it so neither is drawn; a letter in the
            // last position is drawn, as the c in "ab§c" is.
            if (c == 167 || (index != 0 && index != characters.length - 1 && characters[index - 1] == '\u00a7'))
            {
                if (c == 32) {
                    x += (float) unicodeFont.getSpaceWidth();
                }
                else if (c == 167 && index != characters.length - 1)
                {
                    // "§c" gives index 12; a letter outside the list, such as l, leaves the colour
                    // unchanged and is skipped.
                    int colorIndex = "0123456789abcdefg".indexOf(text.charAt(index + 1));
                    if (colorIndex < 0) {
                        index++;
                        continue;
                    }
                    color = this.colorCodes[colorIndex];
                }
            }
            else
            {
            	this.unicodeFont.drawString(x, y, Character.toString(c), new org.newdawn.slick.Color(color));
                x += getStringWidth(Character.toString(c)) * 2.0F;
            }
            index++;
        }

        GL11.glScaled(2.0D, 2.0D, 2.0D);

        if (texture) {
            GL11.glEnable(3553);
        }

        if (lighting) {
            GL11.glEnable(2896);
        }

        if (!blend) {
            GL11.glDisable(3042);
        }

        GL11.glPopMatrix();
        // The end position is in doubled coordinates: drawing from x 10 reports values from 20 up.
        return (int) x;
    }

    public int drawStringWithShadow(String text, float x, float y, int color) {
    	drawString(aw.a(text), x + .5f, y + .5f, 0);
    	return drawString(text, x, y, color);
    }

    public void drawCenteredString(String text, float x, float y, int color) {
    	// The width is cast to int before halving, so a width of 25.6 shifts x by 12.
    	drawString(text, x - (int) getStringWidth(text) / 2, y, color);
    }

    public void drawCenteredStringWithShadow(String text, float x, float y, int color) {
        drawCenteredString(aw.a(text), x + 0.5F, y + 0.5F, 0);
        drawCenteredString(text, x, y, color);
    }

    public float getStringWidth(String text) {
        float width = 0f;
        for (char c : aw.a(text).toCharArray()) width += unicodeFont.getWidth(Character.toString(c)) + this.letterSpacing;
        // Sums each character's width plus letterSpacing over aw.a(text), then halves: 10 and 12
        // give 11.
        return width / 2;
    }

    public float getCharWidth(char c) {
        return unicodeFont.getWidth(String.valueOf(c));
    }

    public float getStringHeight(String text) {
        return unicodeFont.getHeight(text) / 2f;
    }

    public UnicodeFont getFont() {
        return unicodeFont;
    }

    public String trimStringToWidth(String string, int stringWidth) {

        StringBuilder stringbuilder = new StringBuilder();
        float currentWidth = 0f;
        int startIndex = 0;
        int step = 1;
        boolean isFormatCode = false;
        boolean isBold = false;

        for (int index = startIndex; index >= 0 && index < string.length() && currentWidth < (float)stringWidth; index += step) {

            char c = string.charAt(index);
            // A section sign is marked with width -1; it and the code letter after it cost
            // nothing.
            float charWidth = c == '\u00a7' ? -1f : (getCharWidth(c) + this.letterSpacing) / 2f;

            if (isFormatCode) {
                isFormatCode = false;
                if (c != 'l' && c != 'L') {
                    if (c == 'r' || c == 'R') {
                        isBold = false;
                    }

                } else {
                    // An l or L code turns on bold, adding 1 to every later character until an r
                    // or R code.
                    isBold = true;
                }
            } else if (charWidth < 0) {
                isFormatCode = true;
            } else {
                currentWidth += charWidth;
                if (isBold) {
                    ++currentWidth;
                }
            }

            // Stops before the character that overflows: with width 10 and characters 4 wide, the
            // third would reach 12, so two are kept.
            if (currentWidth > stringWidth) {
                break;
            }

            stringbuilder.append(c);
        }

        return stringbuilder.toString();
    }
}
