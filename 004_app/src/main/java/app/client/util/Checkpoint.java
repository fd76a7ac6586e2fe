package app.client.util;

import app.client.util.settings.SliderSetting;

import org.clientbase.settings.api.value.ValueType;

// The slider setting under the name and value type some modules use
public class Checkpoint extends SliderSetting {

	public Checkpoint(String name, double value, double min, double max, org.a.a.a.a.d type) {
		super(name, value, min, max, ValueType.valueOf(type.name()));
	}

	public double getX() {
		return getValue();
	}
}
