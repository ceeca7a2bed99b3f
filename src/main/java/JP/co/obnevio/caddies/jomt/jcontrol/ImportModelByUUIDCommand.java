/*
 * Merges a model tree loaded from elsewhere (entityRoot) into the current project's document,
 * pairing elements and presentations by id. execute drives a fixed sequence inside one document
 * transaction: prepareMerge aligns root, ER and dependency ids and builds id maps,
 * buildConflictMap groups comparison items by id, applyConflictTable pre-resolves items from
 * modify history and package versions, an optional merge dialog lets the user choose, then
 * applyHistory, mergeModel and finishMerge apply and commit the result. The id maps, packageIds,
 * conflictsById and the inherited nodes list are shared fields that each step reads after an
 * earlier step filled them, so the steps cannot be reordered. isIdsEmpty picks the id direction
 * throughout: when true, imported elements take the current ids; otherwise current elements take
 * the imported ids and each change is logged through ModifyHistoryManager.changeId.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.SaveFailedException;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModifyHistoryManager;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCaseImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackageImp;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystemImp;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import unnamed.AppContext;
import unnamed.AsyncTask;
import unnamed.CompareItem;
import unnamed.MessageView;
import unnamed.EasyMergeDialog;
import unnamed.EntityStore;
import unnamed.PresentationRef;
import unnamed.SameNameElementLink;
import unnamed.ElementUtil;
import unnamed.IconLoader;
import unnamed.ListCollector;
import unnamed.ResourceManager;
import unnamed.ElementKey;
import unnamed.MergeConflictDetector;
import unnamed.ConfigProperties;
import unnamed.ModelLinkItem;
import unnamed.PersistentDialog;
import unnamed.ProgressTracker;
import unnamed.ReferredFiles;
import unnamed.RelatedItem;

public class ImportModelByUUIDCommand extends ImportModelCommand {
    /**
     * Items that markResolved hid, selected and marked dirty; entries are only added here.
     */
    private Set<CompareItem> pendingItems = new HashSet();
    /**
     * Id-to-element map of the current document, built in prepareMerge after ids are aligned, and
     * re-keyed in place when moveIds swaps ids.
     */
    private HashMap existingElements;
    /**
     * Id-to-element map of the imported tree, built the same way as existingElements.
     */
    private HashMap importedElements;
    private HashMap remappedElements;
    private HashMap reverseRemappedElements;
    /**
     * Ids of the imported packages taking part; position i lines up with indexes[i] from
     * getPackageVersions.
     */
    private List packageIds;
    /**
     * Packages that finishMerge flags as unsolved once the merge is committed.
     */
    private List unsolvedPackages;
    /**
     * Element or presentation id mapped to the list of comparison items that touch it, filled by
     * buildConflictMap without duplicates per list.
     */
    private HashMap conflictsById;
    private ServerLongCommand serverCommand;
    /**
     * When true, conflict resolution marks every item unresolved and confirmation becomes a yes/no
     * prompt instead of the merge dialog.
     */
    private boolean autoMerge = false;
    /**
     * Module key, message key and detail text for a different-class/same-id alert, filled only
     * when getIdConflictMessage returns a non-empty message.
     */
    private String[] alertArgs = new String[3];
    /**
     * With autoMerge on, true skips the confirmation prompt and accepts the merge directly.
     */
    private boolean cleanConfirmed = false;


    /**
     * Every change after startTransaction is committed by finishMerge or cancelled. History
     * recording is on only when ids are empty, and the previous setting is restored in finally.
     */
    public void execute() {
        // Merging is refused outright when the project refers to other project files; nothing has
        // been changed yet.
        if (ReferredFiles.getReferencedProjectCount() != 0) {
            MessageView.showInfo("app", "tell_not_support_merge_because_has_refer_project.message");
            return;
        }

        // Saved so the finally block can put recording back whichever path leaves the method.
        boolean oldRecord = ModifyHistoryManager.getManager().isRecord();
        try {
            if (isIdsEmpty()) {
                ModifyHistoryManager.getManager().setIsRecord(true);
            } else {
                ModifyHistoryManager.getManager().setIsRecord(false);
            }
            Project project = AppContext.recentHistory.getCurrentProject();
            if (project == null) {
                return;
            }
            // SimpleUmlUtil is pointed at this document before any model element is created or
            // looked up.
            document = project.doc;
            SimpleUmlUtil.setEntityStore(document);

            // A caller may preset entityRoot; otherwise it is loaded here, except in mind map
            // mode, where a missing preset root ends the command.
            if (!entityRootPreset) {
                if (!mindMapMode) {
                    entityRoot = loadEntityRoot();
                }
                if (entityRoot == null) {
                    document.rollbackTransaction();
                    return;
                }
            }

            // Everything from here to finishMerge runs in one transaction; each exception path
            // below rolls it back.
            document.startTransaction();
            // The order is required: ids are aligned and maps built first, conflicts are grouped
            // from those maps, then items are pre-resolved before the user sees them.
            prepareMerge();
            buildConflictMap();
            applyConflictTable(existingElements, conflictsById);
            // The dialog step is skipped in debug mode or when the show-conflict-table preference
            // is off, and the pre-resolved selections are merged as they stand.
            if (!AppContext.isDebugMode() && AppContext.viewPreferences.getBooleanWithDefault("merge_model.show_conflict_table")) {
                // On refusal nothing is merged and the transaction is rolled back; with an empty
                // item list, package history is cleared and finishMerge runs first.
                if (!confirmMerge(existingElements, conflictsById)) {
                    if (nodes.isEmpty()) {
                        deleteHistoryOfPackages(packageIds, existingElements);
                        finishMerge(project);
                    }
                    document.rollbackTransaction();
                    return;
                }
                // Action items take their selection from their namespace's item, so this must
                // follow the dialog that set those selections.
                resolveActions();
            }
            applyHistory(packageIds, existingElements, nodes);
            mergeModel();
            finishMerge(project);
        } catch (CancelException e) {
            // Each failure first hides the server progress dialog, then rolls back, then reports
            // according to the exception type.
            notifyServerCommand(false);
            document.rollbackTransaction();
        } catch (NonCompatibleException e) {
            notifyServerCommand(false);
            document.rollbackTransaction();
            MessageView.showError("app", "noncompatible_model_error.message");
        } catch (IOException e) {
            notifyServerCommand(false);
            document.rollbackTransaction();
            MessageView.showError("app", "tell_open_fail.message");
        } catch (Exception e) {
            notifyServerCommand(false);
            document.rollbackTransaction();
            MessageView.reportException(e);
        } finally {
            ModifyHistoryManager.getManager().setIsRecord(oldRecord);
            // In debug mode the document is saved on every exit, and any save failure is ignored.
            if (AppContext.isDebugMode()) {
                try {
                    document.save();
                } catch (BadTransactionException ex) {
                } catch (SaveFailedException ex) {
                } catch (IOException ex) {
                }
            }
        }
    }


    /**
     * Commits the merge transaction and refreshes the user interface, then writes package versions
     * and unsolved flags, so these last writes land after the commit.
     */
    private void finishMerge(Project project) {
        document.commitTransaction();
        document.clearModelState();
        // The project's undoable edits are dropped once the merge is committed.
        project.clearAllUndoableEdit();

        // Opening the project, refreshing windows and building the project view are done only
        // outside debug mode.
        if (!AppContext.isDebugMode()) {
            AppContext.modelEditorUtils.openProject(project);

            AppContext.presentationContainer.refreshWindow();

            CreateProjectViewCommand cmd = new CreateProjectViewCommand();
            cmd.setProject(project);
            executeCommand(cmd);
        }
        // The loop is bounded by packageIds, so indexes is never read when there are no package
        // ids and getPackageVersions returned null.
        for (int i = 0; i < packageIds.size(); i++) {
            Object pkg = existingElements.get(packageIds.get(i));
            UPackage uPkg = null;
            // Only ids that resolve to a package in the current map are updated; the package takes
            // the imported version and has its unsolved flag cleared.
            if (pkg instanceof UPackage) {
                uPkg = (UPackage) pkg;
                uPkg.setVersion(indexes[i]);
                StringBuffer sb = new StringBuffer();
                sb.append(uPkg.getFullName()).append("=").append(uPkg.getVersion());
                String str2 = new String(sb);
                if (uPkg.isUnsolvedFlag()) {
                    uPkg.setUnsolvedFlag(false);
                    sb = new StringBuffer();
                    sb.append(str2);
                    sb.append(" unsolvedFlag true --> false");
                    new String(sb);
                }
            }
        }
        // Runs after the loop above, so a package in both lists ends with its unsolved flag set.
        Iterator iter = unsolvedPackages.iterator();
        for (; iter.hasNext(); ) {
            UPackage pkg = (UPackage) iter.next();
            pkg.setUnsolvedFlag(true);
            StringBuffer sb = new StringBuffer();
            sb.append(pkg.getFullName());
            sb.append(" unsolvedFlag false --> true");
            String noSolved = new String(sb);
            // Each newly unsolved package name is written to standard output.
            System.out.println(noSolved);
        }
        AppContext.sessionManager.getDiagramWindow().refreshViews();
        AppContext.sessionManager.redraw();
    }

    /**
     * Same merge as mergeWithProgress, but with no monitor both progress helpers do nothing.
     */
    public void mergeModel() throws CancelException {
        mergeWithProgress(null, 0);
    }

    /**
     * Three phases: resolve conflicts and align ids, merge entities, then remove deleted elements
     * and reload icons. Each progress call adds a share to the monitor's own base, not to the
     * previous step, e.g. baseProgress 100 gives base+30, base+60 and base+10; integer division
     * truncates, so baseProgress 5 gives 1, 3 and 0.
     */
    public void mergeWithProgress(ProgressTracker monitor, int baseProgress) throws CancelException {
        final String indent = "    ";
        final ConfigProperties msgs = ResourceManager.getInstance();

        setProgressMessage(monitor, indent + msgs.getString("ui.progress.solving_conflicts.label"));
        // doMerge returns the deleted elements, held here until removeMergedElements runs after
        // the entity merge.
        List deletedElements = doMerge();
        // Ids must be unified before copies are made and entities merged, since both later steps
        // look elements up by id.
        mergeIdsAndElements(existingElements,
                importedElements,
                remappedElements,
                reverseRemappedElements);
        // Runs after ids are unified, so each copy is made from an element that already carries
        // its merged id.
        replaceCopiedElements();
        advanceProgress(monitor, 3 * baseProgress / 10);

        setProgressMessage(monitor, indent + msgs.getString("ui.progress.merging.label"));
        mergeEntities(reverseRemappedElements);
        advanceProgress(monitor, 6 * baseProgress / 10);

        applyModel();
        setProgressMessage(monitor, indent + msgs.getString("ui.progress.post_merging.label"));
        // Deletions are applied last, after the entities are merged and applyModel has run.
        removeMergedElements(deletedElements, nodes);
        advanceProgress(monitor, 1 * baseProgress / 10);
    }

    private void advanceProgress(ProgressTracker monitor, int progress)
            throws CancelException {
        // A null monitor makes this a no-op, which is how mergeModel runs without progress.
        if (monitor != null) {
            int total = monitor.getBaseProgress() + progress;
            monitor.setProgress(total);
        }
    }

    private void setProgressMessage(ProgressTracker monitor, String message) {
        if (monitor != null) {
            monitor.appendMessage(message);
        }
    }

    /**
     * The imported root model is never replaced. A SameNameElementLink item takes part only when both
     * sides are UElements of exactly the same class.
     */
    private void replaceCopiedElements() {
        // Only items the user left unselected have their imported side replaced with a copy;
        // selected items keep the imported element as it is.
        for (Object obj : nodes) {
            CompareItem nn = (CompareItem) obj;
            if (nn instanceof ModelLinkItem) {
                if (nn.getRightObject() instanceof UElement) {
                    if (nn.getRightObject() != ElementUtil.getModelFromRoot(entityRoot) && !nn.isSelected()) {
                        nn.setRightObject(copyElement((UElement) nn.getRightObject()));
                    }
                }
            } else if (nn instanceof SameNameElementLink &&
                    nn.getLeftObject() instanceof UElement &&
                    nn.getRightObject() instanceof UElement &&
                    nn.getLeftObject().getClass().equals(nn.getRightObject().getClass())) {
                if (!nn.isSelected()) {
                    nn.setRightObject(copyElement((UElement) nn.getRightObject()));
                }
            }
        }
    }

    /**
     * Builds a new element of the matching kind and adds to it the same child objects the source
     * holds (include relations, features or ownerships), not copies of them. Branches are tested
     * in order and the first match wins; any other type returns the source instance itself.
     */
    private UElement copyElement(UElement src) {
        UElement clone = src;
        if (src instanceof UUseCase) {
            UUseCase original = ((UUseCase) src);
            clone = new UUseCaseImp();
            UUseCase clazz = (UUseCase) clone;
            Iterator iter = original.getAdditionInvs().iterator();
            for (; iter.hasNext(); ) {
                UInclude inc = (UInclude) iter.next();
                clazz.addAdditionInv(inc);
            }
        } else if (src instanceof UClassifier) {
            UClassifier original = ((UClassifier) src);
            clone = new UClassifierImp();
            UClassifier clazz = (UClassifier) clone;
            Iterator iter = original.getStructuralFeatures().iterator();
            for (; iter.hasNext(); ) {
                UStructuralFeature feature = (UStructuralFeature) iter.next();
                clazz.addStructuralFeature(feature);
            }
            iter = original.getBehavioralFeatures().iterator();
            for (; iter.hasNext(); ) {
                UBehavioralFeature feature = (UBehavioralFeature) iter.next();
                clazz.addBehavioralFeature(feature);
            }
        } else if (src instanceof USubsystem) {
            USubsystem original = ((USubsystem) src);
            clone = new USubsystemImp();
            USubsystem ss = (USubsystem) clone;
            Iterator iter = original.getOwnedElementOwnerships().iterator();
            for (; iter.hasNext(); ) {
                UElementOwnership eo = (UElementOwnership) iter.next();
                ss.addOwnedElementOwnership(eo);
            }
            iter = original.getBehavioralFeatures().iterator();
            for (; iter.hasNext(); ) {
                UBehavioralFeature feature = (UBehavioralFeature) iter.next();
                ss.addBehavioralFeature(feature);
            }
        } else if (src instanceof UPackage) {
            UPackage original = ((UPackage) src);
            clone = new UPackageImp();
            UPackage pkg = (UPackage) clone;
            Iterator iter = original.getOwnedElementOwnerships().iterator();
            for (; iter.hasNext(); ) {
                UElementOwnership eo = (UElementOwnership) iter.next();
                pkg.addOwnedElementOwnership(eo);
            }
        }
        return clone;
    }

    public void buildConflictMap() {
        String idConflictMessage = getIdConflictMessage();
        if (idConflictMessage != null && !idConflictMessage.equals("")) {
            alertArgs[0] = "app";
            alertArgs[1] = "alert_for_defferent_class_with_same_id.message";
            alertArgs[2] = idConflictMessage;
        }

        // The comparison items are collected only once; a list already set, for example from a
        // previous run or a caller, is reused as is.
        if (nodes == null) {
            nodes = collectDiagrams(existingElements,
                    importedElements,
                    remappedElements,
                    reverseRemappedElements);
        }

        conflictsById = new HashMap();
        // Each item is filed under its left id and, if different, under its right id; e.g. left
        // "a" and right "b" puts it in both lists, while equal ids file it once.
        for (Object obj : nodes) {
            CompareItem nn = (CompareItem) obj;

            String leftId = getElementId(nn.getLeftObject());
            if (leftId != null) {
                addConflict(nn, conflictsById, leftId);
            }

            String rightId = getElementId(nn.getRightObject());
            if (rightId != null && !rightId.equals(leftId)) {
                addConflict(nn, conflictsById, rightId);
            }
        }
    }


    /**
     * Id alignment runs before the maps are built so that the maps are keyed by the ids the merge
     * will use. The imported model finally takes the current model's name so the name is not
     * treated as a difference.
     */
    public void prepareMerge() {
        transferId(ElementUtil.getModel(document), ElementUtil.getModelFromRoot(entityRoot));
        mergeModelIds();
        importer.syncDiagramFrameIds(document, entityRoot);
        mergeDependencyPresentations();

        // Package ids are collected from the imported tree, limited by selectedIds.
        packageIds = importer.collectPackageIds(entityRoot, selectedIds);
        existingElements = ElementUtil.buildIdMap(document.getRoot());
        importedElements = ElementUtil.buildIdMap(entityRoot);
        remappedElements = importer.createIdMap(document.getRoot(),
                entityRoot,
                importedElements,
                packageIds);
        reverseRemappedElements = importer.createIdMap(entityRoot,
                document.getRoot(),
                existingElements,
                packageIds);
        // Versions are read now, before merging changes them; finishMerge writes them back to the
        // current packages.
        indexes = getPackageVersions(importedElements, packageIds);
        unsolvedPackages = importer.collectUnmappedPackages(existingElements, entityRoot, selectedIds);
        ElementUtil.getModelFromRoot(entityRoot).setNameString(ElementUtil.getModel(document).getNameString());
    }

    /**
     * Aligns ids of the top-level models, the ER model, the ER datatype model and its same-named
     * classifiers, and the model's top element, so these pair up by id rather than appearing as
     * add/delete pairs.
     */
    private void mergeModelIds() {
        UModel existingModel = ElementUtil.getModel(document);
        UModel importedModel = ElementUtil.getModelFromRoot(entityRoot);
        transferId(existingModel, importedModel);

        transferId(ElementUtil.getERModel(document), ElementUtil.findERModel(entityRoot));

        UModel existingPackages = ElementUtil.getERDatatype2(document);
        UModel importedPackages = ElementUtil.getERDatatypeOf(entityRoot);
        // Both datatype models must exist; otherwise their contents are not paired at all.
        if (existingPackages != null && importedPackages != null) {
            transferId(existingPackages, importedPackages);
            List existingElements = existingPackages.getAllOwnedElements();
            // classifiers with the same name but different ids get the same id
            for (Object obj : importedPackages.getAllOwnedElements()) {
                // Every owned element on both sides is cast to UClassifier, so these models must
                // contain only classifiers.
                UClassifier clazz = (UClassifier) obj;
                for (Object target : existingElements) {
                    UClassifier elem = (UClassifier) target;
                    if (elem.getNameString().equals(clazz.getNameString()) &&
                            !elem.getId().equals(clazz.getId())) {
                        transferId(elem, clazz);
                        // Only the first same-named current classifier with a different id is
                        // paired; later ones with that name are left alone.
                        break;
                    }
                }
            }
        }

        transferId(ElementUtil.getTopElement(existingModel),
                ElementUtil.getTopElement(importedModel));
    }

    /**
     * Copies one id onto the other object only when both are elements or both are presentations;
     * mixed kinds or a null on either side change nothing. With ids empty, the imported object
     * takes the current id; otherwise the current object takes the imported id and the change is
     * logged.
     */
    private void transferId(Object fromObj, Object toObj) {
        if (fromObj instanceof UElement && toObj instanceof UElement) {
            UElement fromElem = (UElement) fromObj;
            UElement toElem = (UElement) toObj;
            if (isIdsEmpty()) {
                toElem.setId(fromElem.getId());
            } else {
                ModifyHistoryManager.getManager().changeId(fromElem.getId(),
                        toElem.getId());
                fromElem.setId(toElem.getId());
            }
        } else if (
                fromObj instanceof IUPresentation && toObj instanceof IUPresentation) {

            IUPresentation fromPresentation = (IUPresentation) fromObj;
            IUPresentation toPresentation = (IUPresentation) toObj;
            if (isIdsEmpty()) {
                toPresentation.setId(fromPresentation.getId());
            } else {
                ModifyHistoryManager.getManager().changeId(fromPresentation.getId(),
                        toPresentation.getId());
                fromPresentation.setId(toPresentation.getId());
            }
        }
    }


    /**
     * Orphaned dependencies are removed on both sides first, so only live hidden dependency
     * presentations are paired below.
     */
    private void mergeDependencyPresentations() {
        importer.removeOrphanDependencies(document, document.getRoot());
        importer.removeOrphanDependencies(document, entityRoot);

        List fromPresentations = ElementUtil.getHiddenDependencyPresentations(document.getRoot());
        List toPresentations = ElementUtil.getHiddenDependencyPresentations(entityRoot);
        for (Object obj : fromPresentations) {
            IDependencyPresentation fromDep = (IDependencyPresentation) obj;
            IDependencyPresentation toDep =
                    findMatchingDependency(fromDep, toPresentations);
            // A match that already has the same id needs no transfer; otherwise the presentation
            // id and its model element id are both moved.
            if (toDep != null && !toDep.getId().equals(fromDep.getId())) {
                transferId(fromDep, toDep);
                transferId(fromDep.getModel(), toDep.getModel());
            }
        }
    }

    /**
     * Returns the first imported dependency that has the same id or whose server list contains the
     * id of every server of fromDep, else null.
     */
    private IDependencyPresentation findMatchingDependency(
            IDependencyPresentation fromDep, List rightDeps) {
        for (Object obj : rightDeps) {
            IDependencyPresentation dep = (IDependencyPresentation) obj;
            if (dep.getId().equals(fromDep.getId()) ||
                    serversContained(dep, fromDep)) {
                return dep;
            }
        }
        return null;
    }

    /**
     * True when every server of the second argument has an id found among the first argument's
     * servers. A second argument with no servers yields true, so it matches the first candidate
     * examined.
     */
    private boolean serversContained(IDependencyPresentation fromDep,
                                     IDependencyPresentation toDep) {
        for (int i = 0; i < toDep.getServerNum(); i++) {
            if (!containsPresentationId(toDep.getServer(i),
                    fromDep.getServers())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear scan comparing ids, not object identity, so equal-id presentations from either tree
     * match.
     */
    private boolean containsPresentationId(IUPresentation presentation,
                                           List presentations) {
        Iterator iterator = presentations.iterator();
        while (iterator.hasNext()) {
            IUPresentation pres = (IUPresentation) iterator.next();
            if (pres.getId().equals(presentation.getId())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Keeps one list per id and never adds the same item twice to it; a new id starts a one-item
     * list.
     */
    private void addConflict(CompareItem compItem, HashMap conflictsById,
                             String id) {
        if (conflictsById.containsKey(id)) {
            List conflicts = (List) conflictsById.get(id);
            if (!conflicts.contains(compItem)) {
                conflicts.add(compItem);
            }
        } else {
            List list = new ArrayList();
            list.add(compItem);
            conflictsById.put(id, list);
        }
    }

    /**
     * Elements and presentations give their own id; a PresentationRef gives its element's id, or
     * its extra object's id when the element is null and the extra is an element. Anything else,
     * including null, gives null.
     */
    private String getElementId(Object obj) {
        String id = null;
        if (obj instanceof UElement) {
            id = ((UElement) obj).getId();
        } else if (obj instanceof IUPresentation) {
            id = ((IUPresentation) obj).getId();
        } else if (obj instanceof PresentationRef) {
            PresentationRef nnOb = (PresentationRef) obj;
            if (nnOb.getElement() != null) {
                id = nnOb.getElement().getId();
            } else if (nnOb.getExtra() instanceof UElement) {
                id = ((UElement) nnOb.getExtra()).getId();
            }
        }
        return id;
    }

    /**
     * Auto merge clears the history of the imported packages, empty ids clears history of every
     * unselected item, and otherwise the user's choices are written into the history.
     */
    private void applyHistory(List packageIds, HashMap existingElements,
                              List nodes) {
        if (autoMerge) {
            deleteHistoryOfPackages(packageIds, existingElements);
        } else if (isIdsEmpty()) {
            deleteAllHistory();
        } else {
            recordHistory(existingElements, nodes);
        }
    }

    /**
     * Recording is forced on for the loop and restored afterwards. Hidden, dirty, selected items
     * are those markResolved set up and record nothing; hidden, clean, unselected items from
     * markUnresolved add history only when nested in a submachine diagram.
     */
    private void recordHistory(Map data, List nodes) {
        boolean oldRecord = ModifyHistoryManager.getManager().isRecord();
        ModifyHistoryManager.getManager().setIsRecord(true);
        List fromPackages = ElementUtil.getOwnedPackages(entityRoot);
        for (Object obj : nodes) {
            CompareItem nn = (CompareItem) obj;
            if (!nn.isActive()) {
                continue;
            }
            // A visible item is one the user had to decide; if left unselected and not nested, its
            // history is cleared instead of recorded.
            if (!nn.isHidden()) {
                if (nn.isSelected() || isNestedInSubmachine(nn, nodes)) {
                    continue;
                }
                clearOrDeleteHistory(nn.getLeftObject() != null ?
                        nn.getLeftObject() : nn.getRightObject());
                continue;
            }
            if (nn.isDirty()) {
                if (nn.isSelected()) {
                } else {
                    clearOrDeleteHistory(nn.getLeftObject() != null ?
                            nn.getLeftObject() : nn.getRightObject());
                }
                continue;
            }
            // 0, 1 or 2 depending on which sides are present; see getHistoryType.
            int operation = getHistoryType(nn);
            if (nn.isSelected()) {
                // An item present only on the imported side first stores its owning package: the
                // current counterpart if findPackageFor finds one, otherwise the imported package
                // itself.
                if (nn instanceof RelatedItem &&
                        nn.getLeftObject() == null) {
                    UPackage fromPackage =
                            ElementUtil.findOwningPackageInList(fromPackages, getOwningElement(nn.getRightObject()));

                    UPackage toPackage = fromPackage == null ? null :
                            findPackageFor(fromPackage, data, nodes);
                    Object target = nn.getRightObject();
                    if (toPackage != null) {
                        ModifyHistoryManager.getManager().
                                saveOwnerShip(target, toPackage.getId());
                    } else if (fromPackage != null) {
                        ModifyHistoryManager.getManager().
                                saveOwnerShip(target, fromPackage.getId());
                    }
                    ModifyHistoryManager.getManager().addHistory(target, operation);
                } else {
                    Object target = nn.getLeftObject() != null ?
                            nn.getLeftObject() :
                            nn.getRightObject();
                    ModifyHistoryManager.getManager().addHistory(target, operation);
                }
            } else if (isNestedInSubmachine(nn, nodes)) {
                Object target = nn.getLeftObject() != null ?
                        nn.getLeftObject() :
                        nn.getRightObject();
                ModifyHistoryManager.getManager().addHistory(target, operation);
            }
        }
        ModifyHistoryManager.getManager().setIsRecord(oldRecord);
    }

    /**
     * True for a list item whose imported side is a state chart diagram containing all
     * presentations of some submachine state of a collected diagram. A submachine state with no
     * presentations matches any target, since containsAll of an empty list is true.
     */
    private boolean isNestedInSubmachine(CompareItem nn, List nodes) {
        if (nn instanceof ListCollector) {
            Object rightObject = nn.getRightObject();
            if (rightObject instanceof UStateChartDiagram) {
                UStateChartDiagram target = (UStateChartDiagram) rightObject;
                List targetDiagrams = collectStateChartDiagrams(nodes);
                Iterator iter = targetDiagrams.iterator();
                for (; iter.hasNext(); ) {
                    UStateChartDiagram diagram = (UStateChartDiagram) iter.next();
                    for (Object element : diagram.getStateMachine().getSubmahinceInvs()) {
                        USubmachineState subState = (USubmachineState) element;
                        if (target.getPresentations().containsAll(subState.getPresentations())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collects the diagrams of related items whose active side is empty and whose inactive side is
     * a state chart diagram.
     */
    private List collectStateChartDiagrams(List nodes) {
        List list = new ArrayList();
        for (Object obj : nodes) {
            CompareItem nn = (CompareItem) obj;
            if (nn instanceof RelatedItem) {
                if (nn.getActiveObject() == null &&
                        nn.getInactiveObject() instanceof UStateChartDiagram) {
                    list.add(nn.getInactiveObject());
                }
            }
        }
        return list;
    }

    /**
     * Diagrams are cleared through clearDiagramHistory; every other object has its history
     * deleted.
     */
    private void clearOrDeleteHistory(Object obj) {
        if (isDiagramType(obj)) {
            ModifyHistoryManager.getManager().clearDiagramHistory((UDiagram) obj);
        } else {
            ModifyHistoryManager.getManager().deleteHistory(obj);
        }
    }

    /**
     * A presentation stands for its diagram, an element for itself; other objects give null.
     */
    private UElement getOwningElement(Object obj) {
        UElement elem = null;
        if (obj instanceof IUPresentation) {
            elem = ((IUPresentation) obj).getDiagram();
        } else if (obj instanceof UElement) {
            elem = (UElement) obj;
        }
        return elem;
    }

    /**
     * A package present in the current id map is found by id first. Otherwise the left side of an
     * SameNameElementLink item whose right side is this exact package is used.
     */
    private UPackage findPackageFor(UPackage fromPackage, Map data,
                                    List nodes) {
        // Example: a package with id "p1" that is a key of the map returns that mapped package
        // even if its name differs.
        if (data.containsKey(fromPackage.getId())) {
            return (UPackage) data.get(fromPackage.getId());
        }

        for (Object obj : nodes) {
            CompareItem nn = (CompareItem) obj;
            if (nn instanceof SameNameElementLink &&
                    nn.getRightObject() == fromPackage) {
                return (UPackage) nn.getLeftObject();
            }
        }
        return null;
    }

    // history operation code: 1 for changed items, 0 or 2 for items present on one side only
    private int getHistoryType(CompareItem nn) {
        int operation = 1;
        // Traced: a RelatedItem with a left object gives 0, one with only a right object gives 2,
        // and any other item type gives 1.
        if (nn instanceof RelatedItem) {
            if (nn.getLeftObject() != null) {
                operation = 0;
            } else {
                operation = 2;
            }
        }
        return operation;
    }

    /**
     * An id with no current package is cleared by id; a current package is cleared by object; an
     * id mapped to a non-package is skipped.
     */
    private void deleteHistoryOfPackages(List packageIds, HashMap packages) {
        for (Object obj : packageIds) {
            String id = (String) obj;
            Object pkg = packages.get(id);
            if (pkg == null) {
                ModifyHistoryManager.getManager().deleteHistoryOfPackage(id, false);
            } else if (pkg instanceof UPackage) {
                ModifyHistoryManager.getManager().deleteHistoryOfPackage(
                        (UPackage) pkg, false);
            }
        }
    }

    /**
     * Items the user selected keep their history; null entries in the list are skipped.
     */
    private void deleteAllHistory() {
        for (Object obj : nodes) {
            CompareItem nn = (CompareItem) obj;
            if (nn != null && !nn.isSelected()) {
                Object element = nn.getLeftObject() != null ?
                        nn.getLeftObject() :
                        nn.getRightObject();
                ModifyHistoryManager.getManager().deleteHistory(element);
            }
        }
    }

    /**
     * Delegates removal of the deleted elements to the importer, then reloads icons for every
     * entity still in the document.
     */
    private void removeMergedElements(List deletedIds, List nodes) {
        importer.updateElements(document, deletedIds, nodes);
        Iterator iter = document.entityIterator();
        for (; iter.hasNext(); ) {
            IconLoader.reload(iter.next());
        }
    }

    /**
     * Shows or hides the server command's dialog from an AsyncTask; the flag is captured when the
     * task is created, and the task does nothing when there is no server command.
     */
    private void notifyServerCommand(boolean isShow) {
        AsyncTask asyncTask = new AsyncTask(){
            private final boolean visible= isShow;
            public Object construct() {
                if (serverCommand != null) {
                    serverCommand.setDialogVisible(visible);
                }
                return this;
            }
        };
        asyncTask.start();
        asyncTask = null;
    }

    /**
     * Walks the items from last to first and unifies ids of compatible same-name pairs, then hands
     * both id lists to changeIdsFor.
     */
    private void mergeIdsAndElements(HashMap existingElements,
                                     HashMap importedElements,
                                     HashMap remappedElements,
                                     HashMap reverseRemappedElements) {
        List existingIds = new ArrayList();
        List importedIds = new ArrayList();
        for (int i = nodes.size() - 1; i >= 0; i--) {
            CompareItem nn = (CompareItem) nodes.get(i);
            if (nn instanceof SameNameElementLink && !importer.isIncompatiblePair(nn)) {
                if (nn.getLeftObject() instanceof UElement &&
                        nn.getRightObject() instanceof UElement) {
                    UElement existingElem =
                            (UElement) nn.getLeftObject();
                    UElement importedElem =
                            (UElement) nn.getRightObject();
                    EntityStore.markActiveModified(existingElem);
                    // After this call both elements carry the same id, so the two lists hold equal
                    // ids at each index.
                    replaceElementId(existingElements, importedElements, remappedElements, reverseRemappedElements, existingElem, importedElem);
                    existingIds.add(existingElem.getId());
                    importedIds.add(importedElem.getId());
                }
            }
        }
        changeIdsFor(existingElements, importedElements, existingIds,
                importedIds);
    }

    /**
     * The importer is given the map and list of the side whose ids were kept: the imported side
     * when ids are empty, the current side otherwise.
     */
    public void changeIdsFor(HashMap existingElements,
                             HashMap importedElements, List existingIds, List importedIds) {
        if (isIdsEmpty()) {
            importer.prepareMerge(importedElements, importedIds, existingIds);
        } else {
            importer.prepareMerge(existingElements, existingIds, importedIds);
        }
    }

    /**
     * With ids empty, the imported element takes the current id and the imported and reverse maps
     * are re-keyed; otherwise the current element takes the imported id, the change is logged, and
     * the current and forward maps are re-keyed.
     */
    public void replaceElementId(HashMap existingElements, HashMap importedElements, HashMap remappedElements, HashMap reverseRemappedElements, UElement existingElem, UElement importedElem) {
        if (isIdsEmpty()) {
            moveIds(importedElements, reverseRemappedElements,
                    existingElem, importedElem);
        } else {
            ModifyHistoryManager.getManager().
                    changeId(existingElem.getId(),
                            importedElem.getId());
            moveIds(existingElements, remappedElements,
                    importedElem, existingElem);
        }
    }

    /**
     * The second element ends with the first element's id and version; both maps move their entry
     * from the old id to the new one before the id changes.
     */
    public void moveIds(HashMap existingElements, HashMap importedElements,
                        UElement existingElem, UElement importedElem) {
        renameKey(existingElements, importedElem.getId(), existingElem.getId());
        renameKey(importedElements, importedElem.getId(), existingElem.getId());
        importedElem.setId(existingElem.getId());
        importedElem.setVersion(existingElem.getVersion());
    }

    /**
     * A missing or null-valued key leaves the map unchanged; an existing entry under newKey is
     * overwritten.
     */
    private void renameKey(Map map, String oldKey, String newKey) {
        Object obj = map.get(oldKey);
        if (obj != null) {
            map.put(newKey, obj);
            map.remove(oldKey);
        }
    }

    private void resolveActions() {
        applyActionNamespaces();
    }

    /**
     * Every item with an action on either side takes the selection of its namespace's item, so
     * actions follow their owner's merge choice.
     */
    private void applyActionNamespaces() {
        for (Object obj : nodes) {
            CompareItem nn = (CompareItem) obj;
            UAction action = getActionOf(nn);
            if (action != null) {
                setNamespaceFromElement(nn, action.getXMINamespace());
            }
        }
    }

    /**
     * An item labelled as differing in attributes is preferred; an item present on only one side
     * is the fallback; with neither, the selection is unchanged.
     */
    private void setNamespaceFromElement(CompareItem item, UElement namespace) {
        if (namespace != null) {
            CompareItem otherNamespace =
                    findItemByType(namespace, CompareItem.differentAttributesLabel);
            if (otherNamespace == null) {
                otherNamespace =
                        findItemByType(namespace, CompareItem.onlyInOneEntitystoreLabel);
            }
            if (otherNamespace != null) {
                item.setSelected(otherNamespace.isSelected());
            }
        }
    }

    private UAction getActionOf(CompareItem nn) {
        UAction action = null;
        if (nn.getLeftObject() instanceof UAction) {
            action = (UAction) nn.getLeftObject();
        } else if (nn.getRightObject() instanceof UAction) {
            action = (UAction) nn.getRightObject();
        }
        return action;
    }

    /**
     * Returns the first item with the given label whose left or right object is this exact
     * instance, else null.
     */
    private CompareItem findItemByType(UElement element, String type) {
        CompareItem item = null;
        for (Object obj : nodes) {
            CompareItem compItem = (CompareItem) obj;
            if (compItem.getLabel().equals(type)) {
                if (compItem.getLeftObject() == element ||
                        compItem.getRightObject() == element) {
                    return compItem;
                }
            }

        }
        return item;
    }

    /**
     * Returns whether to go on with the merge. In auto merge a prompt replaces the dialog unless
     * cleanConfirmed; otherwise the merge dialog is shown only when there are items, and an empty
     * list returns false.
     */
    private boolean confirmMerge(HashMap existingElements, HashMap conflictsById) {
        boolean resultMerge = false;
        if (autoMerge) {
            if (cleanConfirmed) {
                resultMerge = true;
            } else {
                notifyServerCommand(false);
                int result =
                        MessageView.countInfo("app", "confirm_get_clean.message");
                if (result == JOptionPane.OK_OPTION) {
                    resultMerge = true;
                } else {
                    resultMerge = false;
                }
                notifyServerCommand(true);
            }
        } else if (!nodes.isEmpty()) {
            notifyServerCommand(false);
            PersistentDialog dialog =
                    EasyMergeDialog.getInstance((JFrame)(((ElementKey)AppContext.sessionManager.getProjectPane().getWrapper()).getComponent()),
                            nodes,
                            document.getRoot(),
                            entityRoot,
                            isIdsEmpty());
            dialog.setTitle(ResourceManager.getInstance().getString("ui.easy_merge_dialog.title"));
            // Mind map mode applies the dialog's default choices without showing it and always
            // proceeds.
            if (mindMapMode) {
                ((EasyMergeDialog) dialog).applyDefaultMerge();
                resultMerge = true;
            } else {
                dialog.setVisible(true);
                resultMerge = dialog.isConfirmed();
            }
            if (resultMerge) {
                notifyServerCommand(true);
                // The dialog's item list replaces nodes, so later steps use the user's choices.
                nodes = dialog.getItems();
            } else {
                notifyServerCommand(false);
            }
        }
        return resultMerge;
    }

    /**
     * Pre-sets each active, not yet dirty item before the user sees it. Auto merge marks all of
     * them unresolved; otherwise resolveConflict runs only when the set-conflict-table preference
     * is on and ids are not empty.
     */
    public void applyConflictTable(HashMap existingElements, HashMap conflictsById) {
        boolean setConflicts =
                AppContext.viewPreferences.getBooleanWithDefault("merge_model.set_conflict_table");
        List fromPackages = ElementUtil.getOwnedPackages(entityRoot);
        for (Object obj : nodes) {
            CompareItem nn = (CompareItem) obj;
            if (!nn.isActive() || nn.isDirty()) {
                continue;
            }
            if (autoMerge) {
                markUnresolved(nn, conflictsById);
                continue;
            }
            if (setConflicts && !isIdsEmpty()) {
                resolveConflict(nn, existingElements, conflictsById,
                        fromPackages);
            }
        }
    }

    /**
     * Cases are tested in order: presentation pairs, ownership pairs, PresentationRef pairs, item
     * missing on the left, item missing on the right, same-id pairs, and anything else is simply
     * shown. Without history the item is hidden as unresolved; with history the package version
     * check decides.
     */
    private void resolveConflict(CompareItem nn, HashMap existingElements,
                                 HashMap conflictsById, List fromPackages) {
        ModifyHistoryManager manager = ModifyHistoryManager.getManager();

        if (nn.getLeftObject() instanceof IUPresentation &&
                nn.getRightObject() instanceof IUPresentation) {
            if (manager.getHistoryOperation(nn.getRightObject()) == null &&
                    manager.getHistoryOperation(nn.getLeftObject()) == null) {
                markUnresolved(nn, conflictsById);
            } else {
                if (!hasHistory(nn.getLeftObject())) {
                    markUnresolved(nn, conflictsById);
                } else {
                    resolvePackageConflict(nn, nn.getRightObject(),
                            existingElements,
                            conflictsById,
                            fromPackages);
                }
            }
        } else if (nn.getLeftObject() instanceof UElementOwnership &&
                nn.getRightObject() instanceof UElementOwnership) {
            UModelElement element =
                    ((UElementOwnership) nn.getRightObject()).getOwnedElement();
            if (manager.getHistoryOperation(element) == null) {
                markUnresolved(nn, conflictsById);
            } else {
                resolvePackageConflict(nn, element, existingElements,
                        conflictsById,
                        fromPackages);
            }
        } else if (nn.getLeftObject() instanceof PresentationRef &&
                nn.getRightObject() instanceof PresentationRef) {
            PresentationRef nnOb = (PresentationRef) nn.getLeftObject();
            UElement element = (UElement) nnOb.getExtra();
            if (element != null) {
                if (manager.getHistoryOperation(nnOb.getElement()) == null &&
                        manager.getHistoryOperation(element) == null) {
                    markUnresolved(nn, conflictsById);
                } else {
                    resolvePackageConflict(nn, element,
                            existingElements,
                            conflictsById,
                            fromPackages);
                }
            } else {
                if (manager.getHistoryOperation(nnOb.getElement()) == null) {
                    markUnresolved(nn, conflictsById);
                } else {
                    resolvePackageConflict(nn, nnOb.getElement(),
                            existingElements,
                            conflictsById,
                            fromPackages);
                }
            }
        } else if (nn.getLeftObject() == null) {
            if (manager.getHistoryOperation(nn.getRightObject()) == null) {
                markUnresolved(nn, conflictsById);
            } else {
                resolvePackageConflict(nn, nn.getRightObject(),
                        existingElements,
                        conflictsById,
                        fromPackages);
            }
        } else if (nn.getRightObject() == null) {
            if (manager.getHistoryOperation(nn.getLeftObject()) == null) {
                markUnresolved(nn, conflictsById);
            } else if (ModifyHistoryManager.getManager().isAdded(getElementId(nn.getLeftObject()))) {
                markResolved(nn, conflictsById);
            } else {
                nn.setHidden(false);
            }
        } else if (isSameObject(nn.getLeftObject(), nn.getRightObject())) {
            if (!hasHistory(nn.getLeftObject())) {
                markUnresolved(nn, conflictsById);
            } else {
                resolvePackageConflict(nn, nn.getRightObject(),
                        existingElements,
                        conflictsById,
                        fromPackages);
            }
        } else {
            nn.setHidden(false);
        }
    }

    /**
     * Diagrams count as having history when modified; other objects when a history operation is
     * recorded.
     */
    private boolean hasHistory(Object obj) {
        ModifyHistoryManager manager = ModifyHistoryManager.getManager();
        if (isDiagramType(obj)) {
            return manager.isModified(obj);
        }
        return manager.getHistoryOperation(obj) != null;
    }

    private boolean isDiagramType(Object obj) {
        return obj instanceof UInteractionDiagram ||
                obj instanceof UStateChartDiagram ||
                obj instanceof UMindMapDiagram;
    }

    /**
     * Resolves the item when the imported package, or its nearest ancestor present in the current
     * model, has the same version as the current one, and shows it otherwise. An object with no
     * package leaves the item as it is.
     */
    private void resolvePackageConflict(CompareItem nn, Object obj,
                                        HashMap existingElements,
                                        HashMap conflictsById,
                                        List fromPackages) {
        UPackage pkg = null;
        if (obj instanceof UPackage) {
            pkg = (UPackage) obj;
        } else {
            UElement elem = getOwningElement(obj);
            if (elem != null) {
                pkg = ElementUtil.findOwningPackageInList(fromPackages, elem);
            }
        }
        if (pkg == null) {
            return;
        }
        int deletedVersion =
                ModifyHistoryManager.getManager().getDeletedPackageVersion(pkg.getId());
        // A package recorded as deleted is compared with the deleted version instead; -1 means no
        // deletion was recorded.
        if (deletedVersion != -1) {
            if (deletedVersion == pkg.getVersion()) {
                markResolved(nn, conflictsById);
            } else {
                nn.setHidden(false);
            }
            return;
        }

        // walk up the owning packages until one exists in the current model
        UPackage toPackage = null;
        while (pkg != null) {
            toPackage = (UPackage) existingElements.get(pkg.getId());
            if (toPackage == null) {
                pkg = ElementUtil.findOwningPackageInList(fromPackages, pkg);
            } else {
                break;
            }
        }

        // Example: imported P is not in the current model but its owner Q is, and both have
        // version 5, so the item is resolved; versions 5 and 6 would show it instead. If no
        // ancestor is found, the item is left as it is.
        if (toPackage != null) {
            if (toPackage.getVersion() == pkg.getVersion()) {
                markResolved(nn, conflictsById);
            } else {
                nn.setHidden(false);
            }
        }
    }

    /**
     * Only element pairs and presentation pairs can match, by id; mixed or other objects never do.
     */
    private boolean isSameObject(Object leftObj, Object rightObj) {
        if (leftObj instanceof UElement && rightObj instanceof UElement) {
            UElement leftElement = (UElement) leftObj;
            UElement rightElement = (UElement) rightObj;
            return leftElement.getId().equals(rightElement.getId());
        }

        if (leftObj instanceof UPresentation && rightObj instanceof UPresentation) {
            UPresentation leftPresentation = (UPresentation) leftObj;
            UPresentation rightPresentation = (UPresentation) rightObj;
            return leftPresentation.getId().equals(rightPresentation.getId());
        }

        return false;
    }

    /**
     * Unresolved means hidden, unselected and clean, so recordHistory and applyConflictTable treat
     * it as still open.
     */
    private void markUnresolved(CompareItem nn, HashMap conflictsById) {
        nn.setHidden(true);
        nn.setSelected(false);
        nn.setDirty(false);
        nn.collectSurvivors(nodes);
    }

    /**
     * Resolved means hidden, selected and dirty; applyConflictTable skips dirty items and
     * recordHistory records nothing for them.
     */
    private void markResolved(CompareItem nn, HashMap conflictsById) {
        nn.setHidden(true);
        nn.setSelected(true);
        nn.setDirty(true);
        pendingItems.add(nn);
        nn.collectSurvivors(nodes);
    }

    /**
     * Ids with no imported package take the current package's version, so the result stays aligned
     * with packageIds. The result is null, not an empty array, when packageIds is empty.
     */
    private int[] getPackageVersions(HashMap importedElements, List packageIds) {
        int[] versions = null;
        List pkgs = new ArrayList();
        for (int i = 0; i < packageIds.size(); i++) {
            // An id with no imported package falls back to the current package, so indexes stays
            // the same length as packageIds.
            Object pkg = importedElements.get(packageIds.get(i));
            if (pkg == null) {
                pkg = existingElements.get(packageIds.get(i));
            }
            pkgs.add(pkg);
        }

        if (!pkgs.isEmpty()) {
            versions = new int[pkgs.size()];
            for (int i = 0; i < pkgs.size(); i++) {
                // Entries that are not packages keep the array default of 0.
                if (pkgs.get(i) instanceof UPackage) {
                    versions[i] = ((UPackage) pkgs.get(i)).getVersion();
                }
            }
        }
        return versions;
    }

    public ImportModelByUUIDCommand() {
        // The importer is set before any merge step uses it.
        importer = new MergeConflictDetector();
    }

    /**
     * Reads the server command of the given instance; it is null unless set elsewhere.
     */
    public static ServerLongCommand getServerCommand(ImportModelByUUIDCommand obj) {
        return obj.serverCommand;
    }
}
