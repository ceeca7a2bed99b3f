/*
 * Creates a link between two mind-map topics from a drawn relation. createRelation builds the
 * presentation from createPresentation and rejects any pair that is not two IMMTopicPresentation
 * objects. It then sets the source and target anchors and depth, and executes the command from
 * createCommand under the name from getCommandName. In center-point mode the link computes its own
 * anchors from both topics. Otherwise the anchors come from the first and last drawn points, taken
 * relative to each topic's location and size. onDirectionSwap reverses the points and swaps the
 * endpoints together, so that the first point stays on the source side.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateMMLinkCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateRelationCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMLinkPresentation;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import unnamed.CommandEvent;
import unnamed.MessageView;
import unnamed.PresentationUtils;

/**
 * MMLinkを生成するときの動作を定義する。
 * 
 */
public class CreateMMLinkMode extends CreateRelationMode {

    /**
     * 選択された要素間にMMLinkを生成し、postCommandする
     * 
     * @param e
     *            マウスイベント
     * @see
     * JP.co.obnevio.caddies.jomt.jcontrol.mode.CreateRelationMode#createRelation(
     * java.awt.event.MouseEvent)
     */
    public void createRelation(MouseEvent e) {
        // The presentation is created before the check, even when the pair is then rejected.
        IBinaryRelationPresentation link = createPresentation();
        if (!canConnectToPresentation()) {
            MessageView.showError("uml", getInvalidMessageKey());
            reset();
            return;
        }
        // The same endpoints serve as label presentations for the command and as topic
        // presentations for the anchors.
        ILabelPresentation source =
                (ILabelPresentation) endpoints[0];
        ILabelPresentation target =
                (ILabelPresentation) endpoints[1];
        IMMLinkPresentation linkPres = (IMMLinkPresentation) link;
        IMMTopicPresentation srcTopic = (IMMTopicPresentation) source;
        IMMTopicPresentation tgtTopic = (IMMTopicPresentation) target;
        // Both anchor methods receive both topics, since center-point mode computes each end from
        // the pair.
        applySourceEnd(linkPres, srcTopic, tgtTopic);
        applyTargetEnd(linkPres, srcTopic, tgtTopic);

        diagramCanvas.activate();
        link.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
        CreateRelationCommand cmd = createCommand();

        cmd.setPresentation(link);
        cmd.setTargetPresentation(target);
        cmd.setSourcePresentation(source);
        cmd.setDiagram(editor.getDiagram2());
        cmd.setShiftDown(e.isShiftDown());
        CommandEvent cmdEvt = new CommandEvent(e.getSource(),
                e.getID(),
                getCommandName(),
                cmd,
                e.getModifiers());
        executeCommand(cmdEvt);
    }
    
    /**
     * Linkの始点（LinePresentationのStartEndPresentation）をセットする
     * @param linkPres 始点がセットされるMMLink Presentation
     * @param source 始点に接続Topic Presentation、LinePresentationを次で設定する
     * @param target 終点のPresentation、LinePresentationの計算に使用します
     */
    public void applySourceEnd(
            IMMLinkPresentation linkPres,
            IMMTopicPresentation source,
            IMMTopicPresentation target) {
        
        // In center-point mode the link derives the source anchor from both topics. Otherwise the
        // first drawn point is turned into a fraction of the source topic's box.
        if (isCenterPointMode()) {
            linkPres.setSourceEnd(
                    linkPres.getNewSourceEndPoint(source, target));
        } else {
            Pnt2d sourceEnd = (Pnt2d) getPoints().get(0);
    
            double w = source.getWidth();
            double h = source.getHeight();
            Pnt2d loc = endpoints[0].getLocation();
    
            // E.g. location (100,50), size 80x40 and point (140,70) give (0.5,0.5); a zero width
            // or height yields infinity or NaN under floating-point division.
            double objX = (sourceEnd.x - loc.x) / w;
            double objY = (sourceEnd.y - loc.y) / h;
            linkPres.setSourceEnd(objX, objY);
        }
    }
    
