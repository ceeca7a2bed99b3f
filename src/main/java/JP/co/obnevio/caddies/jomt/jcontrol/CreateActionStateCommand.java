/*
 * Creates an action state and attaches a given presentation to it on a state chart diagram.
 * Callers set the presentation and the diagram, and optionally a label, a parent state, a
 * stereotype and a notation type, then call execute. execute finds a parent composite state from
 * the presentation's location when none was set, creates and names the model, adds the
 * presentation to the document and the diagram, and sizes it. When useTransaction is set, all of
 * this runs in one transaction. execute catches every failure and reports it through MessageView.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActionState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DefaultSizeResolver;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.EntityStoreBase;
import unnamed.MessageView;
import unnamed.PresentationUtils;
import unnamed.ResourceManager;
import unnamed.ShapeDefinition;
import unnamed.SwimlaneUtils;

/**
 * アクションステート作成コマンド
 *
 */
public class CreateActionStateCommand extends BaseCommand{
    /** プレゼンテーション要素 */
    private IActionStatePresentation presentation;

    /** 図 */
    private UDiagram diagram;

    /** ラベル文字列 */
    private String customLabel = null;

    /** 再描写フラグ */
    private boolean suppressRedraw = false;

    /** UCompositeState */
    private UCompositeState parentState = null;

    /** ステレオタイプ */
    private String stereotype = null;

    /** ノーテーションタイプ */
    private int notationType = 0;

    /** アクションステート */
    private UActionState actionState = null;

    /**
     * プレゼンテーションを設定する
     * @param element IActionStatePresentation
     */
    public void setPresentation(IActionStatePresentation element) {
        this.presentation = element;
    }

    /**
     * ラベルを設定する
     * @param label String
     */
    public void setCustomLabel(String label) {
        this.customLabel = label;
    }

    /**
     * 図を設定する
     * @param dgm UDiagram
     */
    public void setDiagram(UDiagram dgm) {
        this.diagram = dgm;
    }

    /**
     * 親ステートを設定する
     * @param astate UModelElement
     */
    public void setParentState(UModelElement astate) {
        // The cast throws ClassCastException for an element that is not a UCompositeState; null is
        // stored as it is.
        this.parentState = (UCompositeState) astate;
    }

    /**
     * 再描写フラグを設定する
     * @param redraw boolean
     */
    public void setSuppressRedraw(boolean redraw) {
        this.suppressRedraw = redraw;
    }

    /**
     * ステレオタイプを設定する
     * @param stp String
     */
    public void setStereotype(String stp) {
        this.stereotype = stp;
    }

    /**
     * ノーテーションタイプを設定する
     * @param type int
     */
    public void setNotationType(int type) {
        this.notationType = type;
    }

    /**
     * アクションステートを作成する
     */
    public void execute() {
        Project project = AppContext.recentHistory.getCurrentProject();
        EntityStore doc = project.doc;

        try {
            // Without a presentation, a document or a diagram, execute returns quietly before any
            // transaction starts.
            if (presentation == null ||doc == null ||
                    diagram == null) {
                return;
            }
            // Only state chart diagrams pass, so the lane step below runs only for a diagram that
            // is both a state chart and an activity diagram.
            if (!(diagram instanceof UStateChartDiagram)) {
                return;
            }

            if (parentState == null) {
                // The state found here is stored in the field, so a later execute on the same
                // command reuses it.
                parentState = EntityStoreBase.findCompositeState(
                            (UStateChartDiagram) diagram,
                            presentation.getLocation());
            }

            try {

                // Transaction stack を開始
                if (useTransaction) {
                    // When useTransaction is false, no begin, commit or rollback happens in this
                    // method.
                    doc.startTransaction();
                }

                SimpleStateChartDiagram ssc =
                        new SimpleStateChartDiagram(doc, diagram);
                SimpleActionState sas = new SimpleActionState(doc);
                // The new state is created under parentState, which can still be null when the
                // lookup found none.
                actionState = sas.createActionState(parentState);

                // add to partition
                //
                if (diagram instanceof UActivityDiagram) {
                    // The new state is placed in a lane, with both the model and its presentation
                    // passed on.
                    SwimlaneUtils.addElementToLane(doc,
                        (UActivityDiagram) diagram, actionState, presentation);
                }

                // The counter advances only when no custom label is given; a counter of 3 gives
                // the label followed by "3" and leaves 4.
                String name = customLabel != null? customLabel :
                    ResourceManager.getInstance().getString(
                    "uml.action_state.label") + (project.actionStateNum++);

                // 表現に対するふるまいを設定
                boolean showTaggedValues =
                        PresentationUtils.showTaggedValueFunction();
                presentation.setShowTaggedValues(showTaggedValues);

                sas.setName(name);
                // The same name is written to both the state and its entry.
                actionState.getEntry().setNameString(name);

                if (stereotype != null) {
                    sas.addStereotype(stereotype);
                }

                // A notation type of 0 keeps the presentation's own notation type.
                if (notationType != 0) {
                    presentation.setNotationType(notationType);
                }

                // The presentation is added to the store before ssc links it to the new state.
                doc.addEntity(presentation);
                ssc.addPresentation(presentation, actionState);

                // 既定の本体色を設定
                presentation.setBodyColorWithDefault();

                // Clean up
                actionState.ensureWellFormed();
                // Size is set unless the notation type is 1 and the stereotype has a shape
                // definition. Otherwise either the resolver's default size is used, or the
                // presentation is resized once, and in both cases auto resize is left off.
                if (presentation.getNotationType() != 1 ||
                        ShapeDefinition.forName(actionState.getStereotypeString()) == null) {
                    // 表記タイプ 1 で図形定義がある場合はサイズを変更しない
                    DefaultSizeResolver resolver = new DefaultSizeResolver(presentation);
                    if (resolver.isDefaultUse()) {
                        presentation.setAutoResize(false);
                        presentation.setWidth(resolver.getDefaultWidth());
                        presentation.setHeight(resolver.getDefaultHeight());
                    } else {
                        presentation.setAutoResize(true);
                        presentation.resize();
                        presentation.setAutoResize(false);
                    }
                }
                // The container is resized after the presentation's own size is final.
                presentation.resizeContainer();

                // Jude 拡張プロファイルを反映
                IconLoader.applyJudeTagProfiles(actionState);

                // Everything is OK
                if (useTransaction) {
                    doc.commitTransaction();
                }
                // The creation mode is left only on success; the handled failures keep
                // it.
                AppContext.modeManager.update(suppressRedraw);
            } catch (UMLSemanticsException e) {
                // Each handled failure reports the error and rolls back when useTransaction is set. No
                // exception leaves this method.
                MessageView.showError("uml", e.getMessage());
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (IllegalModelTypeException e) {
                MessageView.reportException(e);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (RuntimeException e) {
                MessageView.reportException(e);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception e) {
            // Exceptions from before the transaction, such as the parent lookup, and exceptions
            // thrown by a rollback land here, where they are only reported.
            MessageView.reportException(e);
        }
    }

    /**
     * プレゼンテーションを取得する
     * @return IActionStatePresentation
     */
    public IActionStatePresentation getPresentation() {
        return presentation;
    }
}
