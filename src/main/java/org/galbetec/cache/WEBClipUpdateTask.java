/*
 * Rebuilds the web clip media in the database at most once a week, tracked by the modification
 * time of a marker file in the cache directory. A run fetches the clip list, deletes all stored
 * clips, imports the list, refreshes and saves the top 100 playlist, then turns the downloaded
 * file into the new marker. I/O and crypto failures are reported as no-internet errors and leave
 * the marker untouched, so the next run tries again.
 */
package org.galbetec.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.WEBClip;
import org.galbetec.data.WEBClipManager;
import org.galbetec.database.HPDB;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.undistributed.CryptoException;
import org.galbetec.undistributed.DistributeUtil;
import org.galbetec.util.IOUtil;

public class WEBClipUpdateTask extends RandomDailyUpdateTask {

	private boolean updateOnStartup;

	public WEBClipUpdateTask() {
		this(true);
	}
	
	public WEBClipUpdateTask(boolean updateOnStartup) {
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
		return 0;
	}

	@Override
	public int getMaxPreferedHourOfDay() {
		return 24;
	}

	public void update() {
		System.out.println("[AUTO_UPDATE] check if WebClip DB need to be updated "
				+ new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));

		File lastWebclipFile = new File(IOUtil.getCachePath(), ".webclipupdate");
		
		
		//Toutes les semaines on met à jour la liste
		if (!lastWebclipFile.exists() || (new Date().getTime() - lastWebclipFile.lastModified()) > 604800000L) {
			try {
				long time = System.currentTimeMillis();
				// After this call the code expects webclip.xml in the user home directory.
				DistributeUtil.httpGet("webClips", IOUtil.getHPUserHome());
				
				try {
					// A failed delete is only logged and the import still runs. Once the delete
					// succeeds, a later import failure leaves the database without clips until the
					// next attempt.
					HPDB.deleteAllMedias(WEBClip.class);

				} catch (Exception e) {
					e.printStackTrace();
				}
				File xmlfile = new File(IOUtil.getHPUserHome(), "webclip.xml");
				
				FileInputStream inStream = new FileInputStream(xmlfile);
				try {
					MultiMediaManager.shareInstance().importMediaList(inStream);
				} finally {
					inStream.close();
				}
				
				
				try {	
					MultiMediaManager.shareInstance().getWebClipManager().updateTOP100();
					HPDB.updatePlaylist(MultiMediaManager.shareInstance().getWebClipManager().getPlayListManager().getMediaPlayList(WEBClipManager.TOP100_PLAYLIST), MultiMediaManager.shareInstance().getWebClipManager().getMediaItemClass());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The old marker is deleted before the rename, and the timestamp is set afterwards
				// because the renamed file keeps the time of the download.
				lastWebclipFile.delete();
				xmlfile.renameTo(lastWebclipFile);
				lastWebclipFile.setLastModified(System.currentTimeMillis());
				System.out.println("WebClip DB updated successfully in "
						+ (System.currentTimeMillis() - time) + " ms");

			} catch (IOException e) {
				e.printStackTrace();
				System.out
						.println("An error occured during the webclip update : "
								+ e);
				Erreur
						.creationErreur(
								"Une erreur est survenue durant la mise à jour des webclips",
								e, Cause.NO_INTERNET, 2, true);

			} catch (CryptoException e) {
				System.out
						.println("An error occured during the webclip update : "
								+ e);
				Erreur
						.creationErreur(
								"Une erreur est survenue durant la mise à jour des webclips",
								e, Cause.NO_INTERNET, 2, true);
			}

		}
	}
	public static void main(String[] args) {
		new WEBClipUpdateTask().update();

	}
}
