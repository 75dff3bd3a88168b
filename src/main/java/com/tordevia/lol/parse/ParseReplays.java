/*
 * Turns one day's match calendar page into POGameDate entries. parseCalendar walks event boxes and
 * their ul rows. It converts each row's time text, through convertDate and formatDate, into a
 * Calendar and epoch milliseconds in the default time zone. Rows without a time get a status label
 * instead.
 */
package com.tordevia.lol.parse;

import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.HttpUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.po.POGameDate;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParseReplays extends ParseBase {

	/**
	 * A new SimpleDateFormat is made on each call, so no formatter is shared between threads.
	 * Parsing uses the default locale and time zone and stops at the end of the pattern, so
	 * trailing text is ignored. A failure is logged and gives null.
	 */
	private static Date formatDate(String datetime, String format) {
		SimpleDateFormat sdFormat = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = sdFormat.parse(datetime.trim());
		} catch (ParseException e) {
			Logger.e(e);
		}
		return date;
	}

	/**
	 * Keeps the day from date and takes the hour and minute from value. For example, "2014-04-20"
	 * and "2014-04-19 21:30" give 2014-04-20 21:30 in the default time zone. A value of another
	 * form gives null.
	 */
	private static Calendar convertDate(String date, String value) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(formatDate(date, "yyyy-MM-dd"));

		String format = "yyyy-MM-dd HH:mm";
		Date time = formatDate(value, format);
		if (time == null) {
			return null;
		}
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(time);

		// cal1 comes from a date-only pattern, so seconds and milliseconds stay 0 after the hour
		// and minute are copied.
		cal1.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
		cal1.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
		return cal1;
	}

	/**
	 * 解析赛事列表
	 *
	 * @param date
	 *            日期，形如2014-04-20
	 */
	public static List<POGameDate> parseCalendar(String date) throws IOException {
		List<POGameDate> list = new ArrayList<POGameDate>(20);
		String html = HttpUtils.GetWebContent("http://match.replays.net/rili/?date=" + date, "utf-8", 10000);
		Document doc = Jsoup.parse(html);
		if (null != doc) {
			Elements alls = doc.getElementsByClass("Events-box");
			if (null != alls) {
				for (Element a : alls) {
					final String classname = "eve-g eve-g-11";
					// Only boxes holding an element whose whole class attribute equals this value
					// are read; other boxes add nothing.
					Elements tos = a.getElementsByAttributeValue("class", classname);
					if (null != tos && tos.size() > 0) {
						Elements uls = a.getElementsByTag("ul");
						String category_title = getNodeText(a.getElementsByTag("h3"));
						int size = uls.size();
						for (int i = 0; i < size; i++) {
							Element ul = uls.get(i);
							POGameDate po = new POGameDate();
							po.categoryTitle = category_title;
							// The first ul of a box gets categoryBegin and the last gets
							// categoryEnd. A box with a single ul gets both.
							if (i == 0) {
								po.categoryBegin = true;
							}
							if (i == size - 1) {
								po.categoryEnd = true;
							}
							po.date = date;
							po.dateText = getNodeAttr(ul.getElementsByAttribute("data-time"), "data-time");
							// Non-breaking spaces become plain spaces before trimming, because the
							// parse pattern needs a plain space between the date and the time.
							po.dateText = StringUtils.trim(po.dateText.replace((char) 0xa0, ' '));
							if (!StringUtils.isEmpty(po.dateText)) {
								po.dateFormat = convertDate(date, po.dateText);
								if (null != po.dateFormat) {
									po.datetime = po.dateFormat.getTimeInMillis();
								}
							} else {
								// A row without a data-time value gets the "f11" text as its time
								// label and a status label. The first label is used when a "go"
								// element is present and the second otherwise; datetime stays
								// unset.
								po.dateText = getNodeText(ul.getElementsByClass("f11"));
								Elements go = ul.getElementsByClass("go");
								if (null != go && go.size() > 0) {
									po.remindButtonText = "进行中";
								} else {
									po.remindButtonText = "已结束";
								}
							}
							Elements eve_b = ul.getElementsByClass("eve-b");
							if (null != eve_b && eve_b.size() > 0) {
								po.score = getNodeText(ul.getElementsByTag("u"));
								po.playerA = getNodeText(ul.getElementsByClass("tr"));
								po.playerB = getNodeText(ul.getElementsByClass("tl"));
								// The link is the host plus the href of the first child of the
								// first eve-b element. The score and players are read only when
								// that element exists.
								po.link = "http://match.replays.net" + eve_b.get(0).child(0).attr("href");
							}

							Elements eve_d = ul.getElementsByClass("eve-d");
							if (null != eve_d && eve_d.size() > 0) {
								po.type = eve_d.get(0).child(0).text();
							}
							// Each entry passes through POGameDate.toLocale before it is added.
							list.add(POGameDate.toLocale(po));
						}
					}
				}
			}
		}
		return list;
	}

}
