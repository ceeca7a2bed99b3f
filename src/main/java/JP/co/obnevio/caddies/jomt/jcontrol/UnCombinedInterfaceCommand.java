/*
 * Breaks up a combined interface notation, starting from a classifier presentation that a caller
 * set or that is taken from the first selected diagram element. It removes that presentation from
 * its partners' partner lists, then handles each partner's remaining partners the same way. When
 * the starting presentation is an association class, each connector without an anchor gets a new
 * association class anchor, modelled on one that already exists among them. The work runs inside a
 * document transaction only when useTransaction is set, and only a BadTransactionException rolls
 * it back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.Iterator;
import java.util.List;

import unnamed.IconLoader;
import unnamed.BaseCommand;
import unnamed.StereotypeUtils;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.PresentationRef;
import unnamed.EntityStore;
import unnamed.MessageView;

public class UnCombinedInterfaceCommand extends BaseCommand {

  /**
   * Read again from the current project on every execute call; when the project has no document
   * the command ends before anything is changed.
   */
  private EntityStore document;
  /**
   * Once set, here or through setClassifierPresentation, the field keeps its value, so later
   * execute calls skip the selection lookup and reuse it.
   */
  private IClassifierPresentation classifierPresentation;

  public UnCombinedInterfaceCommand() {
  }

  public void execute() {

    document = AppContext.recentHistory.getCurrentProject().doc;
    if (document == null) {
      return;
    }

    if (classifierPresentation == null) {

      DiagramEditorView editor = AppContext
      .sessionManager.getActiveDiagramEditor();
      if (editor == null) {
        return;
      }
      // Only the first selected object is checked; it must wrap a classifier presentation whose
      // model is an interface, or the command does nothing.
      PresentationRef ref = (PresentationRef) editor
      .getSelectedObjects()[0];
      if (!(ref.getElement() instanceof IClassifierPresentation)) {
        return;
      }

      if (!StereotypeUtils
          .isInterfaceClassifier(((IClassifierPresentation) ref.getElement()).getModel())) {
        return;
      }

      classifierPresentation = (IClassifierPresentation) ref
      .getElement();
    }

    // 組み合わせ状態を解除するモデルのコネクタを取得
    if ((classifierPresentation.getPartner() == null)
        || classifierPresentation.getPartner().isEmpty()) {
      return;
    }

    // インターフェースの組み合わせ状態を解除
    try {
      if (useTransaction) {
        document.startTransaction();
      }

      // The presentation itself is appended to its partner list so that the anchor step below
      // covers it as well as its partners.
      List connectors = classifierPresentation.getPartner();
      connectors.add(classifierPresentation);

      detachPartners(classifierPresentation);

      // 組み合わせ状態の解除に伴う関連クラスアンカー新規作成
      if (classifierPresentation instanceof IAssociationClassPresentation) {
        createAssociationClassAnchors(connectors);
      }

      if (useTransaction) {
        document.commitTransaction();
      }
    } catch (BadTransactionException ex) {
      MessageView.reportException(ex);
      if (useTransaction) {
        document.rollbackTransaction();
      }
    } catch (Exception ex) {
      MessageView.reportException(ex);
    }
  }

  /**
   * Loops over an array copy because removePartner changes partner lists during the loop. Each
   * partner drops the given presentation and is then handled recursively. Example: if A lists B,
   * and B lists A and C, then B drops A, and then C drops B.
   */
  private void detachPartners(IClassifierPresentation presentation) {
    Object[] partners = presentation.getPartner().toArray();
    for (int i = 0; i < partners.length; i++) {
      IClassifierPresentation p = (IClassifierPresentation) partners[i];
      p.removePartner(presentation);
      detachPartners(p);
    }
  }

  /**
   * 関連クラスアンカーを新規作成します。
   *
   * @param connectors コネクタプレゼンテーションのリスト
   */
  private void createAssociationClassAnchors(List connectors) {

    // The first anchor found among the connectors supplies the diagram, the model and the
    // association path for every anchor created below; if there is none, nothing is created.
    IAssociationClassAnchorPresentation ancPres = findAnchor(connectors);
    if (ancPres == null) {
      return;
    }

    // Example: with connectors [A, B] where only A has an anchor, A is skipped and B gets a new
    // anchor on the diagram of A's anchor.
    for (int i = 0; i < connectors.size(); i++) {
      IAssociationClassAnchorPresentation anchorPresentation = new AssociationClassAnchorPresentation();

      IAssociationClassPresentation asClPres =
        (IAssociationClassPresentation) connectors.get(i);

      IAssociationClassAnchorPresentation old =
        IconLoader.findAnchorPresentation(asClPres);

      // 同じ関連クラスの関連クラスアンカーがないことを確認して作成
      if (old == null) {
        try {
          addAnchorToDiagram(ancPres.getModel(), anchorPresentation, ancPres);
        } catch (IllegalModelTypeException e) {
          // A failed placement is only printed, and the new anchor is still linked to the path and
          // to the connector.
          e.printStackTrace();
        }
        anchorPresentation
            .setAssociationPathPresentation((IAssociationPathPresentation) ancPres.getAssociationPathPresentation());
        anchorPresentation.setAssociationClassPresentation(asClPres);
      }
    }
  }


  private void addAnchorToDiagram(
      UModelElement model,
      IAssociationClassAnchorPresentation presentation,
      IAssociationClassAnchorPresentation old
  ) throws IllegalModelTypeException {
    // The new presentation is registered in the current project's entity store first, then placed
    // against the given model on the template anchor's diagram.
    EntityStore es = AppContext.recentHistory.getCurrentProject().doc;
    SimpleDiagram sd = new SimpleDiagram(es, old.getDiagram());
    es.addEntity(presentation);
    sd.addPresentation(
        presentation,
        model
    );
  }

  /**
   * 関連クラスアンカーを検索します。
   *
   * @param connectors コネクタプレゼンテーションのリスト
   * @return 見つかった関連クラスアンカー。見つからなければ null
   */
  private IAssociationClassAnchorPresentation findAnchor(List connectors) {

    List model = connectors;

    for (Iterator i = model.iterator(); i.hasNext(); ) {
      // Every element is cast to an association class presentation, so a list holding any other
      // kind throws ClassCastException.
      IAssociationClassPresentation asClPres =
        (IAssociationClassPresentation) i.next();

      IAssociationClassAnchorPresentation anchorPresentation =
        IconLoader.findAnchorPresentation(asClPres);

      if (anchorPresentation != null) {
        return anchorPresentation;
      }
    }
    return null;
  }

  /**
   * classifierPresentation を設定します。
   *
   * @param presentation classifierPresentation
   */
  public void setClassifierPresentation(IClassifierPresentation presentation) {
    // A non-null value here makes execute skip the active editor's selection.
    this.classifierPresentation = presentation;
  }

}
