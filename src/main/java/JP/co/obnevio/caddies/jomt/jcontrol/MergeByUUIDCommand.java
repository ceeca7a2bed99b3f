package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import unnamed.IdMergeTarget;

/**
 * UML要素のUUIDに基づいてモデルファイルをマージするコマンドのクラスです。
 *
 */
public class MergeByUUIDCommand extends ImportModelByUUIDCommand {

    /**
     * コンストラクタ。
     *
     */
    public MergeByUUIDCommand() {
        super();
        // setElements, setUpdateMode and changeIdsFor all cast importer to IdMergeTarget, so they
        // depend on this assignment.
        importer = new IdMergeTarget();
    }

    /**
     *マージするエレメントを設定します。
     * @param elements マージするエレメント(ID)のコレクション
     */
    public void setElements(Collection elements) {
        ((IdMergeTarget)importer).setElements(elements);
    }


    /**
     * updateモードを設定する。
     * @param updateMode updateモード
     */
    public void setUpdateMode(boolean updateMode) {
        ((IdMergeTarget)importer).setUpdateMode(updateMode);
    }


    /**
     * 要素をマージし、Idをリマップします。
     * @param mapReplaceElement 差し替え対象マップ
     * @param createdElements 新規に作成された要素のマップ
     * @param topLevelElementsUUID トップレベルの要素
     * @param topLevelElements 実トップレベル要素
     * @param elements モデル要素
     * @param baseModel ベースとなるモデルのモデル要素
     */
    public void replaceElementId(HashMap mapReplaceElement,
                                 HashMap createdElements,
                                 HashMap topLevelElementsUUID,
                                 HashMap topLevelElements,
                                 UElement elements, UElement baseModel) {

        //旧IDから新IDにエレメントを移す
        moveIds(mapReplaceElement, topLevelElementsUUID, baseModel, elements);
    }

    /**
     * 各リストのエレメントのIDをリマップします。
     * @param createdElements 新規に作成された要素のマップ
     * @param topLevelElementsUUID トップレベルの要素
     * @param actionModels 対象とするエレメントのリスト
     * @param targetElements 差し替え対象のエレメントのリスト
     */
    public void changeIdsFor(HashMap createdElements,
                             HashMap topLevelElementsUUID, List actionModels,
                             List targetElements) {
        // Remapping goes to the IdMergeTarget set in the constructor.
        importer.prepareMerge(createdElements,
                        actionModels,
                        targetElements);
    }
}
