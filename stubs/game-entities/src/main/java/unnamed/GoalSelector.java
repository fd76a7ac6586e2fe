// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a mob's goals. Each tick it stops the running goals that cannot continue, starts the goals that can be
 * used and whose flags are free or held by a goal of a higher priority number (which it stops), and ticks the
 * running goals. A lower number is a higher priority; goals of equal priority do not push each other out.
 */
public class GoalSelector {
    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(final int priority, final Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private final Map<Goal.Flag, Entry> owners = new EnumMap<>(Goal.Flag.class);

    public void addGoal(final int priority, final Goal goal) {
        this.entries.add(new Entry(priority, goal));
        this.entries.sort(Comparator.comparingInt(entry -> entry.priority));
    }

    private void stop(final Entry entry) {
        entry.running = false;
        this.owners.values().removeIf(owner -> owner == entry);
        entry.goal.stop();
    }

    private boolean flagsFree(final Entry entry) {
        for (final Goal.Flag flag : entry.goal.getFlags()) {
            final Entry owner = this.owners.get(flag);
            if (owner != null && owner.priority <= entry.priority) {
                return false;
            }
        }
        return true;
    }

    public void tick() {
        for (final Entry entry : this.entries) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                this.stop(entry);
            }
        }
        for (final Entry entry : this.entries) {
            if (!entry.running && this.flagsFree(entry) && entry.goal.canUse()) {
                for (final Goal.Flag flag : entry.goal.getFlags()) {
                    final Entry owner = this.owners.get(flag);
                    if (owner != null) {
                        this.stop(owner);
                    }
                    this.owners.put(flag, entry);
                }
                entry.running = true;
                entry.goal.start();
            }
        }
        for (final Entry entry : this.entries) {
            if (entry.running) {
                entry.goal.tick();
            }
        }
    }
}
