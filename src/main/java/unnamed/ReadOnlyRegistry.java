package unnamed;

import java.util.List;

/**
 * 読み取り専用エンティティについて、変更してよいプロパティを知っているレジストリのインタフェース
 *
 */
public interface ReadOnlyRegistry {

    /**
     * 読み取り専用エンティティで変更してよいプロパティ名のリストを返す
     *
     * @param entity 読み取り専用エンティティ
     * @return プロパティ名のリスト。null ならどのプロパティも変更できない
     */
    public List getEditableProperties(ReadOnlyEntity entity);

}
