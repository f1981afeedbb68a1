/*
 * Text-entry dialog sized to 80% of the screen width, with a title, a hint, one edit field and
 * cancel/OK buttons. Callers set up the field through the setters and read it with getInputText,
 * usually from the OK listener stored by setOnClickListener. A touch on the field's right drawable
 * area clears the text.
 */
package com.ixdarel.etzuche.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.uiutil.BindView;

public class TextInputDialog extends ETBaseDialog {

	@BindView(id = R.id.tv_title)
	private TextView tv_title;

	@BindView(id = R.id.et_value)
	private EditText et_value;

	@BindView(click = true, id = R.id.bt_cancel)
	private Button bt_cancel;

	@BindView(click = true, id = R.id.bt_ok)
	private Button bt_ok;

	public TextInputDialog(Context context) {
		super(context, R.layout.dialog_input_text);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		et_value.setOnTouchListener(new View.OnTouchListener() {

			// The band between the total right padding and the plain right padding is where a
			// right compound drawable sits, e.g. width 500, total padding 60 and padding 10 give x
			// between 440 and 490.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击右侧图标区域时清空输入
				if (event.getX() > et_value.getWidth() - et_value.getTotalPaddingRight()
						&& event.getX() < et_value.getWidth() - et_value.getPaddingRight()) {
					et_value.setText("");
				}
				// Returning false lets the field still handle the touch as usual, such as placing
				// the cursor.
				return false;
			}
		});
	}

	public void setDialogEditTextType(int type) {
		et_value.setInputType(type);
	}

	public void setDialogTitle(String text) {
		tv_title.setText(text);
	}

	public void setDialogEditTextValue(String text) {
		et_value.setText(text);
		// The cursor moves to the end so that typing continues after the preset value.
		et_value.setSelection(et_value.getText().toString().length());
	}

	public void setDialogHint(String text) {
		et_value.setHint(text);
	}

	public String getInputText() {
		return et_value.getText().toString();
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置最大的输入长度
	 * @param length 最大长度
	 */
	public void setMaxTextLength(int length) {
		// Replaces any existing filters with a single length limit.
		et_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
	}

	@Override
	protected void setDialogWindowAttrs() {
		super.setDialogWindowAttrs();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高

		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// For example, a display 1080 pixels wide gives a dialog width of 864.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕宽度的80％
		window.setAttributes(p); // 设置生效

	}

}
