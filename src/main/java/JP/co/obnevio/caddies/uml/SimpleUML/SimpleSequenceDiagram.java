/*
 * Wraps a sequence diagram, caching it as a USequenceDiagram in sequenceDgm. It picks
 * classifier-role and message presentations out of the diagram's presentation list. It also
 * exchanges the message-return-value visibility flag with the parameter map under the key "d23",
 * on top of the superclass parameters.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

/**
 * シーケンス図を扱います
 */

public class SimpleSequenceDiagram extends SimpleInteractionDiagram {
    /**
     * Remains null unless setElement receives a USequenceDiagram. The presentation and parameter
     * methods dereference it.
     */
    private USequenceDiagram sequenceDgm = null;

    /**
     * 空のインスタンスを生成します。
     */

    public SimpleSequenceDiagram() {
    }


    /**
     * 空のインスタンスを生成します。
     *
     * @param {@link EntityStore}
     */

    public SimpleSequenceDiagram(EntityStore aEntityStore) {
        super(aEntityStore);
    }

    /**
     * シーケンス図の Element を保持したインスタンスを生成します。
     *
     * @param {@link EntityStore}
     * @param {@link UDiagram} シーケンス図の Element
     */

    public SimpleSequenceDiagram(EntityStore aEntityStore, UDiagram aSequenceDgm) {
        super(aEntityStore, aSequenceDgm);
        // The field initializer for sequenceDgm runs after the superclass constructor returns and
        // resets it to null. Calling setElement here makes sure the field holds the diagram.
        setElement(aSequenceDgm);
    }

    /**
     * インスタンスに {@link UElement} を設定します。
     */

    public void setElement(UElement aElem) {
        if (aElem instanceof USequenceDiagram) {
            sequenceDgm = (USequenceDiagram) aElem;
        }
        super.setElement(aElem);
    }

    /**
     * {@link USequenceDiagram} を生成して返します。
     * このメソッドの戻り値は、必然的に、シーケンス図の場合のみを考慮しています。
     */

    public UInteractionDiagram createInteractionDiagram() {
        // Returns a new instance that this method does not add to the entity store.
        return new USequenceDiagramImp();
    }

    /**
     * チェック対象に {@link UInteractionDiagram} があるかチェックします。
     *
     * @exception ValidationException チェック対象に UInteractionDiagram が存在しない場合
     */

    public void validate() {
        super.validate();
    }

    /**
     * 当ダイアグラム上のClassifierRoleを取得します。
     */

    public java.util.List getAllClassifierRolesOnDiagram() {

        // Keeps presentation order. The result is empty when the diagram has no classifier-role
        // presentations.
        List lResult = new ArrayList(0);
        //-- プレゼンテーションの取得
        List presentations = sequenceDgm.getPresentations();

        //-- 取得したプレゼンテーションの数だけループ
        Iterator it = presentations.iterator();

        while (it.hasNext()) {
            Object element = it.next();

            //-- ClassifierRole用
            if (element instanceof IClassifierRolePresentation) {
                lResult.add(element);
            }
        }
        return lResult;
    }

    /**
     * 当ダイアグラム上のMessageを取得します。
     */

    public java.util.List getAllMessagesOnDiagram() {

        // Same filter as the classifier-role list, but for message presentations. The result is an
        // empty list when there are none.
        List lResult = new ArrayList(0);
        //-- プレゼンテーションの取得
        List presentations = sequenceDgm.getPresentations();

        //-- 取得したプレゼンテーションの数だけループ
        Iterator it = presentations.iterator();

        while (it.hasNext()) {
            Object element = it.next();

            //-- メッセージ用
            if (element instanceof IMessagePresentation) {
                lResult.add(element);
            }
        }
        return lResult;
    }


    /**
     * パラメータを設定します。
     *
     * @param {@link Map} ValueObejct から取得したパラメータ
     *
     * @see Map
     */

    public void setParameters(java.util.Map aAttrMap) {
        // The diagram is marked modified even when "d23" is absent. The superclass parameters are
        // applied in every case.
        EntityStore.markActiveModified(sequenceDgm);
        Boolean returnValue = (Boolean) aAttrMap.get("d23");

        if (returnValue != null) {
            sequenceDgm.setMessageReturnValueVisible(returnValue);
        }
        super.setParameters(aAttrMap);
    }


    /**
     * シーケンス図の属性値を Map にして返します。
     *
     * @see SimpleUmlDefNames
     * @see SimpleCommonDataObject#getParameters()
     * @see Map
     */

    public java.util.Map getParameters() {
        Map map = super.getParameters();
        // "d23" is always written, so getParameters followed by setParameters round-trips the
        // flag.
        map.put("d23", sequenceDgm.isMessageReturnValueVisible());
        return map;
    }



}
