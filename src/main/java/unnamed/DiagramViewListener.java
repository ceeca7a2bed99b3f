/*
 * Declares, without implementing, the operations a diagram window offers beyond those of
 * DiagramViewer. These cover opening a diagram from a DiagramViewInfo, reaching its canvas, camera
 * and visible area, and scrolling and zooming. They also cover finding toolbars and popup menus,
 * filling a PopupMenu for the element under the pointer, switching drawing options, building Swing
 * menu items and producing print pages. No member has a body, so call order, shared state and
 * results are all set by the implementing class.
 */
package unnamed;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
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

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.MenuElement;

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
    void open(DiagramViewInfo diagramInfo, UseCaseContext presentation, boolean reopen);

    /**
     * ビューペアを取得します。
     * 
     * @return ビューペア
     */
    DiagramViewPair getViewElement();

    /**
     * ダイアグラム情報を返します。
     * 
     * @return ダイアグラム情報
     */
    DiagramViewInfo getViewInfo();

    /**
     * ダイアグラム名を設定します。
     * 
     * @param name
     *            名前
     */
    void updateTitle(String name);

    /**
     * View を再設定します。
     */
    void repaintCanvas();

    /**
     * プレゼンテーションとエレメントの変換処理を取得します。
     * 
     * @return 変換処理
     */
    CoordinateMapper getCamera();

    /**
     * プレゼンテーションキャンバスを取得します。
     * 
     * @return キャンバスビュー
     */
    CanvasView getController();

    /**
     * 現在表示されている矩形領域を取得します。
     * 
     * @return 表示領域
     */
    Rectangle getVisibleArea();

    /**
     * 指定文字列に対応するプレゼンテーションを返します。
     * 
     * @param coordinates
     *            指定文字列
     * 
     * @return プレゼンテーション
     */
    ItemContainer getModeToolBar(String coordinates);

    /**
     * 選択範囲情報を取得します。
     * 
     * @return セレクション・モデル
     */
    ImageData getEditorModel();

    /***************************************************************************
     * canvas operations
     **************************************************************************/
    /**
     * 指定座標を中心に移動します。
     * 
     * @param pLoc
     *            指定座標
     */
    void scrollCameraTo(Vec2d pLoc);

    /**
     * 拡大率を設定します。
     * 
     * @param zoom
     *            拡大率
     * @param fScroll
     *            スクロールフラグ
     */
    void zoom(double zoom, boolean fScroll);

    /**
     * 指定されたコマンドモードがアクティブであるかどうかを判定します。
     * 
     * @param command
     *            コマンドモード
     * 
     * @return アクティブならば true
     */
    boolean isLayerEditable(int command);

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
    void paintRegion(Rectangle rect, int margin, boolean current);

    /**
     * 選択を解除します。
     */
    void refreshIfNeeded();

    /**
     * 名前で図形を検索します。
     * 
     * @param name
     *            図形名
     * 
     * @return ポップアップコンテキスト
     */
    PopupMenu getPopupMenu(String name);

    /**
     * 「取り消し」を行います。
     */
    void hidePopupMenus();

    /**
     * 「やり直し」を行います。
     */
    void refreshLookAndFeel();

    /**
     * 現在のプレゼンテーションを取得します。
     * 
     * @return 現在のプレゼンテーション
     */
    ItemContainer getToolPalette();

    /**
     * 図形の選択モデルを取得します。
     * 
     * @return 図形の選択モデル
     */
    ActiveFigure findActiveEditor();

    /**
     * ウィンドウに合わせます。
     */
    void close();

    /**
     * 引数で指定された条件に合致する印刷ページのリストを返します。
     * 
     * @param format
     *            印刷設定情報
     * 
     * @return 印刷ページリスト
     */
    List getPrintPages(PageFormat format);

    /**
     * Fills the given popup context for a classifier; most update...Menu methods take the element
     * first and the PopupMenu last, and updatePasteMenu is the exception that puts the context
     * first and a MouseEvent second.
     */
    void updateClassifierMenu(UClassifier classifier, PopupMenu context);

    /**
     * Same pairing, keyed by an IMMTopicPresentation topic.
     */
    void updateMMTopicIconMenu(IMMTopicPresentation topic, PopupMenu context);

    /**
     * Works on a UAssociationEnd rather than a classifier; updateAssociationQualifierMenu below is
     * the variant keyed by a point and an association presentation.
     */
    void updateQualifierMenu(UAssociationEnd item, PopupMenu context);

    /**
     * Takes the same classifier-plus-context arguments as updateClassifierMenu and
     * updateAttributeMenu.
     */
    void updateMethodMenu(UClassifier classifier, PopupMenu context);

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
    PopupMenu createAssociationPopup(MouseEvent event, IUPresentation presentation, UElement classifier);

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
    PopupMenu createERRelationshipPopup(MouseEvent event, IUPresentation presentation, UElement classifier);

    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////// method table ///////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    boolean isModeSelected(String string);

    /**
     * Takes one mode string, as does the isModeSelected query just above.
     */
    void syncModeButtons(String item);

    /**
     * Finds an entry of the context by its text and sets its selected state to flag;
     * setMenuItemVisible below takes the same three arguments for visibility.
     */
    void setMenuItemSelected(PopupMenu context, String text, boolean flag);

    void setMenuItemVisible(PopupMenu context, String text, boolean flag);

    /**
     * The only update method that also receives the MouseEvent.
     */
    void updatePasteMenu(PopupMenu context, MouseEvent event);

    /**
     * Setter of a boolean option that is read back through isRightAngleMode.
     */
    void setRightAngleMode(boolean flag);

    boolean isRightAngleMode();

    /**
     * Setter paired with isIndependentSync, following the same pattern as the right-angle option.
     */
    void setIndependentSync(boolean flag);

    boolean isIndependentSync();

    /**
     * Accepts any IExObservable item rather than a specific model type.
     */
    void updateHyperlinkMenu(IExObservable item, PopupMenu context);

    /**
     * Needs no element, only the context to fill.
     */
    void updateMindmapTemplateMenu(PopupMenu context);

    /**
     * Takes a raw List of items, so the element types are not checked at compile time.
     */
    void updateMMIconMenu(List items, PopupMenu context);

    void updateRiskMenu(USimpleState state, PopupMenu context);

    /**
     * Selects a template tab by an int mode; getTemplatePalette returns a JToolBar.
     */
    void setTemplateTab(int mode);

    JToolBar getTemplatePalette();

    void setBackgroundColor(Color color);

    /**
     * The two ER entries take an EREntity and an ERSubtypeRelationship respectively.
     */
    void updateERAttributeMenus(EREntity entity, PopupMenu context);

    void updateSubtypeMenu(ERSubtypeRelationship relationship, PopupMenu context);

    /**
     * Boolean query with no matching setter declared in this interface; isSetDepth below is the
     * same.
     */
    boolean isReturnMessageAutomatic();

    void updateDiagramMenu(UDiagram diagram, PopupMenu context);

    boolean isSetDepth();

    void updatePresentationMenu(IJomtPresentation noteSymbol, PopupMenu presenter);

    void setFrameIcon(ImageIcon icon);

    /**
     * Besides the association presentation and the context, it receives a Pnt2d point.
     */
    void updateAssociationQualifierMenu(Pnt2d point, AssociationPresentation association, PopupMenu popupMenu);

    void updateAttributeMenu(UClassifier classifier, PopupMenu popupMenu);

    /**
     * Searches an array of MenuElement, the Swing interface shared by menus and menu items, for a
     * command and returns a JMenu.
     */
    JMenu findMenu(MenuElement menu[], String command);

    /**
     * First of three createMenuItem overloads; each later one adds one argument, first an Icon and
     * then a String type.
     */
    JMenuItem createMenuItem(String label, String actionCommand);

    JMenuItem createMenuItem(String label, String actionCommand, Icon icon);

    JMenuItem createMenuItem(String label, String actionCommand, Icon icon, String type);

    /**
     * Changes the action command of an existing JMenuItem.
     */
    void setMenuItemCommand(JMenuItem menuItem, String newCommand);

    /**
     * Takes no arguments and returns nothing.
     */
    void onFinish();
}
