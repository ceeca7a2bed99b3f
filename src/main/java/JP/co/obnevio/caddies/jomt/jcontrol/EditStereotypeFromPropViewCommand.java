/*
 * Applies a stereotype to a model element inside a transaction on the current project's store, and
 * a subclass supplies the actual change through applyStereotype. execute uses the stereotype
 * already in the field if one is set. Otherwise it takes the first stereotype of the property
 * view's selected panel and records that panel in view. The element changed is the stereotype's
 * first extended element, wrapped as a simple model element after the store is bound. After
 * commit, the stereotype is passed back to the recorded panel through selectInView.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRefresher;
import unnamed.StereotypeHolder;

/**
 * プロパティビューからステレオタイプを編集するコマンド。
 */
public abstract class EditStereotypeFromPropViewCommand extends BaseCommand {
    
    
    /**
     * The field is not cleared after execute, so a second run of the same instance reuses this
     * stereotype instead of reading the view again.
     */
    public UStereotype stereotype = null;
    /**
     * Only getSelectedStereotype sets this field. When the stereotype was assigned beforehand,
     * view keeps whatever value it had, and if that is null, selectInView does nothing.
     */
    public StereotypeHolder view;
    
    /**
     * 実行します。
     */
    public void execute() {
        try {
            EntityStore entityStore = AppContext.recentHistory.getCurrentProject().doc;
            
            if (stereotype == null) {
                stereotype = this.getSelectedStereotype();
            }
            if (stereotype == null) {
                return;
            }
            
            // get(0) throws when the stereotype extends no element, and the outer handler then
            // reports the exception.
            UModelElement baseElement = (UModelElement) stereotype.getExtendedElements().get(0);
            // The default hook returns true. An override that returns false ends the command
            // before any transaction starts.
            if (!(this.isApplicable(stereotype, baseElement))) {
                return;
            }
            
            try {
                entityStore.startTransaction();
                // The store is bound before getSimpleUml, and all model changes happen between
                // startTransaction and commitTransaction.
                SimpleUmlUtil.setEntityStore(entityStore);
                
                SimpleModelElement simple = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(baseElement);
                this.applyStereotype(stereotype, simple);
                PresentationRefresher.refresh(stereotype);
                
                entityStore.commitTransaction();
                
                this.selectInView(stereotype);
                
            } catch (BadTransactionException e) {
                // A failed transaction is reported and rolled back here, while any other exception
                // is reported by the outer handler.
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
     * 要素にステレオタイプを適用可能かどうかを返します。
     * デフォルトではtrueを返します。適用可能かどうかの条件判断を
     * 行う場合はこのメソッドをオーバーライドします。
     * 
     * @param stereotype ステレオタイプ。
     * @param element 要素。
     * @return ステレオタイプを適用可能かどうか。
     */
    public boolean isApplicable(UStereotype stereotype, UModelElement element) {
        return true;
    }
    
    /**
     * simple objectにstereotypeを適用します。
     * 
     * @param stereotype ステレオタイプ。
     * @param simple simple object。
     */
    public abstract void applyStereotype(UStereotype stereotype, SimpleModelElement simple);
    
    /**
     * 編集対象のステレオタイプを返します。
     * 
     * @return ステレオタイプ。
     */
    public UStereotype getSelectedStereotype() {
        // Only a panel that implements StereotypeHolder yields a stereotype. Any other selected
        // component gives null, and execute then stops.
        Component panel = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
        if (!(panel instanceof StereotypeHolder)) {
            return null;
        }
        view = (StereotypeHolder) panel;
        Iterator iterator = view.getStereotypes();
        if (iterator != null && iterator.hasNext()) {
            // When the panel holds several stereotypes, only the first one the iterator returns is
            // edited.
            return (UStereotype) iterator.next();
        } else {
            return null;
        }
    }
    
    /**
     * ステレオタイプを選択します。
     * 
     * @param stereotype ステレオタイプ。
     */
    public void selectInView(UStereotype stereotype) {
        if (view != null) {
            view.addStereotype(stereotype);
        }
    }
}
