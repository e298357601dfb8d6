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
	private boolean isPause = true;
	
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
		// Runs on the UI thread and blocks it in 100 ms steps until playback starts.
		do{
		try{
			Thread.sleep(delayTime);
		}catch(final InterruptedException e){
			e.printStackTrace();
		}
		}while(!videoView.isPlaying());//保证音频和视频的同步（启动音频有点延迟）
		isPause = false;//这个开关让doInBackground开始工作
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		this.publishProgress(0);
		do{
		try{
			Thread.sleep(delayTime);
		}catch(final InterruptedException e){
			e.printStackTrace();
		}
		}while(isPause);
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
		// The final update sets the bar to 1, not 100.
		this.publishProgress(1);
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
