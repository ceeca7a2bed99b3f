/*
 * Presents a sequence-diagram message as a line between two activation presentations, builds its
 * label text and keeps its points level. getName assembles the label from the model message's
 * action, return variable, return value, guard and index. Four visibility flags filter those
 * parts, and their setters re-render the name presentation. Branch messages are linked both ways:
 * children go in branchMessage and parents in parentMessage, and each add or remove call touches
 * only one side, so callers pair them. Point counts steer the geometry: one or three points mark a
 * branch message, and keepHorizontalLine levels the points after the superclass recomputes them.
 * storeState and restoreState carry the flags, index and link lists, and validate checks that the
 * links are mutual.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.java.JUParameter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import javax.swing.undo.StateEditable;

import unnamed.ModelTextFormatter;
import unnamed.ColorParser;
import unnamed.ModelDocument;
import unnamed.TextMetrics;

/**
 * UMessage オブジェクトのプレゼンテーション用オブジェクトのクラス
 */
public class MessagePresentation extends BinaryRelationPresentation
	implements IMessagePresentation {

	/**
	 * Explicit serialVersionUID declaration
	 */
	public static final long serialVersionUID = -4855614669122932293L;

	/**
	 * 表示パラメータ
	 */
	public boolean parameterVisibility;

	/**
	 * 表示文字列内にパラメータの型表示
	 */
	public boolean parameterTypeVisibility;

	/**
	 * 表示文字列内に戻り値変数の表示
	 */
	public boolean retValueVisibility;

	/**
	 * 表示文字列内に戻り値の表示
	 */
	public boolean returnValueVisibility;

	/**
	 * 分岐メッセージ
	 */
	public List branchMessage;

	/**
	 * 親メッセージ
	 */
	public List parentMessage;

	/**
	 * メッセージのインデックス
	 */
	public String index;

	/**
	 * コンストラクタ
	 */
	public MessagePresentation() {
		super();
		// Every label part starts visible, and both link lists start empty, so the branch methods
		// can iterate them straight away.
		parameterVisibility = true;
		parameterTypeVisibility = true;
		retValueVisibility = true;
		returnValueVisibility = true;
		branchMessage = new ArrayList(0);
		parentMessage = new ArrayList(0);
	}

	/**
	 * メッセージの名前を取得します。
	 *
	 * @return 名前
	 */
	public String getName () {
		// This early return lets every add... helper below dereference the message and its action
		// without checking again.
		if (getMessage() == null || getMessage().getAction() == null) {
			return "";
		}
		StringBuffer result = new StringBuffer();
		// The helpers either append or insert at the front, so their order sets the layout. With
		// action foo(a:int), variable r, return type int, guard g and index 1.2, the result is
		// "1.2: [g] r := foo(a:int) : int".
		addAction(result);
		addReturnValueVar(result);
		addReturnValue(result);
		addGuard(result);
		addIndex(result);
		return result.toString();
	}

	/**
	 * 戻り値変数の文字列をﾊﾞｯﾌｧに追加します。
	 *
	 * @param buf 対象となるﾊﾞｯﾌｧ
	 */
	private void addReturnValueVar (StringBuffer buf) {
		UMessage message = getMessage();
		UAction action = message.getAction();
		String retVar = message.getReturnValueVariable();
		// The variable is shown only for a named action with a non-empty variable while
		// retValueVisibility is on.
		if (!action.getNameString().equals("")
			&& retVar != null
			&& !retVar.equals("")
			&& retValueVisibility) {
			// Each insert at position 0 pushes earlier text right, so " := " goes in first and the
			// variable lands in front of it, giving "r := ".
			buf.insert(0, " := ");
			buf.insert(0, message.getReturnValueVariable());
		}
	}

	/**
	 * 戻り値ﾌﾟﾚｾﾞﾝﾃｰｼｮﾝの文字列をｾｯﾄします。
	 *
	 * @param buf 対象となるﾊﾞｯﾌｧ
	 */
	private void addReturnValue (StringBuffer buf) {
		UMessage message = getMessage();
		String retVal = message.getReturnValue();
		UOperation operation = message.getAction().getOperation();
		// An explicit return value wins. Only when it is empty and an operation is referenced does
		// the formatter's return type of that operation fill in.
		if (retVal.equals("") && operation != null) {
			retVal = ModelTextFormatter.getReturnType(operation);
		}
		// If the value is hidden or still empty, nothing is written, so no bare " : " appears.
		if (!(returnValueVisibility && !retVal.equals(""))) {
			return;
		}
		buf.append(" : " + retVal);
	}

	/**
	 * ﾌﾟﾚｾﾞﾝﾃｰｼｮﾝの文字列に行動の名前をｾｯﾄします。
	 *
	 * @param buf 対象となるﾊﾞｯﾌｧ
	 */
	private void addAction (StringBuffer buf) {
		UAction action = getMessage().getAction();
		buf.append(action.getNameString());
		// With parameters hidden, or with an unnamed action, only the name (possibly empty) is
		// written and no parentheses are added.
		if (!parameterVisibility || action.getNameString().equals("")) {
			return;
		}
		buf.append("(");
		// Actual arguments take precedence over the operation's declared parameters. If there are
		// neither, the output is just "()".
		if (!action.getActualArguments().isEmpty()) {
			buf.append(getArgumentString(action));
		} else if (hasOperation(action)) {
			addOperation(action, buf);
		}
		buf.append(")");
	}

	/**
	 * ﾌﾟﾚｾﾞﾝﾃｰｼｮﾝの文字列で操作の引数を設定します。
	 *
	 * @param action 行動
	 * @param buf 対象となるﾊﾞｯﾌｧ
	 */
	private void addOperation (UAction action, StringBuffer buf) {
		List params = action.getOperation().getParameters();
		boolean needComma = false;
		for (int i = 0; i < params.size(); i++) {
			// Each parameter is cast to JUParameter and wrapped in a JSimpleParameter, which
			// supplies its direction, name and type expression.
			JUParameter parameter = (JUParameter) params.get(i);
			JSimpleParameter p = new JSimpleParameter(null, parameter);
			// The return-direction parameter is left out of the list. For parameters (a in, result
			// return, b in), the output is "a:int, b:String".
			if (!p.getDirection().equals(UParameterDirectionKind.RETURN)) {
				// needComma turns true after the first written parameter, so a separator goes
				// before every parameter except the first.
				if (!needComma) {
					needComma = true;
				} else {
					buf.append(", ");
				}
				buf.append(getParamString(p));
			}
		}
	}
	/**
	 * ガード部分の文字列を整形します。
	 *
	 * @param buf 対象となるﾊﾞｯﾌｧ
	 */
	private void addGuard (StringBuffer buf) {
		UMessage message = getMessage();
		if (message.getGuard() != null &&
			!message.getGuard().getNameString().equals("")) {
			// The three inserts at position 0 run in reverse, producing "[g] " in front of the
			// existing text.
			buf.insert(0, "] ");
			buf.insert(0, message.getGuard().getNameString());
			buf.insert(0, "[");
		}
	}

	/**
	 * インデックス部分の文字列を整形します。
	 *
	 * @param buf 対象となるﾊﾞｯﾌｧ
	 */
	private void addIndex (StringBuffer buf) {
	    // The diagram is cast to UInteractionDiagram. The index prefix, such as "1.2: ", appears
	    // only when that diagram shows indices and an index is set.
	    UInteractionDiagram diagram = (UInteractionDiagram)getDiagram();
		if (diagram != null
			&& diagram.isMessageIndexVisible()
			&& getIndex() != null) {
			buf.insert(0, ": ");
			buf.insert(0, getIndex());
		}
	}

	/**
	 * Brachﾒｯｾｰｼﾞを追加します。
	 */
	public void addBrachMessage (IMessagePresentation msg) {
		// setChanged only marks this Observable as changed and does not notify. The child list
		// also accepts the same message twice.
		setChanged();
		this.branchMessage.add(msg);
	}

	/**
	 * Brachﾒｯｾｰｼﾞを取り除きます
	 *
	 * @param msg Brachﾒｯｾｰｼﾞ
	 */
	public void removeBrachMessage (IMessagePresentation msg) {
		setChanged();
		this.branchMessage.remove(msg);
	}

	/**
	 * Brachﾒｯｾｰｼﾞを取り除きます
	 */
	public void removeAllBrachMessage () {
		setChanged();
		List branchMsgs = getAllBrachMessage();
		Iterator it = branchMsgs.iterator();
		// Each child drops this from its parent list before the child list is cleared, so neither
		// side keeps a stale link.
		while (it.hasNext()) {
			IMessagePresentation ms = (IMessagePresentation) it.next();
			ms.removeBrachParentMessage(this);
		}
		this.branchMessage.clear();
	}

	/**
	 * このﾒｯｾｰｼﾞがインタラクションユース上にあるかどうかを判断します。
	 *
	 * @return 結果
	 */
	public boolean isOnInterfaceUse () {
		// Both ends are cast to IActivationPresentation. The result is true when the father frame
		// of either end is an interaction use presentation.
		ILabelPresentation frame1 = ((IActivationPresentation) getSourcePresentation())
				.getFather();
		ILabelPresentation frame2 = ((IActivationPresentation) getTargetPresentation())
				.getFather();
		return frame1 instanceof IInteractionUsePresentation
				|| frame2 instanceof IInteractionUsePresentation;
	}

	/**
	 * 分岐ﾒｯｾｰｼﾞの関連を再設定します。
	 */
	public void resetBranchParent () {
		// The first child becomes the parent of the remaining children. For children [A, B, C], A
		// gains B and C, B and C gain A as parent, every child loses this as parent, and this ends
		// with no children.
		IMessagePresentation firstMsg = null;
		for (int i = 0; i < branchMessage.size(); i++) {
			IMessagePresentation msg = (IMessagePresentation) branchMessage
					.get(i);
			msg.removeBrachParentMessage(this);
			if (firstMsg == null) {
				firstMsg = msg;
			} else {
				firstMsg.addBrachMessage(msg);
				msg.addBrachParentMessage(firstMsg);
			}
		}
		branchMessage.clear();
	}

	/**
	 * 全ての分岐ﾒｯｾｰｼﾞを取得します
	 *
	 */
	public List getAllBrachMessage () {
		return branchMessage;
	}

	/**
	 * 分岐ﾒｯｾｰｼﾞを始点のY座標の昇順に並べて取得します。
	 */
	public List getSortBranchMessage () {
		List allBranches = getAllBrachMessage();
		List sortbranches = new ArrayList();
		IMessagePresentation nextMsg = null;
		// This is a selection sort: each outer pass picks the not-yet-chosen branch with the
		// smallest first-point y. For branches at y 50 and 30, the result is [the 30 one, the 50
		// one], at quadratic cost.
		double length = allBranches.size();
		double dis = Double.MAX_VALUE;
		for (int j = 0; j < length; j++) {
			dis = Double.MAX_VALUE;
			for (int i = 0; i < length; i++) {
				IMessagePresentation element = (IMessagePresentation) allBranches
						.get(i);
				// Null elements and elements without points are never chosen as nextMsg.
				if (element != null
					&& element.getPoints() != null
					&& !sortbranches.contains(element)
					&& dis > element.getPoints()[0].y) {
					dis = element.getPoints()[0].y;
					nextMsg = element;
				}
			}
			if (nextMsg != null)
			    sortbranches.add(nextMsg);
		}
		return sortbranches;
	}

	/**
	 * Branch 親ﾒｯｾｰｼﾞを追加します。
	 */
	public void addBrachParentMessage (IMessagePresentation msg) {
		setChanged();
		this.parentMessage.add(msg);
	}

	/**
	 * 親ﾒｯｾｰｼﾞを取り除きます。
	 */
	public void removeBrachParentMessage (IMessagePresentation msg) {
		setChanged();
		this.parentMessage.remove(msg);
	}

	/**
	 * 全ての親ﾒｯｾｰｼﾞを取り除きます。
	 */
	public void removeAllBrachParentMessage () {
		setChanged();
		List parentMsgs = getAllBrachParentMessage();
		Iterator it2 = parentMsgs.iterator();
		while (it2.hasNext()) {
			IMessagePresentation ms = (IMessagePresentation) it2.next();
			ms.removeBrachMessage(this);
		}
		this.parentMessage.clear();
	}

	/**
	 * 全ての親ﾒｯｾｰｼﾞを取得します。
	 */
	public List getAllBrachParentMessage () {
		return parentMessage;
	}

	/**
	 * 分岐ﾒｯｾｰｼﾞを持っているかどうかを判断します。
	 *
	 * @return 分岐ﾒｯｾｰｼﾞを持っている true 持っていない false
	 */
	public boolean hasBranchMessage () {
		return !branchMessage.isEmpty();
	}

	/**
	 * 自分がBrach ﾒｯｾｰｼﾞの親ﾒｯｾｰｼﾞになれるかどうかを判断します。 既にBrachﾒｯｾｰｼﾞになっているならfalseを返します。
	 */
	public boolean canBeParentMessageOfBranch () {
		// True only when this has no parent, that is, when this is not itself a branch child.
		return getAllBrachParentMessage().isEmpty();
	}

	/**
	 * 連番つきインデックスを設定します。
	 *
	 * @param index 連番つきインデックス
	 */
	public void setIndex (String index) {
		setChanged();
		this.index = index;
		// The index is part of getName, so the label is re-rendered straight away.
		updateNamePresentation();
	}

	/**
	 * 連番つきのインデックスを取得します。
	 *
	 * @return 連番つきのインデックス
	 */
	public String getIndex () {
		return index;
	}

	/**
	 * 行動に引用されている操作がある場合、true を返します。
	 *
	 * @param action 行動
	 * @return 引用されている操作がある場合、true
	 */
	private boolean hasOperation (UAction action) {
		boolean hasOperation;
		// Only action types 0 and 1 qualify, and even then an operation must be attached.
		hasOperation = action.getActionType() == 1
				|| action.getActionType() == 0;
		return hasOperation && action.getOperation() != null;
	}

	/**
	 * 引用されている操作の引数部分を整形します。
	 *
	 * @param action 行動
	 * @return 相当する文字列
	 */
	private String getArgumentString (UAction action) {
		// Only the first actual argument is used. The caller reaches this only with a non-empty
		// argument list, and the result is its value's body text or "" when any link in that chain
		// is null.
		UArgument argument = (UArgument) action.getActualArguments().get(0);
		if (argument != null && argument.getValue() != null
			&& argument.getValue().getBody() != null) {
			return argument.getValue().getBody().getBody();
		}
		return "";
	}

	/**
	 * パラメータを整形します。
	 *
	 * @param param パラメータ
	 * @return 相当する文字列
	 */
	private String getParamString (JSimpleParameter param) {
		String paramName = param.getName();
		// With types visible, a parameter named count of type int becomes "count:int"; otherwise
		// it is just "count".
		if (parameterTypeVisibility) {
			paramName = paramName + ":" + param.getTypeExpression();
		}
		return paramName;
	}

	/**
	 * ﾒｯｾｰｼﾞのﾌﾟﾚｾﾞﾝﾃｰｼｮﾝの名前の点を取得します。
	 *
	 */
	public Pnt2d getDefaultNamePnt () {
		Pnt2d default_ = null;
		// A branch message takes its label anchor from its branch start point, and any other
		// message from the line's midpoint.
		if (isBranchMessage()) {
			default_ = getBranchNamePnt();
		} else {
			default_ = getMiddlePnt();
		}
		if (default_ != null) {
			// The anchor is lifted 9 units above the line. getCurrentNameCenterPnt adds the same 9
			// back to a placed label's top.
			default_.y -= 9.0D;
		}
		return default_;
	}

	/**
	 * 分岐ﾒｯｾｰｼﾞの名前の点を取得します。
	 */
	private Pnt2d getBranchNamePnt () {
		Pnt2d branchNamePnt = null;
		if (getTargetPresentation() != null) {
			// For a three-point self message, x is the midpoint of the first two points; otherwise
			// it is the midpoint of the first point and the target end. For example, first x 100
			// and target x 200 give 150. y is always the first point's y.
			if (isSelfMsgPresentation() && getPoints().length == 3) {
				double x = (getPoints()[1].x + getPoints()[0].x) / 2D;
				double y = getPoints()[0].y;
				branchNamePnt = new Pnt2d(x, y);
			} else {
				double x = (getTargetEndPnt().x + getPoints()[0].x) / 2D;
				double y = getPoints()[0].y;
				branchNamePnt = new Pnt2d(x, y);
			}
		}
		return branchNamePnt;
	}

	/**
	 * このﾌﾟﾚｾﾞﾝﾃｰｼｮﾝが指定によるﾓﾃﾞﾙ要素を対象としているかどうかを判断します。
	 *
	 * @param m モデル要素
	 * @return 可能性 可能である true 可能ではない false
	 */
	public boolean isValidModel (UModelElement m) {
		// Only UMessage models are accepted, and the superclass check must also pass.
		return m instanceof UMessage && super.isValidModel(m);
	}

	/**
	 * このﾌﾟﾚｾﾞﾝﾃｰｼｮﾝを更新します。 このﾌﾟﾚｾﾞﾝﾃｰｼｮﾝが有効である場合、始点のアクティベーションを
	 * リサイズし、オブザーバに通知します。
	 *
	 * @param ob オブジェクト
	 * @param arg 引数
	 */
	public void update (Observable ob, Object arg) {
		// Invalid presentations ignore updates. Otherwise the source activation is resized, the
		// superclass update runs with a null argument, and observers hear of it only if something
		// called setChanged.
		if (isValid()) {
			IActivationPresentation sp = (IActivationPresentation) getSourcePresentation();
			sp.resize();
			super.update(ob, null);
			notifyObservers(null);
		}
	}

	/**
	 * 状態をステートオブジェクトにコピーします。
	 *
	 * @param arg ステートオブジェクト
	 */
	public void storeState (Hashtable arg) {
		// The four flags are autoboxed into the table under their field names.
		arg.put("parameterVisibility", parameterVisibility);
		arg.put("parameterTypeVisibility", parameterTypeVisibility);
		arg.put("retValueVisibility", retValueVisibility);
		arg.put("returnValueVisibility", returnValueVisibility);
		// Hashtable rejects null values, so a null index is recorded as IS_MESSAGEINDEX_EXISTS =
		// FALSE, which lets restoreState clear it.
		if(index != null){
		    arg.put("MESSAGE_INDEX", index);
		    arg.put("IS_MESSAGEINDEX_EXISTS", Boolean.TRUE);
		}else
		    arg.put("IS_MESSAGEINDEX_EXISTS", Boolean.FALSE);
		// Link lists are stored through ColorParser.copyList. A null list stores no key, so
		// restoreState then leaves that list as it is.
		if(branchMessage != null)
		    arg.put("MESSAGE_BRANCH",
		    		ColorParser.copyList(branchMessage));
		if(parentMessage != null)
		    arg.put("MESSAGE_BRANCHPARENT",
		    		ColorParser.copyList(parentMessage));
		super.storeState(arg);
	}

	/**
	 * 状態をステートオブジェクトから書き戻します。
	 *
	 * @param arg ステートオブジェクト
	 */
	public void restoreState (Hashtable arg) {
		setChanged();
		Object val = null;
		val = arg.get("parameterVisibility");
		// A missing key leaves its field unchanged, so a partial table restores only what it
		// contains.
		if (val != null) {
			parameterVisibility = ((Boolean) val).booleanValue();
		}
		val = arg.get("parameterTypeVisibility");
		if (val != null) {
			parameterTypeVisibility = ((Boolean) val).booleanValue();
		}
		val = arg.get("retValueVisibility");
		if (val != null) {
			retValueVisibility = ((Boolean) val).booleanValue();
		}
		val = arg.get("returnValueVisibility");
		if (val != null) {
			returnValueVisibility = ((Boolean) val).booleanValue();
		}
		String val2 = null;
		// MESSAGE_INDEX sets the index first; a FALSE existence flag then clears it. When the flag
		// is absent, the current index stays.
		val2 = (String) arg.get("MESSAGE_INDEX");
		if(val2 != null) index = val2;
		if (arg.get("IS_MESSAGEINDEX_EXISTS") != null)
		    if (!((Boolean) arg.get("IS_MESSAGEINDEX_EXISTS")).booleanValue())
		        index = null;
		val = arg.get("MESSAGE_BRANCH");
		if(val != null)
		    branchMessage =
		    ColorParser.copyList((List)val);
		val = arg.get("MESSAGE_BRANCHPARENT");
		if(val != null)
		    parentMessage =
		    ColorParser.copyList((List)val);
		// The subclass fields are restored first, and the superclass state follows.
		super.restoreState(arg);
	}

	/**
	 * 名前ﾌﾟﾚｾﾞﾝﾃｰｼｮﾝクライアントを追加します。
	 */
	public void addClient () {
		if (namePresentation == null) {
			return;
		}
		// Clients are rebuilt from scratch: all stereotype labels are attached first, then the
		// constraint labels when that list exists.
		namePresentation.removeAllClients();
		int n = stereotypePresentations.size();
		for (int i = 0; i < n; i++) {
			ILabelPresentation stereotypePs = (ILabelPresentation) stereotypePresentations
					.get(i);
				namePresentation.addClient(stereotypePs);
		}
		if (constraintPresentations != null) {
			int m = constraintPresentations.size();
			for (int i = 0; i < m; i++) {
				ILabelPresentation constraintPs = (ILabelPresentation) constraintPresentations
						.get(i);
				namePresentation.addClient(constraintPs);
			}
		}
	}

	/**
	 * このﾌﾟﾚｾﾞﾝﾃｰｼｮﾝのコピーを作成します。
	 *
	 * @return コピー
	 */
	public Object clone () {
		MessagePresentation result = (MessagePresentation) super.clone();
		// クローンする際に以下の変数をnewする
		result.branchMessage = new ArrayList();
		result.parentMessage = ColorParser.copyList(this.parentMessage);
		return result;
	}

	/**
	 * メッセージを取得します。
	 *
	 */
	public UMessage getMessage () {
		return (UMessage) getModel();
	}

	/**
	 * Selfﾒｯｾｰｼﾞ時のﾒｯｾｰｼﾞの線の横幅のデフォルト値を取得します。
	 */
	public static double getSelfMessageDefaultWidth () {
		// A self message's line is 40 units wide by default and 30 at least; branch and self
		// heights, and the branch width, default to 20.
		return 40D;
	}

	/**
	 * Selfﾒｯｾｰｼﾞ時のﾒｯｾｰｼﾞの線の横幅の最小値を取得します。
	 */
	public static double getSelfMessageMinWidth () {
		return 30D;
	}

	/**
	 * Branchﾒｯｾｰｼﾞ時のBrachﾒｯｾｰｼﾞの線の横幅のデフォルト値を取得します。
	 */
	public static double getBranchMessageDefaultWidth () {
		return 20D;
	}

	/**
	 * Branchﾒｯｾｰｼﾞ時のﾒｯｾｰｼﾞの線の縦幅のデフォルト値を取得します。
	 */
	public static double getBranchMessageDefaultHeight () {
		return 20D;
	}

	/**
	 * Selfﾒｯｾｰｼﾞ時のﾒｯｾｰｼﾞの線の縦幅のデフォルト値を取得します。
	 */
	public static double getSelfMessageDefaultHeight () {
		return 20D;
	}


	/**
	 * 基本アウターポイントを補正します。
	 */
	public void correctOuterPntsOfBranchMsg () {
		if (this.outerPoints == null || this.allPoints == null) {
			return;
		}
		if (isBranchMessage()) {
			// For a branch message, the first outer point is pinned to the first point of
			// allPoints.
			this.outerPoints[0].x = this.allPoints[0].x;
			this.outerPoints[0].y = this.allPoints[0].y;
		}
	}

	/**
	 *  全ての点を更新します。 <br>
	 *  水平線を保持するようにオーバーライドしました。
	 */
	public void updateAllPoints () {
    	super.updateAllPoints();
		// Levelling runs after the superclass recomputes the points, so that recomputation does
		// not undo it.
		keepHorizontalLine(allPoints);
	}

	/**
	 *  アウターポイントを更新します。
	 */
	public void updateOuterPoints () {
		super.updateOuterPoints();
		// The branch start is pinned before levelling, so levelling works from the corrected first
		// point.
		correctOuterPntsOfBranchMsg();
		keepHorizontalLine(outerPoints);
	}

	/**
	 * ﾒｯｾｰｼﾞの線が水平を保つように点の座標を補正します。
	 */
	private void keepHorizontalLine (Pnt2d[] allPnts) {
		if (allPnts == null || allPnts.length == 0) {
			return;
		}
		// When the message has two control points, only a four-point array is levelled.
		if (this.points.length == 2 && allPnts.length != 4) {
			return;
		}
		double defaultBranchMessageWidth = getBranchMessageDefaultWidth();
		// For three or five points, bend point 1 sits 20 units from point 0, toward point 2, at
		// point 2's height. For example, (100,50) and (300,80) put point 1 at (120,80).
		if (allPnts.length != 2 && allPnts.length != 4) {
			if (allPnts.length == 3) {
				allPnts[1].x = ((allPnts[0].x <= allPnts[2].x) ? allPnts[0].x
						+ defaultBranchMessageWidth
						: allPnts[0].x - defaultBranchMessageWidth);
				allPnts[1].y = allPnts[2].y;
			} else if (allPnts.length == 5) {
				allPnts[1].x = ((allPnts[0].x <= allPnts[2].x) ? allPnts[0].x
						+ defaultBranchMessageWidth
						: allPnts[0].x - defaultBranchMessageWidth);
				allPnts[1].y = allPnts[2].y;
				// With five points, the last point is also set to point 3's height.
				allPnts[4].y = allPnts[3].y;
			}
		} else {
			// For two or four points, point 0 takes point 1's y. For example, (10,40) and (200,42)
			// make the first point (10,42); with four points, point 3 also takes point 2's y.
			allPnts[0].y = allPnts[1].y;
			if (allPnts.length == 4) {
				allPnts[3].y = allPnts[2].y;
			}
		}
	}

	/**
	 * 分岐ﾒｯｾｰｼﾞかどうかを判断します。
	 */
	public boolean isBranchMessage () {
		// The count of control points alone decides this: one or three points mean a branch
		// message.
		if (getPoints().length == 1 || getPoints().length == 3) {
			return true;
		}
		return false;
	}

	/**
	 * 逆向きのﾒｯｾｰｼﾞかどうかを判断します。
	 */
	public boolean isReserveMessage () {
		// 最初の点と最後の点で判断します。
		Pnt2d[] allPoints = getAllPoints();
		int allpntsLength = allPoints.length;
		// Only the x of the first and last points matters, and equal x counts as reversed.
		if (allPoints[0].x < allPoints[allpntsLength - 1].x) {
			return false;
		}
        return true;
	}

	/**
	 * ReturnMessageかどうかを判断します。
	 */
	public boolean isReturnMsgPresentation () {
		// Like every is...MsgPresentation predicate here, this casts the model to UMessage and
		// returns false when there is no model.
		UMessage m = (UMessage) getModel();
		if (m != null && m.isReturnMsg()) {
			return true;
		}
		return false;
	}

	/**
	 * CreateMessageかどうかを判断します。
	 */
	public boolean isCreateMsgPresentation () {
		UMessage m = (UMessage) getModel();
		if (m != null && m.isCreateMsg()) {
			return true;
		}
		return false;
	}

	/**
	 * DestroyMessageかどうかを判断します。
	 */
	public boolean isDestroyMsgPresentation () {
		UMessage m = (UMessage) getModel();
		if (m != null && m.isDestroyMsg()) {
			return true;
		}
		return false;
	}

	/**
	 * SelfMessageかどうかを判断します。
	 *
	 * @return Selfﾒｯｾｰｼﾞ true Selfﾒｯｾｰｼﾞではない false
	 */
	public boolean isSelfMsgPresentation () {
		UMessage m = (UMessage) getModel();
		if (m != null && m.isSelfMsg()) {
			return true;
		}
		return false;
	}

	/**
	 * LostMessageかどうかを判断します。
	 */
	public boolean isLostMsgPresentation () {
		UMessage m = (UMessage) getModel();
		if (m != null && m.isLostMessage()) {
			return true;
		}
		return false;
	}

	/**
	 * FoundMessageかどうかを判断します。
	 */
	public boolean isFoundMsgPresentation () {
		UMessage m = (UMessage) getModel();
		if (m != null && m.isFoundMessage()) {
			return true;
		}
		return false;
	}

	/**
	 * パラメータ表示の設定を行います。
	 *
	 * @param p パラメータ表示 表示する true 表示しない false
	 */
	public void setParameterVisibility (boolean p) {
		// Only a real change marks the object changed and re-renders the label. Setting the same
		// value does nothing.
		if (this.parameterVisibility != p) {
			setChanged();
			this.parameterVisibility = p;
			updateNamePresentation();
		}
	}

	/**
	 * パラメータﾀｲﾌﾟ表示の設定を行います。
	 *
	 * @param p パラメータﾀｲﾌﾟ表示 表示する true 表示しない false
	 */
	public void setParameterTypeVisibility (boolean p) {
		if (this.parameterTypeVisibility != p) {
			setChanged();
			this.parameterTypeVisibility = p;
			updateNamePresentation();
		}
	}

	/**
	 * 戻り値変数の表示設定を行います。
	 *
	 * @param r 戻り値変数表示 表示する true 表示しない false
	 */
	public void setReturnValueVariableVisibility (boolean r) {
		if (this.retValueVisibility != r) {
			setChanged();
			this.retValueVisibility = r;
			updateNamePresentation();
		}
	}

	/**
	 * 戻り値表示の表示設定を行います。
	 *
	 * @param r 戻り値表示 表示する true 表示しない false
	 */
	public void setReturnValueVisibility (boolean r) {
		if (this.returnValueVisibility != r) {
			setChanged();
			this.returnValueVisibility = r;
			updateNamePresentation();
		}
	}


	/**
	 * パラメータ表示の設定を取得します。
	 *
	 */
	public boolean getParameterVisibility () {
		return parameterVisibility;
	}

	/**
	 * パラメータﾀｲﾌﾟ表示の設定を取得します。
	 *
	 */
	public boolean getParameterTypeVisibility () {
		return parameterTypeVisibility;
	}

	/**
	 * 戻り値変数表示の表示設定を取得します。
	 *
	 */
	public boolean getReturnValueVariableVisibility () {
	    return retValueVisibility;
	}

	/**
	 * 戻り値表示の表示設定を取得します。
	 *
	 */
	public boolean getReturnValueVisibility () {
		return returnValueVisibility;
	}

	/**
	 * 全ての分岐ﾒｯｾｰｼﾞの始点をこのﾒｯｾｰｼﾞの始点に合わせます。
	 */
	public void changeAllBranchSourceEnd () {
		setChanged();
		// This message's source end position is copied to each child, so every branch starts from
		// the same spot.
		double sourceEndX = getSourceEndX();
		double sourceEndY = getSourceEndY();
		List modifiedMessage = this.getAllBrachMessage();
		for (Iterator it = modifiedMessage.iterator(); it.hasNext();) {
			IMessagePresentation brachMessage = (IMessagePresentation) it
					.next();
			brachMessage.setSourceEnd(sourceEndX, sourceEndY);
			if (brachMessage.isSelfMsgPresentation()) {
			}
		}
	}

	/**
	 * ﾌﾟﾚｾﾞﾝﾃｰｼｮﾝの始点のY座標を変えます。
	 */
	public void changeSourceEnd (double newEndPointY) {
		setChanged();
		if (isBranchMessage()) {
			IActivationPresentation sap = (IActivationPresentation) getSourcePresentation();
			// Only branch messages move. For example, a source y of 150, a newEndPointY of 10, an
			// activation top of 100 and a height of 200 give a relative y of (150+10-100)/200 =
			// 0.3.
			double sourceEndY = (getSourceEndPnt().y + newEndPointY - sap
					.getLocation().y)
					/ sap.getHeight();
			setSourceEnd(getSourceEndX(), sourceEndY);
		}
	}



	/**
	 * Rectangularのﾒｯｾｰｼﾞの更新を行ないます。
	 *
	 * @see IMessagePresentation#updatePointsForRightAngle()
	 */
	public void updatePointsForRightAngle () {
	}

	/**
	 * ﾒｯｾｰｼﾞが更新後Apの長さを変化させなければならないなら、true を返します。
	 */
	public boolean needMoveSourceAp () {
		// True only for a non-return, non-branch message that meets three conditions. First, it is
		// the activation's only outgoing message, or all the others are its branches; for example,
		// with 3 outgoing messages of which 2 are its branches, 2 equals 3-1. Second, the
		// activation has no incoming message or its first incoming message is a return.
		IActivationPresentation sAp = (IActivationPresentation) getSourcePresentation();
		List allIncomeMsgs = sAp.getAllIncomeMessages();
		List allOutMsgs = sAp.getAllOutMessages();
		return !isReturnMsgPresentation()
				&& !isBranchMessage()
				&& (allOutMsgs.size() == 1 || getAllBrachMessage().size() == allOutMsgs
						.size() - 1)
				&& (allIncomeMsgs.isEmpty() || ((IMessagePresentation) allIncomeMsgs
						.get(0)).isReturnMsgPresentation());
	}

	/**
	 * 指定のﾒｯｾｰｼﾞ群と一緒に更新する場合に、始点のApの長さを変化させなければならないなら、
	 * true を返します。
	 *
	 * @param selfMsgAps ﾒｯｾｰｼﾞのリスト
	 */
	public boolean needMoveSourceAp (List selfMsgAps) {
		IActivationPresentation sAp = (IActivationPresentation) getSourcePresentation();
		List allIncomeMsgs = sAp.getAllIncomeMessages();
		// Unlike the no-argument form, every incoming message must be a return here, not just the
		// first one.
		boolean checkIncomeMsg = !isReturnMsgPresentation()
				&& !isBranchMessage()
				&& (allIncomeMsgs.isEmpty() || sAp.isAllIncomeMsgsReturnMsg());
		List owners = new ArrayList();
		for (int i = 0; i < selfMsgAps.size(); i++) {
			owners.add(((IMessagePresentation) selfMsgAps.get(i))
					.getSourcePresentation());
		}
		IActivationPresentation sap = (IActivationPresentation) getSourcePresentation();
		// These two indices match only when this is the first entry in the list whose source is
		// this activation.
		int selfMsgOwnerSize = selfMsgAps.indexOf(this);
		int owner = owners.indexOf(sap);
		// Branch messages are left out. Every remaining outgoing message of the activation must be
		// in the list.
		List allOutMsgs = new ArrayList();
		for (Iterator it = sap.getAllOutMessages().iterator(); it
				.hasNext();) {
			IMessagePresentation msg = (IMessagePresentation) it.next();
			if (!msg.isBranchMessage()) {
				allOutMsgs.add(msg);
			}
		}
		return checkIncomeMsg && selfMsgOwnerSize == owner
				&& selfMsgAps.containsAll(allOutMsgs);
	}

	/**
	 * ﾒｯｾｰｼﾞが更新後targetApの長さを変化させなければならないなら、true を返します。
	 */
	public boolean needMoveTargetAp (List selfMsgAps) {
		List owners = new ArrayList();
		for (int i = 0; i < selfMsgAps.size(); i++) {
			owners.add(((IMessagePresentation) selfMsgAps.get(i))
					.getSourcePresentation());
		}
		// This looks up the first list entry that shares this message's source activation and
		// returns the opposite of its source decision.
		IMessagePresentation mps = (IMessagePresentation) selfMsgAps
				.get(owners.indexOf((IActivationPresentation) getSourcePresentation()));
		return !mps.needMoveSourceAp(selfMsgAps);
	}

	/**
	 * 始点の相対座標を設定します。
	 */
	public void setSourceEnd (double x, double y) {
		setChanged();
		// x is clamped to [0.01, 0.99], so 0.0 becomes 0.01 and 1.0 becomes 0.99; y is stored as
		// given. updatePoints then recomputes the geometry.
		if (x <= 0.01) {
			this.sourceEndX = 0.01D;
		} else if (x >= 0.99) {
			this.sourceEndX = 0.99D;
		} else {
			this.sourceEndX = x;
		}
		this.sourceEndY = y;
		updatePoints();
	}

	/**
	 * 終点の相対座標を設定します。
	 */
	public void setTargetEnd (double x, double y) {
		setChanged();
		if (x <= 0.01) {
			this.targetEndX = 0.01D;
		} else if (x >= 0.99) {
			this.targetEndX = 0.99D;
		} else {
			this.targetEndX = x;
		}
		this.targetEndY = y;
		updatePoints();
	}

	/**
	 * ﾒｯｾｰｼﾞｵﾌﾞｼﾞｪｸﾄに対するこのﾌﾟﾚｾﾞﾝﾃｰｼｮﾝをプレゼンテーションオブジェクトセットから除去し、他のﾌﾟﾚｾﾞﾝﾃｰｼｮ
	 * ﾝの使用からこのメッセージプレゼンテーションオブジェクトを取り除きます。
	 */
	public void remove () {
	    // 親ﾒｯｾｰｼﾞからこのﾒｯｾｰｼﾞを取り除く
		List allParent = parentMessage;

		// This message is first unlinked from every parent, then its children are re-parented
		// among themselves, and only then does the superclass remove run.
		for (Iterator it = allParent.iterator(); it.hasNext();) {
		    IMessagePresentation parent = (IMessagePresentation) it.next();
			parent.removeBrachMessage(this);
		}
		parentMessage.clear();
		if((branchMessage != null) && !branchMessage.isEmpty())
		    resetRelationOfBranchMsg();
		super.remove();
	}

	/**
	 * 分岐ﾒｯｾｰｼﾞの親子関係のリセットします。 主にﾒｯｾｰｼﾞを削除した際に使います。
	 */
	public void resetRelationOfBranchMsg () {
		List newBrachs = getSortBranchMessage();
		// The branch with the smallest start y becomes the parent of the rest. For children at y
		// 80, 40 and 60, the one at 40 adopts the others. The list must hold at least one branch,
		// which remove checks before calling.
		IMessagePresentation msg0 = (IMessagePresentation) newBrachs.get(0);
		// This also drops this message from each child's parent list before the new links are
		// made.
		removeAllBrachMessage();
		for (int i = 1; i < newBrachs.size(); i++) {
			IMessagePresentation msgn = (IMessagePresentation) newBrachs.get(i);
			msg0.addBrachMessage(msgn);
			msgn.addBrachParentMessage(msg0);
		}
	}

	private void readObject (ObjectInputStream s)
		throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		// After default deserialization, a message that has an action and is neither a return nor
		// a create message gets targetEndY reset to 0.
		if ((getMessage() != null)
			&& (getMessage().getAction() != null)
			&& !isReturnMsgPresentation() && !isCreateMsgPresentation()) {
			this.targetEndY = 0D;
		}
	}

	public String toString () {
		// The result has the form "[Message,<superclass text>]".
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		buf.append("Message");
		buf.append(",");
		buf.append(super.toString());
		buf.append("]");
		return buf.toString();
	}

	public void validate (ModelDocument doc) {
		// The four checks here report through the error helpers and do not stop one another, and
		// the superclass checks run last.
		validateDiagram(doc);
		validateServer(doc);
		validateBrachMessage(doc);
		validateParentMessage(doc);
		super.validate(doc);
	}

	private void validateDiagram (ModelDocument doc) {

		UDiagram udiagram = getDiagram();
		if (udiagram != null) {
			// The diagram must be part of the document and must list this message among its
			// presentations.
			if (!doc.containsEntity((StateEditable) udiagram)) {
				entityErrorMsg(this, "diagram");
			}
			if (!udiagram.getPresentations().contains(this)) {
				inverseErrorMsg(this, "diagram");
			}
		}
	}

	private void validateServer (ModelDocument doc) {
		List uS = getServers();
		// A list of fewer than two servers is reported as a size error. Otherwise, each server
		// must be in the document and list this message as a client.
		if (uS.size() >= 2) {
			for (Iterator it = uS.iterator(); it.hasNext();) {
				UPresentation uP = (UPresentation) it.next();
				if (!doc.containsEntity(uP)) {
					entityErrorMsg(this, "serverPs");
				}
				if (!uP.getClients().contains(this)) {
					inverseErrorMsg(this, "serverPs");
				}
			}
		} else {
			sizeErrorMsg(uS, "servers");
		}
	}

	private void validateBrachMessage (ModelDocument doc) {
		List child = getAllBrachMessage();
		for (Iterator it = child.iterator(); it.hasNext();) {
			IMessagePresentation msg = (IMessagePresentation) it.next();
			// Every child must be in the document and must list this message as a parent. The
			// parent check below mirrors this.
			if (!doc.containsEntity(msg)) {
				entityErrorMsg(this, "brachMessage");
			}
			if (!msg.getAllBrachParentMessage().contains(this)) {
				inverseErrorMsg(this, "brachMessage");
			}
		}
	}

	private void validateParentMessage (ModelDocument doc) {
		List parent = getAllBrachParentMessage();
		for (Iterator it = parent.iterator(); it.hasNext();) {
			IMessagePresentation msg = (IMessagePresentation) it.next();
			if (!doc.containsEntity(msg)) {
				entityErrorMsg(this, "parentMassage");
			}
			if (!msg.getAllBrachMessage().contains(this)) {
				inverseErrorMsg(this, "parentMassage");
			}
		}
	}

	/**
	 * ステレオタイププレゼンテーションを更新します。
	 */
	public void updateStereotypePresentation (int i) {
		// An index outside the stereotype list is ignored without any change.
		if (i < 0 || i >= stereotypePresentations.size()) {
			return;
		}

		setChanged();
		ILabelPresentation stereotypePresentation = (ILabelPresentation) stereotypePresentations
				.get(i);
		stereotypePresentation.setLabel(getStereotypeString(i));
		stereotypePresentation.resize();
		// メッセージのセンター点
		Pnt2d messageCenter = getCurrentStereotypeCenterPnt();
		if (messageCenter != null) {
		    double interval = 0.0;
			double height = stereotypePresentation.getHeight();
			if (model != null && model.getStereotypes() != null) {
				// Each stereotype is lifted by its label height times the number of
				// stereotypes after it. With 3 stereotypes, index 0 sits two steps above the last
				// one, and the last one sits at the centre.
				interval = height * (model.getStereotypes().size() - i - 1);
			}
			// The label is centred horizontally on the anchor point, and the offset is written
			// into the vector that getLocalMovement returns.
			Vec2d movement = stereotypePresentation.getLocalMovement();
			movement.x = messageCenter.x
					- stereotypePresentation.getWidth() / 2.0;
			movement.y = messageCenter.y
					- stereotypePresentation.getHeight() / 2.0 - interval;
		}
	}

	/**
	 * ラベルコンストレイントプレゼンテーションクライアントを追加します。
	 *
	 * @param constraintPs ラベルプレゼンテーション
	 */
	public void addConstraintPresentation (ILabelPresentation constraintPs) {
		super.addConstraintPresentation(constraintPs);
		// A constraint label also becomes a client of the name label, once the name label exists.
		if (namePresentation != null) {
			namePresentation.addClient(constraintPs);
		}
	}

	/**
	 * ラベルコンストレイントプレゼンテーションを指定します。
	 *
	 * @param i インデクス
	 * @param constraintPs ラベルプレゼンテーション
	 */
	public void setConstraintPresentation (int i,
			ILabelPresentation constraintPs) {
		super.setConstraintPresentation(i, constraintPs);
		// Unlike the add form, this expects namePresentation to be set already.
		namePresentation.addClient(constraintPs);
	}

	/**
	 * ラベルステレオタイププレゼンテーションクライアントを追加します。
	 *
	 * @param stereotypePs ラベルプレゼンテーション
	 */
	public void addStereotypePresentation (ILabelPresentation stereotypePs) {
		super.addStereotypePresentation(stereotypePs);
		if (namePresentation != null) {
			namePresentation.addClient(stereotypePs);
		}
	}

	/**
	 * ラベルステレオタイププレゼンテーションを指定します。
	 *
	 * @param i インデクス
	 * @param stereotypePs ラベルプレゼンテーション
	 */
	public void setStereotypePresentation (int i,
			ILabelPresentation stereotypePs) {
		super.setStereotypePresentation(i, stereotypePs);
		namePresentation.addClient(stereotypePs);
	}

	/**
	 * ラベルコンストレイントプレゼンテーションを設定します。
	 *
	 * @param ps プレゼンテーションのリスト
	 */
	public void setConstraintPresentations (List ps) {
		super.setConstraintPresentations(ps);
		for (int i = 0; i < ps.size(); i++) {
			ILabelPresentation elem = (ILabelPresentation) ps.get(i);
			namePresentation.addClient(elem);
		}
	}

	/**
	 * ラベルステレオタイププレゼンテーションを設定します。
	 *
	 * @param ps プレゼンテーションのリスト
	 */
	public void setStereotypePresentations (List ps) {
		super.setStereotypePresentations(ps);
		for (int i = 0; i < ps.size(); i++) {
			ILabelPresentation elem = (ILabelPresentation) ps.get(i);
			namePresentation.addClient(elem);
		}
	}


	/**
	 * 現在のステレオタイプのセンター点を取得します。
	 *
	 * @return ステレオタイプのセンター点
	 */
	private Pnt2d getCurrentStereotypeCenterPnt () {
		Pnt2d messageCenter = getCurrentNameCenterPnt();
		// Without a name centre there is nothing to place stereotypes against.
		if (messageCenter == null) {
			return null;
		}
		if (!getName().equals("")) {
			// 名前表示部分の分だけ上に。
		    messageCenter.y -= 18D;
		}
		return messageCenter;
	}

	/**
	 * ﾒｯｾｰｼﾞの名前のセンター点を取得します。
	 *
	 * @return 相当したセンター点
	 */
	public Pnt2d getCurrentNameCenterPnt () {
	    if(namePresentation == null)
	        return getDefaultNamePnt();
		// The label's top-left corner is its location plus its local movement. For example,
		// location (100,50), movement (10,-5) and width 60 give a centre of (140,54) after the +9.
		double x = namePresentation.getLocation().x
				+ namePresentation.getLocalMovement().x;
		double y = namePresentation.getLocation().y
				+ namePresentation.getLocalMovement().y;
		Pnt2d nameCP = new Pnt2d(x + namePresentation.getWidth() / 2.0, y);
		if(nameCP == null)
		    return null;
		nameCP.y += 9D;

		return nameCP;
	}

	/**
	 * 関係の無くなったコンストレイントプレゼンテーションを削除します。
	 */
	public void removeUnexistedConstraintPresentation () {
		List constraints = model.getConstraints();
		int dif = constraintPresentations.size();
		if (constraints.size() < dif) {
			// Labels are trimmed from the end until the counts match. For example, 5 labels and 3
			// constraints remove indices 4 and then 3, each detached from the name label first.
			for (int i = 0; i < dif - constraints.size(); i++) {
				ILabelPresentation constraintPs = (ILabelPresentation) constraintPresentations
						.get(dif - 1 - i);
				namePresentation.removeClient(constraintPs);
				constraintPresentations.remove(dif - 1 - i);
			}
		}
	}

	/**
	 * 関係の無くなったステレオタイププレゼンテーションを削除します。
	 */
	public void removeUnexistedStereotypePresentation () {
		List s = model.getStereotypes();
		int dif = stereotypePresentations.size();
		if (s.size() < dif) {
			// This uses the same end-first trimming as the constraint case, driven by the model's
			// stereotype count.
			for (int i = 0; i < dif - s.size(); i++) {
				ILabelPresentation stereotypePs = (ILabelPresentation) stereotypePresentations
						.get(dif - 1 - i);
					namePresentation.removeClient(stereotypePs);
					stereotypePresentations.remove(dif - 1 - i);
			}
		}
	}
	/**
	 *
	 * Selfﾒｯｾｰｼﾞ、Branchﾒｯｾｰｼﾞのﾀｰｹﾞｯﾄ位置を設定します。
	 */
	public void resetTargetEnd () {
		// The local is named isReturn, but it is true for a self message that is not a return
		// message.
		boolean isReturn = (getMessage().isSelfMsg() && !getMessage()
				.isReturnMsg());
		if (isReturn) {
			// Ends are pushed to opposite edges, and setSourceEnd and setTargetEnd clamp the
			// passed 0.0 and 1.0 to 0.01 and 0.99. The non-self branch below uses the mirrored
			// comparison.
			if (getSourceEndPnt().x < getTargetEndPnt().x) {
				setTargetEnd(1.0, getTargetEndY());
				setSourceEnd(0.0, getSourceEndY());
			} else {
				setTargetEnd(0.0, getTargetEndY());
				setSourceEnd(1.0, getSourceEndY());
			}
		} else {
			if (getSourceEndPnt().x > getTargetEndPnt().x) {
				setTargetEnd(1.0, getTargetEndY());
				setSourceEnd(0.0, getSourceEndY());
			} else {
				setTargetEnd(0.0, getTargetEndY());
				setSourceEnd(1.0, getSourceEndY());
			}
		}
	}

	/**
	 * 判定に必要な始点終点アウトの座標を渡します。
	 */
	public Pnt2d[] getPointsForJudge() {
	    Pnt2d[] targetPnts = getOuterPoints();
	    // The outer point count selects the pair. Two points give both ends, three give the last
	    // two, four give the first point twice and five give the second point twice; any other
	    // count gives the first two.
	    switch(targetPnts.length) {
	    	case 2:
	    	    return new Pnt2d[]{targetPnts[0], targetPnts[1]};
	    	case 3:
	    	    return new Pnt2d[]{targetPnts[1], targetPnts[2]};
	    	case 4:
	    		return new Pnt2d[]{targetPnts[0], targetPnts[0]};
	    	case 5:
	    	    return new Pnt2d[]{targetPnts[1], targetPnts[1]};
	    }


	    return new Pnt2d[]{targetPnts[0], targetPnts[1]};
	}
	/**
	 *  関連するインタラクションユースのプレゼンテーションを取得します。
	 */
	public List getRelatedInteractionUse() {
	    List relatedI = new ArrayList();
        ILabelPresentation frame1 = ((IActivationPresentation)
                getSourcePresentation()).getFather();
        ILabelPresentation frame2 = ((IActivationPresentation)
                getTargetPresentation()).getFather();
        // Each end whose father is an interaction use is added, so the list holds zero, one or two
        // frames.
        if(frame1 instanceof IInteractionUsePresentation) {
            relatedI.add(frame1);
        }
        if(frame2 instanceof IInteractionUsePresentation) {
            relatedI.add(frame2);
        }
        return relatedI;
	}

	/**
	 * リターンﾒｯｾｰｼﾞを取得します(複数あった場合は最初に見つかったものを渡す)。<br>
	 * 1.ターゲットのアクティベーションの親がライフラインであるかどうか<br>
	 * 2.アクティベーションのアウトメッセージを探す<br>
	 * 3.アウトメッセージがリターンメッセージかどうか<br>
	 * 4.そしてアクティベータがこのメッセージかどうか<br>
	 *
	 * @return 見つかったリターンメッセージ<br/> 見つからなければnull
	 */
	public IMessagePresentation getReturnMsg () {
	    IMessagePresentation retM = null;
	    if(getTargetPresentation() instanceof IActivationPresentation) {
            IActivationPresentation tactivation =
                (IActivationPresentation) getTargetPresentation();
            if(tactivation.getFather() != null
                && tactivation.getFather() instanceof IClassifierRolePresentation) {
                // Only a target activation whose father is a classifier role is searched. The
                // first outgoing return message whose activator is this message is returned.
                for(int j = 0; j < tactivation.getAllOutMessages().size(); j++) {
                    IMessagePresentation outMessage = (IMessagePresentation)
                        tactivation.getAllOutMessages().get(j);
                    if(outMessage.isReturnMsgPresentation()) {
                        if(outMessage.getMessage().getActivator() == getMessage()) {
                            retM = outMessage;
                            break;
                        }
                    }
                }
            }
        }
	    return retM;
	}
	/**
	 * アクティベータを取得します。
	 */
	public IMessagePresentation getActivatorPs() {
	    UMessage m = getMessage().getActivator();
	    IMessagePresentation mp = null;
	    if(m != null)
            mp = (IMessagePresentation) m.getPresentations().get(0);
	    return mp;
	}

	public boolean isNormalMsgPresentation() {
		UMessage m = (UMessage) getModel();
		if (m != null && m.isNormalMessage()) {
			return true;
		}
		return false;
	}

	/**
	 * Only the "font" style key is supported; every other name returns false.
	 */
	public boolean isSupportedStyleKey(String name) {
	    //style関連で実装しているのはフォントのみ
	    if(name.equals("font"))
	        return true;
	    else
	        return false;
	}
}
