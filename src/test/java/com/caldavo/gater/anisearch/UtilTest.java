/*
 * Tests CompUtil.calculateTime against dates set a fixed number of seconds before now, and
 * StringUtil.getYoutubeVodID against watch links with extra query fields, short links, other URLs
 * and null.
 */
package com.caldavo.gater.anisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caldavo.gater.anisearch.util.CompUtil;
import com.caldavo.gater.anisearch.util.StringUtil;

import java.util.Date;

import org.junit.Test;

/** The time labels on board posts and comments, and the YouTube ids episodes play by. */
public class UtilTest {

	/**
	 * Builds a Date that many seconds before the current time, so a negative count gives a date in
	 * the future.
	 */
	private static String ago(long seconds) {
		return CompUtil.calculateTime(new Date(System.currentTimeMillis() - seconds * 1000));
	}

	@Test
	public void calculateTimeStepsThroughEachUnit() {
		// A date 100 seconds ahead still reads as "방금 전", just as anything under a minute old
		// does.
		assertEquals("방금 전", ago(-100));
		assertEquals("방금 전", ago(59));
		assertEquals("1분 전", ago(60));
		assertEquals("59분 전", ago(3599));
		assertEquals("3시간 전", ago(3 * 3600));
		assertEquals("2일 전", ago(2 * 86400));
		assertEquals("1달 전", ago(40 * 86400));
		assertEquals("1년 전", ago(400 * 86400));
	}

	@Test
	public void youtubeIdFromWatchAndShortLinks() {
		assertEquals("abcdefghijk", StringUtil.getYoutubeVodID("https://www.youtube.com/watch?v=abcdefghijk&t=10"));
		assertEquals("abcdefghijk", StringUtil.getYoutubeVodID("https://youtu.be/abcdefghijk"));
		assertNull(StringUtil.getYoutubeVodID("http://example.com/episode.html"));
		assertNull(StringUtil.getYoutubeVodID(null));
	}
}
