// Stand-in for Play services sign-in, a sign-in service that is not rebuilt here: silent sign-in
// succeeds only for the account the sign-in screen returned last, until signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi
{
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	/** Extras of the sign-in screen's result intent that carry the account it signed in. */
	public static final String EXTRA_ID = "googleSignInAccount.id";
	public static final String EXTRA_EMAIL = "googleSignInAccount.email";

	private GoogleSignInAccount mSignedIn;

	public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client)
	{
		Status status = mSignedIn != null ? new Status(0, null) : new Status(4, "SIGN_IN_REQUIRED");
		return new OptionalPendingResult<>(new GoogleSignInResult(mSignedIn, status));
	}

	public Intent getSignInIntent(GoogleApiClient client)
	{
		return new Intent(ACTION_SIGN_IN);
	}

	public void signOut(GoogleApiClient client)
	{
		mSignedIn = null;
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data)
	{
		if (data == null)
			return null;
		if (!data.hasExtra(EXTRA_ID))
			return new GoogleSignInResult(null, new Status(12501, "SIGN_IN_CANCELLED"));
		mSignedIn = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL));
		return new GoogleSignInResult(mSignedIn, new Status(0, null));
	}
}
