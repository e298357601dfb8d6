/*
 * Builds the slide-out menu: a header with logo and title above a list of eleven items, each with
 * a plain and a checked icon. Taps on the header or a row call MainActivity.leftMenuClick with a
 * LeftMenuFunction and then close the menu with toggle. A broadcast with action "Refresh Login
 * Detail" redraws the list and resets the title after the login state changes; the receiver is
 * registered in onActivityCreated and removed in onDestroy.
 */
package com.sytelio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.MainActivity;
import com.sytelio.adapter.MenuListViewAdapter;
import com.sytelio.model.LeftMenuItem;

import java.util.ArrayList;

public class LeftMenuFragment extends SherlockFragment{
	private ListView listView;
	private View header;
	private TextView txtTitle;
	private MenuListViewAdapter adapter;
	private ArrayList<LeftMenuItem> menuArray;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initListView builds its adapter from menuArray, which initData fills, and
		// the header must be added before setAdapter for older ListView versions to accept it.
		initData();
		initHeader();
		initListView();
		
		IntentFilter refreshLoginDetail = new IntentFilter("Refresh Login Detail");
		getActivity().registerReceiver(mMessageReceiver, refreshLoginDetail);
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        
		@Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the rows so they match the current login state, and sets the title back to
            // the app name.
            adapter.notifyDataSetChanged();
            txtTitle.setText(getActivity().getResources().getString(R.string.app_name));
        }
    };
	
    @Override
    public void onDestroy() {
    	// Unregisters only while attached, because getActivity() is needed for the call.
    	if(isAdded()){
    		getActivity().unregisterReceiver(mMessageReceiver);
    	}
    	super.onDestroy();        
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=View.inflate(getActivity(), R.layout.left_menu_fragment, null);
		listView=(ListView)view.findViewById(R.id.list);
		return view;
	}
	
	public void initHeader(){
		header = View.inflate(getActivity(), R.layout.left_menu_header, null);
		txtTitle = (TextView)header.findViewById(R.id.txtTitle);
		ImageView logo = (ImageView)header.findViewById(R.id.logo);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity=(MainActivity)getActivity();
				mainActivity.leftMenuClick(MainActivity.LeftMenuFunction.page_best_movie);
				mainActivity.toggle();
			}
		});
		txtTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity=(MainActivity)getActivity();
				mainActivity.leftMenuClick(MainActivity.LeftMenuFunction.page_best_movie);
				mainActivity.toggle();
			}
		});
		// The header takes list position 0, so every menu row's position is its menuArray index
		// plus one.
		listView.addHeaderView(header);
	}
	public void initListView(){
		adapter=new MenuListViewAdapter(getActivity(), menuArray);
		
		// The starting highlight depends on whether the user is signed in.
		if (SyteLioApplication.getInstance().logined)
			adapter.setSelectedIndex(3);
		else
			adapter.setSelectedIndex(2);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the list header
				int realPosition = position-1; 

				// When signed in, taps on the header (0) and the first menu row (1) do nothing;
				// for example, position 4 highlights row 3 and sends LeftMenuFunction.values()[3].
				if (SyteLioApplication.getInstance().logined && position != 0 && position != 1) {

					adapter.setSelectedIndex(realPosition);
					adapter.notifyDataSetChanged();

					MainActivity mainActivity=(MainActivity)getActivity();
					mainActivity.leftMenuClick(MainActivity.LeftMenuFunction.values()[realPosition]);				
					mainActivity.toggle();
				}
				else if (SyteLioApplication.getInstance().logined == false) {

					adapter.setSelectedIndex(realPosition);
					adapter.notifyDataSetChanged();

					MainActivity mainActivity=(MainActivity)getActivity();
					// When signed out, the enum index is the raw position, not realPosition; for
					// example, position 4 highlights row 3 but sends LeftMenuFunction.values()[4].
					mainActivity.leftMenuClick(MainActivity.LeftMenuFunction.values()[position]);				
					mainActivity.toggle();		
				}


			}
		});
	}
	public void initData(){
		menuArray=new ArrayList<LeftMenuItem>();
		// The three arrays are read by the same index, so they must keep the same length and
		// order.
		int menuName[]={R.string.user,R.string.login,R.string.make_film,R.string.best_film,R.string.my_collection,R.string.my_work,R.string.history,R.string.setting,R.string.help,R.string.about_us,R.string.privacy_policy};
		int menuIcon[]={R.drawable.menu_user,R.drawable.menu_login,R.drawable.menu_make_film,R.drawable.menu_best_movie,R.drawable.menu_favourite,R.drawable.menu_my_works,R.drawable.menu_history,R.drawable.menu_setting,R.drawable.menu_help,R.drawable.menu_about_us,R.drawable.menu_terms};
		int menuIconChecked[]={R.drawable.menu_user,R.drawable.menu_login1,R.drawable.menu_make_film2,R.drawable.menu_best_movie2,R.drawable.menu_favourite2,R.drawable.menu_my_works2,R.drawable.menu_history2,R.drawable.menu_setting2,R.drawable.menu_help2,R.drawable.menu_about_us2,R.drawable.menu_terms2};
		for (int i = 0; i < menuName.length; i++) {
			LeftMenuItem item=new LeftMenuItem(menuName[i], menuIcon[i], menuIconChecked[i]);
			menuArray.add(item);
		}
		// The first two items (user and login) get a background, and the seventh (history) gets an
		// underline.
		menuArray.get(0).haveBG=true;
		menuArray.get(1).haveBG=true;
		menuArray.get(6).haveUnderLine=true;
	}
}
