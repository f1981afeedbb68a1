/*
 * Checks the rounding helpers against fixed cases, for float and double inputs, with the result as
 * a string or a float.
 */
package com.ixdarel.etzuche.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FloatNumberUtilTest {

	@Test
	public void roundsHalfUpToTheReservedPlaces() {
		assertEquals("3.14", FloatNumberUtil.floatNumberOperationString(3.14159f, 2));
		assertEquals("0.13", FloatNumberUtil.floatNumberOperationString(0.125f, 2));
		// With zero places the string still ends in ".0"; -1.5 gives -2.0, so halves round away
		// from zero.
		assertEquals("3.0", FloatNumberUtil.floatNumberOperationString(2.5f, 0));
		assertEquals("5.56", FloatNumberUtil.floatNumberOperationString(5.55555d, 2));
		assertEquals(1.3f, FloatNumberUtil.floatNumberOperationValue(1.25f, 1), 0f);
		assertEquals(-2.0f, FloatNumberUtil.floatNumberOperationValue(-1.5d, 0), 0f);
	}
}
