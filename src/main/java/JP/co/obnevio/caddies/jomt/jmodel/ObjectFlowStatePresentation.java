/*
 * Sizes and labels a diagram node for a UML object flow state whose type is a classifier-in-state.
 * The label joins the type's name and the base classifier's formatted name, and each part can be
 * switched off with its own visibility flag. An in-state row shows the first in-state in brackets.
 * getDefaultWidth and getDefaultHeight each pick one of three layouts: the object icon, a valid
 * custom icon or the text box. When auto-resize is off, resize uses getDefaultHeight to grow the
 * node, and the visibility flags are carried through storeState/restoreState and serialization.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.List;

import unnamed.PresentationUtils;
import unnamed.StereotypeUtils;
import unnamed.LanguageAliasUtil;
import unnamed.TextMetrics;

/**
 * ObjectFlowState をプレゼンテーションするクラスです。
 */
public class ObjectFlowStatePresentation extends SimpleStatePresentation
	implements IObjectFlowStatePresentation {

	////////////////////////////////////////////////////////////////////////////////
	// Variables
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * 直列化のためのバージョン。
	 * このクラスの名前空間が変更された場合書き換える必要がある。
	 */
	public static final long serialVersionUID = 5707782330950595165L;

	/** name と base との距離を指定します。 */
	public static final double DISTANCE = 0;

	/** name の上部オフセット値を指定します。 */
	public static final double NAME_TOP_OFFSET = 0;

	/** name の下部オフセット値を指定します。 */
	public static final double NAME_BOTTOM_OFFSET = 0;

	/** ベースのプレゼンテーション表示の有無です。 */
	public boolean baseVisibility = true;

	/** 名前のプレゼンテーション表示の有無です。 */
	public boolean nameVisibility = true;

	/** 最小幅 */
	private final double MIN_WIDTH = 40;

	/** 最小高 */
	private final double MIN_HEIGHT = 17;

	/** ノードの幅オフセット値を指定します。 */
	public static double W_OFFSET = PresentationUtils.getClampedDoubleSetting("default_offset.object_flow_state.horizontal_offset");


	////////////////////////////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * 構築します。
	 */
	public ObjectFlowStatePresentation() {
		// Starts at the minimum size 40 x 17, the same values that getMinWidth and getMinHeight
		// report.
		setWidth( MIN_WIDTH );
		setHeight( MIN_HEIGHT );
	}

	////////////////////////////////////////////////////////////////////////////////
	// IModelElementPresentation implements

	/**
	 * 妥当なモデルエレメントかを判定します。
	 * @param modelElement モデルエレメント
	 * @return 妥当な場合true
	 */
	public boolean isValidModel( UModelElement modelElement ){
		// Only object flow states are accepted; the superclass makes the rest of the check.
		if( modelElement instanceof UObjectFlowState ){
			return( super.isValidModel( modelElement ) );
		}
		return( false );
	}

	/**
	 * 対応するオブジェクトフロー状態を取得します。
	 * @return 対応するオブジェクトフロー状態
	 */
	public UObjectFlowState getObjectFlowState(){
		// Casts without a check, so a model that is not a UObjectFlowState throws
		// ClassCastException.
		return( (UObjectFlowState)model );
	}

	/**
	 * 対応するモデルのステレオタイプを取得します。
	 * @return 対応するモデルのステレオタイプ
	 */
	public UStereotype getStereotypeModel(){
		if( model != null ){
			// The base classifier's stereotype takes priority; the flow state's own stereotype is
			// used when there is no classifier-in-state or it has no type, and a null model gives
			// null.
			UClassifierInState stateBase =
				(UClassifierInState)((UObjectFlowState)model).getType();

			if(( stateBase != null ) && ( stateBase.getType() != null )){
				return( stateBase.getType().getStereotype() );
			}else{
				return( model.getStereotype() );
			}
		}
		return( null );
	}

	/**
	 * プレゼンテーションの保持する設定を元に、本来の大きさを取得します。
	 * @return 本来の大きさ
	 */
	public double getDefaultWidth(){
		UClassifierInState stateBase;
		int notation = getNotationType();
		double stereotypesWidth = 0;
		double width;

		// The stereotype width counts only while stereotypes are shown, and it is a lower bound
		// for every notation.
		if( stereotypeVisibility ){
			stereotypesWidth = Math.max(
				StereotypeUtils.getMaxStereotypeWidth( getBaseClass(), getFont() ),
				stereotypesWidth );
		}

		// 1: アイコン表記、2: カスタムアイコン表記
		if( notation == 1
				&& canBeIconNotation() == true ){
			width = Math.max( stereotypesWidth, getObjectIconWidth() );
		}else if( notationType == NOTATION_CUSTOMIZED_ICON
				&& isValidCustomIcon() == true ){
			width = Math.max( stereotypesWidth, getCustomIconWidth() );
		}else{
			// Example in text notation: with W_OFFSET 5 and a superclass width of 80, the width is
			// 80 - 20 + 10 = 70, raised to the stereotype width or to the tagged-value width plus
			// 10 if either is larger. With no classifier-in-state, only the padding 2 * W_OFFSET
			// is left.
			stateBase = (UClassifierInState)((UObjectFlowState)model).getType();
			if( stateBase == null ){
				width = W_OFFSET * 2;
			}else{
				width = super.getDefaultWidth() - 20 + W_OFFSET * 2;
				width = Math.max( width, stereotypesWidth );
				width = Math.max(
					width,
					getTaggedValuesWidth( true ) + W_OFFSET * 2);
			}
		}
		return( width );
	}

	/**
	 * Only the first in-state is shown; this returns null when there is no classifier-in-state or
	 * its in-state list is empty.
	 */
	private UState getInState(){
		UClassifierInState stateBase =
			(UClassifierInState)((UObjectFlowState)model).getType();
		List inStates;
		if( stateBase != null ){
			inStates = stateBase.getInStates();
			if( inStates.isEmpty() == false ){
				return((UState)inStates.get( 0 ));
			}
		}
		return(null);
	}

	public double getNameHeight(){
		return getMultiLineHeightWithOffset( getLabel(), W_OFFSET );
	}

	/**
	 * For an in-state named Ready this measures "[Ready]"; with no in-state it measures an empty
	 * string.
	 */
	public double getStateHeight(){
		String inStateText = "";
		if( getInState() != null ){
			inStateText = "[" + getInState().getNameString() + "]";
		}
		return getMultiLineHeightWithOffset( inStateText, W_OFFSET );
	}

	/**
	 * プレゼンテーションの保持する設定を元に、本来の大きさを取得します。
	 * @return 本来の大きさ
	 */
	public double getDefaultHeight(){
		UClassifierInState stateBase =
			(UClassifierInState)((UObjectFlowState)model).getType();

		// With no classifier-in-state the default height is 0, so resize never grows such a node.
		if( stateBase == null ){
			return( 0 );
		}

		double height = 0;
		int notation = getNotationType();
		double stereotypeHeight;
		double tagHeight;
		List inStates;
		double inStateHeight;

		// Holds the label height, not a stereotype height; in the text branch the tagged-value
		// height is added to it.
		stereotypeHeight = getNameHeight();

		tagHeight = getTaggedValuesHeight( true );

		// 1: アイコン表記、2: カスタムアイコン表記
		if( notation == 1
				&& canBeIconNotation() == true ){
			height = getObjectIconHeight();
		}else if( notationType == NOTATION_CUSTOMIZED_ICON
				&& isValidCustomIcon() == true ){
			height = getCustomIconHeight();
		}else{
			stereotypeHeight += tagHeight;
			inStates = stateBase.getInStates();
			inStateHeight = getStateHeight();
			// The four branches add the in-state row and the stereotype area only when each is
			// non-zero, and the name offsets are 0. Example: label 12 high, no tags, no
			// stereotypes, no in-states and auto-resize on gives 5 + 12 + 3 = 20.
			if( getStereotypesHeight() == 0 && inStates.size() == 0 ){
				height = NAME_TOP_OFFSET + stereotypeHeight + NAME_BOTTOM_OFFSET;
				if( doAutoResize == true ){
					height = 5 + height + 3;
				}else{
					height += 0;
				}
			}else if( getStereotypesHeight() == 0 && inStates.size() != 0 ){
				height = NAME_TOP_OFFSET
					+ stereotypeHeight
					+ inStateHeight
					+ NAME_BOTTOM_OFFSET
					+ 0;
			}else if( getStereotypesHeight() != 0 && inStates.size() == 0){
				height = NAME_TOP_OFFSET
					+ stereotypeHeight
					+ getStereotypesHeight()
					+ NAME_BOTTOM_OFFSET
					+ 0;
			}else{
				height = NAME_TOP_OFFSET
					+ stereotypeHeight
					+ inStateHeight
					+ NAME_BOTTOM_OFFSET
					+ getStereotypesHeight();
			}
		}
		return( height );
	}

	private boolean canBeIconNotation(){
		// StereotypeUtils decides from the flow state alone whether the object icon form can be
		// used.
		return( StereotypeUtils.canBeObjectFlowIcon( getObjectFlowState() ) );
	}

	/**
	 * ベースオブジェクトアイコンの基準サイズを取得します。
	 * @return ベースオブジェクトアイコンの基準サイズ
	 */
	public double getObjectIconWidth(){
		// Sized from the base classifier, which is null when the flow state has no
		// classifier-in-state.
		return(getIconPreferredWidth( getBaseClass() ));
	}

	/**
	 * ベースオブジェクトアイコンの基準サイズを取得します。
	 * @return ベースオブジェクトアイコンの基準サイズ
	 */
	public double getObjectIconHeight(){
		return(getIconPreferredHeight( getBaseClass() ));
	}


	/**
	 * 指定されたモデル要素のアイコンに対して優先する横幅を返します。
	 * @param model    モデル要素
	 * @return 優先する横幅
	 */
	public double getIconPreferredWidth( UModelElement model ){
		return StereotypeUtils.getStereotypeHeight( model );
	}

	/**
	 * 指定されたモデル要素のアイコンに対して優先する縦幅を返します。
	 * @param model    モデル要素
	 * @return 優先する縦幅
	 */
	public double getIconPreferredHeight( UModelElement model ){

		return StereotypeUtils.getStereotypeOffsetY( model );
	}

	/**
	 * ベースオブジェクトを取得します。
	 * @return ベースオブジェクト
	 */
	private UClassifier getBaseClass(){
		UClassifierInState pBase;

		// Null when the flow state has no classifier-in-state; otherwise returns that
		// classifier-in-state's own type, which may also be null.
		pBase = (UClassifierInState)(getObjectFlowState().getType());
		if( pBase != null ){
			return( pBase.getType() );
		}
		return( null );
	}

	/**
	 * 表示するラベルを取得します。
	 * @return 表示するラベル
	 */
	public String getLabel(){
		String label = "";

		// Example: a type named order with base Order and both parts shown gives "order : Order";
		// with the name hidden it gives " : Order". A null model returns null, not an empty
		// string.
		if( model == null ){
			return( null );
		}
		if( getNameVisibility() && ((UObjectFlowState)model).getType() != null ){
			label = ((UObjectFlowState)model).getType().getNameString();
		}

		if( getBaseClass() != null && getBaseVisibility()){
			label += " : " + LanguageAliasUtil.formatName( getBaseClass() );
		}
		return( label );
	}

	/**
	 * ベースオブジェクトの表示状態を取得します。
	 * @return ベースオブジェクトの表示状態
	 */
	public boolean getBaseVisibility(){
		return( baseVisibility );
	}

	/**
	 * ベースオブジェクトの表示状態を設定します。
	 * @param baseVisibility 表示状態
	 */
	public void setBaseVisibility( boolean baseVisibility ){
		// Marks the change before the field is written, then resize refits the node to the new
		// label.
		setChanged();
		this.baseVisibility = baseVisibility;
		resize();
	}

	/**
	 * 名前の表示状態を取得します。
	 * @return 名前の表示状態
	 */
	public boolean getNameVisibility(){
		return( nameVisibility );
	}

	/**
	 * 名前の表示状態を設定します。
	 * @param nameVisibility 表示状態
	 */
	public void setNameVisibility( boolean nameVisibility ){
		setChanged();
		this.nameVisibility = nameVisibility;
		resize();
	}

	/**
	 * 自身の持つ状態を保存します。
	 * @param state 保持する状態
	 */
	public void storeState( Hashtable state ){
		// Stored as Boolean values under fixed keys that restoreState reads back.
		state.put( "baseVisibility", baseVisibility );
		state.put( "nameVisibility", nameVisibility );
		super.storeState( state );
	}

	/**
	 * 保持する状態に変更します。
	 * @param state 状態
	 */
	public void restoreState( Hashtable state ){
		setChanged();
		Object work;
		work = null;
		work = state.get( "baseVisibility" );
		// A missing key leaves the current flag unchanged, and this method does not resize.
		if( work != null ){
			baseVisibility = ((Boolean)work).booleanValue();
		}
		work = state.get( "nameVisibility" );
		if( work != null ){
			nameVisibility = ((Boolean)work).booleanValue();
		}
		super.restoreState( state );
	}

	/**
	 * ステレオタイプ表示を考慮した、ステレオタイプをシンボル上に表示するのに必要な高さを取得します。
	 * @return ステレオタイプ表示を考慮した、ステレオタイプをシンボル上に表示するのに必要な高さ
	 */
	public double getStereotypesHeight(){
		// Height of the stereotype area; 0 whenever stereotypes are hidden.
		if( stereotypeVisibility ){
			return( StereotypeUtils.getStereotypeOffsetY( getBaseClass(), getFont() ));
		}
		return( 0 );
	}

	/**
	 * ステレオタイプ表示を考慮した、ステレオタイプをシンボル上に表示するのに必要な幅を取得します。
	 * @return ステレオタイプ表示を考慮した、ステレオタイプをシンボル上に表示するのに必要な幅
	 */
	public double getStereotypesWidth(){
		if( stereotypeVisibility ){
			return( StereotypeUtils.getMaxStereotypeWidth( getBaseClass(), getFont() ));
		}
		return( 0 );
	}

	private void readObject(
			java.io.ObjectInputStream aOis
		) throws IOException, ClassNotFoundException {

		// 読み込み前に表示状態を初期化
		nameVisibility = true;
		baseVisibility = true;
		// defaultReadObject overwrites both defaults when the stream holds these fields. Only a
		// stream without them keeps true, because field initializers do not run during
		// deserialization.
		aOis.defaultReadObject();
	}

	/**
	 * 許容される最小幅を取得します。
	 */
	public double getMinWidth(){
		return( MIN_WIDTH );
	}

	/**
	 * 許容される最小高を取得します。
	 */
	public double getMinHeight(){
		return( MIN_HEIGHT );
	}

	/**
	 * サイズ編集制約（左）に規定する最小幅を取得します。
	 * サイズ編集制約は、getMinWidthより大きくなる場合があります。
	 */
	public double getMinResizeLeftWidth(){
		// A valid custom icon lets the left edge shrink to 20 whatever the stereotypes are;
		// otherwise the floor is the larger of 40 and the stereotype width.
		if( notationType == NOTATION_CUSTOMIZED_ICON &&
				isValidCustomIcon() ){
			return( 20 );
		}
		return( Math.max( MIN_WIDTH, getStereotypesWidth() ));
	}

	/**
	 * サイズ編集制約（右）に規定する最小幅を取得します。
	 * サイズ編集制約は、getMinWidthより大きくなる場合があります。
	 */
	public double getMinResizeRightWidth(){
		if( notationType == NOTATION_CUSTOMIZED_ICON &&
				isValidCustomIcon() ){
			return( 20 );
		}
		return( Math.max( MIN_WIDTH, getStereotypesWidth() ));
	}

	/**
	 * サイズ編集制約（上）に規定する最小高を取得します。
	 * サイズ編集制約は、getMinHeightより大きくなる場合があります。
	 */
	public double getMinResizeUpHeight(){
		// With a valid custom icon the fixed minimum is 35; otherwise the name row must stay fully
		// visible.
		if( notationType == NOTATION_CUSTOMIZED_ICON &&
				isValidCustomIcon() ){
			return( 35 );
		}
		return( NAME_TOP_OFFSET + getNameHeight() );
	}

	/**
	 * サイズ編集制約（下）に設定可能な最小高を取得します。
	 * サイズ編集制約は、getMinHeightより大きくなる場合があります。
	 */
	public double getMinResizeDownHeight(){
		if( notationType == NOTATION_CUSTOMIZED_ICON &&
				isValidCustomIcon() ){
			return( 35 );
		}
		return( getMinHeight() );
	}

	/**
	 * 文字列の行数を取得します。
	 */
	public int getLineCount( String str, double offset ){
		if( str != null && !str.equals( "" )){
			// Example: text 90 wide, node 60 wide, offset 5 gives 90 / 50 = 1.8, truncated to 1,
			// plus 1, which is 2 lines. Null or empty text counts as 0 lines.
			return (int) (TextMetrics.getTextWidth( getFont(), str ) / (getWidth() - 2 * offset )) + 1;
		}else{
			return 0;
		}
	}

	/**
	 * 図形をモデルまたは可視状態に合わせてリサイズします。
	 */
	public void resize(){
		if( (suppressResize == true) || (isValid() == false)){
			return;
		}

		// Auto-resize and a valid custom icon use the superclass sizing; otherwise the width only
		// gets a lower bound and the height only grows.
		if( doAutoResize || (notationType == NOTATION_CUSTOMIZED_ICON &&
				isValidCustomIcon() )){
			super.resize();
		}else{
			double width;
			double height;

			width = TextMetrics.getTextWidth( getFont(), "mm" );
			// Example: "mm" 16 wide, W_OFFSET 5 and width 20 give 20 - 10 = 10, which is at most
			// 16, so the width becomes 26. A width under 16 is set to 16 with no padding.
			if( getWidth() < width ){
				setWidth( width );
			}else if( getWidth() - 2 * W_OFFSET <= width ){
				setWidth( width + 2 * W_OFFSET );
			}

			height = getDefaultHeight();
			// Height never shrinks here; when it grows, the swimlane is refit as well.
			if( height > getHeight() ){
				setHeight( height );
				resizeSwimlane();
			}
		}
	}

	/**
	 * タグ付き値の高さを取得します。
	 * @return タグ付き値の高さ
	 */
	public double getTaggedValuesHeight( boolean inVertical ){
		String values = "";
		// Returns 0 unless the model exists, has tagged values and has showing them switched on; a
		// null tagged-value name also gives 0.
		if( getModel() != null &&
			getModel().getTaggedValue().isEmpty() == false &&
			isShowTaggedValues() == true ){
			values = getTaggedValueName( true );
			if( values == null ){
				return( 0 );
			} else {
				return getMultiLineHeightWithOffset( values, W_OFFSET );
			}
		}
		return( 0 );
	}
}
