/*
 * Formats a card expiry-date EditText by looking at the last character after each change: a digit
 * that makes the text three long gets a slash put before it, a typed slash is kept only as the
 * third character, and anything else is deleted. string_builder carries the previous text so its
 * length tells an insertion from a deletion; each setText re-enters the watcher, which then sees
 * no growth and stops.
 */
package com.ixdarel.etzuche.uiutil;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 用户银行卡有效期的输入
 *
 */
public class BankCardOutDateInputUtil implements TextWatcher{

	private StringBuilder string_builder = null;
	private EditText et_text;
	
	public BankCardOutDateInputUtil(EditText et_text){
		
		this.et_text = et_text;
		string_builder = new StringBuilder();
		this.et_text.addTextChangedListener(this);
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
		// Length of the previous text, read before the builder is overwritten with the current
		// one.
		int length = string_builder.length();
		int current_length;
		char c;
		
		if(length > 0){
			
			//清空StringBuilder的内容
			string_builder.delete(0, length);
			
		}
		
		String result = s.toString();
		
		string_builder.append(result);
		
		// Deletions fall through here: only the snapshot is updated, so a remaining slash stays in
		// place.
		if(length < s.length()){
			
			//添加内容
			current_length = string_builder.length();
	
			c = string_builder.charAt(current_length-1);
			
			if(c>='0' && c <='9'){
				
				//输入的是数字
				if(current_length == 3){
				
					string_builder.insert(current_length-1, "/");
					et_text.setText(string_builder);
					et_text.setSelection(string_builder.length());
					
				}
				
			}else if(c == '/'){
				
				//输入的是/，此时检查是不是在第三位，也只有在第三位才能输入/
				if(current_length != 3){
				
					string_builder.deleteCharAt(current_length - 1);
					et_text.setText(string_builder);
					et_text.setSelection(string_builder.length());
				}
				
			}else{
				
				string_builder.deleteCharAt(current_length - 1);
				
				et_text.setText(string_builder);
				et_text.setSelection(string_builder.length());
				
			}
			
		}
		
	}
	
	private void handleInputWord(String currentStr){
		
		int before_length = currentStr.length();
		int current_length = currentStr.length();
		
		int handle_index;
		char c;
		
		if(current_length > before_length){
			
			if(before_length > 0){
				
				string_builder.delete(0, before_length);
				
			}
			
			handle_index = et_text.getSelectionEnd() - 1;
			
			if(handle_index > 0){
				
				c = currentStr.charAt(handle_index-1);
				
				if(c >= '0'){
					
				}
			}
			
		}else if(before_length > current_length){
			
			handle_index = et_text.getSelectionStart();
			
		}
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

}
