/*
 * Shows the about page. Each of two logos opens a web address in the browser through ACTION_VIEW,
 * and a text view shows the version line.
 */
package com.evdetro.markersoft;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class aboutScreen extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_screen);
		View imgEvdeTro = findViewById(R.id.KorolkovLogo);
		// Each tap starts a new browser activity; this screen stays on the back stack.
		imgEvdeTro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					String url = "http://www.forecast-portal.example/";
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);	
				}
		});
		
		View imgMarker = findViewById(R.id.markerLogo);
		imgMarker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					String url = "http://www.app-studio.example/";
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);	
				}
		});
		TextView verView = (TextView) findViewById(R.id.textView1);
		// The version text is fixed here, not read from the package.
		verView.setText("Версия 1.8, © 2013");
	}
}
