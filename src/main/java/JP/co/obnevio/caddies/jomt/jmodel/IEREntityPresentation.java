/*
 * Declares a classifier presentation for ER entities. It adds a display level held as a String,
 * boolean toggles for type and length, foreign-key sign and null option, body and name measures,
 * and three boolean level checks.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * ClassifierPresentation を拡張したタイプ
 * ＥＲ図用のエンティティクループレゼンテーションオブジェクトのインタフェース
 *
 */
public interface IEREntityPresentation extends IClassifierPresentation {
    public void setDisplayLevel(String level);

    public String getDisplayLevel();

    public void setTypeAndLengthVisibility(boolean visible);

    public boolean getTypeAndLengthVisibility();

    public void setForeignKeySignVisibility(boolean visible);

    public boolean getForeignKeySignVisibility();

    public void setNullOptionVisibility(boolean visible);

    public boolean getNullOptionVisibility();

    public boolean isDependency();

    public void setRelationshipType();

    public double getBodyHeight();

    public double getBodyLocationY();

    public double getActualNameHeight();

    public boolean isEntityLevel();

    public boolean isPrimaryKeyLevel();

    public boolean isAttributeLevel();
}
