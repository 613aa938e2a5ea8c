/*
 * Wraps one SQLite file holding a cities table and a favorites table. Callers fill cities once
 * with createDataBase and then search by name prefix or ask for the nearest city to a point.
 * Favourites copy a city's fields, and their pos column gives their list order. Every constructed
 * helper registers itself as a static shared instance, one for the app and one for the widget.
 * Other classes fetch that instance rather than opening their own.
 */
package com.weather.evdetro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's city database and its favourites. createDataBase builds the cities table from
 * assets/cities.csv (id;name;country;region;latitude;longitude) on the first run. Favourites keep
 * their own order in the pos column; at most one has id -1, the current location.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "cities.db";
	/**
	 * Holds the last constructed non-widget helper and stays null until one is built.
	 * GeoUpdateHandler.dataForPoint reads it, so a helper must exist before that runs.
	 */
	private static DataBaseHelper sharedInstance = null;
	private static DataBaseHelper sharedInstanceWidget = null;
	private final Context context;

	public DataBaseHelper(Context context) {
		this(context, false);
	}

	public DataBaseHelper(Context context, boolean forWidget) {
		// The version stays 1, so onCreate runs once per new file and onUpgrade is never needed.
		super(context, DB_NAME, null, 1);
		this.context = context;
		setForWidget(forWidget);
	}

	public static DataBaseHelper sharedInstance() {
		return sharedInstance;
	}

	public static DataBaseHelper sharedInstanceWidget() {
		return sharedInstanceWidget;
	}

	public void setForWidget(boolean forWidget) {
		if (forWidget) {
			sharedInstanceWidget = this;
		} else {
			sharedInstance = this;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cities (_id INTEGER PRIMARY KEY, name TEXT, country TEXT, region TEXT, lat REAL, lon REAL)");
		db.execSQL("CREATE TABLE favorites (pos INTEGER, id INTEGER, name TEXT, country TEXT, region TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Fills the cities table from the assets when the database does not exist yet.
	 */
	public void createDataBase() throws IOException {
		// The check has to come before getWritableDatabase. That call creates the file and its
		// tables through onCreate, and after it the file always exists.
		if (context.getDatabasePath(DB_NAME).exists()) {
			return;
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("cities.csv"), "UTF-8"));
		SQLiteDatabase db = getWritableDatabase();
		// All rows go in one transaction. A malformed number throws NumberFormatException, which
		// skips setTransactionSuccessful, so endTransaction rolls every insert back.
		db.beginTransaction();
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split(";");
				// A blank line splits into a single field and is skipped here, like any line with
				// fewer than six fields.
				if (f.length < 6) {
					continue;
				}
				ContentValues v = new ContentValues();
				v.put("_id", Integer.parseInt(f[0]));
				v.put("name", f[1]);
				v.put("country", f[2]);
				v.put("region", f[3]);
				v.put("lat", Double.parseDouble(f[4]));
				v.put("lon", Double.parseDouble(f[5]));
				db.insert("cities", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			in.close();
		}
	}

	public void openDataBase() throws SQLException {
		getWritableDatabase();
	}

	/**
	 * Expects the columns in the order id, name, country, region. Every query below selects them
	 * that way, and extra columns after these are ignored.
	 */
	private static searchData read(Cursor c) {
		searchData d = new searchData();
		d.mId = c.getInt(0);
		d.city = c.getString(1);
		d.country = c.getString(2);
		// A null region becomes "", so callers never see null in additionalPlace.
		d.additionalPlace = (c.getString(3) == null) ? "" : c.getString(3);
		return d;
	}

	/**
	 * Closes the cursor itself, so callers pass it a fresh query and must not reuse it.
	 */
	private static List<searchData> readAll(Cursor c) {
		List<searchData> list = new ArrayList<searchData>();
		while (c.moveToNext()) {
			list.add(read(c));
		}
		c.close();
		return list;
	}

	/**
	 * The cities whose name starts with the text.
	 */
	public List<searchData> getListForSearchText(String text) {
		// The text is used as a LIKE prefix, so a % or _ inside it also acts as a wildcard.
		return readAll(getReadableDatabase().rawQuery(
				"SELECT _id, name, country, region FROM cities WHERE name LIKE ? ORDER BY name", new String[] { text + "%" }));
	}

	public List<searchData> getListPreferences() {
		return readAll(getReadableDatabase().rawQuery(
				"SELECT id, name, country, region FROM favorites ORDER BY pos", null));
	}

	private static ContentValues favorite(searchData d, int pos) {
		ContentValues v = new ContentValues();
		v.put("pos", pos);
		v.put("id", d.mId);
		v.put("name", d.city);
		v.put("country", d.country);
		v.put("region", d.additionalPlace);
		return v;
	}

	/**
	 * Appends a favourite and returns true, or returns false when its id is already there. A new
	 * current-location entry (id -1) takes the place of the old one.
	 */
	public boolean insertSearchData(searchData d) {
		SQLiteDatabase db = getWritableDatabase();
		String[] id = { "" + d.mId };
		Cursor c = db.rawQuery("SELECT pos FROM favorites WHERE id = ?", id);
		boolean found = c.moveToFirst();
		int pos = found ? c.getInt(0) : -1;
		c.close();
		// An existing city id is refused. An existing -1 row is overwritten in place instead.
		if (found && d.mId != -1) {
			return false;
		}
		if (found) {
			// Reuses the old pos, so the current-location entry keeps its place in the list.
			db.update("favorites", favorite(d, pos), "id = ?", id);
			return true;
		}
		// Appends after the highest pos: with rows at 0, 1 and 4 the new row gets 5. On an empty
		// table MAX is null, COALESCE gives -1, and the new row gets 0.
		c = db.rawQuery("SELECT COALESCE(MAX(pos), -1) + 1 FROM favorites", null);
		c.moveToFirst();
		pos = c.getInt(0);
		c.close();
		db.insert("favorites", null, favorite(d, pos));
		return true;
	}

	public void removeRecordWithId(int id) {
		getWritableDatabase().delete("favorites", "id = ?", new String[] { "" + id });
	}

	/**
	 * Stores the favourites in the order of the given list.
	 */
	public void rewriteFavorites(List<searchData> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Deleting everything and reinserting renumbers pos as 0 to n-1 in list order. If any
			// insert throws, the whole change rolls back and the old rows stay.
			db.delete("favorites", null, null);
			for (int i = 0; i < list.size(); i++) {
				db.insert("favorites", null, favorite(list.get(i), i));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The nearest city to the point, or null when none lies within range. Coordinates and range
	 * are in degrees times ten.
	 */
	public searchData getDataForCoords(double lat, double lon, float range) {
		Cursor c = getReadableDatabase().rawQuery("SELECT _id, name, country, region, lat, lon FROM cities", null);
		searchData nearest = null;
		// The search starts with the range as the best distance, so only cities within it can be
		// returned. The <= makes the range inclusive and lets a later row win a tie.
		double best = range;
		while (c.moveToNext()) {
			// Stored degrees are scaled by ten to match the arguments. A city at lat 55.0, lon
			// 37.0 becomes (550, 370), and from the point (553, 374) its distance is hypot(-3, -4)
			// = 5.
			double distance = Math.hypot(c.getDouble(4) * 10 - lat, c.getDouble(5) * 10 - lon);
			if (distance <= best) {
				best = distance;
				nearest = read(c);
			}
		}
		c.close();
		return nearest;
	}
}
