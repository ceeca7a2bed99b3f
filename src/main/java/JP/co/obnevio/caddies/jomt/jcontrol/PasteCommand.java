/*
 * Pastes clipboard content into the active diagram editor, or into the selected cell of a use case
 * description text pane. execute first reads an optional "x,y" location. Content from outside the
 * application is passed to other commands: text becomes mind map topics, and a file or image goes
 * to DnDFileCommand. Content copied inside the application is checked by canPaste and then placed
 * by pasteElements. That path copies the clipboard presentations, works out pasteOffset from
 * pasteLocation and their union bounds, moves and filters them by diagram kind, then clones models
 * inside a transaction and rebuilds the diagram-specific structure. The fields document,
 * clipboard, pasteLocation, pasteOffset and pastedCopies carry state between these steps, so the
 * methods depend on being called in that order.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.InstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCollaborationDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.SequenceMessages;
import unnamed.ArrowStyleUtil;
import unnamed.PseudostateTransitions;
import unnamed.CanvasView;
import unnamed.AbstractDiagramView;
import unnamed.ActivityDiagramUtil;
import unnamed.ResourceManager;
import unnamed.MMTopicUtil;
import unnamed.PresentationUtils;
import unnamed.AtlieTags;
import unnamed.EntityStoreBase;
import unnamed.BaseCommand;
import unnamed.ImageData;
import unnamed.PresentationUtil;
import unnamed.UseCasePresenter;
import unnamed.StereotypeUtils;
import unnamed.ActionUtil;
import unnamed.UseCaseDescriptionCellEditor;
import unnamed.AppContext;
import unnamed.PresentationContainer;
import unnamed.CollectionUtils;
import unnamed.DiagramEditorView;
import unnamed.CoordinateMapper;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.TreeViewInterface;
import unnamed.DiagramCloner;
import unnamed.SwimlaneUtils;
import unnamed.SwimlaneElement;
import unnamed.MindMapUtil;
import unnamed.ErrorReporter;

/** Pasteコマンド。 */
public class PasteCommand extends BaseCommand {
    /**
     * Read through isEnabled; while true, collectStateChartPseudostates reports rejected
     * pseudostates and swimlanes to the user. Starts true.
     */
    private boolean enabled = true;
    /**
     * Paste anchor in model coordinates. While null, getPasteLocation works out a default;
     * computeOffset stores the resolved value here so that adjustVertexLocations and
     * collectStateChartPseudostates see the same point later.
     */
    private Pnt2d pasteLocation = null;
    /**
     * Entity store of the current project, captured in execute. Every transaction, addEntity call
     * and Simple* wrapper in this class works on it.
     */
    private EntityStore document = null;
    /**
     * Presentation container taken from AppContext in execute. canPaste, isSubProcessCopyValid,
     * pasteElements and isInitialStateAllowed all read it.
     */
    private PresentationContainer clipboard = null;
    /**
     * Raw "x,y" text from setParameter. A non-null value also turns on adjustVertexLocations and
     * makes collectStateChartPseudostates look for the composite state at pasteLocation instead of
     * using the top state.
     */
    private String locationText = null;
    /**
     * Vector added to the copied presentations, set by computeOffset. moveAllPresentations and
     * restoreActionStateNotes need it, so computeOffset must run first.
     */
    private Vec2d pasteOffset;
    /**
     * Two-way map filled by copyModel: each original model maps to its clone and each clone maps
     * back to its original. DiagramCloner calls, attachPresentations and restoreActionStateNotes
     * use it to find the counterpart of a model.
     */
    private Map pastedCopies = new HashMap();

    /**
     * ペースト先の位置を設定します。
     */
    public void setPasteLocation(Pnt2d pasteLocation) {
        // A non-null value makes getPasteLocation return it unchanged, so the pasted group's
        // top-left corner lands here.
        this.pasteLocation = pasteLocation;
    }

    /**
     * @param locationText
     */
    public void setParameter(String locationText) {
        // Expects two decimal numbers separated by one comma, such as "120.5,40". execute parses
        // it into pasteLocation.
        this.locationText = locationText;
    }

    /** ダイアグラムエディタからペーストします。ＵＣテキストペインならテキストをペースト。 */
    public void execute() {
        // One try block covers the whole flow, so a failure at any step is printed and reported
        // through MessageView instead of leaving the command.
        try{
        	// locationText が設定されていれば、そこからペーストの位置を確定する
        	if (locationText != null) {
        		// Splits at the first comma: "120.5,40" gives xx "120.5" and yy "40". Text with no
        		// comma makes indexOf return -1, and substring then throws; the generic catch
        		// below reports it.
        		String xx = locationText.substring(0, locationText.indexOf(','));
        		String yy = locationText.substring(
        		    locationText.indexOf(',') + 1);
        		// Double.valueOf throws NumberFormatException on text that is not a number, and
        		// that is reported by the generic catch as well.
        		double x = Double.valueOf(xx.toString()).doubleValue();
        		double y = Double.valueOf(yy.toString()).doubleValue();
        		setPasteLocation(new Pnt2d(x,y));
        	}
            // A use case presenter gets a plain text paste into its cell editor. The method
            // returns before any project, editor or clipboard lookup.
            AbstractDiagramView dview = AppContext.sessionManager.getActiveEditor();
            if (dview instanceof UseCasePresenter) {
                pasteIntoTextEditor((UseCasePresenter)dview);
                return;
            }

            // Each of the following guards (no project document, no diagram editor, no clipboard
            // container, no diagram, read-only diagram) ends the command silently with nothing
            // changed.
            document = AppContext.recentHistory.getCurrentProject().doc;
            if (document == null) {
                return;
            }

            DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
            if (editor == null) {
                return;
            }

            clipboard = AppContext.presentationContainer;
            if (clipboard == null) {
                return;
            }

            UDiagram diagram = editor.getDiagram2();
            if (diagram == null) {
                return;
            }
            if (diagram.isReadOnly()) {
                return;
            }
            // Content from outside is checked by flavor in a fixed order: string, then file list,
            // then image. Only the first supported flavor is used. Anything else, or a null
            // transferable, ends at the return below without a message.
            if (clipboard.hasExternalContents()) {
                Transferable transferable = clipboard.getContents(null);
                if (transferable != null) {
                    if (transferable.isDataFlavorSupported(
                        DataFlavor.stringFlavor)){
                            // Text becomes topics only on a mind map and when the edition is not
                            // "J". In every other case the text is dropped; the return that
                            // follows applies either way.
                            if (MindMapUtil.isMindMap(diagram)
                            && !(ResourceManager.getEdition().equals("J"))){
                                String clipboardContent = (String)transferable.getTransferData(DataFlavor.stringFlavor);
                                // The whole clipboard string is handed to CreateTopicsCommand as
                                // its single parameter; any splitting into topics happens inside
                                // that command.
                                BaseCommand c = new CreateTopicsCommand();
                                c.setParameter(clipboardContent);
                                executeCommand(c);
                            }
                        return;

                    } else if (transferable.isDataFlavorSupported(
                            DataFlavor.javaFileListFlavor)) {
                        List files = (List)transferable.getTransferData(
                            DataFlavor.javaFileListFlavor);
                        // Only the first file of the list is used. An empty list makes get(0)
                        // throw, and the generic catch reports it.
                        File file = (File)files.get(0);
                        // The target is the first rectangular presentation in the editor's list,
                        // not the one under the cursor. It is null when the diagram has none.
                        IRectPresentation target =
                            findRectPresentation(editor);
                        DnDFileCommand cmd = new DnDFileCommand();
                        cmd.setTargetPresentation(target);
                        cmd.setDropLocation(
                            getPasteLocation(editor
                            , null));
                        cmd.setDropFile(file);
                        // Exactly one of file and image source is non-null, and that tells
                        // DnDFileCommand which kind of drop it handles.
                        cmd.setDropSource((ImageData)null);
                        executeCommand(cmd);
                        return;
                    } else if (transferable.isDataFlavorSupported(
                        DataFlavor.imageFlavor)) {
                        Image image = (Image)transferable.getTransferData(
                            DataFlavor.imageFlavor);
                        // A null result means the image could not be turned into image data; the
                        // user sees the info message with the too-big key and nothing is pasted.
                        ImageData imageData =
                            AppContext.FigureFactory.createImageData(image);
                        if (imageData == null) {
                            MessageView.showInfo("app"
                                , "too_big_cannot_paste.message");
                            return;
                        }
                        IRectPresentation target =
                            findRectPresentation(editor);
                        DnDFileCommand cmd = new DnDFileCommand();
                        cmd.setTargetPresentation(target);
                        cmd.setDropLocation(
                            getPasteLocation(editor
                            , null));
                        cmd.setDropFile((File)null);
                        cmd.setDropSource(imageData);
                        executeCommand(cmd);
                        return;
                    }
                }
                // External content that was not handled above ends here, so it never reaches the
                // internal paste path.
                return;
            }

            // Content copied inside the application must first pass the type and sub-process
            // checks in canPaste.
            if (!canPaste(diagram)) {
                return;
            }

            pasteElements();
            // The container is read again from AppContext after the paste. afterPaste currently
            // has an empty body.
            clipboard = AppContext.presentationContainer;
            afterPaste();
        }catch (OutOfMemoryError e){
            // On running out of memory the open transaction is rolled back and an out-of-memory
            // info message is shown. The value returned by countInfo only ends up in the debug
            // text.
            document.rollbackTransaction();
            int test = MessageView.countInfo("app"
                , "out_of_memory.message");
            ErrorReporter.debugPrint("PasteCommand#execute() : exception = " + e + test);
        }
        catch (Exception e) {
            // Any other exception is printed and shown to the user. No rollback happens at this
            // level; pasteElements handles its own transaction.
            ErrorReporter.debugPrint("PasteCommand#execute() : exception = " + e);
            MessageView.reportException(e);
        }
    }

    /**
     * Returns the first IRectPresentation in the editor's presentation order, or null when there
     * is none. Location plays no part in the choice.
     */
    private IRectPresentation findRectPresentation(DiagramEditorView editor) {
        UPresentation[] allPresentations =
            editor.getPresentations();
        for (int i = 0; i < allPresentations.length; i++) {
            UPresentation presentation = allPresentations[i];
            if (presentation instanceof IRectPresentation) {
                return (IRectPresentation)presentation;
            }
        }
        return null;
    }

