/*
 * Dialog that plays one video URL full screen and sends AudioPlay messages to Unity's
 * MainFramework object. It sends "1" once the video is prepared and starts, and "0" when it
 * completes or a double tap closes it. setUpVideoView wires these listeners and starts a
 * TimerThread that shares bPlay and the Time deadline with them. If playback has not begun 20
 * seconds after setup, the timer sends RePlayMovieAlertMsg and closes both the dialog and the
 * shared spinner.
 */
package com.callalin.s2.korgoogle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

public class VideoViewDialog extends Dialog 
{
	private static Activity			_activity = null;
	private LinearLayout 			_mContent = null;
	/**
	 * Set by the first touch-down, so that the second touch-down closes the dialog.
	 */
	private boolean 				bTouch = false;
	
	private MyVideoView _view;
	private String		 _strUrl;
	private int						_nMinHeight = 0;
	private int						_nMinWidth	= 0;
	private boolean bPlay	= false;
	private boolean	_bTouchClose = true;
	/**
	 * Uptime deadline in milliseconds by which playback must have started; TimerThread checks it.
	 */
	private long Time = 0;
	
	
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
    static final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	
    public VideoViewDialog(Context context,String strUrl,boolean bTouchClose) {
        super(context);
    
        
        _strUrl = strUrl;
        _activity = (Activity) context;
        _bTouchClose = bTouchClose; //터치종료가 되는경우
    }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if (event.getAction() == KeyEvent.ACTION_DOWN)
	    {
	        // Returning false skips the base Dialog handling for Back, so Back does not close the
	        // video here.
	        if( (keyCode == KeyEvent.KEYCODE_BACK))
	           return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        
        _mContent = new LinearLayout( getContext() );
        _mContent.setOrientation(LinearLayout.VERTICAL);
        
        
        setUpVideoView();
        Display  display = getWindow().getWindowManager().getDefaultDisplay();
       
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // These sizes are read after setUpVideoView has run, but MyVideoView reads them only when
        // it is measured at layout, and by then they are set.
        _nMinWidth = display.getWidth();
        _nMinHeight = display.getHeight();
  
        
        setContentView( _mContent, new LinearLayout.LayoutParams(
        		 ViewGroup.LayoutParams.FILL_PARENT, 
        		 ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	private void setUpVideoView()
	{	
	
	
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		_view = new MyVideoView(_activity);
		MediaController _media = new MediaController(_activity);
		_media.setAnchorView(_view);
	
		Uri uri = Uri.parse(_strUrl);
		
		_view.setOnCompletionListener(new  MediaPlayer.OnCompletionListener() {
			
		@Override
		public void onCompletion(MediaPlayer mp) 
		{
			dismiss();
			UnityPlayer.UnitySendMessage("MainFramework", "AudioPlay", "0");
		}
		});
		
		_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				s2UnityActivity.mSpinner.dismiss();
								
				// Returning false lets the VideoView's own error handling run after the spinner is
				// closed.
				return false;
			}
			
		});
		
		_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				UnityPlayer.UnitySendMessage("MainFramework", "AudioPlay", "1");
				s2UnityActivity.mSpinner.dismiss();
				_view.start();
				_view.requestFocus();
				bPlay = true;
									
			}
	
		});
		
		if(_bTouchClose)
		{
		
			_view.setOnTouchListener(new View.OnTouchListener() {
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// This listener is registered only when touch closing was requested. The first
					// touch-down shows the toast and arms bTouch, and the second closes the
					// dialog. Returning false leaves the event to the view's own touch handling.
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						
						s2UnityActivity.mToast.setText("\ufffd\u0479\ufffd \ufffd\ufffd \ufffd\ufffd\u0121\ufffd\u03f8\ufffd \ufffd\ufffd\ufffd\u04f5\ufffd\udba3\uddb8\ufffd \ufffd\u0471\ufffd \ufffd\ufffd \ufffd\u05bd\ufffd\ufffd\u03f4\ufffd.");
						s2UnityActivity.mToast.show();
						if(bTouch)
						{
							dismiss();
							s2UnityActivity.mToast.cancel();
							UnityPlayer.UnitySendMessage("MainFramework", "AudioPlay", "0");
						}
						bTouch = true;
					}
					return false;
				}
			});
		}
		
		_view.setMediaController(_media);
		_view.setVideoURI(uri);
		// The VideoView draws on a surface, and placing that surface on top keeps it above the
		// dialog window.
		_view.setZOrderOnTop(true);
		// Example: setup at uptime 5000 gives a deadline of 25000, and the timer, waking about
		// once a second, acts at its first check after that.
		Time = SystemClock.uptimeMillis() + 20000; // 20초 시간부여, 넘어가면 재생 실패 처리
		_mContent.addView(_view,FILL);
		
		TimerThread Timer = new  TimerThread();
		Timer.setDaemon(true);
		Timer.start();
	
	}
	
	class MyVideoView extends VideoView
	{
		public MyVideoView(Context context) {
			super(context);
		}
		
		@Override
		protected void onMeasure(int width, int height) {
			// Ignores the parent's measure specs and always takes the display width and height
			// read in onCreate.
			setMeasuredDimension(_nMinWidth, _nMinHeight);
		}
	}
	
	class TimerThread extends Thread
	{
		boolean bThread = true;
		@Override
		public void run() {
			while(bThread)
			{
				
				// Once playback has started, this pass still sleeps once and then the loop ends;
				// the deadline branch does nothing because bPlay is true.
				if(bPlay == true)
					bThread = false;
				
				if(Time  < SystemClock.uptimeMillis())
				{
					if(bPlay == false)
					{
						UnityPlayer.UnitySendMessage("MainFramework", "RePlayMovieAlertMsg", "");
						dismiss();
						s2UnityActivity.mSpinner.dismiss();
						bThread = false;
					}
				}
				
				// An interrupt during the one-second sleep also ends the loop.
				try{Thread.sleep(1000);}catch (Exception e)
				{
					bThread = false;
				}
			}			
		}
	}
}
