/*
 * Shows the user's own works from the local database in a pull-to-refresh grid, paged and filtered
 * by a search keyword. loadUserFilmList starts a GetMyWorkTask that reads page currentPage in the
 * background and keeps only items whose name contains currentKeyword; on the UI thread it then
 * clears or extends currentItemList, advances currentPage and sets haveNext. Edit mode makes item
 * clicks tick works into pendingDeleteList, which the delete button drains through one
 * DeleteMyWorkTask per id before reloading from page 1. A "MovieInfoEdited" broadcast, registered
 * in onActivityCreated and unregistered in onDestroy, updates the names and descriptions of shown
 * items in place.
 */
package com.sytelio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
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

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.LoginActivity;
import com.sytelio.activity.MainActivity;
import com.sytelio.activity.PreviewMyWorkActivity;
import com.sytelio.adapter.MyWorkGridViewAdapter;
import com.sytelio.datebase.DBUtils;
import com.sytelio.datebase.MyWorkItem;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.dialog.PickMaterialDialog;
import com.sytelio.tool.CommonFunction;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.sytelio.widget.SearchEditText;
import com.sytelio.widget.SearchEditText.OnEditDoneListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class MyWorkFragment extends SherlockFragment implements
		OnRefreshListener2, OnClickListener, OnItemClickListener,
		TextWatcher, OnEditDoneListener{
	private SearchEditText et_search;
	private PullToRefreshGridView gridView;
	private MyWorkFragment myWorkFragment = this;
	private View searchView;
	/**
	 * Next page to fetch. clearRecord and the delete button reset it to 1, and it is incremented
	 * after each finished load.
	 */
	private int currentPage;
	/**
	 * Text that item names must contain; the empty string keeps every item.
	 */
	private String currentKeyword;
	private MyWorkGridViewAdapter adapter;
	private ArrayList<MyWorkItem> currentItemList;
	private ImageView btn_edit, btn_delete, btn_cancel;
	private ImageView bottom_icon;
	private Button btn_guess, btn_my_work;
	private PickMaterialDialog pickMaterialDialog;
	//A list of the material that wait for delete, each one of the key is film Id
	private Dictionary<Integer, MyWorkItem> pendingDeleteList;
	private ViewGroup lo_in_delete, lo_out_delete;
	private ViewGroup bottom_bar;
	/**
	 * Set by the last load: true only when the database returned a full page, so a pull-up may ask
	 * for more.
	 */
	private boolean haveNext = true;
	private OneButtonDialog dialog, loginDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// via filter tell broadcast what new intent to listen
		IntentFilter myFilter = new IntentFilter("MovieInfoEdited");
		// register the receiver with the filter
		getActivity().registerReceiver(mMessageReceiver03, myFilter);
	}
	
	
	/**
	 * Toggles the search bar: GONE becomes VISIBLE, and any other state, INVISIBLE included,
	 * becomes GONE.
	 */
	public void refresh(){
		if(searchView.getVisibility() == View.GONE){
			searchView.setVisibility(View.VISIBLE);
		}else{
			searchView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated so the receiver does not outlive the
		// fragment.
		getActivity().unregisterReceiver(mMessageReceiver03);
		super.onDestroy();
	}
	
	/**
	 * Each new view resets paging to page 1 with no filter, then wires the search box, the edit
	 * and delete bars and the grid to this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Init
		currentPage = 1;
		currentKeyword = "";
		View view = View.inflate(getActivity(), R.layout.my_work_fragment, null);
		//UI findview
		searchView = view.findViewById(R.id.searchView);
		et_search = (SearchEditText) view.findViewById(R.id.et_search);
		et_search.setOnEditDoneListener(this);
		ImageView topImg = (ImageView) view.findViewById(R.id.top_img);
		TextView topTitle = (TextView) view.findViewById(R.id.top_title);

		topImg.setImageResource(R.drawable.my_work);
		topTitle.setText(R.string.my_work);
		
		//Create edit button & bottom_bar 
		bottom_bar = (ViewGroup)view.findViewById(R.id.bottom_bar);
		bottom_icon = (ImageView)view.findViewById(R.id.bottom_icon);
		bottom_icon.setOnClickListener(this);
		lo_in_delete = (ViewGroup)view.findViewById(R.id.lo_in_delete);
		lo_out_delete = (ViewGroup)view.findViewById(R.id.lo_out_delete);
		// Normal mode starts with lo_out_delete shown; onClick swaps it with lo_in_delete when
		// edit mode is entered or cancelled.
		lo_out_delete.setVisibility(View.VISIBLE);
		btn_delete = (ImageView)view.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		btn_edit = (ImageView)view.findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);
		btn_cancel = (ImageView)view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		//Create gridview view and load data
		gridView = (PullToRefreshGridView) view.findViewById(R.id.film_one_cell_gridview);
		gridView.setOnRefreshListener(this);
		currentItemList = new ArrayList<MyWorkItem>();
		pendingDeleteList = new Hashtable<Integer, MyWorkItem>();
		// The adapter is bound to currentItemList itself, so loads change that list in place and
		// call notifyDataSetChanged rather than replacing it.
		adapter = new MyWorkGridViewAdapter(getActivity(), currentItemList);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
		
		//Create two basic buttons View
		btn_guess = (Button) view.findViewById(R.id.btn_guess);
		btn_my_work = (Button) view.findViewById(R.id.btn_my_work);

		btn_guess.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a logged-in user is sent to the recommended materials screen; anyone else
				// gets LoginActivity with type "login".
				if (SyteLioApplication.getInstance().logined) {
					// Check login status first
					((MainActivity) getActivity()).setFrontFragment(
							new RecommendMaterialFragment(),
							"RecommendMaterialFragment");
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("type", "login");
					startActivity(intent);
				}
			}
		});

		btn_my_work.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Do nothing now
			}
		});

		return view;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// With haveNext false no task starts, and the pull label tells the user there is no more
		// data.
		if(haveNext){
			loadUserFilmList();
		}else{
			gridView.onRefreshComplete();
			gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.no_more_data));
		}
		// The pull is marked complete at once in both branches; the async load updates the grid
		// later on its own.
		refreshView.onRefreshComplete();
	}

	
	// Create our Broadcast Receiver
	private BroadcastReceiver mMessageReceiver03 = new BroadcastReceiver() { 
	    @Override
	    public void onReceive(Context context, Intent intent) {  
			// The broadcast carries the edited film as a serializable extra; every shown item with
			// the same id takes its name and description, and the grid is redrawn.
			MyWorkItem item = (MyWorkItem) intent.getSerializableExtra("film");
	    	for (MyWorkItem i : currentItemList){
	    		if(i.getId() == item.getId()){
	    			i.setName(item.getName());
	    			i.setDescription(item.getDescription());
	    			adapter.notifyDataSetChanged();
	    		}
	    	}
	    }
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes currentItemList directly because it is the adapter's backing list.
		MyWorkItem mw = currentItemList.get(position);
		//In edit mode
		if (inEditMode) {
			///When the item is clicked, check if it is already ticked
			if (mw.isTicked() == false) {
				mw.setTicked(true);
				// Ticked works are keyed by id, so ticking adds exactly one entry for that id and
				// unticking removes it.
				pendingDeleteList.put(mw.getId(), mw);
			} else {
				mw.setTicked(false);
				pendingDeleteList.remove(mw.getId());
			}
			adapter.notifyDataSetChanged();
		}else{
			// Outside edit mode a click opens the preview for that work's id.
			Intent intent = new Intent(getActivity(), PreviewMyWorkActivity.class);
			intent.putExtra("filmId", mw.getId());
			startActivity(intent);
		}
		
	}

	/**
	 * Set by btn_edit and cleared by btn_cancel; it decides whether a grid click toggles a
	 * selection or opens a preview.
	 */
	private boolean inEditMode = false;

	@Override
	public void onClick(View v) {
		if (v == btn_delete) {
			//Delete every pending item
			Enumeration<Integer> keys = pendingDeleteList.keys();
			// Each pending id gets its own DeleteMyWorkTask and is then dropped from the map, so
			// the map is empty once the loop ends.
			while(keys.hasMoreElements()){
				Integer key = keys.nextElement();
				deleteFilm(key);
				pendingDeleteList.remove(key);
			}
			//Load the item
			currentPage = 1;
			currentKeyword = "";
			// The grid is emptied and rebuilt from page 1 with no keyword; edit mode stays on.
			currentItemList.removeAll(currentItemList);
			loadUserFilmList();
		} else if(v == btn_cancel){
			//Change to normal mode, clear all selected items
			inEditMode = false;
			// Cancel unticks every pending work before removing it, so no tick marks remain in
			// normal mode.
			Enumeration<Integer> keys = pendingDeleteList.keys();
			while(keys.hasMoreElements()){
				Integer key = keys.nextElement();
				pendingDeleteList.get(key).setTicked(false);
				pendingDeleteList.remove(key);
			}
			adapter.notifyDataSetChanged();
			lo_in_delete.setVisibility(View.GONE);
			lo_out_delete.setVisibility(View.VISIBLE);
			bottom_icon.setVisibility(View.VISIBLE);
			bottom_bar.setVisibility(View.VISIBLE);
		} else if (v== btn_edit) {
			//Change to the select mode then allow the user to select item to delete
			inEditMode = true;
			lo_in_delete.setVisibility(View.VISIBLE);
			lo_out_delete.setVisibility(View.GONE);
			bottom_icon.setVisibility(View.GONE);
			bottom_bar.setVisibility(View.GONE);
		} else if(v == bottom_icon){
			// Check login status first
			if(SyteLioApplication.getInstance().logined){
				// Logged-in users get a PickMaterialDialog; others are sent to LoginActivity.
				pickMaterialDialog = new PickMaterialDialog(getActivity());
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("type", "login");
				startActivity(intent);
			}
		}
	}

	public void loadUserFilmList() {
		GetMyWorkTask task = new GetMyWorkTask();
		// The page number is captured when the task starts; currentPage only advances when the
		// task finishes in onPostExecute.
		task.execute(currentPage);
	}

	public void deleteFilm(int id) {
		DeleteMyWorkTask task = new DeleteMyWorkTask();
		task.execute(id);
	}

	private class DeleteMyWorkTask extends AsyncTask<Integer, Void, Boolean> {
		protected Boolean doInBackground(Integer... ids) {
			int id = ids[0];
			// The outcome of the deletion comes back as the Boolean returned by
			// CommonFunction.deleteMyWork.
			return CommonFunction.deleteMyWork(id);
		}

		protected void onPostExecute(Boolean result) {
			if(result != null){
				boolean bool = result.booleanValue();
			}
		}
	}

	private class GetMyWorkTask extends
			AsyncTask<Integer, Void, ArrayList<MyWorkItem>> {
		private boolean fullPage;
		protected ArrayList<MyWorkItem> doInBackground(Integer... pages) {
			int page = pages[0];
			ArrayList<MyWorkItem> list;
			ArrayList<MyWorkItem> resultList = new ArrayList<MyWorkItem>();
			list = SyteLioApplication.getInstance().getDbUtils()
					.getMyWorkList(page);
			// A page shorter than DBUtils.PAGE_SIZE means nothing follows it. For example, if
			// PAGE_SIZE were 20 and 12 rows came back, fullPage is false and haveNext ends up
			// false.
			fullPage = list.size() == DBUtils.PAGE_SIZE;
			//On the first page, all previous data is replaced, else items already shown are left out (in onPostExecute: the grid reads the list on the UI thread).
			for (MyWorkItem item : list) {
				// The match is a case-sensitive substring test: with keyword "sea", "Deep sea" is
				// kept and "Sea view" is not. An empty keyword keeps all rows.
				if (item.getName().contains(currentKeyword)) {
					resultList.add(item);
				}
			}
			return resultList;
		}

		protected void onPostExecute(ArrayList<MyWorkItem> resultList) {
			if (null != resultList && resultList.size() >= 0) {
				if (currentPage == 1) {
					currentItemList.clear();
				} else {
					// On later pages, items equal to ones already shown are dropped, so an
					// overlapping page adds no duplicates.
					resultList.removeAll(currentItemList);
				}
				currentPage++;
				currentItemList.addAll(resultList);
				adapter.notifyDataSetChanged();
				if (fullPage) {
					haveNext = true;
				} else {
					haveNext = false;
				}
			}
		}
	}
	
	
	/**
	 * Callers set the new keyword right after this, and the next load clears the grid because
	 * currentPage is 1.
	 */
	public void clearRecord(){
		currentPage = 1;
		currentKeyword = "";
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//Compare whether need to change the content, avoid the unnecessary search. 
		if (!currentKeyword.equals(s.toString())) {
			clearRecord();
			currentKeyword = s.toString();
			// Each changed keyword is sent as a "Search" analytics event under "My Movies" before
			// page 1 is reloaded.
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Search",
					"My Movies", currentKeyword);
			loadUserFilmList();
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
		// Same reset and reload as onTextChanged, triggered by the search box's done action; an
		// unchanged keyword does nothing.
		if (!currentKeyword.equals(cs.toString())) {
			clearRecord();
			currentKeyword = cs.toString();
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Search",
					"My Movies", currentKeyword);
			loadUserFilmList();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Each resume loads currentPage as it stands. On the first resume that is page 1, which
		// clears the grid and fills it.
		loadUserFilmList();
	}
	
}
