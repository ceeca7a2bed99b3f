/*
 * Previews and creates a reply message on a sequence diagram. mouseMoved looks for an activation
 * under the pointer that checkValidity accepts. For that activation it draws a feedback line, the
 * two lifeline outlines and, where a lifeline head has scrolled off, a floating label.
 * mousePressed stores the press event, and mouseReleased checks the activation found at that press
 * point. It then fills endpoints with the replying activation and its activator's source, and
 * createReturnMessage runs a CreateReturnMessageCommand. That command also gets the innermost
 * combined fragment enclosing the last preview's points. The fields highlightedActivation, points
 * and endpoints carry this state between events, and reset clears it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateReturnMessageCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;

import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import unnamed.ActiveFigure;
import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.DecoratedLine;
import unnamed.MessageView;
import unnamed.MouseButtonUtil;
import unnamed.PolylineFigure;
import unnamed.PresentationUtils;
import unnamed.AppContext;

/**
 * 返信メッセージを作成するためのモードクラスです。
 */
public class CreateReturnMessageMode extends DiagramMode {

    /** フィードバック線の両端点。 */
    public Pnt2d points[];

    /** フィードバック線。 */
    public DecoratedLine feedbackLine;

    /** メッセージ線が紐付く Activation のプレゼンテーションの配列。 */
    public IJomtPresentation[] endpoints;

    /** 現在ハイライト表示されているActivationのプレゼンテーション。 */
    public IJomtPresentation highlightedActivation = null;

    /** The last press: a reply dragged back to its sender leaves the activation pressed on. */
    public MouseEvent pressEvent;

    /** 送信側のライフラインを表す長方形。 */
    public BoxFigure sourceRect;

    /** 受信側のライフラインを表す長方形。 */
    public BoxFigure targetRect;

    /** 送信側のライフライン。 */
    public PolylineFigure sourceLifeline;

    /** 受信側のライフライン。 */
    public PolylineFigure targetLifeline;

    /** 送信側のライフラインラベル。 */
    public ActiveFigure sourceLabel;

    /** 受信側のライフラインラベル。 */
    public ActiveFigure targetLabel;

    /**
     * オブジェクトを構築します。
     */
    public CreateReturnMessageMode() {
        super();
        // endpoints holds the replying activation at index 0 and the sender's activation at index
        // 1. mouseReleased fills both just before createReturnMessage reads them, and reset sets
        // both back to null.
        endpoints = new JomtPresentation[2];
        feedbackLine = new DecoratedLine();
        feedbackLine.setStartPointIndex(4);
        feedbackLine.setLineStyle(2);

        // 矢印先端形状を指定する。
        feedbackLine.setBarbLength(5);

        // 矢印先端位置を指定する。
        feedbackLine.setDecoration(1, 1);
        // Index 0 lies on the replying activation's side and index 1 on the sender's side.
        // mouseMoved rewrites them for each new target, and findCombinedFragment tests both
        // against fragment bounds.
        points = new Pnt2d[2];
        points[0] = new Pnt2d();
        points[1] = new Pnt2d();
        feedbackLine.setPoints(points);
    }

