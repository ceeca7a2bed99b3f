/*
 * Base for commands that let the user tick which properties of the selected shape are shown. The
 * constructor captures the active diagram editor; execute locks editing on its view element,
 * builds the dialog through the subclass's createTableDialog and populate, shows it with init, and
 * on OK passes the ticked items to applyPartVisibility inside one transaction. Once the try block
 * is entered, editing is unlocked again whether the user cancels, the transaction fails or it
 * commits. Shared helpers compute a row's visibility flag, its icon and localized text.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.IconLoader;
import unnamed.ElementKey;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.MultiSelectDialog;
import unnamed.PresentationRef;
import unnamed.ResourceManager;

/**
 * 属性およびポートの図形要素の表示非表示を切り替えるコマンドです。
 */
public abstract class ShowPropertyPresentationsCommand extends BaseCommand {

    /**
     * 現在のビューです。
     */
    public DiagramEditorView currentView;

    /**
     * オブジェクトを構築します。
     */
    public ShowPropertyPresentationsCommand() {
        // Captured once, so the command keeps using this editor even if another becomes active
        // later.
        currentView = AppContext.sessionManager.getActiveDiagramEditor();
    }

    /**
     * 選択された図形要素のプロパティの表示非表示を切り替えるダイアログを表示します。
     */
    public void execute() {
        DiagramViewElement viewElement = currentView.getDiagramElement().getViewElement();
        viewElement.setEditEnabled(false);

        EntityStore doc = AppContext.sessionManager.getCurrentProject().doc;
        // Set before populate and apply run, since subclasses call SimpleUmlUtil while building
        // rows and linking ends.
        SimpleUmlUtil.setEntityStore(doc);

        List selectedPropertyList = new ArrayList();
        // The project pane's wrapper becomes the dialog target; subclasses cast it to FrameWrapper
        // to reach the parent JFrame.
        ElementKey project = (ElementKey) AppContext.sessionManager.getProjectPane().getWrapper();
        MultiSelectDialog manager = createTableDialog(project);
        populate(manager);
        manager.init();

        try {
            // 1 はダイアログでOKが選択されたことを示す
            if (manager.getResult() != 1) {
                return;
            }

            selectedPropertyList.addAll(manager.getSelected());

            doc.startTransaction();

            // The target shape is looked up again from the current selection, the same way
            // populate found it.
            applyPartVisibility(selectedPropertyList, (JomtPresentation)getSelectedPresentation());

            doc.commitTransaction();

        } catch (BadTransactionException bte) {
            MessageView.reportException(bte);
            // Reported, then rolled back so no partial visibility change stays in the model.
            doc.rollbackTransaction();
        } finally {
            viewElement.setEditEnabled(true);
        }
    }

    /**
     * ダイアログのテーブルを構築します。
     * @param manager マルチセレクトダイアログ
     */
    public abstract void populate(MultiSelectDialog manager);


    /**
     * マルチセレクトダイアログを作成します。
     * @param target 図形要素
     * @return マルチセレクトダイアログ
     */
    public abstract MultiSelectDialog createTableDialog(ElementKey target);

    /**
     * ダイアログで選択したアイテムからパーツの表示を更新します。
     * @param selected 選択されたパーツ
     * @param presentation プレゼンテーション
     */
    public abstract void applyPartVisibility(List selected, JomtPresentation presentation);


    /**
     * 選択されているプレゼンテーションを取得します。
     * @return プレゼンテーション
     */
    public IJomtPresentation getSelectedPresentation() {
        // Only the first selected object counts; null when nothing is selected or it is not a
        // PresentationRef.
        Object[] selectedObjects = AppContext.sessionManager.getActiveDiagramEditor().getSelectedObjects();
        if(selectedObjects == null || selectedObjects.length == 0 || !(selectedObjects[0] instanceof PresentationRef)){
            return null;
        }
        PresentationRef reference = (PresentationRef)selectedObjects[0];
        IJomtPresentation presentation = (IJomtPresentation)reference.getElement();

        return presentation;
    }

    /**
     * 引数のプロパティがプレゼンテーションに表示されているなら、trueを返し、
     * 表示されていないなら、falseを返します。
     * @param property プロパティ
     * @param presentation プレゼンテーション
     * @return 表示されている場合はBoolean.TRUE、そうでない場合はBoolean.FALSE
     */
    public Object getPropertyVisibility(UProperty property, JomtPresentation presentation) {
        // Returns TRUE at the first visible match: for a classifier container, a part shape in its
        // sub-elements or a port shape among its clients; for a part container, only a port shape
        // among its clients. Otherwise FALSE, as a Boolean object fit for an Object table cell.
        List children = property.getPresentations();
        for (Object element : children) {
            if(presentation instanceof IClassifierPresentation){
                IClassifierPresentation classifierPresentation = (IClassifierPresentation)presentation;
                if(element instanceof IPartPresentation){
                    IPartPresentation part = (IPartPresentation)element;
                    if(classifierPresentation.getAllSubElements().contains(part)){
                        if(part.getVisibility()) {
                            return Boolean.TRUE;
                        }
                    }
                }else if(element instanceof IPortPresentation){
                    IPortPresentation port = (IPortPresentation)element;
                    if(classifierPresentation.getClients().contains(port)){
                        if(port.getVisibility()) {
                            return Boolean.TRUE;
                        }
                    }
                }
            }

            if(presentation instanceof IPartPresentation){
                IPartPresentation partPresentation = (IPartPresentation)presentation;

                if(element instanceof IPortPresentation){
                    IPortPresentation port = (IPortPresentation)element;
                    if(partPresentation.getClients().contains(port)){
                        if(port.getVisibility()) {
                            return Boolean.TRUE;
                        }
                    }
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Picks a row icon. Association ends are checked in order: own aggregation not NONE, the
     * opposite's aggregation, own navigable type, the opposite's, then assoc.gif; ports get
     * rect.gif.
     */
    public ImageIcon getPropertyIcon(UProperty property) {
        String imageFile = null;

        if(property instanceof UAssociationEnd){
            UAssociationEnd end = (UAssociationEnd)property;
            // The opposite end is whichever of the association's first two connections is not this
            // end.
            UAssociationEnd theOpposite = end.getAssociation().getConnection(0);
            if(theOpposite == end){
                theOpposite = end.getAssociation().getConnection(1);
            }
            if(end.getAggregation() != UAggregationKind.NONE){
                imageFile = "composite.gif";
            }else if(theOpposite.getAggregation() != UAggregationKind.NONE){
                imageFile = "compositeRev.gif";
            }else if(end.getNavigableType() != "unspecified navigable"){
                imageFile = "assoWithNav.gif";
            }else if(theOpposite.getNavigableType() != "unspecified navigable"){
                imageFile = "assoWithNavRev.gif";
            }else{
                imageFile = "assoc.gif";
            }
        }else if(property instanceof UPort){
            imageFile = "rect.gif";
        }

        // Checked after the other branches, so an attribute always ends with attr.gif.
        if(property instanceof UAttribute){
            imageFile = "attr.gif";
        }

        // Anything else falls back to assoc.gif.
        if(imageFile == null){
            imageFile = "assoc.gif";
        }

        return imageFile == null ? null : IconLoader.loadImageIcon(imageFile);
    }

    public String localize(String key) {
        try {
            // A missing key returns the key itself, so callers still get text to display.
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
        	return key;
        }
    }
}
