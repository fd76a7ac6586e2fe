package it.unimi.dsi.law.scratch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class TestParallelQueueTest {
	@Test
	public void printsARateInMillionsOfItemsPerSecond() throws Exception {
		final PrintStream err = System.err;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			TestParallelQueue.main(new String[] { "1" });
		}
		finally {
			System.setErr(err);
		}
		final String[] line = out.toString().trim().split(" ");
		final double rate = Double.parseDouble(line[0]);
		assertTrue(line[1].equals("Mitems/s"));
		// One producer and one consumer move at least thousands of items a second and, at a lock per item, far
		// fewer than a billion: in items per nanosecond the figure would print below 1.
		assertTrue(rate > 0.001 && rate < 1000, out.toString());
	}
}
