package com.callalin.s2.korgoogle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * WebView laid over the game's activity, full screen or nSizeX by nSizeY pixels, that posts data to
 * one URL. Each link the page follows is reported to the Unity object goName.
 */
public class WebViewBridge 
{
	private WebView			mWebView = null;
	private String 			_goName;
	
	public void Init_PostURL(Activity activity,String goName,String strUrl,boolean Visility,byte[] postData,boolean FullScreen,int nSizeX,int nSizeY)
	{
		_goName = goName;
		
		mWebView = new WebView(activity);
		
		mWebView.setVerticalScrollBarEnabled(false); // 스크롤바 제거
		mWebView.setHorizontalScrollBarEnabled(false); // 스크롤바 제거
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings(). setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setWebViewClient(new FbWebViewClient());
		mWebView.setVisibility(Visility ? View.VISIBLE : View.INVISIBLE);
		
		if(FullScreen)
			activity.addContentView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		else
			activity.addContentView(mWebView, new FrameLayout.LayoutParams(nSizeX, nSizeY));
		
		mWebView.postUrl(strUrl, postData);
	}
	
	public void SetMargins(int left, int top, int right, int bottom)
	{
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		mWebView.setLayoutParams(params);
	}
	
	public void Destory()
	{
		((ViewGroup) mWebView.getParent()).removeView(mWebView);
		mWebView.destroy();
	}
	
	
	private class FbWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url ) 
		{
			UnityPlayer.UnitySendMessage(_goName,"OnWebCall", url);
			// Returning false lets the WebView follow the link as well.
			return false;
		}
    }
}
