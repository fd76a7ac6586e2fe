package app.client;

import java.util.ArrayList;
import java.util.List;

import module.impl.Listener;

// Listeners that run on every game tick until they unregister
public class EventBus {
	public final List<Listener> listeners = new ArrayList<Listener>();

	public void register(Listener listener) {
		listeners.add(listener);
	}

	public void tick() {
		for (Listener listener : new ArrayList<Listener>(listeners)) {
			listener.tick();
		}
	}
}
