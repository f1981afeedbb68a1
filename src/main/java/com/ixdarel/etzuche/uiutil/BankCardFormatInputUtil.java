/*
 * Keeps a bank-card EditText grouped into blocks of four digits separated by spaces while the user
 * types or deletes. The constructor registers the instance as the field's TextWatcher, and
 * afterTextChanged hands each new text to handleInputWord, which compares it with the previous
 * text kept in string_builder to tell an insertion from a deletion. Typed non-digits are removed
 * and regrouping goes through the private setBankCardFormatString; each setText made there
 * re-enters afterTextChanged, which finds equal lengths and leaves the text alone.
 * getBankCardNumber and the no-space branch of the public setBankCardFormatString reuse the same
 * builder, so afterwards it holds their result.
 */
package com.ixdarel.etzuche.uiutil;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 银行卡号输入框格式化类
 *
 */
public class BankCardFormatInputUtil implements TextWatcher{

	/**
	 * Snapshot of the field's text from the previous change; handleInputWord reads its length as
	 * the old length, so it has to match the displayed text between edits.
	 */
	private StringBuilder string_builder = null;
	private EditText et_text;
	
	public BankCardFormatInputUtil(EditText edit_text){
		
		this.et_text = edit_text;
		et_text.addTextChangedListener(this);
		string_builder = new StringBuilder();
		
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
		
		handleInputWord(result);
		
		// An empty builder means no rewrite happened, so the current text becomes the snapshot;
		// after a setText the nested callback has already left the formatted text in the builder.
		if(string_builder.length() == 0){
			
			string_builder.append(s);
			
		}
	}
	
	/**
	 * 处理用户输入的内容，实现格式化
	 * @param currentStr
	 */
	private void handleInputWord(String currentStr){
		
		int current_length = currentStr.length();
		int before_length = string_builder.length();
		
		int handle_index;
		
		if(current_length > before_length){
			
			//用户执行输入操作，此时分为两种格式情况下的操作
			//是用户在文本框可视的尾部进行执行输入操作，还是在文本框中间进行输入文本
			
			//当StringBuilder的字符长度大于0时，表示用户输入过内容的
			//所以需要清空StringBuilder，重新存放新的内容
			if(before_length > 0){
			
				string_builder.delete(0, before_length);
				
			}
			
			//光标的结束位置大于0
			if(et_text.getSelectionEnd() > 0){
				
				// The character just typed sits left of the cursor: typing 5 at the end of "1234"
				// gives "12345" with selection end 5, so index 4 holds '5'.
				handle_index = et_text.getSelectionEnd() - 1;
				
				char c = currentStr.charAt(handle_index);		
				
				if(c >= '0' && c <= '9'){
					
					setBankCardFormatString(current_length, currentStr);
					
				}else{
					
					if(handle_index >= 0){
					
						//输入的是字母或者其它的符号
						string_builder.append(currentStr);
						// Removes the typed non-digit; the setText below re-enters the watcher
						// with text as long as the builder, so nothing further changes.
						string_builder.deleteCharAt(handle_index);
						
						
						//删除字符后，重新绑定到界面中，并且赋值光标放在最末尾
						et_text.setText(string_builder);
						et_text.setSelection(string_builder.length());
					
					}
				}
			}
			
		}else if(current_length < before_length){
		
			//执行删除操作
			handle_index = et_text.getSelectionStart();
			
			// Because the new text is shorter, the cursor index lies inside the old text held in
			// the builder, where it points at the character that was just removed.
			char c = string_builder.charAt(handle_index);
			
			// Deleting a separator also drops the digit before it: old "1234 5" with the space
			// removed gives "1235" in the builder while the field still shows "12345".
			if(c == ' ' && handle_index > 0){
				
				string_builder.deleteCharAt(handle_index);
				string_builder.deleteCharAt(handle_index - 1);
				
				currentStr = string_builder.toString();
				
			}
			
			before_length = string_builder.length();
			current_length = currentStr.length();
			
			if(before_length > 0){
				
				string_builder.delete(0, before_length);
				
			}
			
			// Regroups after the deletion, e.g. removing '2' from "1234 5678" leaves "134 5678",
			// whose first group is short, so it is rebuilt as "1345 678".
			setBankCardFormatString(current_length, currentStr);
			
			// The digit removed with a space is only in the snapshot; when no regrouping set the
			// text, the field is given it here.
			if(string_builder.length() == 0 && !currentStr.equals(et_text.getText().toString())){
				
				string_builder.append(currentStr);
				et_text.setText(string_builder);
				et_text.setSelection(string_builder.length());
				
			}
			
		}
		
	}
	
