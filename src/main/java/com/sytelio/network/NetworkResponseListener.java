package com.sytelio.network;

import org.json.JSONObject;

public interface NetworkResponseListener {

    /**
     * Called when an error response is received.
     */
    void error(String error);

    /**
     * Called when a response is received.
     */
    void response(JSONObject result);

}
