/*
 * Sets or removes the current model's alias indicator tagged value from a string parameter, then
 * redraws all presentations. execute compares the parameter with the tag's present value and
 * returns when they match. Otherwise it changes the tag and updates every presentation of every
 * diagram inside one store transaction, rolling back on failure.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ElementUtil;

/**
 * プロジェクトプロパティ設定の別名表示方法をセットするコマンド
 */
public class SetIndicateTypeForAliasCommand extends BaseCommand {
    
    /**
     * Empty means the tag is removed, so a run with no parameter set clears the indicator.
     */
    private String indicatorValue = "";
    
    public SetIndicateTypeForAliasCommand() {
    }

    /**
     * 識別ラベル文字列を設定する。
     * @param value 識別ラベル
     */
    public void setParameter(String value) {
        indicatorValue = value;
    }

    /**
     * {@inheritDoc}
     */
    public void execute() {
        try {
            Project project = AppContext.recentHistory.getCurrentProject();
            if (project == null) {
                return;
            }
            
            EntityStore document = project.doc;            
            UModel model = ElementUtil.getCurrentModel();
            UTaggedValue tagdedValue = SimpleModelElement.getTaggedValue(
                    model,
                    "jude.multi_language.indicatory");
            
            String indicatorValueTmp = "";
            // A missing tag counts as an empty value, so an empty parameter with no tag changes
            // nothing.
            if (tagdedValue != null) {
                indicatorValueTmp = tagdedValue.getValue().getBody();
            }
            if (indicatorValueTmp.equals(indicatorValue)) {
                return; // 変更なし
            }
            
            try {
                document.startTransaction();

                // The store is set before the model is wrapped, so the wrapper's edits go to this
                // project's document.
                SimpleUmlUtil.setEntityStore(document);
                SimpleModelElement simpleModel = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(model);
                if ("".equals(indicatorValue)) {
                    simpleModel.removeTaggedValue("jude.multi_language.indicatory");
                } else {
                    simpleModel.setTaggedValue(
                            "jude.multi_language.indicatory",
                            indicatorValue);
                }
                
                // 再描画
                List list = ElementUtil.getDiagrams(document);
                for (Iterator ite = list.iterator(); ite.hasNext();) {
                    UDiagram dia = (UDiagram) ite.next();
                    List presentations = dia.getPresentations();
                    for (Iterator iter = presentations.iterator(); iter.hasNext();) {
                        IUPresentation presentation = (IUPresentation) iter.next();
                        // Each presentation is updated with null arguments inside the same
                        // transaction, so every diagram reflects the new indicator.
                        presentation.update(null, null);
                    }
                }
                
                document.commitTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                // A BadTransactionException is reported here. Runtime exceptions are rolled back
                // and then reported by the outer handler.
                document.rollbackTransaction();
            } catch (RuntimeException ex) {
                document.rollbackTransaction();
                throw ex;
            } finally {
            }
        } catch (Exception ex) {
            // Any exception, including rethrown runtime failures, is reported here instead of
            // reaching the caller.
            MessageView.reportException(ex);
        }
    }
}
