/*
 * Checks two caches against counted fetches. BaCineWithCache wraps a BACine that only counts
 * parseWeek and parseActually calls, and the test checks that repeated and same-week calls reach
 * it once, and that a cache file dated before the latest Wednesday is fetched again. A
 * CachePlaylist with a validity of 300 must return the same Vector until a 350 ms sleep has
 * passed. The SitesTest base provides the user home, and so the cache folder.
 */
package org.galbetec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.junit.jupiter.api.Test;

/**
 * The cache rules the web-site clients rest on.
 */
class CacheRulesTest extends SitesTest {

	/** Counts the fetches BaCineWithCache hands over. */
	static class CountingBACine implements BACine {
		/**
		 * Only parseWeek and parseActually add to this count. getFLVUrl is not counted.
		 */
		int fetches;

		public List parseWeek(Calendar date) {
			fetches++;
			return new ArrayList();
		}

		public List parseActually() {
			fetches++;
			return new ArrayList();
		}

		public String getFLVUrl(String id, String baid) {
			return null;
		}
	}

	@Test
	void trailerListsServedFromTheCacheUntilTheNextWednesday() {
		CountingBACine site = new CountingBACine();
		BACine bacine = new BaCineWithCache(site);
		Calendar wednesday = Calendar.getInstance();
		// Steps back one day at a time to the latest Wednesday, which is today when today is a
		// Wednesday, and then sets it to midnight.
		while (wednesday.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
			wednesday.add(Calendar.DATE, -1);
		}
		wednesday.set(Calendar.HOUR_OF_DAY, 0);
		wednesday.set(Calendar.MINUTE, 0);
		wednesday.set(Calendar.SECOND, 0);
		wednesday.set(Calendar.MILLISECOND, 0);
		bacine.parseActually();
		bacine.parseActually();
		// every day of a week shares the Wednesday's list
		Calendar tuesday = (Calendar) wednesday.clone();
		tuesday.add(Calendar.DATE, 6);
		bacine.parseWeek(wednesday);
		bacine.parseWeek(tuesday);
		// Two parseActually calls give one fetch, and the Wednesday and the Tuesday six days later
		// share a second one, for a total of 2.
		assertEquals(2, site.fetches);
		// written before the latest Wednesday: fetched again
		new File(IOUtil.getCachePath(), "bacine2_actualy.ser").setLastModified(wednesday.getTimeInMillis() - 60000);
		bacine.parseActually();
		assertEquals(3, site.fetches);
	}

	@Test
	void cachePlaylistFetchesAgainOnlyAfterItsValidity() throws Exception {
		final int[] fetches = { 0 };
		CachePlaylist playlist = new CachePlaylist(300) {
			protected Vector<MediaItem> getMedias() {
				fetches[0]++;
				return new Vector<MediaItem>();
			}
		};
		Vector<MediaItem> medias = playlist.getFullMediaItems(null);
		// The second call must hand back the very same Vector without calling getMedias again.
		assertSame(medias, playlist.getFullMediaItems(null));
		assertEquals(1, fetches[0]);
		Thread.sleep(350);
		playlist.getFullMediaItems(null);
		assertEquals(2, fetches[0]);
	}
}
