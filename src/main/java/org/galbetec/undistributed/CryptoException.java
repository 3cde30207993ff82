package org.galbetec.undistributed;

/**
 * A downloaded resource failed its verification or could not be decrypted.
 */
public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;
}
