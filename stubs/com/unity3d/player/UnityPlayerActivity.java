// Stand-in for the Unity engine's UnityPlayerActivity, which is not rebuilt here: it becomes
// UnityPlayer.currentActivity and shows a plain focused view in place of the game's view.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		View gameView = new View(this);
		gameView.setFocusable(true);
		gameView.setFocusableInTouchMode(true);
		setContentView(gameView);
		gameView.requestFocus();
	}
}
