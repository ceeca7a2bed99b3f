package unnamed;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.util.List;

import javax.swing.JToolBar;

/**
 * ダイアグラムウィンドウに関する操作や情報表示メソッドのリスナインターフェース。
 * 
 */
public interface DiagramViewListener extends DiagramViewer {

    /**
     * 指定された条件におけるダイアグラムを開きます。
     * 
     * @param diagramInfo
     *            ダイアグラム情報
     * @param presentation
     *            プレゼンテーション
     * @param reopen
     *            再表示フラグ
     */
    void openDiagram(DiagramViewInfo diagramInfo, Element2 presentation, boolean reopen);

    /**
     * ビューペアを取得します。
     * 
     * @return ビューペア
     */
    DiagramViewPair getViewPair();

    /**
     * ダイアグラム情報を返します。
     * 
     * @return ダイアグラム情報
     */
    DiagramViewInfo getDiagramViewInfo();

    /**
     * ダイアグラム名を設定します。
     * 
     * @param name
     *            名前
     */
    void setDiagramName(String name);

    /**
     * View を再設定します。
     */
    void refreshView2();

    /**
     * プレゼンテーションとエレメントの変換処理を取得します。
     * 
     * @return 変換処理
     */
    Transform getTransform();

    /**
     * プレゼンテーションキャンバスを取得します。
     * 
     * @return キャンバスビュー
     */
    CanvasView getDiagramModel();

    /**
     * 現在表示されている矩形領域を取得します。
     * 
     * @return 表示領域
     */
    Rectangle getVisibleBounds();

    /**
     * 指定文字列に対応するプレゼンテーションを返します。
     * 
     * @param coordinates
     *            指定文字列
     * 
     * @return プレゼンテーション
     */
    ItemContainer findPresentation(String coordinates);

    /**
     * 選択範囲情報を取得します。
     * 
     * @return セレクション・モデル
     */
    SelectionModel getSelection();

    /***************************************************************************
     * canvas operations
     **************************************************************************/
    /**
     * 指定座標を中心に移動します。
     * 
     * @param pLoc
     *            指定座標
     */
    void scrollTo(Vec2d pLoc);

    /**
     * 拡大率を設定します。
     * 
     * @param zoom
     *            拡大率
     * @param fScroll
     *            スクロールフラグ
     */
    void setZoom(double zoom, boolean fScroll);

    /**
     * 指定されたコマンドモードがアクティブであるかどうかを判定します。
     * 
     * @param command
     *            コマンドモード
     * 
     * @return アクティブならば true
     */
    boolean isModeActive(int command);

    /**
     * 指定矩形領域にあわせます。
     * 
     * @param rect
     *            指定矩形
     * @param margin
     *            余白
     * @param current
     *            現在フラグ
     */
    void zoomToArea(Rectangle rect, int margin, boolean current);

    /**
     * 選択を解除します。
     */
    void clearSelection();

    /**
     * 名前で図形を検索します。
     * 
     * @param name
     *            図形名
     * 
     * @return ポップアップコンテキスト
     */
    PopupContext findElementByName(String name);

    /**
     * 「取り消し」を行います。
     */
    void undo();

    /**
     * 「やり直し」を行います。
     */
    void redo();

    /**
     * 現在のプレゼンテーションを取得します。
     * 
     * @return 現在のプレゼンテーション
     */
    ItemContainer getCurrentPresentation();

    /**
     * 図形の選択モデルを取得します。
     * 
     * @return 図形の選択モデル
     */
    TextBoxFigure getSelectionModel();

    /**
     * ウィンドウに合わせます。
     */
    void fitToWindow();

    /**
     * 引数で指定された条件に合致する印刷ページのリストを返します。
     * 
     * @param format
     *            印刷設定情報
     * 
     * @return 印刷ページリスト
     */
    List getPages(PageFormat format);

    void showClassifier(UClassifier classifier, PopupContext context);

    void showTopic(IMMTopicPresentation topic, PopupContext context);

    void showAssociationEnd(UAssociationEnd item, PopupContext context);

    void selectClassifier(UClassifier classifier, PopupContext context);

    /**
     * 右クリックメニューを表示します。
     * 
     * @param event
     *            イベント
     * @param presentation
     *            プレゼンテーション
     * @param classifier
     *            クラス分類子
     * 
     * @return ポップアップコンテキスト
     */
    PopupContext showPopupMenu(MouseEvent event, IUPresentation presentation, UElement classifier);

    /**
     * 選択されているattributeやoperationがイベント発生位置にあるか否かをテストします。
     * 
     * @param event
     *            マウス イベント
     * @param presentation
     *            プレゼンテーション
     * @param classifier
     *            クラス分類子
     * 
     * @return ポップアップコンテキスト
     */
    PopupContext findFeatureAt(MouseEvent event, IUPresentation presentation, UElement classifier);

    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////// method table ///////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    boolean containsItem(String string);

    void selectItem(String item);

    void setItemText(PopupContext context, String text, boolean flag);

    void setItemLabel(PopupContext context, String text, boolean flag);

    void showContextMenu(PopupContext context, MouseEvent event);

    void setGridVisible(boolean flag);

    boolean isGridVisible();

    void setSnapEnabled(boolean flag);

    boolean isSnapEnabled();

    void showObservable(IExObservable item, PopupContext context);

    void showContext(PopupContext context);

    void showElements(List items, PopupContext context);

    void showState(USimpleState state, PopupContext context);

    void setMode(int mode);

    JToolBar getToolBar();

    void setBackgroundColor(Color color);

    void showEntity(EREntity entity, PopupContext context);

    void showSubtypeRelationship(ERSubtypeRelationship relationship, PopupContext context);

    boolean isEditable();

    void showDiagram(UDiagram diagram, PopupContext context);

    boolean isDirty();

    void showPresentation(IJomtPresentation noteSymbol, PopupContext presenter);
}
