/*
 * Draws a UML port as a small box tied to one server presentation, with a separate child label
 * that shows "name : Type[multiplicity]" centered under the box. Changes that can alter the text
 * or position (observer update, move, the three visibility setters) end in updateNamePresentation,
 * which rebuilds the text, resizes the label and centers it again on getDefaultNamePnt.
 * getNamePresentation creates the label on first use and links it through setCompositeParent, so
 * state restore, clone and attribute copy each link the label back to this port. Client relations
 * are pulled along on move, depth, visibility and removal: dependency or usage lines to interface
 * classifiers, and connectors.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import unnamed.LanguageAliasUtil;
import unnamed.ModelDocument;
import unnamed.StereotypeUtils;

/**
 * Port MAXPRESENTATION クラス。
 */
public class PortPresentation extends LabelPresentation
        implements IPortPresentation {

    public static final long serialVersionUID = 3185739253173992200L;

    /**
     * Side length of the port box in both directions; resize resets to it, and the getMaxResize*
     * methods return it as the limit for all four directions.
     */
    public static final double DEFAULT_HEIGHT = 14;
    public static final double DEFAULT_WIDTH = 14;

    /**
     * Child label showing the port text. It stays null until getNamePresentation,
     * setNamePresentation or restoreState supplies one, and while it is null
     * updateNamePresentation does nothing.
     */
    private ILabelPresentation namePresentation;

    /**
     * These flags choose which of the three parts getLabel includes; all start true and each
     * setter rebuilds the label at once.
     */
    private boolean typeVisibility = true;
    private boolean nameVisibility = true;
    private boolean multiplicityVisibility = true;

    /**
     * 複合表現体を更新する。<br>
     * 表示上の変化はすべてこのメソッドからの呼び出しによってなされる。<br>
     *
     * @param observed オブザーバブルなオブジェクト
     * @param arg 付加的なデータ
     */
    public void update(Observable observed, Object arg) {
        // 自表現の深さ＝依存先の深さ－１
        ILabelPresentation server = (ILabelPresentation) getServer(0);
        // The port's depth is kept one below the depth of its server (the entry at index 0), and
        // setDepth passes one less again to the clients. For example, server depth 5 gives port
        // depth 4 and depth 3 for its lines.
        if (server != null) {
            setDepth(server.getDepth() - 1);
        }

        // The base update runs before the label refresh, so the label is centered using the port
        // bounds after the update.
        super.update(observed, null);
        updateNamePresentation();
    }

    /**
     * サイズを変更する。<br>
     * 旧サイズを破棄し、サイズをリセットする。<br>
     */
    public void resize() {
        // The size is always reset to 14 x 14, whatever the content.
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * 指定された変化量だけ移動する。<br>
     *
     * @param delta 移動変化量
     */
    public void move(Vec2d delta) {
        super.move(delta);
        // After the box moves, the label is centered again under its new bottom edge, so it moves
        // with the port.
        updateNamePresentation();
    }

    /**
     * Port MAXPRESENTATIONとともに移動すべきMAXPRESENTATIONのリスト。
     *
     * @return Port MAXPRESENTATIONとともに移動すべきMAXPRESENTATIONのリスト
     */
    public List getAllMoveTogether() {
        // Collects each dependency or usage client whose server is an interface classifier
        // presentation that agrees to move with this port, adding both the line and the interface.
        // The result is empty when there are no clients or none qualify.
        List result = new ArrayList();
        List clients = getClients();
        if (clients != null) {
            Iterator iterator = clients.iterator();
            while (iterator.hasNext()) {
                UPresentation presentation = (UPresentation) iterator.next();
                if ((presentation instanceof IDependencyPresentation)
                        || (presentation instanceof IUsagePresentation)) {
                    IUPresentation server = presentation.getServer(0);
                    if ((server != null)
                            && (server.getModel() instanceof UClassifier)
                            && ((ClassifierPresentation) server).canMoveTogether(this)) {
                        UClassifier classifier = (UClassifier) server.getModel();
                        // Both checks must hold: the classifier is an interface, and its
                        // stereotype marks it as an interface classifier.
                        if (SimpleClassifier.isInterface(classifier)
                                && StereotypeUtils.isInterfaceClassifier(server.getModel())) {
                            // The contains checks keep each line and each interface in the list
                            // once, even when two lines lead to the same interface.
                            if (!result.contains(presentation)) {
                                result.add(presentation);
                            }
                            if (!result.contains(server)) {
                                result.add(server);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the presentation label.<br>
     *
     * @return the presentation label
     */
    public String getLabel() {
        // The text is built from up to three parts. With name "p1", type "Service" and a non-empty
        // multiplicity string m, the result is "p1 : Service[m]"; with the name hidden it is " :
        // Service[m]", keeping the leading space.
        StringBuffer label = new StringBuffer();
        if (getNameVisibility()) {
            label.append(LanguageAliasUtil.formatName(getModel()));
        }
        UPort port = (UPort) getModel();
        if (port != null) {
            UClassifier type = port.getType();
            if (type != null && getTypeVisibility()) {
                label.append(" : ").append(LanguageAliasUtil.formatName(type));
            }
        }
        // The multiplicity part is added only when the range string is non-empty, so a port with
        // no ranges shows no brackets.
        if (getMultiplicityVisibility()  && (port != null)
                && !getMultiplicity().equals("")) {
            label.append("["+getMultiplicity()+"]");
        }
        return label.toString();
    }

    private String getMultiplicity() {
        // The model is cast to UPort and its multiplicity is read directly; the range list is
        // copied into an array because toRangeString takes an array.
        List uvc = ((UPort) getModel()).getMultiplicity().getMultiplicityRanges();
        UMultiplicityRange[] us = new UMultiplicityRange[uvc.size()];
        uvc.toArray(us);
        return UMultiplicityRange.toRangeString(us);
    }

    /**
     * 名前表現体を取得する。<br>
     * 名前表現体は自動的に生成される。デフォルトの位置は自インターフェースの地点。<br>
     *
     * @return 名前表現体
     */
    public ILabelPresentation getNamePresentation() {
        // The label is created on first request. It is placed first with the label's width before
        // any text is set, then updateNamePresentation sets the text, resizes it and centers it
        // again using the real width.
        if (namePresentation == null) {
            setChanged();
            setNamePresentation(new LabelPresentation());
            Pnt2d pnt = getDefaultNamePnt();
            if (pnt != null) {
                // Centers the label horizontally under the port. For a port spanning x 100 to 114
                // with bottom edge 214, centerX is 107; a label 40 wide is placed at x 87, y 214.
                pnt.setLocation(pnt.x - namePresentation.getWidth() / 2, pnt.y);
                namePresentation.setLocation(pnt);
            }
            updateNamePresentation();
        }
        return namePresentation;
    }

    /**
     * 名前表現体を設定する。<br>
     */
    public void setNamePresentation(ILabelPresentation namePresentation) {
        // The old label is detached from its composite parent before the new one is attached, so
        // only the current label reports this port as its parent.
        setChanged();
        if (this.namePresentation != null) {
            this.namePresentation.setCompositeParent(null);
        }
        this.namePresentation = namePresentation;
        this.namePresentation.setCompositeParent(this);
    }

    /**
     * 名前表現体を更新する。<br>
     */
    public void updateNamePresentation() {
        if (namePresentation == null) {
            return;
        }
        setChanged();
        // With no model, the text is cleared instead of being built by getLabel, which casts and
        // reads the model.
        if (model == null) {
            namePresentation.setLabel("");
        } else {
            namePresentation.setLabel(getLabel());
        }
        // The label is resized before it is positioned, because the centering at the next step
        // subtracts half of the new width.
        namePresentation.resize();
        Pnt2d pnt = getDefaultNamePnt();
        if (pnt != null) {
            pnt.setLocation(pnt.x - namePresentation.getWidth() / 2, pnt.y);
            namePresentation.setLocation(pnt);
        }
        if (namePresentation.getName() != null
                && !namePresentation.getName().equals("")) {
            return;
        }
    }

    /**
     * Returns the default point for the NamePresentation<br>
     *
     * @return the default point for NamePresentation
     */
    public Pnt2d getDefaultNamePnt() {
        // Bottom-center of the port box. A new point is returned on each call, so callers may
        // change it in place, as the centering code does.
        return new Pnt2d(getCenterX(), getMaxY());
    }

    // --------------
    // for serialization
    // --------------
    /**
     *
     * 状態をストアする。<br>
     */
    public void storeState(Hashtable tbl) {
        if (namePresentation != null) {
            // A clone is stored rather than the live label, so later edits to the displayed label
            // do not change the saved state.
            ILabelPresentation pp = (ILabelPresentation) ((LabelPresentation) namePresentation).clone();
            tbl.put("namePresentation", pp);
        }
        // The flags are stored as Boolean objects through autoboxing; restoreState unboxes them.
        tbl.put("nameVisibility", nameVisibility);
        tbl.put("typeVisibility", typeVisibility);
        super.storeState(tbl);
    }

    /**
     *
     * 状態をレストアする。<br>
     */
    public void restoreState(Hashtable tbl) {
        // Each key is optional, and a missing key leaves the current value in place. A restored
        // label is linked back to this port before the base state is restored.
        Object tmp_object = tbl.get("namePresentation");
        if (tmp_object != null) {
            namePresentation = (ILabelPresentation) tmp_object;
            namePresentation.setCompositeParent(this);
        }
        tmp_object = tbl.get("nameVisibility");
        if (tmp_object != null) {
            nameVisibility = ((Boolean) tmp_object).booleanValue();
        }
        tmp_object = tbl.get("typeVisibility");
        if (tmp_object != null) {
            typeVisibility = ((Boolean) tmp_object).booleanValue();
        }
        super.restoreState(tbl);
    }

    public double getMaxResizeRightWidth() {
        return getDefaultWidth();
    }

    public double getMaxResizeDownHeight() {
        return getDefaultHeight();
    }

    public double getMaxResizeLeftWidth() {
        return getDefaultWidth();
    }

    public double getMaxResizeUpHeight() {
        return getDefaultHeight();
    }

    public double getDefaultHeight() {
        return DEFAULT_HEIGHT;
    }

    public double getDefaultWidth() {
        return DEFAULT_WIDTH;
    }

    public boolean getTypeVisibility() {
        return typeVisibility;
    }

    public void setTypeVisibility(boolean typeVisibility) {
        setChanged();
        this.typeVisibility = typeVisibility;
        updateNamePresentation();
    }

    public boolean getNameVisibility() {
        return nameVisibility;
    }

    public void setNameVisibility(boolean nameVisibility) {
        setChanged();
        this.nameVisibility = nameVisibility;
        updateNamePresentation();
    }

    public boolean getMultiplicityVisibility() {
        return multiplicityVisibility;
    }

    public void setMultiplicityVisibility(boolean multiplicityVisibility) {
        setChanged();
        this.multiplicityVisibility = multiplicityVisibility;
        updateNamePresentation();
    }

    // --------------------
    // for DeepCopy interface
    // --------------------

    /**
     * MAXPRESENTATIONのクローンを作成する。<br>
     * MAXPRESENTATIONのあらゆる属性をそのコピーとする。<br>
     * MAXPRESENTATION間の関係はコピーされず、モデル情報のみ関連づけられる。<br>
     * 移動共動すべきMAXPRESENTATION、名前表現体以外の子供たちは関連づけられない。<br>
     * 名前表現体も関連づけられずにモデル情報も保存されず、深いコピーのみある。<br>
     * 呼び出し元でオーナや表現管理に登録する必要がある。<br>
     *
     * @return Objectクローンされたオブジェクト
     */
    public Object clone() {
        // The base clone shares this port's label reference. It is nulled before
        // setNamePresentation so that the call does not detach the label the original still owns,
        // and the copy then gets its own cloned label with no client links.
        PortPresentation port = (PortPresentation) super.clone();
        if (namePresentation != null) {
            port.namePresentation = null;
            LabelPresentation clone = (LabelPresentation) ((LabelPresentation) namePresentation).clone();
            port.setNamePresentation(clone);
            port.namePresentation.removeAllClients();
        }
        return port;
    }

    /**
     * 関係を正しく更新し、完全に自身を作成する。<br>
     *
     * @param doc ModelDocument
     *
     */
    public void validateServers(ModelDocument doc) {
        List servers = getServers();
        // A port must have exactly one server. Any other count is reported through sizeErrorMsg,
        // and base validation still runs afterward.
        if (servers.size() != 1) {
            sizeErrorMsg(servers, "size of port.server is not equals 1");
        }
        super.validateServers(doc);
    }




    /**
     * Set the visibility for this presentation<br>
     * Overriding method is to show connecting association whose status is also invisible.<br>
     *
     * @param visibility the visibility
     */
    public void setVisibility(boolean visibility) {
        // After the base change, each connector client gets the same connector visibility, but a
        // connector is hidden again if any of its end ports is invisible. So showing this port
        // while the other end stays hidden leaves the connector hidden.
        super.setVisibility(visibility);

        for (int i = 0; i < getClients().size(); i++) {
            if (getClients().get(i) instanceof IConnectorPresentation) {
                IConnectorPresentation link = (IConnectorPresentation) getClients().get(i);
                link.setConnectorVisibility(visibility);

                for (int j = 0; j < link.getServers().size(); j++) {
                    // The cast assumes every server of a connector is a label presentation.
                    ILabelPresentation port = (ILabelPresentation) link.getServer(j);
                    if (!port.getVisibility()) {
                        link.setVisibility(false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 指定された領域へ自身の位置を調整する。<br>
     *
     * @param oldBounds oldBounds
     * @param newBounds newBounds
     */
    public void adjustLocation(Rectangle2d oldBounds, Rectangle2d newBounds) {
        // Keeps the port's center at the same relative place when its container's bounds change.
        // Example: old bounds x 0, width 100; new bounds x 0, width 200; center at 50 moves to
        // 100, so location x = 100 - 7 = 93. Old bounds with zero width or height make the double
        // division give infinity or NaN.
        double widthRate = newBounds.getWidth() / oldBounds.getWidth();
        double heightRate = newBounds.getHeight() / oldBounds.getHeight();

        double oldX = getCenterX() - oldBounds.x;
        double oldY = getCenterY() - oldBounds.y;

        double newX = oldX * widthRate;
        double newY = oldY * heightRate;

        double adjustedX = newBounds.x + newX - getWidth() / 2;
        double adjustedY = newBounds.y + newY - getHeight() / 2;
        setLocation(new Pnt2d(adjustedX, adjustedY));
    }

    /**
     * このMAXPRESENTATIONと比較される引数がthis属性と等しいかどうかを判定する。<br>
     * 表示設定と保持している名前表現体の属性も比較する。
     *
     * @param inPresentation ModelElement比較対象のオブジェクト
     * @return boolean 属性の一致結果を返します
     */
    public boolean attributesEqual(UPresentation inPresentation) {
        if (!(inPresentation instanceof IPortPresentation)) return false;

        // The three visibility flags are compared first, then the name labels, then the base
        // attributes. getNamePresentation creates a missing label, so a comparison can add labels
        // to either presentation.
        PortPresentation comparater = (PortPresentation) inPresentation;
        if (comparater.typeVisibility != this.typeVisibility
                || comparater.nameVisibility != this.nameVisibility
                || comparater.multiplicityVisibility != this.multiplicityVisibility) {
            return false;
        }

        LabelPresentation lp = (LabelPresentation) this.getNamePresentation();
        LabelPresentation plp = (LabelPresentation) comparater.getNamePresentation();
        if ((lp == null && plp != null) || !(lp.attributesEqual(plp))) {
            return false;
        }

        return super.attributesEqual(comparater);
    }

    /**
     * このMAXPRESENTATIONの属性をコピーする。<br>
     * 対象のMAXPRESENTATIONとして、自ら適正な型を指定し、キャストするのはsub-class。
     *
     * @param inPresentation ModelElement比較対象のオブジェクト
     */
    public void attributesCopy(UPresentation inPresentation) {
        // The base attributes are copied for any presentation. The flags and the label attributes
        // are copied only from another PortPresentation. The flags are set directly, so the label
        // text is not rebuilt here.
        super.attributesCopy(inPresentation);

        if (!(inPresentation instanceof PortPresentation)) return;

        PortPresentation copyPresentation = (PortPresentation) inPresentation;
        this.typeVisibility = copyPresentation.typeVisibility;
        this.nameVisibility = copyPresentation.nameVisibility;
        this.multiplicityVisibility = copyPresentation.multiplicityVisibility;

        LabelPresentation lp = (LabelPresentation) this.getNamePresentation();
        LabelPresentation copy_lp = (LabelPresentation) copyPresentation.getNamePresentation();
        if (lp != null && copy_lp != null) {
            lp.attributesCopy(copy_lp);
        }
    }

    public void setDepth(int depth) {
        // Each client gets depth one below the port and is notified. The cast assumes every client
        // is a BinaryRelationPresentation.
        super.setDepth(depth);
        //インターフェースから依存線が出ている場合は
        //依存線の状態も更新する。
        for (Object element : getClients()) {
            BinaryRelationPresentation depend = (BinaryRelationPresentation) element;
            depend.setDepth(depth - 1);
            depend.notifyObservers();
        }
    }

    public boolean isSupportedStyleKey(String key) {
        // Fill color is the only style key a port accepts.
        if(key.equals("fill.color")){
            return true;
        }
        return false;
    }

    public  void remove() {
        // The clients are copied into an array first, because removing interfaces can change the
        // client list during the loop. Each dependency client drops its interface before the port
        // itself is removed.
        Object[] clients =  getClients().toArray();
        for (int i = 0; i < clients.length; i++) {
            Object client = clients[i];
            if (client instanceof IDependencyPresentation) {
                IDependencyPresentation dependency = (IDependencyPresentation) client;
                dependency.removeInterfaceWithoutRelation();
            }
        }
        super.remove();
    }
    /**
     * 関連しているClient側の連結線、その連結先のインターフェースクラスを削除します。
     */
    public void removeRelations() {
        // For each client that is a binary relation but not a connector, the interface at its far
        // end is removed when it has no clients, or separated from its partner and removed when
        // only this relation joins them. The relation line is then removed in every such case.
        // Connectors are left in place.
        Object[] tempArray = (getClients()).toArray();
        for (int i = 0; i < tempArray.length; i++) {
            IUPresentation p=(IUPresentation) tempArray[i];
            if (!(p instanceof IConnectorPresentation)) {
                if (p instanceof IBinaryRelationPresentation) {
                    IUPresentation server=p.getServer(0);
                    if (server!=null) {
                        if (StereotypeUtils.isInterfaceClassifier(server.getModel())) {
                            IClassifierPresentation clp=(IClassifierPresentation) server;
                            // 対象がパートナーをもっていない場合
                            if (clp.getClients().isEmpty()) {
                                server.remove();
                            }else if(clp.isPartnerWithRelationOnly((IBinaryRelationPresentation) p) ){ // パートナーと対象間に関係線のみ接続している場合
                                ((IClassifierPresentation) server).separateFromPartner();
                                server.remove();
                            }
                        }
                    }
                    p.remove();
                }
            }
        }
    }

}
