/*
 * Refreshes the TV program guide when the marker file in the cache directory is missing or older
 * than a day, inside the 8 to 12 hour window given to the scheduling base class. The guide file is
 * fetched into the temp directory, passed to XMLTV.update and then deleted. The marker is then
 * recreated to stamp the time, and failures are reported as no-internet errors.
 */
package org.galbetec.cache;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.undistributed.CryptoException;
import org.galbetec.undistributed.DistributeUtil;
import org.galbetec.util.IOUtil;
import org.galbetec.util.XMLTV;

public class XMLTVUpdateTask extends RandomDailyUpdateTask {

	private boolean updateOnStartup;

	public XMLTVUpdateTask() {
		this(true);
	}
	
	public XMLTVUpdateTask(boolean updateOnStartup) {
		this.updateOnStartup = updateOnStartup;
	}
	/**
	 * 
	 * Indique si cette tache doit etre lancee au demarrage
	 * 
	 */
	public boolean isToUpdateOnStratup() {
		return updateOnStartup;
	}

	@Override
	public int getMinPreferedHourOfDay() {
		return 8;
	}

	@Override
	public int getMaxPreferedHourOfDay() {
		return 12;
	}

	public void update() {
		System.out.println("[AUTO_UPDATE] check if tv program need to be updated "
				+ new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		
		File lastUpadateFile = new File(IOUtil.getCachePath(), ".progtvupdate");
		if (!lastUpadateFile.exists() || (new Date().getTime() - lastUpadateFile.lastModified()) > 86400000L ) { //24*60*60*1000
			update(lastUpadateFile);
		}		
	}

	private void update(File lastUpadateFile) {
		try {
			long time = System.currentTimeMillis();
			
			File tmpDir=IOUtil.getTempDir();
			DistributeUtil.httpGet("tvProg", tmpDir);
			
			// The fetch is expected to leave the guide as xmltvfr.xml in the temp directory.
			File xmltvfrfile = new File(tmpDir, "xmltvfr.xml");
			
			XMLTV.update(xmltvfrfile,true);
			xmltvfrfile.delete();
			System.out.println("TV program updated successfully in "+ (System.currentTimeMillis() - time) + " ms");
			// Deleting and then creating the marker gives it the current time. When an exception
			// is thrown this is never reached, so the marker keeps its old time and the next run
			// retries.
			lastUpadateFile.delete();
			lastUpadateFile.createNewFile();
			

		} catch (IOException e) {
			System.out
					.println("An error occured during the tv program update : "
							+ e);
			Erreur
					.creationErreur(
							"Une erreur est survenue durant la mise à jour du programme TV",
							e, Cause.NO_INTERNET, 2, true);

		} catch (CryptoException e) {
			System.out
					.println("An error occured during the tv program update : "
							+ e);
			Erreur
					.creationErreur(
							"Une erreur est survenue durant la mise à jour du programme TV",
							e, Cause.NO_INTERNET, 2, true);
		}
	}
	public static void main(String[] args) {
		new XMLTVUpdateTask().update();

	}
}
