/*
 * Shows the signed-in user's favourite films in a pull-to-refresh grid, page by page and filtered
 * by a search keyword, and lets the user tick films to unfavourite them. currentPage, totalCount
 * and currentKeyword form the paging state: loadFavouriteFilmList sends them, and
 * getFilmListListener replaces the list on page 1 or appends to it, then advances the page. In
 * edit mode, grid taps tick films into pendingDeleteList and mPendingDeleteKeyList. The delete
 * button sends one request per ticked film, and deleteFilmListener counts the answers and reloads
 * from page 1 once all have returned. Changing the search text resets paging and reloads.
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
import android.widget.GridView;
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

public class MyFavouriteFragment extends SherlockFragment implements PullToRefreshBase.OnRefreshListener2<GridView>,View.OnClickListener ,AdapterView.OnItemClickListener,TextWatcher,SearchEditText.OnEditDoneListener{

	private static final String TAG = "MyFavouriteFragment";
	
	private PullToRefreshGridView				gridView;
	private MyFavouriteGridViewAdapter 					adapter;
	
	private ArrayList<Film> 					currentItemList;
	
	/**
	 * Keyed by film id, so a film can be pending only once; the delete button walks these keys to
	 * send one request each.
	 */
	private Dictionary<Integer, Film> pendingDeleteList;

	 private OneButtonDialog dialog;
	private int 						totalCount;
	private int 						currentPage;
	private String						currentKeyword;
	private View searchView;
	private PickMaterialDialog				pickMaterialDialog;
	private OneButtonDialog loginDialog;
	private ImageView bottom_icon;
	private ViewGroup bottom_bar;
	
	/**
	 * Decides whether a grid tap ticks a film for deletion or opens its preview.
	 */
	private boolean inEditMode = false;

	private ViewGroup lo_in_delete;
	private ViewGroup lo_out_delete;
	private ImageView btn_delete;
	private ImageView btn_cancel;
	private ImageView btn_edit;
	private Button btn_guess;
	private SearchEditText et_search;
	
	@Override
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
	}

	/**
	 * Toggles the search bar between visible and gone on each call.
	 */
	public void refresh() {
		if (searchView.getVisibility() == View.GONE) {
			searchView.setVisibility(View.VISIBLE);
		} else {
			searchView.setVisibility(View.GONE);
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup,
			Bundle paramBundle) {
		// Paging state is reset each time the view is built, so a recreated view starts again from
		// page 1 with no keyword.
		totalCount = 0;
		currentPage = 1;
		currentKeyword = "";
		
		View layout = View.inflate(getActivity(), R.layout.my_favourite_fragment, null);

		searchView = layout.findViewById(R.id.searchView);

		et_search = (SearchEditText)layout.findViewById(R.id.et_search);
		et_search.setOnEditDoneListener(this);

		ImageView top_img = (ImageView)layout.findViewById(R.id.top_img);
		TextView top_title = (TextView)layout.findViewById(R.id.top_title);
		top_img.setImageResource(R.drawable.favourite);
		top_title.setText(R.string.my_collection);

		bottom_bar = (ViewGroup)layout.findViewById(R.id.bottom_bar);

		bottom_icon = (ImageView)layout.findViewById(R.id.bottom_icon);
		bottom_icon.setOnClickListener(this);

		lo_in_delete = (ViewGroup)layout.findViewById(R.id.lo_in_delete);
		lo_out_delete = (ViewGroup)layout.findViewById(R.id.lo_out_delete);
		lo_out_delete.setVisibility(View.VISIBLE);

		btn_delete = (ImageView)layout.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);

		btn_edit = (ImageView)layout.findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);

		btn_cancel = (ImageView)layout.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);

		btn_guess = (Button) layout.findViewById(R.id.btn_guess);
		// Opens the login screen only for a logged-out user; for a logged-in user the tap does
		// nothing.
		btn_guess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!SyteLioApplication.getInstance().logined) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
            		intent.putExtra("type", "login");
            		startActivity(intent);
				}
				
			}
		});

		gridView = (PullToRefreshGridView)layout.findViewById(R.id.film_two_cell_gridview);
		gridView.setOnRefreshListener(this);
		currentItemList = new ArrayList<Film>();
		// Both pending collections start empty with each new view.
		pendingDeleteList = new Hashtable<Integer, Film>();
		 
		// The adapter is given currentItemList itself, so the listeners change that list in place
		// and call notifyDataSetChanged to redraw.
		adapter = new MyFavouriteGridViewAdapter(getActivity(),currentItemList);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
		
		loadFavouriteFilmList();

		return layout;
	}
	
	 public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
 	}
 	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {	
	 // More pages exist while the loaded count differs from the server total. For example, with a
	 // total of 30 and 20 loaded, the next page is requested; with 30 of 30, the no-more-data
	 // label is shown.
	 if (currentItemList.size() != totalCount) {
		 loadFavouriteFilmList();
	 } else {
		gridView.onRefreshComplete();
		gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.no_more_data));
	 }
		
		// The refresh indicator is closed right away, without waiting for the request it may have
		// started.
		refreshView.onRefreshComplete();
	}
 	@Override
