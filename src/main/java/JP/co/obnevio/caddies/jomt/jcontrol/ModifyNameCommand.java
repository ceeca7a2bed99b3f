/*
 * Applies edited label text to a model element or, when no element is given, to a text, frame or
 * mind-map presentation. Text, target and presentation come from the setters or, when text or
 * target is missing and no presentation was set, from the figure being edited in the active
 * diagram editor. execute filters out input that is null, holds control characters, is unchanged
 * or is rejected by the duplicate and stereotype checks. It then hands the text to
 * applyNameToElement. That method parses attribute and operation notation into parameter maps
 * through the parse*, collect* and resolveType helpers, several of which also change the target's
 * constraints, stereotypes and parameters as they parse. All model changes run in one document
 * transaction, which the command opens and commits itself only when the caller has not already
 * opened one, and rolls back on failure.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttributeLink;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponent;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConstraint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionUse;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.java.JUParameter;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

import unnamed.ActiveFigure;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.IconLoader;
import unnamed.DiagramViewPanel;
import unnamed.TreeHelper;
import unnamed.ElementKey;
import unnamed.LanguageAliasUtil;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.ModelTextFormatter;
import unnamed.ModelTreeView;
import unnamed.PresentationRef;
import unnamed.PresentationRefresher;
import unnamed.PresentationUtil;
import unnamed.FrameWrapper;
import unnamed.PropertyChooserDialog;
import unnamed.TopicView;
import unnamed.ElementUtil;

/**
 * 名前の変更を処理するコマンド
 */
public class ModifyNameCommand extends BaseCommand {

    /**
     * Text to apply; public, so callers may assign it directly instead of calling setNewText. When
     * it or target is null, execute reads it from the active figure's editor.
     */
    public String newText;
    /**
     * Element being renamed. Most parsing helpers (applyConstraints, applyStereotypes,
     * resolveType, updateInParameters) act on this field rather than on a parameter, so it must be
     * set before they run. When it is null, execute takes the presentation-only branch.
     */
    private UModelElement target;
    public UTaggedValue taggedValue = null;
    /**
     * When true, applyNameToElement skips the property, operation and interaction-use parsing
     * branches, and a frame label is set directly even on an interaction diagram.
     */
    private boolean skipModelEdit = false;
    /**
     * Set by applyNameToElement after a property's parameters are applied;
     * removeAssociationPresentations reads it, so it must run after applyNameToElement.
     */
    private boolean typeChanged = false;
    /**
     * Label figure being edited; needed by the ER branches, the composite-part reuse path and the
     * frame, text and topic paths.
     */
    private ILabelPresentation presentation;

    /** エラー時にメッセージを表示する場合はtrue */
    private boolean notifyOnError = true;

    /**
     * Cleared only in the UMLSemanticsException handler; ER errors, transaction errors and the
     * early returns leave it true.
     */
    private boolean succeeded = true;

    /**
     * Multiplicity editing routes an association end to setMultiplicity and bypasses the property
     * name and stereotype checks in execute.
     */
    private boolean multiplicityEdit = false;

    /**
     * 新規分類子の作成の要否
     */
    private boolean newClassifierNeeded;

    /**
     * 再利用する同名の複合部品プロパティ
     */
    private UModelElement reusedProperty = null;

    /** 変更元を表す文字列じゃ */
    private String source = null;

    /** 編集前の名前じゃ */
    private String originalName = null;

    /**
     * 名前を設定するのじゃ。
     *
     * @param newText 設定したい名前データ
     */
    public void setNewText(String newText) {
        // Stored as given; execute returns early if it is still null after the fallback to the
        // active figure.
        this.newText = newText;
    }

    /**
     * MDの多重度編集の設定をするのじゃ
     *
     * @param multiplicityEdit 多重度編集かどうか
     */
    public void setMultiplicityEdit(boolean multiplicityEdit) {
        this.multiplicityEdit = multiplicityEdit;
    }

    /**
     * 対象要素を設定するのじゃ
     *
     * @param target 対象の要素
     */
    public void setTarget(UModelElement target) {
        // Replaced in execute by the active figure's element when newText or target is null and no
        // presentation was set.
        this.target = target;
    }

    /**
     * プレゼンテーション フィギュアの保持をするのじゃ
     *
     * @param presentation プレゼンテーションフィギュア
     */
    public void setPresentation(ILabelPresentation presentation) {
        this.presentation = presentation;
    }

