/*
 * Click handler for the refresh button. With no network available, it calls loadData and shows the
 * network error dialog. While the progress button is already running, it only shows a loading
 * toast. Otherwise it posts a full reload to the handler and starts the progress animation.
 */
package com.solrovia.wifimaster.lib.connect;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.solrovia.wifimaster.lib.R;
import com.solrovia.wifimaster.lib.util.FullVersionUtils;
import com.solrovia.wifimaster.lib.util.IntentUtils;

final class RefreshClickListener implements View.OnClickListener {
	WifiConnectAdapter owner;

	RefreshClickListener(WifiConnectAdapter outer) {
		this.owner = outer;
	}

	@Override
	public final void onClick(View v) {
		if (!IntentUtils.isNetworkAvailable(owner.context)) {
			owner.loadData();
			FullVersionUtils.showNetworkErrorDialog(owner.context);
		} else if (owner.progressButton.isShowing()) {
			Toast.makeText(owner.context, R.string.mobowifi_progress_loading_tip, Toast.LENGTH_SHORT).show();
		} else {
			owner.handler.post(new StartScanRunnable(this));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				owner.progressButton.startProgress();
			}
		}
	}
}
