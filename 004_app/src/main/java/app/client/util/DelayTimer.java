package app.client.util;

// Time since the last reset, in milliseconds
public class DelayTimer {
	protected long last = System.currentTimeMillis();

	public boolean hasPassed(double ms) {
		return getElapsed() >= ms;
	}

	public long getElapsed() {
		return System.currentTimeMillis() - last;
	}

	public void reset() {
		last = System.currentTimeMillis();
	}
}
