/*
 * Runs the app's main screen: a sliding left menu, a front area in main_frame that shows one page
 * fragment at a time, and a custom action-bar header with menu/back, title and search controls.
 * Menu choices go through leftMenuClick, which opens another activity, shows a login prompt when
 * the user is not logged in, or swaps the page through setFrontFragment. Each page's tag is also
 * the name of its back-stack entry, and refresh and the search button read the top entry's name to
 * rebuild or refresh the current page. Language, login flags and the account token are read from
 * and written to the SyteLioApplication singleton. Logout is a network request with this activity
 * as listener, and response and error both hide the loading view it shows.
 */
package com.sytelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.customview.LoadingView;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.dialog.PickMaterialDialog;
import com.sytelio.fragment.AboutUsFragment;
import com.sytelio.fragment.AboutUsFragment.type;
import com.sytelio.fragment.BestFilmFragment;
import com.sytelio.fragment.HelpFragment;
import com.sytelio.fragment.HistoryFragment;
import com.sytelio.fragment.LeftMenuFragment;
import com.sytelio.fragment.MyFavouriteFragment;
import com.sytelio.fragment.MyWorkFragment;
import com.sytelio.fragment.RecommendMaterialFragment;
import com.sytelio.network.NetworkParam;
import com.sytelio.network.NetworkResponseListener;
import com.sytelio.network.NetworkSetting;
import com.sytelio.system.JsonTag;
import com.sytelio.tool.CommonFunction;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the header views and as the response listener for the logout
 * request.
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener, NetworkResponseListener{
	private static final String TAG = "MainActivity";
	
	/**
	 * Used as the Context for the login Intent in enterLoginActivity.
	 */
	private Context mContext = this;

	/**
	 * Values passed to leftMenuClick; page_profile has no case there, so passing it does nothing.
	 */
	public enum LeftMenuFunction
	{
		page_profile, logout, page_make_movie, page_best_movie, page_my_favourite, page_my_work, page_history, page_setting, page_help, page_about_us, page_privacy
	}
	
	private ImageButton btnMenu;
	private ImageButton btnSearch;
	private TextView txtTitle;
	
	/**
	 * Created in initSlidingMenu; refresh detaches and reattaches it to rebuild its view, and
	 * onClick calls initListView on it when leaving back mode.
	 */
	public LeftMenuFragment leftMenuFragment;
	/**
	 * Holds the most recent login prompt so enterLoginActivity can dismiss it from the prompt's
	 * button.
	 */
	private OneButtonDialog loginDialog;
	private PickMaterialDialog pickMaterialDialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// The language is applied before super.onCreate and before any layout below is inflated.
    	SyteLioApplication.getInstance().changeLanguage(SyteLioApplication.getInstance().currentLanguage);
    	super.onCreate(savedInstanceState);
				
		setContentView(R.layout.activity_main);
		setBehindContentView(R.layout.menu_frame);
		
		// initHeader must run before initFrontFragment, which sets btnSearch's visibility, and
		// initSlidingMenu creates leftMenuFragment, which refresh later uses.
		initHeader();
        initSlidingMenu();
        initFrontFragment();
        // On first open this starts TutorialActivity after any LoginActivity started by
        // initFrontFragment.
        initTutActivity();
        
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Log.d(TAG, "onNewIntent: intent="+intent.getStringExtra("showRecommend"));
		
		// The showRecommend extra is checked first; showBest is only checked when it does not
		// match. The recommendation page gets the back-arrow header.
		if("RecommendMaterialFragment".equals(intent.getStringExtra("showRecommend"))){
			setSearchBtnGone();
			setFrontFragment(new RecommendMaterialFragment(), "RecommendMaterialFragment");
		}else if("best film fragment".equals(intent.getStringExtra("showBest")))
			setFrontFragment(new BestFilmFragment(), "best film fragment");
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-applied on every resume. The page is rebuilt only when a language change, a login
		// success or the first-open state is flagged.
		SyteLioApplication.getInstance().changeLanguage(SyteLioApplication.getInstance().currentLanguage);

		if(SyteLioApplication.getInstance().langChange
				|| SyteLioApplication.getInstance().triggerLoginSuccess
				|| SyteLioApplication.getInstance().getFirstOpenState()){
			refresh();
		}
	}
	
	/**
	 * Puts the header in back mode; onClick reads the "back" tag to decide what the menu button
	 * does.
	 */
	public void setSearchBtnGone(){
		btnMenu.setImageResource(R.drawable.back);
		btnMenu.setTag("back");
		btnSearch.setVisibility(View.GONE);	
	}
	
	/**
	 * Restores menu mode, the state onClick treats as a sliding-menu toggle.
	 */
	public void setSearchBtnValue(){
		btnMenu.setImageResource(R.drawable.menu);
		btnMenu.setTag("menu");
		btnSearch.setVisibility(View.VISIBLE);	
	}
	
    /**
     * Rebuilds the header and the menu, then re-creates the current page. The top back-stack
     * entry's name is read and popped, then passed to refreshFontFragment. For example, a top
     * entry "history fragment" becomes a new HistoryFragment, and an empty stack gives null, which
     * shows best films. The first-open flag is not cleared here.
     */
    public void refresh(){
    	initHeader();
    	
    	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction(); 
    	// Detaching and then attaching in one transaction makes the menu fragment rebuild its
    	// view.
    	transaction.detach(leftMenuFragment); 
    	transaction.attach(leftMenuFragment); 
    	transaction.commit(); 
    	
    	String tag = null;
    	FragmentManager fragmentManager = getSupportFragmentManager();
		if(fragmentManager.getBackStackEntryCount()>0){
			int count = fragmentManager.getBackStackEntryCount();
			FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(count-1);
			tag = backEntry.getName();
			fragmentManager.popBackStackImmediate();
    	}
    	refreshFontFragment(tag);
    	SyteLioApplication.getInstance().langChange = false;
    	SyteLioApplication.getInstance().triggerLoginSuccess = false;
    }

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// setFrontFragment leaves a single entry, so Back on any page reached from the menu exits
		// the activity instead of leaving main_frame empty.
		if(fragmentManager.getBackStackEntryCount()==1){
			finish();
		}else{
			fragmentManager.popBackStackImmediate();
		}
	}
    
    /**
     * Inflates a new header on each call, so btnMenu, txtTitle and btnSearch are replaced. The new
     * menu button has no tag, so it acts in menu mode until setSearchBtnGone runs.
     */
    public void initHeader(){
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	
		View header = getLayoutInflater().inflate(R.layout.actionbar_header, null);
		btnMenu = (ImageButton) header.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(this);
		txtTitle = (TextView) header.findViewById(R.id.actionBarTitle);
		txtTitle.setOnClickListener(this);
		btnSearch = (ImageButton) header.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		getSupportActionBar().setCustomView(header);		
    }
    /**
     * Sets up the sliding menu's shadow, offset, 0.35 fade and full-screen touch to open it. The
     * menu fragment goes into left_menu_frame from the menu_frame layout set in onCreate.
     */
    public void initSlidingMenu(){
		setSlidingActionBarEnabled(true);
      
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        
        leftMenuFragment = new LeftMenuFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction(); 
		transaction.replace(R.id.left_menu_frame, leftMenuFragment); 
		transaction.commit();
    }
    
    public void initFrontFragment(){
    	// On first open without a login, only LoginActivity is started and no page is placed in
    	// main_frame.
    	if(SyteLioApplication.getInstance().getFirstOpenState() && !SyteLioApplication.getInstance().logined){
    		Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
			loginIntent.putExtra("type", "login");
			startActivity(loginIntent);
    	}else {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Go to page", "Best Movies", "");
    		
    		BestFilmFragment bestFilmFragment = new BestFilmFragment();
    		setFrontFragment(bestFilmFragment, "best film fragment");
        	btnSearch.setVisibility(View.VISIBLE);
		}
    	
    }
    
    public void initTutActivity(){
    	if(SyteLioApplication.getInstance().getFirstOpenState()){
	    	Intent intent = new Intent(MainActivity.this,TutorialActivity.class);
			startActivity(intent);
    	}
    }
    
    /**
     * Pops the whole back stack (a null name with POP_BACK_STACK_INCLUSIVE), then adds the new
     * page under the same tag it uses as the entry name. This keeps
     * getBackStackEntryAt(...).getName() and findFragmentByTag in agreement. Any exception is
     * printed and ignored.
     */
    public void setFrontFragment(SherlockFragment fragment, String tag){
		try {
			getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); 
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.main_frame, fragment, tag);
			transaction.addToBackStack(tag);
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void leftMenuClick(LeftMenuFunction function){
    	// make_movie, my_favourite, my_work and history need a login and show the login prompt
    	// otherwise. Help and settings open activities; the other pages replace the front
    	// fragment.
    	switch (function) {
    	
		case page_make_movie:
			btnSearch.setVisibility(View.GONE);
			
	    	if(SyteLioApplication.getInstance().logined){
	    		// For a logged-in user the material picker is created with this activity.
	    		pickMaterialDialog = new PickMaterialDialog(MainActivity.this);
	    	}else{
	    		loginDialog  = new OneButtonDialog(MainActivity.this, getResources().getString(R.string.warning_login), getResources().getString(R.string.ok), 
	    				new View.OnClickListener() {
							public void onClick(View v) {
	    		    			enterLoginActivity();
							}
	    				});
	    		
	    	}
			break;
		case page_best_movie:
			
        	// Only this case checks btnSearch for null; the others use it directly.
        	if(btnSearch!=null)
        		btnSearch.setVisibility(View.VISIBLE);
			
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Go to page", "Best Movies", "");
			
        	BestFilmFragment bestFilmFragment = new BestFilmFragment();
			setFrontFragment(bestFilmFragment, "best film fragment");
			break;
		case page_my_favourite:
	    	if(!SyteLioApplication.getInstance().logined){
	    		loginDialog  = new OneButtonDialog(MainActivity.this, getResources().getString(R.string.warning_login), getResources().getString(R.string.ok), 
	    				new View.OnClickListener() {
							public void onClick(View v) {
	    		    			enterLoginActivity();
							}
	    				});
	    	}else{
	    		btnSearch.setVisibility(View.VISIBLE);
	    		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Go to page", "My Collection", "");
	    		MyFavouriteFragment myFavouriteFragment = new MyFavouriteFragment();
	        	setFrontFragment(myFavouriteFragment, "my favorite fragment");
	    	}
			break;
		case page_my_work:
			
	    	if(!SyteLioApplication.getInstance().logined){
	    		loginDialog  = new OneButtonDialog(MainActivity.this, getResources().getString(R.string.warning_login), getResources().getString(R.string.ok), 
	    				new View.OnClickListener() {
							public void onClick(View v) {
	    		    			enterLoginActivity();
							}
	    				});
	    	}else{
	    		btnSearch.setVisibility(View.VISIBLE);
	    		
	    		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Go to page", "My Movies", "");
	    		
		    	MyWorkFragment myWorkFragment = new MyWorkFragment();
			    setFrontFragment(myWorkFragment, "MyWorkFragment");
	    	}
		    	
			break;
		case page_history:
	    	if(!SyteLioApplication.getInstance().logined){
	    		loginDialog  = new OneButtonDialog(MainActivity.this, getResources().getString(R.string.warning_login), getResources().getString(R.string.ok), 
	    				new View.OnClickListener() {
							public void onClick(View v) {
	    		    			enterLoginActivity();
							}
	    				});
	    	}else{
	    		btnSearch.setVisibility(View.VISIBLE);
	    		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Go to page", "History", "");
	    		HistoryFragment historyFragment = new HistoryFragment();
	        	setFrontFragment(historyFragment, "history fragment");
	    	}
			break;
		case page_help:
			
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Go to page", "Help", "");
			Intent helpIntent = new Intent(MainActivity.this, HelpActivity.class);
			startActivity(helpIntent);
			break;
		case page_about_us:
			btnSearch.setVisibility(View.GONE);
			
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Go to page", "About us", "");
			
        	AboutUsFragment aboutUsFragment = new AboutUsFragment(type.AboutUs);
			setFrontFragment(aboutUsFragment, "about us fragment");
			break;
			
		case page_privacy:
			btnSearch.setVisibility(View.GONE);
			
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Go to page", "Privacy and Terms", "");
		
        	AboutUsFragment privacyFragment = new AboutUsFragment(type.PrivacyPolicy);
			setFrontFragment(privacyFragment, "privacy fragment");
			break;
			
		case page_setting:

			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Go to page", "Settings", "");
			Intent settingIntent = new Intent(MainActivity.this, SettingActivity.class);
			startActivity(settingIntent);
			break;
			
		case logout:
	    	// Both branches end by opening LoginActivity. When logged in, the logout request is
	    	// sent first, and the activity does not wait for its response.
	    	if(!SyteLioApplication.getInstance().logined){
					Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
					loginIntent.putExtra("type", "login");
					startActivity(loginIntent);			    		
	    	}else{
	    		logout();        	
					Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
					loginIntent.putExtra("type", "login");
					startActivity(loginIntent);
	    	}
			break;
		}
    }
    
    public void enterLoginActivity(){
		// Relies on loginDialog having been set by the prompt whose button called this.
		loginDialog.dismiss();
    	Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("type", "login");
		startActivity(intent);    			
    }
    
    /**
     * Maps a back-stack entry name back to a new page with the same tag. A null tag or "best film
     * fragment" shows best films, and any other unmatched tag does nothing. The about-us and
     * privacy pages also hide the search button.
     */
    public void refreshFontFragment(String tag){
    	Log.d("onResume","refreshFontFragment: tag=="+tag);

    	if("RecommendMaterialFragment".equals(tag))
			setFrontFragment(new RecommendMaterialFragment(), tag);
    	
    	else if("MyWorkFragment".equals(tag))
			setFrontFragment(new MyWorkFragment(), tag);
    	
    	else if("my favorite fragment".equals(tag))
			setFrontFragment(new MyFavouriteFragment(), tag);
    	
    	else if("history fragment".equals(tag))
			setFrontFragment(new HistoryFragment(), tag);
    	
    	else if("help fragment".equals(tag))
			setFrontFragment(new HelpFragment(), tag);
    	
    	else if("about us fragment".equals(tag)){
    		btnSearch.setVisibility(View.GONE);
			setFrontFragment(new AboutUsFragment(type.AboutUs), tag);
    	}
    	
    	else if("privacy fragment".equals(tag)){
    		btnSearch.setVisibility(View.GONE);
			setFrontFragment(new AboutUsFragment(type.PrivacyPolicy), tag);
    	}
    	
    	else if(tag==null||"best film fragment".equals(tag))
    		setFrontFragment(new BestFilmFragment(), "best film fragment");
    }

	/**
	 * Sends the stored token to the logout path. The loading view shown here is hidden in response
	 * or error.
	 */
	public void logout(){
		ArrayList<NetworkParam> params = new ArrayList<NetworkParam>();
    	params.add(new NetworkParam("token", SyteLioApplication.getInstance().accountToken));
    	
   		LoadingView.showLoading(MainActivity.this);
		NetworkSetting.sendRequest(params, NetworkSetting.PATH_LOGOUT, MainActivity.this, MainActivity.this);
	}

	@Override
	public void onClick(View v) {
	  if(v == btnMenu){
		  Log.d("txtTitle","btnMenu");
		  // In back mode, a tap restores the menu header, reloads the menu list and returns to
		  // best films instead of opening the menu.
		  if(("back").equals(btnMenu.getTag())){
			  btnMenu.setImageResource(R.drawable.menu);
			  btnMenu.setTag("menu");
			  btnSearch.setVisibility(View.VISIBLE);
			  leftMenuFragment.initListView();
			  refreshFontFragment(null);
		  }else{
			  getSlidingMenu().toggle();
		  }
	  }else if(v==btnSearch){
		  // The search button refreshes the page named by the top back-stack entry. Only the
		  // best-film, history, my-work and favourite pages react; other pages ignore it.
		  String tag = null;
		  FragmentManager fragmentManager = getSupportFragmentManager();
		  if(fragmentManager.getBackStackEntryCount()>0){
			  int count = fragmentManager.getBackStackEntryCount();
			  FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(count-1);
			  tag = backEntry.getName(); 
		  }
		  
		  if("best film fragment".equals(tag)){
			  BestFilmFragment fragment = (BestFilmFragment) fragmentManager.findFragmentByTag("best film fragment");
			  fragment.refresh();
		  }else if("history fragment".equals(tag)){
			  HistoryFragment fragment = (HistoryFragment) fragmentManager.findFragmentByTag("history fragment");
			  fragment.refresh();
		  }else if("MyWorkFragment".equals(tag)){
			  MyWorkFragment fragment = (MyWorkFragment) fragmentManager.findFragmentByTag("MyWorkFragment");
			  fragment.refresh();
		  }else if("my favorite fragment".equals(tag)){
			  MyFavouriteFragment fragment = (MyFavouriteFragment) fragmentManager.findFragmentByTag("my favorite fragment");
			  fragment.refresh();
		  }
		  
	  }else if(v==txtTitle){
		  Log.d("txtTitle","txtTitle");
		  // Tapping the title goes to best films and puts the header back in menu mode.
		  leftMenuClick(LeftMenuFunction.page_best_movie);		  
		  setSearchBtnValue();
	  }
	}

	@Override
	public void response(JSONObject json) {
		
		try {
			// A true success flag clears login data through CommonFunction; a false one shows a
			// toast. A JSON error is printed, and the finally block hides the loading view in
			// every case.
			if(json.getBoolean(JsonTag.Success)){				
				CommonFunction.refreshLogoutData(MainActivity.this);				
			}else{
				Toast.makeText(MainActivity.this, "Logout failed.", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			LoadingView.hideLoading();
		}

	}

	@Override
	public void error(String error) {
		// Only the loading view is hidden; no message is shown.
		LoadingView.hideLoading();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Both branches act on key release, and every event is still passed to super afterward.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_UP) {
			
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			// hide keyboard when the enter key is released
			if (imm.isActive() && getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

			}
		}else if(event.getKeyCode()== KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP){
			
			// close this activity when the back key is released
			Log.d("Tests", "dispatchKeyEvent: ");
			// Releasing Back finishes the activity directly, whatever the back stack holds.
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
    
}
