/*
 * Tests the report history against the server's data by writing the signed-in user's reports
 * straight into reports.json and then reading them back through the app. The reports go before the
 * file's existing ones, and the tests then check the list's titles and status icons, the detail
 * screen and paging. They also check that pull-to-refresh picks up reports added after the list
 * loaded. The last test round-trips the report models through a Parcel and a Bundle without the
 * server.
 */
package com.telvadex.app.ecosnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvadex.app.ecosnapp.model.GPSLocation;
import com.telvadex.app.ecosnapp.model.PhotoURLInfo;
import com.telvadex.app.ecosnapp.model.ReportInfo;
import com.telvadex.app.ecosnapp.model.VideoURLInfo;
import com.telvadex.app.ecosnapp.ui.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The user's reports, their states and details, as the server stand-in keeps them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryJobTest {

	/**
	 * The order matters: report i gets STATES[i % 3], and the icon array in the list test uses the
	 * same order, so an index into one is an index into the other.
	 */
	private static final String[] STATES = { "处理中", "通过", "不通过" };

	/** Three reports of the user in three states, entered as an admin edits the server's data. */
	private static void threeReports(String phone, String photo) throws Exception {
		// With count 3, each state is used once and no video is attached.
		reports(phone, photo, 3, null);
	}

	/** The user's reports in turns of the three states, the video (if given) with each. */
	private static void reports(String phone, String photo, int count, String video) throws Exception {
		// The file is read whole, the new reports are put first, and everything is written back;
		// the class lock only serialises callers inside this JVM that go through this class.
		File file = Ui.serverData("reports.json");
		synchronized (HistoryJobTest.class) {
			JSONArray all = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			JSONArray mine = new JSONArray();
			for (int i = 0; i < count; i++) {
				// The id is 100000 plus an int in 0..999999. The day is "1" followed by i % 10, so
				// report 0 gets "…10日" and report 13 gets "…13日". Each report has two photos, the
				// given path and that path plus ".2", and two history steps with 区 before 市. A
				// missing video is stored as JSON null, so the key is still there.
				JSONObject r = new JSONObject().put("id", 100000 + (int) (Math.random() * 1e6)).put("phone", phone)
						.put("title", "举报" + STATES[i % 3]).put("content", "内容" + i).put("position", "地点" + i)
						.put("report_time", "2026年12月1" + i % 10 + "日").put("status", STATES[i % 3])
						.put("photos", new JSONArray().put(new JSONObject().put("server_url", "").put("local_url", photo))
								.put(new JSONObject().put("server_url", "").put("local_url", photo + ".2")))
						.put("video", video == null ? JSONObject.NULL : new JSONObject().put("server_url", "").put("local_url", video)
								.put("size", "0.1MB").put("duration", "00:00:00"))
						.put("audio", JSONObject.NULL)
						.put("history", new JSONArray().put(new JSONObject().put("name", "区环保局").put("comment", "已受理"))
								.put(new JSONObject().put("name", "市环保局").put("comment", "已处理")));
				// The new reports fill the array first and the existing ones are appended after
				// them, so the user's reports end up at the front of the file.
				mine.put(r);
			}
			for (int i = 0; i < all.length(); i++) {
				mine.put(all.get(i));
			}
			Files.write(file.toPath(), mine.toString(2).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The report titles that the list shows. */
	private static List<TextView> titles(Ui ui) {
		// getChildCount covers only the rows laid out now, not every adapter item; rows without a
		// title view, such as the footer, are skipped.
		ListView list = (ListView) ui.view("pull_refresh_list");
		List<TextView> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.text_history_title);
			if (title != null) {
				titles.add(title);
			}
		}
		return titles;
	}

	@Test
	public void listWithStatesAndDetail() throws Exception {
		String phone = Ui.newUser();
		Ui ui = Ui.launch();
		String photo = ui.photo("IMG_H.jpg", 200, 150);
		String video = ui.video("VID_H.mp4", 1000, 0);
		// The duration metadata is null, so the app can't read a length from the file itself.
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, null);
		reports(phone, photo, 3, video);
		ui.signIn(phone, "pw1234");
		ui.click("btn_history");
		ui.settle(10);
		List<TextView> titles = titles(ui);
		// reports.json also holds other users' reports, so exactly three rows means the list is
		// filtered by phone.
		assertEquals("only this user's reports", 3, titles.size());
		int[] icons = { R.drawable.chulizhong, R.drawable.tongguo, R.drawable.butongguo };
		for (TextView title : titles) {
			// Dropping the two-character prefix "举报" leaves the state, so "举报通过" gives "通过", index
			// 1, which must match the tongguo icon.
			int state = Arrays.asList(STATES).indexOf(title.getText().toString().substring(2));
			// The title's grandparent is the whole row, and the status icon sits inside it.
			ImageView icon = ((View) title.getParent().getParent()).findViewById(R.id.image_history_status);
			assertEquals(title.getText().toString(), icons[state], shadowOf(icon.getBackground()).getCreatedFromResId());
		}

		// "举报通过" is report 1, which is why its position is "地点1".
		ui.click("举报通过");
		assertEquals("通过", ui.text("text_report_state"));
		assertEquals("地点1", ui.text("text_report_position"));
		assertEquals("a video without a length", "00:00:00", ui.text("text_video_length"));
		assertFalse("no voice note", ui.top().findViewById(R.id.icon_record_play).isShown());
		// The second thumbnail is found at image_photo_thumb + 1, which assumes the thumbnail ids
		// are consecutive; its tag holds the path of the second photo.
		assertEquals(photo + ".2", ui.top().findViewById(R.id.image_photo_thumb + 1).getTag());
		TextView firstStep = (TextView) ((android.view.ViewGroup) ui.view("report_history_detail")).getChildAt(0);
		// The steps were seeded 区 then 市, so 市 coming first shows the detail lists the steps in
		// reverse order.
		assertTrue("the last step first", firstStep.getText().toString().startsWith("市环保局"));
		ui.click("image_photo_thumb");
		// ui.external records outgoing intents as "action data", so the last entry is the photo's
		// view request.
		assertEquals("android.intent.action.VIEW file://" + photo, ui.external.get(ui.external.size() - 1));

		// Rebuilding the top screen, as a rotation would, must keep the report that was opened.
		ui.screens.get(ui.screens.size() - 1).controller.recreate();
		ui.follow();
		assertEquals("举报通过", ui.text("text_report_title"));
		assertEquals("the session only over TLS", "[]", Ui.plainRequests().toString());
	}

	/** Scrolls to the end of the list and taps the footer. */
	private static void loadMore(Ui ui, ListView list) {
		// Selecting the last item scrolls the footer into view so the click by its text can find
		// it.
		list.setSelection(list.getCount() - 1);
		ui.waitFor(0.5);
		ui.click("加载更多");
	}

	@Test
	public void loadingMoreKeepsEachReportOnceAndEndsOnFailure() throws Exception {
		String phone = Ui.newUser();
		reports(phone, "/none.jpg", 51, null);
		Ui ui = Ui.launch();
		ui.signIn(phone, "pw1234");
		ui.click("btn_history");
		ui.settle(10);
		ListView list = (ListView) ui.view("pull_refresh_list");
		// The adapter's count includes the header and footer rows, so they are subtracted; with
		// one of each, 53 items mean 51 reports.
		int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
		assertEquals(51, list.getAdapter().getCount() - rows);
		loadMore(ui, list);
		ui.settle(10);
		assertEquals("each report once", 51, list.getAdapter().getCount() - rows);
		// inheritIO sends the script's output to the test console, and the same builder is reused
		// for the stop and the start.
		ProcessBuilder server = new ProcessBuilder().inheritIO();
		try {
			server.command("bash", "stubs/server/start.sh", "stop").start().waitFor();
			loadMore(ui, list);
			ui.settle(10);
			assertEquals(ui.top().getString(R.string.message_network_fail), ShadowToast.getTextOfLatestToast());
		} finally {
			// The server is started again in finally so the rest of the run has a server even when
			// the assertion fails.
			server.command("bash", "stubs/server/start.sh").start().waitFor();
		}
		loadMore(ui, list);
		ui.settle(10);
		// After a failed load, a later load still must not add duplicate rows.
		assertEquals(51, list.getAdapter().getCount() - rows);
	}

	@Test
	public void refreshShowsANewReport() throws Exception {
		String phone = Ui.newUser();
		Ui ui = Ui.launch();
		ui.signIn(phone, "pw1234");
		ui.click("btn_history");
		ui.settle(5);
		assertEquals(0, titles(ui).size());
		// The reports are written after the list has already loaded empty, so only the refresh can
		// bring them in.
		threeReports(phone, "/none.jpg");
		((MainActivity) ui.top()).historyFrag.onRefresh();
		ui.settle(5);
		assertEquals(3, titles(ui).size());
	}

	@Test
	public void aReportSurvivesAParcelWithOrWithoutMedia() {
		// The Java escape 3\\\" becomes \" in the JSON, so the audio duration parses as 3".
		String json = "{\"title\":\"t\",\"status\":\"通过\",\"photos\":[{\"server_url\":\"s\",\"local_url\":\"/a.jpg\"}],"
				+ "\"video\":null,\"audio\":{\"server_url\":\"s\",\"local_url\":\"/a.wav\",\"size\":\"9\",\"duration\":\"3\\\"\"},"
				+ "\"history\":[{\"name\":\"n\",\"comment\":\"c\"}]}";
		ReportInfo report = new Gson().fromJson(json, ReportInfo.class);
		Parcel p = Parcel.obtain();
		p.writeParcelable(report, 0);
		// The read position is reset to the start before reading back what was just written.
		p.setDataPosition(0);
		ReportInfo back = p.readParcelable(ReportInfo.class.getClassLoader());
		assertEquals("t", back.getTitle());
		assertEquals("/a.jpg", back.photos[0].getLocal_url());
		assertNull(back.video);
		assertEquals("3\"", back.getAudio().getDuration());
		assertEquals("c", back.getHistory()[0].getComment());

		Bundle b = new Bundle();
		b.putParcelable("place", new GPSLocation("u", "湖墅南路188号", "30.29", "120.15", "运河广场", "杭州市", ""));
		b.putParcelable("photo", report.photos[0]);
		b.putParcelable("video", new VideoURLInfo("s", "/a.mp4", "0.2MB", "00:00:12"));
		p = Parcel.obtain();
		b.writeToParcel(p, 0);
		p.setDataPosition(0);
		// Passing the app's class loader lets the Bundle rebuild the app's own Parcelable types.
		Bundle read = p.readBundle(ReportInfo.class.getClassLoader());
		assertEquals("运河广场", read.<GPSLocation>getParcelable("place").locationName);
		assertEquals("/a.jpg", read.<PhotoURLInfo>getParcelable("photo").getLocal_url());
		assertEquals("00:00:12", read.<VideoURLInfo>getParcelable("video").getDuration());
	}
}
