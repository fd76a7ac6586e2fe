package app.client2;

// A number setting: its value kept within [min, max], a whole number if asked
public class NumberSetting {

	private final float value;

	public NumberSetting(String name, float value, float min, float max)
	{
		this(name, value, min, max, false);
	}

	public NumberSetting(String name, float value, float min, float max, boolean whole)
	{
		float clamped = Math.max(min, Math.min(max, value));
		this.value = whole ? Math.round(clamped) : clamped;
	}

	public float getValue()
	{
		return value;
	}
}
