package org.galbetec.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The scheduler's rules: a task due at start runs once, at once, then waits for its hour.
 */
class AutoUpdateTest {

	/** Counts its runs; the first one fails. */
	static class CountingTask extends RandomDailyUpdateTask {
		final AtomicInteger runs = new AtomicInteger();

		public boolean isToUpdateOnStratup() {
			return true;
		}

		public int getMinPreferedHourOfDay() {
			return 8;
		}

		public int getMaxPreferedHourOfDay() {
			return 12;
		}

		public void update() {
			if (runs.incrementAndGet() == 1)
				throw new IllegalStateException("first run fails");
		}
	}

	@Test
	void taskDueAtStartRunsOnceThenAtItsHour() throws Exception {
		AutoUpdate scheduler = new AutoUpdate();
		CountingTask task = new CountingTask();
		scheduler.add(task);
		scheduler.add(task);
		// not due at start: waits for its hour, between 8 and 12 like every guide refresh
		XMLTVUpdateTask later = new XMLTVUpdateTask(false);
		scheduler.add(later);
		for (int i = 0; i < 50 && scheduler.getNextRun(task) < 0; i++)
			Thread.sleep(100);
		Thread.sleep(300);
		assertEquals(1, task.runs.get());

		// the failed run keeps the task for its next day
		long now = System.currentTimeMillis();
		for (UpdateTask t : new UpdateTask[] { task, later }) {
			Calendar next = Calendar.getInstance();
			next.setTimeInMillis(scheduler.getNextRun(t));
			int hour = ((DailyUpdateTask) t).getPreferedHourOfDay();
			assertTrue(hour >= 8 && hour < 12);
			assertEquals(hour, next.get(Calendar.HOUR_OF_DAY));
			assertEquals(0, next.get(Calendar.MINUTE));
			assertTrue(next.getTimeInMillis() > now - 1000 && next.getTimeInMillis() <= now + 24 * 3600 * 1000L);
		}

		scheduler.remove(task);
		assertEquals(-1, scheduler.getNextRun(task));
		scheduler.stop();
		assertEquals(-1, scheduler.getNextRun(later));
	}
}
