// Stand-in for Play services sign-in, a sign-in service that is not rebuilt here.
package com.google.android.gms.common.api;

public interface ResultCallback<R>
{
	void onResult(R result);
}
