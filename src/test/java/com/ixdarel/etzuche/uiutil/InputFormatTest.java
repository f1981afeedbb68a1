/*
 * Types keys into a plain EditText that each formatter attaches to, then checks the text it
 * rewrites: phones grouped 3-4-4, bank cards by fours, card expiry with a slash after the month,
 * and integers capped at a maximum. One test styles the first match of a substring. JUnit creates
 * a new instance for each test, so every test gets a fresh field.
 */
package com.ixdarel.etzuche.uiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputFormatTest {

	private final EditText field = new EditText(RuntimeEnvironment.getApplication());

	/** Types the keys one by one at the cursor, as the keyboard does. */
	private void key(String keys) {
		// Inserting one character at a time at the selection end lets the formatter react after
		// each key and move the cursor, as real typing would.
		for (char c : keys.toCharArray()) {
			field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
		}
	}

	private void backspaceAt(int cursor) {
		field.setSelection(cursor);
		// Deleting the character just before the cursor is what backspace does.
		field.getText().delete(cursor - 1, cursor);
	}

	@Test
	public void phoneNumberIsGroupedThreeFourFour() {
		PhoneNumberFormatInputUtil phone = new PhoneNumberFormatInputUtil(field);
		// The a is dropped, and spaces go in after 3 and 7 digits.
		key("138a12345678");
		assertEquals("138 1234 5678", field.getText().toString());
		assertEquals("13812345678", phone.getPhoneNumber());
		assertTrue(phone.checkPhone(phone.getPhoneNumber()));
		assertFalse(phone.checkPhone("12812345678"));
		assertFalse(phone.checkPhone("1381234567"));
		// Index 3 is the first space. Deleting it also removes the digit before it, the 8, and the
		// rest regroups into 3-4-4.
		backspaceAt(4);
		assertEquals("131 2345 678", field.getText().toString());
	}

	@Test
	public void bankCardIsGroupedByFour() {
		BankCardFormatInputUtil card = new BankCardFormatInputUtil(field);
		// The dash is dropped. Only the first three groups of four get spaces, and the rest, here
		// 78901, stays together as one group.
		key("6222-0212345678901");
		assertEquals("6222 0212 3456 78901", field.getText().toString());
		// As with the phone, deleting the space at index 4 also removes the 2 before it.
		backspaceAt(5);
		assertEquals("6220 2123 4567 8901", field.getText().toString());
		assertEquals("6220212345678901", card.getBankCardNumber());
		card.setBankCardFormatString("6222021234567890123");
		assertEquals("6222 0212 3456 7890123", field.getText().toString());
	}

	@Test
	public void outDateTakesASlashAfterTheMonth() {
		new BankCardOutDateInputUtil(field);
		// The a is dropped, and a slash follows the two month digits, so 1, 2, 3 gives 12/3.
		key("1a23");
		assertEquals("12/3", field.getText().toString());
		// The two backspaces remove the 3 and then the slash. Typed slashes are ignored and the
		// formatter adds its own, giving 12/4.
		backspaceAt(4);
		backspaceAt(3);
		key("/4/");
		assertEquals("12/4", field.getText().toString());
	}

	@Test
	public void integerInputKeepsDigitsUpToTheMax() {
		IntegerFormatInputUtil integer = new IntegerFormatInputUtil(field);
		key("1a00");
		assertEquals("100", field.getText().toString());
		// With 100 already typed, the first 0 makes 1000. The second 0 would make 10000, above the
		// new maximum, and is refused.
		integer.setMaxValue(1000);
		key("00");
		assertEquals("1000", field.getText().toString());
	}

	@Test
	public void formatStringStylesItsFirstMatch() {
		TextView text = new TextView(RuntimeEnvironment.getApplication());
		// Only the first 元/天, at indices 3 to 6, gets the colour and the relative size; the second
		// occurrence stays plain.
		text.setText("200元/天 元/天");
		TextViewStringUtil.setTextViewFormatString(text, "元/天", 0.6f, Color.RED);
		Spanned styled = (Spanned) text.getText();
		ForegroundColorSpan[] colors = styled.getSpans(0, styled.length(), ForegroundColorSpan.class);
		assertEquals(1, colors.length);
		assertEquals(Color.RED, colors[0].getForegroundColor());
		assertEquals(3, styled.getSpanStart(colors[0]));
		assertEquals(6, styled.getSpanEnd(colors[0]));
		assertEquals(0.6f, styled.getSpans(3, 6, RelativeSizeSpan.class)[0].getSizeChange(), 0f);
	}
}
