package com.sytelio.network;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * One request run by NetworkManager through NetworkWorker. errorException stays null on success.
 */
public class NetworkJob {
	public NetworkInterface networkInterface;
	public String url;
	// 1 is POST, anything else is GET
	public int requestMethod;
	public List<NameValuePair> postParams;
	public boolean isSaveFile;
	public File saveFile;
	public boolean showProgress;
	public int progress;
	public byte[] receiveData;
	public Exception errorException;
}