public void onClick(View v) {
	 		 if (v == btn_delete) {
		 
		 // Sends one deleteFilm per ticked id and drops the id from the map. Edit mode, the bars
		 // and mPendingDeleteKeyList stay as they are, because deleteFilmListener still needs that
		 // list's size.
		 Enumeration<Integer> e = pendingDeleteList.keys();
		 while (e.hasMoreElements()) {
				int key = e.nextElement();
				deleteFilm(key);
				pendingDeleteList.remove(key);
			}
	 } else if (v == btn_cancel) {
		 inEditMode = false;

		 // Cancel unticks every pending film, empties both pending collections, redraws the grid
		 // and restores the normal bars.
		 Enumeration<Integer> e = pendingDeleteList.keys();
		 while (e.hasMoreElements()) {
			int key = e.nextElement();
			pendingDeleteList.get(key).setTicked(false);
			pendingDeleteList.remove(key);
		}
		 mPendingDeleteKeyList.clear();

		 adapter.notifyDataSetChanged();

		 lo_in_delete.setVisibility(View.GONE);
		 lo_out_delete.setVisibility(View.VISIBLE);

		 bottom_icon.setVisibility(View.VISIBLE);
		 bottom_bar.setVisibility(View.VISIBLE);
	 } else if(v == btn_edit) {
		 // Edit mode swaps the bottom bars for the delete and cancel controls; ticking happens in
		 // onItemClick.
		 inEditMode = true;

		 lo_in_delete.setVisibility(View.VISIBLE);
		 lo_out_delete.setVisibility(View.GONE);
		 
		 bottom_icon.setVisibility(View.GONE);
		 bottom_bar.setVisibility(View.GONE);
	 } else if (v == bottom_icon) {
		 // A logged-out user is sent to login; otherwise a PickMaterialDialog is built.
		 if (!SyteLioApplication.getInstance().logined) {
			 Intent intent = new Intent(getActivity(), LoginActivity.class);
             intent.putExtra("type", "login");
             startActivity(intent);
		 } else {
			 pickMaterialDialog = new PickMaterialDialog(getActivity());
		 }
	 }
 	}
/**
 * totalCount is refreshed from each successful page. For example, the first response at page 1
 * fills the list and moves currentPage to 2, so the next pull-up asks for page 2.
 */
