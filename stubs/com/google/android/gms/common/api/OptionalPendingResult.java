// Stand-in for Play services sign-in, a sign-in service that is not rebuilt here: its results are
// always ready at once.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R>
{
	private final R mResult;

	public OptionalPendingResult(R result)
	{
		mResult = result;
	}

	public boolean isDone()
	{
		return true;
	}

	public R get()
	{
		return mResult;
	}

	public void setResultCallback(ResultCallback<? super R> callback)
	{
		callback.onResult(mResult);
	}
}
