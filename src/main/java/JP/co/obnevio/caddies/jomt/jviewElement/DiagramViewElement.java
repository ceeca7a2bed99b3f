/*
 * Keeps a tree of figures in step with one UDiagram and its presentations. initDiagram stores the
 * diagram and calls initFrame, which builds the frame and the grid and then creates a figure for
 * each existing presentation. Later, onEntityEvent replays store edit records, creating or
 * removing figures for presentations on this diagram. createFigure picks a figure class through a
 * chain of instanceof checks and helper factories, then registers the figure as an observer of its
 * presentation and adds it as a child. The bounds field is shared by the frame and the grid, and
 * after each entity event every DiagramContainer listener receives the same changeEvent.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IChoicePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDecisionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDeepHistoryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IExtendPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IForkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IIncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInitialStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJoinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJunctionPointPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMergePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IShallowHistoryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateInvariantPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStubStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubmachineStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.undo.StateEditable;

import unnamed.NoteFigure;
import unnamed.ObjectFlowStateView;
import unnamed.PortView;
import unnamed.LinkPresentationFigure;
import unnamed.StateInvariantFigure;
import unnamed.EREntityFigure;
import unnamed.SubmachineStateFigure;
import unnamed.DeepHistoryFigure;
import unnamed.ChoiceFigure;
import unnamed.ShallowHistoryFigure;
import unnamed.UseCaseFigure;
import unnamed.LinkView;
import unnamed.GeneralizationFigure;
import unnamed.NodeInstanceFigure;
import unnamed.RectangleFigure;
import unnamed.IncludeFigure;
import unnamed.PresentationFigure;
import unnamed.ValueEvent;
import unnamed.FigureBase;
import unnamed.InteractionUseView;
import unnamed.TransitionPresentationView;
import unnamed.AssociationClassFigure;
import unnamed.LineFigure;
import unnamed.MMEdgeFigure;
import unnamed.SubactivityStateFigure;
import unnamed.ConnectorFigure;
import unnamed.ClassifierFigurePresenter;
import unnamed.ClassifierFinalStatePresenter;
import unnamed.ActivationController;
import unnamed.RelationshipFigure;
import unnamed.UsageDependencyFigure;
import unnamed.PresentationUtil;
import unnamed.TerminationFigure;
import unnamed.StubStateFigure;
import unnamed.PartFigure;
import unnamed.EditorPrintable;
import unnamed.CombinedFragmentFigure;
import unnamed.EditRecord;
import unnamed.ComponentInstanceFigure;
import unnamed.AppContext;
import unnamed.CollaborationMessageFigure;
import unnamed.AssociationClassAnchorFigure;
import unnamed.ClassFigure;
import unnamed.SubtypeRelationshipView;
import unnamed.ImageFigureController;
import unnamed.SubsystemFigure;
import unnamed.MessageFigure;
import unnamed.GridLines;
import unnamed.DiagramEditorView;
import unnamed.CompositeStateView;
import unnamed.SimpleStateView;
import unnamed.FramePresentationFigure;
import unnamed.PackageFigure;
import unnamed.DependencyFigure;
import unnamed.PresentationRef;
import unnamed.ExtensionPointFigure;
import unnamed.NoteAnchorFigure;
import unnamed.InitialStateFigure;
import unnamed.NodeFigure;
import unnamed.LinkFigure;
import unnamed.ClassifierFigure;
import unnamed.DiagramContainer;
import unnamed.ActionStateView;
import unnamed.TextPresentationView;
import unnamed.AssociationLineFigure;
import unnamed.SequenceObjectFigure;
import unnamed.PathLabelsManager;
import unnamed.PseudoStateFigure;
import unnamed.BoundaryStyleHolder;
import unnamed.JunctionPointFigure;
import unnamed.LifelineFigure;
import unnamed.BoxFigure;
import unnamed.ModelFigure;
import unnamed.SwimlaneView;
import unnamed.ForkJoinFigure;
import unnamed.ExtendFigure;
import unnamed.TopicView;

/**
 * ダイアグラム全体を表すo-object。
 */
public class DiagramViewElement extends FigureBase implements EditorPrintable {

    //////////////////////////////////////////////////////////////////
    //
    // フィールド
    //
    //////////////////////////////////////////////////////////////////

    private static Map presentationMap = new HashMap();
    
    /** ダイアグラムの変更を通知するリスナのリスト */
    private List listeners2 = new ArrayList();

    /** ダイアグラム枠のo-object */
    private BoxFigure frame = null;
    /** ダイアグラムの全体を囲む矩形領域 */
    private Rectangle2d bounds = null;
    /** グリッドのo-object */
    private GridLines grid = null;
    
