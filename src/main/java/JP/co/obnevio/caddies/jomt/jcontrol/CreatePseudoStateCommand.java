/*
 * Base class for commands that create a UML pseudostate and its presentation on a state chart or
 * activity diagram. execute checks the inputs and finds the composite state that will own the
 * pseudostate when none was set. It then asks canCreate and calls createPseudoState. That method
 * gets the model from the subclass's createPseudostate, adds it to the composite state and, on
 * activity diagrams, to a lane. It then registers, colours, checks and sizes the presentation, all
 * inside a transaction when useTransaction is set.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.EntityStoreBase;
import unnamed.BaseCommand;
import unnamed.DefaultSizeResolver;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.SwimlaneUtils;
import unnamed.SwimlaneElement;

/**
 * 疑似状態作成コマンドの派生クラスが継承する抽象クラスです。
 * 
 */
public abstract class CreatePseudoStateCommand extends BaseCommand {

    // 新しく配置された疑似状態表示要素
    public IPseudoStatePresentation presentation;

    // 新しい疑似状態が作成された図
    public UDiagram diagram;

    // 新しい部品を作成した時のメッセージ表示の有無
    public boolean reportChanges = false;

    // 作成された疑似状態
    public UPseudostate pseudostate;
    
    // 疑似状態を追加するコンポジット状態
    public UCompositeState compositeState;

    /**
     * 疑似状態表示要素を設定します。
     * 
     * @param pState
     *            疑似状態
     */
    public void setPresentation(IPseudoStatePresentation pState) {
        presentation = pState;
    }

    /**
     * 作成した要素を配置する図を設定します。
     * 
     * @param dia
     *            図
     */
    public void setDiagram(UDiagram dia) {
        diagram = dia;
    }

    /**
     * メッセージ表示の有無を設定します。
     * 
     * @param change
     *            メッセージ表示の有無
     */
    public void setReportChanges(boolean change) {
        reportChanges = change;
    }
    
    /**
     * コンポジット状態を設定します。
     * 
     * @param cState
     *            コンポジット状態
     */
    public void setCompositeState(UCompositeState cState) { 
        compositeState = cState;
    }

    /**
     * 疑似状態作成コマンドを実行します。
     * 
     */
    public void execute() {
        ModelDocument document = AppContext.recentHistory.getCurrentProject().doc;
        try {
            // Returns quietly when the presentation or the document is missing, and below when the
            // diagram is missing.
            if (presentation == null || document == null) {
                return;
            }
            if (diagram == null) {
                return;
            }

            // アクティビティ図のスイムレーン独立の要素でなければ、
            // 配置位置のコンポジット状態を探します。
            if (!(diagram instanceof UActivityDiagram
                && presentation instanceof SwimlaneElement
                && ((SwimlaneElement) presentation).isSwimlaneIndependent())) {

                // The lookup is skipped for a swimlane-independent element on an activity diagram.
                // Otherwise, the composite state under the presentation's location is found,
                // unless a caller already set one with setCompositeState; the diagram is cast to
                // UStateChartDiagram for this.
                if (compositeState == null) {
                    compositeState =
                        EntityStoreBase.findCompositeState((UStateChartDiagram) diagram,
                            presentation.getLocation());
                }
            }
            // Checked after the lookup, so an override can inspect compositeState.
            if (!canCreate()) {
                return;
            }

            // 疑似状態作成
            createPseudoState(document);
        } catch (Exception e) {
            // Any exception that reaches this point is reported, including those that
            // createPseudoState does not catch.
            MessageView.reportException(e);
        }
    }
    
    /**
     * Hook that lets subclasses refuse creation; this default always allows it.
     */
    public boolean canCreate() {
        return true;
    }

    /**
     * 疑似状態を作成します。
     * 
     * @param factory
     *            エンティティ・ストア
     */
    public void createPseudoState(EntityStore factory) {
        try {
            // Start, commit and rollback all depend on the inherited useTransaction flag, so with
            // it cleared this method neither starts, commits nor rolls back a transaction.
            if (useTransaction) {
                factory.startTransaction();
            }
            SimpleStateChartDiagram sDiagram =
                new SimpleStateChartDiagram(factory, diagram);

            // The subclass builds the model first, and it then becomes a subvertex of
            // compositeState.
            pseudostate = createPseudostate(factory);
            SimpleCompositeState sCompositeState =
                new SimpleCompositeState(factory, compositeState);
            sCompositeState.addSubvertex(pseudostate);

            // アクティビティ図ならばレーン関連づけ
            if (diagram instanceof UActivityDiagram) {
                if (!(presentation instanceof SwimlaneElement
                    && ((SwimlaneElement) presentation).isSwimlaneIndependent())) {

                    SwimlaneUtils.addElementToLane(factory,
                        (UActivityDiagram) diagram, pseudostate, presentation);
                }
            }

            // The presentation is stored and linked to the pseudostate only after the model is
            // attached to its composite state and lane.
            factory.addEntity(presentation);
            sDiagram.addPresentation(presentation, pseudostate);

            presentation.setBodyColorWithDefault();
            
            // A UMLSemanticsException from this step, or from any earlier one, is shown to the
            // user as a message.
            pseudostate.ensureWellFormed();

            // Sizing happens before resizeContainer is called.
            this.applyAutoSize();
            presentation.resizeContainer();

            if (useTransaction) {
                factory.commitTransaction();
            }
            // The creation mode is left only when creation succeeds.
            AppContext.modeManager.update(reportChanges);
        } catch (UMLSemanticsException e) {
        	// Semantic errors show only the exception's message under the uml category, while the
        	// other two types are reported in full.
        	MessageView.showError("uml",e.getMessage());
            if (useTransaction) {
                factory.rollbackTransaction();
            }
        } catch (BadTransactionException e) {
            MessageView.reportException(e); 
            if (useTransaction) {
                factory.rollbackTransaction();
            }
        } catch (IllegalModelTypeException e) {
            MessageView.reportException(e); 
            if (useTransaction) {
                factory.rollbackTransaction();
            }
        }
    }

    /**
     * 自動調整が必要なら行います。
     */
    public void applyAutoSize() {
        DefaultSizeResolver rd = new DefaultSizeResolver(presentation);
        // With a default size, auto-resize is turned off and the default width and height are
        // used. Otherwise, auto-resize is on only for one resize() call and is then turned off
        // again, so it ends up off in both cases.
        if (rd.isDefaultUse()) {
            presentation.setAutoResize(false);
            presentation.setWidth(rd.getDefaultWidth());
            presentation.setHeight(rd.getDefaultHeight());
        } else {
            presentation.setAutoResize(true);
            presentation.resize();
            presentation.setAutoResize(false);
        }
    }

    /**
     * UML:Pseudostateを作成して返します。
     * 
     * @param factory
     *            エンティティ・ストア
     * @return UML:Pseudostate
     */
    public abstract UPseudostate createPseudostate(EntityStore factory);
}
