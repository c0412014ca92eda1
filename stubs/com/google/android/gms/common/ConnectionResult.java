// Stand-in for Play services sign-in, a sign-in service that is not rebuilt here: Play services are
// always available, so no failed connection is ever made.
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;

	/** No connection fails here, so there is never an error to tell of. */
	public String getErrorMessage()
	{
		return null;
	}
}
