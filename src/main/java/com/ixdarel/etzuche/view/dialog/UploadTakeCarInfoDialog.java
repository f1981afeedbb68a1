/*
 * Shows a full-width dialog, anchored at the bottom, where the car owner records the car's state
 * at handover. The handover way, picked from a list, decides whether the mileage input or the
 * fuel-level photo area is visible; the fuel grade is picked from a second list. Both lists are
 * ListSelectorDialogs built on first use that write the choice into a label's text, and the
 * getters read results back from those labels, the mileage field and PhotoUtil. The caller hands
 * the photo to setOilEpitopeImage for display and must attach the OK handler with
 * setOnOkClickListener.
 */
package com.ixdarel.etzuche.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.ETBaseActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.PhotoUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 车主交车时上传的交车信息
 */
public class UploadTakeCarInfoDialog extends ETBaseDialog {
	@BindView(id = R.id.tv_order_exchange_car_way, click = true)
	private TextView exchangeCarWay;	// 交车方式
	@BindView(id = R.id.layout_mileage_way)
	private LinearLayout mileageWay;	// 按里程结算的区域
	@BindView(id = R.id.et_before_mileage)
	private EditText mileages;	// 交车前里程
	@BindView(id = R.id.iv_before_oil_epitope)
	private ImageView oilEpitope;	// 交车前的原油位图
	@BindView(id = R.id.layout_oil_epitope_way)
	private LinearLayout oilEpitopeWay;	// 按原油位的交车方式
	@BindView(id = R.id.tv_oil_number, click = true)
	private TextView oilNumber;	// 油号
	@BindView(id = R.id.bt_order_ok)
	private Button btOk;	// 确定 
	@BindView(id = R.id.bt_order_cancel, click = true)
	private Button btCancel;
	@BindView(id=R.id.tv_upload_oil_epitope, click=true)
	private  TextView uploadOilEpitope;
	
	/**
	 * Both selectors are created on first use and reused afterwards, so their item lists are read
	 * from resources only once.
	 */
	private ListSelectorDialog exchangeWayListDialog = null;	// 交车方式选择对话框
	private ListSelectorDialog oilListDialog = null;	// 油号选择对话框
	private PhotoUtil photo_util = null;
	
