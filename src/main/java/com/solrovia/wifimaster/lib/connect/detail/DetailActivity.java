package com.solrovia.wifimaster.lib.connect.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.R;
import com.solrovia.wifimaster.lib.base.BaseActivity;
import com.solrovia.wifimaster.lib.connect.model.AccessPoint;
import com.solrovia.wifimaster.lib.connect.tryluck.TryLuckActivity;
import com.solrovia.wifimaster.lib.ui.CustomDialog;
import com.solrovia.wifimaster.lib.util.FullVersionUtils;
import com.solrovia.wifimaster.lib.util.SsidHelper;
import com.solrovia.wifimaster.lib.password.WifiConnector;

public class DetailActivity extends BaseActivity {
	private TextView connectStateTV,encryptWayTV,macAddressTV;
	private TextView wifiSignalTV,connectCountTV,viewPasswordTV; 
	private ImageView wifiSignalIV; 
	private Button detailLeftBtn,detailRightBtn;
	private View spaceView;
	private View viewPasswordLayout;
	AccessPoint connectItem = null;
	boolean connected = false; 

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.detail_activity);
		Intent intent = this.getIntent();
		// Without an intent or a CONNECT_ITEM extra there is nothing to show, so the screen closes
		// with RESULT_CANCELED before any view is bound.
		if (intent == null) {
			this.setResult(RESULT_CANCELED);
			this.finish();
			return;
		}
		connectItem = (AccessPoint) intent.getSerializableExtra("CONNECT_ITEM");
		if (connectItem == null) {
			this.setResult(RESULT_CANCELED);
			this.finish();
			return;
		}
		SsidHelper.Updater.update(this,connectItem.getSsid());

		// Counts as connected only when the current network has a non-empty network key equal to
		// this item's. A null network or an empty key always counts as not connected.
		AccessPoint info = WifiConnector.getInstance(this).getConnectedNetwork(); 
		//与当前连接的网络比较
		if(info!=null &&!TextUtils.isEmpty(info.getNetworkKey()) 
				&&info.getNetworkKey().equals(connectItem.getNetworkKey()))
			connected = true; 
		else
			connected = false;

		viewPasswordLayout = findViewById(R.id.viewPasswordLayout);

		connectStateTV = findViewById(R.id.connectStateTV);
		connectCountTV = findViewById(R.id.connectCountTV);
		viewPasswordTV = findViewById(R.id.viewPasswordTV);
		encryptWayTV = findViewById(R.id.encryptWayTV);
		macAddressTV = findViewById(R.id.macAddressTV);
		detailLeftBtn = findViewById(R.id.detailLeftBtn);
		detailRightBtn = findViewById(R.id.detailRightBtn);
		spaceView = findViewById(R.id.spaceView);
		wifiSignalIV = findViewById(R.id.wifiSignalIV);
		wifiSignalTV = findViewById(R.id.wifiSignalTV);

		// When connected, the type switch is skipped. Both buttons stay visible as forget and
		// disconnect, and viewPasswordLayout keeps its layout visibility.
		if (connected) {
			connectStateTV.setText(this.getString(R.string.mobowifi_detail_connect_state)+ this.getString(R.string.mobowifi_detail_state_connect));
			detailLeftBtn.setText(this.getString(R.string.mobowifi_detail_forget));
			detailRightBtn.setText(this.getString(R.string.mobowifi_detail_disconnect));
		} else {
			connectStateTV.setText(this.getString(R.string.mobowifi_detail_connect_state)+ this.getString(R.string.mobowifi_detail_state_disconnect));

			// The labels set here must match the click handlers below: input_pwd returns 11,
			// connect returns 13 and forget returns 12. Unknown types hide both buttons, and their
			// clicks do nothing.
			switch (connectItem.getType()) {
			case 0: //试试手气
				viewPasswordLayout.setVisibility(View.GONE);
				detailLeftBtn.setText(this.getString(R.string.mobowifi_detail_input_pwd));
				detailRightBtn.setText(this.getString(R.string.mobowifi_detail_try));
				//无密码
				if(connectItem.getKeyType() == 0){
					// Open network: only the connect button is visible, and it returns 13.
					detailRightBtn.setVisibility(View.VISIBLE);
					detailLeftBtn.setVisibility(View.GONE);
					spaceView.setVisibility(View.GONE);
					detailRightBtn.setText(this.getString(R.string.mobowifi_detail_connect));
				}else{
					// With a password, input-password and try luck (TryLuckActivity) stay visible.
					spaceView.setVisibility(View.GONE);
				}
				break;
			case 3:
				viewPasswordLayout.setVisibility(View.VISIBLE);
				detailLeftBtn.setText(this.getString(R.string.mobowifi_detail_forget));
				detailRightBtn.setText(this.getString(R.string.mobowifi_detail_connect));
				break;
			case 1:
				viewPasswordLayout.setVisibility(View.GONE);
				detailLeftBtn.setText(this.getString(R.string.mobowifi_detail_input_pwd)); 
				detailRightBtn.setText(this.getString(R.string.mobowifi_detail_connect)); 
				break;
			default:
				detailLeftBtn.setVisibility(View.GONE);
				detailRightBtn.setVisibility(View.GONE);
				break;
			}
		}
		
		wifiSignalIV.setImageResource(FullVersionUtils.getSignalIcon(connectItem));
		wifiSignalTV.setText(this.getString(R.string.mobowifi_connect_signal_percent, connectItem.getLevel()));
		encryptWayTV.setText(FullVersionUtils.getSecurityLabel(connectItem.getKeyName()));
		macAddressTV.setText(connectItem.getBssid());
		connectCountTV.setText(this.getString(R.string.mobowifi_detail_connect_count,WifiDataUtil.getConnectCount(connectItem.getNetworkKey())));

		// Left button results: 12 (forget) when connected or for type 3, and 11 (input password)
		// for types 0 and 1.
		detailLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(connected){
					Intent intent = new Intent();
					intent.putExtra("CONNECT_ITEM", connectItem);
					setResult(12, intent);
					finish();
				}else{
					int clickState = connectItem.getType();
					Intent intent = new Intent();
					intent.putExtra("CONNECT_ITEM", connectItem);
					switch (clickState) {
					case 0: //试试手气
						setResult(11, intent);
						finish();
						break;
					case 1:
						setResult(11, intent);
						finish();
						break;
					case 3:
						WifiDataUtil.onEvent(DetailActivity.this, "forget");
						setResult(12, intent);
						finish();
						break;
					default:
						break;
					}
				}
			}
		});

		// Right button results: 14 (disconnect) when connected, 13 (connect) otherwise.
		detailRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(connected){
					Intent intent = new Intent();
					intent.putExtra("CONNECT_ITEM", connectItem);
					setResult(14, intent);
					finish();
				}else{
					int clickState = connectItem.getType();
					Intent intent = new Intent();
					intent.putExtra("CONNECT_ITEM", connectItem);

					switch (clickState) {
					case 0: //试试手气
						if(connectItem.getKeyType() == 0){
							setResult(13, intent);
							finish();
						}else{
							// Opens TryLuckActivity on top and sets no result, so this screen
							// stays open.
							intent.setClass(DetailActivity.this, TryLuckActivity.class);
							intent.putExtra("CONNECT_ITEM", connectItem);
							DetailActivity.this.startActivity(intent);
						}
						break;
					case 1: 
						setResult(13, intent);
						finish();
						break;
					case 3:
						setResult(13, intent);
						finish();
						break;
					default:
						break;
					}
				}
			}
		});

		viewPasswordTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
		        String info;  
		        int btnTxtID = R.string.mobowifi_full_edition_dialog_action_open;

				// This only changes the label: open when the package is installed, setup when an
				// APK is already downloaded, otherwise download.
				if (!FullVersionUtils.isPackageInstalled("com.solrovia.mobowifi")) {
					if(FullVersionUtils.hasDownloadedApk())
						btnTxtID = R.string.mobowifi_full_edition_dialog_action_setup;
					else
						btnTxtID = R.string.mobowifi_full_edition_dialog_action_download;
				}  
				
				info = getString(R.string.mobowifi_full_edition_dialog_conent);
		        new CustomDialog.Builder(DetailActivity.this)   
		           .setTitle(getString(R.string.mobowifi_app_name))   
		           .setMessage(info)    
		           .setPositiveButton(btnTxtID, new DialogInterface.OnClickListener() {  
		               @Override
		               public void onClick(DialogInterface dialog, int which) {   
		            	   // Runs whichever label is shown, and records FULL_VERSION_CLICK as
		            	   // true.
		            	   FullVersionUtils.downloadFullVersion(true);
		            	   WifiDataUtil.setPrefBoolean(DetailActivity.this, "FULL_VERSION_CLICK", true);
		               }   
		           })   
		           .setPositiveStyle(1)
		           .create().show();  
			}
		});
		WifiDataUtil.onEvent(this, "wifi_detail");
	}
}
