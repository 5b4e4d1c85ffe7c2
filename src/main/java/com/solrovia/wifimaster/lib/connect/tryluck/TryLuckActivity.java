package com.solrovia.wifimaster.lib.connect.tryluck;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.wifimaster.lib.R;
import com.solrovia.wifimaster.lib.connect.model.AccessPoint;
import com.solrovia.wifimaster.lib.password.WifiConnector;
import com.solrovia.wifimaster.lib.requestor.ApiUrls;
import com.solrovia.wifimaster.lib.requestor.HttpRequestor;
import com.solrovia.wifimaster.lib.requestor.JsonRequestor;
import com.solrovia.wifimaster.lib.requestor.RequestTask;
import com.solrovia.wifimaster.lib.util.FullVersionUtils;
import com.wifi.support.core.model.ApInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tries the server's candidate keys for an encrypted network one at a time: a key works when the
 * device reports the network connected within a short wait; otherwise its configuration is
 * removed and the next key is tried.
 */
public class TryLuckActivity extends Activity {
	private static final long CHECK_INTERVAL = 500;
	private static final int MAX_CHECKS = 10;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AccessPoint item;
	private TextView percentTV;
	private TextView actionTV;
	private Button cancelBtn;
	private List<String> keys;
	private int keyIndex;
	private int checks;
	private boolean failed;
	/** A key's configuration is in place and its join not yet confirmed. */
	private boolean trying;

	private final Runnable checkConnection = new Runnable() {
		@Override
		public void run() {
			WifiConnector connector = WifiConnector.getInstance(TryLuckActivity.this);
			if (joined()) {
				showResult(true);
			} else if (++checks < MAX_CHECKS) {
				handler.postDelayed(this, CHECK_INTERVAL);
			} else {
				connector.removeNetwork(item);
				tryKey(keyIndex + 1);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tryluck_activity);
		item = (AccessPoint) getIntent().getSerializableExtra("CONNECT_ITEM");
		percentTV = findViewById(R.id.percentTV);
		actionTV = findViewById(R.id.actionTV);
		cancelBtn = findViewById(R.id.cancelBtn);
		FullVersionUtils.startFrameAnimation(findViewById(R.id.tryLoadingIV));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (failed) {
					start();
				} else {
					finish();
				}
			}
		});
		start();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		// Leaving while a key is tried removes its configuration, unless it has joined.
		if (trying && !joined()) {
			WifiConnector.getInstance(this).removeNetwork(item);
		}
		super.onDestroy();
	}

	private boolean joined() {
		AccessPoint connected = WifiConnector.getInstance(this).getConnectedNetwork();
		return connected != null && item.getSsid().equals(connected.getSsid());
	}

	private void start() {
		failed = false;
		percentTV.setText("0%");
		actionTV.setText(R.string.mobowifi_detail_trying);
		cancelBtn.setText(R.string.mobowifi_common_cancel);
		final CandidateKeysRequest request = new CandidateKeysRequest(this, item);
		request.execute(new HttpRequestor.Listener() {
			@Override
			public void onComplete() {
				if (!isFinishing()) {
					keys = request.keys;
					tryKey(0);
				}
			}

			@Override
			public void onError(HttpRequestor requestor, int status) {
				if (!isFinishing()) {
					showResult(false);
				}
			}
		});
	}

	private void tryKey(int index) {
		if (index >= keys.size()) {
			showResult(false);
			return;
		}
		keyIndex = index;
		checks = 0;
		percentTV.setText(index * 100 / keys.size() + "%");
		ArrayList<ApInfo> pwdList = new ArrayList<ApInfo>();
		pwdList.add(new ApInfo(0, keys.get(index)));
		item.setPwdList(pwdList);
		WifiConnector.getInstance(this).connectNetwork(item);
		trying = true;
		handler.postDelayed(checkConnection, CHECK_INTERVAL);
	}

	private void showResult(boolean success) {
		failed = !success;
		trying = false;
		if (success) {
			percentTV.setText("100%");
			actionTV.setText(R.string.mobowifi_detail_try_sucess);
			cancelBtn.setText(R.string.mobowifi_common_ok);
		} else {
			actionTV.setText(R.string.mobowifi_detail_try_fail);
			cancelBtn.setText(R.string.mobowifi_detail_try_again);
		}
	}

	/**
	 * Asks the server for the access point's candidate keys.
	 */
	private static final class CandidateKeysRequest extends JsonRequestor {
		private final AccessPoint item;
		final List<String> keys = new ArrayList<String>();

		CandidateKeysRequest(Context context, AccessPoint item) {
			super(context, ApiUrls.getAct3Url());
			this.item = item;
			setMethod(RequestTask.HttpMethod.POST);
		}

		@Override
		protected void parseJson(JSONObject result) throws JSONException {
			JSONArray array = result.getJSONArray("keys");
			for (int i = 0; i < array.length(); i++) {
				keys.add(array.getString(i));
			}
		}

		@Override
		protected List<NameValuePair> getParams() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ssid", item.getSsid()));
			params.add(new BasicNameValuePair("bssid", item.getBssid()));
			return params;
		}
	}
}
