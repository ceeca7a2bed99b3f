/*
 * Turns a drag-and-drop of model elements into presentations on a diagram. execute guards against
 * an empty drop or a missing document or diagram, optionally opens one transaction, and calls
 * createPresentations. That method hands the main work to a CreateModelPresentationCommand placed
 * at the drop point. It then adds partner presentations for interface classifiers, composite parts
 * for dropped classifiers (linking their association ends with connectors) and port presentations
 * for dropped properties. Nested commands run with their own transactions turned off, so their
 * changes fall inside the one opened here. The drop event, elements, diagram and target
 * presentation are read from fields set beforehand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateModelPresentationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePartnerCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.awt.Point;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ChoiceDialog;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.StereotypeUtils;

/**
 *
 * プレゼンテーションを作成し，メインのMDIダイアグラムワークエリアに
 * 乗せるコマンドクラスです。
 *
 */
public class CreateDndPresentationCommand extends BaseCommand {

    /**
     *
     * 使用したドロップイベント
     *
     */
    public DropTargetDropEvent dropEvent;

    /**
     *
     * ドロップ要素です。
     *
     */
    public Set droppedElements;

    /**
     *
     * 乗せられるダイアグラムです。
     *
     */
    public UDiagram diagram;

    /**
     *
     * プレゼンテーションがドロップされるプレゼンテーションです。
     *
     */
    private IRectPresentation targetPresentation;

    /**
     *
     * トランザクション内で作成するかどうか。
     *
     */
    private boolean transactional = true;

    public CreateDndPresentationCommand() {
    }

