/*
 * Applies a tagged value to the model element shown in the property view, and a subclass does the
 * actual change in applyTaggedValue. The tagged value comes from the field if it is set. Otherwise
 * it is the first entry of the selected TaggedValueHolder panel, and that panel is kept in view.
 * The element changed is the presentation's model element, not one reached through the tagged
 * value. After commit, the value is handed back to the panel through selectInView.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.TaggedValueHolder;

/**
 * プロパティビューから要素タグ付き値を編集するコマンド。
 */
public abstract class EditTaggedValueFromPropertyViewCommand extends BaseCommand {
    
    /**
     * 編集対象のタグ付き値。
     */
    private UTaggedValue taggedValue = null;
    
    /**
     * パネル。
     */
    private TaggedValueHolder view;
    
    /**
     * 実行します。
     */
    public void execute() {
        try {
            EntityStore entityStore = AppContext.recentHistory.getCurrentProject().doc;
            
            if (taggedValue == null) {
                // The field is not reset after execute, so a repeated run of the same instance
                // reuses this value.
                taggedValue = getSelectedTaggedValue();
            }
            if (taggedValue == null) {
                return;
            }
            
            // 使用されたモデルの取得
            UModelElement element = getSelectedModelElement();
            
            try {
                // Model changes happen only between startTransaction and commitTransaction, and
                // the store is bound before getSimpleUml.
                entityStore.startTransaction();
                SimpleUmlUtil.setEntityStore(entityStore);
                
                SimpleModelElement simple = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(element);
                this.applyTaggedValue(taggedValue, simple);
                
                entityStore.commitTransaction();
                
                this.selectInView(taggedValue);
                
            } catch (Exception e) {
                // Any failure inside the transaction is reported and rolled back.
                MessageView.reportException(e);
                entityStore.rollbackTransaction();
                return;
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
            return;
        }
    }
    
    /**
     * Called inside the open transaction with the store already bound, so anything it throws is
     * reported and rolled back.
     */
    public abstract void applyTaggedValue(UTaggedValue taggedValue, SimpleModelElement simpleElement);
    
    /**
     * 現在選択されているパネルからUTagedValueを返します。
     * 
     * @return タグ付き値。
     */
    private UTaggedValue getSelectedTaggedValue() {
        Component panel = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
        // A selected component that is not a TaggedValueHolder gives null, so execute returns
        // without starting a transaction.
        if (!(panel instanceof TaggedValueHolder)) {
            return null;
        }
        view = (TaggedValueHolder) panel;
        java.util.List list = view.getTaggedValues();
        if (!list.isEmpty()) {
            // Only the first tagged value in the panel's list is edited.
            return (UTaggedValue) list.get(0);
        }
        
        return null;
    }
    
    /**
     * タグ付き値を選択します。
     * 
     * @param value タグ付き値。
     */
    private void selectInView(UTaggedValue value) {
        // view is null when the value was not read from a panel, and then nothing is selected.
        if (view != null) {
            view.addTaggedValue(value);
        }
    }
    
    /**
     * 現在選択されているモデル要素を返します。
     * 
     * @return モデル要素。
     */
    private UModelElement getSelectedModelElement() {
        return AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getModelElement();
    }
}
