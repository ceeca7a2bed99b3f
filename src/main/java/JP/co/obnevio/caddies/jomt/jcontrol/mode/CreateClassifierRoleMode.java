/*
 * Creates object presentations, and classifier roles with a lifeline on sequence diagrams, through
 * the click flow of CreateClassifierMode. On each move, updateHover boxes every combined fragment
 * and interaction use whose horizontal span holds the pointer x shifted by hitMargin, and keeps
 * those boxes in fragmentFigures. At release, createCommand gives the boxed presentations to the
 * new CreateClassifierRoleCommand. On sequence diagrams placePresentation fixes the role's y at 30
 * and gives it the diagram's default lifeline length.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierRoleCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.BoxFigure;
import unnamed.ClassifierFactory;
import unnamed.PresentationUtils;
import unnamed.SequenceMessages;

/**
 * クラシファイアロールを作成するモードです。
 */
public class CreateClassifierRoleMode extends CreateClassifierMode {
    /**
     * Added to the pointer x before the span test, so a pointer at x 100 is tested as 145. The
     * test is strict at both edges.
     */
    private int hitMargin = 45;
    /**
     * Maps each boxed fragment or interaction use to its BoxFigure; the keys become the command's
     * presentations.
     */
    private Map fragmentFigures = new HashMap();
    
    /**
     * Classifier 生成に適したコマンドを新しく作成します。
     */
    public CreateClassifierCommand createCommand() {
        CreateClassifierRoleCommand cmd = new CreateClassifierRoleCommand();
        // The list is taken when the command is built at release, so it reflects the boxes left by
        // the last move.
        cmd.setPresentations(collectPresentations());
        return cmd;
    }
    private List collectPresentations() {
        // Copies only the keys, in HashMap iteration order; the list is empty when nothing is
        // boxed.
        List froms = new ArrayList(0);
        for(Iterator itr = fragmentFigures.keySet().iterator(); itr.hasNext();) {
            froms.add(itr.next());
        }
        return froms;
    }

    /**
     * Classifier のプレゼンテーションを作成します。
     */
    public ILabelPresentation createPresentation() {
        Object unused = null;
        ObjectPresentation presentation;
        // A ClassifierRolePresentation is held as an ObjectPresentation here, so both branches get
        // the same object display settings.
        if (editor.getDiagram2() instanceof USequenceDiagram) {
            presentation = new ClassifierRolePresentation();
        } else {
            presentation = new ObjectPresentation();
        }
        ClassifierFactory.applyObjectDisplay(presentation);
        return presentation;
    }

    /**
     * 生成したクラスを配置します。
     */
    public void placePresentation(ILabelPresentation presentation,
                                     Pnt2d location) {
        // On sequence diagrams the pointer y is dropped and the role is placed at the pointer x
        // with y fixed at 30.
        if (editor.getDiagram2() instanceof USequenceDiagram) {
            presentation.setLocation(location);
            presentation.setDepth(
                PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
            presentation.setLocation(new Pnt2d(location.x, 30.0));
            ((IClassifierRolePresentation) presentation).setLifelineLength(
                    SequenceMessages.getDefaultLifelineLength(
                            editor.getDiagram2()));
        } else {
             // Other diagrams use the base placement at the pointer.
             super.placePresentation(presentation, location);
        }
    }

    /**
     * このモード固有のコマンド名を戻します。
     */
    public String getCommandName3() {
        return "CreateClassifierRole";
    }

    
    /**
     * 親にできるプレゼンテーションはありません。
     */
    public boolean isEditable(IJomtPresentation presentation) {
        return false;
    }
    
    /**
     * 作成位置の横方向に重なる複合フラグメントと相互作用の利用を強調表示します。
     */
    public void updateHover(Pnt2d target) {
        // Only the horizontal span is tested and y is ignored, so a fragment anywhere up or down
        // the diagram counts. Example: a fragment at x 200 with width 300 spans 200 to 500, so it
        // is boxed for a pointer x strictly between 155 and 455.
        List presentations = editor.getDiagram2().getPresentations();
        for(Iterator itr = presentations.iterator(); itr.hasNext();) {
            Object presentation = itr.next();
            if (!(presentation instanceof ICombinedFragmentPresentation)
                    && !(presentation instanceof IInteractionUsePresentation)) {
                continue;
            }
            ILabelPresentation fragment = (ILabelPresentation) presentation;
            Pnt2d location = fragment.getLocation();
            double width = fragment.getWidth();
            double x = target.x + hitMargin;
            boolean isInside = x > location.x && x < location.x + width;
            if (isInside) {
                highlightFragment(fragment);
            } else {
                unhighlightFragment(fragment);
            }
        }
    }

    private void highlightFragment(IRectPresentation presentation) {
        // One box per presentation, so repeated moves over the same fragment do not add figures.
        if (fragmentFigures.containsKey(presentation)) { return; }
        Pnt2d location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        // The box covers the whole fragment; operands are not split out as they are in
        // CreateBranchMessageMode.
        BoxFigure figure = new BoxFigure(location.x, location.y, width, height);
        fragmentFigures.put(presentation, figure);
        figure.setStartPointIndex(11);
        figure.setEndPointIndex(0);
        figure.setLineWidth(2);
        selectionHolder.addFigure(figure);
        diagramCanvas.resetItems();
        diagramCanvas.activate();
    }

    private void unhighlightFragment(IRectPresentation presentation) {
        if (!fragmentFigures.containsKey(presentation)) { return; }
        // The box is removed from both the map and selectionHolder, so it disappears and can be
        // created again on a later move.
        BoxFigure figure = (BoxFigure) fragmentFigures.remove(presentation);
        selectionHolder.removeFigure(figure);
        Object fig = null;
        diagramCanvas.resetItems();
        diagramCanvas.activate();
    }
}
