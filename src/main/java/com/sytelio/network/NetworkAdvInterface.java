/*
 * Adds a progress callback to NetworkInterface; NetworkManager casts to it for jobs with
 * showProgress set.
 */
package com.sytelio.network;

public interface NetworkAdvInterface extends NetworkInterface {

	public void didProgressNetworkJob(NetworkJob job);
}
