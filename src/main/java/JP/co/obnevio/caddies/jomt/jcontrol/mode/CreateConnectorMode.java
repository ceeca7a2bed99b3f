/*
 * Builds a UML connector between two picked diagram endpoints and rejects pairs that fail
 * presentation-level rules. createRelation reads display preferences into a new
 * ConnectorPresentation and runs isConnectable. It then copies geometry from the inherited point
 * and endpoint state and hands everything to a CreateConnectorCommand, which runs through
 * executeCommand. isConnectable chains several private checks over the inherited endpoints array,
 * and every check assumes both slots are filled. isPortOnPart and getContainerRect are the helpers
 * those checks share. canConnectToPresentation exposes the same pair check, and isValidTarget
 * screens single presentations while the user is picking.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateConnectorCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.CommandEvent;
import unnamed.ErrorReporter;
import unnamed.MessageView;
import unnamed.PresentationUtils;

/**
 * コネクタ作成を処理するクラスです。<p>
 */
public class CreateConnectorMode extends CreateRelationMode {

    /**
     * コンストラクタ。<p>
     *
     */
    public CreateConnectorMode() {
        super();
    }

    /**
     * マウスクリックによる関連線の作成を行います。<p>
     *
     * @param evt マウスイベントの情報
     */
    public void createRelation(MouseEvent evt) {
        // Visibility flags come from view preferences before validation runs, so a rejected pair
        // just discards this presentation.
        ConnectorPresentation connPe = new ConnectorPresentation();
        connPe.setStereotypeVisibility(AppContext.viewPreferences.
                                       getBooleanWithDefault("uml.connector.stereotype_visibility"));
        connPe.setConstraintVisibility(AppContext.viewPreferences.
                                       getBooleanWithDefault("uml.connector.constraint_visibility"));
        connPe.setMultiplicityVisibility(AppContext.viewPreferences.
                                         getBooleanWithDefault("uml.connector.multiplicity_visibility"));
        connPe.setRoleNameVisibility(AppContext.viewPreferences.
                                     getBooleanWithDefault("uml.connector.role_name_visibility"));

        // 接続できない場合はエラーを表示して抜ける
        if (!isConnectable()) {
            MessageView.showError("uml", "invalid_connector.message");
            this.reset();
            return;
        }

        LabelPresentation fromPe = null;
        LabelPresentation toPe = null;
        if (endpoints[0].getModel() instanceof UConnectableElement) {
            fromPe = (LabelPresentation)endpoints[0];
        } else {
            ErrorReporter.reportImpossibleActionDetail("Invalid connector");
        }
        if (endpoints[1].getModel() instanceof UConnectableElement) {
            toPe = (LabelPresentation)endpoints[1];
        } else {
            ErrorReporter.reportImpossibleActionDetail("Invalid connector");
        }

        connPe.setNameDirectionVisible(AppContext.viewPreferences.
                                       getBooleanWithDefault("uml.connector.name_direction_visibility"));

        // Control points and the two end anchors come from the state the base mode gathered while
        // picking; the label casts above supply each end.
        applyPoints(connPe);
        applySourceEnd(connPe, fromPe);
        applyTargetEnd(connPe, toPe);
        // Depth is one less than the diagram's presentation count, e.g. 12 presentations give
        // depth 11.
        connPe.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
        // The name label may be absent, so its visibility is set only when one exists.
        ILabelPresentation pe = connPe.getNamePresentation();
        if (pe != null) {
            pe.setVisibility(AppContext.viewPreferences.getBooleanWithDefault(
                    "uml.connector.name_visibility"));
        }

        diagramCanvas.activate();
        CreateConnectorCommand com = new CreateConnectorCommand();
        com.setSourcePresentation(fromPe);
        com.setTargetPresentation(toPe);
        // The connector list holds, for each endpoint, the part property its port sits on, or
        // null.
        com.setConnectorList(this.getPartProperties());
        com.setPresentation(connPe);
        com.setDiagram(editor.getDiagram2());
        com.setShiftDown(evt.isShiftDown());
        executeCommand(new CommandEvent(evt.getSource(),
                                              evt.getID(),
                                              "CreateConnector",
                                              com,
                                              evt.getModifiers()));

        // Marks the click as handled once the command has been issued.
        evt.consume();
    }

    /**
     * Returns a list aligned by index with endpoints: index 0 for the source, index 1 for the
     * target. Each entry is the UProperty behind the part a port is attached to, or null when that
     * endpoint is not a port on a part. Every endpoint is cast to IRectPresentation, so both must
     * be rectangle presentations.
     */
    private List getPartProperties() {
        List list = new ArrayList(2);
        for (int i = 0; i < endpoints.length; i++) {
            list.add(i, this.getPartProperty(
                    (IRectPresentation)endpoints[i]));
        }
        return list;
    }

    /**
     * The part's model is read from the port's first server, which isPortOnPart has already
     * checked is a part presentation.
     */
    private UProperty getPartProperty(IRectPresentation rect) {
        UProperty part = null;
        if (this.isPortOnPart(rect)) {
            part = (UProperty)rect.getServer(0).getModel();
        }
        return part;
    }

