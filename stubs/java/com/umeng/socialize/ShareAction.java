// Stand-in for Umeng share (not served): no platform app is on this machine, so a share starts and
// reports its result at once; the last shared link is kept for a look.
package com.umeng.socialize;

import android.app.Activity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
	public static UMWeb lastShared;
	private SHARE_MEDIA platform;
	private UMWeb media;
	private UMShareListener listener;

	public ShareAction(Activity activity) { }

	public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }

	public ShareAction withMedia(UMWeb media) { this.media = media; return this; }

	public ShareAction setCallback(UMShareListener listener) { this.listener = listener; return this; }

	public void share() {
		lastShared = media;
		if (listener != null) {
			listener.onStart(platform);
			listener.onResult(platform);
		}
	}
}
