/*
 * Dialog that shows one web page at a fixed pixel size and reports each link the page follows to a
 * Unity object. The constructor only stores the URL, the target name and the size. onCreate builds
 * a vertical layout, lets setUpWebView put a full-size WebView in it, then adds that layout to the
 * window at the stored size. Link clicks go through FbWebViewClient, which messages Unity and then
 * loads the link in the same WebView.
 */
package com.callalin.s2.korgoogle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

public class BannerDialog extends Dialog 
{
	/**
	 * Static, so the most recently constructed dialog sets it for every instance; FbWebViewClient
	 * uses it to post loads to the UI thread.
	 */
	private static Activity	_activity = null;
	private LinearLayout 	_mContent = null;
	private WebView			mWebView;
	private String 			_goName = null;
	private String			_URL 	= null;
	private int				_nSizeX = 0;
	private int				_nSizeY = 0;

	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	
	
	public BannerDialog(Context context,String goName,String strUrl,int nSizeX,int nSizeY) {
        super(context);
        _activity = (Activity) context;
        _URL = strUrl;
        
       
        
        _goName = goName;
        _nSizeX = nSizeX;
        _nSizeY = nSizeY;        
    }
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if (event.getAction() == KeyEvent.ACTION_DOWN)
	    {
	        // Returning false skips the base Dialog handling for Back, so the key is not treated
	        // here as a request to close.
	        if( (keyCode == KeyEvent.KEYCODE_BACK))
	        {
	            return false;
	        }
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        _mContent = new LinearLayout( getContext() );
        _mContent.setOrientation(LinearLayout.VERTICAL);
        
        setUpWebView();
                
        getWindow().getWindowManager().getDefaultDisplay();
        
        // The stored sizes go straight into the layout params, so they are pixels, or the
        // platform's -1 and -2 for match and wrap.
        addContentView( _mContent, new LinearLayout.LayoutParams( _nSizeX, _nSizeY ));
	}
	
	private void setUpWebView()
	{	
		// Must run before addContentView in onCreate, because the platform refuses window features
		// once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mWebView = new WebView(this.getContext());
		
		mWebView.setVerticalScrollBarEnabled(false); // 스크롤바 제거
		mWebView.setHorizontalScrollBarEnabled(false); // 스크롤바 제거
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings(). setCacheMode(android.webkit.WebSettings. LOAD_NO_CACHE);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setWebViewClient(new FbWebViewClient());
		
		if(_URL != null)
		{
			mWebView.loadUrl(_URL);
		}
		
		mWebView.setLayoutParams(FILL);	
		
		_mContent.addView( mWebView );
	}
	
	
	private class FbWebViewClient extends WebViewClient {
		private String _url;
		
		@Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) 
		{
			try
			{
				if(_goName != null)
					UnityPlayer.UnitySendMessage(_goName,"OnWebCall", url);
				
				// Kept in a field because the anonymous Runnable below cannot read the non-final
				// parameter.
				_url = url;
				
				_activity.runOnUiThread(new Runnable() {
		            public void run() {
		            	mWebView.loadUrl(_url);
		            }
				});
			}catch(Exception e){}
			
			return true;
		}
    }
	
}
