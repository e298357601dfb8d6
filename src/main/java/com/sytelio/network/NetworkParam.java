package com.sytelio.network;

/**
 * One form field of a request sent by NetworkSetting.sendRequest.
 */
public class NetworkParam {
	public String key;
	public String value;

	public NetworkParam(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
