/*
 * Shows the user's recently viewed films in a paged pull-to-refresh grid, with keyword search, an
 * edit mode for deleting entries, and login prompts when signed out. onCreateView resets the
 * paging fields and calls loadRecentViewFilmList; getFilmListListener then fills currentItemList
 * and advances currentPage, and pull-up or a new keyword triggers further loads. In edit mode,
 * taps tick films into pendingDeleteList and mPendingDeleteKeyList. The delete button sends one
 * request per ticked film, and deleteFilmListener counts the replies in mCount before reloading
 * from page one. Both listeners show an expired-token dialog and hide the loading view when they
 * finish.
 */
package com.sytelio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.LoginActivity;
import com.sytelio.activity.PreviewBestFilmActivity;
import com.sytelio.adapter.MyFavouriteGridViewAdapter;
import com.sytelio.customview.LoadingView;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.dialog.PickMaterialDialog;
import com.sytelio.model.Film;
import com.sytelio.network.NetworkParam;
import com.sytelio.network.NetworkResponseListener;
import com.sytelio.network.NetworkSetting;
import com.sytelio.system.JsonPaser;
import com.sytelio.system.JsonTag;
import com.sytelio.tool.CommonFunction;
import com.sytelio.widget.SearchEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends SherlockFragment  implements PullToRefreshBase.OnRefreshListener2,View.OnClickListener,AdapterView.OnItemClickListener, TextWatcher, SearchEditText.OnEditDoneListener{
	private static final String TAG="HistoryFragment";
	private View searchView;
	private SearchEditText et_search;
	private ImageView bottom_icon;
	private ViewGroup bottom_bar;
	private PickMaterialDialog pickMaterialDialog;
	private ImageView btn_delete;
	private ImageView btn_edit;
	private ImageView btn_cancel;
	private ViewGroup lo_in_delete;
	private ViewGroup lo_out_delete;
	/**
	 * Decides whether a grid tap ticks a film for deletion or opens its preview; btn_edit sets it
	 * and btn_cancel clears it.
	 */
	private boolean inEditMode=false;
	private Button btn_guess;
	/**
	 * Ticked films keyed by film id, so ticking the same id twice keeps one entry; the delete
	 * button sends one request per key.
	 */
	private Dictionary<Integer, Film> pendingDeleteList;
	/**
	 * The same ticked films in a list; its size is the number of delete replies deleteFilmListener
	 * waits for, so it is not cleared when the delete requests go out.
	 */
	private List<Film> mPendingDeleteKeyList = new ArrayList<Film>();
	/**
	 * Delete replies received so far; compared with mPendingDeleteKeyList.size() and reset to 0
	 * when they match.
	 */
	private int mCount = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Flips the search bar between VISIBLE and GONE on each call.
	 */
	public void refresh(){
		if(searchView.getVisibility()==View.GONE){
			searchView.setVisibility(View.VISIBLE);
		}
		else
		{
			searchView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onDestroy() {

		super.onDestroy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Resets paging so the first load asks for page 1 with no keyword and replaces the grid
		// contents.
		totalCount = 0;
		currentPage = 1;
		currentKeyword = "";
		View view=View.inflate(getActivity(), R.layout.my_favourite_fragment, null);
		searchView=view.findViewById(R.id.searchView);
		et_search = (SearchEditText)view.findViewById(R.id.et_search);
		et_search.setOnEditDoneListener(this);

		ImageView img = (ImageView)view.findViewById(R.id.top_img);
		TextView tv = (TextView)view.findViewById(R.id.top_title);
		img.setImageResource(R.drawable.history);
		tv.setText(R.string.history);

		bottom_bar=(ViewGroup)view.findViewById(R.id.bottom_bar);
		bottom_icon=(ImageView)view.findViewById(R.id.bottom_icon);
		bottom_icon.setOnClickListener(this);

		lo_in_delete=(ViewGroup)view.findViewById(R.id.lo_in_delete);
		lo_out_delete=(ViewGroup)view.findViewById(R.id.lo_out_delete);
		lo_out_delete.setVisibility(View.VISIBLE);
		btn_delete=(ImageView)view.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);

        btn_edit = (ImageView)view.findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(this);

		btn_cancel=(ImageView)view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		// A new table for each view, so ticks never carry over from an earlier view.
		pendingDeleteList=new Hashtable<Integer, Film>();
		btn_guess = (Button)view.findViewById(R.id.btn_guess);
		// Opens the login screen only when signed out; when signed in the tap does nothing here.
		btn_guess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SyteLioApplication.getInstance().logined == false){
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("type", "login");
					startActivity(intent);
				}
			}
		});

		gridView=(PullToRefreshGridView) view.findViewById(R.id.film_two_cell_gridview);	
		

		gridView.setOnRefreshListener(this);
		currentItemList = new ArrayList<Film>();
		adapter = new MyFavouriteGridViewAdapter(getActivity(), currentItemList);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
		// Fetches page 1 at once; gridView and adapter must be set first because
		// getFilmListListener uses both.
		loadRecentViewFilmList();
		return view;
	}

	/**
	 * To update,filmList after deleting a film.
	 */
	public NetworkResponseListener deleteFilmListener = new NetworkResponseListener(){
		@Override
		public void response(JSONObject result) {
			try {
				boolean success = result.getBoolean(JsonTag.Success);
				mCount++;
				// Reload only once every pending delete request has answered, failed ones too
				if (mPendingDeleteKeyList.size() == mCount) {
					Log.d(TAG, "response: " + "deleteFilmListener");
					currentPage = 1;
					currentKeyword = "";
					// Empties the grid and resets paging so the reload shows the list as the
					// server now holds it.
					currentItemList.removeAll(currentItemList);
					mPendingDeleteKeyList.clear();
					mCount = 0;
					loadRecentViewFilmList();
				}
				// A failed delete still counts toward mCount above; only an expired token leads to
				// the dialog, whose button logs the user out.
				if(!success){
					String errMsg = result.getString(JsonTag.ErrorMsg);
					if("Token expired".equals(errMsg)){
						dialog = new OneButtonDialog(getActivity(),
								getResources().getString(R.string.warning_account_problem),
								getResources().getString(R.string.back),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CommonFunction.refreshLogoutData(getActivity());
										dialog.dismiss();
									}
								});
					}	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				// Each deleteFilm call shows the loading view, so every reply hides it, including
				// ones whose JSON cannot be read.
				LoadingView.hideLoading();
			}
		}

		@Override
		public void error(String error) {
			// A transport error hides the loading view but does not add to mCount.
			LoadingView.hideLoading();
		
		}

	};

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Loads the next page while fewer films are shown than the server total; for example, 20
		// shown of 25 requests currentPage, which the last successful load already advanced.
		if(currentItemList.size()!=totalCount){
			loadRecentViewFilmList();
		}else{
			gridView.onRefreshComplete();
			gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.no_more_data));
		}
		refreshView.onRefreshComplete(); 

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				
	}

	@Override
	public void onClick(View v) {
		// Sends a delete request for each ticked film and removes its key; Hashtable's key
		// Enumeration is not fail-fast, so removing during the walk does not throw.
		if (v == btn_delete) {
			Dictionary<Integer, Film> d = pendingDeleteList;

			Enumeration<Integer> enu = d.keys();
			while (enu.hasMoreElements()) {
				Integer key = enu.nextElement();
				deleteFilm(key);
				pendingDeleteList.remove(key);
			}
		}
		else if (v==btn_cancel)
		{
			inEditMode=false;
			Dictionary<Integer, Film> d = pendingDeleteList;

			Enumeration<Integer> enu = d.keys();
			while (enu.hasMoreElements()) {
				Integer key = enu.nextElement();
				// Clears each film's tick so the adapter stops drawing it as selected before the
				// entry is dropped.
				d.get(key).setTicked(false);
				pendingDeleteList.remove(key);
			}
			// Emptying the list as well keeps the expected reply count at zero for the next
			// delete.
			mPendingDeleteKeyList.clear();
			adapter.notifyDataSetChanged();

			lo_in_delete.setVisibility(View.GONE);
			lo_out_delete.setVisibility(View.VISIBLE);
			bottom_icon.setVisibility(View.VISIBLE);
			bottom_bar.setVisibility(View.VISIBLE);
		}
		else if(v==btn_edit){
			Log.d("Tests", "onClick: btn_edit");
			// Switches the bottom area to the delete controls and hides the normal bar until
			// cancel is pressed.
			inEditMode=true;
			lo_in_delete.setVisibility(View.VISIBLE);
			lo_out_delete.setVisibility(View.GONE);
			bottom_icon.setVisibility(View.GONE);
			bottom_bar.setVisibility(View.GONE);

		}
		else if(v==bottom_icon)
		{

			// Signed-in users get the material picker; signed-out users are sent to the login
			// screen with type "login".
			if(SyteLioApplication.getInstance().logined){
				pickMaterialDialog = new PickMaterialDialog(getActivity());
			}else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("type", "login");
				startActivity(intent);
			}

		}
	}

	/**
	 * Sends the token and the film id as text; its reply is handled by deleteFilmListener, which
	 * reloads once every ticked film has answered.
	 */
	public void deleteFilm(int fid){
		ArrayList<NetworkParam> param = new ArrayList<NetworkParam>();
		param.add(new NetworkParam("token", SyteLioApplication.getInstance().accountToken));
		param.add(new NetworkParam("film_id", ""+fid));
		LoadingView.showLoading(this.getActivity());
		NetworkSetting.sendRequest(param, NetworkSetting.PATH_DETELE_RECENT_VIEW, getActivity(), deleteFilmListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Film item = currentItemList.get(pos);
		// In edit mode a tap toggles the tick; the table and the list are updated together so
		// their contents stay matched.
		if (inEditMode) {
			if (item.isTicked() == false) {
				item.setTicked(true);
				pendingDeleteList.put(item.getId(), item);
				mPendingDeleteKeyList.add(item);
			}
			else
			{
				item.setTicked(false);
				pendingDeleteList.remove(item.getId());
				Log.d("HistoryFragment", "onItemClick: " + "historyFilm.getId()");
				mPendingDeleteKeyList.remove(item);
			}
			adapter.notifyDataSetChanged();
		}
		else
		{
			// Outside edit mode, opens the film's preview, passing its id as "filmId".
			Intent intent = new Intent(getActivity(), PreviewBestFilmActivity.class);
			intent.putExtra("filmId", item.getId());
			startActivity(intent);
		}
	}
	private OneButtonDialog dialog;
	private OneButtonDialog loginDialog;
	/**
	 * To dowload filmlist.
	 */
	public NetworkResponseListener getFilmListListener = new NetworkResponseListener(){

		@Override
		public void response(JSONObject result) {
			try {
				boolean success = result.getBoolean(JsonTag.Success);
				if(success){
					// Kept for onPullUpToRefresh, which compares it with the number of films
					// loaded.
					totalCount = result.getInt(JsonTag.FilmTotalCount);
					// On page 1 the new films replace the old ones; on later pages they are
					// appended.
					if(currentPage == 1 && currentItemList != null)
						currentItemList.clear();
					currentItemList.addAll(JsonPaser.getFavouriteFilmList(result));
					adapter.notifyDataSetChanged();
					// Advanced only after a successful load, so a failed request is retried with
					// the same page number.
					currentPage++;
				}else if(!success){
					String errMsg = result.getString(JsonTag.ErrorMsg);
					if("Token expired".equals(errMsg)){
						dialog = new OneButtonDialog(getActivity(),
								getResources().getString(R.string.warning_account_problem),
								getResources().getString(R.string.back),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CommonFunction.refreshLogoutData(getActivity());								
										dialog.dismiss();
									}
								});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				LoadingView.hideLoading();
			}
		}

		@Override
		public void error(String error) {
			LoadingView.hideLoading();

		}

	};

	/**
	 * For load film list.
	 */
	private PullToRefreshGridView gridView;
	private MyFavouriteGridViewAdapter adapter;

	//search para
	private int currentPage;
	private String currentKeyword;
	private int totalCount;
	private ArrayList<Film> currentItemList;

	/**
	 * Sends the token, currentPage and currentKeyword as they stand, so callers set the paging
	 * fields first.
	 */
	public void loadRecentViewFilmList() {
		ArrayList<NetworkParam> param = new ArrayList<NetworkParam>();
		param.add(new NetworkParam("token", SyteLioApplication.getInstance().accountToken));
		param.add(new NetworkParam("page", ""+currentPage));
		param.add(new NetworkParam("keyword", currentKeyword));
		LoadingView.showLoading(this.getActivity());
		NetworkSetting.sendRequest(param, NetworkSetting.PATH_GET_RECENT_VIEW_FILM_LIST, getActivity(), getFilmListListener);	
	}

	/**
	 * Resets paging so the next loadRecentViewFilmList starts over at page 1 and replaces the
	 * grid.
	 */
	public void clearRecord(){
		currentPage = 1;
		totalCount = 0;
		currentKeyword = "";
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence key, int start, int before, int count) {
		// Loads again only when the text differs from the current keyword; a repeated keyword
		// sends no request.
		if (!currentKeyword.equals(key.toString())) {		
			clearRecord();
			currentKeyword = key.toString();
			loadRecentViewFilmList();
		}
	}

	@Override
	public void OnEditDone(CharSequence text) {
		// Same rule as onTextChanged: a changed keyword restarts paging at page 1 and loads with
		// the new keyword.
		if (!currentKeyword.equals(text.toString())) {
			clearRecord();
			currentKeyword = text.toString();
			loadRecentViewFilmList();
		}
	}
}
