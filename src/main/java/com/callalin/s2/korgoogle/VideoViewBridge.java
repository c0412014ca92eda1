/*
 * Creates and shows a VideoViewDialog for a URL, keeping a reference to the latest dialog.
 */
package com.callalin.s2.korgoogle;

import android.content.Context;

public class VideoViewBridge 
{
	private VideoViewDialog _viewDialog = null;
	
	public void CreateDlg(Context ctx,String strUrl,boolean bTouchClose)
	{
		_viewDialog = new VideoViewDialog(ctx,strUrl,bTouchClose);
		_viewDialog.show();
	}
}
