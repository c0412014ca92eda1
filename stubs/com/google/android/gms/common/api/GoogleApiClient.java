// Stand-in for Play services sign-in, a sign-in service that is not rebuilt here: connecting always
// succeeds and calls the connection callbacks at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	private final ConnectionCallbacks mCallbacks;
	private boolean mConnected;

	private GoogleApiClient(ConnectionCallbacks callbacks)
	{
		mCallbacks = callbacks;
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	/**
	 * This stub connects synchronously and calls onConnected before connect returns, unlike Play
	 * services, which connect asynchronously.
	 */
	public void connect()
	{
		mConnected = true;
		mCallbacks.onConnected(null);
	}

	public static final class Builder
	{
		private ConnectionCallbacks mCallbacks;

		public Builder(Context context)
		{
		}

		public <O> Builder addApi(String api, O options)
		{
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(mCallbacks);
		}
	}
}
