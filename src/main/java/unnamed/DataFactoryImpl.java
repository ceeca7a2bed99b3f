package unnamed;

import java.awt.Component;

/**
 * The project tree: its selection and the editing of its nodes (ProjectTreePanel).
 */
public interface DataFactoryImpl extends ProjectEventListener {

    /**
     * 選択されているノードのユーザオブジェクトを配列で返す。
     *
     * @return 選択がない場合は null
     */
    public Object[] toObjectArray();

    public void releaseEditor();

    public Component getComponent();

    /**
     * 編集を開始する。
     */
    public void startEditing();

    /**
     * ツリーの表示と編集の設定を行う。
     *
     * @param component ツリーを持つビュー
     */
    public void setUpTree(SelectableView component);

}
