package unnamed;

/**
 * Turns model names into database names for the Hibernate mapping: a word boundary of a mixed
 * case name becomes an underscore and the letters upper case, so "orderItem" and "OrderItem"
 * both give "ORDER_ITEM" and "URLPath" gives "URL_PATH".
 */
public class NameConverter {

	/**
	 * The database form of a name, as the class comment describes.
	 */
	public static String convert(String name) {
		// An empty name gives an empty string.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			// No underscore is added right after one already in the name, so "order_Item" gives
			// "ORDER_ITEM", not "ORDER__ITEM".
			if (i > 0 && Character.isUpperCase(ch) && buf.charAt(buf.length() - 1) != '_') {
				char before = name.charAt(i - 1);
				boolean nextIsLower = i + 1 < name.length()
						&& Character.isLowerCase(name.charAt(i + 1));
				// Between two capitals a break is made only before a capital followed by a
				// lower-case letter, which keeps "URL" whole. A digit counts as a word end:
				// "item2Name" gives "ITEM2_NAME".
				if (Character.isLowerCase(before) || Character.isDigit(before)
						|| (Character.isUpperCase(before) && nextIsLower)) {
					buf.append('_');
				}
			}
			buf.append(Character.toUpperCase(ch));
		}
		return buf.toString();
	}

	/**
	 * The table of a class or of a collection property.
	 */
	public static String toTableName(String name) {
		return convert(name);
	}

	/**
	 * The column of a property or of a key.
	 */
	public static String toColumnName(String name) {
		return convert(name);
	}
}
