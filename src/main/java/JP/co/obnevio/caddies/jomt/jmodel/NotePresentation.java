/*
 * Presentation of a note that shows a UComment's text. Its default width comes from the widest
 * newline-separated line of the label, plus 10 on each side, and never goes below 25.5. Its
 * default height wraps the comment body to the current width minus 14 and adds the stereotypes and
 * the top and bottom margins. Auto-resize is forced off, so resize and update only ever grow the
 * height to fit the content.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import unnamed.LanguageAliasUtil;
import unnamed.TextMetrics;

/**
 * ノート（コメント）を表すプレゼンテーションクラス。
 */
public class NotePresentation extends LabelPresentation implements INotePresentation {

   /** シリアルID */
   public static final long serialVersionUID = 4694203944709468171L;

   public static final double TOP_MARGIN = 4d;
   public static final double BOTTOM_MARGIN = 4d;
   public static final double LINE_SPACE = 0;

   public NotePresentation(){
	   	// doAutoResize is also forced false in setAutoResize, so resize always takes its grow-only
	   	// branch.
	   	super();
		// autoResizeはfalseがデフォルト
		doAutoResize = false;
	}

   /**
    * このクラスの model に新しく指定したモデルが適合するかを確認する。
    * @param model 確認対象のモデル
    * @return boolean 指定のモデルと適合すれば true
    */
   public boolean isValidModel(UModelElement model) {
      // Non-UComment models, including null, are rejected before the superclass check.
      return (model instanceof UComment) && super.isValidModel(model);
   }

   /**
    * コメントを表す文字列を返す。
    * @return String コメントの本文
    */
   public String getNoteString() {
      // The height is measured from this body text, while the width is measured from getLabel's
      // lines.
      return ((UComment)model).getBody();
   }

   public String getLabel() {
		return	 LanguageAliasUtil.formatName(getModel());
   }


	public void setAutoResize(boolean value){
		// 自動リサイズは常に無効とする。
		doAutoResize = false;
	}

	public double getMinWidth(){
		return 25.5;
	}

	public double getMinHeight(){
		return 20.0;
	}

	public double getDefaultWidth(){
		String[] analized = analyzeNoteString();
		double lineWidth = 0;

		for(int i = 0; i < analized.length; i++){
			lineWidth = Math.max(lineWidth, TextMetrics.stringWidth(this.getFont(), analized[i]));
		}
		lineWidth = Math.max(getStereotypesWidth(), lineWidth);
		return	Math.max(getMinWidth(), 10.0 + lineWidth + 10.0);
	}

	public double getDefaultHeight(){
		// Wrap width for the body. Example: a width of 120 wraps at 106.
		double width = getWidth() - 4.0 - 10.0;
		double height = getStereotypesHeight();
		height += TOP_MARGIN;
		height += TextMetrics.stringHeight(this.getFont(), this.getNoteString(), width, LINE_SPACE);
		height += BOTTOM_MARGIN;

		return	Math.max(getMinHeight(), height);
	}



	/**
	 * 文字列を”\n”をキーに配列に格納する。
	 * @return String[] 制御文字で分割された文字列
	 */
	public String[] analyzeNoteString(){
		// Splits on every "\n": "a\n\nb" gives ["a","","b"], a trailing newline yields a final
		// empty string, and an empty label yields one empty string.
		List list = new ArrayList();
		String CHR = "\n";
		String label = getLabel();

		int offset = 0;
		int start = offset;
		int end = offset;
		while(true){
			end = label.indexOf(CHR, start);
			if (end == -1) {
				list.add(label.substring(start));
				break;
			}
			list.add(label.substring(start, end));
			start = end + 1;
		}

		return	(String[])list.toArray(new String[list.size()]);
	}

    /**
     * サブジェクトが更新されたときに、オブザーバのupdateメソッドを呼び出す。
     * @param o サブジェクトオブジェクト（通知を行うオブジェクト）
     * @param arg オブザーバに対するヒント
     */
    public void update(Observable o, Object arg) {
		if (isValid() == false) {
			//	無効オブジェクトはこのメソッドを通さない。
			return;
		}

		super.update(o, null);
		//	サイズを調節する。
		resize();

		// Unlike the superclass call above, observers receive the original arg.
		notifyObservers(arg);
	}

    public void resize(){
		if (suppressResize == true) {
			return;
		} else if (isValid() == false){
			return;
		}

		// 自動調整
		if (doAutoResize == false) {
			double newH = getDefaultHeight();

			//	現在よりも内容の方がサイズが小さい場合は、現在のサイズを維持する
			if (newH > getHeight()) {
				setHeight(newH);
			}
		}
	}

	/**
	 * 保存する。
	 * @param dest Hashtable 保存先
	 */
	public void storeState(Hashtable dest) {
		super.storeState(dest);
	}

	/**
	 * 復旧する。
	 * @param src Hashtable 復元元
	 */
	public void restoreState(Hashtable src) {
		setChanged();
		super.restoreState(src);
	}

	public Object clone(){
		return super.clone();
	}

	/**
	 * サポートしているか否か
	 * @return boolean 塗りつぶし色、フォントまたはフォント色のキーなら true
	 */
	public boolean isSupportedStyleKey(String key) {
		// Only the fill color, font and font color keys are supported.
		if(key.equals("fill.color") ||
		   key.equals("font") ||
		   key.equals("font.color")){
			return true;
		} else {
			return false;
		}
	}
}
