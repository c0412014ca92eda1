/*
 * Shows a web page for Unity in one of two ways, chosen by the flag passed to Init: inside a
 * BannerDialog, or in a WebView this class keeps. In the WebView case, the page's navigations are
 * not loaded. Each one is instead sent as an OnWebCall message to the Unity object named by
 * goName. Destory only closes the dialog case.
 */
package com.callalin.s2.korgoogle;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

public class BannerBridge 
{
	private BannerDialog	_bannerDialog = null;
	private WebView			mWebView = null;
	private String 			_goName;
	
	public void Init(Context ctx,String goName,String strUrl,int nSizeX,int nSizeY,boolean bDialog)
	{
		if(bDialog == true)
		{
			_bannerDialog = new BannerDialog(ctx,goName,strUrl,nSizeX,nSizeY);
			_bannerDialog.show();
		}else
		{
			_goName = goName;
			
			mWebView = new WebView(ctx);
				
			mWebView.setVerticalScrollBarEnabled(false); // 스크롤바 제거
			mWebView.setHorizontalScrollBarEnabled(false); // 스크롤바 제거
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings(). setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.setVerticalScrollbarOverlay(true);
			mWebView.setWebViewClient(new FbWebViewClient());
			mWebView.loadUrl(strUrl);
		}
	}
	
	public void Destory()
	{
		if(_bannerDialog != null)
			_bannerDialog.dismiss();
	}
	
	
	private class FbWebViewClient extends WebViewClient {
		private String _url;
		
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url ) 
		{
			try
			{
				// _goName is set only in the non-dialog branch of Init, so without it nothing is
				// sent, but the return below still blocks the navigation.
				if(_goName != null)
					UnityPlayer.UnitySendMessage(_goName,"OnWebCall", url);
			}catch(Exception e){}
			
			return true;
		}
    }
}
