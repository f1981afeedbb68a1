/*
 * Limits an EditText to digits whose integer value does not exceed an optional maximum. The
 * constructors register the instance as TextWatcher; afterTextChanged passes the text to
 * handleInputWords, which compares its length with the previous text stored in string_builder and,
 * on insertion, strips non-digits or drops the typed character before rewriting the field. The
 * rewrite re-enters the watcher, which then only stores the new text as the snapshot.
 */
package com.ixdarel.etzuche.uiutil;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入整型字符
 *
 */
public class IntegerFormatInputUtil implements TextWatcher{
	
	private EditText et_text;
	private StringBuilder string_builder;
	/**
	 * A negative value, the default -1, turns the maximum check off; the limit itself is
	 * inclusive.
	 */
	private int max = -1;
	
	public IntegerFormatInputUtil(EditText edit){
		
		this.et_text = edit;
		string_builder = new StringBuilder();
		this.et_text.addTextChangedListener(IntegerFormatInputUtil.this);
		
	}
	
	public IntegerFormatInputUtil(EditText edit,int value){
		
		this.et_text = edit;
		this.max = value;
		
		string_builder = new StringBuilder();
		
		this.et_text.addTextChangedListener(IntegerFormatInputUtil.this);
		
	}
	
	/**
	 * 设置最大值
	 * @param value
	 */
	public void setMaxValue(int value){
		
		this.max = value;
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
		String result = s.toString();
		
		handleInputWords(result);
		
		if(string_builder.length() == 0){
			
			string_builder.append(s);
			
		}
		
	}
	
	
	/**
	 * 处理输入的文字
	 * @param currentStr
	 */
	private void handleInputWords(String currentStr){
		
		int current_length = currentStr.length();
		
		int before_length = string_builder.length();
		
		int handle_index;
		
		// The old length is read first and the builder emptied every time, so afterTextChanged
		// refills it with the field's text, directly or through the nested call a rewrite causes.
		if(before_length > 0){
		
			string_builder.delete(0, before_length);
		
		}
		
		if(current_length > before_length){
			
			if(et_text.getSelectionEnd() > 0){
				
				handle_index = et_text.getSelectionEnd() - 1;
				
				char c = currentStr.charAt(handle_index);
				
				// Non-digits, pasted ones too, are removed; a digit-only text that fails the check
				// loses the character just typed. With max 100, typing "5" after "10" leaves "10".
				if(!(c >= '0' && c <= '9') || !isValid(currentStr)){
					
					if(handle_index >= 0){
						
						//输入的是字母或者其它的符号
						string_builder.append(currentStr.replaceAll("[^0-9]", ""));
						// Equal length means stripping removed nothing, so the text was all digits
						// and failed the check, and the typed digit itself goes; "12a" strips to
						// "12" and skips this.
						if(string_builder.length() == current_length){
							string_builder.deleteCharAt(handle_index);
						}
						
						
						//删除字符后，重新绑定到界面中，并且赋值光标放在最末尾
						et_text.setText(string_builder);
						et_text.setSelection(string_builder.length());
					
					}
				}

			}
			
		}
		
	}
	
	/**
	 * 检验数据有效性
	 * @param str
	 * @return
	 */
	private boolean isValid(String str){
		
		try {
			
			// parseInt fails on empty text or values beyond int range, so "99999999999" counts as
			// invalid and its last typed digit is removed.
			int value = Integer.parseInt(str);
			
			if(max < 0){
				
				return true;
				
			}else{
				
				if(value <= max){
					
					return true;
					
				}else{
					
					return false;
					
				}
			}
		} catch (Exception e) {
			return false;
		}
	}
}
