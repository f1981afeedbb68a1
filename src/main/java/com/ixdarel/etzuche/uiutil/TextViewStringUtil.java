package com.ixdarel.etzuche.uiutil;

import android.annotation.SuppressLint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

/**
 * 富文本的对应的ui设置类,有需要的ui格式化字符串设置可以写在下面的方法中调用</br>
 * <ol>
 * <li>{@link #setTextViewFormatString(TextView, String, float, int)}
 * 设置特定颜色/大小的文本内容</li>
 * <li>{@link #setTextViewClickalbeString(TextView, String, int, ClickableSpan)}
 * 可单击文本内容的设置入口(目前为空实现)</li>
 * </ol>
 * */
public class TextViewStringUtil {
	
	/**
	 * 可被点击的文本内容的设置入口,目前为空实现</br>
	 * @param text 需要设置的文本
	 * @param clickString 整个文本的单词继续点击的文本
	 * @param clickColor 被点击文本的颜色
	 * @param span 继续点击的设置监听*/
	public static void setTextViewClickalbeString(
			TextView text,String clickString,int clickColor,ClickableSpan span){
		
	}
	
	
	/**
	 * 设置format指定的字符串的格式化</br>
	 * 例如百分号的大小/颜色
	 * <hr/><br>
	 * 注意:统一文本中只能使用一种格式化字符串,一下的代码就并不合理
	 * <pre>
	 * String text = "2¥1¥"
	 * String format = "¥";
	 * setTextViewFormatString(text,format,0.3f,0x483465);
	 * setTextViewFormatString(text,"2",0.66f,0x435a82);
	 * </pre>
	 * @param text 需要设置的文本
	 * @param format 需要设置的指定字符串
	 * @param size 指定字符串要变成的大小
	 * @param color 指定字符串要变成的颜色*/
	@SuppressLint("NewApi")
	public static void setTextViewFormatString(TextView text,String format,float size,int color){
		// Only the first occurrence of format is styled; null or empty text or format, or no
		// match, leaves the view as it is.
		if(text != null && format != null && !format.isEmpty()){
			final String string = text.getText().toString();
			if(string != null && !string.isEmpty()){
				// Built from plain text, so spans set by an earlier call are lost; this is why one
				// text allows only one format.
				SpannableString spannable = new SpannableString(string);
				int start = string.indexOf(format);
				if(start != -1){
					int end = start + format.length();
					// Size is relative to the current text size, e.g. 0.5f draws the match at half
					// size.
					RelativeSizeSpan sizeSpan = new RelativeSizeSpan(size);
					spannable.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ForegroundColorSpan colorSpan =  new ForegroundColorSpan(color);
					spannable.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					text.setText(spannable);
				}
			}
		}
		
	}
	
	
}
