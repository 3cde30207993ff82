package org.galbetec.ihm.ftp;

import java.io.File;
import java.util.Observable;

/**
 * One queued FTP transfer: an upload (direction 0) or a download (direction 1) between a local
 * file and an FTP path. States: 0 waiting, 1 running, 2 cancelled, 3 failed, 4 done.
 */
public class FTPTransfertAction extends Observable {

	private final File localFile;

	private final String ftpPath;

	private final int direction;

	private volatile int state = 0;

	private volatile long totalLength;

	private volatile long transfertLength;

	private volatile long startTime;

	/**
	 * Upload of a local file to an FTP path.
	 */
	public FTPTransfertAction(File localFile, String ftpPath) {
		this.localFile = localFile;
		this.ftpPath = ftpPath;
		this.direction = 0;
	}

	/**
	 * Download of an FTP path to a local file.
	 */
	public FTPTransfertAction(String ftpPath, File localFile) {
		this.localFile = localFile;
		this.ftpPath = ftpPath;
		this.direction = 1;
	}

	/**
	 * Marks the action as changed first, so the observers are always told.
	 */
	@Override
	public void notifyObservers(Object arg) {
		setChanged();
		super.notifyObservers(arg);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * @return the size of the file in bytes, or 0 or less when unknown
	 */
	public long getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	/**
	 * @return the bytes copied so far
	 */
	public long getTransfertLength() {
		return transfertLength;
	}

	public void setTransfertLength(long transfertLength) {
		this.transfertLength = transfertLength;
	}

	/**
	 * @return the time the copy started, in milliseconds, or 0 before it starts
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getDirection() {
		return direction;
	}

	public File getLocalFile() {
		return localFile;
	}

	public String getFtpPath() {
		return ftpPath;
	}
}
