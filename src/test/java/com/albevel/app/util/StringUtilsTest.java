/*
 * Checks StringUtils.toInt on null, text and numbers, and isPhone on valid and boundary phone
 * numbers.
 */
package com.albevel.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

	/** A list's tag: unset, a state number, or something else. */
	@Test
	public void toIntReadsNumbersElseZero() {
		// toInt takes any object. Null and non-numeric text give 0, an Integer passes through, and
		// signed numeric text parses.
		assertEquals(0, StringUtils.toInt(null));
		assertEquals(0, StringUtils.toInt("abc"));
		assertEquals(2, StringUtils.toInt(2));
		assertEquals(-1, StringUtils.toInt("-1"));
	}

	@Test
	public void isPhoneTakesAMobileOrALandlineWithItsAreaCode() {
		// Mobiles pass as 11 digits starting with 1, and landlines pass as an area code starting
		// with 0, dash optional, then 7 or 8 digits. Six local digits fail, as do a missing
		// leading 0, 10 or 12 digits, a leading 2, a letter and empty text.
		assertTrue(StringUtils.isPhone("13800138000"));
		assertTrue(StringUtils.isPhone("028-85551234"));
		assertTrue(StringUtils.isPhone("02885551234"));
		assertTrue(StringUtils.isPhone("0571-8555123"));
		assertFalse(StringUtils.isPhone("028-855512"));
		assertFalse(StringUtils.isPhone("28-85551234"));
		assertFalse(StringUtils.isPhone("1380013800"));
		assertFalse(StringUtils.isPhone("138001380001"));
		assertFalse(StringUtils.isPhone("23800138000"));
		assertFalse(StringUtils.isPhone("1380013800a"));
		assertFalse(StringUtils.isPhone(""));
	}
}
