/*
 * Draws the termination mark at the bottom of a lifeline and keeps that lifeline's length in step
 * with it. move clamps every drag so the mark stays centred on the parent lifeline and never rises
 * above the lifeline's minimum bottom. adjustLifeline then stretches the lifeline down to the
 * mark's centre. The optional activation link in relatedAp blocks vertical movement, is carried
 * through undo by storeState and restoreState, and is checked by validate together with the
 * diagram and the servers. getFather expects the first server to be the owning classifier role.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.Hashtable;
import java.util.List;

import javax.swing.undo.StateEditable;

import unnamed.ModelDocument;

/**
 * 終了線図クラスです。
 */
public class TerminationPresentation  extends RectPresentation implements ITerminationPresentation {
    
    public static final long serialVersionUID = 6563353271834085938L;
    /**
     * Activation this mark is tied to; while it is set the mark cannot move vertically, and
     * restoreState may bring it back or clear it.
     */
    private IActivationPresentation relatedAp = null;
    
    public static final double WIDTH = 20;
    public static final double HEIGHT = 20;
    
    public IActivationPresentation getRelatedAp() {
        return relatedAp;
    }
    
    public void setRelatedAp(IActivationPresentation activationPresentation) {
        relatedAp = activationPresentation;
    }
    
    /**
     * モデル要素がUMessageの派生か否かを返します。<br>
     * @param modelElement 判定対象のモデル要素
     * @return モデル要素がUMessageの派生ならtrue
     */
    public boolean isValidModel(UModelElement modelElement) {
        if (modelElement instanceof UMessage && super.isValidModel(modelElement)) {
            return true;
        } else {
            return false;
        }
    }
    public String getLabel() {
        return getName();
    }
    
    /**
     * 最小幅プロパティのゲッター<br>
     */
    public double getMinWidth() {
        return WIDTH;
    }
    
    /**
     * 最小高さプロパティのゲッター<br>
     */
    public double getMinHeight() {
        return HEIGHT;
    }
    
    /**
     * デフォルト幅プロパティのゲッター<br>
     */
    public double getDefaultWidth() {
        return WIDTH;
    }
    
    /**
     * デフォルト高さプロパティのゲッター<br>
     */
    public double getDefaultHeight() {
        return HEIGHT;
    }
    
    /**
     * 親の分類子ロール図要素を返します。<br>
     */
    public IClassifierRolePresentation getFather() {
        // Casts the first server, so the mark must already be attached to its classifier role
        // before move, adjustLifeline or getFather run.
        return (IClassifierRolePresentation) getServer(0);
    }
    
    /**
     * 親提供物のライフラインの高さが自分のY座標より低い場合はY座標を調整します。<br>
     */
    public void move(Vec2d vector) {
        if (relatedAp != null) {
            // Zeroes the caller's own vector rather than a copy, so a mark tied to an activation
            // only slides horizontally.
            vector.y = 0;
        }
        
        // The move runs before adjustLifeline so that the lifeline is sized from the mark's new
        // centre.
        super.move(adjustMoveVector(vector));
        adjustLifeline();
    }
    
    /**
     * Example: lifeline top 100 and minimum length 50 give a limit of 150; a mark with top 140 and
     * height 20 has centre 150, so moveY is 0, a requested dy of -30 becomes 0 and +20 stays 20.
     * The X part always realigns the mark's centre with the lifeline, whatever X the caller asked
     * for.
     */
    private Vec2d adjustMoveVector(Vec2d vector) {
        
        IClassifierRolePresentation fatherPresentation = getFather();
        Vec2d moveVector = vector;
        
        // ライフライン下端を限界として設定
        double lifeLineBottomLimit = fatherPresentation.getLifelineLocY()
                                            + fatherPresentation.getLifelineMinLength();
        
        // 指定されたY方向の移動量
        double currentTerminationCenterY = moveVector.y;
        
        // 終了線の中心Y座標を得る
        double minimumLocY = this.getMinY() + this.getHeight() / 2;
        
        // ライフライン下端を限界としてY方向移動量を補正
        double moveY = lifeLineBottomLimit - minimumLocY;     
        
        if (relatedAp != null) {
            // With an activation attached the floor becomes zero, and together with the zeroed
            // request the mark keeps its current height.
            moveY = 0;
        }
        
        // X方向はライフラインの中心に合わせる
        double moveX =
            fatherPresentation.getLifelineLocX() - this.getLocation().x - this.getWidth() / 2;
        
        // ライフライン長よりも高い場合は補正処理を行います。
        double adjustedY = Math.max(moveY, currentTerminationCenterY);
        moveVector = new Vec2d(moveX, adjustedY);
        
        return moveVector;
    }
    
