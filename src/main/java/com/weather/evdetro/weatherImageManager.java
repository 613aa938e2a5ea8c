/*
 * Maps a forecast's time of day, cloudiness and precipitation codes to a drawable resource id. A
 * single lazily created instance builds a string-keyed table once. imageForParams then turns the
 * three codes into a key such as "a23n" and looks it up through getResource.
 */
package com.weather.evdetro;

import com.evdetro.markersoft.R;

import java.util.HashMap;
import java.util.Map;

public class weatherImageManager {

    /**
     * Created on the first getSharedInstance call and returned to every later caller, so the table
     * is built only once.
     */
    static weatherImageManager sharedInstance = null;
    //карта ассоциаций, ключ - строка, значение - resourceId
    Map<String, Integer> map = null;

    private weatherImageManager() {
        loadHash();

    }

    public static weatherImageManager getSharedInstance() {
        if (sharedInstance == null)
            sharedInstance = new weatherImageManager();
        return sharedInstance;
    }

    /**
     * Unboxes the stored Integer, so a key missing from the table makes this throw
     * NullPointerException instead of returning a default id.
     */
    int getResource(String ss) {
        return map.get(ss);
    }

    // Возвращает ID картинки для входных параметров tod - time of day, cloudiness - облачность, precipitation - осадки
    public int imageForParams(int tod, int cloudiness, int precipitation) {
        // tod codes 0 and 3 take the night suffix "n"; every other code takes "d".
        String todStr;
        if (tod == 0 || tod == 3)
            todStr = "n";
        else
            todStr = "d";

        // Cloudiness 4 drops the suffix because its entries ("a14" to "a74") have no day or night
        // variants; e.g. precipitation 2 with cloudiness 4 gives "a24".
        if (cloudiness == 4)
            todStr = "";

        String s;
        // No "a" + precipitation + "0" key exists for nonzero precipitation, so zero cloudiness is
        // shown as cloudiness 1: tod 2, cloudiness 0, precipitation 3 gives "a31d".
        if (precipitation != 0 && cloudiness == 0)
            s = "a" + precipitation + "1" + todStr;
        else {
            s = "a" + precipitation + cloudiness + todStr;
        }
        return getResource(s);
    }

    void loadHash() {
        // The null guard keeps a repeated call from rebuilding the table. Keys cover precipitation
        // 1 to 7 with cloudiness 1 to 4, plus "a00d" and "a00n" for the clear case and four "s"
        // entries.
        if (map == null) {
            map = new HashMap<String, Integer>();
            map.put("a00d", R.drawable.a00d);
            map.put("a00n", R.drawable.a00n);
            map.put("a11d", R.drawable.a11d);
            map.put("a11n", R.drawable.a11n);
            map.put("a12d", R.drawable.a12d);
            map.put("a12n", R.drawable.a12n);
            map.put("a13d", R.drawable.a13d);
            map.put("a13n", R.drawable.a13n);
            map.put("a14", R.drawable.a14);
            map.put("a21d", R.drawable.a21d);
            map.put("a21n", R.drawable.a21n);
            map.put("a22d", R.drawable.a22d);
            map.put("a22n", R.drawable.a22n);
            map.put("a23d", R.drawable.a23d);
            map.put("a23n", R.drawable.a23n);
            map.put("a24", R.drawable.a24);
            map.put("a31d", R.drawable.a31d);
            map.put("a31n", R.drawable.a31n);
            map.put("a32d", R.drawable.a32d);
            map.put("a32n", R.drawable.a32n);
            map.put("a33d", R.drawable.a33d);
            map.put("a33n", R.drawable.a33n);
            map.put("a34", R.drawable.a34);
            map.put("a41d", R.drawable.a41d);
            map.put("a41n", R.drawable.a41n);
            map.put("a42d", R.drawable.a42d);
            map.put("a42n", R.drawable.a42n);
            map.put("a43d", R.drawable.a43d);
            map.put("a43n", R.drawable.a43n);
            map.put("a44", R.drawable.a44);
            map.put("a51d", R.drawable.a51d);
            map.put("a51n", R.drawable.a51n);
            map.put("a52d", R.drawable.a52d);
            map.put("a52n", R.drawable.a52n);
            map.put("a53d", R.drawable.a53d);
            map.put("a53n", R.drawable.a53n);
            map.put("a54", R.drawable.a54);
            map.put("a61d", R.drawable.a61d);
            map.put("a61n", R.drawable.a61n);
            map.put("a62d", R.drawable.a62d);
            map.put("a62n", R.drawable.a62n);
            map.put("a63d", R.drawable.a63d);
            map.put("a63n", R.drawable.a63n);
            map.put("a64", R.drawable.a64);
            map.put("a71d", R.drawable.a71d);
            map.put("a71n", R.drawable.a71n);
            map.put("a72d", R.drawable.a72d);
            map.put("a72n", R.drawable.a72n);
            map.put("a73d", R.drawable.a73d);
            map.put("a73n", R.drawable.a73n);
            map.put("a74", R.drawable.a74);
            map.put("s1", R.drawable.s1);
            map.put("s2", R.drawable.s2);
            map.put("s3", R.drawable.s3);
            map.put("s4", R.drawable.s4);
        }

    }

}
