/*
 * Holds a font description: a name, a style string, an integer size and underline and
 * strikethrough flags, plus an id taken from IdGenerator at construction and an optional uid.
 * encode and decode convert the name, style and size to and from text of the form name,style,size,
 * falling back to Dialog, PLAIN and 12. The flags, id and uid are not part of that text, so
 * decoding an encoded font gives the same name, style and size, but false flags and a fresh id.
 * equals compares the five font properties and ignores id and uid.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import java.io.Serializable;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import unnamed.IdGenerator;

/**
 * $B%U%)%s%H$r@_Dj$9$k$?$a$N%/%i%9$G$9!#(B<br>
 */
public class JFont implements Serializable, StateEditable {
	
	/**
	 * JFont$B%3%s%9%H%i%/%?(B<br>
	 */
	public JFont() {
		// These are the same values that decode falls back to; the flags start false.
		fontName = "Dialog";
		fontStyle = "PLAIN";
		fontSize = 12;
	}

	/**
	 * JFont$B%3%s%9%H%i%/%?(B<br>
	 *
	 * @param fontName$B%U%)%s%HL>(B
	 * @param fontStyle$B%U%)%s%H=q<0(B
	 * @param fontSize$B%U%)%s%H%5%$%:(B
	 */
	public JFont(String fontName, String fontStyle, int fontSize) {
		// The arguments are not checked: a null style makes isBold and isItalic throw
		// NullPointerException.
		this.fontName = fontName;
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
	}
	
	/**
	 * JFont$B%3%s%9%H%i%/%?(B<br>
	 *
	 * @param fontName$B%U%)%s%HL>(B
	 * @param fontStyle$B%U%)%s%H=q<0(B
	 * @param fontSize$B%U%)%s%H%5%$%:(B
	 * @param underlined$B2<@~$r0z$/$+(B
	 * @param struckthrough$BGK@~$r0z$/$+(B
	 */
	public JFont(String fontName, String fontStyle, int fontSize,
			boolean underlined, boolean struckthrough) {
		this.fontName = fontName;
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
		this.underlined = underlined;
		this.struckthrough = struckthrough;
	}
	
	/**
	 * $B%U%)%s%HL>$r<hF@$7$^$9!#(B<br>
	 *
	 * @return $B%U%)%s%HL>(B
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * $B%U%)%s%HL>$r@_Dj$7$^$9!#(B<br>
	 *
	 * @param newFontName$B@_Dj$9$k%U%)%s%HL>(B
	 */
	public void setFontName(String newFontName) {
		fontName = newFontName;
	}

	/**
	 * $B%U%)%s%H=q<0$r<hF@$7$^$9!#(B<br>
	 *
	 * @return $B%U%)%s%H=q<0(B
	 */
	public String getFontStyle() {
		return fontStyle;
	}

	/**
	 * $B%U%)%s%H=q<0$r@_Dj$7$^$9!#(B<br>
	 *
	 * @param newFontStyle$B@_Dj$9$k%U%)%s%H=q<0(B
	 */
	public void setFontStyle(String newFontStyle) {
		fontStyle = newFontStyle;
	}

	/**
	 * $B%U%)%s%H%5%$%:$r<hF@$7$^$9!#(B<br>
	 *
	 * @return $B%U%)%s%H%5%$%:(B
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * $B%U%)%s%H%5%$%:$r@_Dj$7$^$9!#(B<br>
	 *
	 * @param newFontSize$B%U%)%s%H%5%$%:(B
	 */
	public void setFontSize(int newFontSize) {
		// Any int is accepted, including zero or negative sizes, and encode writes the value as it
		// stands.
		fontSize = newFontSize;
	}

	/**
	 * $B2<@~$r0z$$$F$$$k$+$I$&$+?d4|$+$r<hF@$7$^$9!#(B<br>
	 * 
	 * @return $B2<@~$r0z$$$F$$$k$+$I$&$+(B
	 */
	public boolean isUnderlined() {
		return underlined;
	}
	
	/**
	 * $BGK@~$r0z$$$F$$$k$+$I$&$+?d4|$+$r<hF@$7$^$9!#(B<br>
	 * 
	 * @return $BGK@~$r0z$$$F$$$k$+$I$&$+(B
	 */
	public boolean isStruckthrough() {
		return struckthrough;
	}
	
	/**
	 * $B2<@~$r0z$$$F$/$@$5$$(B<br>
	 * 
	 * @param$B2<@~$r0z$$$F$/$@$5$$(B
	 */
	public void setUnderlined(boolean b) {
		underlined = b;
	}
	
	/**
	 * $BGK@~$r0z$$$F$/$@$5$$(B<br>
	 * 
	 * @param$BGK@~$r0z$$$F$/$@$5$$(B
	 */
	public void setStruckThrough(boolean b) {
		struckthrough = b;
	}

	/**
	 * Bold$B$+$I$&$+$r<hF@$7$^$9!#(B<br>
	 *
	 * @return Bold$B$+$I$&$+(B
	 */
	public boolean isBold() {
		// The match ignores case, and BOLDITALIC counts as both bold and italic, so e.g.
		// "bolditalic" is bold too.
		return fontStyle.equalsIgnoreCase("BOLD") || fontStyle.equalsIgnoreCase("BOLDITALIC");
	}

	/**
	 * Italic$B$+$I$&$+$r<hF@$7$^$9!#(B<br>
	 *
	 * @return Italic$B$+$I$&$+(B
	 */
	public boolean isItalic() {
		return fontStyle.equalsIgnoreCase("ITALIC") || fontStyle.equalsIgnoreCase("BOLDITALIC");
	}

