/*
 * Fragment that signs the user in with Google and reports to Unity's YUI object, sending the
 * account ID and email or an error text. initAuth checks for Play services, builds the shared
 * GoogleApiClient once and connects it. onConnected first tries a silent sign-in and falls back to
 * signIn, whose interactive result comes back through onActivityResult. Every outcome is reported
 * with UnitySendMessage, and on success the ID is sent before the email.
 */
package com.tornetor.yui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.unity3d.player.UnityPlayer;

public class GooglePlus  extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static and built only once, so later instances reuse the client whose callbacks point at the
     * instance that created it.
     */
    private static GoogleApiClient apiClient = null;

    void initAuth() {
        int avail = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(UnityPlayer.currentActivity.getApplicationContext());
        // Any status other than SUCCESS, including ones the user could resolve, stops here with
        // just an error message.
        if (avail != ConnectionResult.SUCCESS) {
            UnityPlayer.UnitySendMessage("YUI", "OnAuthError", "PlayService not Available");
        } else {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            if (apiClient == null) {
                apiClient = new GoogleApiClient.Builder(UnityPlayer.currentActivity)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
            startAuthCodeGetting();
        }
    }

    public void startAuthCodeGetting() {
        // Connects the client, or goes on with sign-in right away when already connected.
        if (apiClient.isConnected()) {
                onConnected(null);
        } else {
            apiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // silentSignIn reuses an earlier sign-in without showing any UI.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(apiClient);

        // isDone is true when a cached sign-in is available, and then the result is handled at
        // once; otherwise the callback below handles it when the silent attempt finishes.
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();

            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();

                String userId = acct.getId();
                String userEmail = acct.getEmail();

                UnityPlayer.UnitySendMessage("YUI", "_OnReceiveGooglePlusID", userId);
                UnityPlayer.UnitySendMessage("YUI", "_OnReceiveGooglePlusEmail", userEmail);
            } else {
                // silent sign-in failed, so start the interactive sign-in.
                signIn();
            }
        } else {
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    if (googleSignInResult.isSuccess()) {
                        GoogleSignInAccount acct = googleSignInResult.getSignInAccount();

                        String userId = acct.getId();
                        String userEmail = acct.getEmail();

                        UnityPlayer.UnitySendMessage("YUI", "_OnReceiveGooglePlusID", userId);
                        UnityPlayer.UnitySendMessage("YUI", "_OnReceiveGooglePlusEmail", userEmail);
                    } else {
                        // silent sign-in failed, so start the interactive sign-in.
                        signIn();

                    }
                }
            });
        }
    }

    public void signIn() {
        UnityPlayer.UnitySendMessage("YUI", "OnAuthResult", "signIn");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        // The result is delivered to that activity under RC_GET_AUTH_CODE, and it reaches
        // onActivityResult here when GooglePlusManager.onActivityResult_Bridge passes it on.
        UnityPlayer.currentActivity. startActivityForResult(signInIntent, GooglePlusManager.RC_GET_AUTH_CODE);
    }

    public void signOut() {
        // Without a connected client there is nothing to sign out of, so the call does nothing.
        if (apiClient != null && apiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(apiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        UnityPlayer.UnitySendMessage("YUI", "OnAuthError", "onConnectionSuspended " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        UnityPlayer.UnitySendMessage("YUI", "OnAuthError", "onConnectionFailed " + result.getErrorMessage());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts the sign-in flow each time the fragment starts.
        initAuth();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UnityPlayer.UnitySendMessage("YUI", "OnAuthResult", "onActivityResult");
        // Results for other request codes are ignored, apart from the progress message above.
        if (requestCode == GooglePlusManager.RC_GET_AUTH_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result != null && result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();

                String userId = acct.getId();
                String userEmail = acct.getEmail();

                UnityPlayer.UnitySendMessage("YUI", "_OnReceiveGooglePlusID", userId);
                UnityPlayer.UnitySendMessage("YUI", "_OnReceiveGooglePlusEmail", userEmail);
            } else if (result != null) {
                Status status = result.getStatus();
                if (status != null)
                    UnityPlayer.UnitySendMessage("YUI", "OnAuthError", "bad_sign_in : (" + status.getStatusCode() + ") " + status.getStatusMessage());
                else
                    UnityPlayer.UnitySendMessage("YUI", "OnAuthError", "bad_sign_in : " + result.isSuccess() + " / status is null");
            } else
                UnityPlayer.UnitySendMessage("YUI", "OnAuthError", "bad_sign_in : result is null");
        }
    }

}
