package app.client.core.common.util;

// A timer read at the times update() was called: hasPassed compares the last update with the reset
public class ElapsedTimer {
	private long resetTime = System.currentTimeMillis();
	private long updateTime = resetTime;

	public boolean hasPassed(float ms) {
		return updateTime - resetTime >= ms;
	}

	public void reset() {
		resetTime = updateTime = System.currentTimeMillis();
	}

	public void update() {
		updateTime = System.currentTimeMillis();
	}
}
