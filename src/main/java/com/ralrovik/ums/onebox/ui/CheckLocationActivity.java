/*
 * Shows a map centred on a latitude and longitude passed in the launching intent, marks that
 * point, and lists nearby places that NearAddressManager loads into the shared address list.
 * onCreate sets up views, reads the intent, builds the map, attaches an empty adapter and starts a
 * nearby lookup. The result arrives in actionSuccess or actionFailure, which redraw the markers
 * and clear the isRefreshing guard. CustomItemizedOverlay is given mHandler, and a message whose
 * what is a valid index highlights that place in both the list and the map. The send button
 * returns the original coordinates and description as the activity result.
 */
package com.ralrovik.ums.onebox.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseMapActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.onebox.adapter.NearAddressAdapter;
import com.ralrovik.ums.onebox.logic.location.AccuracyRadiusOverlayItem;
import com.ralrovik.ums.onebox.logic.location.CustomItemizedOverlay;
import com.ralrovik.ums.onebox.logic.location.MapAccuracyRadiusItemizedOverlay;
import com.ralrovik.ums.onebox.logic.location.NearAddressInfo;
import com.ralrovik.ums.onebox.logic.location.NearAddressManager;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示地图
 * 当前位置，附近位置；搜索位置；
 *
 */
public class CheckLocationActivity extends BaseMapActivity implements
		ActionHandlerListener, View.OnClickListener {
	private String TAG = "CheckLocationActivity";
	private MapView mMapView;
	private MapController mc;
	private ImageButton refreshBtn;
	private Button sendLoctionBtn;
	private ListView placeList;
	private NearAddressAdapter adapter;
	/**
	 * NearAddressManager fills this list in place, actionSuccess points the adapter at it, and
	 * both overlay builders walk it in list order.
	 */
	private List<NearAddressInfo> address = new ArrayList<NearAddressInfo>();
	/**
	 * Centre point in microdegrees, built once from la and lo. It is used for both own-location
	 * markers and for every moveToMyLocation call.
	 */
	private GeoPoint p = null;
	private RelativeLayout searchLayout;
	private EditText searchEdt;
	private ImageButton clearBtn;
	private TextView searchTips;
	private Button searchBtn;
	
	private ProgressBar progressDialog;
	private TextView progressTxt;
	private Button backBtn;
	private Drawable myDrawable;
	private Drawable otherDrawable;
	private Drawable clickDrawable;
	private String desc;
	private double la;
	private double lo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_location);
		// The order matters: getIntentData must set la and lo before controllerMapView turns them
		// into p, and setAdapter must run before getNearAddressInfo, which clears
		// adapter.getNearLIst().
		initViw();
		getIntentData();
		controllerMapView();
		setAdapter();
		getNearAddressInfo(false,"");
		GAHelper.getInstance().sendPage("SendLocation");
	}

	private void initViw() {
		//back btn
		backBtn = ((Button) findViewById(R.id.title_left_btn));
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		//refresh btn
		refreshBtn = (ImageButton) findViewById(R.id.refreshBtn);
		refreshBtn.setVisibility(View.VISIBLE);
		refreshBtn.setOnClickListener(this);
		//send location btn
		sendLoctionBtn = (Button) findViewById(R.id.send_current_location);
		sendLoctionBtn.setOnClickListener(this);
		// map view
		mMapView = (MapView) findViewById(R.id.mapview);
		//near address list
		placeList = (ListView) findViewById(R.id.place_lstview);
		//search keyword bar
		searchLayout = (RelativeLayout) findViewById(R.id.choose_contact_search_content_rl);
		searchEdt = (EditText) findViewById(R.id.choose_contact_search_content_txt);
		clearBtn = (ImageButton) findViewById(R.id.choose_contact_clear_content_imgbtn);
		// The search bar starts hidden and is shown only by options menu item 1.
		searchLayout.setVisibility(View.GONE);
		searchEdt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		//search tips
		searchTips = (TextView)findViewById(R.id.title_blank_txt);
		searchBtn  = (Button)findViewById(R.id.sns_search_btn);
		searchBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		//progress
		progressDialog = (ProgressBar) findViewById(R.id.no_comment_more_progres);
		progressTxt = (TextView) findViewById(R.id.progress_dialog_txt);
		
		// Green marks unselected nearby places, blue the own location, yellow the place picked
		// through mHandler.
		otherDrawable = getResources().getDrawable(R.drawable.sharelocation_piont_green);
		myDrawable = getResources().getDrawable(R.drawable.sharelocation_piont_blue);
		clickDrawable = getResources().getDrawable(R.drawable.sharelocation_piont_yellow);
	}
	
	private void getIntentData() {
		
		Intent intent = getIntent();
		// A missing extra defaults to 0, so with no extras the map centres on 0,0.
		lo = intent.getDoubleExtra("lo", 0);
		la = intent.getDoubleExtra("la", 0);
		desc = intent.getStringExtra("desc");
		LogUtil.i(TAG, "getLocation  lo==" + lo + " la ==" + la + "desc  "
				+ desc);
		
	}
	private void controllerMapView() {
		mMapView.setBuiltInZoomControls(false);
		mc = mMapView.getController();
		LogUtil.i("TAG", "getLocation  lo==" + lo + " la ==" + la + "desc  "
				+ desc);
		// Degrees become integer microdegrees, e.g. la 31.2304 gives 31230400; the int cast
		// truncates toward zero.
		p = new GeoPoint((int) (la * 1E6), (int) (lo * 1E6));
		mMapView.setSatellite(false);
		// Here address is still empty, so only the own-location markers and an empty nearby
		// overlay are drawn.
		addCheckInPlace();
		moveToMyLocation(16);
	}

	private void setAdapter() {
		adapter = new NearAddressAdapter(this, new ArrayList<NearAddressInfo>());
		placeList.setAdapter(adapter);
	}

	private void addCheckInPlace() {
		List<Overlay> list = mMapView.getOverlays();
		// Overlays are rebuilt from scratch each time; without the clear, every refresh would
		// stack another copy of each marker.
		list.clear();
		addMyPlace(list);
		CustomItemizedOverlay customOverlay = new CustomItemizedOverlay(otherDrawable, mHandler, -1);
		for (int n = 0; n < address.size(); n++) {
			NearAddressInfo addressInfo = address.get(n);
			// Null entries get no marker but still occupy a list position.
			if(addressInfo!=null){
				GeoPoint point = new GeoPoint((int) (addressInfo.getLat() * 1E6),
						(int) (addressInfo.getLng() * 1E6));
				OverlayItem pverlayItem = new OverlayItem(point, "title", "name");
				customOverlay.addOverlay(pverlayItem);
			}
			
		}
		list.add(customOverlay);
		mMapView.invalidate();
	}

	
	private void addMyPlace(List<Overlay> list) {
		// The same point p with radius 100 goes into two overlays that differ only in the boolean
		// given to the constructor.
		MapAccuracyRadiusItemizedOverlay tempOverlay = new MapAccuracyRadiusItemizedOverlay(
				myDrawable, true);
		// 创建 OverlayItem
		AccuracyRadiusOverlayItem tempOverlayItem = new AccuracyRadiusOverlayItem(
				p, "标题", "内容", 100);
		// 把OverlayItem 添加到 ItemizedOverlay里面
		tempOverlay.addOverlay(tempOverlayItem);
		// 把 ItemizedOverlay 添加到 MapView
		list.add(tempOverlay);

		tempOverlay = new MapAccuracyRadiusItemizedOverlay(myDrawable, false);
		// 创建 OverlayItem

		tempOverlayItem = new AccuracyRadiusOverlayItem(p, "标题", "内容", 100);
		// 把OverlayItem 添加到 ItemizedOverlay里面
		tempOverlay.addOverlay(tempOverlayItem);
		// 把 ItemizedOverlay 添加到 MapView
		list.add(tempOverlay);
	}

	/**
	 * The caller must pass an index that is within address and points to a non-null entry, because
	 * the selected entry is read without the loop's null check.
	 */
	private void selectPlace(int index) {
		List<Overlay> list = mMapView.getOverlays();
		list.clear();
		addMyPlace(list);
		CustomItemizedOverlay notSelectedOverlay = new CustomItemizedOverlay(
				otherDrawable, mHandler, index);
		for (int n = 0; n < address.size(); n++) {
			if (n != index) {
				NearAddressInfo addressInfo = address.get(n);
				if(addressInfo!=null){
					GeoPoint point = new GeoPoint((int) (addressInfo.getLat() * 1E6),
							(int) (addressInfo.getLng() * 1E6));
					OverlayItem pverlayItem = new OverlayItem(point, "title", "name");
					notSelectedOverlay.addOverlay(pverlayItem);
				}
				
			}
		}
		list.add(notSelectedOverlay);
		CustomItemizedOverlay selectedOverlay = new CustomItemizedOverlay(
				clickDrawable);
		NearAddressInfo addressInfo = address.get(index);
		GeoPoint point = new GeoPoint((int) (addressInfo.getLat() * 1E6),
				(int) (addressInfo.getLng() * 1E6));
		OverlayItem pverlayItem = new OverlayItem(point, "title", "name");
		selectedOverlay.addOverlay(pverlayItem);
		// The selected overlay is added last, so it is drawn above the green markers and the
		// own-location marker.
		list.add(selectedOverlay);
		mMapView.invalidate();
		// The adapter is notified so the highlight set by selectAddressPos shows, and setSelection
		// scrolls that row into view.
		adapter.notifyDataSetChanged();
		placeList.setSelection(index);
	}

	@Override
	public void actionSuccess(ActionTypes action, String result) {
		// Only GET_NEAR_ADDRESS is handled; any other action leaves isRefreshing untouched.
		switch (action) {
		case GET_NEAR_ADDRESS:
			if (adapter != null) {
				adapter.setNearList(address);
				LogUtil.i(TAG, "near address size ==" + address.size());
				adapter.notifyDataSetChanged();
			}
			addCheckInPlace();
			dismissProgress();
			isRefreshing = false;
			break;

		default:
			break;
		}
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMessage) {
		switch (action) {
		case GET_NEAR_ADDRESS:
			LogUtil.i(TAG, "GET_NEAR_ADDRESS failed");
			// Overlays are still rebuilt so the own-location markers stay visible even though no
			// places came back.
			addCheckInPlace();
			dismissProgress();
			isRefreshing = false;
			Toast.makeText(RalroVikDroid.getContext(), getString(R.string.sns_no_places), Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries a place index. Negative or out-of-range values are dropped, e.g.
			// with 5 places a what of 5 does nothing.
			int index = msg.what;
			if (adapter != null) {
				if (index >= 0 && index < adapter.getCount()) {
					adapter.selectAddressPos(index);
					selectPlace(index);
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.refreshBtn:
			// A refresh while a lookup is pending is ignored by the isRefreshing guard.
			getNearAddressInfo(false,"");
			break;
		case R.id.choose_contact_clear_content_imgbtn:
			searchEdt.setText("");
			break;
		case R.id.sns_search_btn:
			String searchKey = searchEdt.getText().toString().trim();
			// Blank or whitespace-only input does nothing. Otherwise the field is cleared and the
			// bar hidden before the request starts.
			if (!StringUtil.isNullOrEmpty(searchKey)) {
				searchEdt.setText("");
				searchLayout.setVisibility(View.GONE);
				LogUtil.i(TAG, "setOnKeyListener  lo==" + lo + " la ==" + la
						+ "desc  " + searchKey);
				hideInputMethodManager();
				
				getNearAddressInfo(true,searchKey);
			}
			break;
		case R.id.send_current_location:
			Intent intent = new Intent();
			intent.putExtra("lo", lo);
			intent.putExtra("la", la);
			intent.putExtra("desc", desc);
			// The original la, lo and desc are returned, not a place chosen from the list.
			setResult(ConversationActivity.REQUEST_LOCATION, intent);
			finish();
			break;
		}
		
	}
	
	/**
	 * Allows one lookup at a time. It is set in getNearAddressInfo and cleared only by the
	 * GET_NEAR_ADDRESS callbacks, so if neither callback fires, every later refresh and search is
	 * ignored.
	 */
	private boolean isRefreshing = false;

	private void getNearAddressInfo(boolean isSearch,String searchKey) {
		if(!isRefreshing){
			isRefreshing = true;
			// Both the shared list and the adapter's list are emptied first so stale rows
			// disappear before the new results arrive.
			address.clear();
			adapter.getNearLIst().clear();
			adapter.notifyDataSetChanged();
			if(isSearch){
				// Only a keyword search shows the progress bar. Either kind of lookup uses la and
				// lo as the centre.
				showProgressDialog(getString(R.string.onebox_advanced_search_search)+"...");
				String tips = String.format(getString(R.string.sns_places_search_tips), searchKey);
				searchTips.setText(getString(R.string.show_near_by)+" "+tips);
				NearAddressManager.getInstance().searchNearAddressbyName(
						address, this, la, lo, searchKey);
			}else{
				searchTips.setText(getString(R.string.show_near_by)+" "+getString(R.string.sns_places_tips));
				NearAddressManager.getInstance().getNearAddress(
						address, this, la, lo);
			}
		}
	}
	
	/**
	 * Called with zoom 16 on start and 18 from menu item 2. It always recentres on p, not on a
	 * selected place.
	 */
	private void moveToMyLocation(int zoomSize){
		mc.setZoom(zoomSize);
		mc.animateTo(p);
	}
	
	/** 显示进度框 **/
	public void showProgressDialog(String dialogProgressTxt) {
		if (progressDialog != null) {
			progressDialog.setVisibility(View.VISIBLE);
			progressTxt.setVisibility(View.VISIBLE);
			progressTxt.setText(dialogProgressTxt);
		}
	}
	/** 隐藏进度框 **/
	public void dismissProgress() {
		// Hiding is skipped when the bar is already gone, which is the case after a plain nearby
		// lookup.
		boolean progressShowing = progressDialog.getVisibility() == View.VISIBLE;
		if (progressShowing) {
			progressDialog.setVisibility(View.GONE);
			progressTxt.setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt every time it is prepared. Item ids 1 and 2 are the ones
		// onOptionsItemSelected handles.
		menu.clear();
		menu.add(0, 1, 1, getString(R.string.onebox_advanced_search_search))
				.setIcon(R.drawable.menu_bg_search);
		menu.add(0, 2, 1, getString(R.string.sns_location)).setIcon(
						R.drawable.menu_bg_location);
		return super.onCreateOptionsMenu(menu);

	}
	@Override
	protected void onResume() {
		super.onResume();
		stopTiming("SendLocation");
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			searchLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			moveToMyLocation(18);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not auto-repeat, is handled here; repeats fall through to
		// super. A visible search bar is closed and cleared first, and a second press finishes the
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if(searchLayout.getVisibility()==View.GONE){
				finish();
			}else{
				searchEdt.setText("");
				searchLayout.setVisibility(View.GONE);
			}
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	public void hideInputMethodManager(){
	
		// The keyboard is hidden through the window token of whichever view currently has focus.
		InputMethodManager im = (InputMethodManager)searchEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
		InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
