package com.xf.b.activity.map.city;

/**
 * 汉字转换成拼音: every Chinese character becomes the first letter of its pinyin, found by the
 * range its GB2312 code falls in (level-1 characters are ordered by pinyin there). ASCII stays as
 * it is, and any other character becomes '#'.
 */
public class CharacterParser {

	/** The first code of each initial in GB2312, and the end of level 1. */
	private static final int[] CODES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 汉字转成拼音首字母, e.g. "北京" gives "bj".
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			buffer.append(convert(c));
		}
		return buffer.toString();
	}

	private char convert(char c) {
		if (c < 128) {
			return c;
		}
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			if (b.length == 2) {
				int code = (b[0] & 0xff) << 8 | (b[1] & 0xff);
				for (int i = 0; i < LETTERS.length(); i++) {
					if (code >= CODES[i] && code < CODES[i + 1]) {
						return LETTERS.charAt(i);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return '#';
	}
}
