/*
 * Measures the throughput of a LinkedList shared under a single lock: n consumer threads poll it
 * and n producer threads append random ints, all spinning until the volatile stop flag is raised.
 * The main thread lets them run for ten seconds, joins them, and prints the number of items
 * consumed per microsecond.
 */
package it.unimi.dsi.law.scratch;

import it.unimi.dsi.util.XorShift128PlusRandomGenerator;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

public class TestParallelQueue {

	/**
	 * Every worker loop tests this flag, and volatile makes the main thread's write visible to
	 * them so they can exit.
	 */
	public static volatile boolean stop;
	public static volatile boolean counting;

	public static void main(final String[] args) throws InterruptedException {
		final int n = Integer.parseInt(args[0]);

		final LinkedList<Integer> queue = new LinkedList<>();
		final AtomicLong done = new AtomicLong();

		final Thread[] in = new Thread[n];

		{
			int i = in.length;
			while(i-- != 0) {
				(in[i] = new Thread() {
					@Override
					public void run() {
						setPriority(Thread.MIN_PRIORITY);
						long count = 0;
						while (!stop) {
							final Integer item;
							synchronized(queue) {
								item = queue.poll();
							}
							if (item != null) {
								// Counting is set just before timing starts, so polls that happen
								// before the timer are not counted.
								if (counting) count++;
							}
						}
						// Each consumer keeps a private count and adds it once on exit, so the
						// shared atomic adds no contention to the measured loop.
						done.addAndGet(count);
					}}).start();
			}
		}

		final Thread[] out = new Thread[n];

		{
			int i = out.length;
			while(i-- != 0) {
				(out[i] = new Thread() {
					@Override
					public void run() {
						setPriority(Thread.MIN_PRIORITY);
						final XorShift128PlusRandomGenerator random = new XorShift128PlusRandomGenerator();
						while (!stop) {
							synchronized(queue) {
								queue.add(random.nextInt());
							}
						}
					}}).start();
			}
		}

		// Starting from the negated start time and adding the end time leaves the elapsed
		// nanoseconds.
		long time = -System.nanoTime();
		counting = true;
		Thread.sleep(10000);
		stop = true;
		time += System.nanoTime();

		for(final Thread t: in) t.join();
		for(final Thread t: out) t.join();

		// Items per nanosecond times 1000 are items per microsecond, that is, millions of items per second.
		System.err.println(done.get() * 1000.0 / time + " Mitems/s");
	}
}
