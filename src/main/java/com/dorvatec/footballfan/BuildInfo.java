/*
 * Exposes one fixed build timestamp, given in epoch milliseconds.
 */
package com.dorvatec.footballfan;

import java.util.Date;

public final class BuildInfo {
	public static final Date BUILD_DATE = new Date(1541076887677l);

}
