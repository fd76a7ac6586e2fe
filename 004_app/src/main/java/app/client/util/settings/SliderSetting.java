package app.client.util.settings;

import org.clientbase.settings.api.value.ValueType;

// A slider setting: its value kept within [min, max], whole if the type is INTEGER
public class SliderSetting {
	private final double value;

	public SliderSetting(String name, double value, double min, double max, ValueType type) {
		double clamped = Math.max(min, Math.min(max, value));
		this.value = type == ValueType.INTEGER ? Math.round(clamped) : clamped;
	}

	public double getValue() {
		return value;
	}
}