    /** ダイアグラムをハイライト表示するかどうか */
    private boolean highlighted = false;
    /** 編集を許可するかどうか */
    public boolean editEnabled = true;
    
    /** オートレイアウトを行うかどうか */
    public boolean autoLayout;
    
    private int count = 0;

    /**
     * このo-objectに対応する UDiagram
     *
     * @see JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram
     */
    private UDiagram diagram;

    /** 保留されているプレゼンテーションのリスト */
    public List pendingPresentations = new ArrayList(1);

    /** プレゼンテーションを追加・削除した後の変化を伝えるイベントのインスタンス */
    private ValueEvent changeEvent = new ValueEvent(this);

    /**
     * Builds a fresh changeEvent whose source is this element, then stores the diagram before
     * initFrame runs, because initFrame reads the diagram's presentations to size the frame and to
     * create the first figures.
     */
    public void initDiagram( UDiagram diagram ) {
        changeEvent = new ValueEvent( this );
        setDiagram( diagram );
        initFrame();
    }

    /**
     * True once initFrame has run. Before that, frame is null, and the frame getters and update
     * would fail on it.
     */
    public boolean hasFrame() {
        return frame != null;
    }

////////////////////////////////////////////////////////////////////////////////
//
// 内部データ構造のセットアップ
//
////////////////////////////////////////////////////////////////////////////////

