/*
 * A single static flag, shared process-wide, that the list screens read and clear to pace their
 * retries.
 */
package com.weldelio.util;

/**
 * Retry pacing shared by the list screens: while firstRetry is true the next retry waits 1 s
 * (and clears it), afterwards retries wait 5 s. Nothing sets it back to true.
 */
public class NetUtil {
	public static boolean firstRetry = true;
}
