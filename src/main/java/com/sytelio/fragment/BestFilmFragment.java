/*
 * Shows a paged, searchable grid of best films fetched from the server, plus a bottom button that
 * opens the material picker or the login screen. currentPage, currentKeyword and totalCount hold
 * the paging state. loadBestFilmList sends the current page and keyword, response appends the
 * parsed films and advances the page, and pulling up fetches more until the list holds totalCount
 * items. A changed keyword resets the state to page 1, so the next response replaces the list
 * rather than appending to it. Errors also send paging back to page 1.
 */
package com.sytelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.LoginActivity;
import com.sytelio.activity.PreviewBestFilmActivity;
import com.sytelio.adapter.BestFilmGridViewAdapter;
import com.sytelio.customview.LoadingView;
import com.sytelio.dialog.PickMaterialDialog;
import com.sytelio.model.Film;
import com.sytelio.network.NetworkParam;
import com.sytelio.network.NetworkResponseListener;
import com.sytelio.network.NetworkSetting;
import com.sytelio.system.JsonPaser;
import com.sytelio.system.JsonTag;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.sytelio.widget.SearchEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BestFilmFragment extends SherlockFragment implements NetworkResponseListener, PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener, TextWatcher, SearchEditText.OnEditDoneListener{

	private PullToRefreshGridView gridView;
	
	private int currentPage;
	
	private ImageView bottom_icon;
	
	private ArrayList<Film> currentItemList;
	private BestFilmGridViewAdapter adapter;
	
	private static final String TAG = "BestFilmFragment";
	
	private SearchEditText et_search;
	private View searchView;
	private String currentKeyword;
	private int totalCount;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}

	
	/**
	 * This toggles the search bar's visibility and does not reload any data.
	 */
	public void refresh(){
		
		if(searchView.getVisibility() == View.GONE){ 
			searchView.setVisibility(View.VISIBLE);
		}else 
			searchView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("Tests", "onCreateView: ");
		// Paging state is reset whenever the view is rebuilt, so onResume loads page 1 again.
		totalCount = 0;
		currentPage = 1;
		currentKeyword="";
		View v = View.inflate(getActivity(), R.layout.best_film_fragment, null);
		
		searchView = v.findViewById(R.id.searchView);
		et_search = (SearchEditText) v.findViewById(R.id.et_search);
		
		et_search.setOnEditDoneListener(this);
		
		bottom_icon = (ImageView) v.findViewById(R.id.bottom_icon);
		gridView = (PullToRefreshGridView) v.findViewById(R.id.film_two_cell_gridview);
		gridView.setOnRefreshListener(this);
		currentItemList = new ArrayList<Film>();
		adapter = new BestFilmGridViewAdapter(getActivity(), currentItemList);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
		
		bottom_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(SyteLioApplication.getInstance().logined){
					new PickMaterialDialog(getActivity());
				}else{
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("type", "login");
					startActivity(intent);
				}
			}
		});
		
		return v;
	}
	public void onResume(){
		super.onResume();
		Log.d("Tests", "onResume: currentPage="+currentPage);
		// The list reloads only while paging is on page 1, such as the first display or after an
		// error. Once a page has loaded, currentPage is 2 or more, and returning to the fragment
		// keeps the list unchanged.
		if(currentPage == 1)
			loadBestFilmList();
	}
	
	public void loadBestFilmList(){
		ArrayList<NetworkParam> params = new ArrayList<NetworkParam>();
		params.add(new NetworkParam("page", currentPage+""));
		params.add(new NetworkParam("keyword", currentKeyword));
		LoadingView.showLoading(getActivity());
		NetworkSetting.sendRequest(params, NetworkSetting.PATH_GET_BEST_FILM_LIST, getActivity(), this);
	}

	@Override
	public void response(JSONObject jsonObj) {
		try {
			boolean success = jsonObj.getBoolean(JsonTag.Success);
			if(success){
				
				totalCount = jsonObj.getInt(JsonTag.FilmTotalCount);
				Log.d("Tests", "response: currentPage="+currentPage);
				// Page 1 means a fresh load or a new search, so the old items are dropped before
				// the new ones are added.
				if(currentPage == 1){
					if(currentItemList != null)
						currentItemList.clear();
				}
				
				// If every parsed film is already in the list, nothing is added, but currentPage
				// still advances below.
				if(!currentItemList.containsAll(JsonPaser.getBestFilmList(jsonObj)))
					currentItemList.addAll(JsonPaser.getBestFilmList(jsonObj));
				
				adapter.notifyDataSetChanged();
				currentPage++;
				
            }
		} catch (JSONException e) {
			// A malformed response restarts paging from page 1.
			currentPage = 1;
			e.printStackTrace();
		}finally{
			LoadingView.hideLoading();
		}
	}

	@Override
	public void error(String errorMsg) {
		Log.d("Tests", "error: errorMsg="+errorMsg);
		LoadingView.hideLoading();
		currentPage = 1;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
	
		// More pages load until the list size equals the server total. For example, with 20 of 45
		// films loaded the next page is requested, and at 45 the "no more data" label is shown
		// instead.
		if(currentItemList.size() != totalCount){
			loadBestFilmList();
		}else{
			gridView.onRefreshComplete();
			gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.no_more_data));
		}
		// The pull indicator closes at once, and the loading overlay covers the wait for the
		// request.
		refreshView.onRefreshComplete();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Film film ;
		
		film = currentItemList.get(pos);
		
		Intent intent = new Intent(getActivity(), PreviewBestFilmActivity.class);
		intent.putExtra("filmId", film.getId());
		startActivity(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled, and it only logs the returned URI turned
		// into a path.
		if ((resultCode == Activity.RESULT_OK) && requestCode == 1) 
		{ 
			Uri content=data.getData();
			String videoPath = new File(content.toString()).getAbsolutePath();
			Log.i("VideoPath", videoPath);
		} 
	}
	

	@Override
	public void afterTextChanged(Editable s) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}	
	/**
	 * Resets paging to a first-page load with an empty keyword. Callers assign the new keyword
	 * afterwards.
	 */
	public void clearRecord(){
		currentPage = 1;
		totalCount = 0;
		currentKeyword = "";
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each edit that changes the text starts a new search from page 1 and reports it to
		// analytics. If the text matches the current keyword, nothing happens.
		if(!currentKeyword.equals(s.toString())){
			clearRecord();
			currentKeyword = s.toString();
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Search", "Best Movies", currentKeyword);
			loadBestFilmList();
		}
	}
	@Override
	public void OnEditDone(CharSequence s) {
		// This mirrors onTextChanged, so confirming a keyword that was already searched while
		// typing sends no second request.
		if(!currentKeyword.equals(s.toString())){
			clearRecord();
			currentKeyword = s.toString();
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Search", "Best Movies", currentKeyword);
			loadBestFilmList();
		}
	}
	@Override
	public void onStop(){
		super.onStop();
		Log.d("Tests", "onStop: ");
	}

}
