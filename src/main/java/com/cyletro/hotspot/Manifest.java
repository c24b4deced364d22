/*
 * Exposes the package's custom permission name as a string constant.
 */
package com.cyletro.hotspot;

public final class Manifest
{
	public static final class permission
	{
	public static final java.lang.String C2D_MESSAGE = "com.cyletro.hotspot.permission.C2D_MESSAGE";
	}
}
