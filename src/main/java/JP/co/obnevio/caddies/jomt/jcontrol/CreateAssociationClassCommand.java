/*
 * Creates an association class between the source and target presentations: the model element, a
 * class box, a path, and an anchor that joins them. All three are added to the document and bound
 * to the model on the diagram. execute makes up to 100 attempts and retries only after a
 * UMLSemanticsException. When transactional is true, each attempt runs in its own transaction. The
 * name comes from setClassName, or from a resource label plus the project counter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.DefaultSizeResolver;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;

/**
 * 関連クラス作成コマンド
 *
 */
public class CreateAssociationClassCommand extends CreateRelationCommand {

    /** Anchor */
    private AssociationClassAnchorPresentation anchorPresentation;

    /** クラス */
    private AssociationClassPresentation classPresentation;

    /** パス */
    private AssociationPathPresentation pathPresentation;

    /** トランザクションフラグ */
    private boolean transactional = true;

    /**
     * 関連クラスアンカーを設定する
     * @param anchorPresentation AssociationClassAnchorPresentation
     */
    public void setAnchorPresentation(
        AssociationClassAnchorPresentation anchorPresentation) {
        this.anchorPresentation = anchorPresentation;
    }

    /**
     * 関連クラスを設定する
     * @param classPresentation AssociationClassPresentation
     */
    public void setClassPresentation(
        AssociationClassPresentation classPresentation) {
        this.classPresentation = classPresentation;
    }

    /**
     * 関連クラスパスを設定する
     * @param pathPresentation AssociationPathPresentation
     */
    public void setPathPresentation(
        AssociationPathPresentation pathPresentation) {
        this.pathPresentation = pathPresentation;
    }

    /**
     * 実行する
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        try {
            // Any missing presentation or document ends execute quietly, before a transaction
            // starts.
            if (pathPresentation == null || classPresentation == null ||
                anchorPresentation == null || doc == null ||
                sourcePresentation == null || targetPresentation == null) {
                return;
            }
            // The check sees 100 down to 1, so there are 100 attempts, and trial is 0 only inside
            // the last one.
            int trial = 100;
            while (trial-- > 0) {
                try {
                    // Transaction stack を開始
                    if (transactional) {
                        doc.startTransaction();
                    }
                    UModelElement element = createRelationModel(doc);
                    if (element != null) {
                        element.getNamespace().ensureWellFormed();
                        element.ensureWellFormed();
                    }

                    // All three entities are added to the store before they are linked to each
                    // other.
                    doc.addEntity(classPresentation);
                    doc.addEntity(pathPresentation);
                    doc.addEntity(anchorPresentation);
                    pathPresentation.setSourcePresentation(sourcePresentation);
                    pathPresentation.setTargetPresentation(targetPresentation);
                    anchorPresentation.setAssociationClassPresentation(classPresentation);
                    anchorPresentation.setAssociationPathPresentation(pathPresentation);
                    SimpleDiagram sd = new SimpleDiagram(doc, diagram);
                    // The path's relation is set up before any presentation is added to the
                    // diagram.
                    setupRelation((IBinaryRelationPresentation) pathPresentation);
                    // All three presentations are bound to the same association class.
                    sd.addPresentation(classPresentation, element);
                    sd.addPresentation(pathPresentation, element);
                    sd.addPresentation(anchorPresentation, element);

                    // 既定の本体色を設定
                    classPresentation.setBodyColorWithDefault();

                    autoResizeLabel(classPresentation);

                    // Everything is OK
                    if (transactional) {
                        // Tag profiles are applied only in transactional mode, just before the
                        // commit.
                        IconLoader.applyJudeTagProfiles(element);
                        doc.commitTransaction();
                    }
                    break;
                } catch (BadTransactionException e) {
                    MessageView.reportException(e);
                    if (transactional) {
                        doc.rollbackTransaction();
                    }
                    break;
                } catch (IllegalModelTypeException e) {
                    MessageView.reportException(e);
                    if (transactional) {
                        doc.rollbackTransaction();
                    }
                    break;
                } catch (UMLSemanticsException e) {
                    if (transactional) {
                        doc.rollbackTransaction();
                    }
                    // The error is shown only when the hundredth attempt also fails; earlier
                    // failures are rolled back and retried with no message.
                    if (trial == 0) {
                        MessageView.showError("uml", e.getMessage());
                    }
                } finally {
                    // The creation mode is left after every attempt, whether it succeeded or
                    // failed.
                    AppContext.modeManager.update(shiftDown);
                }
            }
        } catch (Exception e) {
            // A RuntimeException, such as a failed cast in createRelationModel, ends the loop
            // after the finally block and is reported here.
            MessageView.reportException(e);
        }
    }

    /**
     * @param doc EntityStore
     * @return 作成した関連クラス
     */
    public UModelElement createRelationModel(EntityStore doc) {
        // Both the source and target models must be classifiers; any other type throws
        // ClassCastException.
        UClassifier sourceClass =
                (UClassifier) sourcePresentation.getModel();
        UClassifier targetClass =
                (UClassifier) targetPresentation.getModel();
        UAssociationClass associationClass =
                new SimpleAssociationClass(doc).createAssociationClass(
                    new UClassifier[] {sourceClass, targetClass});

        // A null or empty className uses the default name, so each retried attempt also takes a
        // new counter value.
        String name = className != null && !className.equals(
            "") ? className : ResourceManager.getInstance().
            getString(
                "uml.association_class.label") +
            AppContext.recentHistory.getCurrentProject().associationClassNum++;
        associationClass.setName(new UName(name));

        // Both ends get the same navigable type string.
        associationClass.getConnection(0).setNavigableType("unspecified navigable");
        associationClass.getConnection(1).setNavigableType("unspecified navigable");
        return associationClass;
    }

    /**
     * トランザクションフラグを設定する
     * @param binst boolean
     */
    public void setUseTransaction(boolean binst) {
        this.transactional = binst;
    }

    /** クラス名 */
    private String className = null;

    /**
     * クラス名を設定する
     * @param x String
     */
    public void setClassName(String x) {
        className = x;
    }

    /**
     * ラベルを自動リサイズする
     * @param cp ILabelPresentation
     */
    private void autoResizeLabel(ILabelPresentation cp) {
        // Unlike in CreateActionStateCommand, auto resize stays on after the resize when no
        // default size applies.
        DefaultSizeResolver resolver = new DefaultSizeResolver(cp);
        if (resolver.isDefaultUse()) {
            cp.setAutoResize(false);
            cp.setWidth(resolver.getDefaultWidth());
            cp.setHeight(resolver.getDefaultHeight());
        } else {
            cp.setAutoResize(true);
            cp.resize();
        }
    }
}
