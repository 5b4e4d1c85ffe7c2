/*
 * Click handler that turns Wi-Fi on and puts the three header views it was given into an enabling
 * state. An active hotspot is switched off first, and then Wi-Fi is enabled.
 */
package com.solrovia.wifimaster.lib.connect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.R;
import com.solrovia.wifimaster.lib.password.WifiConnector;
import com.solrovia.wifimaster.lib.util.FullVersionUtils;

final class EnableWifiClickListener implements View.OnClickListener {
	private WifiConnectAdapter owner;
	private final ImageView iconView;
	private final ImageView connectedIcon;
	private final TextView statusText;

	EnableWifiClickListener(WifiConnectAdapter outer, ImageView iconView, ImageView connectedIcon, TextView statusText) {
		this.owner = outer;
		this.iconView = iconView;
		this.connectedIcon = connectedIcon;
		this.statusText = statusText;
	}

	@Override
	public final void onClick(View v) {
		WifiDataUtil.onEvent(owner.context, "wifi_query");
		if (WifiConnector.getInstance(owner.context).isWifiApEnabled()) {
			WifiConnector.getInstance(owner.context).disableWifiAp();
		}
		WifiConnector.getInstance(owner.context).enableWifi(true);
		// The header changes at once and does not wait for Wi-Fi to actually come up. The
		// connected icon is hidden, so only the animated connecting icon and the enabling text
		// show.
		iconView.setImageResource(R.drawable.wifi_connecting);
		FullVersionUtils.startFrameAnimation(iconView);
		connectedIcon.setVisibility(View.GONE);
		statusText.setText(owner.context.getResources().getText(R.string.mobowifi_connect_status_enabling));
	}
}