	/**
	 * Decides by the number of space-separated groups and rewrites only when they are not already
	 * four wide with a trailing group of at most four; text of four characters or fewer is left as
	 * is.
	 */
	private void setBankCardFormatString(int current_length,String currentStr){
		
		if(currentStr.length() > 4){
			
			String[] results = currentStr.split(" ");
			
			if(results.length == 1){
				
				//不存在空格
				
				if(results[0].length() > 4){
					
					string_builder.append(results[0]);
					// Each insert shifts later characters by one, so offsets 4, 9 and 14 fall
					// after 4, 8 and 12 digits: "12345678901" becomes "1234 5678 901".
					string_builder.insert(4, " ");
					if(string_builder.length() > 9){
						string_builder.insert(9, " ");
					}
					if(string_builder.length() > 14){
						string_builder.insert(14, " ");
					}
					
					et_text.setText(string_builder);
					et_text.setSelection(string_builder.length());
					
				}
				
			}else if(results.length == 2){
				
				//存在一个空格
				
				if(results[0].length() != 4 || results[1].length() > 4){
				
					string_builder.append(results[0]);
					string_builder.append(results[1]);
					
					if(string_builder.length() <= 8){
						
						string_builder.insert(4, " ");
						
					}else {
						
						string_builder.insert(4, " ");
						string_builder.insert(9, " ");
						
					}
					
					et_text.setText(string_builder);
					et_text.setSelection(string_builder.length());
					
				}
				
			}else if(results.length == 3){
				
				//存在两个空格
				
				if(results[0].length() != 4 || results[1].length() != 4 || results[2].length() > 4){
					
					string_builder.append(results[0]); // 0123
					string_builder.append(results[1]); // 4567
					string_builder.append(results[2]); // 891011
					
					// The digit count picks the number of spaces: 13 or more get three, 9 to 12
					// get two, 8 or fewer get one.
					if(string_builder.length() > 12){
						
						string_builder.insert(4, " ");
						string_builder.insert(9, " ");
						string_builder.insert(14, " ");
						
					}else if(string_builder.length() > 8 && string_builder.length() <= 12){
						
						string_builder.insert(4, " ");
						string_builder.insert(9, " ");
						
					}else{
						
						string_builder.insert(4, " ");
						
					}
					
					et_text.setText(string_builder);
					et_text.setSelection(string_builder.length());
					
				}
				
			}else if(results.length == 4){
				
				//存在三个空格
				
				if(results[0].length() != 4 || results[1].length() != 4|| results[2].length() != 4){
					
					string_builder.append(results[0]); // 0123
					string_builder.append(results[1]);
					string_builder.append(results[2]);
					string_builder.append(results[3]);
					
					if(string_builder.length() > 12){
						
						string_builder.insert(4, " ");
						string_builder.insert(9, " ");
						string_builder.insert(14, " ");
						
					}else if(string_builder.length() > 8 && string_builder.length() <= 12){
						
						string_builder.insert(4, " ");
						string_builder.insert(9, " ");
						
					}else{
						
						string_builder.insert(4, " ");
						
					}
					
					et_text.setText(string_builder);
					et_text.setSelection(string_builder.length());
					
				}
				
			}
			
		}
		
	}
	
	
	/**
	 * 直接设置完整的银行卡号，用于外部调用
	 * @param string
	 */
	public void setBankCardFormatString(String string){
		
		// Only strings of at least 16 characters are applied; shorter ones leave the field
		// unchanged. Text that already contains a space is set as given without touching the
		// builder.
		if(string != null && string.length() >= 16){
			
			if(string.contains(" ")){
				
				et_text.setText(string);
				
			}else {
				
				if(string_builder.length() > 0){
					
					string_builder.delete(0, string_builder.length());
					
				}
				
				// Groups the first twelve characters in fours and puts all the rest in the last
				// block, so 19 digits become 4+4+4+7.
				string_builder.append(string.substring(0, 4));
				string_builder.append(" ");
				string_builder.append(string.substring(4,8));
				string_builder.append(" ");
				string_builder.append(string.substring(8, 12));
				string_builder.append(" ");
				string_builder.append(string.substring(12,string.length()));
				
				et_text.setText(string_builder.toString());
				et_text.setSelection(et_text.getText().toString().length());
			
			}
		}
	}
	
	/**
	 * 从EditText中获取银行卡号
	 * 去除带有空格的银行卡号
	 */
	@SuppressLint("NewApi")
	public String getBankCardNumber(){
		
		// The builder is reused for the result, so afterwards it holds the unspaced number and the
		// next text change compares against that length.
		if(string_builder.length() > 0){
			
			string_builder.delete(0, string_builder.length());
			
		}
		
		String bankcard = et_text.getText().toString();
		String[] bankcards = null;
		
		if(bankcard != null && !bankcard.isEmpty()){
			
			//去除空格
			bankcards = bankcard.split(" ");
			
			for(int i=0;i<bankcards.length; i++){
				
				string_builder.append(bankcards[i]);
				
			}
		}
		
		return string_builder.toString();
		
	}
	
}
