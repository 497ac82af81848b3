package com.telvadex.app.ecosnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvadex.app.ecosnapp.model.ReportInfo;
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

/** Job J8: the user's reports, their states and details, as the server stand-in keeps them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryJobTest {

	private static final String[] STATES = { "处理中", "通过", "不通过" };

	/** Three reports of the user in three states, entered as an admin edits the server's data. */
	private static void threeReports(String phone, String photo) throws Exception {
		File file = Ui.serverData("reports.json");
		synchronized (HistoryJobTest.class) {
			JSONArray all = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			JSONArray mine = new JSONArray();
			for (int i = 0; i < 3; i++) {
				JSONObject r = new JSONObject().put("id", 100000 + (int) (Math.random() * 1e6)).put("phone", phone)
						.put("title", "举报" + STATES[i]).put("content", "内容" + i).put("position", "地点" + i)
						.put("report_time", "2026年12月1" + i + "日").put("status", STATES[i])
						.put("photos", new JSONArray().put(new JSONObject().put("server_url", "").put("local_url", photo))
								.put(new JSONObject().put("server_url", "").put("local_url", photo + ".2")))
						.put("video", JSONObject.NULL).put("audio", JSONObject.NULL)
						.put("history", new JSONArray().put(new JSONObject().put("name", "区环保局").put("comment", "已受理"))
								.put(new JSONObject().put("name", "市环保局").put("comment", "已处理")));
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
		threeReports(phone, photo);
		ui.signIn(phone, "pw1234");
		ui.click("btn_history");
		ui.settle(10);
		List<TextView> titles = titles(ui);
		assertEquals("only this user's reports", 3, titles.size());
		int[] icons = { R.drawable.chulizhong, R.drawable.tongguo, R.drawable.butongguo };
		for (TextView title : titles) {
			int state = Arrays.asList(STATES).indexOf(title.getText().toString().substring(2));
			ImageView icon = ((View) title.getParent().getParent()).findViewById(R.id.image_history_status);
			assertEquals(title.getText().toString(), icons[state], shadowOf(icon.getBackground()).getCreatedFromResId());
		}

		ui.click("举报通过");
		assertEquals("通过", ui.text("text_report_state"));
		assertEquals("地点1", ui.text("text_report_position"));
		assertFalse("no voice note", ui.top().findViewById(R.id.icon_record_play).isShown());
		assertEquals(photo + ".2", ui.top().findViewById(R.id.image_photo_thumb + 1).getTag());
		TextView firstStep = (TextView) ((android.view.ViewGroup) ui.view("report_history_detail")).getChildAt(0);
		assertTrue("the last step first", firstStep.getText().toString().startsWith("市环保局"));
		ui.click("image_photo_thumb");
		assertEquals("android.intent.action.VIEW file://" + photo, ui.external.get(ui.external.size() - 1));

		ui.screens.get(ui.screens.size() - 1).controller.recreate();
		ui.follow();
		assertEquals("举报通过", ui.text("text_report_title"));
	}

	@Test
	public void refreshShowsANewReport() throws Exception {
		String phone = Ui.newUser();
		Ui ui = Ui.launch();
		ui.signIn(phone, "pw1234");
		ui.click("btn_history");
		ui.settle(5);
		assertEquals(0, titles(ui).size());
		threeReports(phone, "/none.jpg");
		((MainActivity) ui.top()).historyFrag.onRefresh();
		ui.settle(5);
		assertEquals(3, titles(ui).size());
	}

	@Test
	public void aReportSurvivesAParcelWithOrWithoutMedia() {
		String json = "{\"title\":\"t\",\"status\":\"通过\",\"photos\":[{\"server_url\":\"s\",\"local_url\":\"/a.jpg\"}],"
				+ "\"video\":null,\"audio\":{\"server_url\":\"s\",\"local_url\":\"/a.wav\",\"size\":\"9\",\"duration\":\"3\\\"\"},"
				+ "\"history\":[{\"name\":\"n\",\"comment\":\"c\"}]}";
		ReportInfo report = new Gson().fromJson(json, ReportInfo.class);
		Parcel p = Parcel.obtain();
		p.writeParcelable(report, 0);
		p.setDataPosition(0);
		ReportInfo back = p.readParcelable(ReportInfo.class.getClassLoader());
		assertEquals("t", back.getTitle());
		assertEquals("/a.jpg", back.photos[0].getLocal_url());
		assertNull(back.video);
		assertEquals("3\"", back.getAudio().getDuration());
		assertEquals("c", back.getHistory()[0].getComment());
	}
}
