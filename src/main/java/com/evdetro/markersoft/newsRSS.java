/*
 * Downloads the news feed with an HTTP POST to baseUrl, reads the whole body as windows-1251 text
 * into one buffer, then parses it with SAX into a newsRssParser kept in wp. Callers call loadNews
 * and then read wp. A failure before reading leaves wp as it was (null for a new instance); a
 * failure while reading or parsing sets it to null.
 */
package com.evdetro.markersoft;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class newsRSS 
{
	public void loadNews()
	{
		BufferedReader in;
	  	try 
	  	{
	  		HttpClient client = new DefaultHttpClient();
	  		URI uri= new URI(baseUrl);
	  		HttpPost request = new  HttpPost(uri);
	  		// Any failure to connect or to get the body returns early without touching wp.
	  		HttpResponse resp =client.execute(request);	  		
	  		in  = new BufferedReader(new InputStreamReader(resp.getEntity().getContent(), "windows-1251"));
	  	    
	  	}
	  	catch(Exception e)
	  	{
	  		return;
	  	}
	  	
	  	String inputLine;	  	
	  	try
	  	{
	  		StringBuffer mBuff = new StringBuffer ();	    
	  		String nl = System.getProperty("line.separator");
	  		
	  		// Every line is logged, then rejoined with the platform line separator before parsing.
	  		while((inputLine = in.readLine())!=null)
	  		{
	  			Log.i("test", inputLine);
	  			mBuff.append(inputLine + nl ); 
	  		}
	  		
	  		in.close();	  		
	  		SAXParserFactory spf = SAXParserFactory.newInstance();
    	    SAXParser sp = spf.newSAXParser();
    	    
    	    XMLReader xr = sp.getXMLReader();;
    	    try
    	    {
    	    	// External entity loading is switched off before any parsing.
    	    	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	    	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	    }
    	    catch (Exception e)
    	    {
    	    	// the parser does not support switching these features
    	    }
    	    // A new parser replaces any earlier result, and the callbacks during parse fill it.
    	    wp = new newsRssParser();
    	    
    	    xr.setContentHandler(wp);
    	    InputSource inputSource = new InputSource();
    	    inputSource.setCharacterStream(new StringReader(mBuff.toString()));
    	    xr.parse(inputSource);
		
	  	}
	  	catch (Exception e)
	  	{
	  		// A feed that fails partway is no feed: the caller reports the error.
	  		Log.e("newsRSS", "news not loaded", e);
	  		wp = null;
	  		try
	  		{
	  			in.close();
	  		}
	  		catch (IOException ce)
	  		{
	  		}
	  	}		
	
	}
	
	String baseUrl ="http://www.forecast-portal.example/news/export/fullfeed.xml";
	newsRssParser wp=null;
}
