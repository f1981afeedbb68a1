/*
 * Lets the user enter or edit one bank card (number, expiry date, security code and a bank name
 * picked from a list) and submit it to the server. loadDatas reads a handle type from the
 * launching intent. For the bind-user type it fetches the user's bound cards and fills the form
 * from the first one; for the add types it shows an empty form. next() checks the fields through
 * getBankCardInfo, then sends an add request while the shared bankcard field is null, or a modify
 * request once a fetched card is held. On success it finishes with RESULT_OK.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.entity.UserBankCard;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BankCardFormatInputUtil;
import com.ixdarel.etzuche.uiutil.BankCardOutDateInputUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.IntegerFormatInputUtil;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.ixdarel.etzuche.view.dialog.ListSelectorDialog;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

import java.util.Arrays;
import java.util.List;

/**
 * 简介：添加修改银行卡界面
 */
public class BankCardAddActivity extends ETBaseActivity
{
	@BindView(id = R.id.layout_loading)
	private LoadingDataView layout_loading;
	@BindView(id = R.id.et_bankcard_number)
	private EditText et_bankcard_number;
	@BindView(id = R.id.et_bankcard_outdate)
	private EditText et_bankcard_outdate;
	@BindView(id = R.id.et_bankcard_ccv_code)
	private EditText et_bankcard_ccv_code;
	/**
	 * The two views marked click = true are exactly the ones onWidgetClick switches on.
	 */
	@BindView(id = R.id.tv_bankcard_type, click = true)
	private TextView tv_bankcard_type;
	@BindView(id = R.id.iv_scan_bankcard, click = true)
	private ImageView iv_scan_bankcard;

	// 加载对话框界面
	private LoadingDialog load_dialog = null;
	// 银行卡类型选择对话框
	private ListSelectorDialog list_bank_types = null;

	// 添加的银行卡信息
	private UserBankCard bankcard;
	// 格式化银行卡输入工具
	private BankCardFormatInputUtil bankcard_input;
	// 格式化过期日期输入工具
	private BankCardOutDateInputUtil bankcard_outdate_input;
	// 格式化CCV码输入工具
	private IntegerFormatInputUtil bankcard_cvvcode_input;
	// 处理银行的类型：（0:获取，1:添加，2:查看）
	private int bankcard_handle_type;

	@Override
	public void loadContentView()
	{
		setContentView(R.layout.activity_add_bank);
	}

	@Override
	public void loadDatas()
	{
		// With no extras the whole branch is skipped, so the handle type keeps its default of 0
		// and no right-hand action button is set.
		Bundle data = getIntent().getExtras();
		// Created before the fetch below, because setBankCards writes the card number through this
		// formatter.
		bankcard_input = new BankCardFormatInputUtil(et_bankcard_number);
		if (data != null)
		{
			bankcard_handle_type = data.getInt("bankcard_handle_type");
			// The card loads asynchronously, and the action button only appears after a successful
			// load, in complete().
			if (bankcard_handle_type == MarkUtils.DATA_VALUE_BANKCARD_BIND_USER)
			{
				// 获取用户银行卡信息
				getUserBankCards();
			} else if (bankcard_handle_type == MarkUtils.DATA_VALUE_BANKCARD_ADD)
			{
				// 添加银行卡信息
				setActionBarRight(true, R.drawable.bg_top_save, "添加");
				layout_loading.setSuccessState();
			} else if (bankcard_handle_type == MarkUtils.DATA_VALUE_BANKCARD_ADD_NORMAL)
			{
				layout_loading.setSuccessState();
				// 查看银行卡信息
				setActionBarRight(true, R.drawable.bg_top_save, "添加");
			}
		}
	}

	@Override
	public void initWidget()
	{
		setActionBarTitle("添加银行卡");
		bankcard_outdate_input = new BankCardOutDateInputUtil(et_bankcard_outdate);
		bankcard_cvvcode_input = new IntegerFormatInputUtil(et_bankcard_ccv_code);
	}

	@Override
	public void handleMsg(Message msg)
	{

	}

