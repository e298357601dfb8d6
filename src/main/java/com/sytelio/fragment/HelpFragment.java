/*
 * Fetches tutorial pages from the server when the view is created and shows them in a swipeable
 * ViewPager with a circle indicator. loadTutorialList shows the loading overlay, and the request's
 * outcome hides it. Either response hides it, including when parsing fails, or error does.
 */
package com.sytelio.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.R;
import com.sytelio.adapter.HelpAdapter;
import com.sytelio.customview.LoadingView;
import com.sytelio.model.TutorialPage;
import com.sytelio.network.NetworkParam;
import com.sytelio.network.NetworkResponseListener;
import com.sytelio.network.NetworkSetting;
import com.sytelio.system.JsonPaser;
import com.sytelio.system.JsonTag;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpFragment extends SherlockFragment implements NetworkResponseListener{

	private ViewPager viewpager;

	ArrayList<TutorialPage> tutorialList;
	private HelpAdapter adapter;
	CirclePageIndicator indicator;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = View.inflate(getActivity(), R.layout.help_fragment, null);
		viewpager = (ViewPager) v.findViewById(R.id.viewpager);
		
		indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);

		// A new request is sent each time the view is created, and the pager stays empty until
		// response succeeds.
		loadTutorialList();
		
		return v;
	}
	
	public void loadTutorialList(){
		ArrayList<NetworkParam> params =  new ArrayList<NetworkParam>();
		LoadingView.showLoading(getActivity());
		NetworkSetting.sendRequest(params, NetworkSetting.PATH_GET_TUTORIAL_LIST, getActivity(), this);
	}


	@Override
	public void response(JSONObject jsonObj) {
		
		try {
			boolean success = jsonObj.getBoolean(JsonTag.Success);
			// When success is false, the pager gets no adapter and nothing is shown.
			if(success){
				tutorialList = JsonPaser.getTutorialList(jsonObj);
				adapter = new HelpAdapter(getActivity(), tutorialList);
				viewpager.setAdapter(adapter);
				// The indicator is bound after the adapter is set because it reads its page count
				// from the pager's adapter.
				indicator.setViewPager(viewpager);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			LoadingView.hideLoading();
		}
		
	}


	@Override
	public void error(String errorMsg) {
		LoadingView.hideLoading();
	}

}
