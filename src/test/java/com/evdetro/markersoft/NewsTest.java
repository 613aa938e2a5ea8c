/*
 * Robolectric tests of the news tab: the served feed is listed, and an item flips to a detail view
 * with its text, date, image and link. A failed load leaves the list empty, and newsRssParser
 * handles items without an enclosure. openNews selects tab 2, gets its activity by tab id and
 * waits for isLoading to clear.
 */
package com.evdetro.markersoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evdetro.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;



@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	static newsMain openNews(EvdetroActivity app) throws Exception {
		app.tabHost.setCurrentTab(2);
		// getActivity gives null for a tab not yet started, so the tab is selected first.
		newsMain news = (newsMain) app.getLocalActivityManager().getActivity("news_");
		AppRun.waitFor(() -> !news.isLoading);
		// The loader's last step, posted to the UI thread, runs on the next idle.
		AppRun.idle();
		return news;
	}

	@Test
	public void theFeedIsListedAndAnItemShowsItsDetails() throws Exception {
		newsMain news = openNews(AppRun.start());
		assertEquals(3, news.getListView().getAdapter().getCount());
		news.getListView().performItemClick(null, 1, 1);
		ViewFlipper flipper = (ViewFlipper) news.findViewById(R.id.viewflipper);
		assertEquals(1, flipper.getDisplayedChild());
		rssField item = news.rssItems.get(1);
		assertEquals(item.title, ((TextView) news.findViewById(R.id.newsTitle)).getText().toString());
		String date = ((TextView) news.findViewById(R.id.newsDate)).getText().toString();
		// The date gives weekday, day, month, year and time, in that order, and ends in a space.
		assertTrue(date.matches("\\w{3}, \\d+ \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d "));
		WebView text = (WebView) news.findViewById(R.id.newsText);
		// The description goes through loadDataWithBaseURL, so it is checked in the data the
		// WebView shadow recorded; contains allows for surrounding markup.
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains(item.description));
		ImageView picture = (ImageView) news.findViewById(R.id.DetailImage);
		// The picture loads separately, so its drawable is awaited as well.
		AppRun.waitFor(() -> !news.isLoading && picture.getDrawable() != null);
		assertEquals(View.VISIBLE, picture.getVisibility());
		news.findViewById(R.id.ToWeb).performClick();
		Intent site = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(item.linkUrl, site.getDataString());
		news.findViewById(R.id.BackNews).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		news.getListView().performItemClick(null, 2, 2);
		AppRun.waitFor(() -> !news.isLoading);
		// For the third item the picture view is hidden, rather than left showing the second
		// item's picture.
		assertEquals(View.GONE, picture.getVisibility());
	}

	@Test
	public void aFailedLoadShowsTheErrorAndLeavesTheListEmpty() throws Exception {
		EvdetroActivity app = AppRun.start();
		// Stopping the server makes the feed request fail; restarting it in finally keeps it up
		// for later tests.
		StandInServer.stop();
		try {
			newsMain news = openNews(app);
			assertEquals("Произошла ошибка", AppRun.toast());
			assertEquals(0, news.getListView().getAdapter().getCount());
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void anItemWithoutEnclosureHasNone() throws Exception {
		String rss = "<rss><channel><title>Лента</title><item><title>Первая</title><link>http://a/1</link>"
				+ "<description><![CDATA[<p>Текст</p>]]></description><pubDate>Tue, 15 Dec 2026 10:30:00 +0300</pubDate>"
				+ "<enclosure url=\"http://a/1.png\"/></item><item><title>Вторая</title></item></channel></rss>";
		newsRssParser parser = new newsRssParser();
		AppRun.parse(rss, parser);
		assertEquals(2, parser.rssItems.size());
		rssField first = parser.rssItems.get(0);
		// CDATA content is kept as raw HTML, tags included.
		assertEquals("<p>Текст</p>", first.description);
		assertEquals("http://a/1", first.linkUrl);
		assertNotNull(first.enclosure);
		// An item with no enclosure element gets null.
		assertNull(parser.rssItems.get(1).enclosure);
		assertEquals("Вторая", parser.rssItems.get(1).title);
	}
}
