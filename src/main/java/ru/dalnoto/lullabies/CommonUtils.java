/*
 * App-wide static state: an optional network proxy, where null means a direct connection, and the
 * codes marking HTTP data as ready or failed.
 */
package ru.dalnoto.lullabies;

import java.net.Proxy;

public class CommonUtils {
	public static Proxy appProxy = null;
	public static int HTTP_DATA_READY = 1;
	public static int HTTP_DATA_ERROR = 2;
}
