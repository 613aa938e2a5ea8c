package com.weather.evdetro;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that loads helvet.ttf from the assets in every constructor and applies it. Each new
 * instance overwrites the static TYPEFACE.
 */
public class helv_font extends TextView{

	public static Typeface TYPEFACE = null;
 	public helv_font(Context context) {
 		super(context);
 		TYPEFACE = Typeface.createFromAsset(context.getAssets(), "helvet.ttf");
 		this.setTypeface(TYPEFACE);
 		}
 		 
 		public helv_font(Context context, AttributeSet attrs) {
 		super(context, attrs);
 		TYPEFACE = Typeface.createFromAsset(context.getAssets(), "helvet.ttf");
 		this.setTypeface(TYPEFACE);
 		}
 		 
 		public helv_font(Context context, AttributeSet attrs, int defStyle) {
 		super(context, attrs, defStyle);
 		TYPEFACE = Typeface.createFromAsset(context.getAssets(), "helvet.ttf");
 		this.setTypeface(TYPEFACE);
 		}
 		

}
