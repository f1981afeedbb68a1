/*
 * Formats a phone number as it is typed into an EditText, grouping digits as xxx xxxx xxxx. The
 * object registers itself as the field's TextWatcher; afterTextChanged compares the new text's
 * length with string_builder, a cache of the last accepted text, and regroups on growth or
 * shrinkage. Each reformat fills string_builder before setText, so the re-entrant callback sees
 * equal lengths and does nothing. getPhoneNumber strips the spaces for checkPhone.
 */
package com.ixdarel.etzuche.uiutil;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机号格式化输入的工具类,可以更具需要自定义添加其他的额格式化</br>
 * 惯例:xxx xxxx xxxx,xxx xxx
 * */
public class PhoneNumberFormatInputUtil implements TextWatcher{
	
	/**手机号输入文本框*/
	private EditText edit_text;
	/**手机号输入的一个缓存字符串*/
	private StringBuilder string_builder;

	/**
	 * 构造函数
	 * @param edit_text 手机号输入的限制
	 * 	 @see PhoneNumberFormatInputUtil#edit_text*/
	public PhoneNumberFormatInputUtil(EditText edit_text){
		this.edit_text = edit_text;
		this.edit_text.addTextChangedListener(this);
		string_builder = new StringBuilder();
	}

	/**
	 * 输入内容已经发生改变后处理输入的字符串
	 * @param arg0 输入内容发生改变后的文本 {@link Editable}
	 * */
	public void afterTextChanged(Editable arg0) {
		System.out.println("文本改变后:"+arg0.toString());
		System.out.println("光标结束位置:"+edit_text.getSelectionEnd());
		System.out.println("光标开始位置:"+edit_text.getSelectionStart());
		String result = arg0.toString();
		hanldeInputWord(result);
		// If no reformat refilled the cache, it is refilled with the accepted text so the next
		// edit compares against it.
		if(string_builder.length() == 0){
			string_builder.append(arg0);
		}
	}

