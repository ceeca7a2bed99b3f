/*
 * Upgrades a model document to the UML2 layout by adding frames to diagrams that need one and by
 * gathering each activity graph's partitions under one new top partition. doCorrect reads the
 * model version from the project's manage info and stops when it is above 20. Otherwise it points
 * SimpleUmlUtil at the document and runs addFrames before convertActivityGraphs. Both passes
 * record touched diagrams in changedDiagrams and owning package ids in packageIds, each entry
 * once. The activity pass checks changedDiagrams as addFrames left it. converted becomes true only
 * when both passes return without an exception.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.List;

import unnamed.EntityStore;
import unnamed.ModelDocument;
import unnamed.SwimlaneUtils;
import unnamed.ElementUtil;

/**
 * UML2 向けのモデル補正を行う
 */
public class CorrectUML2Command extends CorrectModelCommand {

    /** 処理結果が適用された Package の ID のリスト */
    private List packageIds = new ArrayList();

    /** 処理結果が適用された Diagram などの要素のリスト */
    private List changedDiagrams = new ArrayList();

    /** 未使用のリスト */
    private List contextElements = new ArrayList();

    /** 補正済みフラグ */
    private boolean converted = false;

    /**
     * 補正処理を行う
     *
     * @throws IllegalModelTypeException Model 関連エラー
     */
    public void doCorrect() throws IllegalModelTypeException {
        if (project == null) {
            return;
        }
        ModelManageInfo info = project.doc.getModelManageInfo();
        // A document with no manage info is treated as version 14, which is at most 20, so it is
        // converted.
        int version = 14;
        if (info != null) {
            version = info.getCurrentModelVersion();
            // Versions above 20 return before any change is made.
            if (version > 20) {
                return;
            }
        }

        ModelDocument doc = project.doc;
        // Done before convertModel, whose passes obtain Simple wrappers through
        // SimpleUmlUtil.getSimpleUml.
        SimpleUmlUtil.setEntityStore(doc);

        convertModel(doc, version);

        converted = true;
    }

    /**
     * モデルをコンバートする
     *
     * @param doc ModelDocument
     * @param version バージョン
     */
    private void convertModel(ModelDocument doc, int version) {
        if (version <= 20) {
            convertAll(doc);
        }
    }

    /**
     * すべてコンバートする
     *
     * @param doc ModelDocument
     */
    private void convertAll(ModelDocument doc) {
        // Frames are added first, so the activity pass below sees the diagrams addFrames already
        // recorded.
        addFrames(doc);
        convertActivityGraphs(doc);
    }

    /**
     * 枠を追加する
     *
     * @param doc ModelDocument
     */
    private void addFrames(ModelDocument doc) {
        // The loop walks a fixed array, so entities created while frames are added are not visited
        // here.
        Object[] allElements = doc.getAllElements().toArray();
        for (int i = 0; i < allElements.length; i++) {
            Object item = allElements[i];
            if (!(item instanceof UDiagram)) {
                continue;
            }
            UDiagram dg = (UDiagram) item;
            SimpleDiagram simpleDiagram = (SimpleDiagram)
                SimpleUmlUtil.getSimpleUml(dg);
            // A diagram that needs no new frame is neither recorded nor resized.
            if (!simpleDiagram.addNewFrameIfNeed()) {
                continue;
            }
            if (!changedDiagrams.contains(dg)) {
                changedDiagrams.add(dg);
            }
            // Only the package id is kept, and only once; a diagram with no owning package adds no
            // id.
            UPackage up = ElementUtil.findOwningPackage(doc.getRoot(), dg);
            if ((up != null) && (!packageIds.contains(up.getId()))) {
                packageIds.add(up.getId());
            }
            // The frame presentation is resized right after it is added to the diagram.
            SimpleDiagram.getFramePresentation(dg).resize();
        }
    }

