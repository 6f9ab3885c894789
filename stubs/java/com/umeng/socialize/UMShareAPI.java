// Stand-in for Umeng share (not served): nothing comes back from another app here.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	public static UMShareAPI get(Context context) { return new UMShareAPI(); }

	public void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
