/*
 * Creates an association class between two presentations picked as the relation's endpoints, each
 * a classifier or a subsystem. createRelation checks the pair, then builds the association path,
 * the class box and its anchor. It hands all three to a CreateAssociationClass command.
 * isValidEndpoints, canConnectToPresentation and isValidTarget each exclude component
 * presentations.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateAssociationClassCommand;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SubsystemPresentation;

import java.awt.event.MouseEvent;

import unnamed.CommandEvent;
import unnamed.PresentationUtils;
import unnamed.AppContext;
import unnamed.MessageView;
import unnamed.ClassifierFactory;
import unnamed.ErrorReporter;

/**
 * 関連クラスを作成するためのモードです。<br>
 */
public class CreateAssociationClassMode extends CreateRelationMode {

    public boolean associationClass = false;

    /**
     * 関連クラス作成モードを作成します。
     */
    public CreateAssociationClassMode() {
        super();
        setAssociationClass(true);
    }

    /**
     * 関連クラスモードを設定します。
     *
     * @param value 関連クラスの場合は true
     */
    public void setAssociationClass(boolean value) {
        associationClass = value;
        
    }


    /**
     * マウスボタンが上がったときの処理です。<br>
     * CreateRelationModeをオーバライドします。<br>
     * 関連のペアの妥当性をチェックし、CreateAssociationClassCommandを
     * ＣｏｍｍａｎｄＭａｎａｇｅｒに登録します。<br>
     *
     * @param e マウスイベント
     * @see JP.co.obnevio.caddies.jomt.jcontrol.mode.CreateRelationMode#createRelation(MouseEvent)
     */
    public void createRelation(MouseEvent e) {
        // An invalid pair shows an error and resets the mode, so the user starts over.
        if (!isValidEndpoints()) {
	        MessageView.showError("uml", "invalid_association.message");
    		reset();
	        return;
	    }
        RectPresentation p1 = null;
	    RectPresentation p2 = null;
	    // Each endpoint is matched against the two concrete presentation classes; anything else is
	    // reported and leaves its slot null.
	    if (endpoints[0] instanceof ClassifierPresentation) {
	        p1 = (ClassifierPresentation)endpoints[0];
	    } else if (endpoints[0] instanceof SubsystemPresentation) {
	        p1 = (SubsystemPresentation)endpoints[0];
	    } else {
		    //予期されない事態をエラーとする。
		    ErrorReporter.reportImpossibleActionDetail("Invalid association");
		}
        if (endpoints[1] instanceof ClassifierPresentation) {
	        p2 = (ClassifierPresentation)endpoints[1];
	    } else if (endpoints[1] instanceof SubsystemPresentation) {
	        p2 = (SubsystemPresentation)endpoints[1];
	    } else {
		    //予期されない事態をエラーとする。
		    ErrorReporter.reportImpossibleActionDetail("Invalid association");
		}
		// If either slot stayed null, no command is created.
		if (p1 == null || p2 == null) {
	        return;
	    }

        // 表現データを準備する
        AssociationPathPresentation pathPresentation
                = new AssociationPathPresentation();
        pathPresentation.setNameDirectionVisible(AppContext.viewPreferences.getBooleanWithDefault(
				"uml.association_name_direction_visibility"));
        AssociationClassPresentation associationClassPresentation
                = new AssociationClassPresentation();
        ClassifierFactory.applyClassifierDisplay(associationClassPresentation);
        
        // This is the midpoint of the two endpoint locations; for example, (100,40) and (300,120)
        // give (200,80).
        Pnt2d realCenter = new Pnt2d(
        			(p1.getLocation().x
        				+ p2.getLocation().x) / 2,
        			(p1.getLocation().y
        				+ p2.getLocation().y) / 2);
        // Places the class box 33 left of and 80 below the midpoint, so the example gives
        // (167,160).
        associationClassPresentation.setLocation(
        		new Pnt2d(
        				realCenter.x -33.0,
        				realCenter.y + 80.0));
		        
        AssociationClassAnchorPresentation anchorPresentation
                = new AssociationClassAnchorPresentation();
        applyPoints(pathPresentation);
        applySourceEnd(pathPresentation, p1);
        applyTargetEnd(pathPresentation, p2);
        // Depth is the presentation count minus one, so 10 presentations give 9.
        pathPresentation.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
        //ラベルの表示/非表示のフラグを設定
        ILabelPresentation label = pathPresentation.getNamePresentation();
        // The name label may be absent; its visibility follows a view preference only when it
        // exists.
        if (label != null) {
        	label.setVisibility(AppContext.viewPreferences.getBooleanWithDefault(
            		"uml.association_name_visibility"));
        }
        
        diagramCanvas.activate();

        // コマンド登録
        CreateAssociationClassCommand command = new CreateAssociationClassCommand();
        command.setSourcePresentation(p1);
        command.setTargetPresentation(p2);
        command.setPathPresentation(pathPresentation);
        command.setClassPresentation(associationClassPresentation);
        command.setAnchorPresentation(anchorPresentation);
        command.setDiagram(editor.getDiagram2());
        // Holding Shift is passed on as the command's shift flag.
        command.setShiftDown(e.isShiftDown());
        executeCommand(new CommandEvent(e.getSource(),
                e.getID(),
                "CreateAssociationClass",
                command,
                e.getModifiers()));
        e.consume();
    }

    /**
     * 関連間の妥当性をチェックします。<br>
     *
     * @return 妥当な場合は true, そうでない場合は false
     */
    private boolean isValidEndpoints() {
        //1つ目にコンポーネントが来る エラー
        if (endpoints[0] instanceof ComponentPresentation) {
	        return false;
	    }
        //2つ目にコンポーネントが来てはいけない　エラー
		if (endpoints[1] instanceof ComponentPresentation) {
	        return false;
	    }
        //1つ目のクラスと2つ目のクラスのいずれかが関連クラスに出来ない場合は、エラー
		if ((   !(endpoints[0] instanceof ClassifierPresentation) &&
				!(endpoints[0] instanceof SubsystemPresentation))
			|| (!(endpoints[1] instanceof ClassifierPresentation) &&
				!(endpoints[1] instanceof SubsystemPresentation))) {
		    return false;
		}
        // True only when neither end is a ComponentPresentation and each end is a
        // ClassifierPresentation or a SubsystemPresentation.
        return true;
    }
    
    /**
     * Uses the same test as createRelation, so a pair that would later fail cannot be connected.
     */
    public boolean canConnectToPresentation() {
        return isValidEndpoints();
	}

    public int getSearchLevel() {
        return MouseEvent.BUTTON3_MASK;
    }

	/**
	 * Checks interfaces instead of the concrete classes used by isValidEndpoints; a classifier
	 * presentation that is also a component presentation is rejected.
	 */
	public boolean isValidTarget(IJomtPresentation p) {
		if (p instanceof IClassifierPresentation &&
		    !(p instanceof IComponentPresentation)) {
			return true;
		}
		if (p instanceof ISubsystemPresentation) {
			return true;
		}
	    return false;
	}
}