    /**
     * コマンドを実行するのじゃ
     */
    public void execute() {
        // Every model edit in this command goes through the current project's document.
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;

        if (doc.isInTransaction()) {
        }
        // スタンドアロンで実行された場合は自分でトランザクションを管理する。
        final boolean ownTransaction = !doc.isInTransaction();

        // Registers the document with SimpleUmlUtil before any SimpleUml wrapper below is looked
        // up.
        SimpleUmlUtil.setEntityStore(doc);

        // Outer guard for anything not caught by the inner handlers; it reports the exception and
        // rolls back only a transaction this command opened that is still open.
        try {
            // Falls back to the figure under edit only when no presentation was preset; with a
            // preset presentation and null text the command reaches the null check below and
            // returns.
            if (newText == null || target == null) {
                // コマンドとして実行された場合。
                if (presentation != null) {
                } else {
                    // 編集中のフィギュアから名前と対象を取得する。
                    DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
                    if (editor == null) {
                        return;
                    }
                    ActiveFigure figure = editor.getActiveFigure();
                    if (figure == null) {
                        return;
                    }

                    // Both target and presentation are replaced from the figure's PresentationRef,
                    // so any target passed in earlier is overwritten here.
                    newText = figure.getEditor().getText2();
                    PresentationRef ref = (PresentationRef) figure.getPresentationRef();
                    this.target = (UModelElement) ref.getElement();
                    this.presentation = (ILabelPresentation) ref.getPresentation();
                }
            }

            // Null text can remain when the figure editor returns no text or when a presentation
            // was preset without text.
            if (newText == null) {
                return;
            }
            // Input with non-whitespace control characters is dropped silently, with no error and
            // no change to succeeded.
            if (hasControlChars()) {
                return;
            }
            // An unchanged name does no model work, but the selection is still reactivated so the
            // figure leaves edit mode in the same way as after a real change.
            if (isNoChange()) {
                // 変更がない場合も選択状態のリフレッシュは行う。
                DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
                if (editor != null) {
                    editor.getSelectionModel().activate();
                }
                return;
            }

            // Plain properties, but not ER relationship ends and not multiplicity edits, must pass
            // the duplicate-name rules, and their stereotype list must not hold an empty entry;
            // for example "<<>> x : int" yields [""] and is rejected.
            if (!(target instanceof ERRelationshipEnd) && target instanceof UProperty && !multiplicityEdit) {
                if (!isNameAllowed((UProperty) target)) { // 同じ属性は許さない。
                    return;
                }
                /* ステレオタイプに空文字が含まれていたら、終了する。 */
                List list = parseAttributeStereotypes(newText);
                if (list != null && list.contains("")) {
                    return;
                }
            }
            // 属性値に変更がなければ終了する
            if (target instanceof UAttributeLink && !hasMismatchedAttrValue((UAttributeLink) target)) {
                return;
            }
            /* 操作の場合、同じならば何もしない。 */
            if (target instanceof UOperation) {
                // Operations compare the whole formatted signature, so "+ f()" and "+f()" count as
                // different texts.
                if (!isOperationNameChanged((UOperation) target)) { // 操作の文字列が変わったか？
                    return;
                }
                /* ステレオタイプに空文字が含まれていたら、終了する。 */
                List list = parseOperationStereotypes(newText);
                // "<<>> f()" parses to a list holding "" and is rejected before any transaction
                // opens.
                if (list != null && list.contains("")) {
                    return;
                }
            }
            // Cancels any in-progress tree edit of the same element before the model changes under
            // it.
            refreshPropertyView();

            try {
                if (target != null) {
                    // The duplicate check for a root package runs before the transaction starts; a
                    // clash throws UMLSemanticsException, which the handler below turns into a
                    // message.
                    if (target instanceof UPackage && target.getNamespace() == null) {
                        checkDuplicatePackage(doc);
                    }
                    if (ownTransaction) {
                        doc.startTransaction();
                    }
                    // Must come before removeAssociationPresentations, because typeChanged is only
                    // set while the name is applied.
                    applyNameToElement(target, newText);
                    removeAssociationPresentations();
                    // Renamed stereotypes refresh their presentations, and the profile icons of
                    // the first extended element are applied again.
                    if (target instanceof UStereotype) {
                        PresentationRefresher.refresh((UStereotype) target);
                        IconLoader.applyJudeTagProfiles((UModelElement) ((UStereotype) target).getExtendedElements().get(0));
                    }
                    // An empty stereotype name removes the stereotype, and a blank constraint body
                    // removes the constraint; only when the element is kept is it checked for
                    // well-formedness.
                    if (target instanceof UStereotype && newText.equals("")) {
                        SimpleUmlUtil.getSimpleUml((UStereotype) target).remove();
                    } else if (target instanceof UConstraint && newText.trim().equals("")) {
                        SimpleUmlUtil.getSimpleUml((UConstraint) target).remove();
                    } else {
                        target.ensureWellFormed();
                    }
                    // The owning namespace is also checked, since a rename can break rules such as
                    // unique names among siblings.
                    UNamespace namespace = target.getNamespace();
                    if (namespace != null) {
                        namespace.ensureWellFormed();
                    }
                    if (ownTransaction) {
                        doc.commitTransaction();
                    }
                    // Returning here means the presentation-only branch below runs only when
                    // target is null.
                    return;
                } else {
                    if (presentation != null) {

                        if (ownTransaction) {
                            doc.startTransaction();
                        }
                        // Free text presentations take the text as is, including empty text.
                        if (presentation instanceof ITextPresentation) {
                            ((ITextPresentation) presentation).setText(newText);
                        } else if (presentation instanceof IFramePresentation) {
                            // Frames need a name; the exception triggers rollback and an error
                            // message in the handler below.
                            if (newText.equals("")) {
                                throw new UMLSemanticsException("model_element_no_name_error.message");
                            }
                            // Outside interaction diagrams, or when model editing is skipped, the
                            // frame only gets a label. Inside one, text such as "login(user)" sets
                            // the diagram's name and argument through buildInteractionParams.
                            if (skipModelEdit || !(presentation.getDiagram() instanceof UInteractionDiagram)) {
                                presentation.setLabel(newText);
                            } else {
                                /*
                                 * 相互作用図の場合は、名前と引数をパラメータとして設定する
                                 */
                                SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(presentation.getDiagram());
                                Map map = buildInteractionParams(newText);
                                if (map != null && map.size() > 0) {
                                    simpleUml.setParameters(map);
                                }
                            }

                            // Rechecks the diagram's namespace and resizes the frame to fit the
                            // new label.
                            ensureDiagramWellFormed(presentation);
                            presentation.resize();
                        } else if (presentation.getCompositeParent() instanceof IMMLinkPresentation) {
                            presentation.setAutoResize(false);
                            presentation.setLabel(newText);
                        }
                        // A root topic renames its mind-map diagram only when the
                        // basic.synchronize_root_with_mindmap preference is on; empty text leaves
                        // the diagram name as it is and only checks the diagram.
                        if (presentation instanceof IMMTopicPresentation) {
                            boolean synchronizeRootWithMindmap = AppContext.viewPreferences.getBooleanWithDefault(
                                    "basic.synchronize_root_with_mindmap");
                            if (((IMMTopicPresentation) presentation).isRoot() && synchronizeRootWithMindmap) {
                                UDiagram diagram = presentation.getDiagram();
                                if (newText.equals("")) {
                                    diagram.ensureWellFormed();
                                } else {
                                    SimpleUmlUtil.getSimpleUml(diagram).setName(newText);
                                    ensureDiagramWellFormed(presentation);
                                }
                            }
                            // Selects the topic views showing this presentation again after the
                            // change.
                            refreshTreeNodes();
                        }
                        if (ownTransaction) {
                            doc.commitTransaction();
                        }
                    }
                }
            } catch (UMLSemanticsException ex) {
                // The error message is optional, but rollback and the failure flag apply in every
                // case.
                if (notifyOnError) {
                    MessageView.showError("uml", ex.getMessage());
                }
                if (ownTransaction) {
                    doc.rollbackTransaction();
                }
                // Only this handler marks the command as failed for isSucceeded callers.
                succeeded = false;
            } catch (ERException ex) {
                // ER errors show their message under the "er" category and roll back, but do not
                // clear succeeded.
                MessageView.showError("er", ex.getMessage());
                if (ownTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (BadTransactionException ex) {
                // Transaction problems are reported as exceptions rather than user messages.
                MessageView.reportException(ex);
                if (ownTransaction) {
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
            // The isInTransaction check avoids rolling back when the exception arose before
            // startTransaction or after commit.
            if (ownTransaction && doc.isInTransaction()) {
                doc.rollbackTransaction();
            }
        }
    }

    /**
     * Checks the namespace that owns the presentation's diagram; a diagram with no namespace is
     * skipped.
     */
    private void ensureDiagramWellFormed(ILabelPresentation presentation) {
        UNamespace namespace = presentation.getDiagram().getNamespace();
        if (namespace != null) {
            namespace.ensureWellFormed();
        }
    }

    /**
     * Clears the base of every connector attached to the connector ends of the given property.
     *
     * @param element model element
     */
    private void removeConnectorBases(UProperty element) {
        // Each connector end's association is a connector here; its base is cleared because it may
        // no longer fit the property's new type.
        for (UConnectorEnd end : (List<UConnectorEnd>) element.getConnectorEnds()) {
            SimpleConnector sc = (SimpleConnector) SimpleUmlUtil.getSimpleUml((UConnector) end.getAssociation());
            sc.setBase(null);
        }
    }

    /**
     * 関連端の型が変更された場合、<br>
     * 関連のプレゼンテーションを各ダイアグラムから削除する。
     */
    private void removeAssociationPresentations() {
        // Runs only after an association end's type has changed. It first collects each distinct
        // diagram that shows the association, then removes the association's presentations from
        // each of those diagrams.
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        if (target instanceof UAssociationEnd && typeChanged) {
            UAssociation association = ((UAssociationEnd) target).getAssociation();
            List list = new ArrayList();
            for (IUPresentation presentation : (List<IUPresentation>) association.getPresentations()) {
                if (!list.contains(presentation.getDiagram())) {
                    list.add(presentation.getDiagram());
                }
            }
            for (UDiagram diagram : (List<UDiagram>) list) {
                if (diagram.getPresentations() == null || diagram.getPresentations().size() == 0) {
                    continue;
                }
                // Removal goes through a copy of the presentation list, since removePresentation
                // changes the diagram's own list while it is being walked.
                List clone = new ArrayList(diagram.getPresentations());
                for (IUPresentation presentation : (List<IUPresentation>) clone) {
                    if (presentation.getModel() == association) {
                        SimpleDiagram sd = new SimpleDiagram(doc, diagram);
                        sd.removePresentation(presentation);
                    }
                }
            }
        }
    }

    /**
     * 相互作用フレームのプロパティを設定するのじゃ
     *
     * @param name 設定したい名前データ
     * @return 相互作用フレームのパラメータ
     */
    private Map buildInteractionParams(String name) {
        // Splits "name(args)" into the name under key n0 and the argument under a27; for example
        // "login(user, pw)" gives n0 "login" and a27 "user, pw". extractNameOrArgument never
        // returns null, so a27 is set to "" when there are no parentheses. Null or empty text
        // returns null, and callers then leave the element unchanged.
        Map params = new HashMap();
        if (name != null && !name.equals("")) {
            String name0 = extractNameOrArgument("name", name);
            String argument = extractNameOrArgument("argument", name);
            params.put("n0", name0);
            if (argument != null) {
                params.put("a27", argument);
            }
        } else {
            return null;
        }
        return params;
    }

    /**
     * 入力された文字列に制御文字が含まれていないかチェックするのじゃ
     *
     * @return 制御文字を含んでいればtrue
     */
    private boolean hasControlChars() {
        // Tab, line feed and carriage return are both control and whitespace characters, so they
        // pass; characters such as NUL or ESC make the method return true.
        char[] chars = newText.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (Character.isISOControl(chars[i]) && !Character.isWhitespace(chars[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 名前の変更がないかどうか
     *
     * @return true：変更なし
     */
    public boolean isNoChange() {
        // Compares against what the user last saw for each kind of element: comment body,
        // interaction-use name and argument, multiplicity text, logical name or physical alias for
        // ER elements, element name, or text-presentation label. True means execute can stop
        // without a transaction.
        if (target instanceof UComment) { // コメントの場合
            if (((UComment) target).getBody().equals(newText)) {
                return true;
            }
        } else if (target instanceof UInteractionUse) { // 相互作用使用の場合
            // Name and argument are split with the same rules as buildInteractionParams and
            // compared after trimming, so "run( x )" matches a use named "run" with argument "x".
            UInteractionUse usage = (UInteractionUse) target;
            if (target.getNameString().trim().equals(extractNameOrArgument("name", newText).trim())
                    && usage.getArgument().trim().equals(extractNameOrArgument("argument", newText).trim())) {
                return true;
            }
        } else if (target instanceof UAssociationEnd && multiplicityEdit) {

            /**
             * 関連端の多重度編集の場合、現在の多重度と入力された文字列が同じかどうかチェックする
             */
            SimpleAssociationEnd multiplicity = (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(target);
            // A multiplicity edit is unchanged only when the new text equals the current range
            // string exactly.
            return multiplicity.getMultiplicityRangeString().equals(newText);
        } else if (target != null && (target instanceof EREntity || target instanceof ERAttribute)) {
            // ER entities and attributes store the logical name as the element name and the
            // physical name as alias3; which one applies depends on the model type of the diagram
            // being edited, and any other model type counts as changed.
            if (presentation != null) {
                UERDiagram diagram = (UERDiagram) presentation.getDiagram();
                if ("Logical Model".equals(diagram.getModelType())) {
                    return newText.equals(target.getNameString());
                } else if ("Physical Model".equals(diagram.getModelType())) {
                    return newText.equals(LanguageAliasUtil.getAlias3(target));
                } else {
                    return false;
                }
            } else if (isFromTree()) { // Tree上のモデル要素をダブルクリックした場合
                ModelTreeView treeView = IconLoader.getCurrentView();
                if (treeView != null && treeView.isTrackingEnabled()) {
                    return newText.equals(LanguageAliasUtil.getAlias3(target));
                }
            } else {
                DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
                if (editor != null) {
                    UDiagram diagram = editor.getDiagram2();
                    if (diagram instanceof UERDiagram) {
                        if ("Logical Model".equals(((UERDiagram) diagram).getModelType())) {
                            return newText.equals(target.getNameString());
                        } else if ("Physical Model".equals(((UERDiagram) diagram).getModelType())) {
                            return newText.equals(LanguageAliasUtil.getAlias3(target));
                        }
                    }
                }
            }
            // Fallback for ER elements when no diagram or tree rule decided.
            return target.getName().getName().equals(newText);
        } else if (target != null && target.getName().getName().equals(newText)) {
            return true;
        } else if (presentation != null
                && presentation instanceof ITextPresentation
                && ((ITextPresentation) presentation).getLabel().equals(newText)) {
            // With no target, a text presentation is unchanged when its label equals the input.
            return true;
        }

        return false;
    }

    /**
     * 変更元が "FromTree" の場合、
     * ツリービューから実行されたとみなす。
     *
     * @return ツリービューから実行された場合はtrue
     */
    private boolean isFromTree() {
        // Set by setSource; this switches ER naming between the tree rules and the diagram rules.
        return "FromTree".equals(source);
    }

    /**
     * 対象プレゼンテーションを持つマインドマップのノードを選択状態にする。
     */
    private void refreshTreeNodes() {
        // Walks every descendant view of the active diagram and selects the topic views bound to
        // this command's presentation.
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        if (editor != null) {
            for (Object obj : editor.getDiagramElement().getAllDescendants()) {
                if (obj instanceof TopicView) {
                    TopicView view = (TopicView) obj;
                    if (!(view.getPresentationRef() instanceof PresentationRef)) {
                        continue;
                    }
                    PresentationRef ref = (PresentationRef) view.getPresentationRef();
                    if (ref.getPresentation() == presentation) {
                        view.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * プロパティビューをリフレッシュするのじゃ
     */
    private void refreshPropertyView() {
        // Nothing to do without a diagram window; otherwise the tree helper drops its in-place
        // editor for the target.
        DiagramViewPanel activeEditor = AppContext.sessionManager.getDiagramWindow();
        if (activeEditor == null) {
            return;
        }
        if (activeEditor.getMainViewModel() != null) {
            // An edit of the same element in the structure tree is cancelled before the edit is
            // applied.
            ((TreeHelper) activeEditor.getMainViewModel()).cancelEditingFor(target);
        }
    }

    /**
     * 名前をモデル要素に適用するのじゃ
     *
     * @param element UMLのモデル要素
     * @param text　　設定したい名前
     */
    private void applyNameToElement(UModelElement element, String text) throws IllegalModelTypeException {
        // A classifier-in-state is renamed through the object flow state that uses it as its type,
        // when the first such user is an object flow state; otherwise the element itself is
        // renamed.
        if (element instanceof UClassifierInState) {
            /* 分類子の状態の場合、その同一対象要素からオブジェクトのフロー状態を取得する。 */
            UClassifierInState classifine = (UClassifierInState) element;

            List obs = classifine.getTypeInv();
            if (!obs.isEmpty()) {
                Object o = obs.get(0);
                if (o instanceof UObjectFlowState) {
                    UObjectFlowState flowstate = (UObjectFlowState) o;
                    element = flowstate;
                }
            }
        }

        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        // Wrapper used by the generic, ER and relationship-end branches below.
        SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(element);

        //  多重度編集の場合、多重度を設定
        if (multiplicityEdit && element instanceof UAssociationEnd) {
            // Multiplicity edits pass the raw text, such as "0..*", to the association end
            // unparsed.
            SimpleAssociationEnd multiplicity = new SimpleAssociationEnd(doc, (UAssociationEnd) element);
            multiplicity.setMultiplicity(text);
        } else if (reusedProperty != null) { // 再利用プロパティの場合
            // Reusing an existing composite part: a presentation of that part is created at the
            // edited figure's location in the same container if none is shown there, and then the
            // edited element is deleted.
            UDiagram diagram = presentation.getDiagram();
            Pnt2d loc = presentation.getLocation();
            IRectPresentation container = presentation.getContainer();

            // コンテナ内にまだ表示されていなければプレゼンテーションを生成する
            if (!(isPresentedInContainer(reusedProperty))) {
                CreateModelPresentationCommand cmd = new CreateModelPresentationCommand();
                Set set = new HashSet();
                set.add(reusedProperty);
                // The nested command must not open its own transaction so that its work commits or
                // rolls back with this one.
                cmd.setUseTransaction(false);
                cmd.setElements(set);
                cmd.setDiagram(diagram);
                cmd.setLocation(loc);
                cmd.setContainerPresentation(container);
                executeCommand(cmd);

            }

            // 編集要素を削除
            Set set = new HashSet();
            // Deletion runs without a confirmation prompt, since the user has already chosen to
            // reuse the other part.
            set.add(element);
            DeleteFromModelCommand delcmd = new DeleteFromModelCommand();
            delcmd.setConfirmDelete(false);
            delcmd.setElements(set);
            executeCommand(delcmd);
            // 選択状態をリフレッシュ
            AppContext.sessionManager.getActiveDiagramEditor().getSelectionModel().activate();
        } else if (!skipModelEdit && element instanceof UProperty && !(element instanceof UPort)
                && !(element instanceof ERAttribute)) {
            // Ports and ER attributes skip this branch. Attributes that belong to an association
            // end take only "name : type"; ER relationship ends take the text as a plain name;
            // other properties parse full attribute notation, including visibility, stereotypes,
            // initial value and constraints.
            UProperty property = (UProperty) element;
            SimpleProperty p = (SimpleProperty) SimpleUmlUtil.getSimpleUml(property);
            Map map = null;
            if (property instanceof UAttribute && ((UAttribute) property).getAssociationEnd() != null) {
                map = parseAttributeMap(text);
            } else if (property instanceof ERRelationshipEnd) {
                simpleUml.setName(text);
            } else {
                map = parseAttributeSpec(text);
            }
            if (map != null && map.size() > 0) {
                // The old type is captured before setParameters so that a type change can be
                // detected by identity; a changed type clears the bases of connectors attached to
                // the property.
                UClassifier oldtype = property.getType();
                p.setParameters(map);
                typeChanged = oldtype != property.getType();
                if (typeChanged) {
                    removeConnectorBases((UProperty) element);
                }
            }
        } else if (!skipModelEdit && element instanceof UOperation) {
            // parseOperationSpec updates return and in-parameters while parsing; only visibility
            // and name come back in the map.
            SimpleOperation operation = new SimpleOperation(doc, (UOperation) element);
            Map map = parseOperationSpec(text);
            if (map != null && map.size() > 0) {
                operation.setParameters(map);
            }
        } else if (!skipModelEdit && element instanceof UInteractionUse) {
            // The name and argument are both set together, and only when the text is not empty.
            SimpleInteractionUse usage = (SimpleInteractionUse) SimpleUmlUtil.getSimpleUml(element);
            Map map = buildInteractionParams(text);
            if (map != null && map.size() > 0) {
                usage.setArgument((String) map.get("a27"));
                usage.setName((String) map.get("n0"));
            }
        } else if (element instanceof UAttributeLink) {
            // The text is stored as the slot value without parsing.
            SimpleAttributeLink attrVal = new SimpleAttributeLink(doc, (UAttributeLink) element);
            attrVal.setValue(text);
        } else if (element instanceof UDependency) {
            // Uses newText rather than text; execute passes newText here, so the two are the same.
            applyDependencyName((UDependency) element);
        } else if (element instanceof EREntity || element instanceof ERAttribute
                || element instanceof UClassifier && SimpleClassifier.isDomain((UClassifier) element)) {
            // ER entities, ER attributes and domain classifiers follow the same logical-name or
            // physical-alias rule as isNoChange. Without a presentation and outside the tree, an
            // editor whose diagram is not an ER diagram, or an unknown model type, leaves the
            // element unchanged.
            SimpleModelElement simp = (SimpleModelElement) simpleUml;
            if (presentation != null) {
                UERDiagram diagram = (UERDiagram) presentation.getDiagram();
                if ("Logical Model".equals(diagram.getModelType())) {
                    simp.setName(text);
                } else if ("Physical Model".equals(diagram.getModelType())) {
                    simp.setAlias3(text);
                }
            } else if (isFromTree()) { // Tree上のモデル要素をダブルクリックした場合
                ModelTreeView treeView = IconLoader.getCurrentView();
                if (treeView != null && treeView.isTrackingEnabled()) {
                    simp.setAlias3(text);
                } else {
                    simpleUml.setName(text);
                }
            } else {
                DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
                if (editor != null) {
                    UDiagram diagram = editor.getDiagram2();
                    if (diagram instanceof UERDiagram) {
                        if ("Logical Model".equals(((UERDiagram) diagram).getModelType())) {
                            simp.setName(text);
                        } else if ("Physical Model".equals(((UERDiagram) diagram).getModelType())) {
                            simp.setAlias3(text);
                        }
                    }
                }
            }
        } else {
            // Every other element simply takes the text as its name.
            simpleUml.setName(text);
        }
    }

    /**
     * 相互作用フレームの名前と引数を抽出するユーティリティーメソッドじゃ
     *
     * @param key 名前/引数キー
     * @param text 入力された文字列
     * @return 名前か引数を抽出した文字列
     */
    private String extractNameOrArgument(String key, String text) {
        // Parentheses count only when the first "(" is after index 0 and the last ")" is the final
        // character. Thus "run(a, b)" gives name "run" and argument "a, b"; "(x)" and "f(a)b" give
        // the whole text as name and "" as argument. The name keeps any space before "(", which
        // callers trim.
        int openParenthesis = text.indexOf("(");
        int closeParenthesis = text.lastIndexOf(")");
        if (key.equals("name")) {
            if (openParenthesis > 0 && closeParenthesis > 0 && openParenthesis < closeParenthesis
                    && closeParenthesis == text.length() - 1) {
                return text.substring(0, openParenthesis); // 名前を返す
            } else {
                return text; // 入力された文字列をそのまま返す(名前のみのケース)
            }
        } else {
            if (openParenthesis > 0 && closeParenthesis > 0 && openParenthesis < closeParenthesis
                    && closeParenthesis == text.length() - 1) {
                return text.substring(openParenthesis + 1, closeParenthesis); // 丸括弧
                // に囲まれた引数を返す
            } else {
                return ""; // 引数がない場合は空文字を返す
            }
        }
    }

    /**
     * 依存関係の名前を設定するのじゃ
     *
     * @param dependency 名前を設定する依存関係
     */
    public void applyDependencyName(UDependency dependency) {
        // Dependencies take the text as a plain name.
        SimpleUml dep = SimpleUmlUtil.getSimpleUml(dependency);
        dep.setName(newText);
    }

    /**
     * 属性のステレオタイプを取得するのじゃ
     *
     * @param text 入力された文字列
     * @return 属性のステレオタイプ
     */
    private List parseAttributeStereotypes(String text) {
        // Mirrors the front of parseAttributeSpec to read only the stereotypes. It drops a
        // visibility prefix, then everything from the last "=" and the last ":". For example "+
        // <<id>> <<key>> code : int = 0" becomes "<<id>> <<key>> code", which yields ["id",
        // "key"]. Empty input returns null.
        String spec = text;
        if (spec == null || spec.equals("")) {
            return null;
        }

        // Visibilityのプレフィックスを処理する
        String firstChar = spec.substring(0, 1);
        if (isVisibilityPrefix(firstChar)) {
            spec = spec.substring(1).trim();
        }
        if (spec == null || spec.equals("")) {
            return null;
        }

        // 初期値と型は除去するのじゃ
        int endDef1 = spec.lastIndexOf('=');
        if (endDef1 != -1) {
            spec = spec.substring(0, endDef1).trim();
        }
        int endDef2 = spec.lastIndexOf(':');
        if (endDef2 != -1) {
            spec = spec.substring(0, endDef2).trim();
        }
        List stereotypes = new ArrayList();
        collectStereotypes(spec, stereotypes);
        return stereotypes;
    }

    /**
     * 操作のステレオタイプを取得するのじゃ
     *
     * @param text 入力された文字列
     * @return 操作のステレオタイプ
     */
    private List parseOperationStereotypes(String text) {
        // Drops a visibility prefix, a return type (only when the last ":" follows the last ")")
        // and everything from the first "(". For example "- <<query>> size() : int" gives
        // "<<query>> size" and then ["query"]. Empty input returns null.
        if (text == null || text.equals("")) {
            return null;
        }
        String spec = text;
        // Visibilityのプレフィックスを処理する
        String firstChar = spec.substring(0, 1);
        if (isVisibilityPrefix(firstChar)) {
            spec = spec.substring(1).trim();
        }
        if (spec == null || spec.equals("")) {
            return null;
        }

        int compartmentPos = spec.lastIndexOf(")");
        // 戻り値は除去
        int returnValPos = spec.lastIndexOf(':');
        if (returnValPos != -1 && compartmentPos < returnValPos) {
            spec = spec.substring(0, returnValPos).trim();
        }
        // パラメータリストを除去
        int startParaList = spec.indexOf("(");
        String result;
        if (!spec.equals("")) {
            if (startParaList != -1) {
                result = spec.substring(0, startParaList);
            } else {
                result = spec.trim(); // パラメータリストがない場合
            }
        } else {
            return null; // 処理終了
        }
        List stereotypes = new ArrayList();
        collectStereotypes(result, stereotypes);
        return stereotypes;
    }

    /**
     * 属性を設定するのじゃ
     *
     * @param text 入力された文字列
     * @return 生成された属性仕様
     */
    public Map parseAttributeMap(String text) {
        // Short form for attributes owned by an association end; "role : Customer" yields name
        // "role" with type Customer. Without a colon the type is "", resolveType returns null and
        // only the name is set. Empty input returns null.
        String type = null;
        String spec = text;

        if (spec != null && !spec.equals("")) {

            type = "";
            int typePos = spec.lastIndexOf(':');

            if (typePos != -1) {
                type = spec.substring(typePos + 1).trim();
                spec = spec.substring(0, typePos).trim();
            }
            return buildTypedMap(type, spec);
        } else {
            return null;
        }
    }

    /**
     * 属性の指定を返すのじゃ
     *
     * @param text 入力された文字列
     * @return 属性の指定
     */
    public Map parseAttributeSpec(String text) {
        // Parses full attribute notation from right to left. Take "+ name : String = "a"
        // {readOnly}": constraint "readOnly" is applied, visibility "+", initial value "a" with
        // its quotes, type "String", name "name". Constraints and stereotypes are written to the
        // target while parsing; the returned map carries the rest.
        String initVal = "";
        String mult = null;
        String type = "";

        String spec = text;
        // 文字列が空文字の場合は即終了します。
        if (spec == null || spec.equals("")) {
            return null;
        }

        List constraints = new ArrayList();
        // The result is the length of the text that remains after the trailing brace blocks are
        // peeled off, and the slice below keeps only that front part.
        int compartmentPos = collectBraceBlocks(spec, constraints);
        applyConstraints(constraints);

        spec = spec.substring(0, compartmentPos);
        if (spec.equals("")) {
            return null;
        }
        // Without a prefix, visibility becomes "-", so every parsed attribute gets a visibility
        // entry in the map.
        String firstChar = spec.substring(0, 1);
        if (isVisibilityPrefix(firstChar)) {
            spec = spec.substring(1).trim(); // スペースを除いて処理
        } else {
            // Visibilityのプレフィックスが省略された場合のデフォルト値はここで設定
            firstChar = "-";
        }
        // 書式の最初にあるスペースを除去します。
        spec = spec.trim();

        if (spec == null || spec.equals("")) {
            return null;
        }

        // 初期値を除去(型(または多重度)より表記は後)
        int initValPos = spec.lastIndexOf('=');
        // The last "=" marks the initial value, so "x : int = a=b" keeps "a=b" as a whole initial
        // value only when "b" holds no "=", otherwise the split moves right.
        if (initValPos != -1) {
            initVal = spec.substring(initValPos + 1).trim();
            spec = spec.substring(0, initValPos).trim();
        }

        // 多重度(および型)の取得
        int typePos = spec.lastIndexOf(':');
        // The last ":" before the initial value separates the type, which may carry array or
        // multiplicity notation passed on to resolveType.
        if (typePos != -1) {
            type = spec.substring(typePos + 1).trim();
            spec = spec.substring(0, typePos).trim();
        }

        List stereotypes = new ArrayList();

        // Stereotypes must lead the name part; "<<id>> code" yields ["id"], and the name becomes
        // "code" after stripStereotypes.
        collectStereotypes(spec, stereotypes);
        applyStereotypes(stereotypes);
        return buildAttributeMap(firstChar, type, initVal, stripStereotypes(spec));
    }

    /**
     * 可視性のプレフィックスかどうかを判定する
     *
     * @param token 判定する文字
     * @return 可視性のプレフィックスならtrue
     */
    private boolean isVisibilityPrefix(String token) {
        // Only the four single characters +, #, - and ~ are visibility prefixes.
        return token.equals("+") || token.equals("#") || token.equals("-") || token.equals("~");
    }

    /**
     * 文字列から中カッコをくくったブロックを取り出す
     *
     * @param spec 入力された属性仕様
     * @param constraints 取り出したブロック配列
     * @return ブロックを除いた部分の長さ
     */
    public int collectBraceBlocks(String spec, List constraints) {

        // Peels trailing brace blocks from right to left by recursion. "x : int {a} {b}" adds "b",
        // then "a", and returns the length of "x : int". Empty blocks such as "{}" are dropped.
        // The list thus ends up in reverse source order, which applyConstraints undoes.
        int startBrace = findBraceStart(spec);
        if (startBrace == -1) {
            return spec.length();
        } else {
            String value = spec.substring(startBrace + 1, spec.length() - 1).trim();
            if (!value.equals("")) {
                constraints.add(unescapeNewlines(value));
            }
            return collectBraceBlocks(spec.substring(0, startBrace).trim(), constraints);
        }
    }

    /**
     * 末尾の中カッコブロックの開始位置を返す
     *
     * @param spec 入力された仕様
     * @return 開始位置、ブロックでなければ-1
     */
    private int findBraceStart(String spec) {
        // A block counts only when the text ends in "}" and the last "{" starts text with no "="
        // or ":". Thus "{ordered}" is a constraint, while in "x = {a:b}" the braces stay as part
        // of the value.
        if (spec.length() == 0 || spec.charAt(spec.length() - 1) != '}' || spec.lastIndexOf("{") == -1) {
            return -1;
        }
        int braceStart = spec.lastIndexOf("{");
        String after = spec.substring(braceStart, spec.length() - 1).trim();
        if (after.lastIndexOf("=") != -1 || after.lastIndexOf(":") != -1) {
            return -1;
        }
        return braceStart;
    }

    /**
     * 文字列中の "\n" を改行に置き換える
     *
     * @param claim 制約文字列
     * @return 置き換え後の文字列
     */
    private String unescapeNewlines(String claim) {

        // Splits on a literal backslash followed by n and rejoins with real line breaks, so "a\nb"
        // typed as text becomes two lines.
        StringBuffer unescaped = new StringBuffer();
        String[] tokens = claim.split("\\\\n");
        int i;
        for (i = 0; i < tokens.length - 1; i++) {
            unescaped.append(tokens[i] + "\n");
        }
        unescaped.append(tokens[i]);
        return unescaped.toString();
    }

    /**
     * ステレオタイプ除去
     *
     * @param spec 入力された属性仕様
     * @return 除去した属性仕様
     */
    public String stripStereotypes(String spec) {
        // Removes only stereotypes at the very start, repeatedly: "<<a>> <<b>> name" gives "name",
        // while "name <<a>>" is left as is. An unclosed "<<" leaves the text unchanged.
        String docstring = spec;
        int start = docstring.indexOf("<<");
        if (start != -1 && start == 0) { // "<<"から始まっているときだけ、処理開始
            int end = docstring.indexOf(">>");
            if (end != -1) {
                docstring = docstring.substring(end + 2).trim();
                if (!docstring.equals("")) {
                    docstring = stripStereotypes(docstring);
                }
            }
        }
        return docstring;
    }

    /**
     * ステレオタイプを取得する
     *
     * @param spec 入力された属性仕様
     * @param stereotypes 属性のステレオタイプ
     */
    public void collectStereotypes(String spec, List stereotypes) {
        // Same leading-only scan as stripStereotypes, but collecting the trimmed names in source
        // order; "<<>>" adds "", which execute treats as invalid input.
        String docstring = spec;
        String strptype = "";
        int start = docstring.indexOf("<<");
        if (start != -1 && start == 0) { // "<<"から始まっているときだけ、処理開始
            int end = docstring.indexOf(">>");
            if (end != -1) {
                strptype = docstring.substring(start + 2, end).trim();
                stereotypes.add(strptype);
                docstring = docstring.substring(end + 2).trim();
                if (!docstring.equals("")) {
                    collectStereotypes(docstring, stereotypes);
                }
            }
        }
    }

    /**
     * 制約をモデルに設定する
     *
     * @param constraints 制約配列
     */
    private void applyConstraints(List constraints) {
        // Nothing changes when no block was parsed, so removing braces from the text leaves the
        // existing constraints in place. Otherwise all constraints are replaced, created from the
        // end of the list to restore the order typed.
        if (!constraints.isEmpty()) {
            SimpleModelElement element = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(target);
            element.removeAllConstraints();
            ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
            SimpleConstraint simpleConstraint = new SimpleConstraint(doc);
            for (int i = constraints.size() - 1; i >= 0; i--) {
                String constraint = (String) constraints.get(i);
                UConstraint umlConstraint = simpleConstraint.createConstraint(target);
                umlConstraint.setNameString(constraint);
            }
        }
    }

    /**
     * 属性マップを生成する
     *
     * @param visibility 可視性 。
     * @param type 型。
     * @param initialValue 初期値。
     * @param name 名前
     * @return 生成した属性マップ
     */
    private Map buildAttributeMap(String visibility, String type, String initialValue, String name) {
        // The name goes under n0 and the initial value under i4, the latter even when empty. Type
        // keys are set only when resolveType yields an expression. i52 follows the property's
        // undefined-type flag: undefined with "Customer" gives FALSE, defined with "UnknownType"
        // gives TRUE, and any other case keeps the current flag.
        Map map = new HashMap();
        if (isVisibilityPrefix(visibility)) {
            map.put("v1", SimpleUmlUtil.getVisibilityKind(visibility));
        }
        map.put("i4", initialValue);
        map.put("n0", name);
        Object typeExpression = resolveType(type);
        if (typeExpression != null) {
            map.put("t2", typeExpression);
            String expression = (String) (parseTypeExpression(type)[0]);
            SimpleProperty p = (SimpleProperty) SimpleUmlUtil.getSimpleUml(target);
            if (p.isTypeUndefined() && !expression.equals("UnknownType")) {
                map.put("i52", Boolean.FALSE);
            } else if (!p.isTypeUndefined() && expression.equals("UnknownType")) {
                map.put("i52", Boolean.TRUE);
            } else {
                map.put("i52", p.isTypeUndefined());
            }
        }
        return map;
    }

    /**
     * タイプ マップを生成する
     *
     * @param type タイプ
     * @param name 名前
     * @return 生成したタイプマップ
     */
    private Map buildTypedMap(String type, String name) {
        // The name is set unconditionally; the type only when resolveType yields an expression.
        Map typedMap = new HashMap();
        typedMap.put("n0", name);
        Object typeExpression = resolveType(type);

        if (typeExpression != null) {
            typedMap.put("t2", typeExpression);
        }
        return typedMap;
    }

    /**
     * 操作の仕様を生成する
     *
     * @param text 入力された文字列
     * @return 操作仕様
     */
    private Map parseOperationSpec(String text) {
        // Parses operation notation, for example "+ <<q>> find(id : int, n : String) : Customer
        // {abstract}". That text gives constraint "abstract", visibility "+", return type
        // "Customer", parameters "id : int" and "n : String", stereotype "q" and name "find".
        // Constraints, stereotypes, the return parameter and the in-parameters are written to the
        // target during parsing; the map holds only visibility and name.
        String spec;
        String returnVal;
        String params;
        String visibility;
        String name;
        List paramList;
        Map specifications;

        if (text == null || text.equals("")) {
            return null; // 処理終了
        }
        spec = text;

        List constraints = new ArrayList();
        int compartmentPos = collectBraceBlocks(spec, constraints);
        applyConstraints(constraints);

        // Unlike parseAttributeSpec, the remaining text is trimmed here before the visibility
        // check.
        spec = spec.substring(0, compartmentPos).trim();
        if (spec.equals("")) {
            return null; // 処理終了
        }

        // 先頭文字を抽出
        visibility = spec.substring(0, 1);
        // Visibilityのプレフィックスを処理する
        if (isVisibilityPrefix(visibility)) {
            spec = spec.substring(1).trim();
        } else { // visibilityのプレフィックスが省略された場合のデフォルト値はここで設定
            // Operations default to "+" when no prefix is typed, while attributes default to "-".
            visibility = "+";
        }
        // 再度、先頭カラムのスペース除去(可視性表記の頭と文中に各スペースがある場合)
        spec = spec.trim();
        if (spec == null || spec.equals("")) {
            return null; // 処理終了
        }
        // 操作の例）visibility typeName(integer:parameter):type
        returnVal = ""; // 戻り値の取得
        params = ""; // パラメータを取得
        specifications = new HashMap();
        paramList = new ArrayList();

        // 戻り値を除去(パラメータリストよりも先のコロンを探すため)
        returnVal = "";
        // A ":" counts as a return type only when it follows the last ")"; the colons in "f(a :
        // int)" belong to parameters.
        int endParaList = spec.lastIndexOf(")");
        int returnValPos = spec.lastIndexOf(':');
        if (returnValPos != -1) {
            if (endParaList < returnValPos) {
                returnVal = spec.substring(returnValPos + 1).trim();
                spec = spec.substring(0, returnValPos).trim();
            }
        }
        // パラメータリストを除去
        int startParaList = spec.indexOf("(");
        // A missing ")" makes the parameter text run to the end, so "f(a, b" still yields two
        // parameters.
        if (startParaList != -1) {
            int endParaList2 = spec.lastIndexOf(')');
            if (endParaList2 != -1 && endParaList2 > startParaList) {
                params = spec.substring(startParaList + 1, endParaList2);
            } else {
                params = spec.substring(startParaList + 1);
            }
        }
        // パラメータの解析
        String tempParams = params;
        String settingParams = null;
        // Splits at every comma and trims each piece; "()" leaves the list empty, which removes
        // all in-parameters in updateInParameters.
        while (!tempParams.equals("")) {
            int symbol = tempParams.indexOf(',');
            if (symbol != -1) {
                settingParams = tempParams.substring(0, symbol);
                tempParams = tempParams.substring(symbol + 1);
            } else {
                settingParams = tempParams;
                tempParams = "";
            }
            paramList.add(settingParams.trim());
            tempParams = tempParams.trim();
            settingParams = null;
        }

        // The operation name is the text before "(" with its leading stereotypes stripped; those
        // stereotypes replace the target's own when the list is not empty.
        if (!spec.equals("")) {
            name = "";
            // 操作名のみを取得
            // つまりステレオタイプリストを除去
            String result;
            if (startParaList != -1) {
                result = spec.substring(0, startParaList);
            } else {
                result = spec.trim(); // パラメータリストがない場合
            }
            List stereotypes = new ArrayList();
            collectStereotypes(result, stereotypes);
            // stereotypeの生成をする
            applyStereotypes(stereotypes);
            spec = stripStereotypes(result);
            name = spec.trim();
        }

        // 以下、パラメータを組み立てます
        // visibilityとnameをスペースを除去して持つ
        name = stripStereotypes(spec).trim();

        // 可視性指定
        if (isVisibilityPrefix(visibility)) {
            // The prefix check always passes here, since visibility is either a typed prefix or
            // the "+" default.
            specifications.put("v1", SimpleUmlUtil.getVisibilityKind(visibility));
        }

        // 戻り値を返却パラメータとする
        if (returnValPos != -1 && endParaList < returnValPos) {
            // Without a trailing ": type", the existing return parameter is left as it is; "f() :"
            // with nothing after the colon removes it.
            setReturnParameter(returnVal);
        }

        // 入力引数（仮引数リスト）
        updateInParameters(paramList);
        // 入力引数の処理が終了

        specifications.put("n0", name);
        // Only the visibility and name keys are returned.
        return specifications;
    }

    /**
     * ReturnParameterを設定する
     *
     * @param returnValue 戻り値仕様
     */
    private void setReturnParameter(String returnValue) {
        // A non-empty return type replaces every return parameter with one of the resolved type;
        // when resolveType returns null, for example after a cancelled choice, the existing return
        // parameter stays. An empty return type only removes the existing ones.
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        UOperation operation = (UOperation) target;
        if (!returnValue.equals("")) {
            Object typeExpression = resolveType(returnValue);
            JSimpleParameter jparam = new JSimpleParameter(doc);
            Map paramLists = new HashMap();
            if (typeExpression != null) {
                // 既存の返却パラメータを削除
                SimpleOperation sooperation = new SimpleOperation(doc, operation);
                sooperation.removeReturnParameters();
                if (typeExpression instanceof UClassifier) {
                    UClassifier c = (UClassifier) typeExpression;
                    jparam.createParameter((UOperation) target, c);
                } else if (typeExpression instanceof TypeExpression) {
                    TypeExpression t = (TypeExpression) typeExpression;
                    jparam.createParameter((UOperation) target, t.getClassifier());
                    paramLists.put("t2", t);
                }
                // The new parameter is marked as the return direction.
                paramLists.put("d4", UParameterDirectionKind.RETURN);
                jparam.setParameters(paramLists);
            }
        } else {
            SimpleOperation sooperation = new SimpleOperation(doc, operation);
            sooperation.removeReturnParameters();
        }
    }

    /**
     * ステレオタイプをモデルに設定する
     *
     * @param stereotypes ステレオタイプ配列
     */
    private void applyStereotypes(List stereotypes) {
        // Replaces all stereotypes on the target only when the text named at least one, so text
        // without stereotypes keeps the existing ones.
        if (!stereotypes.isEmpty()) {
            SimpleModelElement element = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(target);
            element.removeAllStereotypes();
            ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
            JSimpleStereotype simpleStereotype = new JSimpleStereotype(doc);
            for (int i = 0; i < stereotypes.size(); i++) {
                String stereotype = (String) stereotypes.get(i);
                UStereotype stereotypeElement = simpleStereotype.createStereotype(target);
                stereotypeElement.setNameString(stereotype);
            }
        }
    }

    /**
     * 操作の仮引数リストを更新する
     *
     * @param params 仮引数リスト
     */
    private void updateInParameters(List params) {
        // Matches typed parameters to existing in-parameters by position: each existing parameter
        // with a typed counterpart is replaced, surplus existing ones are removed, and surplus
        // typed ones are added. For example, existing (a, b, c) with "x : int, y" replaces a with
        // x of type int, b with y (default int), and removes c. Entries with a blank name are
        // skipped, so the existing parameter at that position stays.
        SimpleOperation simpleOperation = (SimpleOperation) SimpleUmlUtil.getSimpleUml(target);
        List inParameters = simpleOperation.getInParameters();

        for (int i = 0; i < inParameters.size(); i++) {
            JUParameter parameter = (JUParameter) inParameters.get(i);
            if (params.size() > i) {
                String str = (String) params.get(i);
                String[] paramName = splitParameterSpec(str);
                if (!paramName[0].equals("")) {
                    addOrReplaceParameter(paramName[0], paramName[1], parameter);
                }
            } else {
                // 引数の削除
                simpleOperation.removeParameter(parameter);
            }
        }
        for (int i = inParameters.size(); i < params.size(); i++) {
            String paramName = (String) params.get(i);
            String[] parameterNames = splitParameterSpec(paramName);
            if (!parameterNames[0].equals("")) {
                addOrReplaceParameter(parameterNames[0], parameterNames[1], null);
            }
        }
    }

    /**
     * パラメータ指定を名前と型に分割する 【NOTE】仮引数のデフォルト値はサポートしていません
     *
     * @param parameterSpec 引数仕様
     * @return パラメータ指定を分割後
     */
    private String[] splitParameterSpec(String parameterSpec) {
        // Splits at the last colon: "count : int" gives ["count", "int"] and "count" gives
        // ["count", ""]; the empty type is later defaulted by addOrReplaceParameter.
        String namePart;
        String typePart;

        namePart = nameBeforeColon(parameterSpec);
        typePart = typeAfterColon(parameterSpec);

        int i = parameterSpec.lastIndexOf(":");
        if (i != -1) {
            namePart = parameterSpec.substring(0, i).trim();
            typePart = parameterSpec.substring(i + 1).trim();
        } else {
            namePart = parameterSpec.trim();
        }

        String[] pa = new String[2];
        pa[0] = namePart;
        pa[1] = typePart;
        return pa;
    }

    /**
     * コロンの後のタイプを取得する
     *
     * @param parameterSpec 引数仕様
     * @return コロン後のタイプ文字列
     */
    private String typeAfterColon(String parameterSpec) {
        // Text after the last colon, trimmed; "" when there is no colon.
        String typePart;
        typePart = "";
        int typePos = parameterSpec.lastIndexOf(':');
        if (typePos != -1) {
            typePart = parameterSpec.substring(typePos + 1).trim();
        }
        return typePart;
    }

    /**
     * コロンの前の名前を取得する
     *
     * @param parameterSpec 引数仕様
     * @return コロンの前の名前文字列
     */
    private String nameBeforeColon(String parameterSpec) {
        // Text before the last colon, trimmed; the whole trimmed text when there is no colon.
        String namePart;
        int typePos;
        namePart = "";
        typePos = parameterSpec.lastIndexOf(':');
        if (typePos != -1) {
            namePart = parameterSpec.substring(0, typePos).trim();
        } else {
            namePart = parameterSpec.trim();
        }
        return namePart;
    }

    /**
     * パラメータを追加・更新をする
     *
     * @param name 引数の名前
     * @param typeExpression 引数のタイプ。
     * @param existingParam 置き換える既存の引数
     */
    private void addOrReplaceParameter(String name, String typeExpression, JUParameter existingParam) {
        // An empty type defaults to "int". The new parameter is created before the old one is
        // removed, and when resolveType returns null nothing is created and the existing parameter
        // is kept.
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        JSimpleParameter jformal = new JSimpleParameter(doc);
        Map parameterSpecs = new HashMap();
        if (typeExpression.equals("")) {
            typeExpression = "int";
        }
        Object requestReturn = resolveType(typeExpression);
        if (requestReturn != null) {
            if (requestReturn instanceof UClassifier) {
                jformal.createParameter((UOperation) target, (UClassifier) requestReturn);
            } else if (requestReturn instanceof TypeExpression) {
                TypeExpression t = (TypeExpression) requestReturn;
                jformal.createParameter((UOperation) target, t.getClassifier());
                parameterSpecs.put("t2", t);
            }
            parameterSpecs.put("n0", name);
            parameterSpecs.put("d4", UParameterDirectionKind.IN);
            jformal.setParameters(parameterSpecs);
            if (existingParam != null) {
                (new JSimpleParameter(doc, existingParam)).remove();
            }
        }
    }

    /**
     * 引数のタイプを設定するのじゃ
     *
     * @param classifierName 引数のタイプ
     * @return TypeExpressionで表現された引数のタイプ記述
     */
    public Object resolveType(String classifierName) {
        // Turns typed text into a TypeExpression, or returns null. It looks up the classifier,
        // with a component-only lookup for properties already typed by a component. It may ask the
        // user to create a missing type, or create a new classifier or component.
        // newClassifierNeeded is reset on each call. Null is returned for empty input, a cancelled
        // choice, blocked primitive types and unresolved names the user declines to create.
        UClassifier classifier = null;
        Object exp = null;
        newClassifierNeeded = false;

        if (classifierName == null || classifierName.equals("")) {
            return exp;
        }

        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        // Element [0] is the type name and element [1] the dimension count, as parseTypeExpression
        // documents; the ranges come from the same parsed array.
        Object[] expArray = parseTypeExpression(classifierName);

        String className = (String) expArray[0];
        int dimensions = ((Integer) expArray[1]).intValue();
        int[][] ranges = UMultiplicityRange.getMultiplicityRanges(target, expArray);

        Object findParam = null;
        if (target instanceof UProperty && (((UProperty) target).getType()) instanceof UComponent) {
            findParam = IconLoader.resolveClassifier(className, UComponent.class.toString());
        } else {
            findParam = IconLoader.findClassifier(className);
        }
        // For association ends, a primitive found by name is looked up again using the full text
        // with association-end parsing; if it is still primitive, an error is shown and null
        // returned. Attributes that already have presentations also refuse primitive types.
        if (findParam instanceof JUPrimitive) {
            if (target instanceof UAssociationEnd) {
                expArray = parseTypeExpression(className);
                className = classifierName;
                dimensions = ((Integer) expArray[1]).intValue();
                ranges = UMultiplicityRange.getMultiplicityRanges(target, expArray);
                findParam = IconLoader.findClassifier(classifierName);
                if (findParam instanceof JUPrimitive) {
                    MessageView.showError("app", "tell_no_changed.message");
                    return null;
                }
            } else if (target instanceof UAttribute && !target.getPresentations().isEmpty()) {
                MessageView.showError("app", "tell_no_changed.message");
                return null;
            }
        }

        // Marks a classifier created at the current model's root, rather than in the owner's
        // namespace.
        boolean option1Selected = false;
        if (findParam == null) {
            // An unknown name prompts the user, and the answer decides whether a classifier is
            // created; "UnknownType" on a property resolves to the property's owner instead.
            if (!className.equals("UnknownType")) {
                newClassifierNeeded = IconLoader.confirmNewClassForType(className);
            } else if (target instanceof UProperty) {
                classifier = ((UProperty) target).getOwner();
            }

        } else if (findParam instanceof String) {
            // A "cancel" answer leaves classifier null, so null is returned; either choose-type
            // label asks for a new root-level classifier.
            if (!findParam.equals("cancel")) {
                if (findParam.equals(IconLoader.chooseTypeLabel)
                        || findParam.equals(IconLoader.chooseComponentTypeLabel)) {
                    newClassifierNeeded = true;
                    option1Selected = true;
                }
            }
        } else if (findParam instanceof UClassifier) {
            // A component-typed property given a non-component classifier gets a new element
            // created instead of reusing the one found.
            if (target instanceof UProperty && ((UProperty) target).getType() instanceof UComponent
                    && !(findParam instanceof UComponent)) {
                ((UClassifier) findParam).getNameString();
                newClassifierNeeded = true;
                option1Selected = true;
            } else {
                classifier = (UClassifier) findParam;
            }
        }
        // Creation needs an owner: the feature's owner or, for an attribute without one, its
        // association end's type. It also assumes an active diagram editor, whose diagram type
        // picks a component or a plain classifier.
        if (classifier == null && newClassifierNeeded) {
            UClassifier owner = ((UFeature) target).getOwner();
            if (owner == null && target instanceof UAttribute) {
                owner = ((UAttribute) target).getAssociationEnd().getType();
            }
            if (AppContext.sessionManager.getActiveDiagramEditor().getDiagram2().getDiagramType().equals(
                    "Component Diagram")) {
                SimpleComponent simpleComponent = new SimpleComponent(doc);
                if (option1Selected) {
                    classifier = simpleComponent.createComponent(ElementUtil.getCurrentModel(), className);
                } else {
                    classifier = simpleComponent.createComponent(owner.getNamespace(), className);
                }
            } else {
                SimpleClassifier factory = new SimpleClassifier(doc);
                if (option1Selected) {
                    classifier = factory.createClassifier(ElementUtil.getCurrentModel(), className);
                } else {
                    classifier = factory.createClassifier(owner.getNamespace(), className);
                }
            }
        }
        // Wraps the classifier with the parsed dimensions and ranges; a null classifier yields
        // null.
        exp = createTypeExpression(classifier, dimensions, ranges);
        return exp;
    }

    /**
     * タイプの表現を解析して結果を返すのじゃ
     *
     * @param expression 型の表記
     * @return Object[0]:型名 Object[1]:次元数
     */
    private Object[] parseTypeExpression(String expression) {
        // Association ends use the parser's false-flag variant, and resolveType reparses with it
        // when a primitive is found.
        if (target instanceof UAssociationEnd) {
            return TypeExpression.parseType(expression, false);
        } else {
            return TypeExpression.parseType(expression);
        }
    }

    /**
     * 引数のタイプの表現を返すのじゃ
     *
     * @param classifier 型の分類子
     * @param dimensions 次元数
     * @param ranges 範囲
     * @return 引数タイプの表現
     */
    private Object createTypeExpression(UClassifier classifier, int dimensions, int[][] ranges) {
        // A null classifier gives a null expression, which callers treat as "no type change".
        TypeExpression exp = null;
        if (classifier != null) {
            exp = new TypeExpression(classifier, dimensions, ranges);
        }
        return exp;
    }

    /**
     * コマンドの実行状態を取得するのじゃ
     *
     * @return true : 実行完了 false：実行未完了
     */
    public boolean isSucceeded() {
        // Reports false only after a UMLSemanticsException during execute.
        return succeeded;
    }

    /**
     * 同じ名前のルートパッケージが既にあるかどうかチェックするのじゃ
     *
     * @param doc 重複チェック対象のデータ
     */
    private void checkDuplicatePackage(ModelDocument doc) {
        // Scans every entity in the document; any root-level package whose toString equals the new
        // text aborts the rename with UMLSemanticsException.
        Iterator it = doc.getRoot().entityIterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof UPackage && isSamePackageName((UPackage) o)) {
                throw new UMLSemanticsException("same_name_forbidden.message");
            }
        }
    }

    /**
     * 同じパッケージの名前かどうかチェックするのじゃ
     *
     * @param pac 同じかどうかを判定するパッケージ名
     * @return true : 同じパッケージ名 false：異なるパッケージ名
     */
    private boolean isSamePackageName(UPackage pac) {
        // Nested packages never clash, since only root packages share the document level.
        if (pac.getNamespace() != null) {
            return false;
        }
        if (newText.equals(pac.toString())) {
            return true;
        }
        return false;
    }

    /**
     * 表示中の属性値と入力された文字列が異なるかどうか判定するのじゃ
     *
     * @param link チェック対象
     * @return 異なる場合true
     */
    private boolean hasMismatchedAttrValue(UAttributeLink link) {
        // True as soon as one object presentation of the owning instance displays a value other
        // than the input.
        List presentations = link.getInstance().getPresentations();
        for (int i = 0; i < presentations.size(); i++) {
            Object o = presentations.get(i);
            if (o instanceof IObjectClassPresentation) {
                IObjectClassPresentation p = (IObjectClassPresentation) o;
                String value = p.getAttrLinkValueString(link);
                if (!value.equals(newText)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 属性の名前変更が許されるかどうかの判定をするのじゃ
     *
     * @param p 判定対象のUMLプロパティ
     * @return 名前の変更が認められる場合true
     */
    public boolean isNameAllowed(UProperty p) {
        // Decides whether execute may go on with a property rename. Ports only need a different
        // trimmed name. Association-end-owned attributes compare with the qualifier text shown on
        // the association. Owned properties are checked against each sibling attribute, the
        // property itself included, and then against their formatted attribute text. Where a name
        // clashes, an error message may be shown or a same-named composite part chosen for reuse.
        if (p instanceof UPort) {
            return !(p.getNameString().trim().equals(newText.trim()));
        }

        // 所有者がない場合は、関連の表示から限定子付きの名前を取得する
        String displayName = null;
        if (p.getOwner() == null) {
            if (p instanceof UAttribute) {
                UAttribute a = (UAttribute) p;
                UAssociationEnd end = a.getAssociationEnd();
                List presentations = end.getAssociation().getPresentations();
                for (int i = 0; i < presentations.size(); i++) {
                    if (presentations.get(i) instanceof IAssociationPresentation) {
                        IAssociationPresentation p1 = (IAssociationPresentation) presentations.get(i);
                        // With several association presentations, the last one's qualifier text is
                        // the one compared.
                        displayName = p1.getFullQualifierName(a, end);
                    }
                }
            }
        } else {
            SimpleProperty property = (SimpleProperty) SimpleUmlUtil.getSimpleUml(p);
            String pName = p.getNameString().trim();
            // An undefined type compares as the literal "UnknownType", matching the text users
            // type for it.
            String pType = property.isTypeUndefined() ? "UnknownType" : p.getType().getNameString().trim();
            // Input made only of colons splits into an empty array, which the length check below
            // lets through.
            String[] newParts = newText.split(":");
            if (newParts.length >= 1 && !(p instanceof ERAttribute)) {
                List attributes = p.getOwner().getOwnedAttributes();
                String cName = "";
                String cType = "";
                UProperty cProperty = null;
                for (int i = 0; i < attributes.size(); i++) {
                    cProperty = (UProperty) attributes.get(i);
                    SimpleProperty cSimple = (SimpleProperty) SimpleUmlUtil.getSimpleUml(cProperty);
                    cName = cProperty.getNameString().trim();
                    cType = cSimple.isTypeUndefined() ? "UnknownType"
                            : ((UProperty) attributes.get(i)).getType().getNameString().trim();
                    // 入力された属性名を既存属性名と比較
                    if (newParts[0].trim().equals(cName.trim())) {
                        // 属性名のみの場合
                        if (newParts.length == 1) {
                            // [操作上]既存の複合部品を選択したままの場合
                            if (p == cProperty) {
                                // Typing only the name of the property itself means no change.
                                return false;
                            }
                            // 型が同じか、同じコンテナに既に表示されている場合
                            else if (cType.equals(pType) || isPresentedInContainer((UModelElement) cProperty)) {
                                // Same name and same type as another attribute, or that attribute
                                // is already shown in this container, is refused with a message.
                                MessageView.showError("uml", "modify_name_forbid_to_existed_property.message");
                                return false;
                            }
                            // 型が未定義の場合、再利用する複合部品を判定
                            else {
                                // A same-named attribute with an undefined type may be a composite
                                // part to reuse; once one is chosen, reusedProperty is recorded
                                // and false is returned.
                                if (cSimple.isTypeUndefined()) {
                                    if (resolveCompositeRole()) {
                                        return false;
                                    }
                                }
                            }
                        }
                        // 属性名に:が含まれる場合
                        else {
                            // "name : type" matching an existing attribute's name and type is
                            // refused only when it is the property itself with no valid
                            // multiplicity, or another attribute already shown in the container.
                            if (newParts[1].trim().equals(cType.trim())) {
                                // [操作上]既存の複合部品を選択したままの場合
                                if (p == cProperty) {
                                    // 有効な多重度がなければ変更なしとみなす
                                    if (hasNoValidMultiplicity(p)) {
                                        return false;
                                    }
                                } else if (isPresentedInContainer((UModelElement) cProperty)) {
                                    MessageView.showError("uml", "modify_name_forbid_to_existed_property.message");
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
            // Association ends that pass the sibling checks are allowed without the display-text
            // comparison.
            if (p instanceof UAssociationEnd) { // 既存関連の場合
                return true; // 問題なし
            }
            // The full formatted attribute text is what the user edited, so it is what the input
            // is compared with.
            displayName = ModelTextFormatter.formatAttribute(ModelTextFormatter.describeProperty(p));
        }
        // Allowed only when the trimmed input differs from the displayed text; a null display
        // text, such as an association-end attribute without an association presentation, refuses
        // the change.
        if (displayName != null && !(displayName.trim().equals(newText.trim()))) {
            return true; // 変更する場合
        }
        return false; // 変更する文字列が同一の場合は除外する
    }

    /**
     * 有効な多重度がないか判定する <BR>
     *
     * @param p 判定対象
     * @return 多重度がないか下限が負の場合true
     */
    private boolean hasNoValidMultiplicity(UProperty p) {
        // True when there is no multiplicity, no range, or the first range's lower bound is
        // negative.
        if (p.getMultiplicity() != null) {
            List ml = p.getMultiplicity().getMultiplicityRanges();
            if (!ml.isEmpty()) {
                return ((UMultiplicityRange) ml.get(0)).getLower() < 0
                       && ((UMultiplicityRange) ml.get(0)).getLower() < 0;
            }
        }
        return true;
    }

    /**
     * 同じコンテナ内に、対象要素の別のプレゼンテーションがあるかどうかチェックするのじゃ
     *
     * @param p チェックするモデル要素
     * @return 別のプレゼンテーションがある場合true
     */
    private boolean isPresentedInContainer(UModelElement p) {
        // Only a container that is a classifier presentation is searched; the edited presentation
        // itself is skipped, so true means another figure of the same element is already there.
        if (presentation != null) {
            if (presentation.getContainer() instanceof IClassifierPresentation) {
                for (IUPresentation pr : (List<IUPresentation>) ((IClassifierPresentation) presentation
                        .getContainer()).getAllSubElements()) {
                    if ((pr != presentation) && pr.getModel() == p) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 操作の文字列が変更されたかどうかを判断するのじゃ
     *
     * @param operation 操作
     * @return true：変更あり false：変更なし
     */
    private boolean isOperationNameChanged(UOperation operation) {
        // Exact comparison with the formatted signature, so even a whitespace-only edit counts as
        // a change.
        String oldText = ModelTextFormatter.formatOperation(ModelTextFormatter.describeOperation(operation));
        if (!oldText.equals(newText)) {
            return true;
        }
        return false;
    }

    /**
     * TaggedValue オブジェクトを設定するのじゃ
     *
     * @param tagged 設定するTaggedValue
     */
    public void setTaggedValue(UTaggedValue tagged) {
        this.taggedValue = tagged;
    }

    /**
     * モデルの編集を省略するかどうかを設定する
     *
     * @param doSkip 省略する場合true
     */
    public void setSkipModelEdit(boolean doSkip) {
        // See skipModelEdit; used when only the presentation's label should change.
        this.skipModelEdit = doSkip;
    }

    /**
     * 再利用する同名の複合部品プロパティを選ぶのじゃ
     *
     * @return 再利用するプロパティが決まった場合true
     */
    private boolean resolveCompositeRole() {

        // Looks up composite roles in the container by the trimmed new text. A single match is
        // used only if it can nest in the container, otherwise an error is shown. Several matches
        // open a chooser, and no match gives false. Depends on presentation having a
        // classifier-presentation container.
        IClassifierPresentation container = (IClassifierPresentation) presentation.getContainer();
        List list = container.getCompositeRoleByName(newText.trim());
        UProperty p = null;
        if (list.size() == 1) {
            p = (UProperty) list.get(0);
            if (!PresentationUtil.canNestInClassifier(p, null, presentation.getContainer())) {
                MessageView.showError("uml", "samename_property_existed.message");
                p = null;
            }
        } else if (list.size() > 1) {
            int selected = choosePropertyIndex(list);
            if (selected != -1) {
                p = (UProperty) list.get(selected);
            }
        }
        if (p != null) {
            reusedProperty = p;
            return true;
        }
        return false;
    }

    /**
     * 選択したインデックスを返却するのじゃ
     *
     * @param list プロパティのリスト
     * @return リストの中の選択したインデックス
     */
    private int choosePropertyIndex(List list) {
        // An invalid choice shows an error and reopens the chooser by recursion, until a valid
        // index or -1 is returned.
        int selected = showPropertyChooser(list);

        if (selected != -1
            && !PresentationUtil.canNestInClassifier((UModelElement) list.get(selected), null, presentation
                .getContainer())) {
            MessageView.showError("uml", "samename_property_existed.message");
            selected = choosePropertyIndex(list);
        }

        return selected;
    }

    /**
     * プロパティ選択ダイアログを表示するのじゃ
     *
     * @param list モデルのリスト
     * @return リストのインデックス
     */
    private  int showPropertyChooser(List list) {
        // The project pane's wrapper is unwrapped to the JFrame that owns the dialog; the index is
        // read after setVisible returns, and callers treat -1 as no choice.
        ElementKey holder = (ElementKey) AppContext.sessionManager.getProjectPane().getWrapper();
        JFrame frame = (JFrame) ((FrameWrapper) holder).getComponent();
        PropertyChooserDialog dialog = new PropertyChooserDialog(
                frame, "ui.dialog.part_choose_property.title", list);
        dialog.setVisible(true);
        return dialog.getSelectedIndex();
    }

    /**
     * 変更元を指定するのじゃ
     * @param source 変更元を示す文字列
     */
    public void setSource(String source) {
        // "FromTree" marks an edit started from the model tree, which changes how ER names are
        // compared and set.
        this.source = source;
    }

    /**
     * 編集前の名前を設定するのじゃ
     * @param originalName 編集前の名前
     */
    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }
}
