package com.sytelio.network;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NetworkWorker {

	private NetworkManager.NetworkWorkerTask mAsyncTaskEx;
	private int TIMEOUT = 10000;
	private int packageSize = 10240;

	public NetworkWorker() {
	}

	public NetworkWorker(NetworkManager.NetworkWorkerTask asyncTaskEx) {
		mAsyncTaskEx = asyncTaskEx;
	}



	public NetworkJob addJob(NetworkJob networkJob) {
		// request method 1 is POST, anything else is GET
		if (networkJob.requestMethod == 1) {
			httpPost(networkJob);
		}else {
			httpGet(networkJob);
		}
		return networkJob;
	
	}

	/** A status of 300 or higher is an error: its body is not the answer, nor the file asked for. */
	private static HttpResponse checked(HttpResponse response) throws HttpResponseException {
		if (response.getStatusLine().getStatusCode() >= 300) {
			throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
		}
		return response;
	}

	private void httpGet(NetworkJob networkJob) {
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);			

			HttpClient client = new DefaultHttpClient(httpParameters);

			HttpGet httpGet = new HttpGet(networkJob.url);

			HttpResponse response = checked(client.execute(httpGet));			

			HttpEntity entity = response.getEntity();

			InputStream is = entity.getContent();

			byte bytes[] = new byte[packageSize];

			if (networkJob.isSaveFile) {
				BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(networkJob.saveFile, false));
				
				int count;
				int total = 0;

				while ((count = is.read(bytes, 0, bytes.length)) != -1) {
					total += count;
					int divisor = (int) (entity.getContentLength() / 100);
					if (divisor == 0) {
						divisor = total;
					}
					int progress = (total / divisor);
					
					stream.write(bytes, 0, count);
					stream.flush();
					networkJob.progress = progress;
					mAsyncTaskEx.updateProgress(networkJob);
				}
				stream.close();
				is.close();

			}else {
				int count = -1;
				ByteArrayOutputStream stream = new ByteArrayOutputStream();

				while ((count=is.read(bytes, 0, bytes.length)) != -1) {
					stream.write(bytes,0,count);
				}				
				networkJob.receiveData = stream.toByteArray();
				stream.close();
				is.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
			networkJob.errorException = e;
		}
	}

	private void httpPost(NetworkJob job) {
		try {

			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);			

			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost request = new HttpPost(job.url);
            request.setEntity(new UrlEncodedFormEntity(job.postParams, "utf-8"));

			HttpResponse response = checked(client.execute(request));
		    HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			byte bytes[] = new byte[packageSize];
			
			if (job.isSaveFile) {
				BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(job.saveFile, false));

				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				

				int count= 0;
				int total = 0;
				while ((count=is.read(bytes, 0, bytes.length)) != -1) {
					total += count;
					int divisor = (int) (entity.getContentLength() / 100);
					if (divisor == 0) {
						divisor = total;
					}
					int progress = (total / divisor);
					outstream.write(bytes, 0, count);
					stream.write(bytes, 0, count);
					stream.flush();
					job.progress = progress;
					mAsyncTaskEx.updateProgress(job);
				}				
				job.receiveData = outstream.toByteArray();
				outstream.close();
				stream.close();
				is.close();
			}else {
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				int count= 0;
				while ((count=is.read(bytes, 0, bytes.length)) != -1) {
					outstream.write(bytes,0,count);
				}				
				job.receiveData = outstream.toByteArray();
				outstream.close();	
				is.close();
			}				
		} catch (Exception e) {
			e.printStackTrace();
			job.errorException = e;
		}
	}

}
