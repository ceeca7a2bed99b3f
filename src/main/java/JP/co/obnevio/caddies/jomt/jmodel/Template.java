package JP.co.obnevio.caddies.jomt.jmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.undo.StateEditable;

/**
 * テンプレートを表すクラス。
 */
public class Template 
	implements StateEditable, Serializable {
	
	public static final long serialVersionUID = 
		4556593962289907469L;

	
	/**
	 * テンプレートに含まれるアイテムのリスト。
	 */
	private List templateItems = new ArrayList();

	/**
	 * テンプレート名。
	 */
	private String name;

	/**
	 * 名前なしテンプレートを生成する。
	 * 名前は null。
	 */
	public Template() {
		this(null);
	}
	
	/**
	 * 名前をつけてテンプレートをつける。
	 * @param name テンプレート名。
	 */
	public Template(String name) {
		this(name, null);
	}
	
	/**
	 * 名前をつけてテンプレートをつける。
	 * src が null でなければ、その項目の複製を持つ。
	 * @param name テンプレート名。
	 */
	public Template(String name, Template src) {
		this.name = name;
		if (src != null){
			// Clones each item so that later edits do not leak between templates. Items are added
			// in the same order.
			for (Iterator i = src.getAllTemplateItems(); i.hasNext();){
				TemplateItem item = (TemplateItem) i.next();
				templateItems.add(item.clone());
			}
		}
	}
	
	/**
	 * テンプレート項目を追加する。
	 * @param item テンプレート項目。
	 */
	public void addTemplateItem(TemplateItem item) {
		templateItems.add(item);
	}
	
	/**
	 * テンプレート項目を、指定された位置のものを削除する。
	 * @param index 削除するテンプレート項目の位置。
	 */
	public void removeTemplateItem(int index) {
		templateItems.remove(index);
	}

	/**
	 * すべてのテンプレートアイテムを削除する。
	 */
	public void removeAllTemplateItems() {
		templateItems.clear();
	}

	
	/**
	 * テンプレート項目をすべて得る。
	 * @return 全テンプレート項目を含むイテレータ。
	 */
	public Iterator getAllTemplateItems() {
		return templateItems.iterator();
	}
	
	/**
	 * テンプレート項目を取得する。
	 * @param index 取得するテンプレート項目の位置。
	 */
	public TemplateItem getTemplateItem(int index) {
		return (TemplateItem) templateItems.get(index);
	}

	/**
	 * 保持しているテンプレート項目の数を得る。
	 * @return テンプレートアイテムの数。
	 */
	public int size() {
		return templateItems.size();
	}

	/**
	 * 名前を得る。
	 * @return テンプレート名。
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 名前を設置する。
	 * @param name テンプレート名。
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @see javax.swing.undo.StateEditable#restoreState(java.util.Hashtable)
	 */
	public void restoreState(Hashtable hashtable) {
	}

	/**
	 * @see javax.swing.undo.StateEditable#storeState(java.util.Hashtable)
	 */
	public void storeState(Hashtable hashtable) {
	}

	/**
	 * 選択した項目を一つ下に下げる
	 * @param selected 選択しているアイテムの位置
	 */
	public void downItem(int selected) {
		// The last item cannot move down. Inserting at selected+2 first and then removing at
		// selected leaves the item one step lower.
		if (selected >= 0 && 
				selected < templateItems.size() - 1) {
			
			Object o = templateItems.get(selected);
			templateItems.add(selected + 2, o);
			templateItems.remove(selected);
		}
	}

	/**
	 * 選択した項目を一つ上げる
	 * @param selected 選択しているアイテムの位置
	 */
	public void upItem(int selected) {
		// Inserting at selected-1 shifts the original to selected+1, which is then removed.
		// selected == size() passes the check, but get throws IndexOutOfBoundsException.
		if (selected > 0 && selected <= templateItems.size()) {
			
			Object o = templateItems.get(selected);
			templateItems.add(selected - 1, o);
			templateItems.remove(selected + 1);
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return name;
	}

}