    private void afterPaste() {
    }

    /**
     * Decides from the clipboard content type and the diagram's subtype. The checks run in this
     * order: null type, sub-process check, edition restriction, the two special tagged diagram
     * kinds, then the general type match. For example, "Class Diagram" content may go into a
     * "UseCase Diagram", but the same content into a "Component Diagram" is refused.
     */
    private boolean canPaste(UDiagram diagram) {
        String clipboardType = clipboard.getContentType();

        String currentSubtype = "";

        // Flow charts get their own subtype name, so content copied from a flow chart only matches
        // another flow chart and not a plain activity diagram.
        if (ActivityDiagramUtil.isFlowChart(diagram)) {
            currentSubtype = "FlowChart Diagram";
        } else {
            currentSubtype = diagram.getDiagramType();
        }

        // Without a content type nothing is known about the copied content, so the paste is
        // refused.
        if (clipboardType == null) {
            return false;
        }

        // This check may open an error dialog. It runs after the null check, so an empty clipboard
        // never triggers it.
        if(!isSubProcessCopyValid()){
            return false;
        }

        // In the "J" edition, pasting into mind maps and composite structure diagrams is refused
        // whatever the content is.
        if (ResourceManager.getEdition().equals("J")
        && (MindMapUtil.isMindMap(diagram)
        || diagram.getDiagramType().equals("CompositeStructure Diagram"))
        ) {
            return false;
        }

        // Activity class diagrams and process diagrams accept only their own matching content
        // type. Content of either of those two types is refused in every other diagram.
        if (AtlieTags.isActivityClassDiagram(diagram)) {
            return clipboardType.equals("jude.atlie.activity_class_diagram");
        } else if (AtlieTags.isProcessDiagram(diagram)) {
            return clipboardType.equals("jude.atlie.process_diagram");
        } else if (clipboardType.equals("jude.atlie.process_diagram")
            || clipboardType.equals("jude.atlie.activity_class_diagram")) {
            return false;
        }

        // 通常のクラス図<->ユースケース図を有効に
        if (!clipboardType.equals(currentSubtype)) {
        	// When the types differ, only the class and use case pair is allowed, in both
        	// directions. Any other mismatch is refused.
        	if( !( clipboardType.equals("Class Diagram") &&
            	  currentSubtype.equals("UseCase Diagram")) &&
                !(currentSubtype.equals("Class Diagram") &&
                  clipboardType.equals("UseCase Diagram"))
        	  ){
        		return false;
        	}
        }

        return true;
    }

