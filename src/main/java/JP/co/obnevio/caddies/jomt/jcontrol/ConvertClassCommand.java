/*
 * Turns a selected class that sits between two other classes into an association class between
 * those two, keeping the class's name and contents. execute checks the selection through
 * collectPresentations and opens one transaction, and convertSelected passes a classifier plus two
 * associations to convertToAssociationClass. When two association classes are selected, the paths
 * behind their first anchors act as the two associations. The conversion renames the old class out
 * of the way and runs CreateAssociationClassCommand. It then re-points the remaining relation
 * lines of every presentation of the class, moves end, feature and flag data across, and removes
 * the old class. Each sub-command runs with its own transaction turned off, so the whole change
 * commits or rolls back together.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.PresentationUtils;
import unnamed.StereotypeUtils;

public class ConvertClassCommand extends ClassConvertCommand {

    /**
     * Editor whose selected presentations execute converts; it is read once, when the command is
     * constructed.
     */
    private DiagramEditorView selection;

    public ConvertClassCommand() {
        selection = AppContext.sessionManager.getActiveDiagramEditor();
    }

    /**
     * {@inheritDoc}
     */
    public void execute(){
        try {
            //1.コマンド用のデータを組む
            List syntaxData = collectPresentations(selection.getPresentations());
            // Null means the selection is not exactly one class plus either two associations or
            // two association classes; the user is told and nothing is changed.
            if (syntaxData == null) {
                MessageView.showQuestion("uml", "convert_class_to_associationclass.message");
            }
            else {
                //2.トランザクション内で変換を実行する
                EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
                doc.startTransaction();
                // committed becomes true only after a successful commit, so the finally block
                // rolls back on any exception from the conversion or from the commit itself, and
                // that exception still reaches the outer catch.
                boolean committed = false;
                try {
                    convertSelected(syntaxData, doc);
                    doc.commitTransaction();
                    committed = true;
                } finally {
                    if (!committed) {
                        doc.rollbackTransaction();
                    }
                }
            }
        }
        catch (Exception ex) {
            // If conversion throws, the transaction is aborted before the error is reported here.
            MessageView.reportException(ex);
        }
        finally {
        }
    }

    private void convertSelected(List data, EntityStore doc) {
         // データの振り分け
         ClassifierPresentation cls = (ClassifierPresentation) data.get(0);
         // Index 3 holds the marker string added by collectPresentations; indices 1 and 2 hold the
         // two selected lines or association classes.
         if (data.get(3).toString().equals("AssociationClass")) {
             AssociationClassPresentation hoko1 =
             (AssociationClassPresentation)data.get(1);
             AssociationClassPresentation hoko2
             = (AssociationClassPresentation) data.get(2);
             // For association classes, the first anchor of each one leads to its association
             // path, and that path is the association to replace; an association class with no
             // anchor makes get(0) throw, which rolls the transaction back.
             List cllst1 = hoko1.getAssociationClassAnchorPresentations();
             List cllst2 = hoko2.getAssociationClassAnchorPresentations();
             AssociationClassAnchorPresentation aca1
             = (AssociationClassAnchorPresentation) cllst1.get(0);
             AssociationClassAnchorPresentation aca2 =
             (AssociationClassAnchorPresentation) cllst2.get(0);
             convertToAssociationClass(doc, cls,
             (AssociationPathPresentation)aca1.getAssociationPathPresentation(),
             (AssociationPathPresentation)aca2.getAssociationPathPresentation());
         } else {
             convertToAssociationClass(doc, cls,
             (AssociationPresentation) data.get(1),
             (AssociationPresentation) data.get(2));
        }
    }

    /**
     * 関連線の両端のうち、指定されたClassifierPresentationと反対側のLabelPresentationを返します。
     */
    private ILabelPresentation getOtherLabel(AssociationPresentation association, ClassifierPresentation ownCls) {
        ILabelPresentation other = null;
        ILabelPresentation lable1 = (ILabelPresentation) association.getSourcePresentation();
        ILabelPresentation lable2 = (ILabelPresentation) association.getTargetPresentation();
        // The target is returned whenever the source is not ownCls, so a line where neither end is
        // ownCls yields its source.
        if (lable1.equals(ownCls)) {
        other = lable2;
        } else {
        other = lable1;
        }
        return other;
    }

    /**
     * 選択されたClassifierPresentationと2本の関連線から、
     * AssociationClassを新規作成するコマンドを実行し、元のクラスの定義を引き継がせます。
     */
    private void convertToAssociationClass(EntityStore doc, ClassifierPresentation ownCls,
                                            AssociationPresentation selAs1,
                                            AssociationPresentation selAs2) {
        UClassifier sourceUml = (UClassifier)ownCls.getModel();

        // 前準備
        ILabelPresentation other1 = getOtherLabel(selAs1, ownCls);
        ILabelPresentation other2 = getOtherLabel(selAs2, ownCls);

        // 元のclassの名前を新しいAssociationClassに使うため、重複しない仮の名前を作る
        String dummy = ownCls.getModel().getNameString() + "0";
        while (!isNameAvailable(dummy)) {
        dummy += "0";
        }

        // コマンド初期化
        CreateAssociationClassCommand command = new CreateAssociationClassCommand();
        command.setClassName(ownCls.getModel().getNameString());

        // The rename must happen before executeCommand so the original name is free when the new
        // association class takes it; the model is marked modified before it changes.
        EntityStore.markActiveModified(ownCls.getModel());
        ownCls.getModel().setNameString(dummy);

        // Placed at the old class's location and handed to the create command, which fills it in;
        // its model is read back afterward as adAC.
        AssociationClassPresentation acp = new AssociationClassPresentation();
        acp.setLocation(ownCls.getLocation()); // クラスが居たところに生成
        AssociationPathPresentation path = createAssociationPath(ownCls.getDiagram(),
                                                                other1, other2);

        // パラメータセット
        command.setSourcePresentation(other1);
        command.setTargetPresentation(other2);
        command.setPathPresentation(path);
        command.setClassPresentation(acp);
        command.setAnchorPresentation(createAnchorPresentation());
        command.setDiagram(ownCls.getDiagram());
        // The create command joins the transaction opened by execute instead of opening its own,
        // so a failure anywhere rolls back the whole conversion.
        command.setUseTransaction(false);
        command.setShiftDown(false);
        executeCommand(command);

        UModelElement adAC = acp.getModel();

        // 選択された2本以外の関連線を、新しく生成したAssociationClassPresentationへ付け替える
        for (int i = ownCls.getClients().size() - 1; i >= 0; i--) {
            BinaryRelationPresentation p =
                (BinaryRelationPresentation) ownCls.getClients().get(i);
            if (!p.equals(selAs1) && !p.equals(selAs2)) {
                moveRelationEnd(p, ownCls, acp);
            }
        }

        // 同じクラスの他の表示についても関連線を付け替える
        relinkOtherClassifiers(ownCls, selAs1, selAs2, adAC);

        // The path's model is the association class that receives the old class's end data,
        // features and flags below.
        UAssociationClass stfAabD = (UAssociationClass) path.getModel();

        // 関連端の情報を新しいAssociationClassに移す
        reconnectAssociationEnds(ownCls, selAs1, selAs2, stfAabD);

        // クラスの属性・操作などを移す
        SimpleClassifier simplePath = (SimpleClassifier)SimpleUmlUtil.getSimpleUml(stfAabD);
        // Features are moved while the old class still exists; its removal comes last.
        copyClassifierFeatures(doc, sourceUml, stfAabD, simplePath);
        SimpleClassifier simpleSource = (SimpleClassifier)SimpleUmlUtil.getSimpleUml(sourceUml);

        // パッケージ内にあった場合は同じパッケージに入れる
        IRectPresentation pre = ownCls.getContainer();
        // Only a package container is carried over; a class in any other container, or in none,
        // leaves the new presentation without a container.
        if (pre instanceof IPackagePresentation) {
            EntityStore.markActiveModified(acp);
            acp.setContainer((IPackagePresentation) pre);
            ((IPackagePresentation) pre).addSubElement(acp);
        }
        EntityStore.markActiveModified(stfAabD);
        // Definition, abstract, visibility, active and final flags and the namespace are copied
        // from the old class before simpleSource.remove() deletes it.
        stfAabD.setDefinition(sourceUml.getDefinition());  // ※テキスト定義
        simplePath.setAbstract(simpleSource.getAbstract());
        simplePath.setVisibility(simpleSource.getVisibility());
        simplePath.setActive(simpleSource.getActive());
        simplePath.setFinal(simpleSource.getFinal());
        simplePath.setNamespace(sourceUml.getNamespace(), stfAabD);
        simpleSource.remove();
        // After the old class is gone, the association class takes the name of adAC, the model of
        // the new class presentation.
        simplePath.setName(adAC.getNameString());
    }

    /**
     * classifierのステレオタイプ・制約・タグ付き値をコピーし、属性と操作をAssociationClassに移します。
     */
    private void copyClassifierFeatures(EntityStore doc,
                                        UClassifier uc, UAssociationClass uac,
                                        SimpleClassifier simpleAssociationClass) {
        // Stereotypes and constraints are re-added by name, and tagged values by tag name and
        // value body, so the new class gets entries built from those strings.
        for (int i = 0; i < uc.getStereotypes().size(); i++) {
            simpleAssociationClass.addStereotype(((UStereotype)uc.getStereotypes().get(i)).getNameString());
        }
        for (int i = 0; i < uc.getConstraints().size(); i++) {
            simpleAssociationClass.addConstraint(((UConstraint)uc.getConstraints().get(i)).getNameString());
        }
        for (int i = 0; i < uc.getTaggedValue().size(); i++) {
            UTaggedValue tg = (UTaggedValue)uc.getTaggedValue().get(i);
            simpleAssociationClass.setTaggedValue(tg.getTag().getName(), tg.getValue().getBody());
        }
        // Attributes & Operations
        while (uc.getStructuralFeatures().size() > 0) {
            UAttribute att = (UAttribute)uc.getStructuralFeatures().get(0);
            new SimpleAttribute(doc,att).setNamespace(uac, att);
        }
        // Operations are moved the same way, taking the first remaining entry on each pass.
        while (uc.getBehavioralFeatures().size() > 0) {
            UOperation op = (UOperation)uc.getBehavioralFeatures().get(0);
            new SimpleOperation(doc,op).setNamespace(uac, op);
        }
    }

    /**
     * 2本の関連の関連端の情報を、AssociationClassの関連端に移します。<br>
     * @param cls ClassifierPresentation
     * @param assoc1 1本目の関連
     * @param assoc2 2本目の関連
     * @param anchor 移し先のAssociationClass
     */
    private void reconnectAssociationEnds(ClassifierPresentation cls,
                                            AssociationPresentation assoc1,
                                            AssociationPresentation assoc2,
                                            UAssociationClass anchor) {

        // Ends A and B of each selected association are matched against connections 0 and 1 of the
        // association class, one association at a time, using the converted class's model to tell
        // the class side from the far side.
        UAssociationEnd ver1 = assoc1.getAssociationEndA();
        UAssociationEnd ver2 = assoc1.getAssociationEndB();
        UAssociationEnd ver3 = assoc2.getAssociationEndA();
        UAssociationEnd ver4 = assoc2.getAssociationEndB();

        // AssociationClassの関連端
        UAssociationEnd uae1 = anchor.getConnection(0);
        UAssociationEnd uae2 = anchor.getConnection(1);

        reassignEndTypes(ver1, ver2, uae1, uae2, cls.getModel());
        reassignEndTypes(ver3, ver4, uae1, uae2, cls.getModel());
    }

    /**
     * 同じモデルを持つ他のClassifierPresentationについて、2本の関連が両方接続されていれば
     * その位置にAssociationClassの表示を作成し、残りの関連線をそこへ付け替えます。
     * @param ownCls 変換元のClassifierPresentation
     * @param selAs1
     * @param selAs2
     * @param model 作成されたAssociationClassのモデル
     */
    private void relinkOtherClassifiers(ClassifierPresentation ownCls,
                                        AssociationPresentation selAs1,
                                        AssociationPresentation selAs2,
                                        UModelElement model) {
        UModelElement up = ownCls.getModel();
        // The cast assumes that every presentation of the old model is a ClassifierPresentation;
        // ownCls is skipped because convertToAssociationClass has already re-pointed its lines.
        for (int i = 0; i < up.getPresentations().size(); i++) {
            ClassifierPresentation mph = (ClassifierPresentation)up.getPresentations().get(i);
            if (!mph.equals(ownCls)) {
                List lst = new ArrayList();
                AssociationPresentation firstA = null;
                AssociationPresentation secondA = null;
                // Lines whose model matches either selected association are only noted, and the
                // rest are collected. lst is filled in reverse and read in reverse, so lines move
                // in their client order: clients r0, r1, r2 give lst r2, r1, r0, and the moves run
                // r0, r1, r2.
                for (int j = mph.getClients().size() - 1; j >= 0; j--) {
                    BinaryRelationPresentation brp = (BinaryRelationPresentation)mph.getClients().get(j);
                    if (brp.getModel().equals(selAs1.getModel())) {
                        firstA = (AssociationPresentation) brp;
                    } else if (brp.getModel().equals(selAs2.getModel())) {
                        secondA = (AssociationPresentation) brp;
                    } else {
                        lst.add(brp); // 付け替え対象の関連線
                    }
                }
                // A presentation gets its own association class presentation only when both
                // selected associations are drawn at it; otherwise its lines stay where they are.
                if ((firstA != null) && (secondA != null)) {
                    UDiagram diagram = mph.getDiagram();
                    Set lst2 = new HashSet();
                    lst2.add(model);
                    CreateModelPresentationCommand command2
                        = new CreateModelPresentationCommand();
                    command2.setElements(lst2);
                    command2.setDiagram(diagram);
                    command2.setLocation(mph.getLocation());
                    command2.setUseTransaction(false);
                    executeCommand(command2);
                    // 作成された表示からAssociationClassPresentationを取り出す
                    List reLst = command2.getPresentations();
                    AssociationClassPresentation reP = null;
                    // If the command returns several association class presentations, the last one
                    // found is used.
                    for (int l = 0; l < reLst.size(); l++) {
                    if (reLst.get(l) instanceof AssociationClassPresentation) {
                            reP = (AssociationClassPresentation)reLst.get(l);
                        }
                    }

                    for (int m = lst.size() - 1; m >= 0; m--) {
                        moveRelationEnd((BinaryRelationPresentation)lst.get(m),
                                        mph, reP);
                    }
                }
            }
        }
    }

    /**
     * 関連の両端のうち、変換元クラス側と相手側を判別し、
     * AssociationClassの対応する関連端にプロパティ・限定子・名前を移します。
     */
    private void reassignEndTypes(UAssociationEnd awa1, UAssociationEnd awa2,
                                UAssociationEnd aAce1, UAssociationEnd aAce2,
                                UModelElement me) {
        // Example: assoc1 has end A typed by the converted class Order and end B typed Customer,
        // and connection 0 is typed Customer and connection 1 Product. A's properties go to
        // connection 1, and B's qualifiers and name go to connection 0, so the class-side settings
        // land on the opposite connection and the far end's data lands on the connection of the
        // same type.
        if (awa1.getType().equals(me)) {
            if (awa2.getType().equals(aAce1.getType())) {
                copyEndProperties(awa1, aAce2);
                copyQualifiers(awa2, aAce1);
                aAce1.setNameString(awa2.getNameString());
            } else {
                copyEndProperties(awa1, aAce1);
                copyQualifiers(awa2, aAce2);
                aAce2.setNameString(awa2.getNameString());
            }
        } else {
            // Any awa1 not typed by me is treated as the far end, with awa2 as the class side, and
            // the same matching is applied with their roles swapped.
            if (awa1.getType().equals(aAce1.getType())) {
                copyEndProperties(awa2, aAce2);
                copyQualifiers(awa1, aAce1);
                aAce1.setNameString(awa1.getNameString());
            } else {
                copyEndProperties(awa2, aAce1);
                copyQualifiers(awa1, aAce2);
                aAce2.setNameString(awa1.getNameString());
            }
        }
    }

    /**
     * qualifierリストの引き継ぎ作業
     * @param goner
     * @param next
     */
    private void copyQualifiers(UAssociationEnd goner, UAssociationEnd next) {
        // A source end without qualifiers leaves next's existing qualifiers untouched; otherwise
        // next's list is cleared and refilled with clones, so the two ends do not share qualifier
        // objects.
        if (!goner.getQualifiers().isEmpty()) {
            next.removeAllQualifiers();
            for (int i = 0; i < goner.getQualifiers().size(); i++) {
                UAttribute q = (UAttribute)((UAttribute)goner.getQualifiers().get(i)).clone();
                next.addQualifier(q);
            }
        }
    }

    /**
     * Copies the end-level settings of oldEnd onto newEnd, reading through a SimpleAssociationEnd
     * built for the old end and writing through the one SimpleUmlUtil returns for the new end;
     * reassignEndTypes handles qualifiers and the end name separately.
     */
    private void copyEndProperties(UAssociationEnd oldEnd,
                                    UAssociationEnd newEnd) {
        // ドキュメントクラスを取得
        ModelDocument document = AppContext.recentHistory.getCurrentProject().doc;
        // 付け替え先のSimpleAssociationEndを取得
        SimpleAssociationEnd simpleNew
                    = (SimpleAssociationEnd)SimpleUmlUtil.getSimpleUml(newEnd);
        // 付け替え元のSimpleAssociationEndを生成
        SimpleAssociationEnd simpleGoner = new SimpleAssociationEnd(document,oldEnd);
        // 属性を移し変えます
        simpleNew.setNavigableType(simpleGoner.getNavigableType());
        simpleNew.setMultiplicity(simpleGoner.getMultiplicityRangeString());
        simpleNew.setAggregation(simpleGoner.getAggregation());
        simpleNew.setInitialValue(simpleGoner.getInitialValue());
        simpleNew.setVisibility(simpleGoner.getVisibility());
        simpleNew.setTargetScope(simpleGoner.getTargetScope());
        simpleNew.setDefinition(simpleGoner.getDefinition());
        simpleNew.setChangeable(simpleGoner.getChangeable());
        simpleNew.setIsDerivedElement(simpleGoner.isDerivedElement());
        // Constraints are appended in their string form, added to any constraints the new end
        // already has.
        for (int i = 0; i < oldEnd.getConstraints().size(); i++) {
            simpleNew.addConstraint(((UConstraint)oldEnd.getConstraints().get(i)).toString());
        }
    }

    /**
     * 選択された表示を振り分け、クラス1つと関連2本（またはAssociationClass2つ）であれば
     * 変換用のデータリストを返します。それ以外はnullを返します。
    */
    private List collectPresentations(UPresentation[] pre) {
        if (pre == null) {
            return null;
        }
        List clo = new ArrayList();    // クラス
        List aslst = new ArrayList();
        List acs = new ArrayList();
        // AssociationClassPresentation is tested first, so an association class goes to acs and is
        // never counted as the single class; presentations of any other kind are ignored.
        for (int i = 0; i < pre.length; i++) {
            if (pre[i] instanceof AssociationClassPresentation) {
                acs.add(pre[i]);
            } else if (pre[i] instanceof ClassifierPresentation) {
                clo.add(pre[i]);
            } else if (pre[i] instanceof AssociationPresentation) {
                aslst.add(pre[i]);
            }
        }

        // The result is laid out as class, first, second, marker. With one class and two
        // association classes the association-class form wins even when two plain associations are
        // also selected, and any other count, such as two classes, returns null.
        if (clo.size() == 1 && acs.size() == 2) { // クラス１⇔AssociationClass２
            clo.add(acs.get(0));
            clo.add(acs.get(1));
            clo.add("AssociationClass");
        } else if (clo.size() == 1 && aslst.size() == 2) { // クラス１⇔関連２
            clo.add(aslst.get(0));
            clo.add(aslst.get(1));
            clo.add("Association");
        } else {
            return null;
        }
        return clo;
    }

    /**
     * Association Class のパスを生成します。
     * @param dgr
     * @param src
     * @param trg
     * @return 生成したパス
     */
    private AssociationPathPresentation createAssociationPath(UDiagram dgr,
                                                            ILabelPresentation src,
                                                            ILabelPresentation trg) {

        AssociationPathPresentation adACPath = new AssociationPathPresentation();
        // 初期表示 - 名前の表示 設定をしておく
        adACPath.setNameDirectionVisible(AppContext.viewPreferences.getBooleanWithDefault("uml.association_name_direction_visibility"));
        adjustSourceEnd(adACPath, src);
        adjustSourceEnd(adACPath, trg);
        // Depth is one less than the number of presentations on the diagram, for example 4 when
        // the diagram holds 5.
        adACPath.setDepth
            (PresentationUtils.countPresentations(dgr) - 1);

        return adACPath;
    }

    /**
     * Sets the source end to (0.5, 0.3) when needsLowerSourceEnd accepts pre, and to (0.5, 0.5)
     * otherwise.
     */
    public void adjustSourceEnd(IBinaryRelationPresentation bpr, IRectPresentation pre) {
        if (needsLowerSourceEnd(pre)) {
            bpr.setSourceEnd(0.5, 0.3);
        } else {
            bpr.setSourceEnd(0.5, 0.5);
        }
    }

    private boolean needsLowerSourceEnd(IRectPresentation pre) {
        // Returns true only for a classifier presentation with notation type 1 whose model
        // StereotypeUtils reports as an interface; every other presentation gets false.
        if (pre instanceof IClassifierPresentation) {
            IClassifierPresentation cpr = (IClassifierPresentation)pre;
            if (cpr.getNotationType() == 1) {
                return StereotypeUtils.isInterfaceClassifier(cpr.getModel()) ? true : false;
            }
        }
        return false;
    }

    /**
     * アンカー用
     * @return 新しいアンカー
     */
    private AssociationClassAnchorPresentation  createAnchorPresentation() {
        AssociationClassAnchorPresentation acrhor;
        acrhor = new AssociationClassAnchorPresentation();
        return acrhor;        // そのアンカーを返す
    }

    /**
     * Re-attaches one end of movedBrp from otherCls to acp through ModRelationPntsCommand, inside
     * the caller's transaction. The source end moves when the source is otherCls, and in every
     * other case the target end moves; the moved end is set to (0.5, 0.5).
     */
    private void moveRelationEnd(IBinaryRelationPresentation movedBrp,
                                 IJomtPresentation otherCls,
                                 LabelPresentation acp) {
        ModRelationPntsCommand command;

        Pnt2d [] pt = movedBrp.getAllPoints();
        Pnt2d [] pt1 = new Pnt2d [pt.length];
        for (int i = 0; i < pt.length; i++) {
            pt1 [i] = new Pnt2d(pt[i]);
        }

        command = new ModRelationPntsCommand();
        command.setRelationPresentation(movedBrp);

        if (movedBrp.getSourcePresentation().equals(otherCls)) {
            command.setNewSourcePresentation(acp);
            command.setSourceEnd(0.5,0.5);
        } else {
            command.setNewTargetPresentation(acp);
            command.setTargetEnd(0.5,0.5);
        }

        command.setUseTransaction(false);
        executeCommand(command);
    }
}
