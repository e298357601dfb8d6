package com.sytelio.tool;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.sprylab.android.widget.TextureVideoView;

public class ChildPlayAsync extends AsyncTask<Void, Integer, Void>
{
	
	private final TextureVideoView videoView;
	private final ProgressBar progressBar;
	private long duration;
	private final int sleepTime = 500, delayTime = 100;
	
	/**
	 * duration must be in milliseconds, like sleepTime, for the percentages to come out right.
	 */
	public ChildPlayAsync(final TextureVideoView videoView, final ProgressBar progressBar, long duration)
	{
		this.videoView = videoView;
		this.progressBar = progressBar;
		this.duration = duration;
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		videoView.start();
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		this.publishProgress(0);
		// Waits in 100 ms steps until playback starts (starting the sound lags a little), for at
		// most duration; a video that failed to load reports -1 and is not waited for.
		int waited = 0;
		do{
		try{
			Thread.sleep(delayTime);
		}catch(final InterruptedException e){
			e.printStackTrace();
		}
		}while(!videoView.isPlaying() && (waited += delayTime) < duration);
		int i = 0;
		// Publishes a percentage every 500 ms. For example, duration 2000 gives 0, 25, 50, 75, and
		// the loop ends once i*500 reaches 2000.
		do{
			try{
				int elapsed = i*sleepTime;
				this.publishProgress((int)(elapsed*100/duration));
				if(elapsed > duration)
					break;
				i++;
			}catch(Exception e){}
			try{
				Thread.sleep(sleepTime);
			}catch(final InterruptedException e){
				e.printStackTrace();
			}
		}while(i*sleepTime < duration);
		// The final update fills the bar.
		this.publishProgress(100);
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		super.onProgressUpdate(values);
		System.out.println(values[0]);
		progressBar.setProgress(values[0]);
	}
	
	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		this.videoView.pause(); 
	}
	
}
