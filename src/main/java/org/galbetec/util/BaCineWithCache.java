/*
 * Wraps another BACine with an on-disk cache of Java-serialized result lists, one ".ser" file per
 * key in IOUtil's cache directory. Each list call first looks up its key. A file is used only if
 * its last-modified date passes the CacheValidity check; otherwise the call is delegated and the
 * fresh result is written back. Video addresses are always delegated and never cached.
 */
package org.galbetec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.galbetec.cache.CacheValidity;
import org.galbetec.cache.EverySpecifiedWeekDate;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.java.DateUtil;

public class BaCineWithCache implements BACine {
	
	private BACine bacine;
	
	/**
	 * A single rule, built for Wednesday, judges both cached lists by the file's last-modified
	 * date.
	 */
	private CacheValidity wednesdayUpdate = new EverySpecifiedWeekDate(Calendar.WEDNESDAY, 0);

	public BaCineWithCache(BACine bacine) {
		this.bacine = bacine;
	}

	public String getFLVUrl(String id, String baid) {
		return bacine.getFLVUrl(id, baid);
	}

	public List parseActually() {
		String cacheId = "bacine2_actualy";
		List list = (List) getFromCache(cacheId, wednesdayUpdate);
		if (list == null) {
			list = bacine.parseActually();
			// The result is written even when it is empty, so an empty list is served until the
			// validity check rejects the file.
			addToCache(cacheId, list);
		}
		return list;
	}

	public List parseWeek(Calendar date) {
		Calendar c = DateUtil.getLastDayFrom(Calendar.WEDNESDAY, date);
		// Every date that maps to the same Wednesday shares one file named "bacine2_week_" plus
		// that Wednesday as ddMMyyyy.
		String cacheId = "bacine2_week_" + new SimpleDateFormat("ddMMyyyy").format(c.getTime());
		List list = (List) getFromCache(cacheId, wednesdayUpdate);
		if (list == null) {
			// The original date is passed on, because the wrapped object does its own Wednesday
			// normalization.
			list = bacine.parseWeek(date);
			addToCache(cacheId, list);
		}
		return list;
	}
	
	/**
	 * Returns null when there is no cache directory, when the file is missing or out of date, or
	 * when reading fails; callers treat null as "fetch again". Being synchronized, it cannot
	 * interleave with addToCache on the same instance.
	 */
	private synchronized Object getFromCache(String cacheId, CacheValidity cacheVal) {
		File cacheDir = IOUtil.getCachePath();
		if (cacheDir == null)
			return null;
		File cacheFile = new File(cacheDir, cacheId+".ser");
		if (!cacheFile.isFile())
			return null;
		if (!cacheVal.isUpToDate(new Date(cacheFile.lastModified())))
			return null;
		try {
			FileInputStream in = new FileInputStream(cacheFile);
			try {
				return new ObjectInputStream(in).readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Erreur.creationErreur("Erreur lors de la lecture d'une bande-annonce depuis le cache (" + cacheFile + ").", e, Cause.UNKOWN, 4, true);
			System.out.println("Impossible to read the cache file " + cacheFile + " : " + e.getMessage());
			e.printStackTrace();
			return null;
		} catch (ClassNotFoundException e) {
			Erreur.creationErreur("Erreur lors de la lecture d'une bande-annonce depuis le cache (" + cacheFile + ").", e, Cause.UNKOWN, 4, true);
			System.out.println("Impossible to read the cache file " + cacheFile + " : " + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	private synchronized void addToCache(String cacheId, Object obj) {
		File cacheDir = IOUtil.getCachePath();
		if (cacheDir == null)
			return;
		File cacheFile = new File(cacheDir, cacheId+".ser");
		try {
			// Writing replaces the previous file and refreshes the timestamp that getFromCache
			// checks.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(cacheFile));
			try {
				oos.writeObject(obj);
			} finally {
				oos.close();
			}
		} catch (IOException e) {
			Erreur.creationErreur("Erreur lors de la mise en cache de la bande-annonce", e, Cause.UNKOWN, 4, true);
			System.out.println("Impossible to write an object to the cache file " + cacheFile + " : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
}