    /**
     * マウスが動いたときの処理を記述します。
     * 
     * @param   aMoveEvent  マウスイベント
     */
    public void mouseMoved(MouseEvent aMoveEvent) {

        // シーケンス図でない場合は何もしない。
        if (!(editor.getDiagram2() instanceof USequenceDiagram)) {
            return;
        }

        // findTargetActivation gives null both when nothing is under the pointer and when the
        // element found fails checkValidity.
        IActivationPresentation targetPresentation =
                findTargetActivation(aMoveEvent);
        // The preview is dropped only once on leaving valid targets. The highlightedActivation
        // check stops a repaint on every move over empty space.
        if (targetPresentation == null) {
            if (highlightedActivation != null) {
                selectionHolder.removeFigure(feedbackLine);
                highlightedActivation = null;
                diagramCanvas.repaintView();
            }
            return;
        }

        // Moving within the same activation keeps the preview already drawn and skips the repaint.
        if (highlightedActivation == targetPresentation) {
            return;
        }

        // フィードバック線を表示
        selectionHolder.clearFigures();
        // clearFigures also drops the previous target's guides and labels, so only this target's
        // preview remains.
        selectionHolder.addFigure(feedbackLine);
        highlightedActivation = targetPresentation;
        diagramCanvas.repaintView();

        // ライフラインのガイドを表示
        showLifelineGuides(targetPresentation);

        // The activator message's first presentation is the drawn call, and its first server is
        // the calling activation. Both it and the target must be normal activations before the
        // line is reshaped.
        IMessagePresentation mp =
                (IMessagePresentation) targetPresentation.getActivator()
                        .getPresentations().get(0);
        IActivationPresentation asp = (IActivationPresentation) mp.getServers().get(0);

        // Return元、Return先共にNormalActivationPresentationであること。
        if (targetPresentation.isNormalActivationPresentation()
                && asp.isNormalActivationPresentation()){

            Pnt2d[] pnts = mp.getAllPoints();
            // For a self message, a local four-point array shadows the field and traces a loop. It
            // runs from the target activation's bottom-right corner out to the x of the message's
            // third point, then down by the default self-message height, then back to the source
            // activation's right edge. With loc2 (100, 50), width 10 and height 40, the loop
            // starts at (110, 90). Only the first and last corners are copied into the field for
            // the fragment lookup.
            if (mp.isSelfMsgPresentation()) {

                // 自己メッセージ
                IActivationPresentation iap =
                        (IActivationPresentation) mp.getSourcePresentation();
                IActivationPresentation iap2 =
                        (IActivationPresentation) mp.getTargetPresentation();
                Pnt2d loc1 = iap.getLocation();
                Pnt2d loc2 = iap2.getLocation();
                Pnt2d[] points = new Pnt2d[4];
                points[0] =
                        new Pnt2d(
                                loc2.x + iap2.getWidth(),
                                loc2.y + iap2.getHeight());
                points[1] = new Pnt2d(pnts[2].x, loc2.y + iap2.getHeight());
                points[2] = new Pnt2d(points[1].x, points[1].y
                        + MessagePresentation.getSelfMessageDefaultHeight());
                points[3] = new Pnt2d(loc1.x + iap.getWidth(), points[2].y);
                feedbackLine.setPoints(points);
                this.points[0] = points[0];
                this.points[1] = points[3];
            } else if (mp.isCreateMsgPresentation()) {

                // 生成メッセージ
                points[1] = new Pnt2d(pnts[0]);
                // For a creation message, the line runs level with the target's bottom edge, from
                // the target's left edge back to the x of the message's first point.
                points[1].y = targetPresentation.getMaxY();
                points[0] = new Pnt2d(targetPresentation.getMinX(), targetPresentation.getMaxY());
                feedbackLine.setPoints(points);
            } else {

                // 通常のMessage
                points[1] = new Pnt2d(pnts[0]);
                // For an ordinary message, the ends take the x of the message's last and first
                // points. Both are then set to the bottom of the target activation, so the reply
                // runs horizontally back toward the call's start.
                points[0] = new Pnt2d(pnts[pnts.length - 1]);

                // Activation上端位置 + 高さ
                points[1].y =
                        targetPresentation.getLocation().y
                                + targetPresentation.getHeight();
                points[0].y = points[1].y;
                feedbackLine.setPoints(points);
            }
            diagramCanvas.repaintView();
        }
        // The event is consumed even when the activations were not both normal and the points
        // stayed unchanged.
        aMoveEvent.consume();
    }

    /**
     * Hit-tests at the pointer, lets findPresentation pick one element, and returns it only when
     * checkValidity answers "VALID"; otherwise it returns null.
     */
    private IActivationPresentation findTargetActivation(
            MouseEvent aMouseEvent) {
        List<IJomtPresentation> selected =
            findElementsAt(aMouseEvent, 1);
        if(selected == null || selected.isEmpty()){
            return null;
        }

        IJomtPresentation target = findPresentation(selected);

        String validity = checkValidity(target);
        boolean isOK = validity.equals("VALID");

        // 有効ならターゲットを返す
        return (isOK) ? (IActivationPresentation) target : null;
    }

