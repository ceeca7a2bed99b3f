/*
 * Wraps a UML association as a figure element and, once it is registered, registers presentations
 * for both of its ends if their types qualify. The constructor keeps the element cast to an
 * association. onRegistered runs the superclass registration first, then updateEndpoints reads the
 * first two connections and asks hasRelevantEnd whether either end type passes isCached or both
 * pass isKnown.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.List;

/**
 * 関連
 */
public class AssociationFigure extends ElementAdapter {

    /** <code>Association</code> 関連。 */
    private UAssociation association = null;

    /**
     * コンストラクタ
     */
    public AssociationFigure(final UElement element) {
        super(element);
        // The cast throws ClassCastException if the element is not an association.
        association = (UAssociation) element;
    }

    public void onRegistered() {

        super.onRegistered();
        
        // 両端の表示を更新する
        updateEndpoints();
    }

    /**
     * 両端の型が対象となる場合、関連の両端の表示を更新する。
     */
    private void updateEndpoints() {

        final List connections = association.getConnections();
        // Needs at least two connections: index 0 is taken as the start end and index 1 as the
        // other end, and a shorter list throws IndexOutOfBoundsException.
        final UAssociationEnd startEnd = (UAssociationEnd) connections.get(0);
        final UAssociationEnd endEnd = (UAssociationEnd) connections.get(1);
        final UClassifier startClass = startEnd.getType();
        final UClassifier endClass = endEnd.getType();

        if (! hasRelevantEnd(startClass, endClass)) {
            return;
        }

        // Both ends are registered together or not at all.
        DiagramRegistry.getInstance().createPresentation(startEnd).register();

        DiagramRegistry.getInstance().createPresentation(endEnd).register();
    }

    /**
     * どちらかの端の型が対象となるか、両端の型がともに対象となる場合にtrueを返す。
     * 
     * @param sourceClass 起点となるクラス
     * @param targetClass 終点となるクラス
     * @return 修正対象と判断した場合はtrueを返す。
     */
    private boolean hasRelevantEnd(final UClassifier sourceClass,
                                          final UClassifier targetClass) {

        // One end passing isCached is enough, but isKnown counts only when both ends
        // pass it.
        if (isCached(sourceClass) || isCached(targetClass)) {
            return true;
        }

        if (isKnown(sourceClass) && isKnown(targetClass)) {
            return true;
        }

        return false;
    }
}
