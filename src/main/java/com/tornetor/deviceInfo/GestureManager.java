/*
 * Attaches a touch listener to the view that has focus in Unity's activity. The listener forwards
 * each event to the activity and to a GestureDetector, and reports presses and flings to the Unity
 * object "@Gesture". Values are sent as text such as "[x]12.5[/][y]40.0[/]". If no view has focus
 * at construction, nothing is attached.
 */
package com.tornetor.deviceInfo;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.UnityPlayer;

public class GestureManager implements GestureDetector.OnGestureListener
{
    GestureDetector mDetector = null;
    GestureDetector.OnGestureListener thisTmp = null;

    public GestureManager()
    {
        View rootView = UnityPlayer.currentActivity.getWindow().getCurrentFocus();

        // Inside the anonymous Runnable, this would mean the Runnable, so the listener is kept in
        // a field.
        thisTmp =this;
        // The detector is built on the UI thread; until that has run, touches skip it through the
        // null check.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDetector = new GestureDetector(UnityPlayer.currentActivity, thisTmp);
            }
        });
        View.OnTouchListener Gesture = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                UnityPlayer.currentActivity.onTouchEvent(event);
                if(mDetector != null)
                    mDetector.onTouchEvent(event);
                // Returning true consumes every touch on the view.
                return true;
            }
        };
        if(rootView != null)
            rootView.setOnTouchListener(Gesture);
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        String sendArg = String.format("[x]%s[/][y]%s[/]", e.getX(), e.getY());
        UnityPlayer.UnitySendMessage("@Gesture", "OnDown", sendArg);
        return false;
    }
    @Override
    public void onShowPress(MotionEvent e) {}
    @Override
    public boolean onSingleTapUp(MotionEvent e) {return false;}
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {return false;}
    @Override
    public void onLongPress(MotionEvent e) {}
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Reports fling velocity in pixels per second, not a position.
        String sendArg = String.format("[x]%s[/][y]%s[/]", velocityX, velocityY);
        UnityPlayer.UnitySendMessage("@Gesture", "OnFling", sendArg);

        return false;
    }
}