    /**
     *
     * プレゼンテーションを作成し，メインのMDIダイアグラムワークエリアの
     * 指定された位置に乗せます。
     *
     */
    public void execute() {
        // The entity store is set from the current project's document before the guards run. The
        // SimpleUML calls in pruneAssociationEnds and connectOppositeEnds work against that
        // document.
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        SimpleUmlUtil.setEntityStore(doc);

        try {
            // An empty or null element set, a null document or an unset diagram ends the command
            // without any change or message.
            if (droppedElements == null || droppedElements.size() == 0
                || doc == null || this.diagram == null) {
                return;
            }
            if (!isReady()) {
                return;
            }
            try {
                // When transactional is true, the whole drop is one transaction. UML semantic and
                // transaction errors roll it back; any other exception is reported and rolls it
                // back too.
                if (transactional) {
                    doc.startTransaction();
                }
                // Create elements.
                createPresentations(this.dropEvent, droppedElements, this.targetPresentation);
                if (transactional) {
                    doc.commitTransaction();
                }
            } catch (UMLSemanticsException ex) {
                // Semantic errors are shown to the user through the error view with the
                // exception's message, not reported as exceptions.
                MessageView.showError("uml", ex.getMessage());
                doc.rollbackTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            } catch (Exception ex) {
                MessageView.reportException(ex);
                if (transactional) {
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception ex) {
            // This outer handler covers failures outside the transaction block, such as in the
            // guards or isReady, and only reports them.
            MessageView.reportException(ex);
        }
    }

    /**
     *
     * プレゼンテーションを作成します。
     *
     * @param e DropTargetDropEvent
     * @param dElements 作成するプレゼンテーションのリスト。
     * @param targetPresentation ドロップされるプレゼンテーション。
     *
     */
    public void createPresentations(DropTargetDropEvent e,
                                    Set dElements, IRectPresentation targetPresentation) {

        // Any UProperty dropped onto something that is neither a classifier nor an ER entity
        // presentation makes the whole drop a no-op, and a null target counts as such. The method
        // returns before any presentation is created.
        List cElements = new ArrayList();
        for (Iterator ite = dElements.iterator(); ite.hasNext(); ) {
            Object obj = ite.next();
            if (obj instanceof UProperty
                && !(targetPresentation instanceof IClassifierPresentation)
                && !(targetPresentation instanceof IEREntityPresentation)
               ) {
                cElements.add(obj);
            }
        }

        if (cElements.size() != 0) {
            return;
        }

        CreateModelPresentationCommand createCmd = new CreateModelPresentationCommand();

        // On a composite structure diagram, dropping onto anything but a classifier while the set
        // holds a plain classifier asks the user how to place it. Choice 0 sets class type 1,
        // choice 3 cancels the drop, and other choices keep the default.
        if ((this.diagram.getDiagramType().equals("CompositeStructure Diagram"))
            && !(targetPresentation instanceof IClassifierPresentation)
            && hasPlainClassifier(dElements)) {

            ChoiceDialog d = new ChoiceDialog();
            int choice = d.showDialog();
            if (choice == 0) {
                createCmd.setClassType(1);
            } else if (choice == 3) {
                return;
            }

        }
        createCmd.setElements(dElements);
        createCmd.setDiagram(this.diagram);
        createCmd.setLocation(toDiagramPoint(e));
        createCmd.setContainerPresentation(targetPresentation);
        // Transactions are turned off on the nested command so its changes belong to the
        // transaction execute opened.
        createCmd.setUseTransaction(false);

        this.executeCommand(createCmd);

        // For each created presentation whose model is an interface classifier, outside component
        // diagrams, a partner is created and dispatchRelationsForInterface is called, but only
        // when needCreatePartner is true. Such presentations are cast to classifier presentations.
        List is = createCmd.getPresentations();
        for (IUPresentation r : (List<IUPresentation>) is) {
            if (StereotypeUtils.isInterfaceClassifier(r.getModel()) && 
                    !this.diagram.getDiagramType().equals("Component Diagram")) {
                IClassifierPresentation cp = (IClassifierPresentation) r;
                if (cp.needCreatePartner()) {
                    createPartner(cp);
                    cp.dispatchRelationsForInterface();
                }
            }
        }

        // A fresh list and set are made for each element. Subsystems are skipped although they are
        // classifiers, other classifiers go to composite part handling and properties to port
        // handling. Other element types get nothing extra.
        for (Iterator ite = dElements.iterator(); ite.hasNext(); ) {
            List rSet = new ArrayList();
            Set maSet = new HashSet();
            Object element = ite.next();
            if (element instanceof USubsystem) {
                continue;
            } else if (element instanceof UClassifier) {
                collectCompositeProperties(e, createCmd, rSet, maSet,
                                           element);
            } else if (element instanceof UProperty) {
                createPartPresentations(targetPresentation, createCmd,
                                        element);
            }
        }
    }

    private void createPartPresentations(IRectPresentation pre,
                                         CreateModelPresentationCommand createCmd, Object element) {
        // Ports are placed only when the property was dropped into a container and its part
        // presentation is among those just created. The ports owned by the property's type become
        // children of the part, placed from its origin, with relation creation off.
        UProperty p = (UProperty) element;
        List ps = p.getType().getOwnedPorts();
        IPartPresentation psp
            = (IPartPresentation) findPresentation(createCmd.getPresentations(), p);
        if (pre != null && psp != null) {
            CreateModelPresentationCommand pCmd
                = new CreateModelPresentationCommand();
            pCmd.setElements(new HashSet(ps));
            pCmd.setDiagram(this.diagram);
            pCmd.setLocation(getPresentationOrigin(psp));
            pCmd.setContainerPresentation(psp);
            pCmd.setCreateRelations(false);
            pCmd.setUseTransaction(false);
            this.executeCommand(pCmd);
        }
    }

    private void collectCompositeProperties(
            DropTargetDropEvent e,
            CreateModelPresentationCommand createCmd,
            List rSet,
            Set maSet,
            Object element) {

        // cp is null when the classifier got no presentation. In that case both parts of the later
        // type test fail and no parts are created.
        UClassifier c = (UClassifier) element;
        IClassifierPresentation cp
            = (IClassifierPresentation) findPresentation(createCmd.getPresentations(), c);

        // Only composite owned properties whose type is not a Java primitive become part
        // candidates.
        for (Object obj : c.getOwnedAttributes()) {
            if (obj instanceof UProperty) {
                UProperty p = (UProperty) obj;
                if (!(p.getType() instanceof JUPrimitive)) {
                    if (p.isComposite()) {
                        rSet.add(obj);
                    }
                }
            }
        }

        // Remove Duplication.
        Object[] oArray = rSet.toArray();
        // This pairwise pass keeps the first of each group with equal getNameAndType. For
        // candidates a:B, a:B (a different object) and c:D, i=0 removes the second a:B and nulls
        // its slot, leaving a:B and c:D.
        for (int i = 0; i < oArray.length; i++) {
            if (oArray[i] == null) {
                continue;
            }
            for (int j = 0; j < oArray.length; j++) {
                if (oArray[j] == null) {
                    continue;
                }
                UProperty p1 = (UProperty) oArray[i];
                UProperty p2 = (UProperty) oArray[j];
                if (p1.getNameAndType().equals(p2.getNameAndType())) {
                    if (oArray[i] != oArray[j]) {
                        rSet.remove(oArray[j]);
                        oArray[j] = null;
                    }
                }
            }
        }
        maSet.addAll(rSet);

        // Parts are created only inside a classifier presentation of class type 1 (set by dialog
        // choice 0) or inside a component presentation. pruneAssociationEnds first adds connectors
        // between the candidate association ends.
        if ((cp != null && cp.getClassType() == 1)
            || cp instanceof IComponentPresentation) {
            pruneAssociationEnds(maSet);
            CreateModelPresentationCommand cmdCommand
                = new CreateModelPresentationCommand();
            cmdCommand.setCreateRelations(false);
            cmdCommand.setElements(maSet);
            cmdCommand.setDiagram(this.diagram);
            // Parts start at the computed name position below the drop point, inside cp, with
            // relation creation off.
            Pnt2d namePnt = this.computeNamePoint(e, cp);
            cmdCommand.setLocation(namePnt);
            cmdCommand.setContainerPresentation(cp);
            cmdCommand.setUseTransaction(false);
            this.executeCommand(cmdCommand);
        }
    }

    /**
     *
     * コマンドを使用できる状態だとtrueを返します。
     *
     */
    public boolean isReady() {
        // Returns true unconditionally; execute checks it before any transaction starts.
        return true;
    }

    /**
     * ドロップ先のプレゼンテーションを設定します。
     *
     * @param targetPresentation ドロップ先のプレゼンテーション
     */
    public void setTargetPresentation(IRectPresentation targetPresentation) {
        this.targetPresentation = targetPresentation;
    }

    /**
     * ドロップ要素を設定します。
     *
     * @param elements ドロップ要素
     */
    public void setDroppedElements(Set elements) {
        this.droppedElements = elements;
    }

    /**
     *
     * ドロップイベントを設定します。
     *
     * @param dropEvent DropTargetDropEvent
     */
    public void setDropEvent(DropTargetDropEvent dropEvent) {
        this.dropEvent = dropEvent;
    }

    /**
     * さっき作ったPresentation一覧 pres から element のPresentationを取得します。
     * 該当するものがなければ null。
     * 最初に見つかったものを返す。
     * @param pres Presentation の List
     * @param e 取得したい Presentation に対応するElement
     * @return elementのPresentation
     */
    private IJomtPresentation findPresentation(List pres, UModelElement e) {
        // Matching is by identity of getModel, and entries that are not IJomtPresentation are
        // skipped.
        for (Object o : pres) {
            if (o instanceof IJomtPresentation) {
                IJomtPresentation jp = (IJomtPresentation) o;
                if (jp.getModel() == e) {
                    return jp;
                }
            }
        }
        return null;
    }

    /**
     * ドロップした位置と、ドロップ先のPresentationから
     * 名前が記述される座標を計算します。
     * @param e DropTargetDropEvent
     * @param cp ドロップ先のクラスプレゼンテーション
     * @return 名前が記述される座標
     */
    public Pnt2d computeNamePoint(DropTargetDropEvent e,
                                  IClassifierPresentation cp) {
        // cp is non-null on the only call path, because collectCompositeProperties reaches here
        // only after its type test. Example: a drop at (100, 200) with stereotype height 12 gives
        // nameY = 200 + 4 + 12 + 15 + 4 = 235, and the returned point is (105, 240).
        Pnt2d pnt2D = this.toDiagramPoint(e);
        // クラスプレゼンテーションのドロップの場合は、
        // イベント座標を左上にしてstereotypeの分だけ
        // 移動させた位置に上部余白分を加味した位置を
        // 表示位置とする。
        double nameY = pnt2D.y + 4.0 + cp.getStereotypesHeight()
                       + 15.0;

        nameY += 4.0;

        // 左マージンも追加。
        pnt2D = new Pnt2d(pnt2D.x + 5.0, nameY + 5.0);
        return pnt2D;
    }

    /**
     * Presentation 座標を アプリ座標系から ダイアグラム座標系に変換します。
     * @param e DropTargetDropEvent
     * @return ダイアグラム座標上の座標
     */
    public Pnt2d toDiagramPoint(DropTargetDropEvent e) {
        // The conversion uses the viewport of the active diagram editor, not this command's
        // diagram field, so the result depends on which editor is active when the command runs.
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();

        Point p1 = e.getLocation();
        double x = editor.getViewport().toModelX(p1.x);
        double y = editor.getViewport().toModelY(p1.y);
        return new Pnt2d(x, y);
    }

    /**
     *
     * 乗せられるダイアグラムを設定します。
     *
     * @param diagram UDiagram
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * 指定されたプレゼンテーションの左上座標を返す。
     * @param presentation 座標取得したいプレゼンテーション
     * @return プレゼンテーションの左上の座標
     */
    public Pnt2d getPresentationOrigin(IJomtPresentation presentation) {
        // Offsets the location by 7 up and left; for example, a part at (50, 60) yields (43, 53).
        return new Pnt2d(presentation.getLocation().x - 7,
                         presentation.getLocation().y - 7);
    }

    /**
     * カプセル属性を作成する場合、両者とも型が設定されているものを集約の終端相手とする。
     *
     * @param set 可能性のある終端要素のリスト
     */
    private void pruneAssociationEnds(Set set) {

        // Works on a copy, so the set passed in keeps all its elements. Attributes are dropped,
        // and every other element is cast to an association end. Walking from the end, each end is
        // removed before it is paired, so each pair of typed ends is visited once: typed ends e1,
        // e2, e3 give (e3,e2), (e3,e1), (e2,e1). An end with an undefined type takes no part in
        // any pair.
        List list = new ArrayList(set);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) instanceof UAttribute) {
                list.remove(i);
                continue;
            } else {
                UAssociationEnd ae1 = (UAssociationEnd) list.get(i);
                list.remove(ae1);
                SimpleProperty sp = (SimpleProperty)
                        SimpleUmlUtil.getSimpleUml(ae1);
                if (!sp.isTypeUndefined()) {
                    for (int e = list.size() - 1; e >= 0; e--) {
                        if (list.get(e) instanceof UAttribute) {
                            continue;
                        }
                        UAssociationEnd ae2 = (UAssociationEnd) list.get(e);
                        SimpleProperty sp2 = (SimpleProperty)
                                SimpleUmlUtil.getSimpleUml(ae2);
                        if (!sp2.isTypeUndefined()) {
                            connectOppositeEnds(ae1, ae2);
                        }
                    }
                }
            }
        }
    }

    /**
     * 指定された AssociationEnd ae1, ae2 の型の間に関連が存在し、
     * その関連を基底とするコネクタがまだない場合はコネクタを作成する。
     * @param ae1 作成するコネクタの一方の終端
     * @param ae2 作成するコネクタのもう一方の終端
     */
    private void connectOppositeEnds(UAssociationEnd ae1, UAssociationEnd ae2) {
        // avoid AssociationEnd which does not belong to any Semantic Model.
        if (ae1.getOwner() == null || ae2.getOwner() == null) {
            // The connector is created in ae1's owner, so both owners must exist before any type
            // lookup.
            return;
        }

        UClassifier c1 = ae1.getType();
        UClassifier c2 = ae2.getType();
        // For each opposite end of ae1's type whose type equals ae2's type, the end at the other
        // side of that association is found. It is connection 0 unless that is the matched end
        // itself, in which case it is connection 1.
        List ines = c1.getOppositeAssociationEnds();

        for (int i = ines.size() - 1; i >= 0; i--) {
            UAssociationEnd ae = (UAssociationEnd) ines.get(i);
            if (ae.getType().equals(c2)) {
                UAssociationEnd dekisokokonoend
                        = ae.getAssociation().getConnection(0);
                if (ae.equals(dekisokokonoend)) {
                    dekisokokonoend = ae.getAssociation().getConnection(1);
                }
                // If any of ae1's connector ends belongs to a connector already based on that
                // association, nothing is added. Otherwise a SimpleConnector joining ae1 and ae2
                // is created in ae1's owner, with that association as its base.
                List connectors = ae1.getConnectorEnds();
                boolean found = false;
                for (int j = connectors.size() - 1; j >= 0; j--) {
                    UConnector base
                            = (UConnector) ((UConnectorEnd) connectors.get(j)).
                              getAssociation();
                    if (dekisokokonoend.getAssociation().equals(base.
                            getBase())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
                    UConnectableElement[] element = new UConnectableElement[2];
                    element[0] = ae1;
                    element[1] = ae2;
                    SimpleConnector connector = new SimpleConnector(doc);
                    connector.createConnector(ae1.getOwner(), element,
                                              new ArrayList(2));
                    connector.setBase(dekisokokonoend.getAssociation());
                }
            }
        }
    }

    /**
     * 渡された Element群から選択可能なクラスが存在するかどうかを調べます。
     * @param elements Element一覧
     * @return 選択可能なクラスが存在する場合はtrue
     */
    private boolean hasPlainClassifier(Set elements) {
        // Each element is cast to UModelElement, and non-classifiers are ignored. The first
        // classifier that is not a use case, artifact, association class, component, node or
        // subsystem, and has none of the five listed stereotypes, returns true.
        for (Object obje : elements) {
            UModelElement e = (UModelElement) obje;
            if (e instanceof UClassifier) {
                if (e instanceof UUseCase || e instanceof UArtifact) {
                    continue;
                } else if (e instanceof UAssociationClass) {
                    continue;
                } else if (e instanceof UComponent) {
                    continue;
                } else if (e instanceof UNode || e instanceof USubsystem) {
                    continue;
                } else {
                    // ステレオタイプが entity, control, boundary, actor, interface のものは除く
                    String stereotype = e.getStereotypeString();
                    if (stereotype != null
                        && (stereotype.equals("entity")
                            || stereotype.equals("control")
                            || stereotype.equals("boundary")
                            || stereotype.equals("actor")
                            || stereotype.equals("interface"))) {
                        continue;
                    }
                    return true;
                }

            }
        }
        return false;
    }

    private IClassifierPresentation createPartner(IClassifierPresentation cp) {
        DiagramEditorView diagram = AppContext.sessionManager.getActiveDiagramEditor();
        UDiagram d = diagram.getDiagram2();

        CreatePartnerCommand command = new CreatePartnerCommand();
        command.setDiagram(d);
        command.setClassifierPresentation(cp);
        // The relation given to the partner command is the classifier's first dependency, or its
        // first usage when it has none. The first partner created is returned.
        IDependencyPresentation cr = cp.getFirstDependency();
        if (cr == null) {
            cr = cp.getFirstUsage();
        }
        command.setRelation(cr);
        executeCommand(command);
        List l = command.getPartners();
        return (IClassifierPresentation) l.get(0);
    }
}
