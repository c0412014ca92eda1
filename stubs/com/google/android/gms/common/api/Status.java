// Stand-in for Play services sign-in, a sign-in service that is not rebuilt here.
package com.google.android.gms.common.api;

public class Status
{
	private final int mStatusCode;
	private final String mStatusMessage;

	public Status(int statusCode, String statusMessage)
	{
		mStatusCode = statusCode;
		mStatusMessage = statusMessage;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}

	public String getStatusMessage()
	{
		return mStatusMessage;
	}
}
