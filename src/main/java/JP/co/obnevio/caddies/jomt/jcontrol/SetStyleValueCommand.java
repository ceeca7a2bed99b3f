/*
 * Base class for commands that write one style key and value onto presentations. setParameter
 * stores the value, or the subclass default when the subclass rejects it. execute takes targets
 * from the field or the active diagram editor, keeps those that support the key and do not already
 * hold the value, and styles each inside one transaction. It calls beforeApply before the commit
 * and afterApply only after a successful commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.ArrowStyleUtil;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.HyperlinkHolder;
import unnamed.MessageView;

/**
 * 指定したスタイルを設定するコマンドの抽象クラス。
 * 
 */
public abstract class SetStyleValueCommand extends BaseCommand {
	/**
	 * 対象プレゼンテーション。
	 * 
	 */
	public HyperlinkHolder[] targets = null;

	/**
	 * Null until setParameter runs, and hasStyleValue then compares targets against null.
	 */
	private String styleValue = null;

	/**
	 * スタイルの有効値を設定する。
	 * 
	 */
	public void setParameter(String value) {
		if (isValidValue(value)) {
			styleValue = value;
		} else {
			styleValue = getDefaultValue();
		}
	}

	/**
	 * スタイルのデフォルト値を返す。
	 * 
	 * @return デフォルト値
	 */
	abstract public String getDefaultValue();

	/**
	 * 指定値が有効かどうかを判別する。
	 * 
	 */
	abstract public boolean isValidValue(String value);

	/**
	 * {@inheritDoc}
	 * 
	 * プレゼンテーションの指定したスタイル情報に対して、
	 * 指定したスタイル値を適用する。
	 */
	public void execute() {
		EntityStore ddm = AppContext.recentHistory.getCurrentProject().doc;
		try {
			// view stays null when targets were assigned beforehand, so beforeApply and afterApply
			// receive null in that case.
			DiagramEditorView view = null;
			if (targets == null) {
				view = AppContext.sessionManager.getActiveDiagramEditor();
				if (view != null) {
					targets = view.getPresentations();
				}
			}
			// The command returns before any transaction when there are no targets or no open
			// editor.
			if (targets == null || targets.length == 0) {
				return;
			}

			List targetList = collectApplicableTargets(targets);

			// When every target is filtered out, no empty transaction is opened.
			if (targetList.isEmpty()) {
				return;
			}

			try {
				ddm.startTransaction();

				for (Iterator i = targetList.iterator(); i.hasNext();) {
					HyperlinkHolder t = (HyperlinkHolder)i.next();
					applyStyle(t, getStyleKey(), styleValue);
				}

				// beforeApply runs inside the transaction, so its changes commit together with the
				// styles.
				beforeApply(view);

				ddm.commitTransaction();

				afterApply(view, targetList);
			} catch (BadTransactionException e) {
				MessageView.reportException(e);
				ddm.rollbackTransaction();
			}
		} catch (Exception e) {
			MessageView.reportException(e);
		}
	}

	/**
	 * Keeps targets in array order. Because targets that already hold the value are dropped,
	 * running again with the same value gives an empty list and no transaction.
	 */
	private List collectApplicableTargets(HyperlinkHolder[] targets) {
		List targetList = new ArrayList();
		final String key = getStyleKey();
		for (int i = 0; i < targets.length; i++) {
			HyperlinkHolder t = targets[i];
			if (!isApplicable(t, key)) {
				continue;
			}

			if (hasStyleValue(t, key, styleValue)) {
				continue;
			}

			targetList.add(t);
		}
		return targetList;
	}

	public boolean isApplicable(HyperlinkHolder target, String key) {
		return target.isSupportedStyleKey(key);
	}

	abstract public boolean hasStyleValue(HyperlinkHolder target, String key,
	        String value);

	public void applyStyle(HyperlinkHolder target, String key, String value) {
		// The default writes through ArrowStyleUtil, and subclasses may override it.
		ArrowStyleUtil.setStyle(target, key, value);
	}

	abstract public String getStyleKey();

	/**
	 * サブクラス用メソッド。
	 */
	public void beforeApply(DiagramEditorView view) {
	}

	/**
	 * サブクラス用メソッド。
	 */
	public void afterApply(DiagramEditorView view, List targetList) {
	}
}
