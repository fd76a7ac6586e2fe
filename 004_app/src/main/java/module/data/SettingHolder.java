package module.data;

import net.minecraft.l.L;

public class SettingHolder {
	private boolean enabled;
	public L value;

	public SettingHolder(L value) {
		this.enabled = false;
		this.value = value;
	}

	public L getValue() {
		return value;
	}

	public void setEnabled(boolean enabled) {
		this.enabled =  enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