    public void setDiagram( UDiagram diagram ) {
        // Only stores the reference. No figures are created or removed here; initFrame and
        // onEntityEvent are the methods that read this diagram to build and filter figures.
        this.diagram = diagram;
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // モデルイベントに応じた O-Object (プレゼンテーション) の更新
    //
    ////////////////////////////////////////////////////////////////////////////////

    public void onEntityEvent( EntityStoreEvent event ) {
        // Each record is examined in order. Type 1 records whose state is a presentation on this
        // diagram are collected for bounds growth, and type 2 records drop their state from that
        // collection. Every record, of any type, then goes to handleEditUnit. The bounds update
        // and the single listener notification happen once, after the whole loop.
        EditRecord[] editUnits = event.getEntityEditUnit();

        List newPresentations = new ArrayList();
        for( int i = 0; i < editUnits.length; i++ ) {
            // Only type 1 records feed the bounds list, and the diagram identity check keeps
            // presentations of other diagrams from widening this frame.
            if (editUnits[i].getType() == 1) {
                StateEditable entity = editUnits[i].getState();
                if (entity instanceof IUPresentation) {
                    IUPresentation presentation = (IUPresentation) entity;
                    if (presentation.getDiagram() == diagram) {
                        newPresentations.add(presentation);
                    }
                }
            } else if (editUnits[i].getType() == 2) {
                StateEditable entity = editUnits[i].getState();
                // This cancels an earlier type 1 record in the same event. For example, records
                // [type 1 A, type 2 A] leave the list empty, so A never widens the bounds.
                if (newPresentations.contains(entity)) {
                    newPresentations.remove(entity);
                }
            }

            // Figures are created or removed per record here, independently of the bounds
            // bookkeeping above. A type 1 record creates no figure in handleEditUnit; it only
            // affects bounds.
            handleEditUnit( editUnits[i] );
        }

        // Runs even when the list is empty. In that case the bounds and the frame stay as they
        // are, but the grid is still reset to the current bounds, and listeners are notified
        // regardless.
        this.updateBounds(newPresentations);
        notifyListeners(this.changeEvent);
    }

    public void handleEditUnit( EditRecord editUnit ) {
        // The two checks are independent, and any type other than 0 or 2 is ignored. Calling this
        // directly skips the bounds update and the listener notification that onEntityEvent
        // performs.
        if (editUnit.getType() == 0) {
            addEditUnit( editUnit );
        }

        if (editUnit.getType() == 2) {
            removeEditUnit( editUnit );
        }
    }

    private void removeEditUnit( EditRecord editUnit ) {
        // There is no diagram check on removal. findFiguresFor only matches this element's own
        // children, so a presentation from another diagram finds nothing here and nothing is
        // removed.
        StateEditable entity = editUnit.getState();

        if( entity instanceof IUPresentation ) {
            removePresentation( (IUPresentation)entity );
        }
    }

    private void addEditUnit( EditRecord editUnit ) {
        StateEditable entity = editUnit.getState();

        // プレゼンテーションの追加。
        if( entity instanceof IUPresentation ) {
            // The figure is created only when the presentation's diagram is this exact diagram
            // object. createFigure itself performs no such check, so that is why the check sits
            // here.
            IUPresentation p = (IUPresentation) entity;
            // ただし、自分のダイアグラム内の変更のみ
            if (p.getDiagram() == diagram) {
                // プレゼンテーション o-object を作成
                createFigure( p );
            }
        }
    }

    public void createFigure( IUPresentation presentation ) {
        // The first matching branch wins. Subtype tests such as IConnectorPresentation and
        // IERRelationshipPresentation sit inside the IAssociationPresentation branch so that they
        // are tried before the generic association figure. A presentation matching no branch
        // returns without any figure, observer or bounds change.
        FigureBase pFigure = null;

        // Classifier presentations are tested first. A presentation implementing both a classifier
        // interface and a later one in this chain always gets a classifier figure.
        if( presentation instanceof IClassifierPresentation ) {
            pFigure = createClassifierFigure( (IClassifierPresentation)presentation );
        } else if( presentation instanceof IObjectClassPresentation ) {
            pFigure = createObjectClassFigure( (IObjectClassPresentation)presentation );
        } else if( presentation instanceof IComponentInstancePresentation ) {
            pFigure = createComponentInstanceFigure( (IComponentInstancePresentation)presentation );
        } else if( presentation instanceof INodeInstancePresentation ) {
            pFigure = createNodeInstanceFigure( (INodeInstancePresentation)presentation );
        } else if( presentation instanceof IPackagePresentation ) {
            pFigure = createPackageFigure( (IPackagePresentation)presentation );
        } else if( presentation instanceof IAssociationPresentation ) {
            if( presentation instanceof IConnectorPresentation ) {
                pFigure = new ConnectorFigure( (IConnectorPresentation)presentation );
            } else if( presentation instanceof IERRelationshipPresentation ) {
                pFigure = new RelationshipFigure( (IERRelationshipPresentation)presentation );
            } else {
                pFigure = new AssociationLineFigure( (IAssociationPresentation)presentation );
            }
        } else if( presentation instanceof IGeneralizationPresentation ) {
            if( presentation instanceof IERSubtypeRelationshipPresentation ) {
                pFigure = new SubtypeRelationshipView( (IERSubtypeRelationshipPresentation)presentation );
            } else {
                pFigure = new GeneralizationFigure( (IGeneralizationPresentation)presentation );
            }
        } else if( presentation instanceof IDependencyPresentation ) {
            pFigure = createDependencyFigure( (IDependencyPresentation)presentation );
        } else if( presentation instanceof INotePresentation ) {
            pFigure = createNoteFigure( (INotePresentation)presentation );
        } else if( presentation instanceof IImagePresentation ) {
            // An image presentation whose icon is null returns before any figure is built, so it
            // gets no child, no observer and no bounds contribution.
            if( ((IImagePresentation)presentation).getImage().getImageIcon() == null ) {
                return;
            }
            pFigure = new ImageFigureController( (IImagePresentation)presentation );
        } else if( presentation instanceof IExtendPresentation ) {
            pFigure = new ExtendFigure( (IExtendPresentation)presentation );
        } else if( presentation instanceof IIncludePresentation ) {
            pFigure = new IncludeFigure( (IIncludePresentation)presentation );
        } else if( presentation instanceof INoteAnchorPresentation ) {
            pFigure = new NoteAnchorFigure( (INoteAnchorPresentation)presentation );
        } else if( presentation instanceof ITextPresentation ) {
            pFigure = createTextFigure( (ITextPresentation)presentation );
        } else if( presentation instanceof IRectPresentation ) {
            pFigure = createRectFigure( (IRectPresentation)presentation );
        } else if( presentation instanceof ITransitionPresentation ) {
            pFigure = new TransitionPresentationView( (ITransitionPresentation)presentation );
        } else if( presentation instanceof IMessagePresentation ) {
            pFigure = new MessageFigure( (IMessagePresentation)presentation );
        } else if( presentation instanceof ILinkPresentation ) {
            pFigure = new LinkPresentationFigure( (ILinkPresentation)presentation );
        } else if( presentation instanceof IObjectLinkPresentation ) {
            pFigure = new LinkFigure( (IObjectLinkPresentation)presentation );
        } else if( presentation instanceof ILinePresentation ) {
            pFigure = new LineFigure( (ILinePresentation)presentation );
        } else if( presentation instanceof IAssociationClassAnchorPresentation ) {
            pFigure = new AssociationClassAnchorFigure( (IAssociationClassAnchorPresentation)presentation );
        } else if (presentation instanceof IMMEdgePresentation) {
            pFigure = new MMEdgeFigure( (IMMEdgePresentation) presentation);
        } else if( presentation instanceof IMMLinkPresentation ) {
            pFigure = new LinkView( (IMMLinkPresentation)presentation );
        } else {
            // Unrecognised presentation types are skipped without error. Nothing is added to the
            // children or the observer list.
            return;
        }
        // Presentation changes reach the figure through this registration. removePresentation
        // undoes it with deleteObserver when the figure is removed.
        presentation.addObserver(pFigure);

        // The figure becomes a child first, so getChildren2 and findFiguresFor can see it before
        // the bounds are recomputed.
        addChild(pFigure);
        // The presentation is placed in the public pending list only for the duration of
        // updateBounds. Every entry still in that list, not just this one, is passed to the bounds
        // computation. The entry is taken out again right after.
        pendingPresentations.add(presentation);
        updateBounds(pendingPresentations);
        pendingPresentations.remove(presentation);
    }

    /**
     * IUsagePresentation is tested first; every other dependency gets DependencyFigure. Neither
     * branch calls setActive or selectAt, unlike the node-like figures.
     */
    private FigureBase createDependencyFigure( IDependencyPresentation p ) {
        PathLabelsManager pFigure = null;
        if( p instanceof IUsagePresentation ) {
            pFigure = new UsageDependencyFigure( (IUsagePresentation)p );
        } else {
            pFigure = new DependencyFigure( p );
        }

        return pFigure;
    }

    /**
     * The active flag is taken from editEnabled and autoLayout at creation time only. Changing
     * either flag later does not update figures that already exist.
     */
    public FigureBase createNoteFigure( INotePresentation p ) {
        FigureBase pFigure = new NoteFigure( p );
        pFigure.setActive( editEnabled && this.autoLayout );
        pFigure.selectAt( 64 );
        return pFigure;
    }

    /**
     * Topic text gets TopicView and all other text gets TextPresentationView. Both take the same
     * editEnabled-and-autoLayout active flag, and only the topic branch calls deselectAt before
     * selectAt.
     */
    private FigureBase createTextFigure( ITextPresentation p ) {
        FigureBase pFigure = null;

        if( p instanceof IMMTopicPresentation ) {
            pFigure = new TopicView( (IMMTopicPresentation)p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.deselectAt( 64 );
            pFigure.selectAt( 64 );
        } else {
            pFigure = new TextPresentationView( p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 64 );
        }

        return pFigure;
    }

    /**
     * First match wins, so subtype checks must stay above the types they extend. Pseudo-state
     * figures get setEditable instead of setActive. Fork and join share ForkJoinFigure, and merge
     * and decision share PseudoStateFigure. RectangleFigure is the fallback, so this never returns
     * null.
     */
    private FigureBase createRectFigure( IRectPresentation p ) {
        FigureBase pFigure = null;

        if( p instanceof IStubStatePresentation ) {
            pFigure = createStubStateFigure( (IStubStatePresentation)p );
        } else if( p instanceof ISimpleStatePresentation ) {
            pFigure = createSimpleStateFigure( (ISimpleStatePresentation)p );
        } else if( p instanceof ICompositeStatePresentation ) {
            pFigure = createCompositeStateFigure( (ICompositeStatePresentation)p );
        } else if( p instanceof IInitialStatePresentation ) {
            pFigure = new InitialStateFigure( p );
            pFigure.setEditable( editEnabled );
        } else if( p instanceof IFinalStatePresentation ) {
            pFigure = new ClassifierFinalStatePresenter( p );
            pFigure.setEditable( editEnabled );
        } else if( p instanceof IJunctionPointPresentation ) {
            pFigure = new JunctionPointFigure( p );
            pFigure.setEditable( editEnabled );
        } else if( p instanceof IChoicePresentation ) {
            pFigure = new ChoiceFigure( p );
            pFigure.setEditable( editEnabled );
        } else if( p instanceof IShallowHistoryPresentation ) {
            pFigure = new ShallowHistoryFigure( p );
            pFigure.setEditable( editEnabled );
        } else if( p instanceof IDeepHistoryPresentation ) {
            pFigure = new DeepHistoryFigure( p );
            pFigure.setEditable( editEnabled );
        } else if( p instanceof IForkPresentation ) {
            pFigure = new ForkJoinFigure( p );
            pFigure.setEditable( editEnabled );
        } else if( p instanceof IJoinPresentation ) {
            pFigure = new ForkJoinFigure( p );
            pFigure.setEditable( editEnabled );
        } else if( p instanceof IMergePresentation ) {
            pFigure = new PseudoStateFigure( (IMergePresentation)p );
            pFigure.setEditable( editEnabled );
        } else if( p instanceof IDecisionPresentation ) {
            pFigure = new PseudoStateFigure( (IDecisionPresentation)p );
            pFigure.setEditable( editEnabled );
        } else if( p instanceof ISwimlanePresentation ) {
            // From here on, several branches use setActive with editEnabled and autoLayout plus
            // selectAt(128), as the state and package factories do, instead of the setEditable
            // call used for pseudo-states above.
            pFigure = new SwimlaneView( p );
            pFigure.setActive(editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else if( p instanceof IClassifierRolePresentation ) {
            pFigure = new LifelineFigure( (IClassifierRolePresentation)p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else if( p instanceof IObjectPresentation ) {
            pFigure = new SequenceObjectFigure( (IObjectPresentation)p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else if( p instanceof IActivationPresentation ) {
            pFigure = new ActivationController((IActivationPresentation) p);
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else if( p instanceof ITerminationPresentation ) {
            pFigure = new TerminationFigure( p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else if( p instanceof IMessageCLPresentation ) {
            // This branch and the next four set no active, editable or select flags, so each
            // figure keeps whatever its constructor leaves in place. PortView and the
            // RectangleFigure fallback below do the same.
            pFigure = new CollaborationMessageFigure( (IMessageCLPresentation)p );
        } else if( p instanceof ICombinedFragmentPresentation ) {
            pFigure = new CombinedFragmentFigure( (ICombinedFragmentPresentation)p );
        } else if( p instanceof IStateInvariantPresentation ) {
            pFigure = new StateInvariantFigure( (IStateInvariantPresentation)p );
        } else if( p instanceof IMMBoundaryPresentation ) {
            pFigure = new BoundaryStyleHolder( (IMMBoundaryPresentation)p );
        } else if( p instanceof IFramePresentation ) {
            pFigure = new FramePresentationFigure( (IFramePresentation)p );
        } else if( p instanceof IInteractionUsePresentation ) {
            pFigure = new InteractionUseView( (IInteractionUsePresentation)p );
        } else if( p instanceof IPartPresentation ) {
            pFigure = new PartFigure((IPartPresentation) p);
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else if( p instanceof IPortPresentation ) {
            pFigure = new PortView( (IPortPresentation)p );
        } else {
            pFigure = new RectangleFigure( p );
        }

        return pFigure;
    }

    /**
     * ISubactivityStatePresentation and ISubmachineStatePresentation are tested before the generic
     * CompositeStateView. All three branches apply the same active and select settings.
     */
    private FigureBase createCompositeStateFigure( ICompositeStatePresentation p ) {
        FigureBase pFigure = null;
        if( p instanceof ISubactivityStatePresentation ) {
            pFigure = new SubactivityStateFigure( p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else if( p instanceof ISubmachineStatePresentation ) {
            pFigure = new SubmachineStateFigure( p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else {
            pFigure = new CompositeStateView( p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        }

        return pFigure;
    }

    /**
     * Action and object-flow states are tested before the generic SimpleStateView. This method is
     * public, but createRectFigure reaches it only after the stub-state test has failed.
     */
    public FigureBase createSimpleStateFigure( ISimpleStatePresentation p ) {
        FigureBase pFigure = null;
        if( p instanceof IActionStatePresentation ) {
            pFigure = new ActionStateView( (IActionStatePresentation)p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else if( p instanceof IObjectFlowStatePresentation ) {
            pFigure = new ObjectFlowStateView( (IObjectFlowStatePresentation)p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else {
            pFigure = new SimpleStateView( p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        }

        return pFigure;
    }

    /**
     * Stub states get their own figure, with the same active and select settings used for the
     * other state figures.
     */
    private FigureBase createStubStateFigure( IStubStatePresentation p ) {
        FigureBase pFigure = new StubStateFigure( p );
        pFigure.setActive( editEnabled && this.autoLayout );
        pFigure.selectAt( 128 );

        return pFigure;
    }

    /**
     * IModelPresentation is tested first, then ISubsystemPresentation, with PackageFigure as the
     * fallback. All three branches apply the same active and select settings.
     */
    private FigureBase createPackageFigure( IPackagePresentation p ) {
        FigureBase pFigure = null;
        if( p instanceof IModelPresentation ) {
            pFigure = new ModelFigure( (IModelPresentation)p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else if( p instanceof ISubsystemPresentation ) {
            pFigure = new SubsystemFigure( p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else {
            pFigure = new PackageFigure( p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        }

        return pFigure;
    }

    private FigureBase createNodeInstanceFigure( INodeInstancePresentation p ) {
        // Single-class factory: the active flag follows editEnabled and autoLayout, as in the
        // other node-like factories.
        FigureBase pFigure = new NodeInstanceFigure( p );
        pFigure.setActive( editEnabled && this.autoLayout );
        pFigure.selectAt( 128 );

        return pFigure;
    }

    private FigureBase createComponentInstanceFigure( IComponentInstancePresentation p ) {
        // Same pattern as the node-instance factory. The active flag is fixed at creation from
        // editEnabled and autoLayout.
        FigureBase pFigure = new ComponentInstanceFigure( p );
        pFigure.setActive( editEnabled && this.autoLayout );
        pFigure.selectAt( 128 );

        return pFigure;
    }

    private FigureBase createObjectClassFigure( IObjectClassPresentation p ) {
        // ClassFigure is used for object-class presentations. createFigure routes here only when
        // the presentation is not an IClassifierPresentation.
        FigureBase pFigure = new ClassFigure(p);
        pFigure.setActive( editEnabled && this.autoLayout );
        pFigure.selectAt( 128 );

        return pFigure;
    }

    /**
     * The branches are tried in order: use case, artifact, component, node, association class, ER
     * entity, then the generic ClassifierFigure. Placing a broader interface earlier would divert
     * the more specific types into its figure.
     */
    private FigureBase createClassifierFigure( IClassifierPresentation p ) {
        FigureBase pFigure = null;

        if( p instanceof IUseCasePresentation ) {
            pFigure = new UseCaseFigure( (IUseCasePresentation)p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else if( p instanceof IArtifactPresentation ) {
            pFigure = new NodeFigure( (IArtifactPresentation)p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else if( p instanceof IComponentPresentation ) {
            pFigure = new PresentationFigure( (IComponentPresentation)p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else if (p instanceof INodePresentation) {
            pFigure = new ClassifierFigurePresenter(p);
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else if( p instanceof IAssociationClassPresentation ) {
            pFigure = new AssociationClassFigure( (IAssociationClassPresentation)p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else if( p instanceof IEREntityPresentation ) {
            pFigure = new EREntityFigure((IEREntityPresentation) p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        } else {
            pFigure = new ClassifierFigure( p );
            pFigure.setActive( editEnabled && this.autoLayout );
            pFigure.selectAt( 128 );
        }

        return pFigure;
    }

    /**
    プレゼンテーションに対応するo-objectがあれば削除する。
    @see ExtensionPointFigure */
    public void removePresentation( IUPresentation p ) {
        // プレゼンテーションに関連するフィギュアをすべて取得する。
        List oList = findFiguresFor(p);
        // findFiguresFor always returns a list, so an unknown presentation simply yields an empty
        // loop.
        if(oList == null) return;

        // すべてのO-Objectを削除する。
        for (Iterator i = oList.iterator(); i.hasNext(); ) {
            // Every figure that references the presentation is removed, since more than one child
            // can point at the same presentation. The bounds are not shrunk here, so the frame
            // keeps its size after a removal.
            FigureBase pFigure = (FigureBase) i.next();
            removeChild( pFigure );
            p.deleteObserver( pFigure );
        }
    }
    /**
     * Figures stop observing their presentations but stay in the diagram. Every child is cast to
     * ExtensionPointFigure. Figures whose ref or presentation is null are skipped.
     */
    public void releaseObservers(){
        // getChildren2 already filters to FigureBase children, so only figures are visited. The
        // frame and the grid are left in place, and so are the figures themselves.
        List oList = getChildren2();
        for(int i=0;i<oList.size();i++){
        	ExtensionPointFigure pf = (ExtensionPointFigure)oList.get(i);
            if(pf instanceof FigureBase){
            	PresentationRef pref = (PresentationRef)pf.getPresentationRef();
            	if(pref != null && pref.getPresentation() != null){
            		pref.getPresentation().deleteObserver((Observer)pf);
            	}
            }
        }
    }
    
    /**
    プレゼンテーションに対応するFigureObjectを見つける。 */
    public List findFiguresFor( IUPresentation p ) {
        // Matching uses reference identity (==), not equals. A fresh list is returned on every
        // call, empty when no child refers to p, so callers may change it freely.
        List oList = new ArrayList();

        List list = getChildren2();
        for( int i = 0; i < list.size(); i++ ) {
        	ExtensionPointFigure pFigure = (ExtensionPointFigure)list.get( i );
            if( pFigure instanceof FigureBase ) {
                if( p == ((PresentationRef)pFigure.getPresentationRef()).getPresentation() ) {
                    oList.add( pFigure );
                }
            }
        }

        return oList;
    }

////////////////////////////////////////////////////////////////////////////////
//
// 枠の作成
//
////////////////////////////////////////////////////////////////////////////////

    public void initFrame() {
        // The frame is sized from every presentation the diagram currently holds, starting from a
        // null rectangle. This is why setDiagram must have been called before this method.
        bounds = PresentationUtil.computeBoundsWithMargin( (Rectangle2D)null, diagram.getPresentations() );

        frame = new BoxFigure( bounds );
        frame.setFlags( 6 );
        frame.setSelectable(false);
        // With the maximum layer value, and with selection and movement disabled, the frame stays
        // a fixed backdrop that the user cannot pick or drag.
        frame.setLayer( Integer.MAX_VALUE );
        frame.setMovable(false);
        
        // 枠の表示・非表示を設定ファイルのデフォルト値に従って設定
        if (AppContext.viewPreferences != null) {
            // When viewPreferences is null, the frame keeps the visibility BoxFigure gives it by
            // default.
            boolean visible = AppContext.viewPreferences.getBooleanWithDefault("basic.diagram_frame_visibility");
            frame.setVisible(visible);
        }

        addChild(frame);

        // The grid is created only on the first call. It shares the frame's layer and is fitted to
        // the same bounds before being added.
        if( grid == null ) {
            grid = new GridLines();
            grid.setShapeMode( 1 );
            grid.setLayer( frame.getLayer() );
            updateGridLayer();
            addChild( grid );
        }
        
        // Existing presentations are added last, because each createFigure call runs updateBounds,
        // which writes to both the frame and the grid and so needs them to exist already.
        this.addExistingPresentations( diagram );
    }

    /**
    既存のプレゼンテーションに対して初期化する。
    */
    private void addExistingPresentations( UDiagram diagram ) {
        // Loops over the diagram's own presentation list, creating one figure per presentation
        // through createFigure.
        List pList = diagram.getPresentations();
        for( int i = 0; i < pList.size(); i++ ) {
            IUPresentation p = (IUPresentation)pList.get( i );

            // ダイアグラムにもモデルにも属さないプレゼンテーションは取り除く
            if( p.getDiagram() == null && p.getModel() == null ) {
                // A presentation tied to neither a diagram nor a model is dropped from the diagram
                // instead of getting a figure.
                diagram.removePresentation( p );
                // The index is stepped back so that, when the removal shortens pList, the element
                // shifted into slot i is visited next. For example, with [orphan, B], i goes 0 to
                // -1 and back to 0, so B is still visited.
                i--;
                continue;
            }

            // Each call also widens the bounds with this presentation, so the frame grows one
            // presentation at a time during initial loading.
            createFigure( p );
        }
    }

////////////////////////////////////////////////////////////////////////////////
//
// ダイアグラムの変化を受け取るリスナーの処理
//
////////////////////////////////////////////////////////////////////////////////

    /**
     * リスナを追加します。
     * @param l リスナ
     */
    public void addListener( DiagramContainer l ) {
        // The same listener can be added twice, in which case it is notified twice per event.
        listeners2.add( l );
    }

    /**
     * リスナを消去します。
     * @param l リスナ
     */
    public void removeListener( DiagramContainer l ) {
        // Only the first matching entry is removed, so a listener added twice still receives
        // events until it is removed again.
        listeners2.remove( l );
    }

    /**
     * ダイアグラムに ValueEvent を通知します。
     *
     * @param e ValueEvent
     */
    public synchronized void notifyListeners( ValueEvent e ) {
        // Listeners are called in the order they were added. After each entity event they all
        // receive the same changeEvent instance.
        for( int i = 0; i < listeners2.size(); i++ ) {
            ((DiagramContainer)listeners2.get( i )).onChanged( e );
        }
    }

    /**
     * Observer callback. The observable and the argument are ignored; the only effect is to
     * re-read the frame visibility preference, so initFrame must have run first.
     */
    public void update( Observable o, Object arg ) {
        // 枠の表示・非表示を設定ファイルのデフォルト値に従って設定
        if (AppContext.viewPreferences != null) {
            boolean visible = AppContext.viewPreferences.getBooleanWithDefault("basic.diagram_frame_visibility");
            frame.setVisible(visible);
        }
    }

    /**
     * 枠の左上X座標を返します。
     * @return 枠の左上X座標
     */
    public double getFrameX() {
        // Each frame getter reads the live frame, whose bounds updateBounds replaces after
        // presentations are added. They require initFrame to have run.
        return frame.getX();
    }

    /**
     * 枠の左上Y座標を返します。
     * @return 枠の左上Y座標
     */
    public double getFrameY() {
        return frame.getY();
    }

    /**
     * 枠の幅を返します。
     * @return 枠の幅
     */
    public double getFrameWidth() {
        return frame.getWidth();
    }

    /**
     * 枠の高さを返します。
     * @return 枠の高さ
     */
    public double getFrameHeight() {
        return frame.getHeight();
    }

    /**
     * ダイアグラム全体を包囲する矩形サイズを更新します。
     */
    public void updateBounds(List newPresentations) {
        // The current bounds are passed in as the starting rectangle together with the new
        // presentations. The result replaces bounds and also becomes the frame's bounds. With an
        // empty list, both stay unchanged.
        if(newPresentations.size() > 0) {
            bounds = PresentationUtil.computeBoundsWithMargin( bounds,
                                                               newPresentations);
            frame.setBounds(bounds);
        }

        // The grid is refitted on every call, including the empty-list case, so it always tracks
        // the latest bounds.
        updateGridLayer();
    }

    /**
     * Grid Modeの更新
     */
    public void updateGridMode(){    
        // Grid mode is off when there is no active diagram editor. Otherwise it follows that
        // editor's view info, which may belong to a different diagram than this one.
        boolean isMode = false;
        DiagramEditorView ed = AppContext.sessionManager.getActiveDiagramEditor();
        if(ed != null)
            isMode = ed.getDiagramViewInfo().isGridMode();
        grid.setGridMode(isMode);
    }

    /**
     * グリッドオブジェクトの範囲を更新します。
     */
    public void updateGridLayer() {
        // Copies the shared bounds onto the grid. The grid must already exist, so this can only
        // run after initFrame has created it.
        grid.setBounds( bounds );
    }

    public void setAutoLayout( boolean b ) {
        // Only figures created after this call pick up the new value. Existing figures keep the
        // active flag they were given, while the diagram's observers are notified.
        this.autoLayout = b;
        diagram.notifyObservers();
    }

    public void setHighlighted( boolean b ) {
        // Overrides the active flag of every FigureBase child with b, replacing the
        // editEnabled-and-autoLayout value set when each figure was created.
        highlighted = b;
        List list = getChildren2();
        for( int i = 0; i < list.size(); i++ ) {
        	ExtensionPointFigure pFigure = (ExtensionPointFigure)list.get( i );
            if( pFigure instanceof FigureBase ) {
                ((FigureBase)pFigure).setActive( b );
            }
        }
    }

    public void setEditEnabled( boolean b ) {
        // Only stores the flag. createFigure and its helpers read it later, so figures that
        // already exist keep their current editable and active state.
        this.editEnabled = b;
    }

    public boolean isEditEnabled() {
        return this.editEnabled;
    }

    public ExtensionPointFigure getFrame() {
        // Returns the frame as an ExtensionPointFigure. It is null until initFrame has run.
        return frame;
    }

    /**
     * 指定した部分矩形と交差するかどうかを判定します。
     * <BR>空矩形ならば必ずtrueを返します。
     * @param rect 判定する部分矩形
     * @return 交差するならばtrue
     */
    public boolean intersectsBounds(Rectangle2d rect) {
        // When the bounds were never computed, the answer is false, even for an empty rectangle.
        // This check comes before the empty-rectangle rule in the doc comment.
        if(bounds == null) {
            return false;
        }
        // A temporary BoxFigure wraps the bounds only for the intersection test. It is never added
        // as a child.
        BoxFigure rectUI = new BoxFigure(bounds);
        // An empty rect skips the test and yields true. Otherwise the result is true only when
        // rect overlaps the diagram bounds.
        if(!rect.isEmpty() && !rectUI.intersects(rect)) {
            return false;
        }

        return true;
    }

    /**
     * ダイアグラムのグリッド o-object を取得します。
     * @return グリッドのo-object
     */
    public GridLines getGrid() {
        // Returns the grid, which is null until initFrame has created it. There is only ever one
        // grid, because initFrame checks for null first.
        return grid;
    }

    /**
     * 印刷などの描画の後、グリッドの表示状態を設定画面での表示状態に戻します。
     */
    public void endPass() {
        // When viewPreferences is null, the grid's visibility is left as the drawing pass set it.
        if (AppContext.viewPreferences != null) {
            grid.setVisible(AppContext.viewPreferences.getBooleanWithDefault("grid.diagram_visibility"));
        }
    }

    /**
     * ダイアグラムの範囲を取得します。
     * @return ダイアグラムの範囲
     */
    public Rectangle2d getBounds() {
        // Returns the field itself, which is null before initFrame. updateBounds later replaces
        // the field with a new value rather than updating it in place.
        return bounds;
    }

    /**
     * 子要素のうち FigureBase であるもののリストを取得します。
     * @return FigureBase のリスト
     */
    public List getChildren2(){
        // Builds a new list on each call. The children list is fetched on every loop step, and any
        // child that is not a FigureBase is left out.
        List list = new ArrayList();
        for( int i = 0; i < getChildren().size(); i++ ) {
        	ExtensionPointFigure pFigure = (ExtensionPointFigure)getChildren().get( i );
            if( pFigure instanceof FigureBase ) {
                list.add( pFigure );
            }
        }
        return list;
    }

    @Override
	public void addChild( ExtensionPointFigure pFigure ) {
        // Only delegates to the superclass; adds no behaviour of its own.
        super.addChild( pFigure );
    }
}
