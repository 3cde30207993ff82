package org.galbetec.ihm.mediaplayer;

/**
 * Control of one player as the command panels see it. Times are in seconds.
 */
public interface PlayerInterface {

	public boolean isPlaying();

	/**
	 * Length of the current media in seconds, 0 when unknown.
	 */
	public int getTotalTime();

	/**
	 * Elapsed time of the current media in seconds.
	 */
	public int getTime();

	/**
	 * Seeks to a fraction of the media, from 0 to 1.
	 */
	public void setPosition(float pos);

	public void stop();
}
