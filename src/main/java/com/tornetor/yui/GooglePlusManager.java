/*
 * Static entry points for Unity that keep one GooglePlus instance, created on first use. They
 * forward login, logout and activity results to it, and each one is announced to YUI as an
 * OnAuthResult message.
 */
package com.tornetor.yui;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class GooglePlusManager
{
    private static GooglePlusManager gpm = null;
    public static GooglePlusManager getInstance()
    {
        if(gpm == null)
            gpm = new GooglePlusManager();
        return gpm;
    }
    private static GooglePlus gp = null;
    public static final int RC_GET_AUTH_CODE = 101111;
    public static void Login()
    {
        if(gp == null)
            gp = new GooglePlus();
        UnityPlayer.UnitySendMessage("YUI", "OnAuthResult", "manager - Login");
        gp.initAuth();
    }
    public static void Logout()
    {
        if(gp == null)
            gp = new GooglePlus();
        UnityPlayer.UnitySendMessage("YUI", "OnAuthResult", "manager - Logout");
        gp.signOut();
    }

    public static void onActivityResult_Bridge(int requestCode, int resultCode, Intent data) {
        UnityPlayer.UnitySendMessage("YUI", "OnAuthResult", "manager - onActivityResult_Bridge");

        // Before any Login or Logout no instance exists, so the result is dropped after the
        // message is sent.
        if(gp != null)
            gp.onActivityResult(requestCode, resultCode, data);
    }
}
