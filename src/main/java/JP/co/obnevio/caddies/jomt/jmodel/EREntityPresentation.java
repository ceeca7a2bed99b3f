/*
 * Presentation for an ER entity box: three display flags and a level string ("entity",
 * "primarykey" or "attribute") decide which attribute rows are drawn and how big the box is. The
 * size methods fetch rows from AttributeTextHelper by level, render each row with
 * getDummyDrawingAttrStr and measure it with TextMetrics. The setters mark a change and resize.
 * Each update first recomputes whether a parent relationship is identifying. The flags travel
 * through storeState/restoreState, attributesEqual and attributesCopy.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import unnamed.ArrowStyleUtil;
import unnamed.AttributeTextHelper;
import unnamed.LanguageAliasUtil;
import unnamed.Paint;
import unnamed.TextMetrics;

/**
 * ERエンティティクラスPresentationクラス
 */
public class EREntityPresentation extends ClassifierPresentation
	implements IEREntityPresentation {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -1860934300237796418L;
	/**
	 * データ型長さ表示
	 */
	public boolean typeAndLengthVisibility = false;
	/**
	 * 外部キー(FK)表示
	 */
	public boolean foreignKeySignVisibility = true;
	/**
	 * null|not null表示
	 */
	public boolean nullOptionVisibility = false;
	// 親から識別関係の子の場合true(未接続も含む)
	public boolean isIdentifyingChild = false;
	
	/**
	 * A null level is ignored. Otherwise the level is stored through ArrowStyleUtil and the box is
	 * resized, since row count and height depend on it.
	 */
	public void setDisplayLevel(String level) {
		if (level != null) {
			setChanged();
			ArrowStyleUtil.setErDisplayLevel(this, level);
			resize();
		}
	}

	public String getDisplayLevel() {
		return ArrowStyleUtil.getErDisplayLevel(this);
	}

	/**
	 * Each visibility setter acts only when the value changes, so repeating the same value neither
	 * marks a change nor resizes.
	 */
	public void setTypeAndLengthVisibility(boolean typeAndLengthVisibility) {
		if (this.typeAndLengthVisibility != typeAndLengthVisibility) {
			setChanged();
			this.typeAndLengthVisibility = typeAndLengthVisibility;
			resize();
		}
	}

	public boolean getTypeAndLengthVisibility() {
		return typeAndLengthVisibility;
	}

	public void setForeignKeySignVisibility(boolean foreignKeySignVisibility) {
		if (this.foreignKeySignVisibility != foreignKeySignVisibility) {
			setChanged();
			this.foreignKeySignVisibility = foreignKeySignVisibility;
			resize();
		}
	}

	/** 外部キー「F」表示
	 * @return 外部キー「F」表示
	 */
	public boolean getForeignKeySignVisibility() {
		return foreignKeySignVisibility;
	}

	/**
	 * null|not null表示ステータスを変更
	 * @param nullOptionVisibility 表示ステータス
	 */
	public void setNullOptionVisibility(boolean nullOptionVisibility) {
		if(this.nullOptionVisibility != nullOptionVisibility){
			setChanged();
			this.nullOptionVisibility = nullOptionVisibility;
			resize();
		}
	}
	
	/**
	 * null|not null表示ステータス取得
	 * @return null|not null 表示ステータス
	 */
	public boolean getNullOptionVisibility() {
		return nullOptionVisibility;
	}

	/**
	 * 識別関係の線はIE記法ではDependencyと同じ表示となるため、
	 * 自身が親から識別の子の場合trueを返す。
	 * @return 自身が親から識別の子の場合true
	 */
	public boolean isDependency(){
		if(isIdentifyingChild){
			return true;
		}
		return false;
	}
	
	/**
	 * 親から識別関係の子であるかどうかの設定
	 * @param isIdentifyingChild 親から識別関係の子（未接続も含む）であればtrue
	 */
	public void setIsIdentifyingChild(boolean isIdentifyingChild){
		this.isIdentifyingChild = isIdentifyingChild;
	}
	
	/**
	 * 識別の子であるか判定し、変更時のみ変更する。
	 */
	public void setRelationshipType() {
		// The flag is updated and a change is marked only on a real difference, so update can call
		// this every time without marking a change when nothing differs.
		boolean identifying = isIdentifying();
		if (identifying != isIdentifyingChild) {
			isIdentifyingChild = identifying;
			setChanged();
		}
	}
	
	/**
	 * 識別の子であるか判定する
	 */
	@SuppressWarnings("unchecked")
	private boolean isIdentifying() {
		// The loop stops at the first ERRelationship among the parent relationships whose simple
		// wrapper reports type "Identifying". Other URelationship kinds are skipped.
		List parents = ((EREntity)getModel()).getParentRelationships();
		for (Iterator iter = parents.iterator(); iter.hasNext();) {
			URelationship relationship = (URelationship) iter.next();
			if (relationship instanceof ERRelationship) {
				if ("Identifying".equals(((SimpleERRelationship) SimpleUmlUtil
						.getSimpleUml(relationship))
						.getType())) {
					return true;
				}
			}
		}
		return false;
	}
	
	public String getLabel() {
		return LanguageAliasUtil.getDisplayName(model, (UERDiagram) diagram);
	}

	public String getName() {
		String name = "";
		UERDiagram diagram = (UERDiagram) getDiagram();
		if (diagram != null) {
			// Logical models use the inherited name and physical models the getAlias3 alias. Any
			// other model type, or a missing diagram, gives an empty string.
			if ("Logical Model".equals(diagram.getModelType())) {
				// 論理モデルの場合
				name = super.getName();
			} else if ("Physical Model".equals(diagram.getModelType())) {
				// 物理モデルの場合
				name = LanguageAliasUtil.getAlias3(model);
			}
		}
		return name;
	}

	@SuppressWarnings("unchecked")
	public List getAttributeInfos() {
		return AttributeTextHelper.structuralFeatureRows(this);
	}

	/**
	 * A row's text is built from fields 0 to 6, each followed by a space; fields 4 to 6 are read
	 * only when their flag is on. Example: "id" and "INT" with every flag off and fields 4 to 6
	 * null give "id : INT".
	 */
	public String getDummyDrawingAttrStr(String[] infos) {
		StringBuffer buf = new StringBuffer();
		if (infos[0] != null) {
			buf.append(infos[0]);
			buf.append(" ");
		}
		if (infos[1] != null && !"".equals(infos[1])) {
			buf.append(": ");
			buf.append(infos[1]);
			if (typeAndLengthVisibility) {
				buf.append(" : ");
			} else {
				buf.append("");
			}
		}
		// Fields 2 and 3 follow the " : " that was appended after field 1, but only while
		// typeAndLengthVisibility is on.
		if (typeAndLengthVisibility) {
			// 型＋汎化子＋長さ

			if (infos[2] != null) {
				buf.append(infos[2]);
				buf.append(" ");
			}
			if (infos[3] != null) {
				buf.append(infos[3]);
				buf.append(" ");
			}
		}

		if (attributeInitValueVisibility) {

			if (infos[4] != null && !"".equals(infos[4])) {
				buf.append(": ");
				buf.append(infos[4]);
				buf.append(" ");
			}
		}

		if (nullOptionVisibility) {
			if (infos[5] != null && !"".equals(infos[5])) {
				buf.append(infos[5]);
				buf.append(" ");
			}
		}

		if (foreignKeySignVisibility) {
			if (infos[6] != null && !"".equals(infos[6])) {
				buf.append(infos[6]);
				buf.append(" ");
			}
		}

		return buf.toString();
	}

	/**
	 * The change is marked first, so a restore always counts as a change. A missing key leaves
	 * that flag at its current value.
	 */
	public void restoreState(Hashtable hashtable) {
		setChanged();
		Object value =null;
		value = hashtable.get("typeAndLengthVisibility");
		if (value != null) {
			typeAndLengthVisibility = ((Boolean) value).booleanValue();
		}
		value = hashtable.get("foreignKeySignVisibility");
		if (value != null) {
			foreignKeySignVisibility = ((Boolean) value).booleanValue();
		}
		value = hashtable.get("nullOptionVisibility");
		if (value != null) {
			nullOptionVisibility = ((Boolean) value).booleanValue();
		}
		super.restoreState(hashtable);
	}

	@SuppressWarnings("unchecked")
	public void storeState(Hashtable hashtable) {
		// These three keys are the ones restoreState reads back; the booleans are autoboxed.
		hashtable.put("typeAndLengthVisibility", typeAndLengthVisibility);
		hashtable.put("foreignKeySignVisibility", foreignKeySignVisibility);
		hashtable.put("nullOptionVisibility", nullOptionVisibility);
		super.storeState(hashtable);
	}

	public double getAttrMaxWidth() {

		double width = 0.0;
		EREntity model = (EREntity) getModel();

		// do/while(false) makes a block that break can leave early. At primary-key level the width
		// stays 0 whenever there are no primary keys, whatever the other keys. At entity or any
		// other level it is also 0.
		do {
			if (isAttributeLevel()) {
				width = super.getAttrMaxWidth();
			} else if (isPrimaryKeyLevel()) {
				if (model.getPrimaryKeys().isEmpty()) {
					if (model.getNonPrimaryKeys().isEmpty()) {
						// 主キーが無い場合
						width = 0.0;
						break;
					}
				} else {
					// 主キーが有る場合
					width = getMaxWidthOfPKArea();
				}
			} else {
				// エラー処理
				width = 0.0;
			}
		} while (false);

		return width;

	}

	/**
	 * 主キー領域の最大幅
	 *
	 * @return 主キー領域の最大幅
	 */
	private double getMaxWidthOfPKArea() {
		double maxWidth = 0;

		List infosList = AttributeTextHelper.primaryKeyRows(this);
		maxWidth = getMaxWidth(infosList);

		return maxWidth;
	}

	/**
	 * 主キー領域の文字列における最大の幅を取得する.
	 *
	 * @return 主キー領域の文字列における最大の幅
	 */
	@SuppressWarnings("unchecked")
	private double getMaxWidth(final List infosList) {
		// This returns the widest rendered row in the current font; an empty list gives 0.
		double maxWidth = 0;

		for (int i = 0; i < infosList.size(); i++) {
			String[] infos = (String[]) infosList.get(i);
			String attrStr = getDummyDrawingAttrStr(infos);
			double width = TextMetrics.getStringWidth(getFont(), attrStr);
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
		return maxWidth;
	}

	/**
	 * 属性部分の高さ
	 * 
	 * @param height 1行の高さ
	 * @return double
	 */
	public double getAttrBlockHeight(final double height) {
		double result = 0.0;
		EREntity model = (EREntity) getModel();

		// Unlike getAttrMaxWidth, entity level is grouped with primary-key level here, so an
		// entity-level box with primary keys gets a primary-key block height.
		do {
			if (isAttributeLevel()) {
				result = super.getAttrBlockHeight(height);
			} else if (isPrimaryKeyLevel() || isEntityLevel()) {
				if (model.getPrimaryKeys().isEmpty()) {
					if (model.getNonPrimaryKeys().isEmpty()) {
						// 主キーが無い場合
						result = 0.0;
						break;
					}
				} else {
					// 主キーが有る場合
					result = getMaxHeightOfPKArea(height);
				}
			} else {
				// エラー処理
				result = 0.0;
			}
		} while (false);
		return result;
	}

	/**
	 * 主キー領域の高さ
	 *
	 * @return 主キー領域の高さ
	 */
	private double getMaxHeightOfPKArea(final double height) {
		double maxHeight = 0;
		List infosList = AttributeTextHelper.primaryKeyRows(this);
		maxHeight = getMaxHeight(infosList, height);

		return maxHeight;
	}

	@SuppressWarnings("unchecked")
	private double getMaxHeight(final List infosList, final double height) {
		// The height is 4 plus one line per row. For example, three rows at line height 12 give 4
		// + 36 = 40, and an empty list still gives 4.
		double result = 4.0;
		for (int i = 0; i < infosList.size(); i++) {
			result += height + 0.0;
		}
		return result;
	}

	/**
	 * @return double
	 */
	public double getDefaultHeight() {
		// Example at primary-key level with name height 12: two key rows give 12 + 4 + 28 + 4 =
		// 48, and no key rows give 12 + 4 + 4 + 4 + 12 = 36. The result never drops below
		// getMinHeight.
		double nameHeight = TextMetrics.getStringHeight(getFont(), getLabel());
		double height = 0.0;
		if (isEntityLevel()) {
			height += 4.0;// 上部オフセット
			height += nameHeight;// エンティティ名表示のための高さ
			height += 4.0;// 下部オフセット
		} else if (isPrimaryKeyLevel()) {
			height += nameHeight;// エンティティ名表示のための高さ
			height += 4.0;// 下部オフセット
			height += getMaxHeightOfPKArea(nameHeight);// 主キー表示のための高さ
			height += 4.0;// 下部オフセット

			List infos = AttributeTextHelper.primaryKeyRows(this);
			if (infos.isEmpty()) {// 属性フォルダ領域を表示
				height += nameHeight;
			}
		} else if (isAttributeLevel()) {
			height += nameHeight;// エンティティ名表示のための高さ
			height += 4.0;// 下部オフセット
			height += super.getAttrBlockHeight(nameHeight);// 属性表示のための高さ
			height += 4.0;// 下部オフセット
			height += 4.0;// 下部オフセットのためさらに加算
			EREntity model = (EREntity) getModel();

			// With no structural features, a placeholder of one line minus 8 is added, taking back
			// two of the 4-unit offsets above.
			if (model.getStructuralFeatures().isEmpty()) {// 属性フォルダ領域を表示
				height += nameHeight - 4.0
						- 4.0;
			}
		}

		return Math.max(height, getMinHeight());
	}


	/**
	 * setRelationshipType runs before the parent update so the parent sees the current identifying
	 * flag. notifyObservers then sends whatever change was marked.
	 */
	@SuppressWarnings("unchecked") 
	public void update(Observable observable, Object object) {
		// 識別の子判定
		setRelationshipType();

		super.update(observable, object);
		notifyObservers(null);
	}

	/**
	 * ボディ高さ.
	 * @return double
	 */
	public double getBodyHeight() {
		// At entity level the body covers the full height from the top, matching getBodyLocationY.
		// Otherwise the name row and its 4-unit margin are excluded.
		double height;
		if (isEntityLevel()) {
			height = getHeight();
		} else {
			height = getHeight() - getActualNameHeight();
		}
		return height;
	}

	/**
	 * ボディ幅.
	 * @return double
	 */
	public double getBodyWidth() {
		return getWidth();
	}

	/**
	 * ボディ座標.
	 * @return double
	 */
	public double getBodyLocationY() {
		double temp;
		if (isEntityLevel()) {
			temp = 0;
		} else {
			temp = getActualNameHeight();
		}
		// location plus localMovement gives the current top edge. The body starts below the name
		// row except at entity level.
		return location.y + localMovement.y + temp;
	}

	/**
	 * 下リサイズ時サイズ.
	 * @return double
	 */
	public double getMinResizeDownHeight() {
		// Both resize limits are reduced by the name row height so they apply to the body only.
		return super.getMinResizeDownHeight() - getActualNameHeight();
	}

	/**
	 * 上リサイズ時サイズ.
	 * @return double
	 */
	public double getMinResizeUpHeight() {
		return super.getMinResizeUpHeight() - getActualNameHeight();
	}

	/**
	 * エンティティ名の高さ.
	 * @return double
	 */
	public double getActualNameHeight() {
		// This is the name text height plus a 4-unit margin, matching the offsets used in
		// getDefaultHeight.
		return TextMetrics.getStringHeight(getFont(), getLabel()) + 4.0;
	}

	/**
	 * ERClassPresentation属性チェック
	 * @param p チェック対象Presentation
	 * @return 同じ場合true
	 */
	public boolean attributesEqual(UPresentation p) {
		// The three visibility flags and isIdentifyingChild are compared before the inherited
		// attributes. A presentation of another class is never equal.
		if (p instanceof EREntityPresentation
			&& this.typeAndLengthVisibility
				== ((EREntityPresentation) p).typeAndLengthVisibility
			&& this.foreignKeySignVisibility
				== ((EREntityPresentation) p).foreignKeySignVisibility
			   && this.nullOptionVisibility
				== ((EREntityPresentation) p).nullOptionVisibility
			   	&&
			   		this.isIdentifyingChild
						== ((EREntityPresentation) p).isIdentifyingChild
				&&
				super.attributesEqual(p)) {
			return true;
		}
		return false;
	}

	/**
	 * ERClassPresentation属性コピー
	 * @param p 属性をコピーするUPresentation
	 */
	public void attributesCopy(UPresentation p) {
		// Inherited attributes are copied for any presentation, but the ER flags only when p is an
		// EREntityPresentation.
		super.attributesCopy(p);
		if (p instanceof EREntityPresentation) {
			this.typeAndLengthVisibility =
				((EREntityPresentation) p).typeAndLengthVisibility;
			this.foreignKeySignVisibility =
				((EREntityPresentation) p).foreignKeySignVisibility;
			this.nullOptionVisibility = 
				((EREntityPresentation) p).nullOptionVisibility;
			this.isIdentifyingChild =
				((EREntityPresentation) p).isIdentifyingChild;
			
		}
	}

	/**
	 * 最小の高さ取得
	 * 
	 * @return double
	 */
	public double getMinHeight() {
		// The minimum is 15 at entity level and 30 at the other levels.
		if (isEntityLevel()) {
			return 15.0;
		} else {
			return 30.0;
		}
	}


	/**
	 * 現在の属性の表示レベルをチェック
	 * @return レベルエンティティ表示のときtrue
	 */
	public boolean isEntityLevel() {
		// Levels are compared as exact strings. A null or unknown level makes all three checks
		// false, and the size methods then fall back to 0 or the minimum height.
		if ("entity".equals(getDisplayLevel())) {
			return true;
		}
		return false;
	}

	/**
	 * 現在の属性の表示レベルをチェック
	 * @return レベル主キー表示のときtrue
	 */
	public boolean isPrimaryKeyLevel() {
		if ("primarykey".equals(getDisplayLevel())) {
			return true;
		}
		return false;
	}

	/**
	 * 現在の属性の表示レベルを取得
	 * @return レベル属性表示のときtrue
	 */
	public boolean isAttributeLevel() {
		if ("attribute".equals(getDisplayLevel())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 読み込み後、DisplayLevelが未設定の場合は「属性」表示を設定する。
	 * @param stream メモリから取得したストリーム
	 * @throws IOException ストリームから読み込めない場合発生
	 * @throws ClassNotFoundException ストリームに関するエラーが発生した場合発生
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		// After default deserialization, an entity with no stored level gets "attribute", so the
		// size methods find a level they recognise.
		stream.defaultReadObject();
		if( this.getDisplayLevel() == null ) {
			this.setDisplayLevel( "attribute" );
		}
	}
	
	/**
	 * 背景色設定処理。nullの場合は塗りつぶし色の設定を削除する。
	 * @param paint
	 */
	public void setBodyColor(Paint paint){
		// A null paint removes the fill.color style entry instead of passing null to the parent
		// setter.
		if(paint == null){
			setChanged();
			removeStyleMap("fill.color");
		}
		else{
			super.setBodyColor(paint);
		}
		
	}
}
