/*
 * Updates extension data of use cases and usages in one pass over a snapshot of the document's
 * elements. A use case that carries any of the description tagged values but no create_description
 * tag gets its description created through its SimpleUseCase wrapper. A usage gets the realize
 * stereotype added when the document has no model management info or its current model version is
 * below 23. Its last stereotype is then moved to the front of the list.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.List;

import unnamed.ModelDocument;

public class CorrectExtentionElementsCommand extends CorrectModelCommand {

    /**
     * 拡張要素を修正します。
     */
    public void doCorrect() throws IllegalModelTypeException {
        // プロジェクトのチェック
        if (project == null) {
            return;
        }

        ModelDocument doc = project.doc;
        SimpleUmlUtil.setEntityStore(doc);

        // 全要素を取得
        Object[] objArray = doc.getAllElements().toArray();
        for (int i = 0; i < objArray.length; i++) {
            Object entity = objArray[i];
            if (entity instanceof UUseCase) {
                UUseCase useCase = (UUseCase) entity;

                SimpleUseCase simpleUseCase =
					(SimpleUseCase) SimpleUmlUtil.getSimpleUml(useCase);

                // 説明用のタグ付き値があり、create_description のタグ付き値が
                // 無い場合は説明を作成しておく。
                if (hasDescriptionTags(useCase) && !hasCreateDescription(useCase)) {
                	simpleUseCase.createDescription();
                }
            } else if(entity instanceof UUsage){
            	UUsage usage = (UUsage)entity;
            	// The null check comes first, so getCurrentModelVersion is called only on existing
            	// info.
            	if(doc.getModelManageInfo() == null || (doc.getModelManageInfo() != null &&
            			doc.getModelManageInfo().getCurrentModelVersion() < 23)){
            		SimpleModelElement sme = (SimpleModelElement)SimpleUmlUtil.getSimpleUml(usage);
            		sme.addStereotype("realize");
            		List l = usage.getStereotypes();
            		if(l.size() > 1){
            			// Moves the last stereotype to index 0, so [a, b, c] becomes [c, a, b]; a
            			// list with one entry stays as it is.
            			l.add(0, l.remove(l.size() - 1));
            		}
            	}
            }
        }
    }

    /**
     * ユースケースに説明用のタグ付き値があるかチェックします。
     *
     * @param useCase チェックするユースケース
     * @return ユースケースの説明用のタグ付き値のうちどれか一つでもある場合true
     */
    private boolean hasDescriptionTags(UUseCase useCase){
        // Returns false only when all eleven keys are absent; the && chain stops at the first key
        // that is found, and the result is then true.
        if(getTaggedValue(useCase, "uc.description.branch_sequence") == null &&
           getTaggedValue(useCase, "uc.description.level") == null &&
           getTaggedValue(useCase, "uc.description.basicinsurance") == null &&
           getTaggedValue(useCase, "uc.description.note") == null &&
           getTaggedValue(useCase, "uc.description.precondition") == null &&
           getTaggedValue(useCase, "uc.description.benefit") == null &&
           getTaggedValue(useCase, "uc.description.successinsurance") == null &&
           getTaggedValue(useCase, "uc.description.base_sequence") == null &&
           getTaggedValue(useCase, "uc.description.trigger") == null &&
           getTaggedValue(useCase, "uc.description.scope") == null &&
           getTaggedValue(useCase, "uc.description.context") == null){
            return false;
        }
        return true;
    }

    /**
     * ユースケースからタグ付き値を取得します。
     *
     * @param useCase タグ付き値を取得する対象
     * @param key タグ付き値のキー
     * @return 見つかったタグ付き値(見つからなければnull)
     */
    private UTaggedValue getTaggedValue(UUseCase useCase, String key){
        return SimpleModelElement.getTaggedValue(useCase, key);
    }

    /**
     * ユースケースに create_description のタグ付き値があるかチェックします。
     *
     * @param useCase チェックするユースケース
     * @return タグ付き値があるならtrue
     */
    private boolean hasCreateDescription(UUseCase useCase){
        // Only the presence of the tag counts; its value is not read.
        return (getTaggedValue(useCase, "create_description") != null);
    }
}