    /**
     * マウスボタンが離されたときの処理を記述します。
     * 
     * @param    aMouseEvent    マウスイベント
     */
    public void mouseReleased(MouseEvent aMouseEvent) {

        // 直前までの編集を終える処理を実行する
        finishEditing(aMouseEvent, true);

        // 左ボタンのクリックでない場合
        if(!MouseButtonUtil.isLeftButtonClick(aMouseEvent)){
            return;
        }

        // findElementsAt reads pressEvent, which mousePressed sets, so the release position plays
        // no part in choosing the target.
        List<IJomtPresentation> selected =
            findElementsAt(pressEvent, 1);
        if(selected == null || selected.isEmpty()){
            return;
        }

        IJomtPresentation target = findPresentation(selected);

        // シーケンス図でない場合は何もしない。
        if (!(editor.getDiagram2() instanceof USequenceDiagram)) {
            return;
        }

        String validity = checkValidity(target);
        boolean isOK = validity.equals("VALID");

        // 無効なターゲットでクリックされたときはリセットしてから返す
        if (!isOK) {
            // エラーメッセージを表示する
            MessageView.showError("uml", validity);
            // reset() runs before the repaint so that the feedback line and the stored endpoints
            // are gone first.
            reset();
            diagramCanvas.repaintView();
            return;
        }

        diagramCanvas.activate();

        // サーバが存在する場合は以下を処理する
        if (!target.getServers().isEmpty()) {

            // Activatorのメッセージプレゼンテーションを取得
            IMessagePresentation mp = (IMessagePresentation) ((IActivationPresentation) target).getActivator().getPresentations().get(0);

            // 編集される側のActivationPresentationを保持
            endpoints[0] = target;

            // Activatorの送信元を保持
            endpoints[1] = (IActivationPresentation) mp.getSourcePresentation();

            // Returnメッセージを生成
            createReturnMessage(aMouseEvent);
            // reset runs after the command, so this reply's feedback line and endpoints are not
            // carried into the next hover.
            reset();
            diagramCanvas.repaintView();
        }

        diagramCanvas.activate();
        aMouseEvent.consume();
    }

    /**
     * モードの状態をリセットします。
     */
    public void reset() {
        // Only the feedback line is removed here. Lifeline guides and labels stay until a new
        // activation is highlighted and clearFigures drops them.
        selectionHolder.removeFigure(feedbackLine);
        endpoints[0] = null;
        endpoints[1] = null;
        highlightedActivation = null;
    }

    /**
     * アクティベーションの有効性をチェックします。
     * 
     * @param   aTarget     プレゼンテーション
     * @return  有効性
     */
    public String checkValidity(IJomtPresentation aTarget) {
        // Returns "VALID" or a message key that mouseReleased shows through MessageView. A
        // non-activation, or a missing or asynchronous activator, sets a key with no further
        // checks. Otherwise an existing return among the outgoing messages sets a key. The two
        // server checks after the loop then still run and replace that key when they fail.
        String validity = "VALID";
        if (!(aTarget instanceof IActivationPresentation)) {

            //アクティベーションではないのでNG
            validity = "invalid_message.message";
        } else {

            // アクティベーションなのでまずActivatorの存在をチェック
            IActivationPresentation iap = (IActivationPresentation) aTarget;
            UMessage um = iap.getActivator();
            if (um == null || um.getAction().isAsynchronous()) {

                // Activatorが存在しない、または非同期の場合は処理しない
                validity = "return_message_has_no_activator.message";
            } else {

                // このアクティベーションの発信線を取得して
                Iterator<IMessagePresentation> iterator = iap.getAllOutMessages().iterator();
                while (iterator.hasNext()) {

                    // Returnが存在する状態かチェック
                    IMessagePresentation mp = iterator.next();
                    if (mp.isReturnMsgPresentation()) {
                        validity = "return_message_exists.message";
                        break;
                    }
                }

                // Assumes the activator message has at least one presentation, and that this
                // presentation has at least one server.
                IMessagePresentation mp =
                        (IMessagePresentation) um.getPresentations()
                                .get(0);
                IActivationPresentation asp = (IActivationPresentation) mp.getServers().get(0);

                // サーバがない場合は不可
                if (asp.getServers().isEmpty() == true) {
                    validity = "found_message_has_no_return_message.message";
                }
                // 通常のActivationでない場合は不可
                else if (asp.isNormalActivationPresentation() == false) {
                    validity = "invalid_message.message";
                }
            }
        }
        return validity;
    }

