/*
 * Checks that Chinese brand names become lowercase pinyin, whose first letter serves as the sort
 * letter, and that Latin text passes through unchanged.
 */
package com.ixdarel.etzuche.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharacterParserTest {

	@Test
	public void brandNamesGivePinyinAndSortLetter() {
		CharacterParser parser = CharacterParser.getInstance();
		assertEquals("aodi", parser.getSelling("奥迪"));
		assertEquals("B", parser.getSelling("宝马").substring(0, 1).toUpperCase());
		assertEquals("MINI", parser.getSelling("MINI"));
	}
}
