/*
 * Lets an owner enter or edit a car's plate, brand, series and style, gearbox, displacement, year
 * and mileage, then submits it either as a new shared car or as a change to an existing one. When
 * the launching intent carries a Voiture under VOITURE_INFO, the screen fills itself from it and
 * the button saves a modification; otherwise the button adds a car. Every field except the plate
 * suffix is picked in another activity and comes back through onActivityResult, which writes the
 * choice into a text view and rechecks whether all fields are filled. Those text views are the
 * working state: addVoiture and modifyVoiture read them back and strip the trailing unit, while
 * the brand picker's JSON is kept separately because it carries the ids. A successful add opens a
 * progress screen whose OK result is forwarded to the caller; a successful modify returns the
 * updated Voiture directly.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.R;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.entity.VoitureInfoItemBean;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.view.dialog.LicensePlateSelectorDialog;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 车主共享车辆Activity
 */
public class VoitureShareActivity extends ETBaseActivity {

	@BindView(id = R.id.layout_voiture_brands, click = true)
	private LinearLayout layout_voiture_brands;

	@BindView(id = R.id.layout_voiture_gear_box, click = true)
	private LinearLayout layout_voiture_gear_box;

	@BindView(id = R.id.layout_voiture_output, click = true)
	private LinearLayout layout_voiture_output;

	@BindView(id = R.id.layout_voiture_year, click = true)
	private LinearLayout layout_voiture_year;

	@BindView(id = R.id.layout_voiture_mileages, click = true)
	private LinearLayout lyaout_voiture_mileages;

	@BindView(id = R.id.tv_voiture_plate_prefix, click = true)
	private TextView tv_voiture_plate_prefix;

	@BindView(id = R.id.et_voiture_plate_suffix)
	private EditText et_voiture_plate_suffix;

	@BindView(id = R.id.voiture_next_step, click = true)
	private Button voiture_next_step;

	/**
	 * Created on first use by selectLicensePlage and then reused, so its preset plate values are
	 * only applied once.
	 */
	private LicensePlateSelectorDialog plate_dialog = null;

	/**
	 * Null means add mode; non-null means edit mode. The next-step click branches on this, and it
	 * is replaced by the server's copy after a successful add or modify.
	 */
	private Voiture voiture;
	
	/**
	 * Last result from the brand picker, holding "brand", "series" and "style" objects, each read
	 * for "id" and "name". It stays null until a brand is picked, and addVoiture reads it without
	 * a null check.
	 */
	private JSONObject voiture_brands = null ;

