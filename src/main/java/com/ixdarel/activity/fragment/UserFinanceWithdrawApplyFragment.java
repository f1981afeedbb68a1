/*
 * Shows a withdrawal request form. On load it attaches input formatters to the amount and account
 * fields and fetches the user's balance. The balance minus the amount already requested sets the
 * amount hint and caps the amount formatter, and a missing or non-positive figure disables the
 * apply button. The account type field opens a bank list dialog, and apply validates the fields
 * and posts the request behind a loading dialog. allMoneys and applyedMoneys are written by the
 * load callback and read by validation, so the upper-bound check only applies once a load has
 * succeeded.
 */
package com.ixdarel.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.activity.ETBaseActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.activity.UserFinanceWithdrawActivity;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.BankCardFormatInputUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.IntegerFormatInputUtil;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.ixdarel.etzuche.view.dialog.ListSelectorDialog;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

import java.util.Arrays;
import java.util.List;

/**
 * 我的资金---->提现申请页面
 * */
public class UserFinanceWithdrawApplyFragment extends ETBaseFragment {
	/**开发界面布局UI*/
	@BindView(click=true,id=R.id.bt_apply)
	private Button bt_apply;
	@BindView(id=R.id.et_withdraw_deposit_money)
	private EditText etWithdrawDepositMoneys;
	@BindView(id=R.id.et_withdraw_deposit_account)
	private EditText etWithdrawDepositAccount;
	@BindView(id=R.id.et_withdraw_deposit_name)
	private EditText etWithdrawDepositName;
	@BindView(click=true,id=R.id.tv_withdraw_account_type)
	private TextView tvWithdrawAccountType;
	/**整个界面的加载显示控件*/
	@BindView(id=R.id.layout_loading)
	private LoadingDataView loadView;
	/**银行类型Dialog*/
	private ListSelectorDialog list_bank_types = null;
	/**提交等待框*/
	private LoadingDialog loadDialog = null;
	/**账户总金额*/
	private Float allMoneys;
	/**已申请金额数*/
	private Float applyedMoneys;
	/**银行卡条码格式化输入设置*/
	private BankCardFormatInputUtil bankCardFormatInputUtil = null; 
	/**金额输入格式设置*/
	private IntegerFormatInputUtil integerFormatInputUtil = null;
	
	
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_withdraw_deposit_apply, container,false);
		return view;
	}

	/**
	 * 渲染界面数据
	 * */
	@Override
	protected void loadDatas() {
		// The formatters must exist before getUserMoneys runs, because its success callback calls
		// integerFormatInputUtil.setMaxValue.
		bankCardFormatInputUtil = new BankCardFormatInputUtil(etWithdrawDepositAccount);
		integerFormatInputUtil = new IntegerFormatInputUtil(etWithdrawDepositMoneys);
		getUserMoneys();
	}

	/**
	 * 选择银行账户类型
	 * */
	private void selectBankCardType(){
		// The dialog is built once and reused. The current label is passed as the initial
		// selection only at creation; after that, the item click keeps the selection in step
		// through setSelectedText.
		if(list_bank_types == null){
			list_bank_types = new ListSelectorDialog(getActivity());
			list_bank_types.setDialogTitle("银行卡类型");
			final String [] bank_types = getResources().getStringArray(R.array.china_banks);
			final List<String> bank_type_datas = Arrays.asList(bank_types);
			list_bank_types.setDialogDatas(bank_type_datas,tvWithdrawAccountType.getText().toString());
			list_bank_types.setListOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 is the clicked position in the same list given to the dialog, so the
					// label and the highlighted item always match.
					tvWithdrawAccountType.setText(bank_type_datas.get(arg2));
					list_bank_types.setSelectedText(bank_type_datas.get(arg2));
					list_bank_types.dismiss();
				}

			});
		}
		// The isShowing guard stops repeated taps from showing the dialog twice.
		if(!list_bank_types.isShowing())list_bank_types.show();
	}

	
	
	/**
	 * 显示加载等待框
	 * */
	private void showLoadDialg(String tip){
		// One dialog is reused for every submission; only its tip text changes per call.
		if(loadDialog == null){
			loadDialog = new LoadingDialog(getActivity());
		}
		loadDialog.setDialogTip(tip);
		if(!loadDialog.isShowing())loadDialog.show();
	}
	
	
	/**
	 * 获取用户财务数据
	 * */
	private void getUserMoneys(){
		JSONObject paramObj = new JSONObject();
		paramObj.put("lookType", 1);
		ETBaseActivity parent = (ETBaseActivity) getActivity();
		parent.getHttpDataProvider().getUserMoneys(paramObj, new HttpResponseHandler() {
			
			@Override
			public void failed(int err, String reason) {
				// On failure the full-screen loader turns into a retry prompt; tapping it re-sends
				// the request and returns the loader to its loading state.
				loadView.setFailState("加载失败，点击重试", new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						getUserMoneys();
						loadView.setLoadingState("加载数据中...");
					}
				});
			}
			
			@Override
			public void complete(JSONObject data) {
				System.out.println("加载的财务数据:"+data.toJSONString());
				if(data!=null){
					loadView.setSuccessState();
					JSONObject obj = data.getJSONObject("entity");
					if(obj!=null){
						JSONObject cashObj = obj.getJSONObject("cash");
						// The already-requested total comes from entity.proamt, while the balance
						// comes from the nested entity.cash.amt.
						applyedMoneys = obj.getFloat("proamt");
						if(cashObj!=null){
							allMoneys = cashObj.getFloat("amt");
							// A missing cash object, a missing or non-positive amt, or a missing
							// proamt each disable apply with the same "nothing to withdraw" label.
							if((allMoneys!=null)&&(allMoneys>0)){
								if(applyedMoneys!=null){
									// For example, amt 500 and proamt 120 give 380.0: the hint
									// reads 最多可提现380.0元 and the max is set to 380. The int cast
									// truncates, so 380.5 would cap at 380.
									float useableMoneys = allMoneys-applyedMoneys;
									etWithdrawDepositMoneys.setHint("最多可提现"+useableMoneys+"元");
									integerFormatInputUtil.setMaxValue((int)useableMoneys);
									if(useableMoneys<=0){
										bt_apply.setText("暂无可申请提现金额");
										bt_apply.setEnabled(false);
									}
								}else{
									bt_apply.setText("暂无可申请提现金额");
									bt_apply.setEnabled(false);
								}
							}else{
								bt_apply.setText("暂无可申请提现金额");
								bt_apply.setEnabled(false);
							}
						}else{
							bt_apply.setText("暂无可申请提现金额");
							bt_apply.setEnabled(false);
						}
					}
				}
			}
		});
	}
	
	
	
	/**
	 * 验证申请的提现数据输入并提交提现申请
	 * */
	private void applyWithDraw(){
		// The account number is read from the bank card formatter rather than straight from the
		// edit text.
		String applyMoneys = etWithdrawDepositMoneys.getText().toString();
		String applyAccount = bankCardFormatInputUtil.getBankCardNumber();
		String applyAccountName = etWithdrawDepositName.getText().toString();
		String applyAccountType = tvWithdrawAccountType.getText().toString();
		if((applyMoneys == null)||(TextUtils.isEmpty(applyMoneys))){
			//提现金额不能为空
			toastMessage("请输入提现金额");
			return;
		}else if((allMoneys!=null)&&(applyedMoneys!=null)){
			float useableMoneys = allMoneys-applyedMoneys;
			try{
				// A value that fails to parse shows the error toast and aborts the submission.
				float inputMoneys = Float.parseFloat(applyMoneys);
				if(inputMoneys > useableMoneys){
					toastMessage("您最多可提现"+useableMoneys+"元");
					return;
				}
			}catch(Exception e){
				toastMessage("输入的提现金额错误!");
				return;
			}
		}if((applyAccount == null)||(TextUtils.isEmpty(applyAccount))){
			//请输入提现账户
			toastMessage("请输入提现账号");
		}else if((applyAccountName == null)||(TextUtils.isEmpty(applyAccountName))){
			//请输入提现的账户名
			toastMessage("请输入提现的账号名");
		}else if((applyAccountType == null)||(TextUtils.isEmpty(applyAccountType))){
			//请输入提现的账户类型
			toastMessage("请输入提现的账号类型");
		}else{
			// Reached only when the account, name and type are all non-empty, since the else-if
			// chain reports just the first missing field. amt is sent as the typed string.
			JSONObject paramObj = new JSONObject();
			paramObj.put("uid", ETApplication.getLoginUserId());
			paramObj.put("cardNo", applyAccount);
			paramObj.put("cardName", applyAccountName);
			paramObj.put("bankName", applyAccountType);
			paramObj.put("amt", applyMoneys);
			
			ETBaseActivity parent = (ETBaseActivity) getActivity();
			// The dialog is shown before the request starts so that either callback can dismiss
			// it.
			showLoadDialg("提现申请中...");
			parent.getHttpDataProvider().userApplyWidthDraw(paramObj,new HttpResponseHandler() {
				
				@Override
				public void failed(int err, String reason) {
					if(loadDialog.isShowing())loadDialog.dismiss();
					toastMessage("申请提现失败!");
				}
				
				@Override
				public void complete(JSONObject data) {
					if(loadDialog.isShowing())loadDialog.dismiss();
					toastMessage("申请提现成功!");
					// The hint is rebuilt from the cached totals, which this callback does not
					// refetch. The fields are cleared only when both totals had loaded.
					if((applyedMoneys!=null)&&(allMoneys!=null)){
						etWithdrawDepositMoneys.setHint("最多可提现"+(allMoneys.floatValue()-applyedMoneys.floatValue())+"元");
						//清空申请记录的数据
						etWithdrawDepositAccount.setText("");
						etWithdrawDepositMoneys.setText("");
						etWithdrawDepositName.setText("");
						tvWithdrawAccountType.setText("");
					}
					// getActivity may be null if the fragment was detached before the response, so
					// refreshing the record list is skipped then.
					UserFinanceWithdrawActivity parent = (UserFinanceWithdrawActivity) getActivity();
					if(parent!=null)parent.refreshWithdrawRecords();
				}
			});
		}
	}
	
	
	/**
	 * 重新加载用户财务数据
	 * */
	public void refreshDatas(){
		// The loader is put into its loading state first, so the user sees progress while the
		// request runs.
		loadView.setLoadingState("加载数据中...");
		getUserMoneys();
	}
	
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Views bound with click=true are routed here by their id.
		switch(v.getId()){
		case R.id.tv_withdraw_account_type:
			selectBankCardType();
			break;
		case R.id.bt_apply:
			applyWithDraw();
			break;
		}
	}

	

}
