/*
 * Lays out and describes a simple state node of a state chart. Default width comes from the wider
 * of the name label and the stereotype labels plus 10 on each side, and default height from the
 * name block plus one text line per action; resize grows the node toward these without shrinking
 * it, unless auto resizing or a valid custom icon passes control to the superclass. Actions are
 * gathered as three-string arrays (event, guard, action) from entry, do and exit and the internal
 * transitions, and getDummyDrawingActionStr formats one array for drawing. Tagged values are
 * filtered by reserved names and by a style map of hidden tags, then joined into a braced string
 * whose measured size gives the tagged-value area.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.java.JUStereotype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.PresentationUtils;
import unnamed.TextMetrics;

/**
 * ステートチャート図のシンプル状態ノードのPresentationです。
 */
public class SimpleStatePresentation
    extends StatePresentation
    implements ISimpleStatePresentation {

    /**
   * serialVersionUID
   */
  public static final long serialVersionUID = -1104792225784671574L;

    /** 名前表示の上部からのオフセット値です。 */
    public static final double NAME_TOP_OFFSET = 5.0;

    /** 名前表示の下部からのオフセット値です。 */
    public static final double NAME_BOTTOM_OFFSET = 3.0;

    /** アクション表示の上部からのオフセット値です。 */
    public static final double ACTION_TOP_OFFSET = 3.0;

    /** アクション表示の下部からのオフセット値です。 */
    public static final double ACTION_BOTTOM_OFFSET = 4.0;

    /** アクション行間のオフセット値です。 */
    public static final double LINE_OFFSET = 0.0;

    /**
     * シンプル状態モデルを取得します。
     * 
     * 
     * @return シンプル状態モデルを返します。
     */
    public USimpleState getSimpleState() {
        // The cast assumes a USimpleState model, the only kind isValidModel accepts.
        return (USimpleState) getModel();
    }

    public boolean isValidModel(UModelElement me) {
        return me instanceof USimpleState && super.isValidModel(me);
    }

    /**
     * 最小幅を取得します。
     * 
     * 
     * @return 最小幅を返します。
     */
    public double getMinWidth() {
        return 90.0;
    }

    /**
     * 最小高さを取得します。
     * 
     * 
     * @return 最小高さを返します。
     */
    public double getMinHeight() {
        return 40.0;
    }

    public double getDefaultWidth() {
        double actionWidth = 0.0;
        double nameWidth = TextMetrics.getStringWidth(getFont(), getLabel());
        // The wider of the stereotype labels and the name gets 10 on each side, never below the 90
        // minimum; e.g. a 50-wide name with no stereotypes gives 70, raised to 90, and a 120-wide
        // name gives 140.
        return Math.max(10.0 + Math.max(getActionMaxWidth(), nameWidth)
                + 10.0, getMinWidth());
    }
    
    /**
     * 左右のオフセット
     * 
     * @return 左右のオフセット
     */
    public double getWOffset() {
        return 10.0;
    }
    
    /**
     * ステレオタイプ表示の幅のうち一番長いものを返します。<BR>
     * 
     * @return 一番長いステレオタイプ表示の幅
     */
    public double getActionMaxWidth() {
        // Hidden stereotypes contribute no width, so the name alone drives the default width.
        if (!stereotypeVisibility) return 0;
        List<JUStereotype> stereotypes = getModel().getStereotypes();
        double actionMaxWidth = 0;
        for(int i = 0; i < stereotypes.size(); i++){
            JUStereotype stereotype = stereotypes.get(i);
            // Each name is measured wrapped in the bracket literals built here, and the widest
            // wins; no stereotypes gives 0.
            String stereoStr = "<<<<" + stereotype.getNameString() + ">>>>";
            
            double width = TextMetrics.getStringWidth(getFont(), stereoStr);
            if(width > actionMaxWidth){
                actionMaxWidth = width;
            }
        }
        return actionMaxWidth;
    }

    /**
     * Entry, Do, Exit, 内部遷移のアクション情報をリストで返します。
     * 
     * 
     * @return アクション情報リスト
     */
    public List getAllActionInfos() {
        // Entry, do and exit come first, in that order, followed by the internal transitions in
        // model order.
        UState st = (USimpleState) model;
        List actionInfos = new ArrayList(1);
        createEntryExitDoActionInfos(st, actionInfos);
        List internals = st.getInternalTransition();
        for (int i = 0; i < internals.size(); i++) {
            UTransition t = (UTransition) internals.get(i);
            
            // Internal transitions fill the slots as trigger, guard, effect, with empty strings
            // for missing parts so the formatter can leave them out.
            String[] triEntities = new String[3];
            if( t.getTrigger() != null){
            	triEntities[0] = t.getTrigger().getNameString();
            } else {
            	triEntities[0] = "";
            }
            if( t.getGuard() != null){
            	triEntities[1] = t.getGuard().getNameString();
            } else {
            	triEntities[1] = "";
            }
            if( t.getEffect() != null){
            	triEntities[2] = t.getEffect().getNameString();
            } else {
            	triEntities[2] = "";
            }
            
            actionInfos.add(triEntities);
        }
        // Callers get a read-only view; adding to it throws UnsupportedOperationException.
        return Collections.unmodifiableList(actionInfos);
    }

    /**
     * Entry, Do, Exit アクション情報をActionInfos に追加します。
     * 
     * 
     * @param st
     *            状態
     * @param actionInfos
     *            追加先のアクション情報リスト
     */
    private static void createEntryExitDoActionInfos(UState st,
                                                     List actionInfos) {
        // Each present behaviour becomes {kind, "", name}; the empty middle slot means no guard is
        // shown.
        if (st.getEntry() != null) {
            String[] actionInfo = new String[3];
            actionInfo[0] = "entry";
            actionInfo[1] = "";
            actionInfo[2] = st.getEntry().getNameString();
            actionInfos.add(actionInfo);
        }
        if (st.getDoActivity() != null) {
            String[] actionInfo = new String[3];
            actionInfo[0] = "do";
            actionInfo[1] = "";
            actionInfo[2] = st.getDoActivity().getNameString();
            actionInfos.add(actionInfo);
        }
        if (st.getExit() != null) {
            String[] actionInfo = new String[3];
            actionInfo[0] = "exit";
            actionInfo[1] = "";
            actionInfo[2] = st.getExit().getNameString();
            actionInfos.add(actionInfo);
        }
    }

    /**
     * 描画用のアクション文字列を返します。
     * 
     * 
     * @param actionInfo
     *            アクション情報
     * @return アクション文字列
     */
    public static String getDummyDrawingActionStr(String[] actionInfo) {
        String event = actionInfo[0];
        String substate = actionInfo[1];
        String action = actionInfo[2];
        StringBuffer sb = new StringBuffer();
        // Produces "event [guard] / action", omitting the bracket part and the slash part when
        // null or empty, e.g. {"entry","","init"} gives "entry / init" and {"evt","x>0","act"}
        // gives "evt [x>0] / act".
        if (event != null) {
            sb.append(event);
        }
        if (substate != null && !substate.equals("")) {
            sb.append(" [");
            sb.append(substate);
            sb.append("]");
        }
        if (action != null && !action.equals("")) {
            sb.append(" / ");
            sb.append(action);
        }
        return sb.toString();
    }

    public double getDefaultHeight() {
        // Measures getName() here while getDefaultWidth measures getLabel(); each action line is
        // given the name's height.
        double nameHeight = TextMetrics.getStringHeight(getFont(), getName());

        // 1アクションの高さ
        double actionHeight = nameHeight;

        // 名前部分の高さ
        double height = NAME_TOP_OFFSET + nameHeight + NAME_BOTTOM_OFFSET;
        double allActionsHeight = 0.0;
        // アクション部分の高さ
        double actionsHeight = ACTION_TOP_OFFSET;
        // アクション数を取得。
        int numOfAct = getNumOfAction();
        if (numOfAct > 0) {
            // With LINE_OFFSET at 0 this is just the line height times the count; e.g. height 12
            // and 2 actions give 3 + 24 = 27 for the action part.
            actionsHeight += (actionHeight + LINE_OFFSET) * numOfAct - LINE_OFFSET;
        }
        // Continuing the example, the name part is 5 + 12 + 3 = 20, so the total is 20 + 27 + 4 =
        // 51; with no actions it is 27, raised to the 40 minimum.
        return Math.max(height + (actionsHeight + ACTION_BOTTOM_OFFSET), getMinHeight());
    }

    /**
     * アクションの数を取得します。
     * 
     * 
     * @return アクションの数
     */
    public int getNumOfAction() {
        // Counts the same items that getAllActionInfos lists, so the height reserves one line per
        // listed action.
        USimpleState st = (USimpleState) getModel();
        int num = 0;
        if (st.getEntry() != null) {
            num++;
        }
        if (st.getExit() != null) {
            num++;
        }
        if (st.getDoActivity() != null) {
            num++;
        }
        num += st.getInternalTransition().size();
        return num;
    }

    public void resize() {
        // Nothing happens while resizing is suppressed or the presentation is invalid.
        if (suppressResize || !isValid()) {
            return;
        }
        // Reads as doAutoResize, or a customized icon notation with a valid icon, since && binds
        // tighter than ||.
        if (doAutoResize
            || notationType == NOTATION_CUSTOMIZED_ICON
            && isValidCustomIcon()) {
            super.resize();
        } else {
            double height = getDefaultHeight();
            // The node only grows: a default height below the current one leaves it as is, and the
            // swimlane is resized only after growth.
            if (height > getHeight()) {
                setHeight(height);
                resizeSwimlane();
            }
            // Width is not fitted to content here; it is only kept at least as wide as the text
            // "mm".
            double minWidth = TextMetrics.getStringWidth(
                    getFont(), "mm");
            if (getWidth() < minWidth) {
                setWidth(minWidth);
            }
        }
    }
    
    /**
	 * タグ付き値名前表示<br>
	 * 
	 * @param isNewLine
	 *            改行する場合はtrue
	 * @return タグ付き値名前文字列を返す
	 */
	public String getTaggedValueName(boolean isNewLine) {
		final List taggedValues = getShowTaggedValue();
		final String newLine;
		if(isNewLine) {
			newLine = "\n";
		} else {
			newLine = "";
		}
		// Returns null when no visible tagged value remains.
		return createTaggedValueNameString(taggedValues, newLine);
	}
	
	/**
	 * 表示するタグ付き値
	 * 
	 * @return 予約名以外のタグ付き値のリスト
	 */
	private List getShowTaggedValue() {
		final List taggedValues = model.getTaggedValue();
		final List showTaggedValue = new ArrayList();
		for (int i = 0; i < taggedValues.size(); i++) {
			final UTaggedValue taggedValue = (UTaggedValue)taggedValues.get(i);
			// Tags whose names PresentationUtils treats as reserved are dropped before any hidden
			// check.
			if(!PresentationUtils.isReservedName(taggedValue.getTag().getName())) {
				showTaggedValue.add(taggedValue);
			} 
		}
		return showTaggedValue;
	}
	
	/**
	 * タグ付き値文字列作成<br>
	 * 
	 * @param taggedValues
	 *            タグ付き値のリスト
	 * @param newLine
	 *            改行コード
	 * @return タグ付き値を連結した文字列を返す
	 */
	private String createTaggedValueNameString(final List taggedValues, final String newLine) {
		String taggedValueName = "";
		for(int i = 0; i < taggedValues.size(); i++) {
			final UTaggedValue taggedValue = (UTaggedValue)taggedValues.get(i);
			// The hidden check runs per entry, rebuilding the hidden list through
			// getHideTaggedValues each time.
			if(isHidenTaggedValue(taggedValue)) {
				continue;
			}
			// Entries are written as tag=value; e.g. tags a=1 and b=2 with a newline give
			// "{a=1,\nb=2}".
			final String str = taggedValue.getTag() + "=" + taggedValue.getValue();
			// An entry is skipped only when it equals the whole string gathered so far, that is
			// when it matches the single entry already collected.
			if(taggedValueName.equals("")) {
				taggedValueName = str;
			} else if(!taggedValueName.equals(str)) {
				taggedValueName = taggedValueName + "," + newLine + str;
			}
		}
		if(taggedValueName.equals("")) {
			return null;
		}
		taggedValueName = "{" + taggedValueName + "}";
		return taggedValueName;
	}
	
	/**
	 * タグ付き値の表示ON/OFF
	 * 
	 * @param sourceTaggedValue
	 *            選択したタグ付き値
	 * @param shown
	 *            表示、非表示の状態
	 */
     public void setTaggedValueVisibility(UTaggedValue sourceTaggedValue, boolean shown) {
        if (true == shown) {
        	// The tag's toString is the style-map key that getHideTaggedValues later looks for;
        	// the stored value itself is not read there.
        	addStyleMap(sourceTaggedValue.getTag().toString(), "true");
        } else {
        	removeStyleMap(sourceTaggedValue.getTag().toString());
        }
     }

	/**
	 * 非表示タグ付き値
	 * 
	 * @return 非表示タグ付き値のリスト
	 */
	public List getHideTaggedValues() {
		/* モデルのタグ付き値 */
		final List taggedValues = getModel().getTaggedValue();
		
		/* styleMapがnullのときは空リスト */
		if (getStyleMap() == null) {
			// With no style map no tag counts as hidden, and a fresh list is returned on each
			// call.
			return new ArrayList();
		}
		/* 隠れているタグ付き値のみ格納 */
		final List hideTaggedValues = new ArrayList();
		for (Iterator t = taggedValues.iterator(); t.hasNext();) {
			UTaggedValue taggedValue = (UTaggedValue) t.next();
			// Only the presence of the key matters, whatever value it maps to.
			if (getStyleMap().containsKey(taggedValue.getTag().toString())) {
				hideTaggedValues.add(taggedValue);
			}
		}
		return hideTaggedValues;
	}
	
	/**
	 * タグ付き値表示状態を取得
	 * 
	 * @return 表示状態
	 */
	public boolean isShowTaggedValues() {
        boolean ret = false;
        // False unless the feature is enabled, a style map exists and the flag key is set; then
        // true only for the exact string "true".
        if( !PresentationUtils.showTaggedValueFunction()
                || getStyleMap() == null
                || getStyleMapFromKey("jude.hidetaggedvalue") == null){
            return false;
        }
        
        ret = getStyleMapFromKey("jude.hidetaggedvalue").equals("true");
		return ret;
	}
	
	/**
	 * タグ付き値表示状態を設定
	 * 
	 * boolean shown 表示状態
	 */
	public void setShowTaggedValues(boolean shown) {
		// Stores "true" or "false", which isShowTaggedValues compares against "true".
		addStyleMap("jude.hidetaggedvalue", String.valueOf(shown));
	}
	
	
	/**
	 * 非表示タグ付き値の情報のisContainsを行う。
	 * 
	 * @param taggedValue
	 *            チェックするタグ付き値
	 * @return 非表示リストに存在する場合true
	 */
	public boolean isHidenTaggedValue(UTaggedValue taggedValue) {
		// Membership follows UTaggedValue equals, via the List contains method.
		return getHideTaggedValues().contains(taggedValue);
	}

	/**
	 * タグ付き値の高さを取得する<br>
	 * 
	 * @param isNewLine
	 *            改行する場合（タグ付き値別表示の場合）はtrue
	 * @return 高さ
	 */
	public double getTaggedValuesHeight(boolean isNewLine) {
		String abstractReload = "";
		if (getModel() == null) {
			return 0;
		}
		/* タグ付き値の存在 ＆＆ ユーザの設定 */
		if (getModel().getTaggedValue().isEmpty() || !isShowTaggedValues()) {
			return 0;
		}
		// Reaching here needs tagged values on the model and the display switched on; a null
		// string means each one was reserved or hidden.
		abstractReload = getTaggedValueName(isNewLine);
		if (abstractReload == null) {
			return 0;
		}
		// Text wraps inside the width less 10 on each side, e.g. width 120 leaves 100 for
		// wrapping.
		return getMultiLineHeightWithOffset(abstractReload, 10);
	}

	/**
	 * 指定されたオフセット値を加味した幅でタグ付き値の高さを算出する。
	 * @param text タグ付き値文字列
	 * @param OFFSET_VALUE オフセット値
	 * @return 枠付き値の高さ
	 */
	public double getMultiLineHeightWithOffset(String text, double OFFSET_VALUE){
		// Removes the offset from both sides, e.g. width 90 and offset 10 give 70.
		double width = getWidth() - OFFSET_VALUE * 2;
		return TextMetrics.getMultiLineHeight(getFont(), text, width, 0.0);
	}

	/**
	 * タグ付き値の幅を取得する<br>
	 * 
	 * @param isNewLine
	 *            改行する場合（タグ付き値別表示の場合）はtrue
	 * @return 幅
	 */
	public double getTaggedValuesWidth(boolean isNewLine) {
		String taggedValue = "";
		if (getModel() == null) {
			return 0;
		}
		/* タグ付き値の存在 ＆＆ ユーザの設定 */
		if (getModel().getTaggedValue().isEmpty() || !isShowTaggedValues()) {
			return 0;
		}
		taggedValue = getTaggedValueName(isNewLine);
		if (taggedValue == null) {
			return 0;
		}
		// The null check above used the isNewLine form, but the width is always measured on the
		// newline-separated form, whatever isNewLine was.
		final double width = TextMetrics.getMultiLineWidth(getFont(), getTaggedValueName(true));

		return width;
	}

}