	public UploadTakeCarInfoDialog(Context context) {
		super(context, R.layout.layout_order_owner_take_car);
		photo_util = new PhotoUtil(context);
		this.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 设置取车方式
	 * @param way : 1=满油交车,2=按里程结算,3=原油位交车,
	 */
	public void setExchangeCarWay(int way) {
		// getExchageCarWay turns the label text back into a number, so these three strings must
		// match the ones it compares. Any other value changes nothing.
		if(way == 1) {
			mileageWay.setVisibility(View.GONE);
			oilEpitopeWay.setVisibility(View.GONE);
			exchangeCarWay.setText("满油交车");
		}else if(way == 2) {
			mileageWay.setVisibility(View.VISIBLE);
			oilEpitopeWay.setVisibility(View.GONE);
			exchangeCarWay.setText("按里程结算(付油费)");
		}else if(way == 3) {
			mileageWay.setVisibility(View.GONE);
			oilEpitopeWay.setVisibility(View.VISIBLE);
			exchangeCarWay.setText("原油位交车");
		}
		
	}
	
	private void selectExchangeWay() {
		if(exchangeWayListDialog == null) {
			// The list is kept final so the item listener can map a tapped position back to its
			// label.
			String ways[] = context.getResources().getStringArray(R.array.exchange_car_way);
			final List<String> car_ways = Arrays.asList(ways);
			exchangeWayListDialog = new ListSelectorDialog(context);
			exchangeWayListDialog.setDialogTitle("交车方式");
			exchangeWayListDialog.setDialogDatas(car_ways, exchangeCarWay.getText().toString());
			exchangeWayListDialog.setListOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String wayname = car_ways.get(position);
					exchangeCarWay.setText(wayname);
					exchangeWayListDialog.dismiss();
					// The way is found by comparing the label with the same three strings
					// setExchangeCarWay writes. An array entry that matches none of them changes
					// the label but leaves both areas as they were. For example, tapping the entry
					// equal to 按里程结算(付油费) calls setExchangeCarWay(2), which shows the mileage area
					// and hides the photo area.
					if(wayname.equals("满油交车")) {
						setExchangeCarWay(1);
					}else if(wayname.equals("按里程结算(付油费)")) {
						setExchangeCarWay(2);
					}else if(wayname.equals("原油位交车")) {
						setExchangeCarWay(3);
					}
				}});
		}
		// The isShowing check stops repeated taps from showing the dialog twice. The highlight is
		// refreshed from the current label on each show, because the data is set only once at
		// creation.
		if(!exchangeWayListDialog.isShowing()) {
			exchangeWayListDialog.setSelectedText(exchangeCarWay.getText().toString());
			exchangeWayListDialog.show();
		}
	}
	
	/**
	 * 点击处理
	 * @param listener
	 */
	public void setOnOkClickListener(View.OnClickListener listener) {
		btOk.setOnClickListener(listener);
	}

	private void selectOilDialog() {
		if(oilListDialog == null) {
			oilListDialog = new ListSelectorDialog(context);
			oilListDialog.setDialogTitle("油号");
			
			String arr_oil[] = context.getResources().getStringArray(R.array.oil_type);
			final List<String> oildatas = Arrays.asList(arr_oil);
			// The initial highlight comes from the label text when the dialog is built; reopening
			// it does not refresh that selection.
			oilListDialog.setDialogDatas(oildatas, oilNumber.getText().toString());
			oilListDialog.setListOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					oilNumber.setText(oildatas.get(position));
					oilListDialog.dismiss();
				}});
		}
		if(!oilListDialog.isShowing()) {
			oilListDialog.show();
		}
	}
	
	public void setOilEpitopeImage(Bitmap bitmap) {
		// A null bitmap is ignored and the upload prompt stays visible. The context must be an
		// ETBaseActivity, or the cast throws ClassCastException.
		if(bitmap != null) {
			uploadOilEpitope.setVisibility(View.GONE);
			oilEpitope.setVisibility(View.VISIBLE);
			ETBaseActivity activity = (ETBaseActivity)context;
			activity.getHttpDataProvider().loadBitmap(bitmap, oilEpitope);
		}
	}
	
	/**
	 * 取得交车方式
	 * @return : 1=满油交车,2=按里程结算,3=原油位交车
	 */
	public int getExchageCarWay() {
		// Defaults to 1 when the label matches none of the three strings, for example when it was
		// never set or chosen.
		int way = 1;
		String carway = exchangeCarWay.getText().toString();
		if(carway.equals("满油交车")) {
			way = 1;
		}else if(carway.equals("按里程结算(付油费)")) {
			way = 2;
		}else if(carway.equals("原油位交车")) {
			way = 3;
		}
		return way;
	}
	
	/**
	 * 油号
	 * @return
	 */
	public String getOilNumber() {
		String number = oilNumber.getText().toString();
		return number;
	}
	
	/**
	 * 取得拍下的原油位拍照
	 * @return
	 */
	public Bitmap getOilEpitopeImage() {
		// Comes from PhotoUtil, not from the image view, so it is whatever PhotoUtil holds from
		// the photo started in onClick.
		Bitmap b = photo_util.getTakePhoto();
		return b;
	}
	
	/**
	 * 取得交车前的里程
	 * @return
	 */
	public String getMileages() {
		return mileages.getText().toString();
	}
	
	@Override
	protected void setDialogWindowAttrs() {
		super.setDialogWindowAttrs();
		// The context must be an Activity for this cast; the width becomes the full display width.
		WindowManager m = ((Activity)context).getWindowManager();
		Display d = m.getDefaultDisplay();
		window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置  
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值  
        p.width = d.getWidth(); //宽度设置为屏幕宽度  
        window.setAttributes(p); //设置生效  
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The four cases match the four fields bound with click = true; the OK button is wired
		// separately by the caller.
		switch (v.getId()) {
		case R.id.bt_order_cancel:
			dismiss();
			break;
		case R.id.tv_order_exchange_car_way:	// 交车方式
			selectExchangeWay();
			break;
		case R.id.tv_upload_oil_epitope:
			photo_util.takePhoto();
			break;
		case R.id.tv_oil_number:	// 油号
			selectOilDialog();
			break;
		}
		
	}

}