	/**
	 * Created lazily by showLoadDialog; success handlers set it back to null so the next submit
	 * builds a fresh one.
	 */
	private LoadingDialog load_dialog = null;

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_share_voiture);
	}

	@Override
	public void loadDatas() {
		// Only extras decide the mode; an edit changes the button label to 保存 and fills the views
		// before any check runs.
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			voiture = (Voiture) data.getSerializable("VOITURE_INFO");
			if (voiture != null) {
				voiture_next_step.setText("保存");
				showVoitureInfo(voiture);
			}
		} else {
			// With no extras at all the button starts disabled and stays so until
			// checkNextStepClickable finds every field filled.
			voiture_next_step.setEnabled(false);
		}
	}

	@Override
	public void initWidget() {
		setActionBarTitle("共享车辆");
		addVoiturePlateFilter();
	}

	@Override
	public void handleMsg(Message msg) {

	}

	/**
	 * Length of the plate suffix after the previous edit; the watcher compares against it to tell
	 * growth from deletion.
	 */
	int input_length = 0;

	/**
	 * 对车牌号的输入进行过滤 ，将小写转换成大写
	 */
	private void addVoiturePlateFilter() {
		et_voiture_plate_suffix.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The button state is refreshed on every keystroke before any case change, which
				// is harmless because the check only looks for empty text.
				checkNextStepClickable();
				String result = arg0.toString();
				// Only growth is considered, and only the character just before the cursor is
				// tested, so deletions never trigger conversion. Example: typing "a" after "AB"
				// gives "ABa", position 2 holds 'a', and the whole text becomes "ABA" with the
				// cursor at the end.
				if (input_length < result.length()) {
					int position = et_voiture_plate_suffix.getSelectionEnd() - 1;
					if (position >= 0) {
						char c = result.charAt(position);
						if (c >= 'a' && c <= 'z') {
							result = result.toUpperCase();
							System.out.println("转换后的内容:" + result);
							et_voiture_plate_suffix.setText(result);
							et_voiture_plate_suffix
									.setSelection(result.length());
						}
					}
				}
				// Updated after any conversion so the next call compares against the text the
				// field now holds.
				input_length = result.length();
			}
		});
	}

	@SuppressLint("NewApi")
	private void showVoitureInfo(Voiture car) {
		String voiture_plate = car.getPlate();
		if (voiture_plate != null) {
			// The first two characters of the stored plate go to the prefix view and the remainder
			// to the editable suffix, matching how addVoiture and modifyVoiture join them back
			// together.
			setTextViewValue(R.id.tv_voiture_plate_prefix,
					voiture_plate.substring(0, 2));
			et_voiture_plate_suffix.setText(voiture_plate.substring(2,
					voiture_plate.length()));
			et_voiture_plate_suffix.setSelection(et_voiture_plate_suffix
					.getText().toString().length());
		}

		// Joined with single spaces, the same format setVoitureBrands produces after a fresh pick.
		String voiture_brands = car.getBrand() + " " + car.getSeries() + " "
				+ car.getStyle();
		setTextViewValue(R.id.tv_voiture_brands, voiture_brands);

		String voiture_gear_box = car.getGearbox();
		if (voiture_gear_box != null && !voiture_gear_box.isEmpty()) {
			setTextViewValue(R.id.tv_voiture_gear_box, voiture_gear_box);
		}

		Integer voiture_output = car.getCc();
		if (voiture_output != null) {
			// cc is stored in tenths of a litre, so 16 is shown as "1.6L"; the submit paths
			// reverse this by stripping "L" and multiplying by 10.
			setTextViewValue(R.id.tv_voiture_output, voiture_output / 10.0f
					+ "L");
		}

		Integer voiture_year = car.getYear();
		if (voiture_year != null) {
			// The year gets a trailing 年, which every reader of this view strips as its last
			// character.
			setTextViewValue(R.id.tv_voiture_year, voiture_year + "年");
		}

		String voiture_mileages = car.getTravelkm();
		if (voiture_mileages != null && !voiture_mileages.isEmpty()) {
			setTextViewValue(R.id.tv_voiture_mileages, voiture_mileages);
		}
	}

	@SuppressLint("NewApi")
	private void checkNextStepClickable() {
		// Enables first and then lets any failing check disable it, so the button ends enabled
		// only when every field passes. A field fails when its text is null, empty, or, for the
		// picked fields, still shows 请选择.
		voiture_next_step.setEnabled(true);
		String voiture_plate = getTextViewText(R.id.tv_voiture_plate_prefix);
		if (voiture_plate == null || voiture_plate.isEmpty()) {
			voiture_next_step.setEnabled(false);
		}
		String voiture_plate_number = et_voiture_plate_suffix.getText()
				.toString();
		if (voiture_plate_number == null || voiture_plate_number.isEmpty()) {
			voiture_next_step.setEnabled(false);
		}
		String voiture_brands = getTextViewText(R.id.tv_voiture_brands);
		if (voiture_brands == null || voiture_brands.isEmpty()
				|| voiture_brands.equals("请选择")) {
			voiture_next_step.setEnabled(false);
		}
		String voiture_gearbox = getTextViewText(R.id.tv_voiture_gear_box);
		if (voiture_gearbox == null || voiture_gearbox.isEmpty()
				|| voiture_gearbox.equals("请选择")) {
			voiture_next_step.setEnabled(false);
		}
		String voiture_output = getTextViewText(R.id.tv_voiture_output);
		if (voiture_output == null || voiture_output.isEmpty()
				|| voiture_output.equals("请选择")) {
			voiture_next_step.setEnabled(false);
		}
		String voiture_year = getTextViewText(R.id.tv_voiture_year);
		if (voiture_year == null || voiture_year.isEmpty()
				|| voiture_year.equals("请选择")) {
			voiture_next_step.setEnabled(false);
		}
		String voiture_mileages = getTextViewText(R.id.tv_voiture_mileages);
		if (voiture_mileages == null || voiture_mileages.isEmpty()
				|| voiture_mileages.equals("请选择")) {
			voiture_next_step.setEnabled(false);
		}
	}

	private void showLoadDialog() {
		if (load_dialog == null) {
			load_dialog = new LoadingDialog(this);
			load_dialog.setDialogTip("正在提交数据...");
		}
		if (!load_dialog.isShowing()) {
			load_dialog.show();
		}
	}

	private void addVoiture() {
		JSONObject paramObj = new JSONObject();
		String voiture_plate = getTextViewText(R.id.tv_voiture_plate_prefix);
		String voiture_plate_number = et_voiture_plate_suffix.getText()
				.toString();
		
		String voiture_output = getTextViewText(R.id.tv_voiture_output);
		// Drops the trailing "L" and scales to tenths: "1.6L" becomes "1.6", then 16.
		String output = voiture_output.substring(0,
				voiture_output.length() - 1);
		int output_value = (int) (Float.parseFloat(output) * 10);
		
		String voiture_year = getTextViewText(R.id.tv_voiture_year);
		// Drops the trailing 年: "2015年" becomes 2015.
		String year = voiture_year.substring(0, voiture_year.length() - 1);
		Integer year_value = Integer.parseInt(year);

		paramObj.put("mid", ETApplication.getLoginUserId());
		
		
		JSONObject userInfo = ETApplication.getUserInfo() ;
		// Owner name and sex are only sent when cached user info is present.
		if(userInfo != null && !userInfo.isEmpty()){
			paramObj.put("ownername",userInfo.getString("userName"));
			paramObj.put("ownersex", userInfo.getBoolean("sex"));
		}
		
		
		// The prefix and suffix are sent as one plate string, the inverse of the split in
		// showVoitureInfo.
		paramObj.put("plate", voiture_plate + voiture_plate_number);
		paramObj.put("cc", output_value);
		paramObj.put("gearbox", getTextViewText(R.id.tv_voiture_gear_box));
		paramObj.put("travelkm", getTextViewText(R.id.tv_voiture_mileages));

		paramObj.put("year", year_value);
		// Ids and names come from the picker JSON, not from the brands text view, so a brand must
		// have been picked in this session.
		paramObj.put("brandid", voiture_brands.getJSONObject("brand").getIntValue("id"));
		paramObj.put("seriesid", voiture_brands.getJSONObject("series").getIntValue("id"));
		paramObj.put("styleid", voiture_brands.getJSONObject("style").getIntValue("id"));
		
		paramObj.put("brand", voiture_brands.getJSONObject("brand").getString("name"));
		paramObj.put("series", voiture_brands.getJSONObject("series").getString("name"));
		paramObj.put("style", voiture_brands.getJSONObject("style").getString("name"));

		showLoadDialog();
		httpDataProvider.addVoiture(paramObj, add_handler);
	}

	@SuppressLint("NewApi")
	private void modifyVoiture() {
		// Re-runs the field checks so that an incomplete form does nothing on click.
		checkNextStepClickable();
		if (voiture_next_step.isEnabled()) {
			// Set by any field that differs from the held Voiture; each differing field is also
			// written into that object, which is then sent whole.
			boolean isModify = false;
			String voiture_plate = getTextViewText(R.id.tv_voiture_plate_prefix);
			String voiture_plate_number = et_voiture_plate_suffix.getText()
					.toString();
			if (!voiture.getPlate().equals(
					voiture_plate + voiture_plate_number)) {
				isModify = true;
				voiture.setPlate(voiture_plate + voiture_plate_number);
			}

			String voiture_gearbox = getTextViewText(R.id.tv_voiture_gear_box);
			if (!voiture_gearbox.equals(voiture.getGearbox())) {
				isModify = true;
				voiture.setGearbox(voiture_gearbox);
			}

			String voiture_output = getTextViewText(R.id.tv_voiture_output);
			// Displacement and year are compared with the stored value, which may still be missing.
			if (voiture_output != null) {
				String output = voiture_output.substring(0,
						voiture_output.length() - 1);
				try {
					int output_value = (int) (Float.parseFloat(output) * 10);
					// A missing stored value counts as a change, so the first displacement picked
					// for such a car is always sent.
					if (voiture.getCc() == null || output_value != voiture.getCc().intValue()) {
						isModify = true;
						voiture.setCc(output_value);
					}
				} catch (Exception e) {
					System.out.println("数据转换异常");
				}

			}

			String voiture_year = getTextViewText(R.id.tv_voiture_year);
			if (voiture_year != null) {
				String year = voiture_year.substring(0,
						voiture_year.length() - 1);
				try {
					int year_value = Integer.parseInt(year);
					if (voiture.getYear() == null || year_value != voiture.getYear().intValue()) {
						isModify = true;
						voiture.setYear(year_value);
					}
				} catch (Exception e) {

				}
			}

			String voiture_mileages = getTextViewText(R.id.tv_voiture_mileages);
			if (!voiture_mileages.equals(voiture.getTravelkm())) {
				isModify = true;
				voiture.setTravelkm(voiture_mileages);
			}

			// Any brand picked in this session counts as a change even if it matches the stored
			// brand, and the names are copied only when all three ids are present.
			if (this.voiture_brands != null) {
				Integer brand_id = voiture_brands.getJSONObject("brand").getInteger("id") ;
				Integer series_id = voiture_brands.getJSONObject("series").getInteger("id")  ;
				Integer style_id = voiture_brands.getJSONObject("style").getInteger("id") ;
				isModify = true ;
				if (brand_id != null && series_id != null
						&& style_id != null) {
					
					voiture.setBrandid(brand_id);
					System.out.println("车辆品牌:" + voiture_brands.getJSONObject("brand").getString("name")) ;
					voiture.setBrand(voiture_brands.getJSONObject("brand").getString("name"));
					
					voiture.setSeriesid(series_id);
					voiture.setSeries(voiture_brands.getJSONObject("series").getString("name"));
					
					voiture.setStyleid(style_id);
					voiture.setStyle(voiture_brands.getJSONObject("style").getString("name"));
					
					// Brandchars is set to the brand name just copied.
					voiture.setBrandchars(voiture.getBrand());
				}
			}

			if (isModify) {
				// Disabled while the request is in flight; the failure handler turns it back on.
				voiture_next_step.setEnabled(false);
				JSONObject paramObj = (JSONObject) JSONObject.toJSON(voiture);
				showLoadDialog();
				httpDataProvider.modifyVoiture(paramObj, modify_handler);
			} else {
				// Nothing changed, so the screen closes without a request and without setting a
				// result.
				this.finish();
			}
		}
	}

	private void selectLicensePlage() {
		if (plate_dialog == null) {
			plate_dialog = new LicensePlateSelectorDialog(this);
			String plate = tv_voiture_plate_prefix.getText().toString();
			// The prefix text is split into its first two characters to preset the dialog.
			if (plate != null) {
				plate_dialog.setPlateAddress(plate.charAt(0) + "");
				plate_dialog.setPlateChar(plate.charAt(1) + "");
			}
			plate_dialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the OK button copies the chosen plate prefix; any click in the listener
					// dismisses the dialog.
					if (view.getId() == R.id.bt_ok) {
						tv_voiture_plate_prefix.setText(plate_dialog
								.getLicensePlate());
					}
					plate_dialog.dismiss();
				}
			});
		}
		if (!plate_dialog.isShowing()) {
			plate_dialog.show();
		}
	}

	@Override
	protected void handleLoginRequest(int resultCode, Intent intent) {
		super.handleLoginRequest(resultCode, intent);
		// Leaving login without success sends the user to the main activity instead of keeping
		// this screen open.
		if (resultCode != Activity.RESULT_OK) {
			ActivitySkipUtil.skipMainActivity(this);
		}
	}

	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		switch (view.getId()) {
		case R.id.tv_voiture_plate_prefix:
			selectLicensePlage();
			break;
		case R.id.layout_voiture_brands:
			ActivitySkipUtil.skipActivityForResult(this,
					VoitureBrandsActivity.class,
					MarkUtils.REQUEST_CODE_SHARE_CAR_SELECT_BRANDS, null);
			break;
		case R.id.layout_voiture_gear_box:
			// Each item picker gets the current text as "string_value" and a type constant so one
			// selector activity serves gearbox, displacement, year and mileage.
			Bundle data = new Bundle();
			data.putString("string_value",
					getTextViewText(R.id.tv_voiture_gear_box));
			data.putInt("voiture_item_type", MarkUtils.DATA_VALUE_VOITURE_ITEM_GEARBOX);
			ActivitySkipUtil.skipActivityForResult(this,
					VoitureItemSelectorActivity.class,
					MarkUtils.REQUEST_CODE_SHARE_CAR_SELECT_GREABOX, data);
			break;
		case R.id.layout_voiture_output:
			Bundle data1 = new Bundle();
			data1.putString("string_value",
					getTextViewText(R.id.tv_voiture_output));
			data1.putInt("voiture_item_type", MarkUtils.DATA_VALUE_VOITURE_ITEM_OUTPUT);
			ActivitySkipUtil.skipActivityForResult(this,
					VoitureItemSelectorActivity.class,
					MarkUtils.REQUEST_CODE_SHARE_CAR_SELECT_OUTPUT, data1);
			break;
		case R.id.layout_voiture_year:
			Bundle data2 = new Bundle();
			String year = getTextViewText(R.id.tv_voiture_year);
			// The year is passed without its trailing 年, as a bare number string.
			data2.putString("string_value",
					year.substring(0, year.length() - 1));
			data2.putInt("voiture_item_type", MarkUtils.DATA_VALUE_VOITURE_ITEM_YEAR);
			ActivitySkipUtil.skipActivityForResult(this,
					VoitureItemSelectorActivity.class,
					MarkUtils.REQUEST_CODE_SHARE_CAR_SELECT_YEAR, data2);
			break;
		case R.id.layout_voiture_mileages:
			Bundle data3 = new Bundle();
			data3.putString("string_value",
					getTextViewText(R.id.tv_voiture_mileages));
			data3.putInt("voiture_item_type", MarkUtils.DATA_VALUE_VOITURE_ITEM_MILEAGES);
			ActivitySkipUtil.skipActivityForResult(this,
					VoitureItemSelectorActivity.class,
					MarkUtils.REQUEST_CODE_SHARE_CAR_SELECT_MILEAGES, data3);
			break;
		case R.id.voiture_next_step:
			// The mode is chosen by whether a Voiture was loaded or returned, not by the button
			// label.
			if (this.voiture == null) {
				addVoiture();
			} else {
				modifyVoiture();
			}
			break;
		}
	}

	/**
	 * 显示选中的品牌，并从车型名称中读取年份和排量
	 */
	private void setVoitureBrands(JSONObject data) {
		// Each level is read only if the one above it exists; the views change only when brand,
		// series and style are all present.
		if (data != null) {
			JSONObject json_brand = data.getJSONObject("brand"), 
					json_series = data.getJSONObject("series") ,
					json_style = null ;
			if (json_brand != null) {
				String brand = json_brand.getString("name") ;
				if (json_series != null) {
					String series = json_series.getString("name") ;
					json_style = data.getJSONObject("style") ;
					if (json_style != null) {
						String style = json_style.getString("name") ;
						String brands = brand + " " + series + " " + style ;
						this.setTextViewValue(R.id.tv_voiture_brands, brands);
						
						// A style name starting with four digits sets the year: for "2015 1.6L AT"
						// the year view becomes "2015年".
						Pattern pattern = Pattern.compile("^([0-9]{4})(.*)$");
						Matcher matcher = pattern.matcher(style);
						if(matcher != null && matcher.find()){
							this.setTextViewValue(R.id.tv_voiture_year, matcher.group(1) + "年");
						}
						
						// The greedy prefix makes this capture the last digit, any character,
						// digit run in the name. For "2015 1.6L AT" it yields "1.6"; for "2015 AT"
						// it yields "015", which parses to 15.0 and is rejected by the 1.0 to 6.0
						// range below.
						pattern = Pattern.compile("^.*([0-9].[0-9])L?");
						matcher = pattern.matcher(style) ;
						if(matcher != null && matcher.find()){
							String cc = matcher.group(1) ;
							System.out.println("cc:" + cc);
							try{
								Float fCc = Float.parseFloat(cc) ;
								if(fCc >= 1.0 && fCc <= 6.0){
									this.setTextViewValue(R.id.tv_voiture_output, matcher.group(1) + "L");
								}
							}catch(Exception e){
								
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case MarkUtils.REQUEST_CODE_SHARE_CAR_SELECT_BRANDS:
			if (resultCode == Activity.RESULT_OK && intent != null) {
				// The raw picker JSON is kept in the field because the submit paths need the ids
				// as well as the names.
				voiture_brands = JSONObject.parseObject(intent
						.getExtras().getString("json_string")); 
				System.out.println("车辆信息:" + voiture_brands.toJSONString()) ;
				setVoitureBrands(voiture_brands) ;
			}
			break;
		case MarkUtils.REQUEST_CODE_SHARE_CAR_SELECT_GREABOX:
			if (resultCode == Activity.RESULT_OK && intent != null) {
				VoitureInfoItemBean info = (VoitureInfoItemBean) intent
						.getExtras().getSerializable("voiture_item");
				setTextViewValue(R.id.tv_voiture_gear_box, info.getName());
			}
			break;

		case MarkUtils.REQUEST_CODE_SHARE_CAR_SELECT_OUTPUT:
			if (resultCode == Activity.RESULT_OK && intent != null) {
				VoitureInfoItemBean info = (VoitureInfoItemBean) intent
						.getExtras().getSerializable("voiture_item");
				// Item pickers return a VoitureInfoItemBean whose name is shown as is; for
				// displacement it already carries the "L" suffix that the submit paths strip.
				setTextViewValue(R.id.tv_voiture_output, info.getName());
				String output = info.getName().substring(0,
						info.getName().length() - 1);
				try {
					int output_value = (int) (Float.parseFloat(output) * 10);
					this.voiture.getCc().intValue();
				} catch (Exception e) {

				}
			}
			break;
		case MarkUtils.REQUEST_CODE_SHARE_CAR_SELECT_YEAR:
			if (resultCode == Activity.RESULT_OK && intent != null) {
				VoitureInfoItemBean info = (VoitureInfoItemBean) intent
						.getExtras().getSerializable("voiture_item");
				// The year name comes back as a bare number and gets 年 appended here, matching
				// what the submit paths strip.
				setTextViewValue(R.id.tv_voiture_year, info.getName() + "年");
				try {
					Integer.parseInt(info.getName());
				} catch (Exception e) {
					return;
				}
			}
			break;
		case MarkUtils.REQUEST_CODE_SHARE_CAR_SELECT_MILEAGES:
			if (resultCode == Activity.RESULT_OK && intent != null) {
				VoitureInfoItemBean info = (VoitureInfoItemBean) intent
						.getExtras().getSerializable("voiture_item");
				setTextViewValue(R.id.tv_voiture_mileages, info.getName());
			}
			break;
		// Result from the progress screen opened after a successful add; an OK with data is passed
		// to this screen's caller and the screen closes.
		case MarkUtils.REQUEST_CODE_MODIFY_SHARE_CAR:
			if (resultCode == Activity.RESULT_OK) {
				if (intent != null) {
					setResult(Activity.RESULT_OK, intent);
					this.finish();
				}
			}
			break;
		}
		// Runs after every result, including cancelled pickers, so the button always reflects the
		// current views.
		this.checkNextStepClickable();
	}

	/**
	 * Answers modifyVoiture's request; the updated car is read from entity.updateCnt.
	 */
	private HttpResponseHandler modify_handler = new HttpResponseHandler() {
		@Override
		public void failed(int err, String reason) {
			load_dialog.dismiss();
			toastMessage("修改车辆信息失败");
			// Re-enables the button that modifyVoiture disabled before sending, so the user can
			// retry.
			voiture_next_step.setEnabled(true);
		}

		@Override
		public void complete(JSONObject data) {
			System.out.println("修改后的数据:" + data.toJSONString());
			load_dialog.dismiss();
			load_dialog.cancel();
			// Cleared so showLoadDialog builds a new dialog for any later submit.
			load_dialog = null;
			if (data != null && !data.isEmpty()) {
				JSONObject obj = data.getJSONObject("entity");
				if (obj != null && !obj.isEmpty()) {
					voiture = obj.getObject("updateCnt", Voiture.class);
					if (voiture != null) {

						Bundle datas = new Bundle();
						// The updated car is returned to the caller under the same VOITURE_INFO
						// key this screen reads on start.
						datas.putSerializable("VOITURE_INFO", voiture);
						Intent intent = getIntent();
						intent.putExtras(datas);

						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						toastMessage("修改车辆信息失败!");
					}
				} else {
					toastMessage("修改车辆信息失败!");
				}
			} else {
				toastMessage("修改车辆信息失败!");
			}
		}
	};

	/**
	 * Answers addVoiture's request; on success the new car id is handed to the progress screen,
	 * whose result returns through REQUEST_CODE_MODIFY_SHARE_CAR.
	 */
	private HttpResponseHandler add_handler = new HttpResponseHandler() {
		@Override
		public void failed(int err, String reason) {
			load_dialog.dismiss();
			toastMessage("添加车辆失败!");
			voiture_next_step.setEnabled(true);
		}

		@Override
		public void complete(JSONObject data) {
			load_dialog.dismiss();
			System.out.println("车辆信息:" + data.toJSONString());
			// Storing the returned car switches the screen to edit mode, so a later click on the
			// button modifies rather than adds.
			voiture = data.getObject("entity", Voiture.class);
			if (voiture != null) {
				load_dialog.cancel();
				load_dialog = null;
				Bundle datas = new Bundle();
				datas.putInt("VOITURE_ID", voiture.getCid());
				ActivitySkipUtil.skipActivityForResult(VoitureShareActivity.this,
						VoitureShareProgressActivity.class,
						MarkUtils.REQUEST_CODE_MODIFY_SHARE_CAR, datas);
			} else {
				toastMessage("添加车辆失败!");
			}
		}
	};

}
