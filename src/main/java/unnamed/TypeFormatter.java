package unnamed;

/**
 * The symbols of the text rendering in JIS: every cell takes one full-width character (ruled
 * lines, triangles, diamonds and arrows).
 */
public class TypeFormatter extends SymbolTableBase {

	/**
	 * Fills lineChars, indexed by the cell codes of the text rendering.
	 */
	public void initSymbols() {
		// The position in this array is the cell code, so entries cannot be reordered or removed.
		// Every entry but the last two is one full-width character, so the columns stay aligned;
		// the full-width space fills the unused codes. Codes 45 and 46 are empty and take no
		// width, because the label's text is printed in their place.
		lineChars = new String[] {
			"\u3000",	// 0 unused (a name before its text is set)
			"─",	// 1 top edge of a box
			"─",	// 2 bottom edge of a box
			"│",	// 3 left edge of a box
			"│",	// 4 right edge of a box
			"┌",	// 5 top left corner
			"┐",	// 6 top right corner
			"└",	// 7 bottom left corner
			"┘",	// 8 bottom right corner
			"│",	// 9 vertical line
			"─",	// 10 horizontal line
			"┌",	// 11 corner going down and right
			"┐",	// 12 corner going down and left
			"└",	// 13 corner going up and right
			"┘",	// 14 corner going up and left
			"├",	// 15 right edge met by a horizontal line
			"┤",	// 16 left edge met by a horizontal line
			"\u3000",	// 17 unused
			"┴",	// 18 top edge met by a vertical line
			"┬",	// 19 bottom edge met by a vertical line
			"\u3000",	// 20 empty cell
			"▷",	// 21 generalization head pointing right
			"◁",	// 22 generalization head pointing left
			"△",	// 23 generalization head pointing up
			"▽",	// 24 generalization head pointing down
			"◆",	// 25 composition diamond
			"◆",	// 26 composition diamond
			"◆",	// 27 composition diamond
			"◆",	// 28 composition diamond
			"◇",	// 29 aggregation diamond
			"◇",	// 30 aggregation diamond
			"◇",	// 31 aggregation diamond
			"◇",	// 32 aggregation diamond
			"→",	// 33 dependency arrow pointing right
			"←",	// 34 dependency arrow pointing left
			"↑",	// 35 dependency arrow pointing up
			"↓",	// 36 dependency arrow pointing down
			"\u3000",	// 37 unused
			"\u3000",	// 38 unused
			"\u3000",	// 39 unused
			"\u3000",	// 40 unused
			"＞",	// 41 navigable end pointing right
			"＜",	// 42 navigable end pointing left
			"∧",	// 43 navigable end pointing up
			"∨",	// 44 navigable end pointing down
			"",	// 45 label (CellGrid prints the label itself)
			""	// 46 cell covered by a label
		};
	}
}
