/*
 * Holds the server endpoint URLs and sends form-encoded POST requests through the shared Volley
 * queue. Every PATH_ constant is PATH_DOMAIN plus a fixed path, and PATH_DOMAIN takes its host
 * from the sytelio.host system property, falling back to a default. sendRequest turns a list of
 * NetworkParam pairs into the POST body and parses each reply as a JSON object for the listener.
 * On a network error with an Activity context, it also offers a dialog whose positive button
 * resends the same request.
 */
package com.sytelio.network;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.sytelio.SyteLioApplication;
import com.sytelio.BuildConfig;
import com.sytelio.R;
import com.sytelio.customview.DialogHelper;
import com.sytelio.customview.DialogHelperInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSetting {
	
	
	/**
	 * Read once when the class initialises, so setting the sytelio.host property later leaves
	 * every URL below unchanged.
	 */
	public static final String PATH_DOMAIN = "https://" + System.getProperty("sytelio.host", "203.0.113.10") + "/";
	
	public static final String PATH_UPLOAD_FILM = PATH_DOMAIN + "index.php/api/UploadFilm";	
	public static final String PATH_UPDATE_FILM = PATH_DOMAIN + "index.php/api/UpdateFilm";	
	public static final String PATH_DELETE_FILM = PATH_DOMAIN + "index.php/api/DeleteFilm";	
	
	public static final String PATH_GET_FILM = PATH_DOMAIN + "index.php/api/GetFilm";	
	public static final String PATH_GET_BEST_FILM_LIST = PATH_DOMAIN + "index.php/api/GetBestFilmList";
	public static final String PATH_GET_SUGGESTED_CATEGORY_LIST = PATH_DOMAIN + "index.php/api/GetSuggestedCategoryList";
	public static final String PATH_GET_MATERIAL_LIST = PATH_DOMAIN + "index.php/api/GetMaterialList";
	public static final String PATH_GET_MATERIAL_DETAILS = PATH_DOMAIN + "index.php/api/GetMaterial";
	
	public static final String PATH_FAVOURITE_FILM = PATH_DOMAIN + "index.php/api/Favourite";
	public static final String PATH_LIKE_FILM = PATH_DOMAIN + "index.php/api/Like";	
	public static final String PATH_VIEW_FILM = PATH_DOMAIN + "index.php/api/View";
	
	public static final String PATH_GET_FAVOURITE_FILM_LIST = PATH_DOMAIN + "index.php/api/GetFavouriteFilmList";
	public static final String PATH_GET_USER_FILM_LIST = PATH_DOMAIN + "index.php/api/GetUserFilmList";
	public static final String PATH_GET_RECENT_VIEW_FILM_LIST = PATH_DOMAIN + "index.php/api/GetRecentViewFilmList";
	public static final String PATH_DETELE_RECENT_VIEW = PATH_DOMAIN + "index.php/api/DeleteRecentView";
	public static final String PATH_GET_TUTORIAL_LIST = PATH_DOMAIN + "index.php/api/getTutorialPage";

    public static final String PATH_LOGOUT = PATH_DOMAIN + "index.php/api/logout";
    public static final String PATH_FORGOT_PASSWORD = PATH_DOMAIN + "index.php/public/forgetPassword";
    public static final String loginURL = PATH_DOMAIN + "index.php/api/login";
    public static final String registrationURL = PATH_DOMAIN + "index.php/api/register";
	

	
	static final String PARAM_KEYWORD = "[[keyword]]";
	static final String PARAM_PAGE = "[[page]]";
	
	private static final String Domain = "http://203.0.113.10/index.php/";		
	private static final String DevDomain = "http://dev-server.example:8080/";
	private static final String UATDomain = "";
	private static final String StageDomain = "";
	
	private static final String DevPath = "sytelio/index.php/api/";
	private static final String UATPath = "";
	private static final String StagePath = "";
	
	/**
	 * Passed to Volley as the initial timeout with zero retries, so a request that gets no reply
	 * within 3000 ms goes to the error listener.
	 */
	public static final int MY_SOCKET_TIMEOUT_MS = 3000;
	
	
	/**
	 * Copied from the build configuration when the class loads.
	 */
	public static final boolean isChinaServer = BuildConfig.isChinaServer;
	
	
	/**
	 * Queues the request and returns at once; listener calls come later through Volley's response
	 * delivery, and a null listener is allowed.
	 */
	public static void sendRequest(final ArrayList<NetworkParam> data, final String url, final Context context , final NetworkResponseListener listener){
		
		try {
			RequestQueue queue = SyteLioApplication.getInstance()
					.getRequestQueue();
			StringRequest strRequest = new StringRequest(Request.Method.POST,
					url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
                            Log.v("result", response);
							VolleyLog.v("Response:%n %s", response);
							// With a null listener, a successful reply is only logged.
							if(listener!=null){
								JSONObject jsonResponse;
								try {
									// A body that is not a JSON object, such as a JSON array or
									// plain text, goes to error with the parse message instead of
									// to response.
									jsonResponse = new JSONObject(response);
									listener.response(jsonResponse);
						
								} catch (JSONException e) {		
									e.printStackTrace();
									listener.error(e.getMessage());
								}
							}
							
							
						}
					}, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // The listener hears of the failure first; the Volley error message may be
                    // null, so error can receive a null string.
                    if (listener != null) {
                        listener.error(error.getMessage());
                    }

                    // The dialog needs both a listener and an Activity context, so a null listener
                    // or a non-Activity context fails silently apart from nothing shown.
                    if (listener != null && context instanceof Activity) {
                        DialogHelper.showDialog(context, context.getString(R.string.error_network_title), context.getString(R.string.error_network_msg), context.getString(R.string.retry), context.getString(R.string.quit_app), false, new DialogHelperInterface() {
                            @Override
                            public void positiveAction() {
                                // Retry rebuilds the request from the same data, url, context and
                                // listener, so the listener gets a second round of callbacks, and
                                // each later failure shows the dialog again.
                                sendRequest(data, url, context, listener);
                            }

                            @Override
                            public void negativeAction() {

                            }
                        });
                    }
                }
            }) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();

					// Volley calls this when it builds the body; a key repeated in data keeps its
					// last value, since HashMap.put overwrites.
					for(int i=0;i<data.size();i++){
						NetworkParam param = data.get(i);
						params.put(param.key, param.value);
					}
					return params;
				}
			};
			strRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
		            0,
		            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			queue.add(strRequest);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while building or queuing the request ends the process through
			// System.exit(0) without calling the listener.
			System.exit(0);
		}
		
	}
		
}
