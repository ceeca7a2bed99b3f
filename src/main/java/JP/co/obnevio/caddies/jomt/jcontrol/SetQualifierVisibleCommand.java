/*
 * Shows or hides the qualifier type of association ends, working from the selected qualifier
 * boxes. execute reads every selected object as a PresentationRef. It asks the qualifier box's
 * composite parent association presentation for the visibility of that end, then forces or flips
 * it inside one transaction. The inherited getVisibility and setVisibility are not used for this.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IQualifierBoxPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;

import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * 修飾子の可視／不可視を操作するコマンドです。
 *
 */
public class SetQualifierVisibleCommand extends SetVisibleCommand{
    
    /**
     *  指定のオブジェクトが利用可能かを返します。
     * @param p 図オブジェクト
     * @return このコマンドでの操作可能なオブジェクトが指定されていればtrue
     */
    public boolean isApplicable(IUPresentation p)
    {
        // Only qualifier boxes pass, but execute does not apply this filter to the selection
        // itself.
        if(p instanceof IQualifierBoxPresentation)
        {
            return true;
        }
        return false;
    }
    
    /**
     * 図上、または選択された領域に対してコマンドの操作を実行します。
     */
    public void execute()
    {
        final EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        
        try
        {
            Object[] refs = null;
            // Targets come from the editor's selected objects, not from the presentations field.
            if(presentations==null)
            {
                DiagramEditorView r = AppContext.sessionManager.getActiveDiagramEditor();
                if(r!=null)
                {
                    refs = r .getSelectedObjects();
                }
            }
            
            // No editor, or an empty selection, ends the command before any transaction starts.
            if(refs==null||refs.length==0)
            {
                return;
            }
            
            try
            {
                // Every selected object must be a PresentationRef to a qualifier box whose element
                // is a UAssociationEnd. Any other object throws ClassCastException, which the
                // RuntimeException branch handles.
                doc.startTransaction();
                for(int i=0; i<refs.length;i++)
                {
                    boolean current = isQualifierTypeVisible(refs[i]);
                    // With visibleSpecified set, each qualifier is forced to visible, changing
                    // only if it differs. Otherwise each one flips on its own: one shown and one
                    // hidden become hidden and shown.
                    if(visibleSpecified)
                    {
                        if(current!=visible)
                        {
                            setQualifierTypeVisible(refs[i], visible);
                        }
                    }
                    else
                    {
                        setQualifierTypeVisible(refs[i], !current);
                    }
                }
                doc.commitTransaction();
            }
            catch(BadTransactionException exception)
            {
                MessageView.reportException(exception);
                doc.rollbackTransaction();
            }
            catch(RuntimeException exception)
            {
                // Rolling back first keeps the transaction from staying open. The rethrown
                // exception is then reported by the outer catch.
                doc.rollbackTransaction();
                throw exception;
            }
        }
        catch(Exception exception)
        {
            MessageView.reportException(exception);
        }
        
    }
    
    /**
     * 指定の修飾子の可視／不可視を取得します。
     * @param ref 参照する図
     * @return この修飾子が可視ならtrue
     */
    private boolean isQualifierTypeVisible(Object ref)
    {
        // The visibility is held per association end by the box's composite parent association
        // presentation, not by the box itself.
        return ((IAssociationPresentation)((IQualifierBoxPresentation)((PresentationRef)ref).getPresentation()).getCompositeParent()).getQualifierTypeVisibility((UAssociationEnd)((PresentationRef)ref).getElement());
    }
    
    /**
     * 常時falseを返します。
     */
    public boolean getVisibility(IUPresentation p)
    {
        // execute never reads this. Qualifier state goes through isQualifierTypeVisible instead.
        return false;
    }
    
    /**
     * 指定の修飾子を可視／不可視に設定します。
     * @param ref 参照する図領域
     * @param visible 可視／不可視
     */
    public void setQualifierTypeVisible(Object ref, boolean visible)
    {
        ((IAssociationPresentation)((IQualifierBoxPresentation)((PresentationRef)ref).getPresentation()).getCompositeParent()).setQualifierTypeVisibility(visible, (UAssociationEnd)((PresentationRef)ref).getElement());
    }
    
    /**
     * 何もしないメソッドです。
     */
    public void setVisibility(IUPresentation p, boolean visible)
    {
        
    }
    
}
