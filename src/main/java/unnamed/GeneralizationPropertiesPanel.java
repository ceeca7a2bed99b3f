/*
 * A property panel that shows and edits the name and definition of a UGeneralization.
 * initComponents builds a name text field and a scrolling definition area. refreshContent first
 * calls ensureInitialized, then copies the element's values into those widgets through a
 * SimpleGeneralization wrapper. createModelParameters reads the widgets back into a
 * ModelParameters under the keys "n0" and "d0", and getElements returns it in a one-item list. The
 * UGeneralization class object is loaded by name once and cached in a static field.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * 汎化プロパティパネル
 *
 */
public class GeneralizationPropertiesPanel extends PropertyPanel
{

	public ModelUpdateTextField nameField=null;
	public EditorTextArea definitionField = null;
	private List placeholderList;
	public static Class generalizationClass;

	/**
	 * コンポーネントを初期化する。
	 *
	 */
	public void initComponents(){
        // The widgets are built while everything is disabled, and they are enabled again once the
        // panel is assembled.
        setAllEnabled(false);
		JPanel comp = new JPanel(new BorderLayout());
		JPanel ctrl = new JPanel();
		ColumnLayout layout = new ColumnLayout();
		ctrl.setLayout(layout);

		nameField = new ModelUpdateTextField(10);
		addLabeledField(ctrl, layout, "projectview.item.name.label", nameField);
		// This adds only the label row; the definition text area itself goes below the control
		// column, through createScrollTextArea.
		addLabeledField(ctrl, layout, "projectview.item.definition.label", null);
		comp.add(BorderLayout.NORTH, ctrl);
		definitionField = createScrollTextArea(comp);
        add(comp);
        setAllEnabled(true);
	}

	/**
	 *　コンテントを更新する
	 *
	 */

	public void refreshContent(){
        ensureInitialized();
        setAllEnabled(false);
		// modelElement must be a UGeneralization, otherwise this cast throws ClassCastException.
		SimpleGeneralization simpleGeneralization = new SimpleGeneralization(null, (UGeneralization)modelElement);
		String nameString = simpleGeneralization.getName();
		// A null name or definition clears its field.
		if(nameString != null)
		{
			nameField.setText(nameString);
		}
		else
		{
			nameField.setText("");
		}
		//定義
		String definition = simpleGeneralization.getDefinition();
		if(definition != null)
		{
			// Line wrapping is set up only when a definition is present; the empty case just
			// clears the text.
			configureLineWrap(definitionField);
			definitionField.setText(definition);
		}
		else
		{
			definitionField.setText("");
		}
		
		if (placeholderList == null) {
			//初期化
			placeholderList = new ArrayList();
			placeholderList.add("");
		}
        // If any step above throws, the widgets stay disabled, because this re-enable is the only
        // one.
        setAllEnabled(true);
	}

	/**
	 * モデル要素情報リストを取得する。
	 * @return java.util.List
	 */
	public List getElements(){
        List result = new ArrayList();
        ModelParameters mp = createModelParameters();
        if (mp != null) {
            result.add(mp);
        }
        return result;
	}


    /**
     * タブのタイトルを返す。
     * @return String
     */
    public String getTitle() {
    	return getLocalizedString("projectview.tab.base.label");
    }

    /**
     * モデルパラメータを作成して返す。
     *
     * @return モデルパラメータ
     */
    public ModelParameters createModelParameters(){

        // The static class reference is filled on first use and reused afterwards. Both fields are
        // read here without null checks, so initComponents must already have run.
        ModelParameters mp = new ModelParameters(
                                modelElement,
								1,
								generalizationClass == null ? generalizationClass = loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization") : generalizationClass );


        //名前
        	String name = nameField.getText();
        	if(name != null){
        		mp.put("n0", name);
        	}

		// 定義
		String definition = definitionField.getText();
		if (definition != null) {
			mp.put("d0", definition);
		}

        return mp;
    }

    /**
     * クラス名からクラスを読み込む。
     */
    public static Class loadClass(String name) {
		try {
			// A missing class is turned into NoClassDefFoundError, an unchecked Error, so callers
			// need no try block.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
