/*
 * Shows a news feed as a list and, on a tap, flips to a detail page for that item. loadData
 * fetches the feed with newsRSS on a worker thread and posts the result to the UI thread, where it
 * replaces the adapter's list. A tapped item's description, title and date show at once, while its
 * enclosure image is fetched on another worker. isLoading is shared by both loads, so an image
 * fetch starts only when no load is running. The progress dialog is shown on the window of
 * EvdetroActivity.mainActivity, not on this one.
 */
package com.evdetro.markersoft;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class newsMain extends ListActivity{
	
	ViewFlipper MyViewFlipper;
	newsMain me;
	
	private Handler delayedCaller=new Handler();
	private TextView date;
	TextView titleText;
	
	
	List<rssField> rssItems = new ArrayList<rssField>();
	ArrayAdapter<rssField> adapter;
	ProgressDialog dialog=null;
	/**
	 * True from the start of a load until its worker finishes; onListItemClick skips the image
	 * fetch while it is set.
	 */
	public boolean isLoading=false;
	ImageView image;
		
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The loading dialog belongs to the main activity's window: it goes with this screen.
		if(dialog!=null)
			dialog.dismiss();
	}
	
	private void loadData()
	{
		    
		// Shown before the thread starts, so both result paths of loadNewsThread dismiss it.
		dialog = ProgressDialog.show(EvdetroActivity.
				mainActivity, "",
                "Загрузка. Пожалуйста подождите", true);
		isLoading=true;
		new Thread(loadNewsThread).start();
		
		if(isLoading)
			{
			}
	}
	 
	private boolean shouldLoad=false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_main);
		
		MyViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		me = this;
		adapter = new rssListAdapter(this, rssItems);
		setListAdapter(adapter);
		loadData();
		
		mWeb = (WebView) findViewById(R.id.newsText);
		 image = (ImageView) findViewById(R.id.DetailImage);
		titleText = (TextView) findViewById(R.id.newsTitle);
		date =  (TextView) findViewById(R.id.newsDate);
		
		Button back = (Button) findViewById(R.id.BackNews);
		 back.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {				
				MyViewFlipper.showPrevious();			
			}
		});
		 
		 Button toSite = (Button) findViewById(R.id.ToWeb);
		 toSite.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {				
				   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
	                startActivity(browserIntent);
				 				
			}
		});
	}
	
		Runnable  turnDialogOn = new Runnable()
		{
			public void run()
			{
				dialog = ProgressDialog.show(EvdetroActivity.mainActivity
						, "", "Загрузка. Пожалуйста подождите", true);
			}
		};
		
		
		Runnable turnDialogOff= new Runnable()
		{
			public void run()
			{
				dialog.dismiss();
			}
		};
			
		/**
		 * Created on the UI thread with the activity, so runnables posted from loadNewsThread run
		 * there.
		 */
		private Handler handler = new Handler();
		private Runnable loadNewsThread= new Runnable()
		{
			public void run()
			{
				// Network access and parsing run here, off the UI thread.
				final newsRSS news = new newsRSS();
				news.loadNews();				
				// A failed download (wp null) and an empty feed both take the error path.
				if(news.wp!=null && news.wp.rssItems.size()>0)
				{
					handler.post( new Runnable ()
					{
						public void run()
						{
							// The list behind the adapter changes on the UI thread, with its notify.
							rssItems.clear();
							rssItems.addAll(news.wp.rssItems);
							adapter.notifyDataSetChanged();								
							dialog.dismiss();
						}
					}
					);
					
				}
				else
					handler.post( new Runnable ()
					{
						public void run()
						{
							// The toast uses the context of citiesMain.me, so that instance must
							// already be set.
							Toast.makeText(citiesMain.me.getBaseContext(), 
									"Произошла ошибка", 2).show();	
							dialog.dismiss();
							}
					}
					);
				// Cleared as soon as the worker ends, possibly before the posted update has run.
				isLoading=false;				
			}
		};	
	
		
	/**
	 * Read by loadImageThread when it runs, so it names the item tapped last.
	 */
	public int newsposition=0;
	WebView mWeb;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		
		newsposition=position;
		rssField item =rssItems.get(newsposition);
		Log.i("test", "item date: " + item.date);
		MyViewFlipper.showNext();
		mWeb.setBackgroundColor(Color.TRANSPARENT);
		StringBuffer mBuff = new StringBuffer();
        // The description is inserted as raw HTML and shown in white on a transparent background,
        // so it sits over the layout.
        mBuff.append("<html><head><body  text=\"#FFFFFF\" style=\"background-color: transparent;  font-size:14px\">");
        mBuff.append(item.description);
        mBuff.append("</body></html>");   

        String summary = mBuff.toString();
       
        mWeb.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);

		titleText.setText(item.title);
		// siteUrl is set only here, so the ToWeb button opens the item opened last.
		siteUrl=item.linkUrl;
		
		// Drop the time zone offset from the date
		if(item.date.contains("+"))
			item.date=item.date.substring(0,item.date.indexOf("+")) ;			

		// The trimming above rewrites item.date in the shared list, so later taps find it already
		// cut at the first '+'.
		date.setText(item.date);
		
		// While another load runs, no image is fetched, and the view keeps its previous picture
		// and visibility.
		if(!isLoading)
		{
			isLoading=true;			
			new Thread(loadImageThread).start();
			isLoading=true;
		}		
	}
	
	private Runnable loadImageThread= new Runnable()
	{
		public void run()
		{
			rssField item =rssItems.get(newsposition);
			final Bitmap bitmap;
			boolean success=true;
			try 
			{
				// Any URL or read failure sets success to false, and the image view is then
				// hidden.
				URL mUrl = new URL(item.enclosure);
				InputStream in=mUrl.openStream();
				bitmap=BitmapFactory.decodeStream(in,null,null);
				in.close();
				runOnUiThread (new Runnable()
				{
					@Override
					public void run()
					{
						image.setImageBitmap(bitmap);				
					}
				}
				);
				
			}
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
				success=false;
				
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				success=false;
			}
			
			// Views may only be touched on the UI thread, so the rest runs there.
			final boolean loaded=success;
			runOnUiThread(new Runnable()
			{
			public void run()
			{
			if(!loaded)
				{
					image.setVisibility(View.GONE);
				}
				else
				{
					image.setVisibility(View.VISIBLE);
				}
				
				ScrollView scroll = (ScrollView)findViewById(R.id.newsScroller);
				// Scrolls back to the top for each opened item; ScrollView clamps the negative
				// offset to 0.
				scroll.scrollTo(0, -50);
				// Cleared on the UI thread after the views are updated, so the next tap can start
				// a fetch.
				isLoading=false;
			}
			});
		}
	};
	
	String siteUrl;
	Timer timer;
	
}
