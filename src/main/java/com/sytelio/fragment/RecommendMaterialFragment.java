/*
 * Lists suggested material categories fetched from a network service in a pull-to-refresh grid,
 * paged by page number and filtered by keyword. LoadSuggestedCategoryList sends the account token,
 * currentPage and currentKeyword. response then replaces the list (page 1) or appends to it and
 * advances currentPage. The totalCount from the reply stops further pull-up loads once the list
 * reaches that size. A logged-out user triggers no request and is shown a login dialog instead; a
 * "ShowSearchBar" broadcast toggles the search bar.
 */
package com.sytelio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.LoginActivity;
import com.sytelio.activity.MainActivity;
import com.sytelio.activity.PreviewBestFilmActivity;
import com.sytelio.activity.PreviewMaterialActivity;
import com.sytelio.adapter.RecommendMaterialAdapter;
import com.sytelio.customview.LoadingView;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.dialog.PickMaterialDialog;
import com.sytelio.model.MaterialCategoryList;
import com.sytelio.network.NetworkParam;
import com.sytelio.network.NetworkResponseListener;
import com.sytelio.network.NetworkSetting;
import com.sytelio.system.JsonPaser;
import com.sytelio.system.JsonTag;
import com.sytelio.tool.CommonFunction;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.sytelio.widget.SearchEditText;
import com.sytelio.widget.SearchEditText.OnEditDoneListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendMaterialFragment extends SherlockFragment implements
		NetworkResponseListener, OnRefreshListener2, OnClickListener,
		OnItemClickListener, TextWatcher, OnEditDoneListener {
	private static final String TAG = "RecommendMaterialFragme";
	private SearchEditText et_search;
	private PullToRefreshGridView gridView;
	private View searchView;
	/**
	 * Total number of categories reported by the last successful reply; clearRecord resets it to
	 * 0.
	 */
	private int totalCount;
	private int currentPage;
	private String currentKeyword;
	private ArrayList<MaterialCategoryList> currentItemList;
	private RecommendMaterialAdapter adapter;
	/**
	 * Sent as film_id only when nonzero; onCreateView sets it to 0.
	 */
	private int currentFilmId;
	/**
	 * Shared by the login prompt and the expired-token dialog; each button handler dismisses
	 * whichever dialog the field holds when it is clicked.
	 */
	OneButtonDialog dialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// via filter tell broadcast what new intent to listen
		IntentFilter myFilter = new IntentFilter("ShowSearchBar");
		// register the receiver with the filter
		getActivity().registerReceiver(mMessageReceiver02, myFilter);

		// Logged-out users get the login prompt here, because LoadSuggestedCategoryList returns
		// without a request for them.
		if (!SyteLioApplication.getInstance().logined) {
			displayLoginDialog();
		}
		
	}

	/**
	 * Toggles the search bar; reached through the "ShowSearchBar" broadcast.
	 */
	public void refresh() {
		if (searchView.getVisibility() == View.GONE) {
			searchView.setVisibility(View.VISIBLE);
		} else {
			searchView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// registered in onActivityCreated, which follows onCreateView: a fragment removed before its view was made
		// has none; isAdded() is already false here after a removal
		if (searchView != null && mMessageReceiver02 != null) {
			getActivity().unregisterReceiver(mMessageReceiver02);
		}
		super.onDestroy();
	}

	/**
	 * Each new view resets paging, total, keyword and film id, so the first request asks for page
	 * 1 with no filter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Init
		totalCount = 0;
		currentPage = 1;
		currentKeyword = "";
		currentFilmId = 0;

		View view = View.inflate(getActivity(),
				R.layout.recommend_material_fragment, null);

		//Get Preview best film activity search button and set to visible.
		if (getActivity() instanceof PreviewBestFilmActivity) {
			((PreviewBestFilmActivity) getActivity()).getBtnSearch()
					.setVisibility(View.VISIBLE);
		}

		// UI findview
		ImageView topImg = (ImageView) view.findViewById(R.id.top_img);
		TextView topTitle = (TextView) view.findViewById(R.id.top_title);
		topImg.setImageResource(R.drawable.recommend);
		topTitle.setText(R.string.recommend_material);

		searchView = view.findViewById(R.id.searchView);
		et_search = (SearchEditText) view.findViewById(R.id.et_search);
		et_search.setOnEditDoneListener(this);

		gridView = (PullToRefreshGridView) view
				.findViewById(R.id.film_one_cell_gridview);
		gridView.setOnRefreshListener(this);
		currentItemList = new ArrayList<MaterialCategoryList>();
		adapter = new RecommendMaterialAdapter(getActivity(), currentItemList);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);

		// The first page is requested once the grid and adapter exist, so response has a list to
		// fill.
		LoadSuggestedCategoryList();
		//Create Bottom Buttons
		ImageView bottom_icon = (ImageView) view.findViewById(R.id.bottom_icon);
		bottom_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PickMaterialDialog pickMaterialDialog;
				// Check login status first
				if(SyteLioApplication.getInstance().logined){
					// Logged-in users get a PickMaterialDialog; others get the login screen.
					pickMaterialDialog = new PickMaterialDialog(getActivity());
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("type", "login");
					startActivity(intent);
				}
				
			}
		});
		Button btn_my_work = (Button) view.findViewById(R.id.btn_my_work);
		btn_my_work.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check login status first
				if (SyteLioApplication.getInstance().logined) {
					((MainActivity) getActivity()).setFrontFragment(
							new MyWorkFragment(), "MyWorkFragment");
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("type", "login");
					startActivity(intent);
				}
			}
		});
		return view;
	}

	public void LoadSuggestedCategoryList() {
		// Without login no request is made and the grid stays empty.
		if (!SyteLioApplication.getInstance().logined) {
			return;
		} else {
			ArrayList<NetworkParam> params = new ArrayList<NetworkParam>();
			params.add(new NetworkParam("token",
					SyteLioApplication.getInstance().accountToken));
			// Example: a second pull with keyword "sea" sends page=2 and keyword=sea along with
			// the token.
			params.add(new NetworkParam("page", currentPage + ""));
			params.add(new NetworkParam("keyword", currentKeyword));
			// How we make sure whether the page is normal mode or suggested
			// category mode?
			if (currentFilmId != 0) {
				params.add(new NetworkParam("film_id", currentFilmId + ""));
			}
			// The loading overlay is hidden again in both response (in its finally block) and
			// error, whatever the outcome.
			LoadingView.showLoading(getActivity());
			NetworkSetting
					.sendRequest(
							params,
							NetworkSetting.PATH_GET_SUGGESTED_CATEGORY_LIST,
							getActivity(), RecommendMaterialFragment.this);
		}

	}

	private void displayLoginDialog() {
		// The OK button closes the dialog and opens LoginActivity with type "login".
		dialog = new OneButtonDialog(
				getActivity(),
				getResources().getString(R.string.warning_login),
				getResources().getString(R.string.ok), new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						intent.putExtra("type", "login");
						startActivity(intent);
					}
				});
	}

	@Override
	public void response(JSONObject result) {
		try {
			boolean success = result.getBoolean(JsonTag.Success);
			if (success) {
				// totalCount comes from each successful reply and is later compared with the list
				// size in onPullUpToRefresh.
				totalCount = result.getInt(JsonTag.CategoryTotalCount);
				// Page 1 means a fresh query, so the old rows are cleared before the new ones are
				// appended.
				if (currentPage == 1) {
					if (null != currentItemList) {
						currentItemList.clear();
					}
				}
				ArrayList<MaterialCategoryList> list = JsonPaser
						.getSuggestedCategoryList(result);
				currentItemList.addAll(list);
				adapter.notifyDataSetChanged();
				// Advanced only on success, so a failed request asks for the same page again on
				// the next pull.
				currentPage++;
			} else if (!success
					&& "Token expired"
							.equals(result.getString(JsonTag.ErrorMsg))) {
				// A failure whose message is exactly "Token expired" shows a dialog whose button
				// logs the account out through CommonFunction.refreshLogoutData. Other failures
				// only hide the overlay.
				dialog = new OneButtonDialog(
						getActivity(),
						getResources().getString(
								R.string.warning_account_problem),
						getResources().getString(R.string.back),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The fragment may be detached by the time the button is pressed,
								// so the activity is checked before logging out.
								if (getActivity() != null) {
									CommonFunction.refreshLogoutData(getActivity());
									dialog.dismiss();
								}
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs even when a JSON field is missing, so the overlay does not stay up after a
			// reply.
			LoadingView.hideLoading();
		}
	}

	@Override
	public void error(String msg) {
		// A network error leaves the list and paging as they were.
		LoadingView.hideLoading();
	}

	// Create our Broadcast Receiver
	private BroadcastReceiver mMessageReceiver02 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Via receiver method
			RecommendMaterialFragment.this.refresh();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The host is cast to MainActivity. If mReturnStype is set, the user is switched to the
		// best movie page once and the flag is cleared; otherwise the search button is hidden.
		MainActivity activity = (MainActivity) getActivity();
		if (SyteLioApplication.mReturnStype) {
			activity.leftMenuClick(MainActivity.LeftMenuFunction.page_best_movie);
			activity.setSearchBtnValue();
			SyteLioApplication.mReturnStype = false;
		} else {
			activity.setSearchBtnGone();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MaterialCategoryList cat = currentItemList.get(position);
		// Only categories holding materials open the preview, passing the id and the English,
		// simplified and traditional Chinese names. Empty ones show a toast reading "0" instead.
		if (cat.getMaterial_count() > 0) {
			Intent intent = new Intent(getActivity(),
					PreviewMaterialActivity.class);
			intent.putExtra("categoryId", cat.getCategory_id());
			intent.putExtra("nameEn", cat.getName_en());
			intent.putExtra("nameCn", cat.getName_zhcn());
			intent.putExtra("nameTw", cat.getName_zhtw());
			getActivity().startActivity(intent);
		} else {
			Toast.makeText(getActivity(), "0", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Example: with totalCount 30, pull-up keeps loading while the list holds fewer than 30
		// items; at exactly 30 it stops and shows the no-more-data label.
		if (currentItemList.size() != totalCount) {
			LoadSuggestedCategoryList();
		} else {
			gridView.onRefreshComplete();
			gridView.getLoadingLayoutProxy().setReleaseLabel(
					getResources().getString(R.string.no_more_data));
		}
		refreshView.onRefreshComplete();
	}

	/**
	 * Resets page, total and keyword; callers then set the new keyword before reloading.
	 */
	public void clearRecord() {
		currentPage = 1;
		totalCount = 0;
		currentKeyword = "";
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// An unchanged keyword sends no request. A new one restarts at page 1, and the grid is
		// cleared when that reply arrives.
		if (!currentKeyword.equals(s.toString())) {
			clearRecord();
			currentKeyword = s.toString();
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics(
					"Search",
					"Material", currentKeyword);
			LoadSuggestedCategoryList();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void OnEditDone(CharSequence cs) {
		// Same as onTextChanged, triggered by the search box's done action.
		if (!currentKeyword.equals(cs.toString())) {
			clearRecord();
			currentKeyword = cs.toString();
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics(
					"Search",
					"Material", currentKeyword);
			LoadSuggestedCategoryList();
		}
	}
}
