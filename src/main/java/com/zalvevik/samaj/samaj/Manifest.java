/*
 * Holds the app's messaging permission name as a string constant.
 */
package com.zalvevik.samaj.samaj;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.zalvevik.samaj.permission.C2D_MESSAGE";
	}
}
