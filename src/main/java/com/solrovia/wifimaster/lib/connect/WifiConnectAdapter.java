/*
 * Backs the Wi-Fi connect screen: it supplies the list's rows, category labels and pinned section
 * headers from a cache of access points, and renders a header row showing the current connection
 * state. Data flows from WifiConnector scans (reload, loadData) into connectList; getView then
 * reads connectList by position and styles each row by item type. The header is redrawn through
 * updateHeaderView from setConnectState, resetHeader and onConnectResult, and it calls refreshList
 * whenever the list is non-empty, so rows that depend on the connected network get rebound. Shared
 * state includes connectList, headerView, progressButton, the static sharedItem and the section
 * arrays. bindHeaderViews and setActivity must run before the header or openDetail are used, since
 * both read those fields.
 */
package com.solrovia.wifimaster.lib.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.R;
import com.solrovia.wifimaster.lib.connect.cache.ConnectCache;
import com.solrovia.wifimaster.lib.connect.cache.MapConnectCache;
import com.solrovia.wifimaster.lib.connect.cache.RankedConnectCache;
import com.solrovia.wifimaster.lib.connect.detail.DetailActivity;
import com.solrovia.wifimaster.lib.connect.model.AccessPoint;
import com.solrovia.wifimaster.lib.ui.CustomDialog;
import com.solrovia.wifimaster.lib.ui.PinnedHeaderListView;
import com.solrovia.wifimaster.lib.ui.ProgressButton;
import com.solrovia.wifimaster.lib.ui.PullDownListView;
import com.solrovia.wifimaster.lib.util.FullVersionUtils;
import com.solrovia.wifimaster.lib.util.ThreadHelper;
import com.solrovia.wifimaster.lib.password.WifiConnector;

/**
 * One object plays five roles at once: list adapter, scroll listener, item click listener, section
 * indexer and pinned header adapter, so the list must register this same instance for each role it
 * uses.
 */
