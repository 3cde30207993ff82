package org.galbetec.cache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the registered tasks: on start-up for those asking for it, then each at its next due time.
 * <p>
 * One worker thread (a daemon) runs the tasks one after the other, since they all write to the
 * database. A failing run is reported and the task is kept for its next time.
 */
public class AutoUpdate {

	private ScheduledThreadPoolExecutor worker;

	/**
	 * The pending run of each registered task.
	 */
	private Hashtable<UpdateTask, ScheduledFuture<?>> pending = new Hashtable<UpdateTask, ScheduledFuture<?>>();

	/**
	 * Time (ms) of the next run of each registered task, once computed.
	 */
	private Hashtable<UpdateTask, Long> nextRuns = new Hashtable<UpdateTask, Long>();

	public AutoUpdate() {
		worker = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "AutoUpdate");
				t.setDaemon(true);
				t.setPriority(Thread.MIN_PRIORITY);
				return t;
			}
		});
		worker.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		worker.setRemoveOnCancelPolicy(true);
	}

	/**
	 * Registers a task: run at once if it asks to be run on start-up, else at its next due time.
	 * Adding a task already registered does nothing.
	 */
	public synchronized void add(UpdateTask task) {
		if (pending.containsKey(task) || worker.isShutdown())
			return;
		if (task.isToUpdateOnStratup()) {
			schedule(task, 0);
		} else {
			scheduleNext(task);
		}
	}

	/**
	 * Unschedules a task. A run already going on finishes.
	 */
	public synchronized void remove(UpdateTask task) {
		ScheduledFuture<?> future = pending.remove(task);
		nextRuns.remove(task);
		if (future != null)
			future.cancel(false);
	}

	/**
	 * Cancels every scheduled task.
	 */
	public synchronized void stop() {
		pending.clear();
		nextRuns.clear();
		worker.shutdown();
	}

	/**
	 * Time (ms) of the next run of a registered task, -1 when none is planned.
	 */
	synchronized long getNextRun(UpdateTask task) {
		Long next = nextRuns.get(task);
		return next == null ? -1 : next.longValue();
	}

	private void schedule(final UpdateTask task, long delay) {
		ScheduledFuture<?> future = worker.schedule(new Runnable() {
			public void run() {
				runTask(task);
			}
		}, delay, TimeUnit.MILLISECONDS);
		pending.put(task, future);
	}

	private void scheduleNext(UpdateTask task) {
		long now = System.currentTimeMillis();
		long next = task.getNextUpdateTime(now);
		if (next < 0) {
			pending.remove(task);
			nextRuns.remove(task);
			return;
		}
		nextRuns.put(task, Long.valueOf(next));
		schedule(task, Math.max(0, next - now));
	}

	private void runTask(UpdateTask task) {
		synchronized (this) {
			if (!pending.containsKey(task))
				return;
			nextRuns.remove(task);
		}
		try {
			task.update();
		} catch (Throwable e) {
			System.out.println("[AUTO_UPDATE] " + task.getClass().getSimpleName() + " failed: " + e);
			e.printStackTrace();
		}
		synchronized (this) {
			// removed or stopped meanwhile: no next run
			if (pending.containsKey(task) && !worker.isShutdown()) {
				scheduleNext(task);
				if (getNextRun(task) >= 0)
					System.out.println("[AUTO_UPDATE] next " + task.getClass().getSimpleName() + " "
							+ new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(getNextRun(task))));
			}
		}
	}
}
