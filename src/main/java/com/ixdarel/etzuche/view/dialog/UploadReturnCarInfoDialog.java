/*
 * Shows a dialog, anchored at the bottom and as wide as the screen, where the renter records the
 * car's state on return. The caller fills in the handover way, earlier mileage, fuel grade and
 * earlier fuel-level picture through the setters. The way decides whether the mileage input or the
 * fuel-level photo area is visible. Tapping the upload prompt starts a photo through PhotoUtil,
 * which the caller then passes to setAfterOilEpitope and reads back with getAfterOilEpitope. The
 * OK button gets its handler only from setOnOkClickListener.
 */
package com.ixdarel.etzuche.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdarel.etzuche.activity.ETBaseActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.PhotoUtil;

/**
 * 租客还车时上传的信息
 */
public class UploadReturnCarInfoDialog extends ETBaseDialog {

	@BindView(id = R.id.tv_order_exchange_car_way)
	private TextView exchangeCarWay;	// 交车方式
	@BindView(id = R.id.tv_before_mileage)
	private TextView beforeMileages;	// 交车前里程
	@BindView(id = R.id.iv_before_oil_epitope)
	private ImageView beforeOilEpitope;	// 交车前的原油位图片
	@BindView(id = R.id.tv_oil_number)
	private TextView oilNumber;	// 油号
	@BindView(id = R.id.layout_mileage_way)
	private LinearLayout mileageWay;	// 按里程结算的区域
	@BindView(id = R.id.layout_oil_epitope_way)
	private LinearLayout oilEpitopeWay;	// 按原油位的交车方式
	@BindView(id = R.id.et_after_mileage)
	private EditText afterMileage;	// 还车后的里程数
	@BindView(id = R.id.iv_after_oil_epitope)
	private ImageView afterOilEpitope;	// 还车后的原油位图
	@BindView(id = R.id.bt_order_ok)
	private Button btOk;	// 确定 
	@BindView(id = R.id.bt_order_cancel, click = true)
	private Button btCancel;
	@BindView(id=R.id.tv_upload_oil_epitope, click=true)
	private TextView uploadOilEpitope;
	
	/**
	 * Created once in the constructor, so the photo started in onClick and the one read by
	 * getAfterOilEpitope go through the same instance.
	 */
	private PhotoUtil photoUtil = null;
	
	public UploadReturnCarInfoDialog(Context mContext) {
		super(mContext, R.layout.layout_order_renter_return_car);
		photoUtil = new PhotoUtil(mContext);
		// Taps outside the dialog do not close it; the cancel button closes it through onClick.
		this.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 设置交车方式
	 * @param way : 1=满油交车,2=按里程结算,3=原油位交车,
	 */
	public void setExchangeCarWay(int way) {
		// Each way shows at most one of the two input areas; any value other than 1, 2 or 3 leaves
		// the label and both areas as they were.
		if(way == 1) {
			exchangeCarWay.setText("满油交车");
			mileageWay.setVisibility(View.GONE);
			oilEpitopeWay.setVisibility(View.GONE);
		}else if(way == 2) {
			exchangeCarWay.setText("按里程结算(付油费)");
			mileageWay.setVisibility(View.VISIBLE);
			oilEpitopeWay.setVisibility(View.GONE);
		}else if(way == 3) {
			exchangeCarWay.setText("原油位交车");
			mileageWay.setVisibility(View.GONE);
			oilEpitopeWay.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 点击处理
	 * @param listener
	 */
	public void setOnOkClickListener(View.OnClickListener listener) {
		btOk.setOnClickListener(listener);
	}
	
	/**
	 * 交车前的原油位图URL
	 * @param url
	 */
	public void setBeforeOilEpitope(String url) {
		// Glide sets the picture into the view once it has loaded from the URL, so it may appear
		// after the dialog is already shown.
		Glide.with(context).load(url).into(beforeOilEpitope);
	}
	
	/**
	 * 设置取车前油号
	 * @param oil
	 */
	public void setOilNumber(String oil) {
		oilNumber.setText(oil);
	}
	
	/**
	 * 设置交车前里程
	 * @param mileages
	 */
	public void setBeforeMileages(String mileages) {
		this.beforeMileages.setText(mileages);
	}
	
	/**
	 * 取得还车后的里程
	 * @return
	 */
	public String getMileages() {
		return afterMileage.getText().toString();
	}
	
	/**
	 * 设置交车后拍的照片
	 * @param bitmap
	 */
	public void setAfterOilEpitope(Bitmap bitmap) {
		// A null bitmap is ignored and the upload prompt stays visible. Otherwise the prompt is
		// hidden and the image view shown. The context must be an ETBaseActivity, or the cast
		// throws ClassCastException.
		if(bitmap != null) {
			uploadOilEpitope.setVisibility(View.GONE);
			afterOilEpitope.setVisibility(View.VISIBLE);
			ETBaseActivity activity = (ETBaseActivity)context;
			activity.getHttpDataProvider().loadBitmap(bitmap, afterOilEpitope);
		}
	}
	
	/**
	 * 取得交车后拍的照片
	 * @return
	 */
	public Bitmap getAfterOilEpitope() {
		// Reads from PhotoUtil rather than from the image view, so it returns whatever PhotoUtil
		// holds from the photo started in onClick.
		return photoUtil.getTakePhoto();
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
		switch (v.getId()) {
		case R.id.bt_order_cancel:
			dismiss();
			break;
		case R.id.tv_upload_oil_epitope:
			photoUtil.takePhoto();
			break;
		}
		
	}
}