public final class WifiConnectAdapter extends BaseAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SectionIndexer,
        PinnedHeaderListView.PinnedHeaderAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = WifiConnectAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    final Handler handler = new MessageHandler();
    Context context = null;
    private Activity activity;
    View firstHeaderView = null;
    View headerView = null;
    PullDownListView listView;
    /**
     * Holds the displayed items in position order; every position-based call (getCount, getItem,
     * getView, updateSections) indexes this cache, and findItem looks items up by network key.
     */
    ConnectCache connectList = new RankedConnectCache(new MapConnectCache());
    ConnectCache backupList = new RankedConnectCache(new MapConnectCache());
    /**
     * Stays null until something assigns it; until then every section lookup below returns -1 and
     * getSections returns a single empty string.
     */
    SectionIndexer sectionIndexer;
    /**
     * sectionNames and sectionCounts are parallel arrays, one entry per run of equal category
     * names, filled by updateSections.
     */
    String[] sectionNames;
    int[] sectionCounts;
    /**
     * Static, so a single value is seen by every adapter instance; when the connected network's
     * key matches it, the header records that network as shared in preferences.
     */
    static AccessPoint sharedItem = null;
    int categoryCount = 0;
    /**
     * Captured once, from the first header that updateHeaderView receives, and never replaced
     * afterwards.
     */
    ProgressButton progressButton;
    boolean passwordHidden = true;

    public WifiConnectAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts every adapter with an empty cache, so getCount is 0 until a scan fills the list.
        connectList.clear();
    }

    // Builds the category names and the item count of each category from the current list
    static void updateSections(WifiConnectAdapter adapter) {
        // The first pass only counts runs, so it can size the arrays; a name that comes back after
        // a different one opens a new run, so sectionNames holds repeats unless items of one
        // category sit next to each other. An empty list gives zero-length arrays and the second
        // loop does not run.
        adapter.categoryCount = 0;
        int size = adapter.connectList.size();
        String prevName = null;
        for (int pos = 0; pos < size; pos++) {
            String name = adapter.getTypeName(adapter.connectList.getItem(pos));
            if (!TextUtils.equals(prevName, name)) {
                adapter.categoryCount++;
                prevName = name;
            }
        }
        adapter.sectionNames = new String[adapter.categoryCount];
        adapter.sectionCounts = new int[adapter.categoryCount];
        int total = adapter.connectList.size();
        int count = 0;
        int section = 0;
        String lastName = null;
        // count is not reset at position 0, so when the second name appears it holds the whole
        // first section plus the item that opened the second one. For names [R, R, G], position 2
        // gives count 3, so sectionCounts[0] becomes 3 - 1 = 2, and because it is the last row
        // sectionCounts[1] becomes 1. After a reset count leaves out the item that opened the
        // section, so the last row of a later section adds it back.
        for (int pos = 0; pos < total; pos++) {
            // The count trick in the comment above also holds for later sections. For names [R, G,
            // G, B], position 1 sets sectionCounts[0] = 1 and resets count; position 3 finds count
            // 2 and sets sectionCounts[1] = 2; and since it is the last row, sectionCounts[2] = 1.
            count++;
            String name = adapter.getTypeName(adapter.connectList.getItem(pos));
            if (!TextUtils.equals(lastName, name)) {
                adapter.sectionNames[section] = name;
                if (section == 1) {
                    adapter.sectionCounts[0] = count - 1;
                    if (pos == total - 1) {
                        adapter.sectionCounts[section] = 1;
                    }
                } else if (section != 0) {
                    adapter.sectionCounts[section - 1] = count;
                    if (pos == total - 1) {
                        adapter.sectionCounts[section] = 1;
                    }
                }
                if (pos != 0) {
                    count = 0;
                }
                section++;
                lastName = name;
            } else if (pos == total - 1) {
                // A run that ends at the list's end closes here. With one section count includes
                // every row; otherwise count was reset at the run's first row, so 1 is added. For
                // [R, G, G], position 2 has count 1, so sectionCounts[1] becomes 2.
                adapter.sectionCounts[section - 1] = section == 1 ? count : count + 1;
            }
            // A one-item list never reaches the closing branches, so its lone section gets count 1
            // here.
            if (total == 1) {
                adapter.sectionCounts[section - 1] = count;
            }
        }
    }

    /**
     * Maps an item to one of two category labels: types 1 and 3, and type 0 with key type 0, get
     * the recommend label; every other combination gets the general label. updateSections and
     * buildItemView use the same type and key-type tests, so changing one means changing the
     * others.
     */
    final String getTypeName(AccessPoint item) {
        int resId = R.string.mobowifi_connect_type_general;
        switch (item.getType()) {
            case 1: {
                resId = R.string.mobowifi_connect_type_recommend;
            }
                break;
            case 3:
                resId = R.string.mobowifi_connect_type_recommend;
                break;
            case 0:
                if (item.getKeyType() == 0) {
                    resId = R.string.mobowifi_connect_type_recommend;
                } else {
                    resId = R.string.mobowifi_connect_type_general;
                }
                break;
            default:
                resId = R.string.mobowifi_connect_type_general;
        }
        return context.getResources().getString(resId);
    }

    /**
     * firstHeaderView is only stored; headerView is drawn at once in connection-status mode with
     * no state (-1). With a valid connected network that falls through to the connected display.
     */
    public final void bindHeaderViews(View firstHeaderView, View headerView) {
        this.firstHeaderView = firstHeaderView;
        this.headerView = headerView;
        resetHeader(this.headerView, 1);
    }

    public final void setListView(PullDownListView listView) {
        this.listView = listView;
    }

    /**
     * The row count is the cache size alone; the header views are not counted here.
     */
    @Override
    public final int getCount() {
        return connectList.size();
    }

    public final AccessPoint findItem(String key) {
        return connectList.getItemByKey(key);
    }

    @Override
    public final Object getItem(int position) {
        // Only types 0, 1 and 3 return the item; any other type yields null, which matches getView
        // giving those positions an empty View.
        Object ret = null;
        switch (getItemViewType(position)) {
            case 0:
                ret = connectList.getItem(position);
                break;
            case 1:
                ret = connectList.getItem(position);
                break;
            case 3:
                ret = connectList.getItem(position);
                break;
            default:
        }
        return ret;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }

    @Override
    public final int getItemViewType(int position) {
        // A missing item is treated as type 0, so it still goes through buildItemView, which then
        // inflates a bare row.
        AccessPoint item = connectList.getItem(position);
        return item != null ? item.getType() : 0;
    }

    @Override
    public final int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    /**
     * Builds one list row. Every visibility and listener is set on each call because rows are
     * recycled and would otherwise keep another item's state. The row that is the connected
     * network is hidden, since the header already shows it.
     */
    private View buildItemView(int position, ViewGroup parent, View convertView) {
        AccessPoint item = connectList.getItem(position);
        // With no item at this position a fresh, unfilled row is returned, and the recycled view
        // is dropped.
        if (item == null) {
            convertView = inflater.inflate(R.layout.connect_item_layout, parent, false);
            return convertView;
        }
        // A view without a tag is not reused; the tag set below is the view itself and only marks
        // it as a row built here.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.connect_item_layout, parent, false);
        }
        convertView.setTag(convertView);
        TextView nameTV = convertView.findViewById(R.id.item_name);
        nameTV.setText(item.getSsid());
        ImageView iconIV = convertView.findViewById(R.id.item_icon);
        ImageView lockIV = convertView.findViewById(R.id.wifiLockIV);
        int icon = FullVersionUtils.getSmallSignalIcon(item);
        iconIV.setImageResource(icon);
        ImageView actionIV = convertView.findViewById(R.id.item_action);
        TextView descTV = convertView.findViewById(R.id.item_desc);
        // Hidden by default and shown only by the three labelled cases below, so a general secured
        // item shows just the lock icon.
        descTV.setVisibility(View.GONE);
        if (item.getType() == 1) {
            descTV.setText(context.getResources().getString(R.string.mobowifi_detail_state_recommon));
            descTV.setTextColor(context.getResources().getColor(R.color.connect_recommon_desc));
            descTV.setVisibility(View.VISIBLE);
            lockIV.setVisibility(View.VISIBLE);
            lockIV.setImageResource(R.drawable.wifi_key);
        } else if (item.getType() == 3) {
            descTV.setText(context.getResources().getString(R.string.mobowifi_detail_state_save));
            descTV.setTextColor(context.getResources().getColor(R.color.connect_save_desc));
            descTV.setVisibility(View.VISIBLE);
            lockIV.setVisibility(View.VISIBLE);
            lockIV.setImageResource(R.drawable.wifi_lock);
        } else if (item.getType() == 0 && item.getKeyType() == 0) {
            descTV.setText(context.getResources().getString(R.string.mobowifi_detail_state_open));
            descTV.setTextColor(context.getResources().getColor(R.color.connect_save_desc));
            descTV.setVisibility(View.VISIBLE);
            lockIV.setVisibility(View.GONE);
        } else {
            lockIV.setVisibility(View.VISIBLE);
            lockIV.setImageResource(R.drawable.wifi_lock);
        }
        // Both listeners capture this item, so a recycled row always acts on the item it was last
        // bound to.
        convertView.setOnClickListener(new ConnectClickListener(this, item));
        actionIV.setVisibility(View.VISIBLE);
        actionIV.setOnClickListener(new ConnectItemClickListener(this, item));

        // The connected network is read again for every row bound, so the hidden row follows
        // connection changes once the list is rebound.
        AccessPoint connectNet = WifiConnector.getInstance(context).getConnectedNetwork();
        if (item == null || connectNet == null || !item.getNetworkKey().equals(connectNet.getNetworkKey())) {
            convertView.findViewById(R.id.connect_item_layout).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.item_diver).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.connect_item_layout).setVisibility(View.GONE);
            convertView.findViewById(R.id.item_diver).setVisibility(View.GONE);
            boolean showFlag = false;
            // Looks for any other row that would show a recommend, saved or open label. One match
            // keeps the connected row hidden; with none, the connected row becomes a placeholder
            // that says no password-free network is available.
            for (AccessPoint ap : connectList.getItems()) {
                if (!ap.getNetworkKey().equals(connectNet.getNetworkKey())) {
                    int type = ap.getType();
                    if (type == 1 || type == 3 || type == 0 && ap.getKeyType() == 0) {
                        showFlag = true;
                    }
                }
            }
            if (showFlag) {
                convertView.findViewById(R.id.connect_item_layout).setVisibility(View.GONE);
                convertView.findViewById(R.id.item_diver).setVisibility(View.GONE);
            } else {
                // The placeholder reuses the connected item's row, but drops its click listener
                // and action icon so tapping it does nothing.
                nameTV.setText(context.getString(R.string.mobowifi_connect_no_password_wifi));
                iconIV.setImageResource(R.drawable.no_wifi_small);
                descTV.setVisibility(View.GONE);
                actionIV.setVisibility(View.GONE);
                lockIV.setVisibility(View.GONE);
                convertView.findViewById(R.id.connect_item_layout).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.item_diver).setVisibility(View.VISIBLE);
                convertView.setOnClickListener(null);
            }
        }
        return convertView;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View ret = null;
        // Types 0, 1 and 3 get a full row with its category label; any other type gets an empty
        // View created from the context.
        switch (getItemViewType(position)) {
            case 0: {
                ret = buildItemView(position, parent, convertView);
                configureCategory(position, ret);
            }
                break;
            case 1:
                ret = buildItemView(position, parent, convertView);
                configureCategory(position, ret);
                break;
            case 3:
                ret = buildItemView(position, parent, convertView);
                configureCategory(position, ret);
                break;
            default:
                ret = new View(context);
        }
        return ret;
    }

    /**
     * Shows the category label only on the first row of each section, which gives the inline
     * headers between groups.
     */
    private void configureCategory(int position, View item) {
        TextView categoryView = item.findViewById(R.id.connect_item_category);
        // The layout may lack a category view, and before updateSections runs there are no names,
        // so nothing is set in either case.
        if (categoryView == null || sectionNames == null) {
            return;
        }
        int section = getSectionForPosition(position);
        // Out-of-range sections are clamped: -1 (for example, with no sectionIndexer) shows the
        // first name, and a section past the end shows the last.
        if (section >= 0 && section < sectionNames.length) {
            categoryView.setText(sectionNames[section]);
        } else if (section < 0) {
            categoryView.setText(sectionNames[0]);
        } else if (section >= sectionNames.length) {
            categoryView.setText(sectionNames[sectionNames.length - 1]);
        }
        // With no sectionIndexer this compares -1 to the position, so the label is hidden on every
        // row.
        int firstPosition = getPositionForSection(getSectionForPosition(position));
        if (firstPosition == position) {
            categoryView.setVisibility(View.VISIBLE);
        } else {
            categoryView.setVisibility(View.GONE);
        }
        categoryView.setOnClickListener(null);
    }

    public final void setActivity(ConnectActivity activity) {
        this.activity = activity;
    }

    /**
     * Work goes to ThreadHelper as a RefreshListRunnable bound to this adapter, not run inline on
     * the calling thread.
     */
    public final void refreshList() {
        ThreadHelper.execute(new RefreshListRunnable(this));
    }

    /**
     * Translates a status string into the header's state codes: CONNECTED 0, DISCONNECTED 1,
     * CONNECTING 2, AUTHENTICATING 3, OBTAINING_IPADDR 4. The inner switch in updateHeaderView
     * reads the same codes.
     */
    public final void setConnectState(String status) {
        if (headerView == null) {
            return;
        }
        int state = -1;
        if ("AUTHENTICATING".equals(status)) {
            state = 3;
        } else if ("OBTAINING_IPADDR".equals(status)) {
            state = 4;
        } else if ("DISCONNECTED".equals(status)) {
            state = 1;
        } else if ("CONNECTED".equals(status)) {
            state = 0;
        } else if ("CONNECTING".equals(status)) {
            state = 2;
        }
        // Unknown strings keep -1 and leave the header untouched, unlike resetHeader, which passes
        // -1 on purpose.
        if (state != -1) {
            updateHeaderView(headerView, 1, state, null);
        }
    }

    /**
     * Passing -1 as the state means no status override: a valid connected network then hits the
     * default branch and is shown as connected.
     */
    public final void resetHeader(View headerView, int headMode) {
        updateHeaderView(headerView, headMode, -1, null);
    }

    /**
     * headMode 0 draws the Wi-Fi-disabled header and 1 the connection status; any other mode only
     * clears the shared parts. curSSID, when non-empty, overrides the displayed name and, without
     * a valid connected network, forces the connecting display.
     */
    private void updateHeaderView(View headerView, int headMode, int netState, String curSSID) {
        if (headerView == null) {
            return;
        }
        // The header view is reused, so its click listener, share button, red point and connected
        // icon are cleared first; only the connected display turns them back on.
        headerView.setOnClickListener(null);
        TextView nameTV = headerView.findViewById(R.id.item_name);
        TextView descTV = headerView.findViewById(R.id.item_desc);
        // progressButton is the first header's (the list header's): RefreshClickListener shows its
        // progress and a scan stops it. The given header's own button is set up below.
        ProgressButton headerButton = headerView.findViewById(R.id.item_progressbar);
        // Set only while still null, so later calls with another header leave the captured button
        // in place.
        if (progressButton == null) {
            progressButton = headerButton;
        }
        Button shareBtn = headerView.findViewById(R.id.item_share);
        View redPointView = headerView.findViewById(R.id.redPointIV);
        shareBtn.setVisibility(View.GONE);
        redPointView.setVisibility(View.GONE);

        ImageView iconIV = headerView.findViewById(R.id.item_icon);
        ImageView wifiConnectedIcon = headerView.findViewById(R.id.wifiConnectedIV);
        wifiConnectedIcon.setVisibility(View.GONE);
        // Mode 0 offers a button that enables Wi-Fi; mode 1 offers a refresh button. The button's
        // text and listener are reset on each call.
        switch (headMode) {
            case 0: { // Wi-Fi disabled
                nameTV.setText(context.getResources().getText(R.string.mobowifi_connect_status_noconnect));
                descTV.setText(context.getResources().getText(R.string.mobowifi_connect_header_disable_desc));
                headerButton.setTextViewText(R.string.mobowifi_connect_header_disable_action);
                iconIV.setImageResource(R.drawable.no_connect);
                headerButton.setOnClickListener(new EnableWifiClickListener(this, iconIV, wifiConnectedIcon, descTV));
            }
                break;
            case 1: // connection status
                headerButton.setTextViewText(R.string.mobowifi_connect_header_disconnect_action);
                headerButton.setOnClickListener(new RefreshClickListener(this));

                AccessPoint connectedNetwork = WifiConnector.getInstance(context).getConnectedNetwork();
                AccessPoint currentNet = WifiConnector.getInstance(context).getCurrentNetwork();
                // Each of these values is taken to mean no usable connection: null, an empty SSID,
                // "0x", "<unknown ssid>", signal level 0 or network id -1.
                if (connectedNetwork == null || "".equals(connectedNetwork.getSsid()) || "0x".equals(connectedNetwork.getSsid())
                        || "<unknown ssid>".equals(connectedNetwork.getSsid()) || connectedNetwork.getLevel() == 0
                        || connectedNetwork.getNetworkId() == -1) {
                    // The order sets the priority: an SSID passed in shows connecting; with no
                    // current network or state 0 the header shows idle; otherwise it shows the
                    // current network's name as disconnected.
                    if (!TextUtils.isEmpty(curSSID)) {
                        nameTV.setText(curSSID);
                        descTV.setText(context.getResources().getText(R.string.mobowifi_connect_status_connecting));
                        descTV.setTextColor(context.getResources().getColor(R.color.connect_save_desc));
                        iconIV.setImageResource(R.drawable.wifi_connecting);
                        FullVersionUtils.startFrameAnimation(iconIV);
                    } else if (currentNet == null || netState == 0) {
                        nameTV.setText(context.getResources().getText(R.string.mobowifi_connect_status_noconnect));
                        descTV.setText(context.getResources().getText(R.string.mobowifi_connect_status_idle));
                        descTV.setTextColor(context.getResources().getColor(R.color.connect_save_desc));
                        iconIV.setImageResource(R.drawable.no_connect);
                    } else {
                        nameTV.setText(currentNet.getSsid());
                        descTV.setText(context.getResources().getText(R.string.mobowifi_connect_status_disconnected));
                        descTV.setTextColor(context.getResources().getColor(R.color.connect_save_desc));
                        iconIV.setImageResource(R.drawable.no_connect);
                    }
                    // Rows hide whichever network is connected, so the list is refreshed after the
                    // header changes; an empty list is skipped.
                    if (connectList.size() > 0) {
                        refreshList();
                    }
                } else {
                    if (!TextUtils.isEmpty(curSSID)) {
                        nameTV.setText(curSSID);
                    } else {
                        nameTV.setText(connectedNetwork.getSsid());
                    }
                    AccessPoint item = connectList.getItemByKey(connectedNetwork.getNetworkKey());
                    // When the platform reports Wi-Fi as connected, state 0 overrides netState. An
                    // "AUTHENTICATING" status (3) is therefore shown as connected once the link is
                    // up.
                    boolean wifiConnected = WifiDataUtil.isWifiConnected(context);
                    int state = wifiConnected ? 0 : netState;
                    switch (state) {
                        case 1:
                            descTV.setText(context.getResources().getText(R.string.mobowifi_connect_status_idle));
                            descTV.setTextColor(context.getResources().getColor(R.color.connect_save_desc));
                            iconIV.setImageResource(R.drawable.no_connect);
                            break;
                        case 2:
                            descTV.setText(context.getResources().getText(R.string.mobowifi_connect_status_connecting));
                            descTV.setTextColor(context.getResources().getColor(R.color.connect_save_desc));
                            iconIV.setImageResource(R.drawable.wifi_connecting);
                            FullVersionUtils.startFrameAnimation(iconIV);
                            break;
                        case 3:
                            descTV.setText(context.getResources().getText(R.string.mobowifi_connect_status_authent));
                            descTV.setTextColor(context.getResources().getColor(R.color.connect_save_desc));
                            iconIV.setImageResource(R.drawable.wifi_connecting);
                            FullVersionUtils.startFrameAnimation(iconIV);
                            break;
                        case 4:
                            descTV.setText(context.getResources().getText(R.string.mobowifi_connect_status_ip));
                            descTV.setTextColor(context.getResources().getColor(R.color.connect_save_desc));
                            iconIV.setImageResource(R.drawable.wifi_connecting);
                            FullVersionUtils.startFrameAnimation(iconIV);
                            break;
                        // Reached for state 0, for the -1 passed by resetHeader, and for any code
                        // outside 1 to 4.
                        default:
                            wifiConnectedIcon.setVisibility(View.VISIBLE);
                            descTV.setText(context.getResources().getText(R.string.mobowifi_connect_status_connected));
                            descTV.setTextColor(context.getResources().getColor(R.color.common_dialog_text_ok));
                            iconIV.setImageResource(FullVersionUtils.getSignalIcon(connectedNetwork));
                            headerView.setOnClickListener(new SavedConnectClickListener(this, connectedNetwork));
                            // If sharedItem is the network now connected, its share flag is
                            // stored, so the share button below is not shown for it again.
                            if (sharedItem != null && sharedItem.getNetworkKey().equals(connectedNetwork.getNetworkKey())) {
                                WifiDataUtil.setPrefBoolean(context, "SHARE_WIFI_KEY" + sharedItem.getNetworkKey(), true);
                            }
                            WifiConnector.getInstance(context).getConfiguredNetworkMap();
                            AccessPoint curNet = WifiConnector.getInstance(context).getCurrentNetwork();
                            // Type 3 is the saved-network type, the same one that buildItemView
                            // labels with the saved text.
                            if (curNet != null && curNet.getType() == 3) {
                                // The share dialog opens automatically only once per install: the
                                // flag is written right after the first showing.
                                if (!WifiDataUtil.getPrefBoolean(context, "FIRST_TIME_JOIN_WIFI_SAVE", false)) {
                                    showShareDialog(curNet);
                                    WifiDataUtil.setPrefBoolean(context, "FIRST_TIME_JOIN_WIFI_SAVE", true);
                                }
                                // The share button appears for each saved network not yet shared;
                                // the red point appears until the ALREADY_SHARE_KEY preference is
                                // true.
                                if (!WifiDataUtil.getPrefBoolean(context, "SHARE_WIFI_KEY" + curNet.getNetworkKey(), false)) {
                                    boolean flag = WifiDataUtil.getPrefBoolean(context, "ALREADY_SHARE_KEY");
                                    if (flag) {
                                        redPointView.setVisibility(View.GONE);
                                    } else {
                                        redPointView.setVisibility(View.VISIBLE);
                                    }
                                    shareBtn.setVisibility(View.VISIBLE);
                                    shareBtn.setOnClickListener(new ShareKeyClickListener(this, flag, redPointView, curNet));
                                }
                            }
                            if (connectList.size() > 0) {
                                refreshList();
                            }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * With Wi-Fi off the list is cleared and refreshed at once, and no scan runs; otherwise a scan
     * task starts with a ScanListener bound to this adapter.
     */
    public final void reload(final boolean rightNow) {
        if (!WifiConnector.getInstance(context).isWifiEnabled()) {
            connectList.clear();
            refreshList();
        } else {
            WifiConnector.getInstance(context).startTask(new ScanListener(this, true));
        }
    }

    /**
     * Follows reload's pattern but hands the scan a MergeScanListener instead.
     */
    public final void loadData() {
        if (!WifiConnector.getInstance(context).isWifiEnabled()) {
            connectList.clear();
            refreshList();
        } else {
            WifiConnector.getInstance(context).startTask(new MergeScanListener(this));
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccessPoint item = connectList.getItem(position);
        // Rows with no item are ignored, so a tap on such a position opens nothing.
        if (item != null) {
            openDetail(item);
        }
    }

    final class MessageHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {

        }
    }

    /**
     * Uses the activity from setActivity, so it cannot work before that call; the result comes
     * back to that activity with request code 1.
     */
    final void openDetail(final AccessPoint item) {
        Intent it = new Intent(activity, DetailActivity.class);
        it.putExtra("CONNECT_ITEM", item);
        activity.startActivityForResult(it, 1);
    }

    // Scroll header for categories
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView gets the first visible position, which it uses to place its
        // pinned header.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // do nothing
    }

    @Override
    public final int getPositionForSection(int section) {
        // Each section lookup is handed straight to sectionIndexer; -1 means no indexer.
        return sectionIndexer == null ? -1 : sectionIndexer.getPositionForSection(section);
    }

    @Override
    public final int getSectionForPosition(int position) {
        return sectionIndexer == null ? -1 : sectionIndexer.getSectionForPosition(position);
    }

    @Override
    public final Object[] getSections() {
        // Keeps the result non-empty when there is no indexer, as a single empty section name.
        return sectionIndexer == null ? new String[] { "" } : sectionIndexer.getSections();
    }

    /**
     * Returns 0 when there is no indexer or the position is negative, 2 on the last row before the
     * next section starts, and 1 otherwise.
     */
    @Override
    public final int getPinnedHeaderState(int position) {
        int ret = 0;
        if (sectionIndexer == null || position < 0) {
            return ret;
        }
        int section = getSectionForPosition(position);
        // With no following section the indexer's result is checked against -1, so rows of the
        // last section always get 1.
        int nextSectionPosition = getPositionForSection(section + 1);
        // For a next section starting at position 5, position 4 gives 2 and position 3 gives 1.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            ret = 2;
        } else {
            ret = 1;
        }
        return ret;
    }

    @Override
    public final void configurePinnedHeader(View header, int position, int alpha) {
        int section = getSectionForPosition(position);
        // With no indexer the section is -1, so the check fails before sectionIndexer is touched;
        // alpha is not used here.
        if (section >= 0 && section < sectionIndexer.getSections().length) {
            String title = (String) (sectionIndexer.getSections())[section];
            TextView textView = header.findViewById(R.id.header_text);
            textView.setText(title);
        }
    }

    /**
     * The connect button starts disabled and PositiveEnableWatcher is bound to the dialog to
     * manage it as the password changes; the password starts masked and PasswordToggleListener
     * switches it.
     */
    public final void showPasswordDialog(AccessPoint accessPoint) {
        View view = inflater.inflate(R.layout.connect_join_wifi_layout, null);
        final Button showPass = view.findViewById(R.id.item_show_password);
        final EditText pwdET = view.findViewById(R.id.item_password);
        TextView luckDescTV = view.findViewById(R.id.item_lucky_desc);
        luckDescTV.setVisibility(View.GONE);
        // Masked by default; the toggle listener gets the field and the button so it can change
        // both.
        pwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
        showPass.setOnClickListener(new PasswordToggleListener(this, pwdET, showPass));
        CustomDialog alert = new CustomDialog.Builder(context).setTitle(accessPoint.getSsid()).setView(view)
                .setNegativeButton(R.string.mobowifi_common_cancel, new InputCancelListener(this)).setPositiveEnabled(false)
                .setPositiveButton(R.string.mobowifi_connect_label, new InputOkListener(this, pwdET, accessPoint))
                .setPositiveStyle(1).create();
        // The watcher is attached after show, using the dialog object that the builder created.
        alert.show();
        pwdET.addTextChangedListener(new PositiveEnableWatcher(this, alert));
        // Logged each time the dialog opens, not when the user connects.
        WifiDataUtil.onEvent(context, "input_dialog");
    }

    /**
     * Same pattern as showPasswordDialog, but with a fixed title and share listeners; the share
     * button uses ShareKeyWatcher in place of PositiveEnableWatcher.
     */
    final void showShareDialog(AccessPoint accessPoint) {
        View view = inflater.inflate(R.layout.connect_share_wifi_layout, null);
        final Button showPass = view.findViewById(R.id.item_show_password);
        final EditText pwdET = view.findViewById(R.id.item_password);
        TextView wifiNameTV = view.findViewById(R.id.item_wifi_name);
        // The line shows a fixed description string, not the SSID itself, and only when the SSID
        // is non-empty.
        if (!TextUtils.isEmpty(accessPoint.getSsid())) {
            wifiNameTV.setText(context.getResources().getString(R.string.mobowifi_dialog_share_wifi_desc));
            wifiNameTV.setVisibility(View.VISIBLE);
        }
        pwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
        showPass.setOnClickListener(new PasswordVisibilityListener(this, pwdET, showPass));
        CustomDialog alert = new CustomDialog.Builder(context).setTitle(context.getResources().getString(R.string.mobowifi_dialog_share_title))
                .setView(view).setNegativeButton(R.string.mobowifi_common_cancel, new NoOpDialogListener(this)).setPositiveEnabled(false)
                .setPositiveButton(R.string.mobowifi_connect_header_share, new ShareConfirmListener(this, accessPoint, pwdET))
                .setPositiveStyle(1).create();
        alert.show();
        pwdET.addTextChangedListener(new ShareKeyWatcher(this, alert));
        WifiDataUtil.onEvent(context, "wifi_share_dialog");
    }

    /**
     * item is read in both branches, so a null item fails here. Either way the pending SSID in
     * WifiConnector is cleared first.
     */
    public final void onConnectResult(final boolean success, final AccessPoint item) {
        // Success shows the connecting display (state 2) with the item's name; if Wi-Fi is already
        // reported connected, updateHeaderView shows connected instead.
        if (success) {
            WifiConnector.getInstance(context).setSsid(null);
            updateHeaderView(headerView, 1, 2, item.getSsid());
        } else {
            WifiConnector.getInstance(context).setSsid(null);
            // On failure the network is removed from the connector, and the header is set by hand
            // to disconnected with the item's name, without going through updateHeaderView.
            WifiConnector.getInstance(context).removeNetwork(item);
            if (headerView != null) {
                TextView nameTV = headerView.findViewById(R.id.item_name);
                TextView descTV = headerView.findViewById(R.id.item_desc);
                ImageView iconIV = headerView.findViewById(R.id.item_icon);
                ImageView wifiConnectedIV = headerView.findViewById(R.id.wifiConnectedIV);
                wifiConnectedIV.setVisibility(View.GONE);
                nameTV.setText(item.getSsid());
                descTV.setText(context.getResources().getString(R.string.mobowifi_connect_status_disconnected));
                descTV.setTextColor(context.getResources().getColor(R.color.connect_save_desc));
                iconIV.setImageResource(R.drawable.no_connect);
            }
            // Refreshed even when no header is bound, so rows drop the failed network's state.
            refreshList();
        }
    }
}
