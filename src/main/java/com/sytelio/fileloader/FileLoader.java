/*
 * Downloads a URL to a local file through the shared NetworkManager queue and reports back through
 * FileLoaderInterface. download() builds a NetworkJob that saves to saveFilename and routes the
 * job's callbacks to this object. When the job completes, the file is either unzipped into the
 * app's files directory or read fully into resultData by a background AsyncTask. Progress, success
 * and failure reach the listener only while fileLoaderInterface is non-null. Set url,
 * saveFilename, needToUnzip and, for unzipping, context before calling download().
 */
package com.sytelio.fileloader;

import android.content.Context;
import android.os.AsyncTask;

import com.sytelio.network.NetworkAdvInterface;
import com.sytelio.network.NetworkJob;
import com.sytelio.network.NetworkManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

public class FileLoader implements NetworkAdvInterface{
	
   ///////////////////////////////////////////////////////
	//Interface
	//////////////////////////////////////////////////////
	public FileLoaderInterface fileLoaderInterface = null;

	
	//////////////////////////////////////////////////////////
	//member variables
	//////////////////////////////////////////////////////////
	  public String url;
	  public String filePath;
	  public String saveFilename;
	  /**
	   * This is filled only on the path without unzipping, and holds every byte of the downloaded
	   * file.
	   */
	  public byte[] resultData;
	  public Object userObject;
	  public boolean needToUnzip;
	  public Context context;
	  
	  /**
	   * download() sets this to the loader itself, and the completion callbacks hand it to the
	   * listener. It stays null until download() has run.
	   */
	  public FileLoader fileLoader;
	
	  public void download() {
		    NetworkJob job = new NetworkJob();
		    job.networkInterface = this;
		    job.url = this.url;
		    job.requestMethod = 0;
		    
		    // filePath mirrors saveFilename so that getModifiedDate and the completion handlers
		    // find the saved file.
		    filePath = saveFilename;
		    File file = new File(filePath);
		    job.isSaveFile = true;
		    job.saveFile = file;
		    this.fileLoader = this;
		    NetworkManager.getInstance().addJob(job);
		  }
	  
	  public void cancel(){
		  // This only drops the listener. The queued job keeps running and may still write the
		  // file.
		  this.fileLoaderInterface = null;
	  }
	  
	  
	  /**
	   * Returns null when the file does not exist, for example before the first download has saved
	   * it.
	   */
	  public Date getModifiedDate(){
		    Date date = null;
		    File file = new File(filePath);
		    if (file.exists()) {
		      date = new Date(file.lastModified());
		    }
		    return date;
		  }
	  
		//////////////////////////////////////////////////////////
		//Delegate methods from NetworkJob
		//////////////////////////////////////////////////////////
	  
	  
	  
		  public void didProgressNetworkJob(NetworkJob job) {
		    if (fileLoaderInterface != null) {
		      fileLoaderInterface.downloadProgress(job.progress);
		    }
		  }

		  public void didCompleteNetworkJob(NetworkJob job) {
		    if (needToUnzip){
		    	File file = new File(filePath);
		    	FileZip fileZip = new FileZip(context);
		    	// UnZip returns null on an I/O error or when it extracts no entry. Either case is
		    	// reported through the same failure path as a network error.
		    	if (fileZip.UnZip(file) == null) {
		    		didFailNetworkJob(job);
		    	} else if (fileLoaderInterface != null) {
			        fileLoaderInterface.didCompleteFileLoader(fileLoader);
			      }
		    }else{
		    	 File file = new File(filePath);
		    	 // The file is read off the UI thread. onPostExecute then calls the listener on
		    	 // the UI thread.
		    	 new ReadFileTask().execute(file);
			    }
		  }

		  public void didFailNetworkJob(NetworkJob job) {
		    if (fileLoaderInterface != null) {
		      fileLoaderInterface.didFailFileLoader(this);
		    }
		  } 
	  
		  private class ReadFileTask extends AsyncTask<File,Integer,byte[]>{
		        @Override
		        protected void onPostExecute(byte[] result) {
		            // A missing file and an empty file both arrive here as null or zero length,
		            // and both are reported as a failure.
		            if(result != null && result.length > 0)
		            {
		                //Set the result data to the calling object
		            	 fileLoader.resultData = result;
		            	if(fileLoaderInterface != null)
		            		fileLoaderInterface.didCompleteFileLoader(fileLoader);
		            }
		            else if(fileLoaderInterface != null)
		                //Report that an error has occured
		            	fileLoaderInterface.didFailFileLoader(fileLoader);
		           return ;
		        }

		        @Override
		        protected byte[] doInBackground(File... params) {
		            BufferedInputStream reader = null;
		            byte[] result = null;

		            //Get the filepath and filename
		            File file = params[0];
		            //Start reading the file
		            byte[] buff = new byte[10240];
		            int read = 0;
		            ByteArrayOutputStream content = new ByteArrayOutputStream();

		            try
		            {
		                // When the file is missing, result stays null and onPostExecute reports a
		                // failure.
		                if(file.exists())
		                {
		                    reader = new BufferedInputStream(new FileInputStream(file));
		                    
		                    //Read the file to the end
		                    while((read = reader.read(buff, 0, buff.length)) != -1)
		                    {
		                        content.write(buff, 0, read);
		                    }
		                    result = content.toByteArray();
		                }
		            } catch(IOException e)
		            {
		                e.printStackTrace();
		            } finally{
		                if(reader != null)
		                {
		                    try {
		                        reader.close();
		                    } catch (IOException e) {
		                        e.printStackTrace();
		                        // A failed close counts as a failed read
		                        result = null;
		                    }
		                }
		            }
					return result;
		        }

				@Override
				protected void onProgressUpdate(Integer... values) {
					
				}
		  }
}
