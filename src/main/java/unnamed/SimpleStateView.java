/*
 * Draws a simple state as one composite figure: a rounded-rectangle group, a name label, one
 * separator line and one text label per action, all driven by the state's presentation. The
 * constructor and every refresh run initFigures, which creates the group, label and separator once
 * and then grows or shrinks the action labels to match the presentation. layoutFigures then places
 * everything from the presentation's location, size and label height. The group must be created
 * before the label, which listens to it, and every figure must exist before the styling, ordering
 * and depth steps run.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SimpleStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class SimpleStateView extends FigureBase {
    public RoundRectShape groupFigure;
    /**
     * Kept parallel to the presentation's action list, so figure i shows action info i and is
     * bound to the i-th action element.
     */
    public List actionFigures = new ArrayList(1);
    public PolylineFigure[] separatorLines;
    /**
     * Static, so its value applies to every instance at once; while it is true, observer updates
     * adjust only depths.
     */
    private static boolean updatesSuspended = false;

    /**
     * コンストラクタ
     * 
     * @param view 状態プレゼンテーション
     */
    public SimpleStateView(IUPresentation view) {
        setPresentationRef(new PresentationRef(view.getModel(), view));
        setDepth(((IJomtPresentation) view).getDepth());
        // The composite itself stays fixed; layoutFigures makes the group figure movable instead.
        setMovable(false);
        initFigures();
        refreshFromPresentation();
    }

    /**
     * グループ図形の塗りつぶしを設定し、表現を更新します。
     * 
     * @param fill 塗りつぶす場合 true
     */
    public void applyFlag(boolean fill) {
        groupFigure.setFilled(fill);
        refreshFromPresentation();
    }

    /**
     * プレゼンテーションの内容から表現を更新します。
     */
    public void refreshFromPresentation() {
        setDepth(((ISimpleStatePresentation) ((PresentationRef) getPresentationRef()).getPresentation())
                .getDepth());
        initFigures();
        layoutFigures();
    }

    /**
     * オブザーバの更新メソッドです。
     */
    public void update(Observable observable, Object obj) {
        // Updates are ignored while the presentation reports itself invalid.
        if (!((ISimpleStatePresentation) ((PresentationRef) getPresentationRef()).getPresentation())
                .isValid()) {
            return;
        }
        if (updatesSuspended) {
            updateDepths();
        } else {
            refreshFromPresentation();
        }
    }

    /**
     * 状態の各要素を初期化します。
     */
    private void initFigures() {
        createGroup();
        createLabel();
        createSeparators();
        syncActionFigures();
        syncInternalActions();
        applyLayoutFlags();
        setDrawOrder();
        updateDepths();
    }

    /**
     * アクションを表すActiveFigureの数を、プレゼンテーションのアクション数に合わせて生成・削除します。
     */
    private void syncActionFigures() {
        // create and remove Figures
        ISimpleStatePresentation pres = (ISimpleStatePresentation) ((PresentationRef) getPresentationRef())
                .getPresentation();
        // Brings the number of action figures in line with the number of action infos. Existing
        // figures are reused, so only the surplus is removed or the shortfall created.
        int numNewFigures = pres.getAllActionInfos().size();
        int numOldFigures = actionFigures.size();

        if (numNewFigures < numOldFigures) {
            // Removes from the end: going from 5 figures to 3 removes index 4 and then index 3, so
            // the indexes still to be removed stay valid.
            for (int i = 0; i < (numOldFigures - numNewFigures); i++) {
                removeChild((ExtensionPointFigure) actionFigures
                        .get(numOldFigures - 1 - i));
                actionFigures.remove(numOldFigures - 1 - i);
            }
        } else if (numNewFigures > numOldFigures) {
            int flags = 0;
            flags |= 0x40;
            flags |= 0x40000000;
            for (int i = 0; i < (numNewFigures - numOldFigures); i++) {
                ActiveFigure figure = AppContext.FigureFactory.createLabel();

                actionFigures.add(figure);
                addChild(figure);
                // This depth holds only until updateDepths resets it relative to the view depth at
                // the end of initFigures.
                figure.setDepth(-2);
                figure.setLineWidth(0.0F);
                figure.setZOrder(1);
                figure.setStartPointIndex(2);
                figure.setHandleStyle(2);
                figure.setFlags(flags);
                // New action figures are only made editable and selected while the group is shown
                // and the view is editable.
                if (isEditable() && groupFigure.isVisible()) {
                    figure.setEditable(true);
                    figure.setSelected(true);
                }
            }
        }

    }

    /**
     * 各アクション図形に、entry・do・exit・内部遷移のモデル要素を対応付けます。
     */
    private void syncInternalActions() {
        ISimpleStatePresentation pres = (ISimpleStatePresentation) ((PresentationRef) getPresentationRef())
                .getPresentation();
        USimpleState actionState = (USimpleState) ((PresentationRef) getPresentationRef())
                .getElement();
        List list = new ArrayList(1);

        if (actionState.getEntry() != null) {
            list.add(actionState.getEntry());
        }
        if (actionState.getDoActivity() != null) {
            list.add(actionState.getDoActivity());
        }
        if (actionState.getExit() != null) {
            list.add(actionState.getExit());
        }
        list.addAll(actionState.getInternalTransition());
        // Binds figure i to element i of the list built above, which runs entry, do, exit, then
        // internal transitions, leaving out absent ones. With entry and exit set, no do activity
        // and two internal transitions, figures 0 to 3 get entry, exit, t1 and t2. The list must
        // hold at least as many elements as there are figures, or get throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < actionFigures.size(); i++) {
            UModelElement action = (UModelElement) list.get(i);

            ((ActiveFigure) actionFigures.get(i))
                    .setPresentationRef(new PresentationRef(action, pres));
        }
    }

    /**
     * separatorLinesとPolylineFigureを登録します。separatorLinesの各要素に生成されたPolylineFigureを登録しております。
     */
    private void createSeparators() {
        // Created only once; the coordinates of the two points are set by layoutFigures.
        if (separatorLines == null) {
            separatorLines = new PolylineFigure[1];
            for (int i = 0; i < separatorLines.length; i++) {
                separatorLines[i] = new PolylineFigure();
                Pnt2d[] pnt = new Pnt2d[2];

                pnt[0] = new Pnt2d();
                pnt[1] = new Pnt2d();
                separatorLines[i].setPoints(pnt);
                separatorLines[i].setDepth(-2);
                addChild(separatorLines[i]);
            }
        }
    }

    /**
     * 状態名を表示するラベル図形を生成し、登録します。
     */
    private void createLabel() {
        // primaryNode comes from the base class and is created only once. It is registered as a
        // listener on groupFigure, so createGroup must have run first.
        if (primaryNode == null) {
            primaryNode = AppContext.FigureFactory.createLabel();
            primaryNode.setAlignment(1);
            primaryNode.setPresentationRef(getPresentationRef());
            primaryNode.setDepth(-2);
            primaryNode.setLineWidth(0.0F);
            primaryNode.setFlags(0 | 0x40 | 0x80);
            groupFigure.addFigureListener((FigureListener) primaryNode);
            addChild(primaryNode);
        }
    }

    /**
     * groupFigureを生成し、登録するメソッドです。
     */
    private void createGroup() {
        PresentationRef ref = (PresentationRef) getPresentationRef();

        if (groupFigure == null) {
            int flags = 0;
            flags |= 4;
            flags |= 1;
            groupFigure = new RoundRectShape();
            groupFigure.setFlags(flags);
            groupFigure.setResizable(true);
            groupFigure.setPresentationRef(ref);
            groupFigure.setDepth(-1);
            groupFigure.setFillStyle(2);
            // The group is registered as a listener on itself, and this view is registered on the
            // group as well.
            groupFigure.addFigureListener((FigureListener) groupFigure);
            groupFigure.addFigureListener((FigureListener) this);
            addChild(groupFigure);
        }
    }

    /**
     * 各図形のハンドルサイズ・線幅などの表示設定を適用するメソッドです。
     */
    public void applyLayoutFlags() {
        // Runs on every refresh, so the fill colour is read from the presentation each time and
        // the loops cover whatever action figures exist then. Calling it before the figures have
        // been created throws NullPointerException.
        ISimpleStatePresentation pres = (ISimpleStatePresentation) ((PresentationRef) getPresentationRef())
                .getPresentation();

        groupFigure.setStartPointIndex(2);
        groupFigure.setFillColor(ArrowStyleUtil.getFillColorValue(pres));
        groupFigure.setHandleStyle(2);
        groupFigure.setHandleSize(7);
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        for (int i = 0; i < actionFigures.size(); i++) {
            ActiveFigure figure = (ActiveFigure) actionFigures.get(i);

            figure.setStartPointIndex(2);
            figure.setHandleStyle(2);
        }

        for (int i = 0; i < separatorLines.length; i++) {
            separatorLines[i].setStartPointIndex(2);
        }
    }

    /**
     * 各図形のレイヤーを設定するメソッドです。
     */
    public void setDrawOrder() {
        // The group sits at z-order 3 and the label and actions at 1; the separator gets no
        // z-order here.
        groupFigure.setZOrder(3);

        primaryNode.setZOrder(1);
        for (int i = 0; i < actionFigures.size(); i++) {
            ((ActiveFigure) actionFigures.get(i))
                    .setZOrder(1);
        }
    }

    /**
     * 面の深さを更新するメソッドです。primaryNode,actionFiguresなどの登録された面ごとに深さを変え登録しなおしています。
     */
    public void updateDepths() {
        // The group goes one below the view depth and every other part two below. A view depth of
        // 10 puts the group at 9 and the label, separator and actions at 8.
        int depth = getDepth();

        groupFigure.setDepth(depth - 1);
        primaryNode.setDepth(depth - 2);
        for (int i = 0; i < separatorLines.length; i++) {
            separatorLines[i].setDepth(depth - 2);
        }
        for (int i = 0; i < actionFigures.size(); i++) {
            ((ActiveFigure) actionFigures.get(i)).setDepth(depth - 2);
        }
    }

    /**
     * 面のサイズ、ラベルパネルのアクション一覧表を正しく配置したり各項目に対して座標を入れるメソッドです。
     */
    public void layoutFigures() {
        ISimpleStatePresentation pres = (ISimpleStatePresentation) ((PresentationRef) getPresentationRef())
                .getPresentation();
        int labelIndex = 0;
        Pnt2d loc = pres.getLocation();
        double w = pres.getWidth();
        double h = pres.getHeight();
        double labelX, labelY, labelW, labelH;

        // Example: location (100, 50), width 120 and label height 20 give a label at (110, 50)
        // sized 100 by 20, a separator at y 79 running from x 100 to 220, and action rows starting
        // at y 81 and stepping down by 20.
        groupFigure.setVisible(true);
        groupFigure.setSelectable(true);
        groupFigure.setBounds(loc.x, loc.y, w, h);
        groupFigure.setMovable(true);
        labelX = (loc.x + 10);
        labelY = (loc.y + (pres.getLabelHeight() + 0) * labelIndex);
        labelW = (w - 20);
        labelH = pres.getLabelHeight();
        primaryNode.setTextValue(pres.getLabel());
        primaryNode.setName(pres.getLabel());
        primaryNode.setFont(pres.getFont());
        primaryNode.setBounds(labelX, labelY, labelW, labelH);
        labelIndex++;

        double sepLoc = loc.y + 5 + (pres.getLabelHeight() + 0) * labelIndex
                + 4;
        Pnt2d[] points = separatorLines[0].getPoints();

        points[0].set(loc.x, sepLoc);
        points[1].set(loc.x + w, sepLoc);
        separatorLines[0].setPoints(points);
        separatorLines[0].setVisible(true);

        // アクション一覧表
        double actionX = labelX, actionY = loc.y + 5
                + (pres.getLabelHeight() + 0) * labelIndex + 3
                + 3, actionW = labelW, actionH = labelH;
        List actionList = pres.getAllActionInfos();

        for (int i = 0; i < actionList.size(); i++) {
            String[] info = (String[]) actionList.get(i);
            // Relies on syncActionFigures having made one figure for each action info.
            ActiveFigure figure = (ActiveFigure) actionFigures.get(i);
            String drawStr = SimpleStatePresentation.getDummyDrawingActionStr(info);

            // A row with no drawing string is skipped without advancing actionY, so the next row
            // takes its place and the skipped figure keeps its earlier text and bounds.
            if (drawStr == null) {
                continue;
            }
            figure.setTextValue(drawStr);
            // Entry, exit and do rows are named by the third info element; every other row takes
            // the drawn text as its name.
            if (info[0] != null && (info[0].equals("entry")
                    || info[0].equals("exit") || info[0].equals("do"))) {
                figure.setName(info[2]);
            } else {
                figure.setName(drawStr);
            }
            figure.setFont(pres.getFont());
            figure.setVisible(true);
            figure.setBounds(actionX, actionY, actionW, actionH);
            actionY += pres.getLabelHeight() + 0;
        }
    }
}
