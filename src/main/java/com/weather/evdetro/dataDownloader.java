/*
 * Downloads forecast XML over HTTP, parses it with a SAX handler and caches the parsed result for
 * each label. Callers pass either a station label, fetched as baseUrl + label + ".xml", or, when
 * coords is true, a "lat;lon" label that becomes a geo query. Each request carries basic-auth
 * credentials whose password follows the UTC date and is computed by getPassName at request time.
 * The map is shared state: hasInfoForXML reads it, removeMapForXML evicts an entry so the next
 * download fetches again, and both download methods return a cached entry without touching the
 * network.
 */
package com.weather.evdetro;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class dataDownloader {
	/**
	 * Cache from label to parsed result; only complete parses are stored, so a label that failed
	 * is fetched again on the next call.
	 */
	public Map<String, WeatherXmlParsing> map = new HashMap();
	String baseUrl = "http://userdata.forecast.example/xmlc13/";
	/**
	 * Indexed by zero-based month, 0 to 11, in getPassName.
	 */
	String[] monthKey = { "MONTH_KEY_01", "MONTH_KEY_02", "MONTH_KEY_03", "MONTH_KEY_04", "MONTH_KEY_05",
	"MONTH_KEY_06", "MONTH_KEY_07", "MONTH_KEY_08", "MONTH_KEY_09", "MONTH_KEY_10", "MONTH_KEY_11", "MONTH_KEY_12" };
	/**
	 * Indexed by zero-based day of month, 0 to 30.
	 */
	String[] dayKey = { "DAY_KEY_01", "DAY_KEY_02", "DAY_KEY_03", "DAY_KEY_04", "DAY_KEY_05", "DAY_KEY_06",
	"DAY_KEY_07", "DAY_KEY_08", "DAY_KEY_09", "DAY_KEY_10", "DAY_KEY_11", "DAY_KEY_12",
	"DAY_KEY_13", "DAY_KEY_14", "DAY_KEY_15", "DAY_KEY_16", "DAY_KEY_17", "DAY_KEY_18",
	"DAY_KEY_19", "DAY_KEY_20", "DAY_KEY_21", "DAY_KEY_22", "DAY_KEY_23", "DAY_KEY_24",
	"DAY_KEY_25", "DAY_KEY_26", "DAY_KEY_27", "DAY_KEY_28", "DAY_KEY_29", "DAY_KEY_30",
	"DAY_KEY_31" };
	// Password for the current UTC date, built from the month and day keys.
	private String getPassName() {

		// The formatter is pinned to UTC, so the password changes at UTC midnight, not local
		// midnight.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String curentDateandTime = sdf.format(new Date());
		int month = 0;
		int day = 0;

		// For a formatted date whose month part is 03 and day part is 05, month becomes 2 and day
		// becomes 4, which picks the third month key and the fifth day key.
		String[] parts = curentDateandTime.split("-");
		if (parts.length > 0) {
			month = Integer.parseInt(parts[1]) - 1;
			day = Integer.parseInt(parts[2]) - 1;
		}
		String toReturn = "met" + monthKey[month] + "v" + dayKey[day];
		return toReturn;
	}
	/**
	 * True only when a parsed result is already cached for the label; this never starts a
	 * download.
	 */
	public boolean hasInfoForXML (String xmlLabel){
		WeatherXmlParsing wpTemp = null;
		wpTemp = map.get(xmlLabel);
		if(wpTemp != null){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Evicting the entry makes the next download call for this label go to the network.
	 */
	public void removeMapForXML(String xmlLabel) {
		map.remove(xmlLabel);
	}
	/**
	 * Follows the same fetch, parse and cache steps as downloadXML, with step logging; any
	 * exception during download or parse returns null and leaves the cache unchanged, while a
	 * cache hit returns at once.
	 */
	public WeatherXmlParsing downloadCordsXML(String xmlLabel, boolean coords) {
		WeatherXmlParsing wpTemp = null;
		WeatherXmlParsing wp = null;
		Log.d("SEA", "DD 1");
		wpTemp = map.get(xmlLabel);
		if (wpTemp == null) {
			
			Log.d("SEA", "DD 2"+xmlLabel);
			try {
				HttpClient client = new DefaultHttpClient();
				URI wb = null;
				if(!coords){
					wb = new URI(baseUrl + xmlLabel + ".xml");
				}else{
					// The label is "latitude;longitude", so "55.75;37.62" gives fi=55.75 and
					// la=37.62.
					String[] parts = xmlLabel.split(";");
					if (parts.length > 0) {
						String mUrl = "http://userdata.forecast.example/usergeo/?fi="+parts[0]+"&la="+parts[1];
						wb = new URI(mUrl);
					}
				}
				// The credentials that follow apply to any host and port, and the password is
				// recomputed for every request so it tracks the current UTC date.
				HttpPost request = new HttpPost(wb);
				((AbstractHttpClient) client).getCredentialsProvider()
						.setCredentials(
							new AuthScope(null, AuthScope.ANY_PORT),
							new UsernamePasswordCredentials("iphone",
								getPassName()));
				HttpResponse resp = client.execute(request);
				// The body is decoded as windows-1251 here, and the parser later receives
				// characters rather than bytes, so any encoding declaration inside the XML has no
				// effect.
				BufferedReader in;
				in = new BufferedReader(new InputStreamReader(resp.getEntity()
						.getContent(), "windows-1251"));

				String inputLine;
				StringBuffer mBuff = new StringBuffer();
				String nl = System.getProperty("line.separator");
				Log.d("SEA", "DD 3_"+in);
                        
                        Log.d("SEA", "DD 3+");
				// Each line is appended with the platform line separator, so only the line endings
				// can differ from the received text.
				while ((inputLine = in.readLine()) != null) {
					Log.d("SEA", "DD 3_0");
					mBuff.append(inputLine + nl);
				}
                        Log.d("SEA", "DD 3_1");
				in.close();
				Log.d("SEA", "DD 3_4");
				SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
                        Log.d("SEA", "DD 3_5");
                  XMLReader xr = sp.getXMLReader();
                  // The handler gathers data as SAX events arrive and becomes the cached value
                  // only once parsing has finished.
                  wp = new WeatherXmlParsing();
                  xr.setContentHandler(wp);
                  // External entities resolve to nothing.
                  xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                  Log.d("SEA", "DD 3_6");   
                  InputSource inSorce = new InputSource();
                  Log.d("SEA", "DD 4");
                  Log.d("SEA", "DD 4.1 "+xmlLabel);
                  Log.d("SEA", "DD 4.3 "+xmlLabel);
                  Log.d("SEA", "DD 4.4 "+xmlLabel);
					inSorce.setCharacterStream(new StringReader(mBuff.toString()));
                        Log.d("SEA", "DD 4.5");
                  xr.parse(inSorce);                                             
                  Log.d("SEA", "DD 4.6");
					// The result is stored only after a full parse, so a partly filled handler is
					// never cached.
					map.put(xmlLabel, wp);
                  Log.d("SEA", "DD 4.7");
                  
			}
			catch (Exception e) {
				Log.v("SEA", "downloading or parsing" + e.toString());
				return null;
			}
			Log.d("SEA", "DD 5" );
			wpTemp = wp;
		}
		return wpTemp;
	}
	/**
	 * Same steps as downloadCordsXML with less logging, but here an exception is only logged and
	 * wp is still returned; wp is null when the failure happened before the handler was created,
	 * and nothing is cached in either case.
	 */
	public WeatherXmlParsing downloadXML(String xmlLabel, boolean coords) {
		WeatherXmlParsing wpTemp = null;
		WeatherXmlParsing wp = null;
		wpTemp = map.get(xmlLabel);
		if (wpTemp == null) {
			try {
				HttpClient client = new DefaultHttpClient();
				URI wb = null;
				if(!coords){
					wb = new URI(baseUrl + xmlLabel + ".xml");
				}else{
					String[] parts = xmlLabel.split(";");
					if (parts.length > 0) {
						String mUrl = "http://userdata.forecast.example/usergeo/?fi="+parts[0]+"&la="+parts[1];
						wb = new URI(mUrl);
					}
				}
				HttpPost request = new HttpPost(wb);
				((AbstractHttpClient) client).getCredentialsProvider()
						.setCredentials(
							new AuthScope(null, AuthScope.ANY_PORT),
							new UsernamePasswordCredentials("iphone",
								getPassName()));
				HttpResponse resp = client.execute(request);
				BufferedReader in;
				in = new BufferedReader(new InputStreamReader(resp.getEntity()
						.getContent(), "windows-1251"));
				String inputLine;
				StringBuffer mBuff = new StringBuffer();
				String nl = System.getProperty("line.separator");
				Log.d("SEA", "DD 3" );
				while ((inputLine = in.readLine()) != null) {
					mBuff.append(inputLine + nl);
				}
				in.close();
                  XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                  wp = new WeatherXmlParsing();
                  xr.setContentHandler(wp);                        
                  // External entities resolve to nothing.
                  xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                  InputSource inSorce = new InputSource();
                  Log.d("SEA", "DD 4" );
                  Log.d("SEA", "DD 4.1" );
                  inSorce.setCharacterStream(new StringReader(mBuff.toString()));
                  xr.parse(inSorce);                                             
                  Log.d("SEA", "DD 4.2" );
				map.put(xmlLabel, wp);
                  Log.d("SEA", "DD 4.3" );
			}
			catch (Exception e) {
				Log.v("SEA", "downloading or parsing" + e.toString());
			}
			Log.d("SEA", "DD 5" );
			wpTemp = wp;
		}
		return wpTemp;
	}
}
