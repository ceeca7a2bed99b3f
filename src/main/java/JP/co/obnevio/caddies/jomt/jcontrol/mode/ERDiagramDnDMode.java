/*
 * Drop handling for ER diagrams. Classifiers or mindmap topics dropped on an entity become
 * attributes through commands run by CommandDispatcher, with "pk" chosen when the drop lands in
 * the primary-key area. A list dropped on no presentation goes through a conversion dialog
 * instead. New presentations are only created when the target is not an entity, and the preview
 * box is shown only over entities.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jcontrol.ConvertTopicesToERAttributesCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateERAttributesCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import java.awt.dnd.DropTargetDropEvent;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

import unnamed.AppContext;
import unnamed.CommandDispatcher;
import unnamed.ElementKey;
import unnamed.MindmapTopicErConvertDialog;

/**
 * <P>
 * 各ERダイアグラム描画クラスのD&D処理クラスです.
 */
public class ERDiagramDnDMode extends DiagramDnDMode {
   	/**
    * ER図に対するドロップ処理を行います.
    * E-Rモデルに対するドロップ処理を行います.
    * @param e DropTargetDropEvent
    * @param classifiers ドロップされたUClassifierセット
    * @see JP.co.obnevio.caddies.jomt.jcontrol.CreateERAttributesCommand
    */
    public void onSetDropped(
       DropTargetDropEvent e, Set classifiers) {
        
        if (!(dropPresentation instanceof IEREntityPresentation)) {
            return;
        }
        Pnt2d p = toLogicalPoint(e);
        // Only drops inside the entity's body rectangle create attributes; elsewhere on the entity
        // nothing happens.
        if (isOverEntityBody(p)) {
            CreateERAttributesCommand command =
                new CreateERAttributesCommand();
            command.setBaseName(getDropAttributeType(e));
            command.setEntity(
                (EREntity)dropPresentation.getModel());
            command.setClassifiers(classifiers);
            CommandDispatcher.getInstance().execute(command);
        }
    }

    
	/**
     * ドロップするリストのタイプを返します.
     * Entityの場合は、pk または空文字
	 * @param e DropTargetDropEvent
	 * @return ドロップするリストのタイプ
     */
    private String getDropAttributeType(
            DropTargetDropEvent e) {
        
        IEREntityPresentation p = (IEREntityPresentation)dropPresentation;
        // A primary-key-level target always yields pk, an attribute-level one yields pk only over
        // the key band, and anything else gets the empty string.
        if (p.isPrimaryKeyLevel()) {
            return "pk";
        }
        if (p.isAttributeLevel()) {
            if (isOverPrimaryKeyArea(toLogicalPoint(e))) {
                return "pk";
            }
        }
        return "";
    }

    
    /**
     * Entityの中かどうか. 
     */
    private boolean isOverEntityBody(Pnt2d p) {
        IEREntityPresentation o =
            (IEREntityPresentation)dropPresentation;
        // Uses the body's own y and height rather than the entity's full box.
        Rectangle2d r = new Rectangle2d(
            o.getLocation().x,
            o.getBodyLocationY(),
            o.getWidth(),
            o.getBodyHeight());
        return r.contains(p.x, p.y);
    }

    /**
      * Primary Keyの中かどうか. 
      */
    private boolean isOverPrimaryKeyArea(Pnt2d p) {
        IEREntityPresentation o =
            (IEREntityPresentation)dropPresentation;
        EREntity e = (EREntity)o.getModel();
        // The band starts 19 units below the entity top and is 15 per key plus an 8 margin. At y
        // 100 with 2 keys it spans 119 to 157 inclusive; with no keys it spans 119 to 127.
        double margin = 8;
        int primaryKeys = e.getPrimaryKeys().size();
        double primaryKeyHeight = 0;
        if (primaryKeys == 0) {
            primaryKeyHeight = margin;
        } else {
            primaryKeyHeight = 
                (15.0 * primaryKeys) + margin;
        }
        double y = o.getLocation().y + 19;
        if (p.y >= y && p.y <= y + primaryKeyHeight) {
            return true;
        }
        return false;
    }
    
	/**
     * プレゼンテーションでないEntityの場合、何もしない
     */
    public void createPresentations(
        DropTargetDropEvent e, Set classifiers) {
            
        // Dropping on an entity adds attributes in onSetDropped instead of new presentations.
        if (dropPresentation instanceof IEREntityPresentation) {
            return;
        }
        super.createPresentations(e, classifiers);
    }
    
    /**
     * refresh rect.
     * preview box.
     */
    public void refreshRect(IRectPresentation presentation) {
        if (presentation instanceof IEREntityPresentation) {
            super.refreshRect(presentation);
        } else {
            presentationBounds.setBounds(0.0, 0.0, 0.0, 0.0);
        }
    }
    
    /**
     * ドロップ可能なオブジェクトか返します.
     */
    public boolean isDroppable(Object obj) {
        // A domain classifier is accepted early; any other UClassifier and any EREntity are
        // accepted as well, and everything else is refused.
        if (obj instanceof UClassifier) {
            UClassifier c = (UClassifier)obj;
            if (SimpleClassifier.isDomain(c)) {
                return true;
            }
        }
        if (obj instanceof EREntity) {
            return true;
        }
        return obj instanceof UClassifier;
    }
    
    public void onListDropped(
        DropTargetDropEvent e, List list) {
            
        // A null drop target means the list landed on no presentation.
        if (dropPresentation == null) {
            //mindmapからのドロップ
            JFrame frame = (JFrame)((ElementKey)
                AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
            MindmapTopicErConvertDialog dialog =
                new MindmapTopicErConvertDialog(
                    frame, list);
            dialog.setLocationRelativeTo(frame);
            dialog.show();
            // The dialog is passed to convertToUml together with the drop point in logical
            // coordinates.
            convertToUml(toLogicalPoint(e), dialog);
            
        } else if (dropPresentation instanceof IEREntityPresentation) {
            //mindmapからattribute作成に使う場合
            ConvertTopicesToERAttributesCommand command =
                new ConvertTopicesToERAttributesCommand();
            // Uses the same pk or empty-string rule as set drops.
            command.setParameter(getDropAttributeType(e));
            command.setEntity(
                (EREntity)dropPresentation.getModel());
            command.setPresentations(list);
            command.setDiagram(
                (UERDiagram)editor.getDiagram2());
            CommandDispatcher.getInstance().execute(command);
        }
    }
}
