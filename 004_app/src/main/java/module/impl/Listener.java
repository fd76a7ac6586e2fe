package module.impl;

import app.client.Client;

public abstract class Listener {
	public abstract void tick();

	// Unregister from the eventbus
	public void unregister() {
		Client.getInstance().eventBus.listeners.remove(this);
	}
}
