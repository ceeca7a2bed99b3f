/*
 * Reads and writes a link's "line.type" style entry through ArrowStyleUtil.
 */
package unnamed;

public class LineStyleUtil {
	public static String getLineType(HyperlinkHolder link) {
		return ArrowStyleUtil.getRawStyle(link, "line.type");
	}

	public static void setLineType(HyperlinkHolder link,
			String value) {
		ArrowStyleUtil.setStyle(link, "line.type", value);
	}
}
