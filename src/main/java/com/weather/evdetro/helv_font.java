package com.weather.evdetro;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that loads helvet.ttf from the assets in every constructor and applies it. Each new
 * instance overwrites the static FONT_NAME.
 */
public class helv_font extends TextView{

	public static Typeface FONT_NAME = null;
 	public helv_font(Context context) {
 		super(context);
 		FONT_NAME = Typeface.createFromAsset(context.getAssets(), "helvet.ttf");
 		this.setTypeface(FONT_NAME);
 		}
 		 
 		public helv_font(Context context, AttributeSet attrs) {
 		super(context, attrs);
 		FONT_NAME = Typeface.createFromAsset(context.getAssets(), "helvet.ttf");
 		this.setTypeface(FONT_NAME);
 		}
 		 
 		public helv_font(Context context, AttributeSet attrs, int defStyle) {
 		super(context, attrs, defStyle);
 		FONT_NAME = Typeface.createFromAsset(context.getAssets(), "helvet.ttf");
 		this.setTypeface(FONT_NAME);
 		}
 		

}
