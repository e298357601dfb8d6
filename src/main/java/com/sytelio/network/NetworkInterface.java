/*
 * Callbacks NetworkManager calls once a job ends: completion when the job has no errorException,
 * failure otherwise.
 */
package com.sytelio.network;

public interface NetworkInterface {
	
	public void didCompleteNetworkJob(NetworkJob job);	
	public void didFailNetworkJob(NetworkJob job);

}
