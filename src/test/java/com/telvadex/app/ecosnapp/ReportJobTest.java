/*
 * Tests filing a report from the report tab: photos from the camera and the gallery, a video, a
 * voice note, the place, the title and content, then confirm. myReports reads the result back from
 * the server with the current session. Other tests check field checks, the date picker, upload
 * failure and the city pickers. Some tests drive RecordHandler directly through its static fields,
 * mFileName and the player, so each sets what it needs before it starts.
 */
package com.telvadex.app.ecosnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.View;

import com.telvadex.app.ecosnapp.record.RecordHandler;
import com.telvadex.app.ecosnapp.ui.MainActivity;
import com.telvadex.app.ecosnapp.ui.ReportFragment;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.CityPickerDialog;
import kankan.wheel.widget.ProvinceCityPicker;
import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Filing a report from the report tab, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportJobTest {

	private static Ui onReportTab() {
		String phone = Ui.newUser();
		Ui ui = Ui.launch();
		ui.signIn(phone, "pw1234");
		ui.click("btn_report");
		return ui;
	}

	private static String string(Ui ui, int id) {
		return ui.top().getString(id);
	}

	/**
	 * The request carries MainActivity.sessionID, so it works only after a sign-in; the server
	 * lists the newest report first.
	 */
	static JSONArray myReports() throws Exception {
		return new JSONArray(Ui.post("https://www.reports-portal.example/terminal/myreports",
				"{\"s_id\":\"" + MainActivity.sessionID + "\"}"));
	}

	@Test
	public void fileAReportWithPhotosVideoAndVoiceNote() throws Exception {
		Ui ui = onReportTab();
		// Each photo file is made just before the pick that uses it.
		ui.photo("IMG_1.jpg", 2400, 1800);
		ui.click("image_photo_thumb1");
		ui.click("拍照");
		ui.photo("IMG_2.jpeg", 640, 480);
		ui.click("image_photo_thumb2");
		ui.click("从相册选择");
		ui.click("IMG_2.jpeg");
		ui.click("actionbar_actionbtn");
		ui.click("image_video_thumb");
		ui.click("录像");
		ui.click("camera_record_btn");
		// The first tap starts recording and the second stops it.
		ui.click("camera_record_btn");
		assertEquals("00:00:08", ui.text("textLengthView"));
		// Holding the record button for 2 seconds gives a 2" voice note.
		ui.hold("icon_press_record", 2);
		assertEquals("2\"", ui.text("txt_record_seconds"));
		ui.click("icon_record_play");
		ui.waitFor(3);
		assertEquals("播放结束了", ShadowToast.getTextOfLatestToast());
		ui.click("text_report_position");
		ui.settle(5);
		ui.click("运河广场");
		ui.click("actionbar_actionbtn");
		ui.type("edit_report_title", "运河边倾倒垃圾");
		ui.type("edit_report_content", "傍晚有货车倾倒建筑垃圾");
		ui.click("btn_report_ok");
		ui.click("btn_ok");
		ui.settle(30);
		assertEquals(string(ui, R.string.message_upload_report_success), ui.text("txt_body"));
		// closed with back, the form stays: without its video it goes as another report
		ui.back();
		ui.click("btn_remove_video");
		ui.type("edit_report_title", "运河边又倾倒垃圾");
		ui.click("btn_report_ok");
		ui.click("btn_ok");
		ui.settle(30);
		ui.click("btn_ok");
		assertEquals(string(ui, R.string.header_history), ui.text("actionbar_title"));
		// Index 0 is the newer report, the one without a video; index 1 is the first report.
		assertTrue(myReports().getJSONObject(0).isNull("video"));

		JSONObject report = myReports().getJSONObject(1);
		assertEquals("运河边倾倒垃圾", report.getString("title"));
		assertEquals("运河广场", report.getString("position"));
		assertEquals("处理中", report.getString("status"));
		assertEquals(2, report.getJSONArray("photos").length());
		assertEquals("2\"", report.getJSONObject("audio").getString("duration"));
		assertEquals("00:00:08", report.getJSONObject("video").getString("duration"));
		String jpeg = report.getJSONArray("photos").getJSONObject(1).getString("server_url");
		// The second photo, a .jpeg, must be served as image/jpeg.
		assertEquals("image/jpeg", new URL(jpeg).openConnection().getContentType());
	}

	@Test
	public void aVideoWithoutALengthShowsZero() {
		Ui ui = onReportTab();
		String video = ui.video("VID_N.mp4", 1000, 0);
		// With the duration metadata null, the length shows as zero.
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, null);
		ui.click("image_video_thumb");
		ui.click("从相册选择");
		ui.click("VID_N.mp4");
		ui.click("actionbar_actionbtn");
		assertEquals("00:00:00", ui.text("textLengthView"));
	}

	@Test
	public void playingAgainAfterAPlaybackErrorTakesANewPlayer() {
		Ui.media("/sdcard/REC_E.wav", "audio/x-wav", 2000);
		// The static file name points at a 2000 ms WAV registered through Ui.media; with no
		// completion listener, startPlaying can be called on its own.
		RecordHandler.mFileName = "/sdcard/REC_E.wav";
		RecordHandler.playerCompletionListener = null;
		RecordHandler.startPlaying();
		// The private static player is read by reflection so its error listener can be fired.
		MediaPlayer failed = ReflectionHelpers.getStaticField(RecordHandler.class, "mPlayer");
		shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		RecordHandler.startPlaying();
		MediaPlayer again = ReflectionHelpers.getStaticField(RecordHandler.class, "mPlayer");
		// After the error, playing again must create a new player that is playing.
		assertNotSame(failed, again);
		assertTrue(again.isPlaying());
		RecordHandler.stopPlaying();
	}

	@Test
	public void requiredFieldsAreRefusedOneByOneAndCancelClears() {
		Ui ui = onReportTab();
		// The checks refuse one field at a time, in this order: position, title, content, image.
		// While an image is missing, no confirm dialog is shown.
		ui.click("btn_report_ok");
		assertEquals(string(ui, R.string.message_input_position), ShadowToast.getTextOfLatestToast());
		ui.type("text_report_position", "运河广场");
		ui.click("btn_report_ok");
		assertEquals(string(ui, R.string.message_input_title), ShadowToast.getTextOfLatestToast());
		ui.type("edit_report_title", "标题");
		ui.click("btn_report_ok");
		assertEquals(string(ui, R.string.message_input_content), ShadowToast.getTextOfLatestToast());
		ui.type("edit_report_content", "内容");
		ui.click("btn_report_ok");
		assertEquals(string(ui, R.string.message_input_image), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		ui.photo("IMG_3.jpg", 100, 100);
		ui.click("image_photo_thumb1");
		ui.click("拍照");
		// Cancel followed by OK clears the title, the position and the photo's remove button.
		ui.click("btn_report_cancel");
		ui.click("btn_ok");
		assertEquals("", ui.text("edit_report_title"));
		assertEquals("", ui.text("text_report_position"));
		assertFalse(ui.top().findViewById(R.id.btn_remove_photo1).isShown());
	}

	@Test
	public void aFutureDateIsRefused() {
		Ui ui = onReportTab();
		String today = ui.text("text_report_date");
		ReportFragment.DatePickerFragment picker = new ReportFragment.DatePickerFragment();
		((MainActivity) ui.top()).getSupportFragmentManager().beginTransaction().add(picker, "date").commit();
		ui.follow();
		Calendar c = Calendar.getInstance();
		// Tomorrow is refused with a toast and the date text stays as it was.
		picker.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + 1);
		assertEquals(string(ui, R.string.message_invalid_date), ShadowToast.getTextOfLatestToast());
		assertEquals(today, ui.text("text_report_date"));
		picker.onDateSet(null, 2024, 0, 5);
		// The month is 0-based, so (2024, 0, 5) shows as 2024年1月5日.
		assertEquals("2024年1月5日", ui.text("text_report_date"));
	}

	@Test
	public void aFailedUploadFilesNothing() throws Exception {
		Ui ui = onReportTab();
		// The photo file is deleted after it is made, so the upload can't read it and the server
		// must end up with no report.
		new File(ui.photo("IMG_4.jpg", 100, 100)).delete();
		ui.click("image_photo_thumb1");
		ui.click("从相册选择");
		ui.click("IMG_4.jpg");
		ui.click("actionbar_actionbtn");
		ui.type("text_report_position", "运河广场");
		ui.type("edit_report_title", "标题");
		ui.type("edit_report_content", "内容");
		ui.click("btn_report_ok");
		ui.click("btn_ok");
		ui.settle(20);
		assertEquals(string(ui, R.string.message_upload_report_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, myReports().length());
	}

	@Test
	public void theVoiceNoteIsAWavOfTheRecordedLength() throws Exception {
		// About 1.5 s is recorded between the start and the stop.
		RecordHandler.onRecord(true);
		Thread.sleep(1500);
		RecordHandler.onRecord(false);
		try (RandomAccessFile f = new RandomAccessFile(RecordHandler.mFileName, "r")) {
			byte[] h = new byte[44];
			f.readFully(h);
			String head = new String(h, "ISO-8859-1");
			// In the 44-byte header, "RIFF" sits at bytes 0–3, "WAVEfmt " at 8–15 and "data" at
			// 36–39. The size at 4 is the file length minus 8 and the data size at 40 is the file
			// length minus 44. Byte 20 is the low byte of the format code, 1 for PCM.
			assertEquals("RIFF", head.substring(0, 4));
			assertEquals("WAVEfmt ", head.substring(8, 16));
			assertEquals("data", head.substring(36, 40));
			assertEquals(f.length() - 8, le32(h, 4));
			assertEquals(f.length() - 44, le32(h, 40));
			assertEquals(1, h[20]);
			int millis = Ui.wavMillis(RecordHandler.mFileName);
			// Between 1000 and 2500 ms allows for timing slack around the 1.5 s sleep.
			assertTrue("length " + millis, millis > 1000 && millis < 2500);
		}
	}

	/**
	 * Reads a 32-bit little-endian unsigned value; masking with 0xffL keeps a byte from being
	 * sign-extended, so 0x24 0x00 0x01 0x00 gives 36 + 65536 = 65572.
	 */
	private static long le32(byte[] b, int at) {
		return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
	}

	@Test
	public void theCityPickersOfferTheBuiltInLists() {
		Ui ui = onReportTab();
		// The city lists are taken from the fragment's private field so both pickers get the same
		// data.
		List<String[]> cities = ReflectionHelpers.getField(((MainActivity) ui.top()).reportFrag, "cities");
		ProvinceCityPicker inline = new ProvinceCityPicker(ui.top(), null);
		inline.setProvinces(ConstData.provinces);
		inline.setCities(cities);
		inline.showDialog();
		assertTrue("the first province's cities", ((WheelView) ReflectionHelpers.getField(inline, "cityPicker")).getChildCount() > 0);
		inline.dismissDialog();
		// the picker's own lists, as the fragment hands them over (its opening tap now goes to the place search)
		CityPickerDialog picker = ReflectionHelpers.getStaticField(ReportFragment.class, "cityPicker");
		picker.setProvinces(ConstData.provinces);
		picker.setCities(cities);
		picker.showDialog();
		ui.follow();
		assertTrue("the first province's cities", ((WheelView) picker.findViewById(R.id.id_city)).getChildCount() > 0);
		((WheelView) picker.findViewById(R.id.id_province)).setCurrentItem(2);
		ui.click("dialog_button_ok");
		// Choosing province 2 and confirming writes ConstData.provinces[2] followed by
		// ConstData.cities2[0] into the position field and shows it.
		assertEquals(ConstData.provinces[2] + ConstData.cities2[0], ui.text("text_report_position"));
		assertEquals(View.VISIBLE, ui.view("text_report_position").getVisibility());
	}
}
