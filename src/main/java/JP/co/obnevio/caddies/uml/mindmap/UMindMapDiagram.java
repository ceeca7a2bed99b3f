package JP.co.obnevio.caddies.uml.mindmap;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * マインドマップ図を定義します。<br>
 * 中心トピックを持ち、トピックの配置(レイアウト)を行います。
 */
public interface UMindMapDiagram extends UDiagram {

    /**
     * 中心トピックを取得します。
     * @return 中心トピック
     */
    IMMTopicPresentation getRoot();

    /**
     * 中心トピックを設定します。
     * @param root 中心トピック
     */
    void setRoot(IMMTopicPresentation root);

    /**
     * マップ全体(左右両側)をレイアウトします。
     */
    void startLayout();

    /**
     * 指定した側("left" または "right")のトピックをレイアウトします。
     * それ以外の値では両側をレイアウトします。
     * @param position 側
     */
    void startLayout(String position);

    /**
     * 左右のバランスを指定してマップ全体をレイアウトします。
     * @param balanced バランスを取る場合 true
     */
    void startLayout(boolean balanced);

    /**
     * 移動したトピックとその子をレイアウトします。
     * @param topic 移動したトピック
     */
    void moved(IMMTopicPresentation topic);

    /**
     * トピックを新しい親の下に移動します。
     * @param source 移動するトピック
     * @param parent 新しい親
     */
    void moved(IMMTopicPresentation source, IMMTopicPresentation parent);

    /**
     * トピックを新しい親の指定位置、指定した側に移動します。
     * @param source 移動するトピック
     * @param parent 新しい親
     * @param index 親の子の中での位置
     * @param left 左側に置く場合 true
     */
    void moved(IMMTopicPresentation source, IMMTopicPresentation parent, int index, boolean left);

    /**
     * 中心トピックにぶら下がる枝のカスタム色の番号を一つ進めて返します。
     * @return 次の色の番号
     */
    int increaseCounterForCustomEdgeColor();
}
