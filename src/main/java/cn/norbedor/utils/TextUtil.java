package cn.norbedor.utils;

/**
 * Text helpers.
 */
public class TextUtil {

	/**
	 * The file name without its extension: "aoman.png" gives "aoman".
	 */
	public static String getFileName(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * Escapes raw control characters (line breaks, tabs, ...) found inside json strings, which
	 * the server may send unescaped. Valid json comes back unchanged.
	 */
	public static String string2Json(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		boolean inString = false;
		boolean escaped = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (inString) {
				if (escaped) {
					escaped = false;
				} else if (c == '\\') {
					escaped = true;
				} else if (c == '"') {
					inString = false;
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
					continue;
				}
			} else if (c == '"') {
				inString = true;
			}
			sb.append(c);
		}
		return sb.toString();
	}

}
