/*
 * Holds one shared set of Arial font renderers at fixed sizes 16, 18, 19, 20, 23, 30, 40, 45 and
 * 100, plus an italic 30. Each getter builds its renderer on the first call and returns that same
 * object afterwards, so the cost of loading a renderer's glyphs is paid once per size, at first
 * use.
 */
package app.font;

import java.awt.Font;

public class FontManager {

	/**
	 * Created when the class loads, while the renderers themselves are not built until asked for.
	 */
	private static FontManager INSTANCE = new FontManager();
	public static FontManager getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * Each field stays null until its getter first runs; getItalicFont30 is the only getter that
	 * asks for an italic style.
	 */
	private UnicodeFontRenderer font23 = null;
	private UnicodeFontRenderer font16 = null;
	private UnicodeFontRenderer font18 = null;
	private UnicodeFontRenderer font20 = null;
	private UnicodeFontRenderer font19 = null;
	private UnicodeFontRenderer font40 = null;
	private UnicodeFontRenderer font30 = null;
	private UnicodeFontRenderer font45 = null;
	private UnicodeFontRenderer font100 = null;
	private UnicodeFontRenderer italicFont30 = null;
	
	public UnicodeFontRenderer getFont18()
	{
		if (font18 == null) {
			// Every renderer here uses the constructor without letter spacing, which leaves the
			// spacing at 0.
			font18 = new UnicodeFontRenderer("Arial", Font.PLAIN, 18);
		}
		return font18;
	}
	
	public UnicodeFontRenderer getFont23() {
		if (font23 == null) {
			font23 = new UnicodeFontRenderer("Arial", Font.PLAIN, 23);
		}
		return font23;	
	}
	
	public UnicodeFontRenderer getFont16() {
		if (font16 == null) {
			font16 = new UnicodeFontRenderer("Arial", Font.PLAIN, 16);
		}
		return font16;	
	}
	
	public UnicodeFontRenderer getFont20() {
		if (font20 == null) {
			font20 = new UnicodeFontRenderer("Arial", Font.PLAIN, 20);
		}
		return font20;	
	}
	
	public UnicodeFontRenderer getFont19() {
		if (font19 == null) {
			font19 = new UnicodeFontRenderer("Arial", Font.PLAIN, 19);
		}
		return font19;	
	}
	
	public UnicodeFontRenderer getFont40() {
		if (font40 == null) {
			font40 = new UnicodeFontRenderer("Arial", Font.PLAIN, 40);
		}
		return font40;	
	}
	
	public UnicodeFontRenderer getFont30() {
		if (font30 == null) {
			font30 = new UnicodeFontRenderer("Arial", Font.PLAIN, 30);
		}
		return font30;	
	}
	
	public UnicodeFontRenderer getItalicFont30() {
		if (italicFont30 == null) {
			italicFont30 = new UnicodeFontRenderer("Arial", Font.ITALIC, 30);
		}
		return italicFont30;	
	}
	
	public UnicodeFontRenderer getFont100() {
		if (font100 == null) {
			font100 = new UnicodeFontRenderer("Arial", Font.PLAIN, 100);
		}
		return font100;	
	}
	
	public UnicodeFontRenderer getFont45() {
		if (font45 == null) {
			font45 = new UnicodeFontRenderer("Arial", Font.PLAIN, 45);
		}
		return font45;	
	}
	
}
