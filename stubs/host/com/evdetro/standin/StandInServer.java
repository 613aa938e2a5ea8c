// Stand-in for the app's forecast server (userdata.forecast.example) and news feed (www.forecast-portal.example).
package com.evdetro.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves on 127.0.0.1:80 (the app's URLs carry no port; a hosts file points their names here):
 * POST /xmlc13/{id}.xml and /usergeo/?fi={lat}&la={lon} on userdata.forecast.example, behind Basic
 * auth with the user "iphone" and the day's password; /news/export/fullfeed.xml and /news/img/{name}.png
 * on www.forecast-portal.example. Everything else is 404. Data comes from stubs/data (or -Dstandin.data).
 */
public class StandInServer {
	static final String NAME = "StandInServer";
	static final String FORECAST_HOST = "userdata.forecast.example";
	static final String NEWS_HOST = "www.forecast-portal.example";
	static final Charset CP1251 = Charset.forName("windows-1251");
	static final Pattern BY_ID = Pattern.compile("/xmlc13/(\\d+)\\.xml");
	static final Pattern BY_COORDS = Pattern.compile("fi=(-?[0-9.Ee+-]+)&la=(-?[0-9.Ee+-]+)");
	static final Pattern IMAGE = Pattern.compile("/news/img/(\\w+\\.png)");
	// Row columns (see forecasts.txt), in the order the FORECAST element's children print them.
	static final String CHILDREN = "<PHENOMENA cloudiness=\"%1$d\" precipitation=\"%2$d\" type=\"0\" storm=\"0\" fog=\"0\""
			+ " ice=\"0\" iceground=\"0\"/><PRESSURE max=\"%5$d\" min=\"%6$d\"/><TEMPERATURE max=\"%3$d\" min=\"%4$d\"/>"
			+ "<WIND min=\"%7$d\" max=\"%8$d\" direction=\"%9$d\"/><RELWET max=\"%10$d\" min=\"%11$d\"/>"
			+ "<HEAT min=\"%12$d\" max=\"%13$d\"/><MAGN value=\"%14$d\"/>";

	private static HttpServer server;

	static class City {
		String id;
		String name;
		double latitude;
		double longitude;
		List<int[]> rows = new ArrayList<int[]>();
	}

	public static void main(String[] args) throws Exception {
		start();
		if (server == null) {
			System.out.println(NAME + " already runs on 127.0.0.1:80");
			return;
		}
		System.out.println(NAME + " on http://127.0.0.1:80, data " + dataDir().toAbsolutePath());
		Thread.currentThread().join();
	}

	// Idempotent; returns quietly when another running copy already holds the port.
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		if (!Files.isDirectory(dataDir()))
			throw new FileNotFoundException("no data folder " + dataDir().toAbsolutePath());
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			if (anotherCopyRuns())
				return;
			throw e;
		}
		server.createContext("/", StandInServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	static boolean anotherCopyRuns() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			return NAME.equals(c.getHeaderField("Server"));
		} catch (IOException e) {
			return false;
		}
	}

	static Path dataDir() {
		return Paths.get(System.getProperty("standin.data", "stubs/data"));
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			ex.getRequestBody().readAllBytes();
			ex.getResponseHeaders().set("Server", NAME);
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Matcher image = IMAGE.matcher(path);
			if (host.equals(FORECAST_HOST) && (BY_ID.matcher(path).matches() || path.equals("/usergeo/")))
				forecast(ex, path);
			else if (host.equals(NEWS_HOST) && path.equals("/news/export/fullfeed.xml"))
				sendXml(ex, Files.readString(dataDir().resolve("news.xml")));
			else if (host.equals(NEWS_HOST) && image.matches() && Files.isRegularFile(dataDir().resolve("img").resolve(image.group(1))))
				send(ex, 200, "image/png", Files.readAllBytes(dataDir().resolve("img").resolve(image.group(1))));
			else
				send(ex, 404, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			if (ex.getResponseCode() == -1)
				send(ex, 500, null, null);
		} finally {
			ex.close();
		}
	}

	static void forecast(HttpExchange ex, String path) throws IOException {
		String basic = Base64.getEncoder().encodeToString(("iphone:" + password()).getBytes(StandardCharsets.UTF_8));
		if (!("Basic " + basic).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"forecast\"");
			send(ex, 401, null, null);
			return;
		}
		Map<String, City> cities = cities();
		Matcher id = BY_ID.matcher(path);
		Matcher coords = BY_COORDS.matcher(String.valueOf(ex.getRequestURI().getRawQuery()));
		City city = null;
		if (id.matches())
			city = cities.get(id.group(1));
		else if (coords.matches())
			city = nearest(cities, Double.parseDouble(coords.group(1)), Double.parseDouble(coords.group(2)));
		if (city == null)
			send(ex, 404, null, null);
		else
			sendXml(ex, forecastXml(city, LocalDate.now()));
	}

	// The day's password as dataDownloader.getPassName builds it from its key strings, by the UTC date.
	static String password() {
		LocalDate d = LocalDate.now(ZoneOffset.UTC);
		return "met" + String.format("MONTH_KEY_%02d", d.getMonthValue()) + "v" + String.format("DAY_KEY_%02d", d.getDayOfMonth());
	}

	static Map<String, City> cities() throws IOException {
		Map<String, City> cities = new LinkedHashMap<String, City>();
		City city = null;
		for (String line : Files.readAllLines(dataDir().resolve("forecasts.txt"))) {
			String[] f = line.trim().split("\\s+");
			if (line.isBlank() || f[0].startsWith("#"))
				continue;
			if (f[0].equals("city")) {
				city = new City();
				city.id = f[1];
				city.name = f[2];
				city.latitude = Double.parseDouble(f[3]);
				city.longitude = Double.parseDouble(f[4]);
				cities.put(city.id, city);
			} else if (f.length == 14 && city != null && city.rows.size() < 16) {
				city.rows.add(Arrays.stream(f).mapToInt(Integer::parseInt).toArray());
			} else {
				throw new IOException("forecasts.txt: bad line " + line);
			}
		}
		return cities;
	}

	static City nearest(Map<String, City> cities, double lat, double lon) {
		City best = null;
		double bestDistance = Double.MAX_VALUE;
		for (City c : cities.values()) {
			double dLon = (c.longitude - lon) * Math.cos(Math.toRadians((c.latitude + lat) / 2));
			double distance = (c.latitude - lat) * (c.latitude - lat) + dLon * dLon;
			if (distance < bestDistance) {
				best = c;
				bestDistance = distance;
			}
		}
		return best;
	}

	// Rows are night, morning, day, evening (tod 0-3, hours 3, 9, 15, 21) of day 0-3 from today.
	static String forecastXml(City c, LocalDate today) {
		StringBuilder b = new StringBuilder("<MMWEATHER><REPORT type=\"frc3\">");
		b.append(String.format(Locale.ROOT, "<TOWN index=\"%s\" sname=\"%s\" latitude=\"%s\" longitude=\"%s\">\n",
				c.id, c.name, c.latitude, c.longitude));
		for (int i = 0; i < c.rows.size(); i++) {
			LocalDate d = today.plusDays(i / 4);
			int weekday = d.getDayOfWeek().getValue() % 7 + 1;
			b.append(String.format(Locale.ROOT,
					"<FORECAST day=\"%d\" month=\"%d\" year=\"%d\" hour=\"%d\" tod=\"%d\" predict=\"0\" weekday=\"%d\">",
					d.getDayOfMonth(), d.getMonthValue(), d.getYear(), 3 + 6 * (i % 4), i % 4, weekday));
			b.append(String.format(Locale.ROOT, CHILDREN, Arrays.stream(c.rows.get(i)).boxed().toArray()));
			b.append("</FORECAST>\n");
		}
		return b.append("</TOWN></REPORT></MMWEATHER>\n").toString();
	}

	static void sendXml(HttpExchange ex, String xml) throws IOException {
		String doc = "<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n" + xml;
		send(ex, 200, "text/xml; charset=windows-1251", doc.getBytes(CP1251));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
