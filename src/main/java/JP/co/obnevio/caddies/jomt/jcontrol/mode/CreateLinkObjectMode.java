/*
 * Creates an object link between two instance presentations. createRelation reads the model
 * elements behind both endpoints and accepts them only when both are UObject or both are
 * UNodeInstance. A mixed pair shows an error and resets the mode. Otherwise the endpoints are
 * treated as InstancePresentation, and the points, end anchors and depth are set on a new
 * ObjectLinkPresentation. A "CreateLinkObject" command is then executed. isValidTarget filters
 * candidates by presentation interface, while the model pairing is checked through areCompatible.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateLinkObjectCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.InstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectLinkPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;

import java.awt.event.MouseEvent;

import unnamed.CommandEvent;
import unnamed.MessageView;
import unnamed.PresentationUtils;

/**
 * オブジェクトリンクを生成するときの動作を定義する
 */
public class CreateLinkObjectMode extends CreateRelationMode {
    /**
     * 選択された要素間にオブジェクトになるリンクを生成し、PostCommandする
     *
     * @param e
     */
    public void createRelation(MouseEvent e) {
        ObjectLinkPresentation linkPres = new ObjectLinkPresentation();
        // getModel is called on both endpoints before any type check, so both endpoints must be
        // set when this runs.
        UModelElement source_UMlEle = endpoints[0].getModel();
        UModelElement target_UMlEle = endpoints[1].getModel();

        // 指定された２点間にリンクを生成できるかどうか
        if (!areCompatible(source_UMlEle, target_UMlEle)) {
            MessageView.showError("uml", "invalid_object.message");
            reset();
            return;
        }

        // These casts rely on a compatible pair always belonging to InstancePresentation objects.
        InstancePresentation source = (InstancePresentation)endpoints[0];
        InstancePresentation target = (InstancePresentation)endpoints[1];

        applyPoints(linkPres);
        applySourceEnd(linkPres, source);
        applyTargetEnd(linkPres, target);

        // Depth is the presentation count minus one.
        linkPres.setDepth(
            PresentationUtils.countPresentations(editor.getDiagram2()) - 1);

        diagramCanvas.activate();

        CreateLinkObjectCommand cmd = new CreateLinkObjectCommand();
        cmd.setSourcePresentation(source);
        cmd.setTargetPresentation(target);
        cmd.setPresentation(linkPres);
        cmd.setDiagram(editor.getDiagram2());
        cmd.setShiftDown(e.isShiftDown());

        CommandEvent cmdEvt = new CommandEvent(
            e.getSource(),
            e.getID(),
            "CreateLinkObject",
            cmd,
            e.getModifiers());
        executeCommand(cmdEvt);
        e.consume();
    }

    /**
     * True only for matching pairs: UObject with UObject, or UNodeInstance with UNodeInstance. A
     * UObject paired with a UNodeInstance, or a null model, gives false.
     */
    private boolean areCompatible(UModelElement m1, UModelElement m2) {
        if (m1 instanceof UObject && m2 instanceof UObject) {
            return true;
        }
        else if (m1 instanceof UNodeInstance && m2 instanceof UNodeInstance) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same model pairing test as createRelation.
     */
    public boolean canConnectToPresentation() {
        if (areCompatible(
            endpoints[0].getModel(),
            endpoints[1].getModel()))
        {
            return true;
        }
        return false;
    }
    
    public int getSearchLevel() {
        return 4;
    }
    
    /**
     * Accepts object-class and node-instance presentations; whether the two ends match is decided
     * later from their models.
     */
    public boolean isValidTarget(IJomtPresentation target) {
        if (target instanceof IObjectClassPresentation
            || target instanceof INodeInstancePresentation)
        {
           return true;
        }
        return false;
    }
}
