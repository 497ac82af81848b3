/*
 * Shows a transparent-backed recording overlay with no title, a volume meter image and a seconds
 * counter. Callers report amplitude through setVolumeNumber, which posts a message to
 * volumeHandler. The handler buckets the value into one of seven levels, and changeVolumeBG swaps
 * in the matching drawable. show and dismiss swallow any exception the base dialog throws.
 */
package com.telvadex.app.ecosnapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.app.ecosnapp.R;

public class RecordingDialog extends Dialog {

	private ImageView volumeView = null;
	private int maxAmplitude = 0;
	private TextView limitView = null;

	public RecordingDialog(Context context) {
		super(context);
		initUI();
	}
    //音量设置
	public void setVolumeNumber(int number) {
		maxAmplitude = number;
		Message message = new Message();
		message.arg1 = number;
		message.what = 1;
		// Going through the handler moves the image change onto the looper of the thread that
		// built the dialog, so amplitude can be reported from another thread.
		volumeHandler.sendMessage(message);
	}
    /**
     * 改变音量的背景图
     * @param number
     */
	private void changeVolumeBG(int number) {
		switch (number) {
		// 音量
		case 1:
			volumeView.setBackgroundResource(R.drawable.yinliang_1);
			break;
		case 2:
			volumeView.setBackgroundResource(R.drawable.yinliang_2);
			break;
		case 3:
			volumeView.setBackgroundResource(R.drawable.yinliang_3);
			break;
		case 4:
			volumeView.setBackgroundResource(R.drawable.yinliang_4);
			break;
		case 5:
			volumeView.setBackgroundResource(R.drawable.yinliang_5);
			break;
		case 6:
			volumeView.setBackgroundResource(R.drawable.yinliang_6);
			break;
		case 7:
			volumeView.setBackgroundResource(R.drawable.yinliang_7);
			break;
		}
	}

	private void initUI() {
		// The no-title feature has to be requested before setContentView adds content to the
		// window.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(R.layout.recording_dialog);

		volumeView = (ImageView) findViewById(R.id.icon_record_volume);
		limitView = (TextView) findViewById(R.id.txt_record_limit);
	}

	public void setSecondsCount(int second) {

		// The count gets the 秒 suffix, so 12 becomes 12秒.
		String rtnSecond = (second) + "秒";
		limitView.setText(rtnSecond);
	}
	Handler volumeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int volumeNum = msg.arg1;

			switch (msg.what) {

			case 1:

				// Buckets widen as volume rises: 4200 falls in 3000 to 4999 and picks level 4,
				// while 30000 or more gives level 7. A negative value matches no branch, so the
				// image stays as it was.
				if (volumeNum >= 0 && volumeNum < 1000) {

					changeVolumeBG(1);
				} else if (volumeNum >= 1000 && volumeNum < 2000) {

					changeVolumeBG(2);
				} else if (volumeNum >= 2000 && volumeNum < 3000) {

					changeVolumeBG(3);
				} else if (volumeNum >= 3000 && volumeNum < 5000) {

					changeVolumeBG(4);
				} else if (volumeNum >= 5000 && volumeNum < 10000) {

					changeVolumeBG(5);
				} else if (volumeNum >= 10000 && volumeNum < 30000) {

					changeVolumeBG(6);
				} else if (volumeNum >= 30000) {

					changeVolumeBG(7);
				}
				break;
			}
		}
	};

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

}
