package com.zaldarex.util.file2db;

import java.text.ParseException;

/**
 * Turns java.text.SimpleDateFormat patterns into the formats read by HSQLDB's TO_TIMESTAMP.
 */
public class HSqlDateFormatConverter {
	
	/** Literal characters that HSQLDB reads without double quotes. */
	private static final String PLAIN_LITERALS = " -/,.:;";
	
	/**
	 * "dd/MM/yyyy HH:mm" becomes "DD/MM/YYYY HH24:MI". Quoted text, and literal characters that
	 * HSQLDB would take for part of the format, are wrapped in double quotes.
	 * 
	 * @throws ParseException at the offset of a pattern letter that HSQLDB has no element for, or
	 *           of a quote that is not closed
	 */
	public static String toHSql(final String pattern) throws ParseException {
		final StringBuilder sql = new StringBuilder();
		int i = 0;
		while (i < pattern.length()) {
			final char c = pattern.charAt(i);
			int end = i + 1;
			if (c == '\'') {
				// Quoted text runs to the next lone quote; two quotes stand for one.
				final StringBuilder text = new StringBuilder();
				if (end < pattern.length() && pattern.charAt(end) == '\'') {
					text.append('\'');
					end += 1;
				} else {
					for (;; end += 1) {
						if (end >= pattern.length())
							throw new ParseException("Unterminated quote in date format " + pattern, i);
						if (pattern.charAt(end) != '\'') {
							text.append(pattern.charAt(end));
						} else if (end + 1 < pattern.length() && pattern.charAt(end + 1) == '\'') {
							text.append('\'');
							end += 1;
						} else {
							end += 1;
							break;
						}
					}
				}
				appendLiteral(sql, text.toString());
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				while (end < pattern.length() && pattern.charAt(end) == c)
					end += 1;
				sql.append(toHSqlElement(pattern, c, end - i, i));
			} else {
				appendLiteral(sql, String.valueOf(c));
			}
			i = end;
		}
		return sql.toString();
	}
	
	private static void appendLiteral(final StringBuilder sql, final String text) {
		boolean plain = true;
		for (final char c : text.toCharArray())
			plain &= PLAIN_LITERALS.indexOf(c) >= 0;
		sql.append(plain ? text : "\"" + text + "\"");
	}
	
	private static String toHSqlElement(final String pattern, final char letter, final int count,
			final int offset) throws ParseException {
		switch (letter) {
			case 'G' : return "AD";
			case 'y' : return count == 2 ? "YY" : "YYYY";
			case 'M' : return count <= 2 ? "MM" : count == 3 ? "MON" : "MONTH";
			case 'd' : return "DD";
			case 'D' : return "DDD";
			case 'E' : return count <= 3 ? "DY" : "DAY";
			case 'a' : return "AM";
			case 'H' : return "HH24";
			case 'h' :
			case 'K' : return "HH12";
			case 'm' : return "MI";
			case 's' : return "SS";
			case 'S' : return "FF";
			default : throw new ParseException("Unsupported letter '" + letter
					+ "' in date format " + pattern, offset);
		}
	}
}