	/**
	 * $BJ8;zNsI=<($+$i(BJFont$B%$%s%9%?%s%9$r@8@.$7$^$9!#(B<br>
	 *
	 * @param aString$BJ8;zNsI=<((B
	 * @return JFont$B%$%s%9%?%s%9(B
	 */
	public static JFont decode(String aString) {
		// null, or text without any comma, gives the default font, and any name in that text is
		// discarded.
		if (aString == null) {
			return (new JFont("Dialog", "PLAIN", 12));
		}
		int firstC = aString.indexOf(",");
		if (firstC < 0) {
			return (new JFont("Dialog", "PLAIN", 12));
		}
		String fontName = aString.substring(0, firstC);
		
		String fontStyle;
		// With only two parts, e.g. "Serif,14", the style defaults to PLAIN and secondC moves back
		// to the first comma, so the size is read from after it.
		int secondC = aString.indexOf(",", firstC + 1);
		if (secondC < 0) {
			fontStyle = "PLAIN";
			secondC = firstC;
		} else {
			fontStyle = aString.substring(firstC + 1, secondC);
		}
		// Everything after the last comma used is the size: "Serif,BOLD,14" gives 14, while
		// "Serif,BOLD,x" or a trailing "14,extra" fails to parse and gives 12.
		String fontSizeString = aString.substring(secondC + 1);
		int fontSize;
		try {
			fontSize = Integer.valueOf(fontSizeString).intValue();
		} catch (NumberFormatException e) {
			fontSize = 12;
		}
		return (new JFont(fontName, fontStyle, fontSize));
	}

	/**
	 * JFont$B%$%s%9%?%s%9$+$iJ8;zNsI=<($r@8@.$7$^$9!#(B<br>
	 *
	 * @return $BJ8;zNsI=<((B
	 */
	public String encode() {
		// Writes only the name, style and size, in the order that decode reads them.
		return  fontName + "," + fontStyle + "," + String.valueOf(fontSize);
	}

	/**
	 * $BM-8z$J(BID$B$r2r=c$7!"@_Dj$7$^$9!#(B<br>
	 *
	 * $B8=:_<B:]$N<hF@$O9T$C$F$$$^$;$s!#(B
	 *
	 * @return $BM-8z$J(BID
	 */
	public String getId() {
		// The id is assigned when the object is created, so every instance, decoded ones included,
		// has its own id.
		return id;
	}

	/**
	 * $BM-8z$J(BUID$B$r2r=c$7!"@_Dj$7$^$9!#(B<br>
	 *
	 * $B8=:_<B:]$N<hF@$O9T$C$F$$$^$;$s!#(B
	 *
	 * @return $BM-8z$J(BUID
	 */
	public String getUid() {
		// Stays null until setUid is called.
		return uid;
	}

	/**
	 * $BM-8z$J(BID$B$r2r=c$7!"@_Dj$7$^$9!#(B<br>
	 *
	 * $B8=:_<B:]$N@_Dj$O9T$C$F$$$^$;$s!#(B
	 *
	 * @param newid$BM-8z$J(BID
	 */
	public void setId(String newid) {
		id = newid;
	}

	/**
	 * $BM-8z$J(BUID$B$r2r=c$7!"@_Dj$7$^$9!#(B<br>
	 *
	 * @param newuid$BM-8z$J(BUID
	 */
	public void setUid(String newuid) {
		uid = newuid;
	}

	/**
	 * JFont$B%F!<%V%k$+$i(BJFont$B%F!<%V%k$K%3%T!<$7$^$9!#(B<br>
	 *
	 * $B8=:_<B:]$N%3%T!<$O9T$C$F$$$^$;$s!#(B
	 *
	 * @param table JFont$B%F!<%V%k(B
	 */
	public void storeState(Hashtable table) {
	}
	
	public boolean equals(Object anObj) {
		if (anObj instanceof JFont) {
			JFont otherFont = (JFont)anObj;
			// A null name or style equals only another null; id and uid take no part in the
			// comparison.
			if ( ( (fontName == null && otherFont.fontName == null)
				|| (fontName != null && fontName.equals(otherFont.fontName)))
			&& ( (fontStyle == null && otherFont.fontStyle == null)
				|| (fontStyle != null && fontStyle.equals(otherFont.fontStyle)))
			&& fontSize == otherFont.fontSize
			&& struckthrough == otherFont.struckthrough
			&& underlined == otherFont.underlined) {
				return true;
			}
		}
		// Otherwise falls back to Object.equals, so fonts that differ are equal only when they are
		// the same instance, and a non-JFont is never equal.
		return super.equals(anObj);
	}
	
	/**
	 * $B%F!<%V%k$+$i(BJFont$B%$%s%9%?%s%9$r9\$;BX$($^$9!#(B
	 *
	 * $B8=:_<B:]$N9\$;Be$($O9T$C$F$$$^$;$s!#(B
	 *
	 * @param table JFont$B%F!<%V%k(B
	 */
	public void restoreState(Hashtable table) {
	}

	/** $B%U%)%s%HL>(B*/
	private String fontName;

	/** $B%U%)%s%H=q<0(B*/
	private String fontStyle;

	/** $B%U%)%s%H%5%$%:(B*/
	private int fontSize;
	
	/** $B%*%V%8%'%/%H(BID*/
	private String id = IdGenerator.nextId();

	/** $B%*%V%8%'%/%H(BUID*/
	private String uid = null;

	/** $BKvHx$K@~$r0z$/$+(B*/
	private boolean underlined = false;

	/** $BGK@~$r0z$J$+0z$+$J$$$+(B*/
	private boolean struckthrough = false;

	/** Serial ID*/
	public static final long serialVersionUID = -4435679395649361224L;
}
