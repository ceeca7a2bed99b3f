/*
 * Table model describing one use case as rows of template label and value. setUseCase adds the two
 * columns and one row per template item. getValue chooses each value by the item's option: name
 * with stereotypes, specializations, related actors, or included bases, and otherwise the tagged
 * value named by the item's tag. A per-row editable array, forced false for read-only use cases,
 * drives isCellEditable for the value column, and updateValues recomputes every value cell. Each
 * setUseCase call adds columns and rows again, so one call per model instance gives the expected
 * layout.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Template;
import JP.co.obnevio.caddies.jomt.jmodel.TemplateItem;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplateItem;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.MissingResourceException;

import javax.swing.table.DefaultTableModel;

public class UseCaseDescriptionModel extends DefaultTableModel {

    public UUseCase useCase;

    public Template template;

    public boolean[] editable;

    /*
     * メンバ変数の値設定
     */
    public void setUseCase(UUseCase useCase, Template template) {
        this.useCase = useCase;
        this.template = template;

        // Header設定
        addColumn(getMessage(
                "projectview.table.header.usecase_description_tag.label"));
        addColumn(getMessage(
                "projectview.table.header.usecase_description_value.label"));

        // テーブルモデルの行データ編集
        fillRows(useCase, template);
    }

    /*
     * テーブルモデルの行データ編集
     */
    private void fillRows(UUseCase uuc, Template template) {

        // Row i is appended from template item i, so editable[i] lines up with table row i when
        // the model starts empty.
        editable = new boolean[template.size()];
        for (int i = 0; i < template.size(); ++i) {

            // テンプレート項目取得
            UCDescriptionTemplateItem item =
                    (UCDescriptionTemplateItem)template.getTemplateItem(i);

            // もし読み取り専用のUML要素なら、編集不可に
            if (uuc.isReadOnly()) {
                editable[i] = false;
            }
            else {
                editable[i] = item.isEditable();
            }

            // テーブルの行に、テンプレート項目の内容を設定
            addRow(new Object[]{item.getLabel(), getValue(uuc, item)});
        }
    }

    /**
     * 名前を編集する
     *
     * @return 名前
     */
    private static String buildNameText(UUseCase uuc) {
        // Stereotypes precede the name, so a use case "Order" with stereotype "main" becomes
        // "[main]Order".
        StringBuffer text = new StringBuffer();
        appendStereotypes(text, uuc);
        text.append(uuc.getNameString());
        return text.toString();
    }

    /**
     * 関連アクターを編集する
     *
     * @param uuc ユースケース
     * @return 関連アクター
     */
    public String getActorsText(UUseCase uuc) {
        StringBuffer text = new StringBuffer();
        // The separator starts empty and becomes a newline after the first entry, giving one name
        // per line with no trailing newline.
        String eol = "";
        Iterator iterator = SimpleClassifier.getRelatedClass(uuc).iterator();

        UClassifier classifier;
        while (iterator.hasNext()) {
            classifier = (UClassifier)iterator.next();
            // Only related classifiers that are actors are listed.
            if (SimpleClassifier.isActor(classifier)) {
                text.append(eol);
                appendName(text, classifier);
                eol = "\n";
            }
        }
        return text.toString();
    }

    /**
     * 名前を追加する
     *
     * @param text 編集中の文字列
     */
    public static void appendName(StringBuffer text, UModelElement part) {
        text.append(part.getNameString());
    }

    /**
     * 関連ユースケースを編集する
     *
     * @param uuc ユースケース
     * @return 関連ユースケース
     */
    public String getIncludesText(UUseCase uuc) {
        StringBuffer text = new StringBuffer();
        String eol = "";

        // Each include's base element is listed with its stereotypes, one per line.
        List list = uuc.getAdditionInvs();
        UInclude include;
        for (ListIterator iterator = list.listIterator(); iterator.hasNext();) {
            include = (UInclude)iterator.next();
            text.append(eol);
            appendStereotypes(text, include.getBase());
            text.append(include.getBase().getNameString());
            eol = "\n";
        }
        return text.toString();
    }

    /**
     * ユースケースの継承リスト取得
     */
    public String getSpecializationsText(UUseCase ucn) {
        StringBuffer text = new StringBuffer();
        String eol = "";
        UGeneralization specialization;

        // Lists the subtype of each generalization in which this use case is the parent, with
        // stereotypes, one per line.
        List list = ucn.getSpecializations();
        for (ListIterator iterator = list.listIterator(); iterator.hasNext();) {
            specialization = (UGeneralization)iterator.next();
            text.append(eol);
            appendStereotypes(text, specialization.getSubtype());
            text.append(specialization.getSubtype().getNameString());
            eol = "\n";
        }

        return text.toString();
    }

    /**
     * ステレオタイプを追加する
     */
    public static void appendStereotypes(StringBuffer text,
            UModelElement modelElement) {
        UStereotype stereotype;

        // Stereotypes are joined with no separator, for example "[a][b]"; with none, nothing is
        // appended.
        List list = modelElement.getStereotypes();
        for (ListIterator iterator = list.listIterator(); iterator.hasNext();) {
            stereotype = (UStereotype)iterator.next();
            text.append("[");
            text.append(stereotype.getNameString());
            text.append("]");
        }
    }

    /*
     * テーブル内のセルの編集可否判定
     */
    public boolean isCellEditable(int r, int c){

        // テーブル項目
        if (getColumnName(c).equals(getMessage(
                "projectview.table.header.usecase_description_tag.label"))) {
            // The label column is never editable.
            return false;
        }

        // 値の行
        else if (getColumnName(c).equals(getMessage(
                "projectview.table.header.usecase_description_value.label"))) {
          // The value cell follows the row's flag from fillRows, which is false for every row of a
          // read-only use case.
          return editable[r];
        }

        // Only reached for a column that is neither of the two headers.
        return true;
    }

    /**
     * 各項目の値更新
     */
    public void updateValues() {
        for (int i = 0; i < template.size(); i++) {
            TemplateItem item = template.getTemplateItem(i);
            // Writes to column index 1, the value column added second in setUseCase, for each
            // template row.
            setValueAt(getValue(useCase, item), i, 1);
        }
    }

    /**
     * 記述値を取得する。
     */
    public String getValue(UUseCase uuc, TemplateItem item) {
        // ユースケース名
        if (UCDescriptionTemplateItem.USECASE_NAME_TYPE.equals(
                item.getOption())) {
            return buildNameText(uuc);
        }
        else if (UCDescriptionTemplateItem.USECASE_VARIATION.equals(
                item.getOption())) {
            return getSpecializationsText(uuc);
        }
        else if (UCDescriptionTemplateItem.ACTOR_TYPE.equals(
                item.getOption())) {
            return getActorsText(uuc);
        }
        else if (UCDescriptionTemplateItem.SUB_USECASE.equals(
                item.getOption())) {
            return getIncludesText(uuc);
        }
        // Items without a special option show their tagged value body, or an empty string when the
        // tag is absent.
        UTaggedValue tv = SimpleModelElement.getTaggedValue(uuc, item.getTag());
        if (tv != null) {
            return tv.getValue().getBody();
        }

        return "";
    }


    /**
     * キーに対応する文字列をリソースから取得する。
     *
     * キーが存在しない場合、キー文字列をそのまま返す。
     */
    public static String getMessage(String key) {
        try {
            // A missing key returns the key itself, so headers compare consistently between
            // setUseCase and isCellEditable.
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