    /**
     * 親のライフラインの長さを調節します。<br>
     */
    public void adjustLifeline() {
        
        IClassifierRolePresentation fatherPresentation = getFather();
        
        // 終了線の中心Y座標を得る
        double minimumLocY =
            this.getMinY() + this.getHeight() / 2;
        
        // Length runs from the lifeline top to the mark's centre, so a top of 100 and a centre of
        // 180 give 80.
        fatherPresentation.setLifelineLength(
            minimumLocY - fatherPresentation.getLifelineLocY());
    }
    
    /**
     * プロパティのストア／リストアの処理です。<br>
     */
    public void storeState(Hashtable ht) {
        // The flag is written in both branches so that restoreState can tell a link that was
        // absent from a table that never recorded it.
        if (relatedAp != null) {
            ht.put("relatedAp", relatedAp);
            ht.put("IS_relatedAp_EXISTS", Boolean.TRUE);
        } else {
            ht.put("IS_relatedAp_EXISTS", Boolean.FALSE);
        }
        
        super.storeState(ht);
    }
    
    /**
     * {@inheritDoc}
     */
    public void restoreState(Hashtable ht) {
        super.restoreState(ht);
        IActivationPresentation storedAp = (IActivationPresentation)ht.get("relatedAp");
        if (storedAp != null) {
            relatedAp = storedAp;
        }
        Object isBendpointEnabled = ht.get("IS_relatedAp_EXISTS");
        // Only an explicit FALSE clears the link; a table without the flag keeps whatever
        // relatedAp holds.
        if (isBendpointEnabled != null && !((Boolean)isBendpointEnabled).booleanValue()) {
            relatedAp = null;
        }
    }
    
    public Object clone() {
        return ((ITerminationPresentation)super.clone());
    }
    
    public void validate(ModelDocument document) {
        // Each local check only reports through the error-message helpers, so later checks and the
        // parent validation still run after a failure.
        validateDiagram(document);
        validateServer(document);
        validateRelatedAp(document);
        super.validate(document);
    }
    
    private void validateDiagram(ModelDocument document) {
        UDiagram parentDiagram = getDiagram();
        
        if (parentDiagram == null) {
            // Without a diagram the containment and back-reference checks cannot run, so it stops
            // here.
            nullErrorMsg(this, "diagram");
            return;
        }
        
        if (parentDiagram != null) {
            
            if (!document.containsEntity((StateEditable) parentDiagram)) {
                entityErrorMsg(this, "diagram");
            }
            if (!parentDiagram.getPresentations().contains(this)) {
                inverseErrorMsg(this, "diagram");
            }
        }
    }
    
    private void validateServer(ModelDocument document) {
        
        List<UPresentation> serverPresentationList = getServers();
        for (UPresentation serverPresentation : serverPresentationList) {
            if (!document.containsEntity(serverPresentation)) {
                // Reports once for each server the document does not hold, so several missing
                // servers give several identical messages.
                entityErrorMsg(this, "server");
            }
        }
    }
    
    private void validateRelatedAp(ModelDocument document) {
        IActivationPresentation relatedAp2 = getRelatedAp();
        if (relatedAp2 == null) {
            return;
        }
        if (!document.containsEntity(relatedAp2)) {
            // Continues after a missing activation so that the activator back-reference is still
            // checked.
            entityErrorMsg(this, "relatedAp");
        }
        UMessage terminationActivator = relatedAp2.getActivator();
        if (terminationActivator == null) {
            nullErrorMsg(this, "terminationActivator");
            return;
        }
        
        // The activation's activator message must list this mark among its presentations.
        if (!terminationActivator.getPresentations().contains(this)) {
            inverseErrorMsg(this, "relatedAp");
        }
    }
    
    public boolean isSupportedStyleKey(String key) {
        // No style keys are offered, so no style settings apply to the termination mark.
        return false;
    }
    
}