    /**
     * Runs the checks in a fixed order and rejects on the first hit: same element, different
     * containers, a port joined to its own part, ports on parts with the same owner, then ports
     * not on parts that share a server. Both endpoints must be non-null.
     */
    private boolean isConnectable() {
        // モデルがUConnectableElementでないペアは接続できない
        if (!(endpoints[0].getModel() instanceof UConnectableElement)
                || !(endpoints[1].getModel() instanceof UConnectableElement)) {
            return false;
        }
        boolean isConnectable = true;
        if (this.isSameElement()) {
            isConnectable = false;
        } else if (!this.hasSameOwnerType()) {
            isConnectable = false;
        } else if (this.isAttachedToEnd()) {
            isConnectable = false;
        } else if (this.isSameEndpointOwner()) {
            isConnectable = false;
        } else if (this.isPortOnSamePart()) {
            isConnectable = false;
        }
        return isConnectable;
    }

    /**
     * True only when both ends are ports, neither sits on a part, and both hang from the same
     * first server, such as two ports on one classifier box.
     */
    private boolean isPortOnSamePart() {
        if (!(endpoints[0] instanceof IPortPresentation)
                || !(endpoints[1] instanceof IPortPresentation)) {
            return false;
        }
        if (this.isPortOnPart(
                (IRectPresentation)endpoints[0])) {
            return false;
        }
        if (this.isPortOnPart(
                (IRectPresentation)endpoints[1])) {
            return false;
        }
        return endpoints[0].getServer(0)
            == endpoints[1].getServer(0);
    }

    /**
     * True when both ends are ports on parts and those parts are the same presentation or show the
     * same model element.
     */
    private boolean isSameEndpointOwner() {
        if (!this.isPortOnPart(
                (IRectPresentation)endpoints[0])) {
            return false;
        }
        if (!this.isPortOnPart(
                (IRectPresentation)endpoints[1])) {
            return false;
        }
        return endpoints[0].getServer(0) == endpoints[1].getServer(0)
            || endpoints[0].getServer(0).getModel()
            == endpoints[1].getServer(0).getModel();
    }

    /**
     * Detects a port on a part being joined to that very part, either the same presentation or
     * another one of the same model. Only the first end found to be a port on a part is tested; if
     * endpoint 0 qualifies, endpoint 1 is not checked as a port.
     */
    private boolean isAttachedToEnd() {
        if (this.isPortOnPart((IRectPresentation)endpoints[0])) {
            if (endpoints[1] == endpoints[0].getServer(0)
                    || endpoints[1].getModel()
                    == endpoints[0].getServer(0).getModel()) {
                return true;
            }
        } else if (this.isPortOnPart(
                (IRectPresentation)endpoints[1])) {
            if (endpoints[0] == endpoints[1].getServer(0)
                    || endpoints[0].getModel()
                    == endpoints[1].getServer(0).getModel()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Identity or a shared model both count, so two views of one element are rejected.
     */
    private boolean isSameElement() {
        return endpoints[0] == endpoints[1] ||
               endpoints[0].getModel() == endpoints[1].getModel();
    }

    /**
     * Compares containers by reference; for a port on a part, getContainerRect climbs to the
     * part's container, so such a port is compared at its part's level.
     */
    private boolean hasSameOwnerType() {
        return this.getContainerRect(endpoints[0]) ==
               this.getContainerRect(endpoints[1]);
    }

    /**
     * コマンドを切り替えるボタンの種類を取得します。<p>
     *
     * {@link java.awt.event.MouseEvent}
     *
     * @return ボタンの種類
     */
    public int getSearchLevel() {
        return 4;
    }

    /**
     * このプレゼンテーションが、終点として有効か否かを返します。<p>
     * これは、純粋にプレゼンテーションレベルでの話です。
     * モデルの整合により不可能な場合があるため、その場合は
     * このメソッドとは関係なく関連線を引けません。
     *
     * @param pe プレゼンテーション
     * @return 有効か否か
     */
    public boolean isValidTarget(IJomtPresentation pe) {
        // A null presentation is never a valid target.
        if (pe != null) {
            return pe.getModel() instanceof UConnectableElement;
        }
        return false;
    }

    /**
     * 有効な接続先の組み合わせか否かを返します。<p>
     *
     * @return 可能な場合、true
     */
    public boolean canConnectToPresentation() {
        return this.isConnectable();
    }

    /**
     * 引数のプレゼンテーションがパート上のポートか否かを返します。<p>
     *
     * @param rect 判定の対象となるプレゼンテーション
     * @return ポートがパート上にあるならtrue
     */
    private boolean isPortOnPart(IRectPresentation rect) {
        // A port counts as on a part only when its first server is a part presentation.
        if (rect instanceof IPortPresentation) {
            return rect.getServer(0) instanceof IPartPresentation;
        }
        return false;
    }

    /**
     * Uses the presentation's own container when it is set. Otherwise it takes the first server,
     * and when that server is a part, the part's container. For a port whose server is a class
     * box, the class box itself is returned. The cast assumes the first server is a rectangle
     * presentation.
     */
    private IRectPresentation getContainerRect(IJomtPresentation pe) {
        IRectPresentation con = pe.getContainer();
        if (con == null) {
            con = (IRectPresentation)pe.getServer(0);
            if (con instanceof IPartPresentation) {
                con = ((IPartPresentation)con).getContainer();
            }
        }
        return con;
    }
}