	/**
	 * 功能：控件点击事件处理方法 参数：@param view 返回：void
	 */
	@Override
	public void onWidgetClick(View view)
	{
		super.onWidgetClick(view);
		switch (view.getId())
		{
		case R.id.tv_bankcard_type:
			selectBankCardType();
			break;
		case R.id.iv_scan_bankcard:
			ActivitySkipUtil.skipActivityForResult(this, ScanBankActivity.class, MarkUtils.REQUEST_CODE_TAKE_BANKCARD_PHOTO, null);
			break;
		}
	}

	/**
	 * 
	 * 功能：获取用户绑定的银行卡详情
	 */
	private void getUserBankCards()
	{
		httpDataProvider.getUserBindBankCard(new HttpResponseHandler()
		{

			@Override
			public void failed(int err, String reason)
			{
				// Each tap on the failure view puts it back into the loading state and repeats the
				// whole request, so retries happen once per tap with no limit.
				layout_loading.setFailState("加载数据失败", new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						layout_loading.setLoadingState("正在加载数据...");
						getUserBankCards();
					}
				});
			}

			@Override
			public void complete(JSONObject data)
			{
				layout_loading.setSuccessState();
				setActionBarRight(true, R.drawable.bg_top_save, "添加");
				// Only the first element of "entity" is used. A missing or empty array leaves
				// bankcard null, so next() later takes the add path.
				JSONArray jsonArray = data.getJSONArray("entity");
				if (jsonArray != null && jsonArray.size() > 0)
				{
					bankcard = jsonArray.getObject(0, UserBankCard.class);
					setBankCards(bankcard);
				}
			}
		});
	}

	/**
	 * 
	 * 功能：显示加载的银行卡信息 参数：@param card 返回：void 异常：
	 */
	private void setBankCards(UserBankCard card)
	{
		// The number goes through the formatter rather than setText so the field shows the same
		// formatting as typed input.
		bankcard_input.setBankCardFormatString(card.getCardNo());
		tv_bankcard_type.setText(card.getBankName());
		// Expiry and security code may be absent on a loaded card; null leaves the field empty,
		// and setSelection places the cursor after the inserted text.
		if (card.getCardValid() != null)
		{
			et_bankcard_outdate.setText(card.getCardValid());
			et_bankcard_outdate.setSelection(card.getCardValid().length());
		}
		if (card.getCardSec() != null)
		{
			et_bankcard_ccv_code.setText(card.getCardSec());
			et_bankcard_ccv_code.setSelection(card.getCardSec().length());
		}
	}

	/**
	 * 
	 * 功能：显示选择银行卡类型对话框 参数： 返回：void 异常：
	 */
	private void selectBankCardType()
	{
		// The dialog is built once. Its initial selection is whatever the type text held at first
		// opening, and later picks update it through setSelectedText.
		if (list_bank_types == null)
		{
			list_bank_types = new ListSelectorDialog(this);
			list_bank_types.setDialogTitle("银行卡类型");
			String[] bank_types = getResources().getStringArray(R.array.china_banks);
			final List<String> bank_type_datas = Arrays.asList(bank_types);
			list_bank_types.setDialogDatas(bank_type_datas, tv_bankcard_type.getText().toString());
			list_bank_types.setListOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
				{
					tv_bankcard_type.setText(bank_type_datas.get(position));
					list_bank_types.setSelectedText(bank_type_datas.get(position));
					list_bank_types.dismiss();
				}
			});
		}
		if (!list_bank_types.isShowing())
		{
			list_bank_types.show();
		}
	}

	/**
	 * 
	 * 函数功能说明： 显示正在提交数据对话框
	 */
	private void showLoadingDialog()
	{
		// A single loading dialog is reused for both add and modify requests, and each callback
		// dismisses it.
		if (load_dialog == null)
		{
			load_dialog = new LoadingDialog(this);
			load_dialog.setDialogTip("正在提交数据...");
		}
		if (!load_dialog.isShowing())
		{
			load_dialog.show();
		}
	}

	/**
	 * 功能 ：提交用户银行卡信息 返回:void
	 */
	@Override
	protected void next()
	{
		// Only the bind-user and add types submit anything; for the normal-add type next() returns
		// without any request.
		if (bankcard_handle_type != MarkUtils.DATA_VALUE_BANKCARD_ADD_NORMAL)
		{
			if (bankcard == null)
			{
				// A fresh card is filled by getBankCardInfo. If validation fails it is reset to
				// null, so the next attempt still takes the add path rather than the modify path.
				bankcard = new UserBankCard();
				if (!getBankCardInfo(bankcard_handle_type))
				{
					bankcard = null;
					return;
				}
				// fastjson turns the card's bean properties into the JSON request body.
				JSONObject paramObj = (JSONObject) JSONObject.toJSON(bankcard);
				showLoadingDialog();
				httpDataProvider.addUserBankCard(paramObj, new HttpResponseHandler()
				{

					@Override
					public void failed(int err, String reason)
					{
						load_dialog.dismiss();
						toastMessage("添加信用卡失败或该信用卡已存在!");
						// Cleared on failure for the same reason, so a repeated tap adds again
						// instead of modifying a card that was never stored.
						bankcard = null;
					}

					@Override
					public void complete(JSONObject data)
					{
						load_dialog.dismiss();
						toastMessage("添加信用卡成功!");
						// The server-assigned id is read from entity.id. The completed card is
						// then returned to the caller as "bankcard_info", placed in the launching
						// intent, which is reused as the result intent.
						bankcard.setId(data.getJSONObject("entity").getInteger("id"));
						Intent intent = getIntent();
						Bundle datas = new Bundle();
						datas.putSerializable("bankcard_info", bankcard);
						intent.putExtras(datas);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			} else
			{
				// The fetched card is overwritten in place. If a later check fails, the fields set
				// before it keep their new values until the next submit.
				if (!getBankCardInfo(bankcard_handle_type))
				{
					return;
				}
				JSONObject paramObj = (JSONObject) JSONObject.toJSON(bankcard);
				showLoadingDialog();
				httpDataProvider.modifyUserBankCard(paramObj, new HttpResponseHandler()
				{
					@Override
					public void failed(int err, String reason)
					{
						load_dialog.dismiss();
						toastMessage("修改信用卡失败!");
					}

					@Override
					public void complete(JSONObject data)
					{
						load_dialog.dismiss();
						toastMessage("修改信用卡成功!");
						// Unlike the add path, a modify returns RESULT_OK with no data.
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		}
	}

	/**
	 * 
	 * 功能：获取银行卡输入信息 参数：@return 返回：boolean 异常：
	 */
	@SuppressLint("NewApi")
	private boolean getBankCardInfo(int type)
	{
		String bankcard_no, bankcard_name, bankcard_outdate, bankcard_ccvcode;
		bankcard_no = bankcard_input.getBankCardNumber();
		// Checks run in order (number, then expiry and security code, then bank name), and the
		// first missing field shows its toast and returns false. For example, a number with an
		// empty expiry sets cardNo, then stops before the bank name is read.
		if (bankcard_no != null && !bankcard_no.isEmpty())
		{
			bankcard.setCardNo(bankcard_no);
		} else
		{
			toastMessage("请输入银行卡号码");
			return false;
		}
		// Expiry and security code are read and required only for the add and bind-user types; for
		// any other type they are not touched.
		if (type == MarkUtils.DATA_VALUE_BANKCARD_ADD || type == MarkUtils.DATA_VALUE_BANKCARD_BIND_USER)
		{
			bankcard_outdate = et_bankcard_outdate.getText().toString();
			if (bankcard_outdate == null || bankcard_outdate.isEmpty())
			{
				toastMessage("请输入信用卡有效日期");
				return false;
			}
			bankcard.setCardValid(bankcard_outdate);
			bankcard_ccvcode = et_bankcard_ccv_code.getText().toString();
			if (bankcard_ccvcode == null || bankcard_ccvcode.isEmpty())
			{
				toastMessage("请输入信用卡CCV码");
				return false;
			}
			bankcard.setCardSec(bankcard_ccvcode);
		}
		// An empty type text means no bank was chosen in the selector dialog.
		bankcard_name = tv_bankcard_type.getText().toString();
		if (bankcard_name != null && !bankcard_name.isEmpty())
		{
			bankcard.setBankName(bankcard_name);
		} else
		{
			toastMessage("请选择银行卡类型");
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