    /**
     * アクティビティグラフをコンバートする
     *
     * @param doc ModelDocument
     */
    private void convertActivityGraphs(ModelDocument doc) {
        // This snapshot is taken after addFrames, so it also holds entities created there.
        Object[] allElements = doc.getAllElements().toArray();

        List graphes = new ArrayList();
        List diagrams = new ArrayList();
        for (int i = 0; i < allElements.length; i++) {
            Object item = allElements[i];
            // First loop: graphs and activity diagrams are collected for the later loops. A
            // graph's context is recorded as changed unless it is a package, but the
            // owning-package lookup still runs for every context.
            if (item instanceof UActivityGraph) {
                graphes.add(item);
                UModelElement context =
                    ((UActivityGraph) item).getContext();
                if (!(context instanceof UPackage)
                        && !changedDiagrams.contains(context)) {
                    changedDiagrams.add(context);
                }
                UPackage up = ElementUtil.findOwningPackage(
                        doc.getRoot(), context);
                if (up != null) {
                    if (!packageIds.contains(up.getId())) {
                        packageIds.add(up.getId());
                    }
                    if (!packageIds.contains(up.getId())) {
                        packageIds.add(up.getId());
                    }
                }
            } else if (item instanceof UActivityDiagram) {
                // Activity diagrams are kept for the overlap pass at the end and are marked as
                // changed.
                diagrams.add(item);
                if (!changedDiagrams.contains(item)) {
                    changedDiagrams.add(item);
                }
            }
        }

        // Second loop: each graph with at least one partition gets one new partition on its
        // diagram, and every old partition is moved under it. Graphs with no partitions are left
        // alone.
        for (int i = 0; i < graphes.size(); i++) {
            UActivityGraph graph = (UActivityGraph) graphes.get(i);
            UActivityDiagram diagram = (UActivityDiagram) graph.getDiagram();
            List partitions = graph.getPartitions();
            // The partitions are copied to an array first, because the loop removes each one from
            // the graph.
            UPartition[] temp = (UPartition[]) partitions.toArray(new UPartition[partitions.size()]);
            if (temp.length > 0) {
                UPartition par = SwimlaneUtils.createPartition(project, doc, diagram, false);
                for (int j = 0; j < temp.length; j++) {
                    UPartition p = temp[j];
                    // Each entity is marked modified before it changes: the graph before the
                    // removal, the partition before its super partition is set, and the new
                    // partition before its subgroups change.
                    EntityStore.markActiveModified(graph);
                    graph.removePartition(p);
                    EntityStore.markActiveModified(p);
                    p.setSuperPartition(par);
                    EntityStore.markActiveModified(par);
                    // Removing before adding keeps p listed once in par's subgroups, whatever par
                    // held before.
                    par.removeSubGroup(p);
                    par.addSubGroup(p);
                }
                ISwimlanePresentation sp = (ISwimlanePresentation) par.getPresentations().get(0);
                // The new top lane is placed at x 0 and y minus twice its name block height; a
                // block height of 20 gives y -40.
                sp.setLocation(new Pnt2d((double) 0, sp.getMyNameBlockHeight() * 2 * -1));
            }
        }

        // Third loop: the first lane presentation of each graph's diagram is moved vertically so
        // that its y becomes minus one name block height. Diagrams with no lanes are skipped.
        for (int i = 0; i < graphes.size(); i++) {
            UActivityGraph graph = (UActivityGraph) graphes.get(i);
            UActivityDiagram diagram = (UActivityDiagram) graph.getDiagram();
            List presentations = SwimlaneUtils.allLanePresentations(diagram);
            if (presentations.isEmpty()) {
                continue;
            }
            ISwimlanePresentation sp = (ISwimlanePresentation) presentations.get(0);
            Pnt2d location = sp.getLocation();
            // With location y -40 and block height 20, v.y = 40 - 20 = 20, so the lane ends at y
            // -20.
            Vec2d v = new Vec2d((double) 0, location.y * -1 - sp.getMyNameBlockHeight());
            sp.move(v, false, true, false);
        }

        // Fourth loop: in each activity diagram that has lanes, every presentation accepted by
        // isOtherMovable is shifted by one shared offset, and then the leaf lanes are resized.
        for (int i = 0; i < diagrams.size(); i++) {
            UActivityDiagram dgm = (UActivityDiagram) diagrams.get(i);
            Rectangle2d rect = SwimlaneUtils.laneBounds(dgm);
            // With null bounds the diagram is skipped, and its leaf lanes are not resized.
            if (rect == null) {
                continue;
            }
            List targets = new ArrayList();
            List presentations = dgm.getPresentations();
            for (int j = 0; j < presentations.size(); j++) {
                IUPresentation item = (IUPresentation) presentations.get(j);
                if (SwimlaneUtils.isOtherMovable(item)) {
                    targets.add(item);
                }
            }
            Vec2d offset = SwimlaneUtils.overlapOffset(rect, targets);
            // A null offset skips both the move and the leaf-lane resize for this diagram.
            if (offset == null) {
                continue;
            }
            for (int j = 0; j < targets.size(); j++) {
                Object item = targets.get(j);
                ((IJomtPresentation) item).move(offset);
            }
            SwimlaneUtils.resizeAllLeafLanes(dgm);
        }
    }
}
