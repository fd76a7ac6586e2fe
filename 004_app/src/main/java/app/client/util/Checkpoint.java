package app.client.util;

import app.client.util.settings.SliderSetting;

import org.clientbase.settings.api.value.ValueType;

// The slider setting under the name and value type some modules use
public class Checkpoint extends SliderSetting {

	public Checkpoint(String name, double value, double min, double max, ValueType type) {
		super(name, value, min, max, type);
	}

	public double getX() {
		return getValue();
	}
}
