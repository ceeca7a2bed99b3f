/*
 * Creates a composite state and places its presentation on a state chart diagram. Before the
 * transaction, execute fills in what was not injected: it looks up the state to hand to
 * createCompositeState at the presentation's location, and on activity diagrams it takes
 * partitions from the vertical and horizontal swimlanes at that point. Inside one transaction it
 * creates the state, adds it to those partitions and names it. It then registers and binds the
 * presentation, sets its color, depth and size, applies tag profiles, commits and updates the
 * mode. Creation happens only for a UStateChartDiagram; with any other diagram, execute ends after
 * the lookups without creating anything.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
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
import unnamed.ResourceManager;
import unnamed.SwimlaneUtils;

/**
 * 複合状態図要素の作成を行うコマンドです。
 */
public class CreateCompositeStateCommand extends BaseCommand {

    private IUPresentation presentation;

    /**
     * Passed to createCompositeState for the new state; when set, the new presentation goes one
     * depth below this state's first presentation.
     */
    private UCompositeState compositeState = null;
    private UDiagram diagram;
    private UPartition partition = null;
    private UPartition secondaryPartition = null;
    /**
     * When null, a name is generated from a label and the project's state counter.
     */
    private String stateName = null;
    /**
     * Passed to the mode manager after a successful commit.
     */
    private boolean dirtyFlag = false;

    /**
     * 複合状態要素のプレゼンテーションを設定します。
     * 
     * @param presentation
     *            複合状態要素のプレゼンテーション
     */
    public void setPresentation(IUPresentation presentation) {
        this.presentation = presentation;
    }

    public void setStateName(String name) {
        stateName = name;
    }

    /**
     * 複合状態要素を配置する状態図を設定します。
     * 
     * @param diagram
     *            状態図
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    public void setDirtyFlag(boolean dirty) {
        dirtyFlag = dirty;
    }

    public void setCompositeState(UCompositeState compositeState) {
        this.compositeState = compositeState;
    }

    /**
     * 複合状態要素の作成処理を実行します。
     */
    public void execute() {
        Project p = AppContext.recentHistory.getCurrentProject();
        EntityStore doc = p.doc;
        try {
            // All three are required, and a missing one ends execute without a message.
            if (presentation == null || doc == null || diagram == null) {
                return;
            }
            // モデル要素
            if (compositeState == null) {
                // Looked up only when not injected; the diagram is cast to a state chart diagram
                // for the lookup.
                compositeState = EntityStoreBase.findCompositeState(
                        (UStateChartDiagram) diagram,
                        ((IJomtPresentation) presentation).getLocation());
            }

            // パーティションの特定
            if (partition == null && diagram instanceof UActivityDiagram) {
                // Finds the vertical lane below its header at the presentation's location; an
                // injected partition skips this lookup.
                ISwimlanePresentation isp = SwimlaneUtils.verticalLaneBelowHeader(
                    (UActivityDiagram) diagram,
                    ((IJomtPresentation) presentation).getLocation());
                if (isp != null) {
                    partition = isp.getPartition();
                }
            }
            if (secondaryPartition == null && diagram instanceof UActivityDiagram) {
                // The horizontal lane at the same point gives a second partition, so a state
                // placed where two lanes cross belongs to both.
                ISwimlanePresentation isp = SwimlaneUtils.horizontalLaneAtPoint(
                    (UActivityDiagram) diagram,
                    ((IJomtPresentation) presentation).getLocation());
                if (isp != null) {
                    secondaryPartition = isp.getPartition();
                }
            }

            try {
                if (diagram instanceof UStateChartDiagram) {
                    doc.startTransaction();
                    //状態図
                    SimpleStateChartDiagram ssd = new SimpleStateChartDiagram(
                            doc, diagram);
                    //複合状態
                    SimpleCompositeState scs = new SimpleCompositeState(doc);
                    UCompositeState cs = scs.createCompositeState(compositeState);
                    //パーティション
                    if (partition != null) {
                        SimplePartition sp = new SimplePartition(doc, partition);
                        sp.addContent(cs);
                    }
                    if (secondaryPartition != null) {
                        SimplePartition sp = new SimplePartition(doc, secondaryPartition);
                        sp.addContent(cs);
                    }
                    // 名前を変更
                    String name;
                    if (stateName != null) {
                        name = stateName;
                    } else {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(ResourceManager
                                        .getProjectViewMessages()
                                        .getString(
                                                "projectview.item.state.label"));
                        // Example: with the counter at 2 the name is the label followed by 2 and
                        // the counter becomes 3.
                        buffer.append(p.simpleStateNum++);
                        name = buffer.toString();
                    }
                    scs.setName(name);
                    // store the presentation into entity store
                    doc.addEntity(presentation);

                    // 配置
                    ssd.addPresentation(presentation, cs);
                    ((IRectPresentation) presentation).setBodyColorWithDefault();

                    // Depth is adjusted only when a state was given or found; otherwise the
                    // presentation keeps its depth.
                    if (compositeState != null) {
                        updateDepth(compositeState);
                    }
                    // Checked after binding and before sizing, so a semantic error here rolls back
                    // the whole creation.
                    cs.ensureWellFormed();

                    // サイズの設定
                    {
                        DefaultSizeResolver ds = new DefaultSizeResolver(
                                presentation);
                        ICompositeStatePresentation cap = (ICompositeStatePresentation) presentation;
                        // A default size fixes width and height; otherwise the shape is resized to
                        // its content once, and in both cases auto-resize ends switched off.
                        if (ds.isDefaultUse()) {
                            cap.setAutoResize(false);
                            cap.setWidth(ds.getDefaultWidth());
                            cap.setHeight(ds.getDefaultHeight());
                        } else {
                            cap.setAutoResize(true);
                            cap.resize();
                            cap.setAutoResize(false);
                        }
                    }

                    IconLoader.applyJudeTagProfiles(cs);
                    doc.commitTransaction();
                    // The creation mode is left only after a successful commit.
                    AppContext.modeManager.update(dirtyFlag);
                }
            } catch (UMLSemanticsException e) {
                MessageView.showError("uml", e.getMessage());
                doc.rollbackTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            } catch (IllegalModelTypeException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            } catch (Throwable e) {
                // Anything else is rolled back and goes to the outer catch, where it is reported.
                // Errors are not caught by it.
                doc.rollbackTransaction();
                throw e;
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * Uses only the first presentation of the given state, and a state with no presentations
     * leaves the depth unchanged; for example, base depth 5 gives 4.
     */
    public void updateDepth(UCompositeState cs) {
        ICompositeStatePresentation cap = (ICompositeStatePresentation) presentation;
        if (cs.getPresentations().size() > 0) {
            ICompositeStatePresentation base = (ICompositeStatePresentation) cs
                    .getPresentations().get(0);
            int ibaseDepth = base.getDepth();
            cap.setDepth(ibaseDepth - 1);
        }
    }

}
