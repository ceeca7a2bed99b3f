/*
 * Converts the diagram currently selected in the model editor, together with every classifier
 * shown on it, to ER form by passing them to ConvertUMLToERCommand under the current ER model.
 * execute stops without a message when there is no project document or selection, or when the
 * diagram type is not "Class Diagram", and reports failures through MessageView.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ElementUtil;

/**
 * クラスダイアグラムをＥＲダイアグラムにコンバートするコマンドクラスです。<p>
 */
public class ConvertClassDgmToERDgmFromPrjCommand extends BaseCommand {

    /**
     * {@inheritDoc}
     */
    public void execute(){
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            //選択されている要素の取得
            UModelElement cdmodel = getCurrentElement();

            if (doc == null || cdmodel == null) {
            return;
            }

            //選択ダイアグラムをコンバート対象の先頭に登録する
            List self = new ArrayList();
            // The diagram is placed first in the list, ahead of its classes; if the selection is
            // not a diagram, the cast below throws and the outer catch reports it.
            self.add(cdmodel);

            if (!((UDiagram)cdmodel).getDiagramType().equals("Class Diagram")) {
                return;    //クラスダイアグラムのみを対象とする
            }
            //ダイアグラム上のクラスをコンバート対象に加える
            List pressList =
                    ((UDiagram)cdmodel).getPresentations();

                // A model shown by several presentations on the diagram is added once per
                // presentation; presentations without a model are skipped.
                for (int i = 0; i < pressList.size(); i++) {
                    IUPresentation press = (IUPresentation) pressList.get(i);
                    if (press instanceof IClassifierPresentation) {
                        //モデルエレメント取得
                        UModelElement me = press.getModel();
                        if (me != null) {
                            //コンバート対象のリストに登録
                            self.add(me);
                        }
                    }
                }

            try {
                ConvertUMLToERCommand comm =
                    new ConvertUMLToERCommand();
                //コマンドにコンバート対象モデルリストを設定
                comm.setSelectedElements(self);
                comm.setNamespace(
                    ElementUtil.getCurrentERModel());
                executeCommand(comm);
            }  catch (UMLSemanticsException e) {
                MessageView.showError("uml", e.getMessage());
                // Rollback is attempted only when useTransaction is set; other exceptions go to
                // the outer catch with no rollback.
                if (useTransaction) {
                    //処理中に例外が発生した場合はロールバック
                    doc.rollbackTransaction();
                }
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                if (useTransaction) {
                    //処理中に例外が発生した場合はロールバック
                    doc.rollbackTransaction();
                }
            } finally {
            }
        } catch (Throwable e) {
            MessageView.reportException(e);
        } finally {
        }
    }

    public UModelElement getCurrentElement() {
        //現在選択されているモデル要素の取得
        return AppContext.modelEditorUtils.getCurrentModel();
    }
}
