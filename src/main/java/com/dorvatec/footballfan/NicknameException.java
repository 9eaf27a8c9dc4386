package com.dorvatec.footballfan;

/**
 * The account's nickname could not be read from the server.
 */
public class NicknameException extends Exception {

	public NicknameException(Throwable cause) {
		super(cause);
	}

}
