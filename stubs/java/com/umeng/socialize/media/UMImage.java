// Stand-in for Umeng share (not served): a share thumbnail, by resource id or URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public final Object source;

	public UMImage(Context context, int resId) { source = resId; }

	public UMImage(Context context, String url) { source = url; }
}
