package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Bukkit scheduler (host API, not served): tasks run on the server's ticks (20 a
 * second), which the server advances with {@link #tick(long)}.
 */
public class BukkitScheduler {
    private static final class Task {
        final JavaPlugin plugin;
        final Runnable runnable;
        final long period;
        long nextTick;

        Task(JavaPlugin plugin, Runnable runnable, long nextTick, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs the task after delay ticks (the next tick at the earliest), then every period ticks. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay), Math.max(1, period)));
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** Advances the server by the given number of ticks, running each task that falls due. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.nextTick <= currentTick && tasks.contains(task)) {
                    task.nextTick += task.period;
                    task.runnable.run();
                }
            }
        }
    }
}