    /**
     * 返信メッセージを生成します。
     * 
     * @param aMouseEvent   マウスイベント
     */
    public void createReturnMessage(MouseEvent aMouseEvent) {

        // Builds the reply presentation and passes it to a CreateReturnMessageCommand run through
        // executeCommand. The command also gets both endpoints and the enclosing fragment, so
        // mouseReleased must set endpoints first.
        IMessagePresentation aMessagePresentation = new MessagePresentation();
        // ステレオタイプ、制約、引数のデフォルト表示設定
        aMessagePresentation.setStereotypeVisibility(AppContext.viewPreferences
                .getBooleanWithDefault("uml.message.stereotype_visibility"));
        aMessagePresentation.setConstraintVisibility(AppContext.viewPreferences
                .getBooleanWithDefault("uml.message.constraint_visibility"));
        aMessagePresentation.setParameterVisibility(false);

        // The depth is one less than the diagram's presentation count; with 12 presentations the
        // reply gets depth 11.
        aMessagePresentation.setDepth(
            (PresentationUtils.countPresentations(editor.getDiagram2())) - 1);

        CreateReturnMessageCommand command = new CreateReturnMessageCommand();
        // The fragment is chosen from the feedback points left by the last mouseMoved, and is null
        // when no fragment encloses both points.
        command.setCombinedFragment(findCombinedFragment());
        command.setMessagePresentation(aMessagePresentation);
        // The activation being replied from is the start, and the caller's activation is the end.
        command.setEndPresentation(endpoints[1]);
        command.setStartPresentation(endpoints[0]);
        command.setDiagram(editor.getDiagram2());
        // Holding Shift is passed on as the command's shift flag.
        command.setShiftDown(aMouseEvent.isShiftDown());
        CommandEvent event = new CommandEvent(
                                    aMouseEvent.getSource(),
                                    aMouseEvent.getID(),
                                    "CreateReturnMessage",
                                    command,
                                    aMouseEvent.getModifiers());
        executeCommand(event);
    }

    /**
     * マウスボタンが押されたときの処理を記述します。
     * 
     * @param    aMouseEvent    マウスイベント
     */
    public void mousePressed(MouseEvent aMouseEvent) {
        // The press is stored even for popup presses, since mouseReleased later looks up its
        // target at this position.
        pressEvent = aMouseEvent;

        // Popupボタンが押された場合は処理しない。
        if(MouseButtonUtil.isPopupClick(aMouseEvent)){
            return;
        }

        aMouseEvent.consume();
    }

    /**
     * フィードバック線の両端点を含む最も内側の複合フラグメントを取得します。
     * 
     * @return 複合フラグメント。見つからない場合は null
     */
    private ICombinedFragmentPresentation findCombinedFragment() {
        // Returns the first fragment in the diagram's presentation order that contains both
        // feedback points while none of its owned combined fragments also does. With A enclosing B
        // and both holding the points, A is skipped and B is returned.
        for (Iterator<IJomtPresentation> i =
                editor.getDiagram2().getPresentations().iterator();
                i.hasNext();
                ) {
            Object element = i.next();
            if (element instanceof ICombinedFragmentPresentation) {
                ICombinedFragmentPresentation utfcp = (ICombinedFragmentPresentation) element;
                if (isInnermostFragment(utfcp)) {
                    return utfcp;
                }
            }
        }
        return null;
    }

    /**
     * Owned entries that are not combined fragments are skipped. One nested fragment holding both
     * points is enough to reject this one.
     */
    private boolean isInnermostFragment(ICombinedFragmentPresentation utfcp) {
        List<IJomtPresentation> coveredPresentations =
            utfcp.getAllOwnedFragments();
        for (int i = 0; i < coveredPresentations.size(); i++) {
            if (coveredPresentations.get(i) instanceof ICombinedFragmentPresentation
                    && containsFeedbackPoints((ICombinedFragmentPresentation) coveredPresentations.get(i))) {
                return false;
            }
        }
        return containsFeedbackPoints(utfcp);
    }

    /**
     * Both ends must lie inside the fragment's rectangle, so a line that crosses the fragment's
     * border does not count.
     */
    private boolean containsFeedbackPoints(ICombinedFragmentPresentation utfcp) {
        return utfcp.getRect().contains(points[0].getX(), points[0].getY())
                && utfcp.getRect().contains(points[1].getX(), points[1].getY());
    }