	/**
	 * 输入的字符发生改变前的操作,具体参看{@link TextWatcher#beforeTextChanged(CharSequence, int, int, int)}<br>
	 * */
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		System.out.println("文本改变前:"+arg0+" start:"+arg1+" before:"+arg2+" count:"+arg3);
	}

	/**
	 * 输入内容发生改变时,具体参看{@link TextWatcher#onTextChanged(CharSequence, int, int, int)}*/
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		System.out.println("文本改变中:"+arg0+"start:"+arg1+"before:"+arg2+"count:"+arg3);
	}
	
	/**
	 * 处理输入的字符串
	 * @param currentStr 已经输入的字符串*/
	private void hanldeInputWord(String currentStr){
		// Comparing with the cached length tells an insertion from a deletion; an edit that keeps
		// the length is left alone.
		int current_length = currentStr.length();
		int before_length = string_builder.length();
		int handle_index;
		//处理添加和删除输入字符
		if(current_length > before_length){
			// A cache emptied here and left empty later signals that nothing was rewritten.
			if(before_length > 0){
				//先删除原始输入的字符串
				string_builder.delete(0, before_length);
			}
			//判断增加的字符是否可用
			if(edit_text.getSelectionEnd() > 0){
				// The cursor sits just after the typed character: typing "5" after "138" leaves it
				// at 4, so index 3.
				handle_index = edit_text.getSelectionEnd() - 1;
				char c = currentStr.charAt(handle_index);
				if(c>='0' && c<='9'){
					// Non-digits pasted before the last character are dropped too.
					currentStr = currentStr.replaceAll("[^0-9 ]", "");
					setPhoneFormatString(currentStr.length(),currentStr);
				}else if(handle_index >= 0){
					// A typed non-digit is removed from the rebuilt cache and the field is
					// rewritten with the cursor at the end.
					string_builder.append(currentStr);
					string_builder.deleteCharAt(handle_index);
					edit_text.setText(string_builder);
					edit_text.setSelection(string_builder.length());
				}
			}
		}else if(current_length < before_length){
			//字符删除和修改后的处理操作
			handle_index = edit_text.getSelectionStart();
			// Deleting the space after a group leaves the cursor on the cached space, so that
			// space and the digit before it both go: cache "138 1" becomes "131".
			if(string_builder.charAt(handle_index) == ' ' && handle_index > 0){
				string_builder.deleteCharAt(handle_index);
				string_builder.deleteCharAt(handle_index - 1);
				currentStr = string_builder.toString();
			}
			before_length = string_builder.length();
			current_length = currentStr.length();
			if(before_length > 0){
				//先删除原始输入的字符串
				string_builder.delete(0, before_length);
			}
			setPhoneFormatString(current_length,currentStr);
		}
	}
	
	/**
	 * 根据输入的手机号码设置格式字符串
	 * @param current_length 当前输入的字符串的长度
	 * @param currentStr 当前输入的字符串*/
	private void setPhoneFormatString(int current_length,String currentStr){
		if (current_length > 3) {
			// The existing spaces give the groups; only one, two or three groups are regrouped.
			String[] results = currentStr.split(" ");
			//用split后没有字符串时应该是空字符串还是存储的值--注意--<br>
			if (results.length == 1) {
				if (results[0].length() > 3) {
					//MARK 手机号开头是3位,后面的是手机号是8位也就是开头位必须为3位
					string_builder.append(results[0]);
					// e.g. "13812" becomes "138 12".
					string_builder.insert(3, " ");
					edit_text.setText(string_builder);
					edit_text.setSelection(string_builder.length());
				}
			} else if (results.length == 2) {
				// A misfit second group triggers a rejoin: "138 12345" becomes "13812345", then
				// "138 1234 5".
				if (results[0].length() != 3 || results[1].length() > 4) {
					string_builder.append(results[0]);
					string_builder.append(results[1]);
					if (string_builder.length() <= 7) {
						string_builder.insert(3, " ");
					} else {
						string_builder.insert(3, " ");
						string_builder.insert(8, " ");
					}
					edit_text.setText(string_builder);
					edit_text.setSelection(string_builder.length());
				}
			} else if (results.length == 3) {
				// A text already shaped 3, 4 and at most 4 is kept; anything else is rejoined and
				// regrouped.
				if (results[0].length() != 3 || results[1].length() != 4
						|| results[2].length() > 4) {
					string_builder.append(results[0]);
					string_builder.append(results[1]);
					string_builder.append(results[2]);
					if (string_builder.length() > 7) 
					{
						string_builder.insert(3, " ");
						string_builder.insert(8, " ");
					} 
					else 
					{
						string_builder.insert(3, " ");
					}
					edit_text.setText(string_builder);
					edit_text.setSelection(string_builder.length());
				}
			}
		}
		// Groups that already fit still need the field to show the corrected text.
		if (string_builder.length() == 0 && !currentStr.equals(edit_text.getText().toString())) {
			string_builder.append(currentStr);
			edit_text.setText(string_builder);
			edit_text.setSelection(string_builder.length());
		}
	}
	
	/**
	 * 验证当前电话号码输入的格式
	 * @param phone 需要进行检查的电话号码 
	 * @return true:电话号码符合指定的格式</br>*/
	public boolean checkPhone(String phone){
		// The whole string must match eleven characters starting with 1, so formatting spaces make
		// it fail; pass getPhoneNumber().
		Pattern p = Pattern.compile("^(1[3,4,5,7,8][0-9])\\d{8}$");  
        Matcher m = p.matcher(phone);  
        return m.matches(); 
	}
	
	/**
	 * 获取输入的手机号码,因为格式化的问题中间有空格
	 * @see #clearSpace()
	 * @return 手机号码*/
	public String getPhoneNumber(){
		StringBuilder strings = new StringBuilder();
		// "138 1234 5678" joins to "13812345678".
		String[] phones = edit_text.getText().toString().split(" ");
		for(int i=0;i<phones.length;i++){
			strings.append(phones[i]);
		}
		return strings.toString();
	}
	
	
	/**
	 * 清除数据中间的空格*/
	@SuppressWarnings("unused")
	private void clearSpace(){
		if(string_builder.length() > 0){
			String value = string_builder.toString();
			if(value.contains(" ")){
				String[] values = value.split(" ");
				string_builder.delete(0, string_builder.length());
				for(int i=0;i<values.length;i++){
					string_builder.append(values[i]);
				}
			}
		}
	}
}
