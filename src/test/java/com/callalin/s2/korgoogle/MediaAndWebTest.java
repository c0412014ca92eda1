/*
 * Checks the movie player, the posted web page and the banner that s2UnityActivity lays over the
 * game, through the views and dialogs they create and the Unity messages they send.
 * RecordingWebView replaces the WebView shadow for this class, so each test can reach the last
 * WebView given a client and see what it was asked to post, without any loading. shownMovie finds
 * the VideoView inside whichever VideoViewDialog is showing, and returns null once the movie has
 * closed.
 */
package com.callalin.s2.korgoogle;

import static com.callalin.s2.korgoogle.GameActivityTest.launch;
import static com.callalin.s2.korgoogle.GameActivityTest.unityMessages;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

/**
 * Registering the shadow here applies it to every WebView created during these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaAndWebTest.RecordingWebView.class)
public class MediaAndWebTest
{
	/** Keeps the WebView last given a client and what it was asked to post. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView
	{
		/**
		 * Set whenever a client is attached; the tests read it right after opening a page or a
		 * banner.
		 */
		static WebView latest;
		@RealObject WebView webView;
		String postedUrl;
		byte[] postedData;

		/**
		 * Records the request instead of passing it on, so nothing is fetched and the test can
		 * compare the URL and the bytes posted.
		 */
		@Implementation
		protected void postUrl(String url, byte[] postData)
		{
			postedUrl = url;
			postedData = postData;
		}

		@Override
		@Implementation
		protected void setWebViewClient(WebViewClient client)
		{
			super.setWebViewClient(client);
			// The client is stored through super first, so getWebViewClient on this shadow still
			// returns it.
			latest = webView;
		}
	}

	private static final String MOVIE = "http://cdn.game.example/intro.mp4";

	private static VideoView shownMovie()
	{
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof VideoViewDialog && dialog.isShowing())
				return find(dialog.getWindow().getDecorView(), VideoView.class);
		return null;
	}

	/**
	 * Depth-first search from a dialog's decor view for the first view of the given type, the
	 * starting view included.
	 */
	private static <T extends View> T find(View view, Class<T> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		// Views that are not groups have no children, so the loop is skipped for them.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void movieTellsUnityWhenItPlaysAndCloseOnCompletion()
	{
		s2UnityActivity activity = launch();
		s2UnityActivity.PlayMovieURL(activity, MOVIE, true);
		VideoView video = shownMovie();
		ShadowVideoView player = shadowOf(video);
		assertEquals(MOVIE, player.getVideoURIString());
		// While the movie loads, the spinner shows and the activity's toast is the latest toast.
		assertTrue(s2UnityActivity.mSpinner.isShowing());
		assertSame(s2UnityActivity.mToast, ShadowToast.getLatestToast());

		// Preparing hides the spinner and starts playback; completing closes the dialog.
		player.getOnPreparedListener().onPrepared(null);
		assertFalse(s2UnityActivity.mSpinner.isShowing());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		player.getOnCompletionListener().onCompletion(null);

		assertNull(shownMovie());
		// Unity hears AudioPlay(1) when the movie starts and AudioPlay(0) when it closes.
		assertEquals(List.of("MainFramework.AudioPlay(1)", "MainFramework.AudioPlay(0)"), unityMessages());
	}

	@Test
	public void touchCloseTakesASecondTouch()
	{
		s2UnityActivity activity = launch();
		s2UnityActivity.PlayMovieURL(activity, MOVIE, true);
		VideoView video = shownMovie();
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		long now = SystemClock.uptimeMillis();

		// The first touch only arms the close; the second, 500 ms later, closes the movie and
		// sends the same two messages.
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertSame(video, shownMovie());
		video.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_DOWN, 5, 5, 0));

		assertNull(shownMovie());
		assertEquals(List.of("MainFramework.AudioPlay(1)", "MainFramework.AudioPlay(0)"), unityMessages());
	}

	@Test
	public void movieNotPreparedIn20SecondsAsksForReplayAndReplayPlaysItAgain() throws Exception
	{
		s2UnityActivity activity = launch();
		s2UnityActivity.PlayMovieURL(activity, MOVIE, true);
		VideoView first = shownMovie();

		// Lets 21 seconds of main-looper time pass without preparing, past the 20 seconds the
		// movie is given.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		// Polls every 100 ms, up to 50 times or five seconds in all, until the first Unity message
		// appears, then idles once more so that anything posted to the main thread runs.
		for (int wait = 0; wait < 50 && unityMessages().isEmpty(); wait++)
			Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("MainFramework.RePlayMovieAlertMsg()"), unityMessages());
		// The timeout also closes the movie and hides the spinner, besides asking Unity for a
		// replay.
		assertNull(shownMovie());
		assertFalse(s2UnityActivity.mSpinner.isShowing());

		// Confirming the replay alert builds a new VideoView for the same URL.
		s2UnityActivity.RePlayMovieAlertMsg(activity);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		VideoView again = shownMovie();
		assertNotSame(first, again);
		assertEquals(MOVIE, shadowOf(again).getVideoURIString());
		shadowOf(again).getOnPreparedListener().onPrepared(null);
	}

	@Test
	public void webPagePostsOverTheGameReportsLinksMovesAndGoes()
	{
		s2UnityActivity activity = launch();
		byte[] post = "id=7&token=abc".getBytes();
		// Visible and not full screen: the page is added to the content view at 300 by 200 pixels
		// and posts the given bytes to the URL.
		s2UnityActivity.ConnectWebPage_PostUrl(activity, "WebPage", "http://game.example/board", true, post, false, 300, 200);
		WebView page = RecordingWebView.latest;
		RecordingWebView shadow = Shadow.extract(page);

		assertSame(activity.findViewById(android.R.id.content), page.getParent());
		assertEquals("http://game.example/board", shadow.postedUrl);
		assertArrayEquals(post, shadow.postedData);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(300, page.getLayoutParams().width);
		assertEquals(200, page.getLayoutParams().height);
		// Each link is reported as OnWebCall to the named Unity object.
		shadow.getWebViewClient().shouldOverrideUrlLoading(page, "http://game.example/board/2");
		assertEquals(List.of("WebPage.OnWebCall(http://game.example/board/2)"), unityMessages());

		s2UnityActivity.SetMarginsWebPage(10, 20, 30, 40);
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) page.getLayoutParams();
		assertEquals(List.of(10, 20, 30, 40), List.of(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin));

		// Destroying detaches the view from its parent and then destroys it.
		s2UnityActivity.DestoryWebPage();
		assertNull(page.getParent());
		assertTrue(shadow.wasDestroyCalled());

		// Invisible and full screen: both dimensions become MATCH_PARENT, and the size arguments
		// have no effect.
		s2UnityActivity.ConnectWebPage_PostUrl(activity, "WebPage", "http://game.example/board", false, post, true, 300, 200);
		WebView hidden = RecordingWebView.latest;
		assertEquals(View.INVISIBLE, hidden.getVisibility());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, hidden.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, hidden.getLayoutParams().height);
	}

	@Test
	public void bannerShowsLoadsAndReportsLinksThenCloses()
	{
		s2UnityActivity activity = launch();
		// The banner is a BannerDialog whose WebView loads the URL directly and whose parent is
		// sized 320 by 100.
		s2UnityActivity.OpenBanner(activity, "Banner", "http://game.example/banner", 320, 100, true);
		Dialog banner = ShadowDialog.getLatestDialog();
		WebView web = RecordingWebView.latest;
		assertTrue(banner instanceof BannerDialog && banner.isShowing());
		assertSame(banner.getWindow().getDecorView(), web.getRootView());
		assertEquals("http://game.example/banner", shadowOf(web).getLastLoadedUrl());
		assertEquals(320, ((View) web.getParent()).getLayoutParams().width);
		assertEquals(100, ((View) web.getParent()).getLayoutParams().height);

		// With the last argument true, the client handles each link itself: it loads the link in
		// the banner and returns true.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://game.example/event"));
		assertEquals("http://game.example/event", shadowOf(web).getLastLoadedUrl());
		s2UnityActivity.CloseBanner(activity);
		assertFalse(banner.isShowing());

		s2UnityActivity.OpenBanner(activity, "Hidden", "http://game.example/banner", 320, 100, false);
		WebView hidden = RecordingWebView.latest;
		assertEquals("http://game.example/banner", shadowOf(hidden).getLastLoadedUrl());
		// With false, the link is still reported and true is still returned, but the banner stays
		// on its first page.
		assertTrue(shadowOf(hidden).getWebViewClient().shouldOverrideUrlLoading(hidden, "http://game.example/event"));
		assertEquals("http://game.example/banner", shadowOf(hidden).getLastLoadedUrl());
		s2UnityActivity.CloseBanner(activity);

		assertEquals(List.of("Banner.OnWebCall(http://game.example/event)", "Hidden.OnWebCall(http://game.example/event)"), unityMessages());
	}
}
