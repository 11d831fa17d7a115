package cn.norbedor.utils;

/**
 * Text helpers.
 */
public class TextUtil {

	/**
	 * The file name without its extension: "aoman.png" gives "aoman".
	 */
	public static String getFileName(String name) {
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * Escapes raw control characters (line breaks, tabs, ...) found inside json strings, which
	 * the server may send unescaped. Valid json comes back unchanged.
	 */
	public static String string2Json(String s) {
		if (s == null) {
			return null;
		}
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
					switch (c) {
					case '\n':
						sb.append("\\n");
						break;
					case '\r':
						sb.append("\\r");
						break;
					case '\t':
						sb.append("\\t");
						break;
					case '\b':
						sb.append("\\b");
						break;
					case '\f':
						sb.append("\\f");
						break;
					default:
						sb.append(String.format("\\u%04x", (int) c));
					}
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
