/*
 * Rounds a float or double to a given number of decimal places with half-up rounding via
 * BigDecimal, returning a float or that float's string. Rounding starts from the exact binary
 * value, so a double 2.675, stored just below, rounds to 2.67 with two places.
 */
package com.ixdarel.etzuche.utils;

import java.math.BigDecimal;

public class FloatNumberUtil {
	
	/**浮点类型运算返回字符串<br/>
	 * @param value 单精度,双精度浮点类型运算值
	 * @param reserve  保留的小数位(四舍五入) */
	public static String floatNumberOperationString(float value,int reserve)
	{
		// A negative reserve rounds to the left of the decimal point.
		float values = new BigDecimal(value).setScale(reserve, 
				BigDecimal.ROUND_HALF_UP).floatValue();
		return String.valueOf(values);
	}
	/**浮点类型运算返回浮点类型<br/>
	 * @param value 单精度,双精度浮点类型运算值
	 * @param reserve  保留的小数位(四舍五入) */
	public static float floatNumberOperationValue(float value,int reserve)
	{
		float values = new BigDecimal(value).setScale(reserve, 
				BigDecimal.ROUND_HALF_UP).floatValue();
		return values;
	}
	
	
	public static String floatNumberOperationString(double value,int reserve)
	{
		float values = new BigDecimal(value).setScale(reserve, 
				BigDecimal.ROUND_HALF_UP).floatValue();
		return String.valueOf(values);
	}
	public static float floatNumberOperationValue(double value,int reserve)
	{
		float values = new BigDecimal(value).setScale(reserve, 
				BigDecimal.ROUND_HALF_UP).floatValue();
		return values;
	}
	
	
}