    /**
     * Works on its own copy of the clipboard presentations, separate from the copy pasteElements
     * makes later. A process instance is refused when the target is an activity diagram whose
     * activity graph appears in the list that getOperationNames returns for the instance's
     * supplier classifier. In that case an error dialog is shown.
     */
    private boolean isSubProcessCopyValid(){
        IUPresentation[] presentations =
            PresentationUtils.copyDiagramPresentations(
            PresentationUtils.collectPresentations(clipboard), false);
        for (int i = 0; i < presentations.length; i++) {
            IUPresentation modelPresentation = presentations[i];
            if (AtlieTags.isProcessInstance(modelPresentation.getModel())) {
                List subProcesses = PseudostateTransitions.getOperationNames(
                    PseudostateTransitions.getSupplierClassifier(
                    modelPresentation.getModel()));
                // The active diagram is looked up again inside the loop; it is the same editor
                // that execute checked.
                UDiagram currentDiagram = AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
                if(currentDiagram instanceof UActivityDiagram
                    && subProcesses.contains(((UActivityDiagram)
                        currentDiagram).getActivityGraph())){//関連 ProcDia に貼り付けようとしている
                    MessageView.showError("Invalid Process"
                        , "Can't copy a SubProcess to its relation ProcessDiagram.");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The tree view state comes from the presenter. A null state, or a row or column count of -1,
     * ends the method.
     */
    private void pasteIntoTextEditor(UseCasePresenter tpresenter) {
        TreeViewInterface tree =
            (TreeViewInterface)tpresenter.getState();
        if (tree == null) {
            return;
        }
        int row = tree.getRowCount();
        int col = tree.getColumnCount();
        if (row == -1 || col == -1) {
            return;
        }
        // Only a UseCaseDescriptionCellEditor value receives the paste, through its text area. Any
        // other value leaves the pane unchanged.
        Object cellEditor = tree.getValueAt(col, row);
        if (cellEditor instanceof UseCaseDescriptionCellEditor) {
            ((UseCaseDescriptionCellEditor)cellEditor)
                .getTextArea().paste();
        }
    }

    /**
     * Runs the internal paste. It copies the clipboard presentations, computes the offset, moves
     * the copies, then filters them, and all of this happens before any model change. After that
     * it attaches the copies inside a transaction, commits, sets depths and refreshes the canvas.
     */
    private void pasteElements() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        UDiagram diagram = editor.getDiagram2();
        // Snapshot of the presentations already on the diagram, taken before anything is pasted.
        // attachMindMapTopics uses it to pick the parent for pasted topics.
        UPresentation[] allPresentations =
            editor.getPresentations();

        DiagramViewElement element = editor.getDiagramElement().getViewElement();
        // Editing on the view element is turned off during the paste, and the previous flag is
        // restored after the try block.
        boolean previousFlag = element.isEditEnabled();
        element.setEditEnabled(false);
        
        editor.getSelectionModel().validateView();

        // Fresh copies of the clipboard presentations are made, so the clipboard itself is not
        // changed and can be pasted again.
        IUPresentation[] presentations = PresentationUtils.copyDiagramPresentations(
            PresentationUtils.collectPresentations(clipboard), false);

        // The offset has to be computed before any move, because it depends on the current union
        // bounds of the copies.
        computeOffset(editor, diagram, presentations);
        moveAllPresentations(diagram, presentations);
        // Filtering comes after the move, so presentations that are dropped have already been
        // shifted but are never attached to the document.
        IUPresentation[] filteredPresentations = filterPresentations(diagram, presentations);
        CanvasView canvas = AppContext.sessionManager.getActiveDiagramEditor().getSelectionModel();

        AppContext.modelEditorUtils.setActive(true);

        try {
            document.startTransaction();
     
            // Selects on the canvas whatever lies inside the visible bounds of the filtered
            // copies, and gathers the resulting selection.
            List pastedPresentations = new ArrayList();
            pastedPresentations.addAll(
                collectPastedPresentations(filteredPresentations));

            attachPresentations(
                filteredPresentations
                , allPresentations);
            // The commit follows attachPresentations, so the model copies, diagram structure and
            // swimlane adjustments are committed together.
            document.commitTransaction();

            // A mind map recomputes depths for the whole diagram; other diagrams set depths only
            // for the filtered copies.
            if (MindMapUtil.isMindMap(diagram)) {
                CollectionUtils.assignMindMapDepths((UMindMapDiagram)diagram);
            } else {
                CollectionUtils.setDepths(diagram
                    , filteredPresentations);
            }

            AppContext.modelEditorUtils.setActive(false);

            // Reset, activate, deactivate and repaint refresh the canvas so that it shows the new
            // presentations.
            canvas.resetItems();
            canvas.activate();
            canvas.deactivate();
            canvas.repaintView();
        } catch (IllegalModelTypeException e) {
            ErrorReporter.debugPrint("PasteCommand#execute() : exception = " + e);
            MessageView.reportException(e);
        }
        catch (BadTransactionException e) {
            ErrorReporter.debugPrint("PasteCommand#execute() : exception = " + e);
            MessageView.reportException(e);
        }
        catch(UMLSemanticsException ex) {
            MessageView.showError("uml", ex.getMessage());
            document.rollbackTransaction();
        }
        catch(ERException ex) {
            MessageView.showError("er", ex.getMessage());
            document.rollbackTransaction();
        }
        finally {
            document.rollbackTransaction();
        }
        // フラグ戻す
        element.setEditEnabled(previousFlag);
    }

    /**
     * Stores the resolved location in pasteLocation, then sets the offset to that location minus
     * the top-left corner of the copies' union bounds. Example: location (50,50) and bounds
     * starting at (200,120) give offset (-150,-70), which puts the group's corner at (50,50).
     */
    private void computeOffset(DiagramEditorView editor
        , UDiagram diagram, IUPresentation[] presentations) {
        pasteLocation = getPasteLocation(editor
            , presentations);

        Rectangle2D bounds = PresentationUtils.unionBounds(presentations, true);

        pasteOffset =
            new Vec2d(pasteLocation.x - bounds.getX()
            , pasteLocation.y - bounds.getY());

        // On a sequence diagram, a single lifeline among the copies sets the vertical offset to 0.
        // With the example above the offset becomes (-150,0), so the copies only move sideways.
        if (diagram instanceof USequenceDiagram) {
            for (int i = 0; i < presentations.length; i++) {
                if (presentations[i] instanceof ClassifierRolePresentation) {
                    pasteOffset.set(pasteOffset.x, 0);
                    return;
                }
            }
        }
    }

    /**
     * Returns null for null input. Otherwise it selects on the canvas the area of the copies'
     * union visible bounds and returns the canvas selection.
     */
    private List collectPastedPresentations(
        IUPresentation[] presentations) {
            if(presentations == null) return null;
        List list = new ArrayList();
        for (int i = 0; i < presentations.length; i++) {
            list.add(presentations[i]);
        }
        Rectangle2d bounds2d =
            PresentationUtils.unionVisibleBounds(list, true);
        // Rectangle.setRect with doubles stores the smallest integer rectangle that encloses the
        // given bounds, so the selection area is never smaller than the visible bounds.
        Rectangle bounds = new Rectangle();
        bounds.setRect(bounds2d.getX()
            , bounds2d.getY()
            , bounds2d.getWidth()
            , bounds2d.getHeight());

        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        CanvasView canvas = editor.getSelectionModel();
        canvas.validateView();

        // Selection mode 1 is passed through as it stands. The list returned below is whatever the
        // canvas reports as selected after this call.
        editor.selectInArea(bounds, 1);

        List newPointers = canvas.getSelectedItems();
        canvas.validateView();
        return newPointers;
    }

    /**
     * An explicit pasteLocation is returned as it is. Otherwise the default is screen point
     * (50,50), with a special case for activity diagrams that have partitions and lane-dependent
     * content among the copies.
     */
    private Pnt2d getPasteLocation(DiagramEditorView editor
        , IUPresentation[] presentations) {
        if (pasteLocation == null) {
            Point origin = new Point(50, 50);

            //スイムレーン上に paste する場合は、そのスイムレーンの原点座標を加味して pasteLocation を算出
            if (editor.getDiagram2() instanceof UActivityDiagram) {
                UActivityDiagram activityDiagram = (UActivityDiagram)editor.getDiagram2();
                List partitionList = activityDiagram.getActivityGraph().getPartitions();
                if (partitionList != null && !partitionList.isEmpty()) {
                	if(hasMovableSwimlaneContent( presentations )) {
	                    // The lanes are looked up at the top-left corner of the copies' original
	                    // bounds.
	                    Rectangle2D bound = PresentationUtils.unionBounds(presentations,true);
	                    Pnt2d point = new Pnt2d(bound.getX(), bound.getY());
	                    ISwimlanePresentation horzSwimLane = SwimlaneUtils.horizontalLaneAtPoint(activityDiagram,point);
	                    ISwimlanePresentation vertSwimLane = SwimlaneUtils.verticalLaneBelowHeader(activityDiagram,point);

	                    //paste locationを設定
	                    pasteLocation = new Pnt2d();
	                    if (horzSwimLane != null) {
	                        Pnt2d swimLaneOrigin = horzSwimLane.getLocation();
	                        pasteLocation.setLocation(swimLaneOrigin);
	                    }
	                    if (vertSwimLane != null) {
	                        Pnt2d swimLaneOrigin = vertSwimLane.getLocation();
	                        pasteLocation.setLocation(
	                            swimLaneOrigin.x, swimLaneOrigin.y);
	                    }
	                    pasteLocation.x += (double)origin.x;
	                    pasteLocation.y += (double)origin.y;
	                    // This branch also writes the field, so later calls return this same point
	                    // without searching the lanes again.
	                    return new Pnt2d(pasteLocation.x, pasteLocation.y);
                	}
                }
            }

            // The viewport maps screen point (50,50) into model coordinates, so without lanes the
            // paste lands near the visible top-left corner whatever the scroll position.
            CoordinateMapper ctx = editor.getViewport();
            return new Pnt2d(ctx.toModelX(origin.x), ctx.toModelY(origin.y));
        } else {
            return pasteLocation;
        }
    }
    
    // スイムレーンに依存する状態やパーティションが含まれていればtrue
    private boolean hasMovableSwimlaneContent( IUPresentation[] presentations ){
    
    	if( presentations == null ) return false;
    	
    	for( int i=0; i<presentations.length; i++ ){
    		UModelElement model = presentations[i].getModel();
    		if( model instanceof UStateVertex ||
    			model instanceof UPartition ){
    			if( !( presentations[i] instanceof SwimlaneElement ) ||
    				!( (SwimlaneElement)presentations[i] ).isSwimlaneIndependent() 	){
    				return true;
    			}
    		}
    	}
    	return false;
    	
    }

    /**
     * copyPresentationModels clones models and adds every copy to the document except
     * destroy-message terminations. Those are finished here once the message clones exist. Then
     * the diagram structure is rebuilt, vertices are relocated when an explicit location was
     * given, and swimlanes are adjusted.
     */
    private void attachPresentations(IUPresentation[] presentations
        , IUPresentation[] allPresentations) throws IllegalModelTypeException {
        List pastedMessagePresentations = new ArrayList();
        copyPresentationModels(presentations
            , pastedMessagePresentations, allPresentations);

        UDiagram diagram =
            AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
        // Wrapper used to register each termination presentation on the target diagram.
        SimpleDiagram sDgm = new SimpleDiagram(document, diagram);

        for (int i = 0; i < pastedMessagePresentations.size(); i++) {
            UPresentation mp =
                (UPresentation)pastedMessagePresentations.get(i);
            if (mp instanceof TerminationPresentation) {
                // The termination still points at the original message. pastedCopies swaps in that
                // message's clone, which exists only because the message presentation was copied
                // in the loop before.
                UMessage key = (UMessage)mp.getModel();
                UMessage value = (UMessage)pastedCopies.get(key);
                mp.setModel(value);
                document.addEntity(mp);
                sDgm.addPresentation(mp, value);
            }
        }

        // Runs after all presentations are in the document, because the DiagramCloner steps look
        // up counterparts in pastedCopies.
        updateDiagramAfterPaste(diagram, presentations);

        if (locationText != null) {
            // Reparenting by location is only done when a location string was given.
            this.adjustVertexLocations(diagram, presentations);
        }
        adjustSwimlanes(diagram, presentations);
    }
    
    /**
     * Only on activity diagrams, and only when every top-level lane presentation of the diagram is
     * among the copies. In that case, for a pasted leaf lane that is the top lane of the first
     * vertical or first horizontal lane, all remaining lane-dependent vertices of the diagram are
     * put into that lane, shifted past its header and pulled back inside its length.
     */
    private void adjustSwimlanes(
        UDiagram diagram, IUPresentation[] presentations) {
        if ( diagram instanceof UActivityDiagram) {
            UActivityDiagram activityDiagram = (UActivityDiagram)diagram;
            List topSwimlanes = SwimlaneUtils.presentationsOf(SwimlaneUtils.topPartitions(activityDiagram));
            // Fixed-size list view of the copies, used only for containment checks.
            List pTopSwimlanes = Arrays.asList(presentations);
            // トップレベルのスイムレーンが全てペースト対象に含まれる場合のみ
            if (!pTopSwimlanes.containsAll(topSwimlanes)) {
                return;
            }
            List vertList = SwimlaneUtils.verticalLanesSortedByX(
                (UActivityDiagram)diagram);
            List horzList = SwimlaneUtils.horizontalLanesSortedByY(
                (UActivityDiagram)diagram);
            ISwimlanePresentation rvs = null; //rightVertSwimlane
            ISwimlanePresentation lhs = null; //leftHorzSwimlane
            if (vertList != null && !vertList.isEmpty()) {
                // The first entry of each sorted list stands for that orientation. A null or empty
                // list leaves the reference null, and its flag below is then false.
                rvs = (ISwimlanePresentation)vertList.get(0);

            }
            if (horzList != null && !horzList.isEmpty()) {
                lhs = (ISwimlanePresentation)horzList.get(0);
            }

            for (int j = 0; j < presentations.length; j++) {
                IUPresentation sp = presentations[j];

                if (sp instanceof ISwimlanePresentation) {
                    ISwimlanePresentation swimlane
                        = (ISwimlanePresentation)sp;

                    boolean isRightVert = (rvs != null)
                        && (swimlane == SwimlaneUtils.getTopLane(rvs));
                    boolean isLeftHorz = (lhs != null)
                        && (swimlane == SwimlaneUtils.getTopLane(lhs));

                    // Only leaf partitions that are the top lane of one of the two chosen lanes
                    // are handled. Every other pasted lane is left as it is.
                    if (SwimlaneUtils.isLeaf(swimlane
                        .getPartition())
                        && (isRightVert || isLeftHorz)) {
                        SimplePartition simpleString = new SimplePartition(
                            document, swimlane.getPartition());

                        // The lane's length is the limit along the lane; content that ends beyond
                        // it is pulled back below.
                        double swSpan = swimlane.getLength();
                        double v_Xmax = 0.0;
                        double h_Ymax = 0.0;

                        // Every subvertex of the activity graph's top state is looked at through
                        // its first presentation, so each one needs at least one presentation.
                        List swimContents = ((UCompositeState)activityDiagram
                            .getActivityGraph().getTop()).getSubvertexes();

                        for (int i = 0; i < swimContents.size(); i++) {
                            UModelElement content = (UModelElement)
                                swimContents.get(i);
                            IUPresentation contentPresentation =
                                (IUPresentation)content.getPresentations().get(0);

                            // Vertices that are among the copies were already placed through the
                            // offset, so only existing diagram content is adopted and shifted.
                            if (!Arrays.asList(presentations)
                                .contains(contentPresentation)) {

                                if (contentPresentation.getDiagram()
                                instanceof UActivityDiagram
                                && contentPresentation
                                instanceof SwimlaneElement
                                && ((SwimlaneElement)contentPresentation)
                                .isSwimlaneIndependent()
                                ) {
                                    continue;//スイムレーンに依存しない要素は除く
                                }

                                simpleString.addContent(content);

                                IStateVertexPresentation contentPresen =
                                    (IStateVertexPresentation)content
                                    .getPresentations().get(0);

                                // A horizontal lane shifts the content right by the lane's x plus
                                // its thickness, less the frame's x when a frame exists. Example:
                                // lane x 40, thickness 100, frame x 10 give a move of 130.
                                if (swimlane.isHorizontal()) {
                                    double pVecx =
                                        (swimlane.getLocation().x
                                        + SwimlaneUtils
                                        .laneThickness((UActivityDiagram)diagram
                                        , swimlane));
                                    IFramePresentation f =
                                        SimpleDiagram
                                        .getFramePresentation(diagram);
                                    if (f == null) {
                                        contentPresen.move(
                                            new Vec2d(pVecx, 0));
                                    } else {
                                        pVecx =
                                            (pVecx - f.getLocation().x);
                                        contentPresen.move(
                                            new Vec2d(pVecx, 0));
                                    }
                                }
                                // A vertical lane does the same along y, using the lane's y, its
                                // thickness and the frame's y.
                                if (!swimlane.isHorizontal()) {
                                    double pVecy =
                                        (swimlane.getLocation().y
                                        + SwimlaneUtils
                                        .laneThickness((UActivityDiagram)diagram
                                        , swimlane));
                                    IFramePresentation f =
                                        SimpleDiagram
                                        .getFramePresentation(diagram);
                                    if (f == null) {
                                        contentPresen.move(
                                            new Vec2d(0, pVecy));
                                    } else {
                                        pVecy =
                                            (pVecy - f.getLocation().y);
                                        contentPresen.move(
                                            new Vec2d(0, pVecy));
                                    }
                                }

                                //swimlaneサイズ設定のためのループ
                                Pnt2d location =
                                    contentPresen.getLocation();

                                // Far edges of the content after the shift. They feed the span
                                // maximums and the overflow checks.
                                double contentx = location.x
                                    + contentPresen.getWidth();
                                double contenty = location.y
                                    + contentPresen.getHeight();
                                if (swimlane.isHorizontal()) {
                                    if (contenty > h_Ymax) {
                                        h_Ymax = contenty;
                                    }
                                    // In a horizontal lane, content that ends past the lane length
                                    // is pulled left by the overflow plus the name block height.
                                    // Example: right edge 900, length 800 and name block 30 give a
                                    // move of -130.
                                    if (contentx > swSpan) {
                                        // スイムレーン領域外に配置されている
                                    	// コンテントをX方向に移動する。
                                    	double X =
                                            contentx - swSpan + swimlane.getMyNameBlockHeight();
                                    	contentPresen.move(new Vec2d(0-X, 0.0));
                                    }
                                } else {
                                    if (contentx > v_Xmax) {
                                        v_Xmax = contentx;
                                    }
                                    // The vertical lane counterpart pulls the content up by its
                                    // overflow below the lane length plus the name block height.
                                    if (contenty > swSpan) {
                                        // スイムレーン領域外に配置されている
                                        // コンテントをY方向に移動する。
                                    	double Y =
                                            contenty -swSpan + swimlane.getMyNameBlockHeight();
                                        contentPresen.move(new Vec2d(0.0, 0-Y));
                                    }
                                }
                                // Raises the lane's depth until it is greater than the content's
                                // depth; a lane whose depth is already greater is left unchanged.
                                if (swimlane.getDepth()
                                    <= contentPresen.getDepth()) {
                                    swimlane.setDepth(
                                        contentPresen.getDepth() + 1);
                                }

                            }
                        }
                        // The largest content extent across the lane becomes its new span when it
                        // is bigger than the current one.
                        resizeSwimlane(swimlane, v_Xmax, h_Ymax);
                    }
                }
            }//for j
        }
    }
    /**
     * Grows the span only when the content extent is larger; otherwise the current span is written
     * back unchanged. The lane is then placed at the negative name block height on its cross axis.
     * Example: a name block of 30 puts a horizontal lane at x = -30, with its y kept.
     */
    private void resizeSwimlane(ISwimlanePresentation swimlane
    		, double v_Xmax, double h_Ymax) {
        if (swimlane.isHorizontal()) {
            if (h_Ymax > swimlane.getSpan()) {
                swimlane.setSpan(h_Ymax);
            } else {
                swimlane.setSpan(swimlane.getSpan());
            }
            swimlane.setLocation(
                new Pnt2d(
                0.0 - swimlane.getMyNameBlockHeight()
                , swimlane.getLocation().y));
        } else {
            if (v_Xmax > swimlane.getSpan()) {
                swimlane.setSpan(v_Xmax);
            } else {
                swimlane.setSpan(swimlane.getSpan());
            }
            swimlane.setLocation(
                new Pnt2d(
                swimlane.getLocation().x
                , 0.0 - swimlane.getMyNameBlockHeight()));
        }
    }

    /**
     * Does nothing on interaction diagrams and mind maps. State charts, and activity diagrams with
     * them (the nested instanceof shows that they are a subtype), move pasted top-level vertices
     * into the composite state at pasteLocation and, on activities, into the lanes there. Other
     * diagrams reparent unowned copies into the rectangle under pasteLocation.
     */
    private void adjustVertexLocations(UDiagram diagram
        , IUPresentation[] presentations) {
        List presentationsList = Arrays.asList(presentations);
        List swimlanePresentationsList = null;
        ISwimlanePresentation vs = null; //vertSwimlane
        ISwimlanePresentation hs = null; //horzSwimlane

        if (!(diagram instanceof UInteractionDiagram)) {

            if (diagram instanceof UStateChartDiagram) {
                // The composite state at the paste point becomes the new container for pasted
                // vertices that currently sit directly under the machine's top state.
                UCompositeState compState =
                    EntityStoreBase.findCompositeStateAt((UStateChartDiagram)diagram, presentationsList, pasteLocation);
                for (JomtPresentation jp : (List<JomtPresentation>)presentationsList) {
                    if (jp instanceof StateVertexPresentation) {
                        UStateVertex sv =
                            (UStateVertex)jp.getModel();
                        // Only vertices whose container is the top state are moved, and only when
                        // the target is a different composite state.
                        if (sv.getContainer()
                            == (UCompositeState)((UStateChartDiagram)diagram)
                            .getStateMachine().getTop() && compState
                        != (UCompositeState)((UStateChartDiagram)diagram)
                            .getStateMachine().getTop()) {
                                EntityStoreBase.changeContainer(document, compState, sv);
                        }
                        if (diagram instanceof UActivityDiagram) {
                            // Lane-dependent vertices only. The lanes at pasteLocation are looked
                            // up again for each vertex.
                            if (!(jp instanceof SwimlaneElement)
            					|| !((SwimlaneElement)jp).isSwimlaneIndependent()) {
                            	vs = SwimlaneUtils.verticalLaneAt((UActivityDiagram)diagram, pasteLocation);
                            	hs = SwimlaneUtils.horizontalLaneAt((UActivityDiagram)diagram, pasteLocation);
                            	boolean nearV_Top = false;
                            	boolean nearH_Top = false;

                            	UPartition after_model = null;
                            	UPartition before_model =
                                SwimlaneUtils.verticalPartitionContaining((UActivityDiagram)diagram, sv);
                            	// The vertical partition is reassigned only when the vertex has
                            	// none, or when its partition's presentation was not pasted along
                            	// with it.
                            	if (before_model == null
                                || !presentationsList
                                .contains(before_model.getPresentations().get(0)))
                                {
                                	ISwimlanePresentation after = null;
                                	if (vs != null) {
                                    	after = SwimlaneUtils.getTopLane(vs);
                                    	after.getPartition();
                                    	swimlanePresentationsList =
                                        SwimlaneUtils.
                                        verticalLanesSortedByX((UActivityDiagram)diagram);
                                    	ISwimlanePresentation first = (ISwimlanePresentation)swimlanePresentationsList.get(0);
                                    	after_model = after.getPartition();

                                    	// A nudge happens only when the target lane is the first
                                    	// in x order. A paste point inside the header strip moves
                                    	// the vertex out of it. Example: minY 0, name block 25 and
                                    	// paste y 10 move the vertex down by 15.
                                    	if (first == after) {
                                        	if (pasteLocation.x < (after
                                            .getMinX() + after.getNameBlockHeight())) {
                                            	jp.move(new Vec2d(after.getMinX() - pasteLocation.x, 0));
                                            	nearV_Top = true;
                                        	}
                                        	if (pasteLocation.y < (after.getMinY()+ after.getNameBlockHeight())) {
                                            	jp.move(new Vec2d(0, after.getMinY() + after.getNameBlockHeight() - pasteLocation.y));
                                            	nearH_Top = true;
                                            }
                                        }

                                        // Moves the vertex from the old vertical partition to the
                                        // lane's partition. The null arguments leave the
                                        // horizontal side unchanged.
                                        EntityStoreBase.changePartitions(
                                            document, presentationsList
                                            , before_model, null
                                            , after_model, null, sv, null);
                                        after.resize();
                                        }
                                    }
                            	// Horizontal counterpart, checked against the last lane in y
                            	// order. nearV_Top and nearH_Top stop a second shift along an axis
                            	// that the vertical step already adjusted.
                            	UPartition before =
                                SwimlaneUtils.horizontalPartitionContaining((UActivityDiagram)diagram, sv);
                            	if (before == null
                                || !presentationsList
                                .contains(before.getPresentations().get(0)))
                                {
                                	ISwimlanePresentation after = null;
                                	if (hs != null) {
                                    	after = SwimlaneUtils.getTopLane(hs);
                                    	after.getPartition();
                                    	swimlanePresentationsList =
                                        SwimlaneUtils
                                        .horizontalLanesSortedByY((UActivityDiagram)diagram);
                                    	ISwimlanePresentation last = (ISwimlanePresentation)swimlanePresentationsList
                                    	.get(swimlanePresentationsList.size() - 1);
                                    	after_model = after.getPartition();
                                    	if (last == after) {
                                        	if (
                                            pasteLocation.y < (after.getMinY() + after.getNameBlockHeight())
                                            && !nearH_Top) {
                                            	jp.move(
                                                new Vec2d(0
                                                , after.getMinY()
                                                - pasteLocation.y));
                                        	}
                                        	if (
                                            pasteLocation.x < (after.getMinX() + after.getNameBlockHeight())
                                            && !nearV_Top) {
                                            	jp.move(new Vec2d(after.getMinX()
                                                + after.getNameBlockHeight() - pasteLocation.x, 0));
                                            	}
                                        	}

                                        // Moves the vertex from the old horizontal partition to
                                        // the lane's partition. The null arguments leave the
                                        // vertical side unchanged.
                                        EntityStoreBase.changePartitions(
                                            document, presentationsList
                                            , null
                                            , before
                                            , null, after_model, sv, null);
                                        after.resize();
                                        }
                                    }
                                // Lanes are readjusted once per handled vertex, after both
                                // partition changes.
                                SwimlaneUtils.adjustDiagramLanes(diagram);
                                }
                            }
                    }
                }
            } else if (!(diagram instanceof UMindMapDiagram)) {
                {
                    // find the best location
                    IRectPresentation rectPres = PresentationUtil.findPresentationAtPoint(
                        diagram, presentationsList, pasteLocation);
                    // When no rectangle lies at the paste point, nothing is reparented.
                    if (rectPres != null) {
                        for (JomtPresentation purePresentation : (List<JomtPresentation>)presentationsList) {
                            // Only copies without a container that accept the rectangle as a legal
                            // parent get their namespace moved into it.
                            if (purePresentation.getContainer() == null
                                && purePresentation.isLegalParent(rectPres)) {
                                PresentationUtil.updateNamespaceOnMove(
                                    document, diagram, null,
                                    rectPres, purePresentation,
                                    pasteLocation);
                            }
                        }
                        // A label that receives children is resized afterwards.
                        if (rectPres instanceof LabelPresentation) {
                            ((LabelPresentation)rectPres).resize();
                        }
                    }
                }
            }
        }
    }

    /**
     * we must copy presentation models before attaching presentation to
     * document
     */
    private void copyPresentationModels(IUPresentation[] presentations
        , List pastedMessagePresentations , IUPresentation[] allPresentations)
        throws IllegalModelTypeException {
        // Destroy-message terminations are set aside for attachPresentations. Every other copy
        // gets its model cloned if needed and is then registered in the document and on the
        // diagram.
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        UDiagram diagram = editor.getDiagram2();
        SimpleDiagram sDgm = new SimpleDiagram(document, diagram);


        for (int i = 0; i < presentations.length; i++) {
            IUPresentation srcPresentation = presentations[i];
            // A termination presentation's model is cast to UMessage, so it must be a message.
            if (srcPresentation instanceof TerminationPresentation
                && ((UMessage)srcPresentation.getModel())
                .isDestroyMsg()) {
                pastedMessagePresentations.add(srcPresentation);
            } else {
                copyModelIfNeeded(diagram, srcPresentation);
                document.addEntity(srcPresentation);
                sDgm.addPresentation(srcPresentation
                    , srcPresentation.getModel());
            }
        }
        // Needs pastedCopies to be complete, so it runs after the loop.
        restoreActionStateNotes(presentations);
        
        //スイムレーンのモデルを複製
        if( diagram instanceof UActivityDiagram ){
        	DiagramCloner cloner = DiagramCloner.getInstance();
        	// Activity diagrams duplicate the partition models of pasted lanes and record them in
        	// pastedCopies.
        	cloner.copySwimlanes( presentations, (UActivityDiagram)diagram, pastedCopies, document, true );
        }

        if (MindMapUtil.isMindMap(diagram)) {
            attachMindMapTopics(presentations, editor, allPresentations);
            CollectionUtils.assignMindMapDepths((UMindMapDiagram)diagram);
        }
    }

    /**
     * The parent for pasted topics is the last topic in the diagram's existing presentations, or
     * the root when there is none. Root-level copies become its children, their sides are
     * assigned, and edges are created or reattached. Every pasted topic is then resized and the
     * diagram is laid out.
     */
    private void attachMindMapTopics(IUPresentation[] presentations
        , DiagramEditorView editor, IUPresentation[] allPresentations) {
        UDiagram diagram = editor.getDiagram2();
        if (!MindMapUtil.isMindMap(diagram)) {
            return;
        }
        SimpleDiagram sDgm = (SimpleDiagram)SimpleUmlUtil
            .getSimpleUml(diagram);
        IMMTopicPresentation mainTopic =
            ((UMindMapDiagram)diagram).getRoot();
        IMMTopicPresentation parentForCopiedTopics = mainTopic;
        // The loop keeps overwriting the choice, so the last existing topic in array order becomes
        // the parent.
        for (int i = 0; i < allPresentations.length; i++) {
            if (allPresentations[i] instanceof IMMTopicPresentation) {
                parentForCopiedTopics
                    = (IMMTopicPresentation)allPresentations[i];
            }
        }
        for (int i = 0; i < presentations.length; i++) {

            if (presentations[i] instanceof IMMTopicPresentation) {
                IMMTopicPresentation copyPres =
                    (IMMTopicPresentation)presentations[i];
                // A copied centre topic cannot stay in the centre, so it is placed on the right.
                if (copyPres.getPosition().equals("center")) {
                    copyPres.setPosition("right");
                }
                copyPres.setFixHorizontalPosition(false);
                if (copyPres.getParent() == null) {
                    parentForCopiedTopics.addChildren(copyPres);
                    copyPres.setParent(parentForCopiedTopics);
                    if (parentForCopiedTopics.isRoot()) {
                        // The count is taken after the new child is added. Under left-and-right
                        // growth an even total puts the copy on the left. Example: a fourth child
                        // goes left and a fifth goes right.
                        int allSize = parentForCopiedTopics.getAllChildrenTopicNumber();
                        String growthDirection = MMTopicUtil.getGrowthDirection(mainTopic);
                        if (allSize % 2 == 0 && growthDirection.equals("left_and_right")) {
                            copyPres.setPosition("left");

                        } else {
                            copyPres.setPosition("right");

                        }
                    } else {
                        copyPres.setPosition(parentForCopiedTopics.getPosition());
                    }
                    // Every descendant takes the copy's side, so the whole subtree lies on one
                    // side.
                    for (IMMTopicPresentation child : (List<IMMTopicPresentation>)copyPres.getAllChildren()) {
                        child.setPosition(copyPres.getPosition());
                    }
                    if (copyPres.getEdge() == null) {
                        try {
                            IMMEdgePresentation pres = new MMEdgePresentation();
                            sDgm.addPresentation(pres, null);
                            pres.setParentTopic(parentForCopiedTopics);
                            document.addEntity(pres);
                            copyPres.setEdge(pres);
                        } catch (IllegalModelTypeException e) {
                            // If creating the edge fails, the trace is printed and the topic stays
                            // without an edge.
                            e.printStackTrace();
                        }
                    }
                }

            } else if (presentations[i] instanceof IMMEdgePresentation) {
                // Pasted edges that have no parent topic are attached to the chosen parent. Their
                // line color is reset when that parent is not the root and color inheritance is
                // enabled.
                IMMEdgePresentation edgePres =
                    (IMMEdgePresentation)presentations[i];
                if (edgePres.getParentTopic() == null) {
                    edgePres.setDiagram(diagram);
                    edgePres.setParentTopic(parentForCopiedTopics);
                    if (parentForCopiedTopics != mainTopic && ArrowStyleUtil.getBooleanStyle(diagram, "line.color.inheritance")) {
                        ArrowStyleUtil.resetLineColor(edgePres);
                    }
                }
            }
        }
        for (int i = 0; i < presentations.length; i++) {
            if (presentations[i] instanceof IMMTopicPresentation) {
                IMMTopicPresentation topic = (IMMTopicPresentation)
                    presentations[i];
                topic.setDiagram(diagram);
                // Auto-resizing topics start a layout for their own side. The others are marked
                // changed and resized with automatic height.
                if (topic.getAutoResize()) {
                    topic.resize();
                    ((UMindMapDiagram)diagram).
                        startLayout(topic.getPosition());
                } else {
                    topic.setChanged();
                    topic.resizeWithAutoHeight();
                }
            }
        }
        ((UMindMapDiagram)diagram).startLayout();
    }

    /**
     * Note anchors and text presentations keep their current model. Every other presentation goes
     * through copyModel.
     */
    private void copyModelIfNeeded(UDiagram diagram
        , IUPresentation srcPresentation) throws IllegalModelTypeException {
        if (!(srcPresentation instanceof NoteAnchorPresentation)
            && !(srcPresentation instanceof TextPresentation)) {
            this.copyModel(diagram, srcPresentation);

        }
    }

    /**
     * Returns the non-null models in array order. Duplicates are kept.
     */
    public List getModels(IUPresentation[] presentations) {
        List models = new ArrayList();
        for (int i = 0; i < presentations.length; i++) {
            UModelElement model = presentations[i].getModel();
            if (model != null) {
                models.add(model);
            }
        }
        return models;
    }

    /**
     * State charts, and activity diagrams with them, drop presentations that cannot be pasted.
     * Sequence diagrams drop activations that have no message among the copies. Any other diagram
     * gets the same array back.
     */
    public IUPresentation[] filterPresentations(UDiagram diagram
        , IUPresentation[] presentations) {
        if (diagram instanceof UStateChartDiagram) {
            return this.filterStateChartPresentations(diagram, presentations);
        } else if (diagram instanceof USequenceDiagram) {
            return this.filterSequencePresentations(diagram, presentations);
        }

        return presentations;
    }

    private IUPresentation[] filterSequencePresentations(UDiagram diagram
        , IUPresentation[] presentations) {
        // Works on a copy of the list, so the input array stays intact.
        List presentationList = new ArrayList(Arrays.asList(presentations));
        List models = this.getModels(presentations);
        List independent = new ArrayList();
        this.collectIsolatedActivations(presentationList, models, independent);
        for (int i = 0; i < independent.size(); i++) {
            presentationList.remove(independent.get(i));
        }
        // toArray into UPresentation[] requires every kept element to be a UPresentation at
        // runtime.
        return (UPresentation[])presentationList.toArray(new UPresentation[0]);
    }

    /**
     * An activation is kept when any of its incoming or outgoing messages is among the pasted
     * models. Otherwise it is isolated and recorded, and the caller removes it after this loop so
     * the list is not changed while it is being walked.
     */
    private void collectIsolatedActivations(List presentationList
        , List models, List independent) {
        for (int i = 0; i < presentationList.size(); i++) {
            UPresentation up = (UPresentation)presentationList.get(i);
            if (up instanceof ActivationPresentation) {
                ActivationPresentation activationPresentation =
                    (ActivationPresentation)up;

                boolean hasLinks = false;
                // hasLinks is passed through both checks, so once it is true it stays true.
                hasLinks = this.hasIncomeMessageIn(models
                    , activationPresentation, hasLinks);
                hasLinks = this.hasOutMessageIn(models
                    , activationPresentation, hasLinks);
                if (!hasLinks) {
                    independent.add(up);
                    activationPresentation.isolate();
                }
            }
        }
    }

    /**
     * Returns true at the first outgoing message whose model is in the list; otherwise isLinked
     * comes back unchanged.
     */
    private boolean hasOutMessageIn(List models
        , ActivationPresentation activationPresentation, boolean isLinked) {
        List outMessages = activationPresentation.getAllOutMessages();
        for (int j = 0; j < outMessages.size(); j++) {
            MessagePresentation current =
                (MessagePresentation)outMessages.get(j);
            UMessage m = (UMessage)current.getModel();
            if (models.contains(m)) {
                isLinked = true;
                break;
            }
        }
        return isLinked;
    }

    /**
     * Same check for incoming messages: true at the first match, otherwise isLinked unchanged.
     */
    private boolean hasIncomeMessageIn(List models
        , ActivationPresentation activationPresentation
        , boolean isLinked) {
        List incomeMessages = activationPresentation.getAllIncomeMessages();
        for (int j = 0; j < incomeMessages.size(); j++) {
            MessagePresentation current =
                (MessagePresentation)incomeMessages.get(j);
            UMessage m = (UMessage)current.getModel();
            if (models.contains(m)) {
                isLinked = true;
                break;
            }
        }
        return isLinked;
    }

    /**
     * Collects the pseudostates, stubs, submachine states and swimlanes that cannot be pasted,
     * removes them, then removes connectors left with a missing end. The order of the input is
     * kept in the result.
     */
    public UPresentation[] filterStateChartPresentations(UDiagram diagram
        , IUPresentation[] presentations) {

        ArrayList dangling = new ArrayList();
        List presentationList = new ArrayList(Arrays.asList(presentations));
        List models = this.getModels(presentations);

        if (diagram instanceof UStateChartDiagram) {
            collectStateChartPseudostates(diagram, presentations, dangling
                , models);
        }

        // remove those presentations that are dangling from the list
        this.removeDanglingPresentations(presentations, dangling
            , presentationList, models);
        UPresentation[] filteredPresentations =
            new UPresentation[presentationList.size()];
        for (int i = 0; i < presentationList.size(); i++) {
            filteredPresentations[i] =
                (UPresentation)presentationList.get(i);
        }

        return filteredPresentations;
    }

    /**
     * The dangling presentations and their models are removed first, so the second pass treats
     * them as absent. Example: a transition from a rejected second initial state to a pasted state
     * is dropped too, because its source is no longer in the models.
     */
    private void removeDanglingPresentations(IUPresentation[] presentations
        , List dangling, List presentationList
        , List models) {
        for (int i = 0; i < dangling.size(); i++) {
            IUPresentation presentation = (UPresentation)dangling.get(i);
            UModelElement model = presentation.getModel();
            presentationList.remove(presentation);
            models.remove(model);
        }

        // Walks the original array. A presentation already removed may be visited again, and
        // removing a missing element from a list changes nothing.
        for (int i = 0; i < presentations.length; i++) {
            IUPresentation current = presentations[i];

            if (current.getModel() instanceof UTransition) {
                UTransition trans = (UTransition)current.getModel();
                UStateVertex source = trans.getSource();
                UStateVertex target = trans.getTarget();

                // A transition is kept only when both its source and target are pasted. Otherwise
                // it is removed, its note anchors are detached, and it is isolated.
                if (!models.contains(source) || !models.contains(target)) {
                    presentationList.remove(current);
                    this.detachNoteAnchors(presentationList, current);

                    /*
                     * 選択範囲にsourceが含まれていなくても、targetが含まれる場合
                     * Paste時に中途半端な線が残ってしまうので、閉じる
                     */
                    current.isolate();
                }
            } else if (current.getModel() instanceof UDependency) {
                UDependency dep = (UDependency)current.getModel();
                // Only the first client and the first supplier of a dependency are checked.
                UModelElement task =
                    (UModelElement)dep.getClient().get(0);
                UModelElement notify =
                    (UModelElement)dep.getSupplier().get(0);

                if (!models.contains(task) || !models.contains(notify)) {
                    presentationList.remove(current);
                    this.detachNoteAnchors(presentationList, current);
                    current.isolate();
                }
            } else if (current instanceof INoteAnchorPresentation) {
                INoteAnchorPresentation anchor =
                    (INoteAnchorPresentation)current;
                // A note anchor stays only when the models of both its ends are among the copies.
                IUPresentation server0 = anchor.getServer(0);
                IUPresentation server1 = anchor.getServer(1);
                if (!models.contains(server0.getModel())
                    || !models.contains(server1.getModel())) {
                    presentationList.remove(current);
                    current.isolate();
                }
            }
        }
    }

    /**
     * Works in two passes, collecting the anchors before removing them from current, so current's
     * client list is not changed while it is being walked. Each anchor is also removed from its
     * note and from the paste list.
     */
    private void detachNoteAnchors(List presentationList
        , IUPresentation current) {
        List clients = current.getClients();
        List removedAnchors = new ArrayList();
        for (int i = 0; i < clients.size(); i++) {
            IUPresentation client = (IUPresentation)clients.get(i);
            if (client instanceof INoteAnchorPresentation) {
                INotePresentation note =
                    (INotePresentation)((INoteAnchorPresentation)client)
                    .getNotePresentation();
                if (note != null) {
                    note.removeClient(client);
                }
                presentationList.remove(client);
                removedAnchors.add(client);
            }
        }
        for (int i = 0; i < removedAnchors.size(); i++) {
            current.removeClient(
                (IUPresentation)removedAnchors.get(i));
        }
    }

    /**
     * Matches by element id rather than by object, and returns the first presentation whose model
     * has the same id, or null.
     */
    private IUPresentation findPresentationById(
        UModelElement model
        , IUPresentation[] presentations) {
        for (int j = 0; j < presentations.length; j++) {
            IUPresentation p = presentations[j];
            UModelElement model2 = p.getModel();
            if (model2 != null && model2.getId().equals(model.getId())) {
                return p;
            }
        }
        return null;
    }

    // ステートチャート図にペーストできない要素を dangleList に集める
    private void collectStateChartPseudostates(UDiagram diagram
        , IUPresentation[] presentations, List dangleList
        , List modelList) {

        // ペースト結果を通知するフラグ(ステートチャートのみ有効)
        boolean badInitialStates = false;
        boolean badHistoryStates = false;
        boolean badStubStates= false;
        boolean badSubmachineState = false;
        boolean badSwimlane = false;

        // Count the initial and history pseudostates whose container is not pasted. Example: three
        // such initial states give a count of 3, and the second and third are rejected when the
        // single-initial-state preference is on.
        int iniCount = 0;
        int histCount = 0;

        ISwimlanePresentation vs = null; //vertSwimlane
        ISwimlanePresentation hs = null; //horzSwimLane
        List vertList = new ArrayList();
        List horzList = new ArrayList();
        List vertListContent = new ArrayList();
        List horzListContent = new ArrayList();

        UCompositeState compState = null;
        List presentationList = Arrays.asList(presentations);
        // Without location text the copies are checked against the machine's top state; with it,
        // against the composite state at pasteLocation.
        if (locationText == null) {
            compState =
            (UCompositeState)((UStateChartDiagram)diagram)
            .getStateMachine().getTop();
        } else {
            compState =
                EntityStoreBase.findCompositeStateAt((UStateChartDiagram)diagram
                , presentationList, pasteLocation);
        }

        SimpleCompositeState simpleTop = new SimpleCompositeState(
            document, compState);

        for (int k = 0; k < presentations.length; k++) {
            if (presentations[k].getModel() instanceof UPseudostate) {
                UPseudostate pseudostate = (UPseudostate)presentations[k]
                    .getModel();
                UPseudostateKind kind = pseudostate.getKind();

                // A pseudostate whose container is pasted along with it is always kept.
                if (!modelList.contains(pseudostate.getContainer())) {

                    // Short-circuiting means the counter only goes up for initial states. It goes
                    // up before the preference is read, so it counts every top-level initial
                    // state.
                    if (kind.equals(UPseudostateKind.INITIAL)
                        && ++iniCount > 1
                        && !dangleList.contains(presentations[k])
                        && AppContext.viewPreferences
                        .getBooleanWithDefault(
                        "basic.there_is_only_one_initalstate_in_an_activitydiagram")
                        ) {
                        dangleList.add(presentations[k]);
                    }
                    if ((kind.equals(UPseudostateKind.DEEP_HISTORY)
                        || kind.equals(UPseudostateKind.SHALLOW_HISTORY))
                        && ++histCount > 1
                        && !dangleList.contains(presentations[k])) {
                        dangleList.add(presentations[k]);
                    }

                    // An initial state is also rejected when the target already has one and
                    // isInitialStateAllowed returns true. On process diagrams its first client and
                    // all of that client's servers are rejected with it.
                    if (kind.equals(UPseudostateKind.INITIAL)
                        && simpleTop.hasInitialState(compState)
                        && this.isInitialStateAllowed(simpleTop,
                        pseudostate)
                        &&  AppContext.viewPreferences
                        .getBooleanWithDefault(
                        "basic.there_is_only_one_initalstate_in_an_activitydiagram")
                        ) {

                        if (!dangleList.contains(presentations[k])) {
                            dangleList.add(presentations[k]);
                            if (AtlieTags.isProcessDiagram(diagram)) {
                                IUPresentation client =
                                    (IUPresentation)presentations[k]
                                    .getClients().get(0);
                                if (!dangleList.contains(client)) {
                                    dangleList.add(client);
                                }
                                List servers = client.getServers();
                                for (int i = 0; i < servers.size(); i++) {
                                    if (!dangleList.contains(servers.get(i))) {
                                        dangleList.add(servers.get(i));
                                    }
                                }
                            }
                        }
                        badInitialStates = true;
                    } else if ((kind
                        .equals(UPseudostateKind.DEEP_HISTORY)
                        || kind.equals(UPseudostateKind.SHALLOW_HISTORY))
                        && simpleTop.hasHistory(compState)
                        && this.isInitialStateAllowed(simpleTop,
                        pseudostate)
                        ) {
                        if (!dangleList.contains(
                        presentations[k])) {
                            dangleList.add(presentations[k]);
                        }
                        badHistoryStates = true;
                    }

                } //ifpsudo
            } else if (presentations[k].getModel() instanceof UStubState) {
                // A stub is rejected when its submachine state is not pasted, or when that state's
                // submachine is drawn on this diagram.
                if (!this.isStubStateValid(modelList,
                (UStubState)presentations[k].getModel(),
                diagram)) {
                    dangleList.add(presentations[k]);
                    badStubStates = true;
                }
            } else if (presentations[k].getModel()
                instanceof USubmachineState) {
                USubmachineState submachineState =
                    (USubmachineState)presentations[k]
                    .getModel();
                UStateMachine stateMachine2
                    = submachineState.getSubmachine();
                // A submachine state whose submachine is drawn on this same diagram is rejected.
                if ((stateMachine2 != null)
                    && (stateMachine2.getDiagram() == diagram)) {
                    dangleList.add(presentations[k]);
                    badSubmachineState = true;
                }
            } else {
                // Swimlanes are gathered by orientation together with the presentations of their
                // contents. hs and vs record a pasted lane whose partition is the first top-level
                // partition of the target diagram.
                if (presentations[k] instanceof ISwimlanePresentation) {
                    ISwimlanePresentation iswimlane =
                        (ISwimlanePresentation)presentations[k];
                    UPartition p2 =
                        (UPartition)iswimlane.getModel();
                    if (iswimlane.isHorizontal()) {
                            horzList.add(iswimlane);
                            if (p2.getSuperPartition() == null
                            && p2 == SwimlaneUtils.firstHorizontalPartition((UActivityDiagram)diagram)
                            ) {
                                hs = iswimlane;
                            }

                        List contents = p2.getContents();

                        int childrenNumber = contents.size();
                        for (int n = 0; n < childrenNumber; n++) {
                            UStateVertex smv =
                                (UStateVertex)contents.get(n);
                            IUPresentation pres =
                               findPresentationById(smv, presentations);
                            if (pres != null && !horzListContent.contains(pres)) {
                                horzListContent.add(pres);
                            }
                        }

                    } else if (!iswimlane.isHorizontal()) {
                        vertList.add(iswimlane);
                        if (p2.getSuperPartition() == null
                        && p2 == SwimlaneUtils.firstVerticalPartition((UActivityDiagram)diagram)
                        ) {
                            vs = iswimlane;
                        }

                        List contents = p2.getContents();

                        int childrenNumber = contents.size();
                        for (int n = 0; n < childrenNumber; n++) {
                            UStateVertex smv =
                                (UStateVertex)contents.get(n);
                            IUPresentation pres =
                                findPresentationById(smv, presentations);
                            if (pres != null && !vertListContent.contains(pres)) {
                                vertListContent.add(pres);
                            }

                        }
                    } //else if
                } //if(isw)
            } //else
        } // メインループ

        //アクティビティダイアグラムの内で少なくとも一つがコピーされようとしていて
        //もう片方が選択されていなかったら NG
        if (horzList.size() > 0 && vertList.size() > 0) {
            List dumyList = SwimlaneUtils
                .horizontalLanePresentations((UActivityDiagram)diagram);
            List dumyList2 = SwimlaneUtils
                .verticalLanePresentations((UActivityDiagram)diagram);
            if (dumyList.size() > 0 || dumyList2.size() > 0) {
                dangleList.addAll(horzList);
                dangleList.addAll(vertList);
                badSwimlane = true;
            }
        } else if (horzList.size() > 0) {
            List dumyList = SwimlaneUtils
                .horizontalLanePresentations((UActivityDiagram)diagram);
            if (dumyList.size() > 0) {
                dangleList.addAll(horzList);
                dangleList.addAll(horzListContent);
                badSwimlane = true;
            }
        } else if (vertList.size() > 0) {
            List dumyList = SwimlaneUtils
                .verticalLanePresentations((UActivityDiagram)diagram);
            if (dumyList.size() > 0) {
                dangleList.addAll(vertList);
                dangleList.addAll(vertListContent);
                badSwimlane = true;
            }
        }

        // hs and vs are rejected in every case.
        if (hs != null && !dangleList.contains(hs)
        && !dangleList.contains(hs)) {
            dangleList.add(hs);
        }
        if (vs != null && !dangleList.contains(vs)
        && !dangleList.contains(vs)) {
            dangleList.add(vs);
        }

        // Having more than one initial or history state also sets the report flags, even when
        // those states were not added to the list above.
        if (iniCount > 1 && AppContext.viewPreferences
            .getBooleanWithDefault(
            "basic.there_is_only_one_initalstate_in_an_activitydiagram")
            ) {
            badInitialStates = true;
        }

        if (histCount > 1) {
            badHistoryStates = true;
        }

        // The report is shown only while the command is enabled; rejection happens either way.
        if (isEnabled()) {
            DiagramCloner.getInstance().reportCopyForbidden(
                badInitialStates, badHistoryStates, badStubStates,
                badSubmachineState, badSwimlane);
        }
    }

    /**
     * The stub's container is cast to a submachine state. The stub is valid only if that state is
     * among the pasted models and its submachine is not drawn on the target diagram.
     */
    private boolean isStubStateValid(List modelList
        , UStubState stub, UDiagram diagram) {

        USubmachineState submachineState =
            (USubmachineState)stub.getContainer();
        if (!modelList.contains(submachineState)) {
            return false;
        }
        UStateMachine stateMachine =
            submachineState.getSubmachine();
        if ((stateMachine != null)
            && (stateMachine.getDiagram() == diagram)) {
            return false;
        }

        return true;
    }

    public boolean isInitialStateAllowed(SimpleCompositeState
        compositeState, UStateVertex source) {
        // if top level cannot paste more than one initial state
        // this compensates with the filtering in
        // collectStateChartPseudostates
        boolean _isAllowed = true;
        // Returns false only when the composite's initial state is this very vertex and the
        // clipboard holds exactly one item.
        if (compositeState.getInitialState() == source
            && clipboard.getContentCount() == 1
            ) {
            _isAllowed = false;
        }
        return _isAllowed;
    }

    /**
     * On activity and sequence diagrams nothing moves when an activity diagram has swimlanes among
     * the copies. Otherwise self messages, and fragments nested in an operand, are left to move
     * with their owners. State charts and the class family use their own rules; every other
     * diagram moves every copy.
     */
    public void moveAllPresentations(UDiagram diagram
        , IUPresentation[] presentations) {
        if ((diagram instanceof UActivityDiagram)
            || (diagram instanceof USequenceDiagram)) {
            if (this.containsNoSwimlanes(diagram, presentations)) {
                for (int i = 0; i < presentations.length; i++) {
                    if (presentations[i] instanceof IMessagePresentation) {
                        if (!((IMessagePresentation)presentations[i])
                            .isSelfMsgPresentation()) {
                            ((JomtPresentation)presentations[i])
                                .move(this.pasteOffset);
                        }
                    } else {
                        // Because && binds tighter than ||, a presentation moves when it is
                        // neither a combined fragment nor an interaction use, or when its fragment
                        // has no enclosing operand. The cast is reached only for those two kinds.
                        if (!(presentations[i] instanceof ICombinedFragmentPresentation)
                            && !(presentations[i] instanceof IInteractionUsePresentation)
                            || ((UInteractionFragment)presentations[i].getModel())
                               .getEnclosingOperand() == null) {
                            ((JomtPresentation)presentations[i])
                                    .move(this.pasteOffset);
                        }
                    }
                }
            }
        } else if (diagram instanceof UStateChartDiagram) {
            this.moveStateChartPresentations(presentations);
        } else {
            if (diagram.getDiagramType().equals("Class Diagram")
                || diagram.getDiagramType().equals("UseCase Diagram")
                || diagram.getDiagramType().equals("Component Diagram")
                || diagram.getDiagramType().equals("Deployment Diagram")
                || diagram.getDiagramType().equals("CompositeStructure Diagram")
                )
            {
                this.moveClassifiersFirst(presentations);
            } else {
                for (int i = 0; i < presentations.length; i++) {
                    if (presentations[i] instanceof JomtPresentation) {
                        JomtPresentation pres =
                            (JomtPresentation)
                            presentations[i];
                        pres.move(this.pasteOffset);
                        // ER subtype relationships also move their separate rectangle by the
                        // offset.
                        if (pres instanceof IERSubtypeRelationshipPresentation) {
                            IERSubtypeRelationshipPresentation rel =
                                (IERSubtypeRelationshipPresentation)pres;
                            rel.getRect().move(this.pasteOffset);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false only for an activity diagram that has a swimlane among the copies. The empty
     * branch just continues the scan.
     */
    private boolean containsNoSwimlanes(UDiagram diagram
        , IUPresentation[] presentations) {
        for (int i = 0; i < presentations.length; i++) {
            if (diagram instanceof USequenceDiagram
                || !(diagram instanceof UActivityDiagram)
                || !(presentations[i] instanceof ISwimlanePresentation)) {
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * A classifier-like copy whose container or first server is also pasted is not moved here.
     * When interfaces with partners are pasted together, only the first of the pair gets the
     * offset. Example: interface A with partner B, both pasted: A moves and is recorded, and B
     * then finds A and stays put.
     */
    private void moveClassifiersFirst(IUPresentation[] presentations) {
        List pFrames = new ArrayList(Arrays.asList(presentations));
        List copyList = new ArrayList();
        IUPresentation[] ordered_presentations
            = sortClassifiersFirst(presentations);
        for (int i = 0; i < ordered_presentations.length; i++) {
            IUPresentation presen = ordered_presentations[i];
            boolean _move = true;
            if ((presen instanceof ClassifierPresentation)
                || (presen instanceof PackagePresentation)
                || (presen instanceof InstancePresentation)
                || (presen instanceof PartPresentation)
                || (presen instanceof PortPresentation)
                || (presen instanceof IConnectorPresentation)) {

                JomtPresentation copyPres =
                    (JomtPresentation)presen;
                if (pFrames.contains(copyPres.getContainer())) {
                    _move = false;
                } else if (pFrames.contains(copyPres.getServer(0))) {
                    // 接続先も一緒にコピーされた場合には移動しない
                    _move = false;
                }

                // For interfaces, only the first presentation of a partner pair gets the offset.
                if (StereotypeUtils
                    .isInterfaceClassifier(copyPres.getModel())
                    && _move) {
                    IClassifierPresentation partnerPres =
                        (IClassifierPresentation)copyPres;
                    if (!partnerPres.getPartner().isEmpty()) {
                        for (int j = 0;
                        j < partnerPres.getPartner().size();j++) {
                            if (copyList.contains(
                            partnerPres.getPartner().get(j)
                            )) {
                                //もし片方が既にコピーされていれば移動しない
                                _move = false;
                                break;
                            }
                        }
                        if (_move) {
                            // Only interfaces that have partners are recorded. One without
                            // partners moves and is not added.
                            copyList.add(partnerPres);
                        }
                    }
                }
            }
            if (_move) {
                JomtPresentation pres
                    = (JomtPresentation)ordered_presentations[i];
                pres.move(this.pasteOffset);
            }
        }
    }

    // select IClassifier presentation first
    private IUPresentation[] sortClassifiersFirst(
        IUPresentation[] presentations) {
        // A stable split: classifier presentations first, then the rest, each group keeping its
        // original order.
        List ucs = new ArrayList();
        List other = new ArrayList();
        List result = new ArrayList();
        for (int i = 0; i < presentations.length; i++) {
            if ((presentations[i] instanceof IClassifierPresentation)) {
                ucs.add(presentations[i]);
            } else {
                other.add(presentations[i]);
            }
        }
        result.addAll(ucs);
        result.addAll(other);
        return (IUPresentation[])result.toArray(new IUPresentation[0]);
    }

    /**
     * Transitions move by the offset. Every other state chart presentation gets its location set
     * to location plus offset. Example: (10,20) with offset (100,5) becomes (110,25).
     */
    private void moveStateChartPresentations(IUPresentation[] presentations) {
        for (int i = 0; i < presentations.length; i++) {
            if (presentations[i] instanceof JomtPresentation) {
                if (presentations[i].getModel() instanceof UTransition) {
                    JomtPresentation pres =
                        (JomtPresentation)presentations[i];
                    pres.move(this.pasteOffset);
                } else {
                    Pnt2d location = ((JomtPresentation)presentations[i])
                        .getLocation();
                    ((JomtPresentation)presentations[i]).setLocation(new Pnt2d(
                        location.x + this.pasteOffset.x, location.y
                        + this.pasteOffset.y));
                }
            }
        }
    }

    /**
     * Skips presentations that have no model. When doCopyModel agrees, a dependency is copied
     * through copyDependency and anything else is cloned. The base dependency is then added, and
     * both directions of the pair are recorded in pastedCopies.
     */
    private void copyModel(UDiagram ownerDiagram
        , IUPresentation sPres) throws IllegalModelTypeException {
        if (sPres.getModel() == null) {
            return;
        }

        if (SimpleUmlUtil.doCopyModel(ownerDiagram, sPres)) {
            UModelElement copiedElement = null;
            if (sPres.getModel() instanceof UDependency) {
                copiedElement =
                    DiagramCloner.copyDependency((UDependency)sPres.getModel());
            } else {
                copiedElement = (UModelElement)sPres.getModel().clone();
            }
            createBaseDependency(copiedElement,
                sPres.getModel());
            pastedCopies.put(copiedElement, sPres.getModel());
            pastedCopies.put(sPres.getModel(), copiedElement);

            // The presentation is pointed at the owner that DiagramCloner resolves for the clone.
            // That element is added to the document only when the document does not already hold
            // it.
            UModelElement newOwner =
                DiagramCloner.getInstance().resolveCopyOwner(ownerDiagram,
                copiedElement);
            sPres.setModel(newOwner);
            if (!document.containsEntity(newOwner)) {
                document.addEntity(newOwner);
            }
        }
    }

    /**
     * For each joint transition, key is the presentation's current model and value is what
     * pastedCopies maps it to. The joint note found for value decides whether anything happens.
     * For each action port server, the dependencies, property expressions and note are rebuilt on
     * key, and the new note is placed at the old note's location plus the offset.
     */
    private void restoreActionStateNotes(IUPresentation[] presentations) {
        for (int i = 0; i < presentations.length; i++) {
            IUPresentation compositRep = presentations[i];
            if (AtlieTags.isJoint(compositRep.getModel())) {
                List ioPres = compositRep.getServers();
                UTransition key = (UTransition)compositRep.getModel();
                UTransition value = (UTransition)pastedCopies.get(key);
                UComment jointComment =
                    ActionUtil.findJointComment(value);
                if (jointComment != null) {
                    for (IUPresentation sourcePresentation : (List<IUPresentation>)ioPres) {
                        if (!(AtlieTags
                            .isActionPort(sourcePresentation.getModel()))) {
                            continue;
                        }
                        ActionUtil.linkDependencies(key
                            , (UActionState)sourcePresentation.getModel()
                            , true);
                        copyJointPropertyExpressions(value, key);
                        ActionUtil.addNoteForTransition(key
                            , (IActionStatePresentation)sourcePresentation);
                        INotePresentation sourceNotePresentation =
                            (INotePresentation)jointComment
                            .getPresentations().get(0);
                        INotePresentation targetNotePresentation =
                            (INotePresentation)ActionUtil.findJointComment(key)
                            .getPresentations().get(0);
                        targetNotePresentation.setLocation(
                            sourceNotePresentation.getLocation());
                        targetNotePresentation.move(
                            pasteOffset);
                    }
                }
            }
        }
    }

    /**
     * Pairs the dependencies by index, so both transitions must have them in the same count and
     * order. Each source dependency must carry the joint property expression tag, because its
     * value is read without a null check.
     */
    private void copyJointPropertyExpressions(UTransition sourceTransition,
        UTransition targetTransition) {
        List sourceDeps = sourceTransition.getClientDependencys();
        List targetDeps = targetTransition.getClientDependencys();
        for (int i = 0; i < sourceDeps.size(); i++) {
            UDependency sourceDep = (UDependency)sourceDeps.get(i);
            UDependency targetDep = (UDependency)targetDeps.get(i);
            String body = SimpleModelElement.getTaggedValue(sourceDep,
                "jude.atlie.joint_property_expression").getValue().getBody();
            SimpleDependency simple = new SimpleDependency(document, targetDep);
            simple.setTaggedValue("jude.atlie.joint_property_expression", body);
        }
    }

    /**
     * copyPres receives the cloned model and presentations the original. Process and activity
     * instances get a new dependency, tagged as base, to the classifier taken from the original,
     * and lose their reporter tag. Action ports get one to the original's tagged operation, if
     * there is one. Any other element is left alone.
     */
    private void createBaseDependency(UModelElement copyPres
        , UModelElement presentations) {
        if (AtlieTags.isProcessInstance(copyPres)) {
            UActionState subProcessActionState = (UActionState)copyPres;
            UClassifier classifier = PseudostateTransitions
                .getSupplierClassifier(presentations);
            SimpleDependency sd = new SimpleDependency(document);
            sd.createDependency(subProcessActionState, classifier);
            sd.setTaggedValue("jude.atlie.base", "true");
            SimpleModelElement source
                = new SimpleModelElement(document
                , copyPres);
            source.removeTaggedValue("jude.atlie.reporter");
        } else if (AtlieTags.isActivityInstance(copyPres)) {
            UActionState activityState =
                (UActionState)copyPres;
            UClassifier actionClassifier =
                PseudostateTransitions.getTaggedClassifier(presentations);
            SimpleDependency sdDependency = new SimpleDependency(document);
            sdDependency.createDependency(
                activityState, actionClassifier);
            sdDependency.setTaggedValue(
                "jude.atlie.base", "true");
            SimpleModelElement activityms
                = new SimpleModelElement(document
                , copyPres);
            activityms.removeTaggedValue("jude.atlie.reporter");
        } else if (AtlieTags.isActionPort(copyPres)) {
            UOperation operation = PseudostateTransitions.getTaggedOperation(
                (UActionState)presentations);
            if (operation != null) {
                SimpleDependency dependency = new SimpleDependency(document);
                dependency.createDependency(copyPres, operation);
                dependency.setTaggedValue("jude.atlie.base", "true");
            }
        }
    }

    /**
     * Chooses the DiagramCloner step by diagram kind: activity diagrams, other state charts (both
     * also copy dependency ends), collaboration, sequence, or instances for anything else. Then
     * note anchors are copied, model references are reset, reporter tags are dropped, and messages
     * are renumbered where the diagram has them.
     */
    public void updateDiagramAfterPaste(UDiagram ownerDiagram
        , IUPresentation[] presentations) {
        if (ownerDiagram instanceof UStateChartDiagram) {
            if (ownerDiagram instanceof UActivityDiagram) {
                DiagramCloner.getInstance().copyStructure(ownerDiagram
                , presentations, pastedCopies, document);
            } else {
                DiagramCloner.getInstance().copyStateMachineElements(
                    ownerDiagram, presentations, pastedCopies, document);
            }
            DiagramCloner.getInstance().copyDependencyEnds(presentations
                , pastedCopies, document);
        } else if (ownerDiagram instanceof UCollaborationDiagram) {
            DiagramCloner.getInstance().copyCollaborationElements(
                ownerDiagram, presentations, pastedCopies, document);
        } else if (ownerDiagram instanceof USequenceDiagram) {
            DiagramCloner.getInstance()
                .copyInteractionPresentations(
                    ownerDiagram, presentations, pastedCopies, document, true);
        } else {
            DiagramCloner.getInstance().copyInstances(ownerDiagram,
                presentations, pastedCopies, document);
        }
        // Note anchors are handled for every diagram kind, after the kind-specific copies, so both
        // ends already have their counterparts.
        DiagramCloner.getInstance().copyNoteAnchors(
            ownerDiagram, presentations, pastedCopies, document);
        DiagramCloner.resetModelReferences(presentations);
        this.removeReporterTags(presentations);
        for (int i = 0; i < presentations.length; i++) {
            // Each pasted note is annotated with the parent element of the target diagram's Simple
            // wrapper.
            if (presentations[i] instanceof NotePresentation) {
                SimpleComment simpleComment =
                    ((SimpleComment)SimpleUmlUtil
                    .getSimpleUml(((UComment)presentations[i].getModel())));
                simpleComment.addAnnotatedElement(
                    ((SimpleDiagram)SimpleUmlUtil.getSimpleUml(ownerDiagram))
                    .getParent());
            }
        }
        // Message numbers are recomputed after the paste, so pasted messages are numbered together
        // with the existing ones.
        if (ownerDiagram instanceof UCollaborationDiagram) {
            new SimpleCollaborationDiagram(document,
                ownerDiagram).setAllMessageIndex();
        } else if (ownerDiagram instanceof USequenceDiagram) {
            SequenceMessages
                .assignMessageIndexes(
                    (USequenceDiagram)ownerDiagram);
        }
    }

    /**
     * Removes the reporter tag from every pasted model that is an activity instance or a process
     * instance; presentations without a model are skipped.
     */
    private void removeReporterTags(IUPresentation[] presentations) {
        for (int i = 0; i < presentations.length; i++) {
            if (presentations[i].getModel() != null
                && (AtlieTags
                .isActivityInstance(presentations[i].getModel())
                || AtlieTags
                .isProcessInstance((presentations[i].getModel())))) {
                SimpleModelElement source
                    = new SimpleModelElement(document
                    , presentations[i].getModel());
                source.removeTaggedValue("jude.atlie.reporter");
            }
        }
    }

    /**
     * false only stops the report dialog in collectStateChartPseudostates; the paste and the
     * filtering still happen.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
