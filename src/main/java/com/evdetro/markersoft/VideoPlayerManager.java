/*
 * Plays one media address in a given VideoView. playVideo remembers the last loaded path in
 * current: asking for the same path again only resumes the view, while a new path goes through
 * getDataSource, which first copies network addresses into a temporary file. Play rewinds to 0
 * first, so replaying the current path starts over. Stop clears current, so the next Play loads
 * the source again. Construction immediately starts a fixed speech recording.
 */
package com.evdetro.markersoft;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.webkit.URLUtil;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoPlayerManager extends Activity {
    /**
     * Path last handed to the view; null after Stop.
     */
    private String current;
    private String playString;
    private VideoView mVideoView;
    private static final String TAG = "VideoViewDemo";
    
    public VideoPlayerManager(VideoView videoHolder)
    {
    	mVideoView=videoHolder;
    	Log.e(TAG, "constructor");
    	playString="http://www.forecast-portal.example/speech/forecast_26422_0.mp3";
    	
    	// Runs on the constructing thread, including the network copy in getDataSource, so
    	// construction blocks until the whole file is copied.
    	playVideo();
    }
    
    public void Stop()
    {
    	if(mVideoView!=null)
    	{
    		current=null;
    		mVideoView.stopPlayback();    		
    	}
    }
    
    public void Play(String mUrl)
    {
    	if(mVideoView!=null)
    	{
    		// Rewinding matters when mUrl equals current: playVideo then only calls start, which
    		// now begins from the start.
    		Reset();
    	}
    	playString=mUrl;
    	playVideo();    	
    }
    
    public void Pause()
    {
    	if(mVideoView!=null)
    	{
    		mVideoView.pause();
    		
    	}
    }
    
    public void Reset()
    {
    	if(mVideoView!=null)
    	{
    		mVideoView.seekTo(0);
    	}
    }

      
    private void playVideo() {
        try {
            String path = playString;
            Log.v(TAG, "path: " + path);
            // A null or empty path does nothing and leaves any playback untouched.
            if (path == null || path.length() == 0) {
                return;
            }

            if (path.equals(current) &&
                    mVideoView != null) {
                mVideoView.start();
                mVideoView.requestFocus();
                Log.e(TAG, " is current");
                return;
            } else {
                current = path;            	
            }
            
            mVideoView.setVideoPath(getDataSource(path));
            mVideoView.start();
            mVideoView.requestFocus();
        	Log.e(TAG, "starting focus");
        } catch (Exception e) {
            Log.e(TAG, "errorFuck: " + e.getMessage(), e);           
            
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }            
        }
    }

   
    // Network sources are first copied into a temporary file
    private String getDataSource(String path) throws IOException {
        // Local paths pass through unchanged; only network addresses are copied.
        if (!URLUtil.isNetworkUrl(path)) {
            return path;
            
        } else {
        	Log.e(TAG, "not urlutil");
            URL url = new URL(path);
            URLConnection cn = url.openConnection();
            cn.connect();
            InputStream stream = cn.getInputStream();
            if (stream == null)
                throw new RuntimeException("stream is null");
            File temp = File.createTempFile("mediaplayertmp", "tmp");
            // The copy is removed when the process exits, not after playback, so each new network
            // path adds another file.
            temp.deleteOnExit();
            String tempPath = temp.getAbsolutePath();
            FileOutputStream out = new FileOutputStream(temp);
            // Copies in 128-byte chunks until read reports end of stream (-1) or returns 0 bytes.
            byte buf[] = new byte[128];
            try {
                do {
                    int numread = stream.read(buf);
                    if (numread <= 0)
                        break;
                    out.write(buf, 0, numread);
                } while (true);
            } finally {
                out.close();
                try {
                    stream.close();
                } catch (IOException ex) {
                    
                }
            }
            return tempPath;
        }
    }

    
    /**
     * Stops and releases the player passed in.
     */
    public void onError(MediaPlayer mediaPlayer, int what, int extra) {
     
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            
        }
    }

    
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        
        Log.d(TAG, "onBufferingUpdate called --->   percent:" + percent + "");
    }

    
    public void onCompletion(MediaPlayer mediaPlayer) {
         
        Log.d(TAG, "onCompletion called");
        
    }

    
    public void onPrepared(MediaPlayer mediaplayer) {
        Log.d(TAG, "onPrepared called");
       
       
    }

   
    public boolean surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated called");
        
        return true;
    }

   
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        Log.d(TAG, "surfaceChanged called");
    }

   
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d(TAG, "surfaceDestroyed called");
    }
}