public NetworkResponseListener getFilmListListener= new NetworkResponseListener() {
		
		@Override
		public void response(JSONObject response) {
			try {
				boolean result = response.getBoolean(JsonTag.Success);
				if (result) {
				
					totalCount = response.getInt(JsonTag.FilmTotalCount);
					// Page 1 clears the list before adding, so a new keyword or a reload replaces
					// the results instead of appending to them.
					if (currentPage == 1 && currentItemList != null) {
						currentItemList.clear();
					}
					currentItemList.addAll(JsonPaser.getFavouriteFilmList(response));
					adapter.notifyDataSetChanged();
					currentPage++;
				} else {
					// A "Token expired" error opens a dialog whose button logs the user out
					// through refreshLogoutData and dismisses it.
					if (!result && "Token expired".equals(response.getString(JsonTag.ErrorMsg))) {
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
			} finally {
				LoadingView.hideLoading();
			}
			
		}
		
		@Override
		public void error(String error) {
			LoadingView.hideLoading();
		}
	};
	/**
	 * Counts the delete answers received for the current batch; it is compared with the size of
	 * mPendingDeleteKeyList.
	 */
	private int mCount = 0;
	private List<Film> mPendingDeleteKeyList = new ArrayList<Film>();
public NetworkResponseListener deleteFilmListener= new NetworkResponseListener() {
		@Override
		public void response(JSONObject response) {

			try {
				boolean result = response.getBoolean(JsonTag.Success);
				// The counter rises for failed deletes as well as successful ones, so one failure
				// does not stop the final reload.
				mCount++;
				if (!result) {
					if("Token expired".equals(response.getString(JsonTag.ErrorMsg))) {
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
				// reload the list once every pending delete has answered, failed ones too
				if(mPendingDeleteKeyList.size() == mCount) {
					Log.d(TAG, "response: deleteFilmListener" );
					// For example, three ticked films send three requests; on the third answer
					// mCount equals 3, so paging, the keyword, the list and the counters reset,
					// and page 1 is fetched again.
					currentPage = 1;
					currentKeyword = "";
					currentItemList.removeAll(currentItemList);
					mCount = 0;
					mPendingDeleteKeyList.clear();
					loadFavouriteFilmList();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				LoadingView.hideLoading();
			}
		}
		@Override
		public void error(String error) {
			LoadingView.hideLoading();
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes currentItemList directly, which is the same list the adapter draws.
		Film film = currentItemList.get(position);
		if (inEditMode) {
				// Ticking adds the film to both pending collections, and unticking removes it from
				// both, so their sizes stay in step.
				if (!film.isTicked()) {
					film.setTicked(true);
					pendingDeleteList.put(film.getId(), film);
					mPendingDeleteKeyList.add(film);
				} else {
					film.setTicked(false);
					pendingDeleteList.remove(film.getId());
					mPendingDeleteKeyList.remove(film);
				}
				adapter.notifyDataSetChanged();
		} else {
					// Outside edit mode, a tap opens the preview for that film's id.
					Intent intent = new Intent(getActivity(), PreviewBestFilmActivity.class);
					intent.putExtra("filmId", film.getId());
					startActivity(intent);
		}
	}
	/**
	 * Sends the token, page and keyword; the page only advances in getFilmListListener after a
	 * successful answer.
	 */
	public void loadFavouriteFilmList() {
		ArrayList<NetworkParam> pairs = new ArrayList<NetworkParam>();
		pairs.add(new NetworkParam("token", SyteLioApplication.getInstance().accountToken));
		pairs.add(new NetworkParam("page", currentPage+""));
		pairs.add(new NetworkParam("keyword", currentKeyword));
		LoadingView.showLoading(getActivity());
		NetworkSetting.sendRequest(pairs, NetworkSetting.PATH_GET_FAVOURITE_FILM_LIST, this.getActivity(), getFilmListListener);
	}
	
	/**
	 * Unfavourites one film by sending is_favourite as "false" for its id; each call shows the
	 * loading view.
	 */
	public void deleteFilm(int filmId) {
		ArrayList<NetworkParam> pairs = new ArrayList<NetworkParam>();
		pairs.add(new NetworkParam("token", SyteLioApplication.getInstance().accountToken));
		pairs.add(new NetworkParam("film_id", filmId+""));
		pairs.add(new NetworkParam("is_favourite", "false"));
		LoadingView.showLoading(getActivity());
		NetworkSetting.sendRequest(pairs, NetworkSetting.PATH_FAVOURITE_FILM, this.getActivity(), deleteFilmListener);
	}
	/**
	 * Resets paging only; the list is cleared when the next page-1 response arrives.
	 */
	public void clearRecord() {
		currentPage = 1;
		totalCount = 0;
		currentKeyword = "";
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reloads only when the text differs from the current keyword, so the same text arriving
		// again sends no request.
		if( ! currentKeyword.equals(s.toString())) {
			clearRecord();
			currentKeyword = s.toString();
			loadFavouriteFilmList();
		}
	}
	@Override
	public void afterTextChanged(Editable s) {

	}
	@Override
	public void OnEditDone(CharSequence s) {
		// Follows the same rule as onTextChanged; if typing has already set this keyword,
		// finishing the edit sends nothing.
		if( ! currentKeyword.equals(s.toString())) {
			clearRecord();
			currentKeyword = s.toString();
			loadFavouriteFilmList();
		}
	}
}