    /**
	 * ライフラインのアウトラインを表示します。
	 * 
	 * @param   aActivationPresentation      アクティベーションプレゼンテーション
	 */
	public void showLifelineGuides(
	        IActivationPresentation aActivationPresentation) {

	    // Guides from a previous target are taken off first, so repeated calls do not stack
	    // outlines.
	    if (sourceRect != null) {
	        selectionHolder.removeFigure(sourceRect);
	        sourceRect = null;
	    }
	    if (targetRect != null) {
	        selectionHolder.removeFigure(targetRect);
	        targetRect = null;
	    }
	    if (sourceLifeline != null) {
        selectionHolder.removeFigure(sourceLifeline);
        sourceLifeline = null;
    }
    if (targetLifeline != null) {
        selectionHolder.removeFigure(targetLifeline);
        targetLifeline = null;
    }

    // The activator message's first server leads to the sending role and its second to the
    // receiving role, each through that activation's first server.
    IMessagePresentation messagePresentation = aActivationPresentation.getActivatorMp();
    IClassifierRolePresentation sourcePresentation =
        (IClassifierRolePresentation) messagePresentation.getServer(0).getServer(0);
    IClassifierRolePresentation targetPresentation =
        (IClassifierRolePresentation) messagePresentation.getServer(1).getServer(0);

    // Each guide is a vertical segment at the lifeline's x, from its top y down to its max y.
    Pnt2d[] sourcePoints = new Pnt2d[2];
    sourcePoints[0] =
		    new Pnt2d(
		        sourcePresentation.getLifelineLocX(),
		        sourcePresentation.getLifelineLocY());
    sourcePoints[1] =
        new Pnt2d(
            sourcePresentation.getLifelineLocX(),
            sourcePresentation.getLifelineMaxY());

    sourceRect = new BoxFigure();
    sourceRect.setStartPointIndex(3);

    sourceRect.setBounds(
        sourcePresentation.getLocation().x,
        sourcePresentation.getLocation().y,
        sourcePresentation.getWidth(),
        sourcePresentation.getHeight());
    sourceRect.setFillStyle(2);
    selectionHolder.addFigure(sourceRect);
	       
    sourceLifeline = new PolylineFigure();
    sourceLifeline.setPoints(sourcePoints);
    sourceLifeline.setLineStyle(3);
    sourceLifeline.setEndPointIndex(0);
    sourceLifeline.setPadding(3);
    sourceLifeline.setHandleSize(2);
    selectionHolder.addFigure(sourceLifeline);
    
    placeLabel(sourceLabel, sourcePresentation);

    // For a self message both ends share one classifier role, so its guides are drawn once.
    if (targetPresentation != sourcePresentation) {

        Pnt2d[] targetPoints = new Pnt2d[2];
        targetPoints[0] =
                new Pnt2d(
                    targetPresentation.getLifelineLocX(),
                    targetPresentation.getLifelineLocY());
        targetPoints[1] =
            new Pnt2d(
                targetPresentation.getLifelineLocX(),
                targetPresentation.getLifelineMaxY());
        
        targetRect = new BoxFigure();
        targetRect.setStartPointIndex(3);
        
        targetRect.setBounds(
            targetPresentation.getLocation().x,
            targetPresentation.getLocation().y,
            targetPresentation.getWidth(),
            targetPresentation.getHeight());
        targetRect.setFillStyle(2);
        selectionHolder.addFigure(targetRect);
        
        targetLifeline = new PolylineFigure();
        targetLifeline.setPoints(targetPoints);
        targetLifeline.setLineStyle(3);
        targetLifeline.setEndPointIndex(0);
        targetLifeline.setPadding(3);
        targetLifeline.setHandleSize(2);
        selectionHolder.addFigure(targetLifeline);

        placeLabel(targetLabel, targetPresentation );
        
    }

	}
	
	/**
	 * Adds a floating copy of the role's label only when the lifeline's top is at or above the
	 * viewport's top offset. This keeps the name visible while the role's head is scrolled away.
	 */
	private void placeLabel(
	        ActiveFigure aLabelFigure,
	        IClassifierRolePresentation aClassifierRolePresentation) {
	    if (aLabelFigure != null) {
	        selectionHolder.removeFigure(aLabelFigure);
	        aLabelFigure = null;
	    }
	
	    double width = aClassifierRolePresentation.getWidth();
	    if (PresentationUtils.isDrawable(aClassifierRolePresentation)) {
	        // Drawable roles get a label 20 units narrower than the role.
	        width -= 20.0;
	    }
	    double height =
	        aClassifierRolePresentation.getMultiLineStringHeight(
	            aClassifierRolePresentation.getLabel());
	    // The label's right edge sits 10 units left of the lifeline. With a lifeline x of 200 and
	    // a width of 80, the label spans x 110 to 190.
	    double locX = (aClassifierRolePresentation.getLifelineLocX() - width - 10);
	    // The label's top is pinned to the viewport's top offset, so it stays at the upper edge of
	    // the visible area.
	    double locY = editor.getViewport().getOffsetY();
	
	    // ライフラインが表示領域の上端より下にある場合はラベルを出さない
	    if (aClassifierRolePresentation.getLifelineLocY() > locY) { 
	        return;
	    }
	
	    ActiveFigure label;
	    label = AppContext.FigureFactory.createLabel();
	    label.onSelectChanged(true);
	    label.setFont(aClassifierRolePresentation.getFont());
	    label.setAnchorMode(3);
	    label.setBounds(locX, locY, width, height);
	    label.setFlagged(false);
	    label.setTextValue(aClassifierRolePresentation.getLabel());
	    selectionHolder.addFigure(label);
	}

}
