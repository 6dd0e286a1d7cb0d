// Part of the stand-in Minecraft server (Spigot is not served): tasks run on the main thread, counted in ticks.
package standin.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Time moves only when the server's main thread or its tick console line calls tick.
 */
public class StandInScheduler implements BukkitScheduler {
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private volatile long currentTick;

    private final class Task implements BukkitTask {
        private final int id = ids.incrementAndGet();
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextRun;

        private Task(Plugin plugin, Runnable runnable, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        Task scheduled = new Task(plugin, task, 1, 0);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period still repeats every tick here, whereas Bukkit runs such a task once.
        Task scheduled = new Task(plugin, task, delay, Math.max(1, period));
        tasks.add(scheduled);
        return scheduled.id;
    }

    /**
     * One tick of the main thread: each task that is due runs; a repeating one is due again a period later.
     */
    void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (task.nextRun > currentTick) continue;
            if (task.period > 0) task.nextRun += task.period;
            else tasks.remove(task);
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                Console.println("[WARNING] Task #" + task.id + " for " + task.plugin.getName() + " generated an exception: " + e);
                e.printStackTrace(System.out);
            }
        }
    }

    void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }
}
