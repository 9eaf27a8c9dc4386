/*
 * Checked exception for authentication failures that can wrap a cause; isSaslError is true only
 * when that cause is a Smack SASLErrorException.
 */
package com.dorvatec.footballfan;

import org.jivesoftware.smack.sasl.SASLErrorException;

public class SaslAuthException extends Exception {

	public SaslAuthException(String message) {
		super(message);
	}

	public SaslAuthException(Throwable cause) {
		super(cause);
	}

	public boolean isSaslError() {
		return getCause() != null && getCause() instanceof SASLErrorException;
	}

}
