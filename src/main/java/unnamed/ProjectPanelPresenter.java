package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.Component;
import java.util.Map;

/**
 * Presenter of the project view panel (DiagramViewPanel): the Swing side that shows the views of
 * the panel, one of them at a time, and fills the popup menus of the project view for the element
 * they are opened on.
 */
public interface ProjectPanelPresenter extends ProjectEventListener {

    /**
     * パネルを構築する。
     */
    public void updateView();

    /**
     * @param resources リソース
     * @param actions   名前をキーとするアクション
     */
    public void initialize(ConfigProperties resources, Map actions);

    /**
     * @param key メニューのキー
     * @return ポップアップメニュー、キーが定義されていない場合は null
     */
    public PopupMenu createMenu(String key);

    /**
     * View を表示に加える。
     * @param view 追加する view
     */
    public void addObserver(DiagramObserver view);

    /**
     * View を表示から外す。
     * @param view 削除する view
     */
    public void notifyObserver(DiagramObserver view);

    /**
     * View を表示中にする。
     * @param view 表示する view
     */
    public void removeObserver(DiagramObserver view);

    /**
     * @return 表示中の view のコンポーネント
     */
    public Component getComponent();

    /**
     * パネルを閉じる。
     */
    public void close();

    /**
     * Each show method fills the popup item for one kind of project element: package, classifier,
     * topic, observable or diagram.
     */
    public void showPackage(UPackage classifier, PopupMenu item);

    public void showClassifier(UClassifier classifier, PopupMenu item);

    public void showTopic(IMMTopicPresentation classifier, PopupMenu item);

    public void showObservable(IExObservable classifier, PopupMenu item);

    public void showObservableView(IExObservable classifier, PopupMenu item);

    public void showDiagram(UDiagram diagram, PopupMenu item);

    public void attachPopup(PopupMenu item);

    public void detachPopup(PopupMenu item);
}
