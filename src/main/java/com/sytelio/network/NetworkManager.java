/*
 * Runs each NetworkJob on its own AsyncTaskEx. The background step hands the job to a
 * NetworkWorker built around that task, which fills in the job's result or its errorException.
 * Progress from the worker travels through updateProgress and publishProgress to onProgressUpdate.
 * When the task ends, errorException alone decides whether the job's networkInterface hears of
 * completion or failure.
 */
package com.sytelio.network;

import com.commonsware.cwac.task.AsyncTaskEx;

public class NetworkManager {
	
	
	public static NetworkManager networkManager;

	public static NetworkManager getInstance() {
		if (networkManager == null) {
			networkManager = new NetworkManager();
		}
		return networkManager;
	}
	
	public static int CONNECTION_FAIL = 0;
	public static int CONNECTION_FAIL_404 = 404;
	public static int CONNECTION_SUCCESS = 1;
	public static int CONNECTION_XML_ERROR = 2;


	
	public void addJob(NetworkJob networkJob) {
		NetworkWorkerTask workerTask = new NetworkWorkerTask();
		workerTask.execute(networkJob);		
	}

	public class NetworkWorkerTask extends AsyncTaskEx<Object, NetworkJob, NetworkJob> {

		@Override
		protected NetworkJob doInBackground(Object... params) {
			NetworkJob networkJob = (NetworkJob) params[0];
			NetworkWorker networkWorker = new NetworkWorker(this);
			networkJob = networkWorker.addJob(networkJob);
			return networkJob;		

		}

		public void updateProgress(NetworkJob networkJob) {
			publishProgress(networkJob);
		}


		@Override
		protected void onProgressUpdate(NetworkJob... values) {
			super.onProgressUpdate(values);
			NetworkJob networkJob = values[0];
			
			if (networkJob != null) {
				// A job with showProgress set must carry a NetworkAdvInterface, or this cast
				// throws ClassCastException.
				if (networkJob.showProgress) {
					((NetworkAdvInterface)networkJob.networkInterface).didProgressNetworkJob(networkJob);
				}
			}			
		}


		@Override
		protected void onPostExecute(NetworkJob networkJob) {
			// A null errorException counts as success even when receiveData is empty; with no
			// networkInterface the result is dropped either way.
			if (networkJob.errorException == null) {
				// success	
				if (networkJob.networkInterface != null) {
					networkJob.networkInterface.didCompleteNetworkJob(networkJob);
				}
			}else {
				if (networkJob.networkInterface != null) {
					networkJob.networkInterface.didFailNetworkJob(networkJob);
				}
			}
		}
	}
}
