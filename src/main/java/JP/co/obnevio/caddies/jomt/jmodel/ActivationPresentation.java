/*
 * Keeps the layout and links of one activation bar in a sequence diagram: message presentations
 * that end here and start here, neighbouring bars to the left and right, and the message
 * (activator) whose arrival opens the bar, with server 0 taken as the owning label. Layout runs
 * through resize, which derives a top and bottom from the bars that outgoing calls reach,
 * recomputes where each message meets the bar as a fraction of its height, and then resizes each
 * caller so growth travels up the call chain. move shifts the bar and its self messages, drags
 * callees vertically and refreshes the lifeline. The limit methods walk the activator chain, from
 * the activator's source bar to that bar's activator and so on, to bound how far a bar may be
 * dragged. storeState, restoreState, clone and validate cover undo, copying and integrity checks.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.undo.StateEditable;

import unnamed.AppContext;
import unnamed.ColorParser;
import unnamed.DiagramEditorView;
import unnamed.ModelDocument;
import unnamed.PresentationUtils;

public class ActivationPresentation extends RectPresentation implements
        IActivationPresentation {

    /**
     * Takes server 0 as the owning label and returns null when there are no servers.
     * isNormalActivationPresentation, resize and the limit methods use that null to detect a
     * detached bar. If server 0 is not an ILabelPresentation, the cast throws ClassCastException.
     */
    public ILabelPresentation getFather(){
    	if (this.getServers().isEmpty()){
    		return null;
    	}else {
    		return (ILabelPresentation) this.getServer(0);
    	}
    }

    public static final long serialVersionUID = -4110403242710613488L;
    /**
     * Width of a bar on a lifeline. Bars on any other label use DEFAULT_RADIUS instead, through
     * getDefaultWidth.
     */
    public static final double DEFAULT_WIDTH = 10.0d;
    /**
     * Smallest height resize gives a lifeline bar. getResizeMinY and getResizeMaxY also use it as
     * the least span between top and bottom.
     */
    public static final double DEFAULT_HEIGHT = 25.0d;
    public static final double DEFAULT_RADIUS = 10.0d;
    /**
     * Gap kept below the callee of a synchronous call: the caller's bottom must reach at least the
     * callee's bottom plus 20. getMinLimitMaxY also uses it once per synchronous call on the
     * chain.
     */
    public static final double MIN_OFFSET = 20.0d;
    public boolean visibility = true;
    public boolean doAutoResize = true;
    /**
     * The message that opens this bar. Its first presentation's source is the calling bar, and
     * repeating that step gives the activator chain used by getChainSourceAps,
     * getNumberOfCallNode, getNumberOfSelfCall and hasChainRelatedAsynActivator.
     */
    public UMessage activator = null;
    public ITerminationPresentation relatedTp = null;
    /**
     * readObject copies this into relatedTp when a stream supplies only this field.
     */
    public ITerminationPresentation termPs = null;
    /**
     * Message presentations whose target is this bar. resetPReference swaps entries by identity,
     * and getOppositeAp reads these only after the outgoing list.
     */
    public List inMessages = new ArrayList(0);
    public List outMessages = new ArrayList(0);
    /**
     * Nesting neighbours. getMostLeftActivation and getNumberOfLeftSelfAp follow index 0 of the
     * left list. moveRightActivationPs recurses over every entry of the right list. validate
     * expects each left entry to list this bar as a right entry, and the reverse.
     */
    public List leftActivationPs = new ArrayList(0);
    public List rightActivationPs = new ArrayList(0);

    /**
     * Marks the bar changed before the new value is stored, like every mutator here except
     * setTermPs and setAutoResize.
     */
    public void setRelatedTp(ITerminationPresentation tp) {
        setChanged();
        this.relatedTp = tp;
    }

    public ITerminationPresentation getRelatedTp() {
        return this.relatedTp;
    }

    /**
     * Returns the live list. Changes made through it skip setChanged.
     */
    public List getAllLeftActivation() {
        return this.leftActivationPs;
    }

    public void addLeftActivation(IActivationPresentation activation) {
        this.setChanged();
        this.leftActivationPs.add(activation);
    }

    public void removeLeftActivation(IActivationPresentation activation) {
        this.setChanged();
        this.leftActivationPs.remove(activation);
    }

    public void removeAllLeftActivations() {
        this.setChanged();
        this.leftActivationPs.clear();
    }

    public List getAllRightActivations() {
        return this.rightActivationPs;
    }

    public void addRightActivation(IActivationPresentation activation) {
        this.setChanged();
        this.rightActivationPs.add(activation);
    }

    public void removeRightActivation(IActivationPresentation activation) {
        this.setChanged();
        this.rightActivationPs.remove(activation);
    }

    public void removeAllRightActivationPs() {
        this.setChanged();
        this.rightActivationPs.clear();
    }

    public void setActivator(UMessage activator) {
        this.setChanged();
        this.activator = activator;
    }

    public UMessage getActivator() {
        return this.activator;
    }

    /**
     * Returns null when there is no activator. If the activator has no presentations, List.get(0)
     * throws IndexOutOfBoundsException, so callers need an activator with at least one
     * presentation.
     */
    public IMessagePresentation getActivatorMp() {
        UMessage activator = this.getActivator();
        IMessagePresentation mp = null;
        if (activator != null) {
            mp = (IMessagePresentation) activator.getPresentations().get(0);
        }
        return mp;
    }

    public void addIncomeMessage(IMessagePresentation message) {
        this.setChanged();
        this.inMessages.add(message);
    }

    public void removeAllIncomeMessages() {
        this.setChanged();
        this.inMessages.clear();
    }

    public void removeIncomeMessage(IMessagePresentation message) {
        this.setChanged();
        this.inMessages.remove(message);
    }

    public List getAllIncomeMessages() {
        return this.inMessages;
    }

    public void addOutMessage(IMessagePresentation message) {
        this.setChanged();
        this.outMessages.add(message);
    }

    public void removeAllOutMessages() {
        this.setChanged();
        this.outMessages.clear();
    }

    public void removeOutMessage(IMessagePresentation message) {
        this.setChanged();
        this.outMessages.remove(message);
    }

    public List getAllOutMessages() {
        return this.outMessages;
    }

    /**
     * Builds a new list with the outgoing messages first and the incoming ones after.
     * getOppositeAp relies on this order, so an outgoing message takes precedence there.
     */
    public List getAllMessages() {
        List ret = new ArrayList();

        ret.addAll(getAllOutMessages());
        ret.addAll(getAllIncomeMessages());

        return ret;
    }

    /**
     * A bar that is not on a classifier role, such as a gate on a frame, is sized as a square of
     * DEFAULT_RADIUS, so its width is 10 and not 10 from DEFAULT_WIDTH.
     */
    public double getDefaultWidth() {

    	if(!this.isNormalActivationPresentation()){
    		return this.getDefaultRadius();
    	}
        return DEFAULT_WIDTH;
    }

    /**
     * For a lifeline bar the default never shrinks the current height. A height of 40 gives 40,
     * and a height of 12 gives 25.
     */
    public double getDefaultHeight() {
    	if(!this.isNormalActivationPresentation()){
    		return this.getDefaultRadius();
    	}
        double h = DEFAULT_HEIGHT;
        return Math.max(h, this.getHeight());
    }

    /**
     * Calls resize only on a change from false to true. Setting the current value again does
     * nothing, and no setChanged is issued.
     */
    public void setAutoResize(boolean yn) {
        if (this.doAutoResize != yn) {
            this.doAutoResize = yn;
            if (yn) {
                this.resize();
            }
        }
    }

    /**
     * Scans the incoming messages in list order, returns the first destroy message, and returns
     * null when there is none.
     */
    public IMessagePresentation getDestroyIncomeMessage(){
        IMessagePresentation msg = null;
        for(int i=0;i<inMessages.size();i++){
            IMessagePresentation tempMsg = (IMessagePresentation)inMessages.get(i);
            if(tempMsg.isDestroyMsgPresentation()){
                msg = tempMsg;
                break;
            }
        }
        return msg;
    }


    public boolean getAutoResize() {
        return this.doAutoResize;
    }

    /**
     * Calls setChanged only when the value actually changes, so repeated calls with the same value
     * do not mark the bar.
     */
    public void setVisibility(boolean yn) {
        if (this.visibility != yn) {
            this.setChanged();
            this.visibility = yn;
        }
    }

    public boolean getVisibility() {
        return this.visibility;
    }

    //----------mainly for sequence diagram ---------begin------------
    public IActivationPresentation getMostLeftActivation() {
        // Follows index 0 of the left list from bar to bar until a bar with an empty left list is
        // reached. That bar sits directly on the lifeline (see isOnClassifierRole). The left links
        // must end in such a bar for the recursion to stop.
        IActivationPresentation ap = this;
        if (this.getAllLeftActivation().size() > 0) {
            ap = (IActivationPresentation) this.getAllLeftActivation().get(0);
            if (ap != null) {
                ap = ap.getMostLeftActivation();
            }
        }
        return ap;
    }

    /**
     * Finds the outgoing message whose first point is nearest above y, skipping branch messages
     * that cannot parent a branch. With messages at 50, 80 and 120 and y = 100, the differences
     * are 50, 20 and -20, so the one at 80 wins. A message exactly at y is skipped, because the
     * difference must be positive. Returns null if nothing lies above.
     */
    public IMessagePresentation getTopOutMessage(double y) {
        IMessagePresentation topestMp = null;
        double d = Double.MAX_VALUE;
        Iterator it = this.outMessages.iterator();
        while (it.hasNext()) {
            IMessagePresentation mp = (IMessagePresentation) it.next();
            if(mp.isBranchMessage() && !mp.canBeParentMessageOfBranch()){
                continue;
            }

            double mpY = mp.getAllPoints()[0].y;
            double diff = y - mpY;
            if (diff > 0.0d && diff < d) {
                topestMp = mp;
                d = diff;
            }
        }
        return topestMp;
    }

    /**
     * Mirror of getTopOutMessage for the nearest message strictly below y. It also skips return
     * messages. With y = 100 and messages at 120 and 150, the one at 120 (difference 20) is
     * returned.
     */
    public IMessagePresentation getBottomOutMessage(double y) {
        IMessagePresentation bottomestMp = null;
        double d = Double.MAX_VALUE;
        Iterator it = this.outMessages.iterator();
        while (it.hasNext()) {
            IMessagePresentation mp = (IMessagePresentation) it.next();
            if(mp.isReturnMsgPresentation() ||
            		(mp.isBranchMessage() && !mp.canBeParentMessageOfBranch())) {
                continue;
            }
            double mpY = mp.getAllPoints()[0].y;
            double diff = mpY - y;
            if (diff > 0.0d && diff < d) {
                bottomestMp = mp;
                d = diff;
            }
        }
        return bottomestMp;
    }

    /**
     * Computes where the top should be. A bar opened by a create message starts at the bottom of
     * its own label. Otherwise the current top is pulled up to the tops of the bars that outgoing
     * calls reach, and then clamped so it stays below the lifeline head and any nested self calls.
     */
    private double getPreferedMinY() {

        double minY = getMinY();
        if (isTargetApOfCreateMsg()) {
            minY = (getFather()).getMaxY();
        }else{

        	IActivationPresentation tar;
        	Iterator it = this.outMessages.iterator();
        	while (it.hasNext()) {
        		IMessagePresentation mp = (IMessagePresentation) it.next();
        		tar = (IActivationPresentation) mp.getTargetPresentation();
        		if (!mp.isReturnMsgPresentation() && tar != null) {
        			if (this.isNormalActivationPresentation()) {
        				minY = Math.min(tar.getMinY(), minY);
        			} else {
        				// A bar that is not on a lifeline takes each target's top outright, not
        				// the minimum. With several messages, the last one in list order decides.
        				minY = tar.getMinY();
        			}
        			if (mp.isCreateMsgPresentation()) {
        				ILabelPresentation temp = tar.getFather();
        				// The target of a create message sits on a newly created label. The caller
        				// must start no lower than the vertical middle of that label.
        				minY = Math.min(temp.getMinY() + (temp.getHeight() / 2.0D), minY);
        			}
        			else if(mp.isSelfMsgPresentation())
        			{
        				minY = Math.min(mp.getAllPoints()[0].y, minY);
        			}
        		}
        	}
        	int selfAP = this.getNumberOfLeftSelfAp();
        	double y = 0d;
        	if((getFather() != null) && (getFather() instanceof IClassifierRolePresentation)){
        		y = ((IClassifierRolePresentation)getFather()).getMaxY();
        	}
        	// Keeps one self-message height per self-activated bar to the left. Take a head bottom
        	// of 60, a self-message height of 30 and two such bars: the top is at least 120.
        	minY = Math.max(minY, y + (MessagePresentation.getSelfMessageDefaultHeight() * selfAP));
        }

        return minY;
    }

    /**
     * Computes the bottom, starting from the current bottom, so the result is never above it. For
     * each call that is not a return, an asynchronous call only needs to reach the target's top,
     * while a synchronous one needs the target's bottom plus MIN_OFFSET. A synchronous callee
     * spanning 100 to 160 forces a bottom of at least 180.
     */
    private double getPreferedMaxY() {
        double maxY = getMaxY();
        Iterator it = this.outMessages.iterator();
        while (it.hasNext()) {
            IMessagePresentation mp = (IMessagePresentation) it.next();
            IActivationPresentation tar = (IActivationPresentation) mp.getTargetPresentation();
            if (!mp.isReturnMsgPresentation() && tar != null) {
                double temp = 0.0D;
                if (mp.getMessage().getAction().isAsynchronous()) {
                    temp = tar.getMinY();
                } else {
                    temp = tar.getMaxY() + MIN_OFFSET;
                }
                maxY = Math.max(temp, maxY);
            }
        }
        return maxY;
    }

    /**
     * Gives the largest y the top edge may be dragged to. That is at most DEFAULT_HEIGHT above the
     * bottom and no lower than any callee's top. With a bottom at 200 and a callee top at 150 it
     * gives 150; with no callees it gives 175.
     */
    public double getResizeMinY() {
        double minY = getMaxY() - DEFAULT_HEIGHT;
        for (Iterator iter = this.outMessages.iterator(); iter.hasNext();) {
            IMessagePresentation mp = (IMessagePresentation) iter.next();
            if (mp.isReturnMsgPresentation()) continue;
            IActivationPresentation ap = (IActivationPresentation) mp.getTargetPresentation();
            minY = Math.min(minY, ap.getMinY());
        }
        return minY;
    }

    /**
     * Gives the smallest y the bottom edge may be dragged to, using the same callee rules as
     * getPreferedMaxY. With a top at 100, an asynchronous callee top at 140 and a synchronous
     * callee bottom at 170, it gives max(125, 140, 190) = 190.
     */
    public double getResizeMaxY() {
        double maxY = getMinY() + DEFAULT_HEIGHT;
        for (Iterator iter = this.outMessages.iterator(); iter.hasNext();) {
            IMessagePresentation mp = (IMessagePresentation) iter.next();
            if (mp.isReturnMsgPresentation()) continue;
            IActivationPresentation ap = (IActivationPresentation) mp.getTargetPresentation();
            if (ap != null) {
                double resizeMaxY;
                if (mp.getMessage().getAction().isAsynchronous()) {
                    resizeMaxY = ap.getMinY();
                } else {
                    resizeMaxY = ap.getMaxY() + MIN_OFFSET;
                }
                maxY = Math.max(resizeMaxY, maxY);
            }
        }
        return maxY;
    }

    public void moveRightActivationPs(Vec2d delta) {
        moveRightActivationPs(delta, true);
    }

    /**
     * Nested bars are moved through the one-argument form, so each of them moves itself. Only the
     * bar where the call starts can skip its own move.
     */
    public void moveRightActivationPs(Vec2d delta, boolean moveOwn) {
        if (moveOwn) {
            move(delta);
        }
        Iterator it = this.getAllRightActivations().iterator();
        while (it.hasNext()) {
            IActivationPresentation ap = (IActivationPresentation) it.next();
            ap.moveRightActivationPs(delta);
        }
    }

    /**
     * If the created bar's top lies above this bar's bottom, it is pushed down by the difference
     * and resized. A bottom at 200 and a target top at 180 give a shift of 20. When the target
     * already lies lower, nothing happens.
     */
    public void moveTargetPsOfCreateMsg(IActivationPresentation targetap) {
        double myFatherY = getLocation().y + getHeight();
        double yourFatherY = (targetap).getLocation().y;
        if (myFatherY > yourFatherY) {
            targetap.move(new Vec2d(0.0D, myFatherY - yourFatherY));
            targetap.resize();
        }
    }

    /**
     * Unlike the create case, this bar is the one moved: down until its top is no higher than the
     * target's bottom, after which it is resized.
     */
    public void moveTargetPsOfDestroyMsg(IActivationPresentation targetap) {
        double myFatherY = getLocation().y;
        double yourFatherY = targetap.getLocation().y + targetap.getHeight();
        if (myFatherY < yourFatherY) {
            move(new Vec2d(0.0D, yourFatherY - myFatherY));
            resize();
        }
    }

    /**
     * First collects the distinct receivers of calls that are not returns, so a bar reached by
     * several messages is moved once per call. Those receivers are moved depth first, before this
     * bar. The moved list is only read here, never added to, so the caller decides which bars are
     * exempt.
     */
    public void moveAll(Vec2d delta, List moved) {
        Iterator it = this.getAllOutMessages().iterator();
        List tmp = new ArrayList();
        while (it.hasNext()) {
            IMessagePresentation mp = (IMessagePresentation) it.next();
            IActivationPresentation receiver = (IActivationPresentation) mp.getTargetPresentation();

            if (!tmp.contains(receiver) && !mp.isReturnMsgPresentation())
               { tmp.add(receiver);}
        }

        it = tmp.iterator();
        while (it.hasNext()) {
            IActivationPresentation ap = (IActivationPresentation) it.next();

            ap.moveAll(delta, moved);
        }

        if (!moved.contains(this)) {
            move(delta);
            resize();
        }
    }

    //mainly for sequence -------------------------end--------------
    public void move(Vec2d delta) {
        // Only self messages are translated as a whole: incoming ones that are not returns, and
        // outgoing returns. Every message in both lists then has resetTargetEnd called, so its
        // ends follow the new position.
        super.move(delta);
        Iterator it = getAllIncomeMessages().iterator();
        while (it.hasNext()) {
            IMessagePresentation msg = (IMessagePresentation) it.next();
            if(!msg.isReturnMsgPresentation()){
               if(msg.isSelfMsgPresentation()){
                   msg.move(delta);
               }
            }
            msg.resetTargetEnd();
        }
        it = this.getAllOutMessages().iterator();
        while (it.hasNext()) {
            IMessagePresentation msg = (IMessagePresentation) it.next();
            if(msg.isReturnMsgPresentation()){
               if(msg.isSelfMsgPresentation()){
                   msg.move(delta);
               }
            }
            msg.resetTargetEnd();
        }

        // A purely horizontal move leaves callees where they are. A vertical move cascades down
        // the call tree, because each target's move calls moveTarget again.
        if (delta.y != 0.0D) {
            moveTarget(new Vec2d(0.0D, delta.y));
            if((getFather() != null) && (getFather() instanceof IClassifierRolePresentation)){
            	((IClassifierRolePresentation)(getFather())).updateLifeline();
            }
        }
    }


    /**
     * Shifts the target of each outgoing call that is not a return. For a create message, the
     * created label is shifted too, so its head stays above the bar it owns.
     */
    private void moveTarget(Vec2d delta) {
        Iterator it = this.outMessages.iterator();
        while (it.hasNext()) {
            IMessagePresentation msg = (IMessagePresentation) it.next();
            if (!msg.isReturnMsgPresentation()) {
                IActivationPresentation targetAp = (IActivationPresentation) msg.getTargetPresentation();
                if (targetAp != null) {
                    if(msg.isCreateMsgPresentation()){
                        targetAp.getFather().move(delta);
                    }
                    targetAp.move(delta);
                }
            }
        }
    }

    public void resize() {

        // When suppressResize is set, layout is skipped entirely, including the upward resize of
        // callers.
        if(suppressResize) return;

        // Only valid bars that are on a lifeline or have no label are recomputed. Gates on frames
        // or interaction uses keep their geometry.
        if (this.isValid() && (this.isNormalActivationPresentation() || getFather() == null)) {
            double minY = this.getPreferedMinY();
            double maxY = this.getPreferedMaxY();
            // A preferred top of 100 and bottom of 115 give 15, which is raised to 25. A bar with
            // no label gets DEFAULT_RADIUS as its height.
            double h = this.isNormalActivationPresentation() ? Math.max(maxY - minY, DEFAULT_HEIGHT) : this.getDefaultRadius();
            double w = this.getDefaultWidth();

            setWidth(w);

            // The message-end rates are computed from the new top and height passed in, not from
            // the current geometry, so it does not matter that they run before setHeight and
            // setLocation.
            changeMessageEnd(minY,h);

            setHeight(h);
            // Only y changes; the x position is kept.
            setLocation(new Pnt2d(getLocation().x, minY));

            Iterator it = this.getAllOutMessages().iterator();
            while (it.hasNext()) {
                IMessagePresentation msg = (IMessagePresentation) it.next();
                // Self return messages are shifted so their first point lands on the new bottom,
                // minY + h. A top of 100, h = 60 and a first point at 150 give a shift of 10.
                if(msg.isReturnMsgPresentation()){
                   if(msg.isSelfMsgPresentation()){
                    // y座標だけ、返信先の table と同じになる
                      msg.move(new Vec2d(0,minY+h-msg.getPoints()[0].y));
                   }
                }
            }
            // Moving and resizing incoming messages afterwards lets each caller grow to enclose
            // this bar. Each caller's resize does the same for its own callers.
            this.moveIncomingMessage(minY);

            if((getFather() != null) && (getFather() instanceof IClassifierRolePresentation)){
            	((IClassifierRolePresentation)(getFather())).updateLifeline();
            }
        }
    }

    /**
     * Self calls that are not branches and have more than one point are shifted so that point 1
     * meets the new top. Every incoming message that is not a return then has its source bar
     * resized.
     */
    private void moveIncomingMessage(double minY){
       Iterator it = this.getAllIncomeMessages().iterator();
       while(it.hasNext()){
          IMessagePresentation mp = (IMessagePresentation)it.next();
          if(mp.isReturnMsgPresentation()){
                continue;
          }

          if(!mp.isBranchMessage() && mp.isSelfMsgPresentation() && mp.getPoints().length > 1){
              mp.move(new Vec2d(0, minY-mp.getPoints()[1].y));
          }
          IActivationPresentation oppsiteAp = (IActivationPresentation)mp.getSourcePresentation();
          if(oppsiteAp != null){
              oppsiteAp.resize();
          }
       }


    }

    /**
     * Changes the height by delta while keeping the top fixed. A negative delta shrinks the bar,
     * and no minimum is enforced here. Afterwards the return rates are refreshed from the current
     * geometry, self returns shift by delta, and the receivers of return messages are resized.
     */
    public void resizeByMovingReturnMsg(double delta) {
        if (this.isValid()) {
            double h = getHeight() + delta;

            setHeight(h);

            changeMessageEnd();

            Iterator it = this.getAllOutMessages().iterator();
            while (it.hasNext()) {
                IMessagePresentation msg = (IMessagePresentation) it.next();
                if(msg.isReturnMsgPresentation()){
                   if(msg.isSelfMsgPresentation()){
                     msg.move(new Vec2d(0, delta));
                   }
                }
            }

            it = this.outMessages.iterator();
            while (it.hasNext()) {
                IMessagePresentation msg = (IMessagePresentation) it.next();
                IActivationPresentation receiver = (IActivationPresentation) msg.getTargetPresentation();
                if (msg.isReturnMsgPresentation() && receiver != null) {
                    receiver.resize();
                }
            }

            if((getFather() != null) && (getFather() instanceof IClassifierRolePresentation)){
            	((IClassifierRolePresentation)(getFather())).updateLifeline();
            }
        }
    }

    /**
     * Unlike the two-argument overload, this form uses the bar's current geometry and handles
     * return messages only.
     */
    private void changeMessageEnd() {
        this.changeIncomingMessageEnd();
        this.changeOutgoingMessageEnd();
    }

    /**
     * A return starts at the bottom of this bar (rate 1). It lands where this bottom falls on the
     * receiver, as a fraction of the receiver's height: a receiver spanning 100 to 200 and a
     * bottom at 150 give 0.5. A receiver of zero height gives an infinite or NaN rate, not an
     * exception.
     */
    private void changeOutgoingMessageEnd() {
        Iterator it = this.outMessages.iterator();
        while (it.hasNext()) {
            IMessagePresentation msg = (IMessagePresentation) it.next();
            if (!msg.isReturnMsgPresentation()) {
                continue;
            }

            IActivationPresentation target = (IActivationPresentation) msg.getTargetPresentation();
            double rate = (getMaxY() - target.getMinY()) / target.getHeight();

            msg.setSourceEnd(msg.getSourceEndX(), 1.);
            msg.setTargetEnd(msg.getTargetEndX(), rate);
        }

    }

    /**
     * Here the return comes from a callee and lands on this bar. This bar spanning 100 to 200 and
     * a callee bottom at 180 give a rate of 0.8.
     */
    private void changeIncomingMessageEnd() {
        Iterator it = this.inMessages.iterator();
        while (it.hasNext()) {
            IMessagePresentation msg = (IMessagePresentation) it.next();
            if (!msg.isReturnMsgPresentation()) {
                continue;
            }
            IActivationPresentation source = (IActivationPresentation) msg.getSourcePresentation();
            double rate = (source.getMaxY() - getMinY()) / getHeight();

            msg.setSourceEnd(msg.getSourceEndX(), 1.);
            msg.setTargetEnd(msg.getTargetEndX(), rate);
        }
    }

    /**
     * Called by resize with the proposed top and height before they are applied.
     */
    public void changeMessageEnd(double minY, double h) {
        this.changeOutgoingMessageEnd(minY, h);
        this.changeIncomingMessageEnd(minY, h);
    }

    /**
     * For each call that is not a return, sets the source rate to (y - minY) / h. Here y is the
     * target end point's y, or the first point's y for a self call with more than one point. minY
     * = 100, h = 50 and y = 130 give 0.6. Branch messages and messages without a target end are
     * skipped.
     */
    private void changeOutgoingMessageEnd(double minY, double h) {
        Iterator it = this.outMessages.iterator();
        while (it.hasNext()) {
            IMessagePresentation msg = (IMessagePresentation) it.next();

            if(msg == null || msg.isBranchMessage() || msg.getTargetEndPnt() == null){
                continue;
            }

            if(!msg.isReturnMsgPresentation()){

                double y = msg.getTargetEndPnt().y;//defaut one
                if(msg.isSelfMsgPresentation()){
                   Pnt2d[] points = msg.getPoints();
                   if(points.length > 1){
                       y = points[0].y;
                   }
                }
                else if(msg.isBranchMessage()){
                    y = msg.getAllPoints()[0].y;
                }
                double rate = (y-minY) / h;
                msg.setSourceEnd(msg.getSourceEndX(), rate);
            }

            // A message that has branches re-aligns their source ends after its own source end
            // moves.
            if(msg.hasBranchMessage()){
                msg.changeAllBranchSourceEnd();
            }
        }
    }

    /**
     * Only return messages are handled. The landing y is the source end's y, or point 1 for a self
     * return, or the target end for a branch. With miny = 100, h = 80 and y = 140 the target rate
     * is 0.5.
     */
    private void changeIncomingMessageEnd(double miny, double h) {
        Iterator it = this.inMessages.iterator();
        while (it.hasNext()) {
            IMessagePresentation msg = (IMessagePresentation) it.next();
            if(msg == null || msg.getSourceEndPnt() == null ){
                continue;
            }
            if(!msg.isReturnMsgPresentation()){
                continue;
            }
            double y = msg.getSourceEndPnt().y;
            if(msg.isSelfMsgPresentation()){
                y = msg.getPoints()[1].y;
            }
            else if(msg.isBranchMessage()){
                y = msg.getTargetEndPnt().y;
            }
            double rate = (y - miny) / h;
            msg.setTargetEnd(msg.getTargetEndX(), rate);
        }

    }

    /**
     * Walks up the activator chain, adding each caller's label to referenceArray at most once, and
     * stops at a bar with no activator. The list passed in is modified and also returned.
     */
    public List getChainCRpsOfRelatedActivator(List referenceArray){
        if(this.activator != null){
            IActivationPresentation sourceAp = (IActivationPresentation)(this.getActivatorMp().getSourcePresentation());
            ILabelPresentation relatedCrp = sourceAp.getFather();
            if((relatedCrp != null) && !(referenceArray.contains(relatedCrp))){
                (referenceArray).add(relatedCrp);
            }
            sourceAp.getChainCRpsOfRelatedActivator(referenceArray);
        }
        return referenceArray;
    }

    /**
     * Walks up from this bar and returns true at the first asynchronous activator. For a chain A
     * to B to this bar with root A, the messages B to this and A to B are checked, and the walk
     * stops on reaching A without checking A's own activator. Reaching a bar with no activator
     * gives false.
     */
    public boolean hasChainRelatedAsynActivator(IActivationPresentation root){

       IActivationPresentation relativeap = this;
       IMessagePresentation mp = null;
       boolean isFound = false;
       UMessage activator = this.getActivator();
       while(activator != null){
           if(activator.getAction().isAsynchronous()){
               isFound = true;
               break;
           }
           mp = (IMessagePresentation)(activator.getPresentations().get(0));
           relativeap = (IActivationPresentation)mp.getSourcePresentation();
           if(relativeap.equals(root)){
               break;
           }
           activator = relativeap.getActivator();
       }

       return isFound;
    }

    public List getChainSourceAps(){
    	return getChainSourceAps(true);
    }

    /**
     * Returns the callers up the chain, nearest first, each listed once, and leaves out bars that
     * have no servers. With isAll false, an asynchronous activator ends the walk, so its caller
     * and everything beyond it are left out. Each level builds a new list, so callers may append
     * to the result.
     */
    public List getChainSourceAps(boolean isAll){
        List aps = new ArrayList();
        if(this.activator != null){
           IMessagePresentation mp = this.getActivatorMp();

           if(!isAll && ((UMessage)mp.getModel()).getAction().isAsynchronous()){
        	   return aps;
           }

           IActivationPresentation activationP = (IActivationPresentation)mp.getSourcePresentation();
           if(!aps.contains(activationP) && !(activationP.getServers().isEmpty())) {
                aps.add(activationP);
           }

           Iterator it = activationP.getChainSourceAps(isAll).iterator();
           while(it.hasNext()){
               Object obj = it.next();
               if(!aps.contains(obj) && !(((IActivationPresentation)obj).getServers().isEmpty())) {
                   aps.add(obj);
               }
           }
        }
        return aps;
    }

    /**
     * Collects every bar reachable through calls that are not returns, plus the targets of each
     * call's branch messages, without duplicates. Recursion continues only through the main
     * target, so the branch targets' own callees are not gathered.
     */
    public List getChainTargetAps(){
        List aps = new ArrayList();
        Iterator it = this.outMessages.iterator();
        while(it.hasNext()){
           IMessagePresentation mp = (IMessagePresentation)it.next();
           if(mp.isReturnMsgPresentation()){
              continue;
           }
           IActivationPresentation targetAp = (IActivationPresentation)mp.getTargetPresentation();
           if(!(aps.contains(targetAp))){
               aps.add(targetAp);
           }

           Iterator iter2 = (mp.getAllBrachMessage()).iterator();
           while(iter2.hasNext()){
               IMessagePresentation brancMsg = (IMessagePresentation)iter2.next();
               IActivationPresentation branchTargetAp = (IActivationPresentation)brancMsg.getTargetPresentation();
               if(!(aps.contains(branchTargetAp))){
                   aps.add(branchTargetAp);
                }
           }

           Iterator iter1 = (targetAp.getChainTargetAps()).iterator();
           while(iter1.hasNext()){
               Object obj = iter1.next();
               if(!aps.contains(obj)){
                   aps.add(obj);
               }
           }
        }
        return aps;
    }

    /**
     * True when the bar has no left neighbour, so it sits directly on the lifeline and not nested
     * inside another bar.
     */
    public boolean isOnClassifierRole(){
        if((this.getMostLeftActivation()).equals(this)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Picks the outgoing message whose first point has the smallest y, skipping branch messages
     * that cannot parent a branch. On a tie the earlier message in the list is kept, because the
     * comparison is strict. Returns null when the list is empty.
     */
    public IMessagePresentation getTopestOutMessage(){
        IMessagePresentation topestMp = null;
        double d = Double.MAX_VALUE;
        for(Iterator it = outMessages.iterator(); it.hasNext();) {
            IMessagePresentation msgP = (IMessagePresentation) it.next();
            Pnt2d pnts[] = msgP.getAllPoints();
            double tempY = pnts[0].y;
            if(msgP.isBranchMessage() && !msgP.canBeParentMessageOfBranch()){
                continue;
            }
            if(d > tempY){
                d = tempY;
                topestMp = msgP;
            }

        }
        return topestMp;
    }

    public boolean isTargetApOfCreateMsg(){
        if((this.activator != null) && (this.activator.isCreateMsg())){
            return true;
        }else{
            return false;
        }
    }

    public boolean isTargetApOfDestroyMsg(){
        if((this.activator != null) && (this.activator.isDestroyMsg())){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Walks the left chain from this bar and counts each bar whose activator is a self message.
     * The last bar, which has no left neighbour, is not examined. For this bar (self) to B (self)
     * to C (lifeline) the count is 2.
     */
    public int getNumberOfLeftSelfAp(){
        int n = 0;
        ActivationPresentation ap = this;
        while(ap.getAllLeftActivation().size() != 0){
            if(ap.activator != null && ap.activator.isSelfMsg()){
                n++;
            }
            ap = (ActivationPresentation)(ap.getAllLeftActivation()).get(0);
        }
        return n;
    }

    /**
     * Walks the activator messages upward and counts the synchronous ones, including the message
     * whose source is ap, then returns the count. If ap is never reached, it returns 0. For ap,
     * sync, X, async, this bar, the count is 1.
     */
    public int getNumberOfCallNode(IActivationPresentation ap){
        int n = 0;
        IMessagePresentation mp = getActivatorMp();
        while(mp != null){
            IActivationPresentation sourceAp = (IActivationPresentation)(mp.getSourcePresentation());
            if(!(mp.getMessage().getAction().isAsynchronous())){
                n++;
            }
            if(sourceAp.equals(ap)){
                return n;
            }
            mp = (sourceAp).getActivatorMp();
        }
        return 0;
    }

    /**
     * Uses the same upward walk as getNumberOfCallNode but counts self messages. It returns 0 when
     * ap is not on the chain.
     */
    public int getNumberOfSelfCall(IActivationPresentation ap){
        int n = 0;
        IMessagePresentation mp = this.getActivatorMp();
        while(mp != null){
            if(mp.isSelfMsgPresentation()){
                n++;
            }
            IActivationPresentation sourceAp = (IActivationPresentation)(mp.getSourcePresentation());

            if(sourceAp.equals(ap)){
                return n;
            }
            mp = (sourceAp).getActivatorMp();
        }
        return 0;
    }

    /**
     * Stores presence flags next to the activator and relatedTp, so that restoreState can tell an
     * activator that was null from a key that is absent. The list fields are passed through
     * ColorParser.copyList before storing.
     */
    public void storeState(Hashtable hashtable) {
        hashtable.put("visibility", this.visibility);
        hashtable.put("doAutoResize", this.doAutoResize);
        if (activator != null) {
            hashtable.put("ACTIVATIOR", activator);
            hashtable.put("IS_ACTIVATIOR_EXISTS", Boolean.TRUE);
        } else {
            hashtable.put("IS_ACTIVATIOR_EXISTS", Boolean.FALSE);
        }
        if (inMessages != null) {
			hashtable.put("IncomeMessages", ColorParser.copyList(inMessages));
		}
		if (outMessages != null) {
			hashtable.put("OutMessages", ColorParser.copyList(outMessages));
		}
		if (leftActivationPs != null) {
			hashtable.put("LeftActivationPs", ColorParser
					.copyList(leftActivationPs));
		}
		if (rightActivationPs != null) {
			hashtable.put("RightActivationPs", ColorParser
					.copyList(rightActivationPs));
		}
        if (termPs != null) {
			hashtable.put("TerminationPs", termPs);
		}
        if (relatedTp != null) {
			hashtable.put("relatedTp", relatedTp);
			hashtable.put("IS_relatedTp_EXISTS", Boolean.TRUE);
		} else {
			hashtable.put("IS_relatedTp_EXISTS", Boolean.FALSE);
		}
        super.storeState(hashtable);
    }

    /**
     * Values found in the table replace the current ones, and absent keys leave fields untouched.
     */
    public void restoreState(Hashtable hashtable) {
        setChanged();

        Object visValue = hashtable.get("visibility");
        if (visValue != null) {
			visibility = ((Boolean) visValue).booleanValue();
		}
        UMessage activator = (UMessage) hashtable.get("ACTIVATIOR");
        if (activator != null) {
            this.activator = activator;
        }

        // A FALSE flag clears the activator even though no activator key was read. When the flag
        // is missing, the field is left as it is.
        if (hashtable.get("IS_ACTIVATIOR_EXISTS") != null
                && !((Boolean) hashtable.get("IS_ACTIVATIOR_EXISTS"))
                        .booleanValue()) {
            this.activator = null;
        }
        Object temp = hashtable.get("IncomeMessages");
		if (temp != null) {
			inMessages = ColorParser.copyList((List) temp);
		}
		temp = hashtable.get("OutMessages");
		if (temp != null) {
			outMessages = ColorParser.copyList((List) temp);
		}
		temp = hashtable.get("LeftActivationPs");
		if (temp != null) {
			leftActivationPs = ColorParser.copyList((List) temp);
		}
		temp = hashtable.get("RightActivationPs");
		if (temp != null) {
			rightActivationPs = ColorParser.copyList((List) temp);
		}
        ITerminationPresentation tmpRe = (ITerminationPresentation) hashtable
                .get("relatedTp");
		if (tmpRe != null) {
			relatedTp = tmpRe;
		}
        tmpRe = (ITerminationPresentation) hashtable.get("TerminationTp");
        if (tmpRe != null) {
			this.termPs = tmpRe;
		}
        if (hashtable.get("IS_relatedTp_EXISTS") != null
				&& !((Boolean) hashtable.get("IS_relatedTp_EXISTS"))
						.booleanValue()) {
			relatedTp = null;
		}

        super.restoreState(hashtable);
    }

    /**
     * The neighbour lists in the clone start empty, so the clone belongs to no nesting chain. Its
     * message lists are taken through ColorParser.copyList.
     */
    public Object clone() {
        ActivationPresentation cloneObj = (ActivationPresentation) super.clone();
        cloneObj.inMessages = ColorParser.copyList(this.inMessages);
		cloneObj.outMessages = ColorParser.copyList(this.outMessages);
        cloneObj.leftActivationPs = new ArrayList();
		cloneObj.rightActivationPs = new ArrayList();
        return cloneObj;
    }

    /**
     * Gives the smallest y this bar's top may be moved to. Starting from 0, each bar on a lifeline
     * in the full caller chain plus this bar raises the bound. Which rule applies depends on
     * whether that bar's leftmost bar was opened by a create message, a destroy message or
     * neither. getChainSourceAps returns a new list, so appending this bar is harmless.
     */
    public double getMinLimitY() {
        double minLimitY = 0.0d;
        List temp = getChainSourceAps();
		IActivationPresentation current;
        temp.add(this);
        Iterator it = temp.iterator();
        while (it.hasNext()) {
            current = (IActivationPresentation) it.next();

            if (!(current.getFather() instanceof IClassifierRolePresentation)) {
                continue;
            }

            if (current.getMostLeftActivation().isTargetApOfCreateMsg()) {
				minLimitY = getMinLimitYByCreateMsg(minLimitY, current);
            }else if (current.getMostLeftActivation().isTargetApOfDestroyMsg()) {
                minLimitY = getMinLimitYByDestroyMsg(minLimitY, current);
            }else {
                minLimitY = getMinLimitYByNormal(minLimitY, current);
            }
        }
        return minLimitY;
    }

    /**
     * Keeps the top below the lifeline head, or below the topmost bar when that bar is a create
     * target. One self-message height is added per self call between ap and this bar, plus half
     * the label height when this bar is itself a create target. A head bottom at 80 and one self
     * call of height 30 give 110.
     */
    private double getMinLimitYByNormal(double y, IActivationPresentation ap){
        double minLimitY = y;
        IClassifierRolePresentation cr = ((IClassifierRolePresentation) ap.getFather());

        if (cr == null) {
			return minLimitY;
		}

		IActivationPresentation topestAp = cr.getTopestActivation();
        double offset = getNumberOfSelfCall(ap) * MessagePresentation.getSelfMessageDefaultHeight();

        if(topestAp.isTargetApOfCreateMsg()){
            if(this.isTargetApOfCreateMsg()){
                offset += (this.getFather()).getHeight()/2;
                minLimitY = Math.max(minLimitY, offset + topestAp.getMaxY());
            }else{
                minLimitY = Math.max(minLimitY, offset + topestAp.getMaxY());
            }
        }else {
            if(this.isTargetApOfCreateMsg()){
                offset += (this.getFather()).getHeight()/2;
                minLimitY = Math.max(minLimitY, offset + cr.getMaxY());
            }else{
                minLimitY = Math.max(minLimitY, offset + cr.getMaxY());
            }
        }

        return minLimitY;
    }

    /**
     * Keeps the top below the lowest-bottom bar on ap's lifeline that is not a destroy bar, plus
     * the self-call offset. If there is no such bar, the bound is returned unchanged.
     */
    private double getMinLimitYByDestroyMsg(double y, IActivationPresentation ap){
        double minLimitY = y;
        IClassifierRolePresentation cr = ((IClassifierRolePresentation) ap.getFather());
        IActivationPresentation lowestAp = cr.getLowestMaxYNonDestroyActivation();
        if(lowestAp != null) {
            double offset = getNumberOfSelfCall(ap) * MessagePresentation.getSelfMessageDefaultHeight();
            minLimitY = Math.max(minLimitY, lowestAp.getMaxY() + offset);
        }
        return minLimitY;
    }

    /**
     * Here the self calls are counted from ap's leftmost bar, not from ap itself. The bound is the
     * label's bottom plus that offset, plus half this bar's label height when this bar is a create
     * target.
     */
    private double getMinLimitYByCreateMsg(double y, IActivationPresentation ap){
        double minLimitY = y;
        IClassifierRolePresentation cr = ((IClassifierRolePresentation) ap.getFather());
        IActivationPresentation mostLeftAp = ap.getMostLeftActivation();
        double offset =  getNumberOfSelfCall(mostLeftAp) * MessagePresentation.getSelfMessageDefaultHeight();
        if(this.isTargetApOfCreateMsg()){
           offset += (this.getFather()).getHeight()/2;
        }
        minLimitY = Math.max(minLimitY, cr.getMaxY() + offset);
        return minLimitY;
    }

    /**
     * Gives the largest y the bottom may reach. Double.MAX_VALUE means unbounded. Only the
     * synchronous part of the caller chain counts (isAll false). Destroy-related bars cap it below
     * the lowest non-destroy bar, create targets cap it at the topmost non-create bar's top, and
     * other bars cap it MIN_OFFSET per synchronous call above a destroy bar at the bottom. A
     * destroy top at 400 with two such calls gives 360.
     */
    public double getMinLimitMaxY() {
        double minLimitMaxY = Double.MAX_VALUE;
        List temp = getChainSourceAps(false);
		IActivationPresentation current;
        temp.add(this);
        Iterator it = temp.iterator();
        while (it.hasNext()) {
            current = (IActivationPresentation) it.next();

            if (!(current.getFather() instanceof IClassifierRolePresentation)) {
                continue;
            }

			IClassifierRolePresentation cr = (IClassifierRolePresentation) current
					.getFather();

            if (current.isTargetApOfDestroyMsg() || current.getMostLeftActivation().isTargetApOfDestroyMsg()) {
                IActivationPresentation lowestAp = cr.getLowestMaxYNonDestroyActivation();
                if(lowestAp != null) {
                    double offset = getNumberOfSelfCall(current) * MessagePresentation.getSelfMessageDefaultHeight();
                    minLimitMaxY = Math.min(minLimitMaxY, (lowestAp.getMaxY() + offset));
                }
            }else if (current.isTargetApOfCreateMsg()) {
                IActivationPresentation topestAp = cr.getTopestNonCreateActivation();
                if(topestAp != null){
                    minLimitMaxY = Math.min(minLimitMaxY, topestAp.getMinY());
                }
            }else {
                if(cr != null){

                	IActivationPresentation lowestAp = cr.getLowestMaxYActivation();
                    double offset = getNumberOfCallNode(current) * MIN_OFFSET;
                    if(lowestAp.isTargetApOfDestroyMsg()) {
                            minLimitMaxY = Math.min(minLimitMaxY, (lowestAp.getMinY() - offset));
                    }
                }
            }
        }
        return minLimitMaxY;
    }

    /**
     * After default deserialisation, relatedTp is filled from termPs when only termPs was present
     * in the stream.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (this.termPs != null && this.relatedTp == null) {
            this.relatedTp = this.termPs;
        }
    }

    /**
     * After setting its own depth, this method sets every message presentation in the active
     * editor's diagram to one less than that diagram's presentation count and notifies it. It
     * returns early with no session manager, no label, no active diagram, or a diagram that is not
     * an interaction diagram. It acts on the active editor's diagram, not on getDiagram.
     */
    public void setDepth(int depth) {
        super.setDepth(depth);

        if(AppContext.sessionManager == null || this.getFather() == null) return;

        DiagramEditorView dia = AppContext.sessionManager.getActiveDiagramEditor();
        if(dia == null || dia.getDiagram2() == null) return;

        if (!(dia.getDiagram2() instanceof UInteractionDiagram)){
            return;
        }

        //同一Diagram内のActivationPresentation#setDepthが呼ばれたら
        //Diagram内の全Messageに対してもsetDepthを呼ぶ。
        int depthDia = PresentationUtils.countPresentations(dia.getDiagram2());
        List ps = dia.getDiagram2().getPresentations();

        for(int idx=0; idx<ps.size(); idx++) {
            Object o = ps.get(idx);
            if(o instanceof IMessagePresentation) {
                IMessagePresentation msg = (IMessagePresentation) o;
                msg.setDepth(depthDia - 1);
                msg.notifyObservers(null);
            }
        }
    }
    
    /**
     * Works like getMinLimitMaxY() but walks the full chain, asynchronous links included. It
     * passes deletionMsgs to the lifeline lookups so bars about to be removed are ignored, and the
     * normal case checks for a missing lowest bar.
     */
    public double getMinLimitMaxY(IMessagePresentation[] deletionMsgs) {
        double minLimitMaxY = Double.MAX_VALUE;
        List temp = getChainSourceAps();
        temp.add(this);
        Iterator it = temp.iterator();
        IActivationPresentation targetApOfCurrent;
        while (it.hasNext()) {
            targetApOfCurrent = (IActivationPresentation) it.next();

            if (!(targetApOfCurrent.getFather() instanceof IClassifierRolePresentation)) {
                continue;
            }

			IClassifierRolePresentation cr = (IClassifierRolePresentation) targetApOfCurrent
                    .getFather();

            if (targetApOfCurrent.isTargetApOfDestroyMsg() || targetApOfCurrent.getMostLeftActivation().isTargetApOfDestroyMsg()) {
                IActivationPresentation lowestAp = cr.getLowestMaxYNonDestroyActivation(deletionMsgs);
                if(lowestAp != null) {
                    double offset = getNumberOfSelfCall(targetApOfCurrent) * MessagePresentation.getSelfMessageDefaultHeight();
                    minLimitMaxY = Math.min(minLimitMaxY, (lowestAp.getMaxY() + offset));
                }
            }else if (targetApOfCurrent.isTargetApOfCreateMsg()) {
                IActivationPresentation topestAp = cr.getTopestNonCreateActivation(deletionMsgs);
                if(topestAp != null){
                    minLimitMaxY = Math.min(minLimitMaxY, topestAp.getMinY());
                }
            }else {
                IActivationPresentation lowestAp = cr.getLowestMaxYActivation(deletionMsgs);
                double offset = getNumberOfCallNode(targetApOfCurrent) * MIN_OFFSET;

                if((lowestAp != null) && lowestAp.isTargetApOfDestroyMsg()) {
                        minLimitMaxY = Math.min(minLimitMaxY, (lowestAp.getMinY() - offset));
                }
            }
        }
        return minLimitMaxY;
    }
    
    /**
     * True when this bar is the target of a message being deleted that is not a return, or its
     * source where needMoveSourceAp reports so for the whole deletion set. An empty array gives
     * false.
     */
    public boolean exclude(IMessagePresentation []deletionMsgs){
		for(int i = 0; i < deletionMsgs.length; i++) {
			Object targetAp = deletionMsgs[i].getTargetPresentation();
			if(this == targetAp && !(deletionMsgs[i].isReturnMsgPresentation())) {
				return true;
			}
			
			Object sourceAp = deletionMsgs[i].getSourcePresentation();
			if (this == sourceAp && deletionMsgs[i].needMoveSourceAp(Arrays.asList(deletionMsgs))) return true;
		}
		return false;
	}

    /**
     * Same bounds as getResizeMaxY(), except that callees which exclude reports for this deletion
     * set are ignored. With every callee excluded, the result is the top plus DEFAULT_HEIGHT.
     */
    public double getResizeMaxY(IMessagePresentation []deletionMsgs) {
        double maxY = getMinY() + DEFAULT_HEIGHT;
        IActivationPresentation ap;
        for (Iterator iter = this.outMessages.iterator(); iter.hasNext();) {
            IMessagePresentation mp = (IMessagePresentation) iter.next();
            if (mp.isReturnMsgPresentation()) continue;
            ap = (IActivationPresentation) mp.getTargetPresentation();
            if (ap != null && !(ap.exclude(deletionMsgs))) {
                double resizeMaxY;
                if (mp.getMessage().getAction().isAsynchronous()) {
                    resizeMaxY = ap.getMinY();
                } else {
                    resizeMaxY = ap.getMaxY() + MIN_OFFSET;
                }
                maxY = Math.max(resizeMaxY, maxY);
            }
        }
        return maxY;
    }
    
	public ITerminationPresentation getTermPs() {
		return this.termPs;
	}
	/**
	 * Unlike the other setters, this does not call setChanged.
	 */
	public void setTermPs(ITerminationPresentation termPs) {
		this.termPs = termPs;
	}
    
	// For Validate Integritity
	public void validate(ModelDocument modelDocument) {

		// Each check only reports a problem through the error-message helpers and repairs nothing.
		// The superclass checks run last.
		validateDiagram(modelDocument);

		validateActivator(modelDocument);

		validateRelatedTp(modelDocument);

		validateTermPs();

		validateInMessage(modelDocument);

		validateOutMessage(modelDocument);

		validateLeftActivationPs(modelDocument);

		validateRightActivationPs(modelDocument);

		super.validate(modelDocument);

	}

	private void validateDiagram(ModelDocument modelDocument) {

		// Checks that the diagram is registered in the document and that the diagram lists this
		// bar among its presentations.
		UDiagram diagram = getDiagram();
		if (diagram != null) {

			// (1)
			if (!modelDocument.containsEntity((StateEditable) diagram)) {

				entityErrorMsg(this, "diagram");

			}

			// (2)
			if (!diagram.getPresentations().contains(this)) {

				inverseErrorMsg(this, "diagram");
			}

		}

	}

	private void validateActivator(ModelDocument modelDocument) {

		// Each presentation of the activator must list this bar as a server. Because the scan uses
		// break at the first TerminationPresentation, presentations after it are not checked. An
		// activator with no presentations is reported as a size error.
		UMessage activator = getActivator();
		if (activator != null) {

			// (1)
			if (!modelDocument.containsEntity((StateEditable) activator)) {

				entityErrorMsg(this, "activator");

			}

			// (2)
			List presentations = activator.getPresentations();
			if (presentations.size() != 0) {

				Iterator iterator = presentations.iterator();
				while (iterator.hasNext()) {

					UPresentation presentation = (UPresentation) iterator
							.next();
					if (presentation instanceof TerminationPresentation) {// 無視する
						break;
					}
					if (!presentation.getServers().contains(this)) {

						inverseErrorMsg(this, "activator");

					}

				}

			} else if (presentations.size() == 0) {

				sizeErrorMsg(presentations, "activator");
			}

		}

	}

	private void validateRelatedTp(ModelDocument modelDocument) {

		// The related termination must be registered in the document and must point back to this
		// bar through getRelatedAp.
		ITerminationPresentation relatedTp = getRelatedTp();
		if (relatedTp != null) {

			// (1)
			if (!modelDocument.containsEntity(relatedTp)) {

				entityErrorMsg(this, "relatedTp");

			}

			// (2)
			Object activationPresentation = relatedTp
					.getRelatedAp();
			if (this != activationPresentation) {

				inverseErrorMsg(this, "relatedTp");
			}

		}

	}

	private void validateTermPs() {

		// 後方互換性のために用意されたメンバなのでチェックなし。

	}

	private void validateInMessage(ModelDocument modelDocument) {

		// Each entry is cast to MessagePresentation, must be registered in the document, and must
		// list this bar among its servers.
		Iterator iterator = getAllIncomeMessages().iterator();
		while (iterator.hasNext()) {

			MessagePresentation message = (MessagePresentation) iterator
					.next();

			// (1)
			if (!modelDocument.containsEntity(message)) {

				entityErrorMsg(this, "inMessage");

			}

			// (2)
			if (!message.getServers().contains(this)) {

				inverseErrorMsg(this, "inMessage");

			}

		}

	}

	private void validateOutMessage(ModelDocument modelDocument) {

		// Same two checks as for incoming messages, applied to the outgoing list.
		Iterator iterator = getAllOutMessages().iterator();
		while (iterator.hasNext()) {

			MessagePresentation message = (MessagePresentation) iterator
					.next();

			// (1)
			if (!modelDocument.containsEntity(message)) {

				entityErrorMsg(this, "outMessage");

			}

			// (2)
			if (!message.getServers().contains(this)) {

				inverseErrorMsg(this, "outMessage");

			}

		}

	}

	private void validateLeftActivationPs(ModelDocument modelDocument) {

		// Each left neighbour must be registered and must list this bar among its right
		// neighbours.
		Iterator iterator = getAllLeftActivation().iterator();
		while (iterator.hasNext()) {

			ActivationPresentation activationPresentation = (ActivationPresentation) iterator
					.next();

			// (1)
			if (!modelDocument.containsEntity(activationPresentation)) {

				entityErrorMsg(this, "leftActivationPs");

			}

			// (2)
			if (!activationPresentation.getAllRightActivations().contains(this)) {

				inverseErrorMsg(this, "leftActivationPs");

			}

		}

	}

	private void validateRightActivationPs(ModelDocument modelDocument) {

		// Each right neighbour must be registered and must list this bar among its left
		// neighbours.
		Iterator iterator = getAllRightActivations().iterator();
		while (iterator.hasNext()) {

			ActivationPresentation activationPresentation = (ActivationPresentation) iterator
					.next();

			// (1)
			if (!modelDocument.containsEntity(activationPresentation)) {

				entityErrorMsg(this, "rightActivationPs");

			}

			// (2)
			if (!activationPresentation.getAllLeftActivation().contains(this)) {

				inverseErrorMsg(this, "rightActivationPs");

			}

		}

	}


	/**
	 * Replaces every identity match of target with dest, in place, in both message lists. The
	 * neighbour lists and the activator are left as they are.
	 */
	public void resetPReference(IUPresentation target, IUPresentation dest) {
        super.resetPReference(target, dest);
        for (int i = 0; i < this.inMessages.size(); i++) {
        	if(this.inMessages.get(i) == target){
				this.inMessages.set(i, dest);
        	}
        }
        for (int i = 0; i < this.outMessages.size(); i++) {
        	if(this.outMessages.get(i) == target){
        		this.outMessages.set(i, dest);
        	}
        }
    }

	/**
	 * The instanceof test already rejects null, so the null check adds nothing to the result. This
	 * test decides between lifeline sizing and radius sizing in resize.
	 */
	public boolean isNormalActivationPresentation(){
		return (getFather() != null) && (getFather() instanceof IClassifierRolePresentation);
	}

	/**
	 * True for bars whose label is a frame or an interaction use, which are the ends of gate
	 * messages.
	 */
	public boolean isGatePresentation(){
		return (getFather() != null) &&
		(getFather() instanceof IFramePresentation || getFather() instanceof IInteractionUsePresentation);
	}

	/**
	 * With no incoming messages this returns true.
	 */
	public boolean isAllIncomeMsgsReturnMsg(){
		Iterator it = this.getAllIncomeMessages().iterator();
		while(it.hasNext()){
			IMessagePresentation mp = (IMessagePresentation)it.next();
			if(!mp.isReturnMsgPresentation()){
				return false;
			}
		}
		return true;
	}

	public double getDefaultRadius() {
		return DEFAULT_RADIUS;
	}

	 /**
	  * Uses the first entry of getAllMessages, so an outgoing message takes precedence over an
	  * incoming one, and returns the bar at that message's other end. A bar with no messages makes
	  * get(0) throw.
	  */
	 public IActivationPresentation getOppositeAp(){

		 IMessagePresentation mp = (IMessagePresentation)this.getAllMessages().get(0);
		 IActivationPresentation opposite;
		 if(mp.getSourcePresentation() == this){
			 opposite = (IActivationPresentation)mp.getTargetPresentation();
		 }else{
			 opposite = (IActivationPresentation)mp.getSourcePresentation();
		 }
		 return opposite;

	 }
	 
	 /**
	  * When the opposite bar models a UGate whose first server is an interaction use, that use
	  * lays out its gates horizontally again, with argument 0.
	  */
	 public void updateOppsiteGate(){
		 
		 IActivationPresentation opposite = getOppositeAp();
		 if((opposite.getModel() instanceof UGate) && (opposite.getServer(0) instanceof IInteractionUsePresentation)){

			 ((IInteractionUsePresentation)(opposite.getServer(0))).updateGatesHorizontally(0);
		 }
	 }
}