    /**
     * Linkの終点（LinePresentationのTargetEndPresentation）をセットする
     * @param linkPres 終点がセットされるMMLink Presentation
     * @param source 始点に接続Topic Presentation、LinePresentationを次で設定する
     * @param target 終点のPresentation、LinePresentationの計算に使用します
     */
    public void applyTargetEnd(
            IMMLinkPresentation linkPres,
            IMMTopicPresentation source,
            IMMTopicPresentation target) {
        
        if (isCenterPointMode()) {
            linkPres.setTargetEnd(
                    linkPres.getNewTargetEndPoint(source, target));
        } else {
            List pointList = getPoints();
            // Only the last drawn point is used, so intermediate bends have no effect on the
            // target anchor; the list must hold at least one point.
            Pnt2d targetEnd = (Pnt2d) pointList.get(pointList.size() - 1);
    
            double w = target.getWidth();
            double h = target.getHeight();
            Pnt2d loc = endpoints[1].getLocation();
    
            // Same fraction rule as the source end, measured against endpoints[1]'s location and
            // the target topic's size.
            double objX = (targetEnd.x - loc.x) / w;
            double objY = (targetEnd.y - loc.y) / h;
            linkPres.setTargetEnd(objX, objY);
        }
    }
    
    /**
     * 2つのトピックが接続可能かを判定する
     * 
     * @return なければfalse
     * @see
     * JP.co.obnevio.caddies.jomt.jcontrol.mode.CreateRelationMode#
     * canConnectToPresentation()
     */
    public boolean canConnectToPresentation() {
        // Both endpoints must be topics, in either order.
        if (endpoints[0] instanceof IMMTopicPresentation
                && endpoints[1] instanceof IMMTopicPresentation) {
            return true;
        }
        return false;
    }

    /**
     * 接続できないときに表示するメッセージのキーを返す
     */
    public String getInvalidMessageKey() {
        // This key is shown through MessageView.showError under the "uml" bundle when a pair is
        // rejected.
        return "MMLinkInvalid";
    }

    /**
     * createPresentation, createCommand and getCommandName together decide what createRelation
     * builds and how the command is named.
     */
    public IBinaryRelationPresentation createPresentation() {
        return new MMLinkPresentation();
    }

    public CreateRelationCommand createCommand() {
        return new CreateMMLinkCommand();
    }

    public String getCommandName() {
        return "CreateMMLink";
    }
    
    public int getSearchLevel() {
        return 4;
    }
    
    /**
     * Styles the relation line drawn while the link is being placed.
     */
    public void styleRelationLine(){
        relationLine.setLineStyle(1);
        relationLine.setLineWidth(5);
    }
    
    public void stylePreview(
        boolean orthogonal, boolean bendable) {
        previewShape.setHandleStyle(4);
        previewShape.setFillStyle(0);
        previewShape.setLineStyle(1);
        previewShape.setStrokeWidth(5);
        // Non-orthogonal previews get decoration (1,1) and orthogonal bendable previews get (0,1);
        // orthogonal non-bendable previews keep their current decoration.
        if (orthogonal) {
            if (bendable) {
                previewShape.setDecoration(0, 1);
            }
        } else {
            previewShape.setDecoration(1, 1);
        }
        
    }
    /**
     * Points are reversed into a new list, e.g. [A,B,C] becomes [C,B,A], and the two endpoints are
     * swapped, so the first point still belongs to endpoints[0].
     */
    public void onDirectionSwap() {
        List newPoints = new ArrayList();
        for (int i = points.size() - 1; i >= 0; i--) {
            newPoints.add(points.get(i));
        }
        points = newPoints;
        IJomtPresentation temp = endpoints[1];
        endpoints[1] = endpoints[0];
        endpoints[0] = temp;
    }
    
    /**
     * Only topic presentations are offered as targets, matching the check in
     * canConnectToPresentation.
     */
    public boolean isValidTarget(IJomtPresentation target) {
        if (target instanceof IMMTopicPresentation) {
            return true;
        }
        return false;
    }
}
