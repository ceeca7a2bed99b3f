/*
 * Resolves a style value for a presentation, diagram, model or use case by trying sources in turn:
 * the element's own style map, then diagram defaults (presentations only), then project defaults,
 * then system defaults. The first non-null value wins. The project is found by walking up
 * namespaces to a root UModel. A diagram whose namespace is unset is traced through its state
 * machine's context or its collaboration's represented classifier or operation. When no root model
 * is reached, the current model from ElementUtil is used. It also holds one static system resource
 * through a getter and setter.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import unnamed.ConfigProperties;
import unnamed.ElementUtil;

/**
 * プレゼンテーションに対して扱うスタイルをアクセスするためのクラス.
 * プレゼンテーションはこのクラスでアクセスされることを前提とする.
 * クラスのtypeに適切なプレゼンテーションをセットし、各プレゼンテーション独自の
 * どの属性スタイルに対して IUPresentation のメソッドを実行する. システムデフォルトの
 * 参照先リソースはこのクラスでセットして保持する.
  */
public class StyleSupportAccessor {

	/**
	 * Static, so one resource is shared by every caller; it stays null until setSystemResource is
	 * called.
	 */
	private static ConfigProperties systemResource;

	/**
	 * デフォルトスタイルを得るためのシステムリソースを返す.
	 * @return システムリソース
	 */
	public static ConfigProperties getSystemResource() {
		return systemResource;
	}

	/**
	 * デフォルトスタイルを得るためのシステムリソースを設定する.
	 * @see #getSystemResource()
	 * @param _systemResource システムリソース
	 */
	public static void setSystemResource(final ConfigProperties _systemResource) {
		systemResource = _systemResource;
	}

	/**
	 * プレゼンテーションをもとに属性に対する表現値を Default スタイルも含めて取得する.
	 * 参照順は ユーザイニシャル値再設定スタイル->ダイアグラムDefault設定スタイル->プロジェクトDefault設定スタイル->システム設定スタイル となる.
	 * @param pp プレゼンテーション
	 * @param key 取得したい属性においてプレゼンテーションがもつスタイル名
	 * @return 得られる属性バリュー
	 */
	public static String getValueStringWithAuto(
			final IUPresentation pp, final String key) {
		String ret = null;
		// Each later source is asked only when the previous one returned null, so an empty string
		// counts as found and ends the chain. Example: if the presentation's own map lacks the key
		// but its diagram default has it, that value is returned and neither project nor system is
		// queried.
		ret = pp.getStyleMapFromKey(key);
		if (ret == null) {
			ret = pp.getDefaultStyleFromDiagram(key);
			if (ret == null) {
				// The project is located from the presentation's diagram on every call; a null
				// diagram makes getProject fall back to the current model.
				ret = pp.getDefaultStyleFromProject(
						StyleSupportAccessor.getProject(pp.getDiagram()), key);
				if (ret == null) {
					// If the system lookup also yields null, the method returns null.
					ret = pp.getDefaultStyleFromSystem(key);
				}
			}
		}
		return ret;
	}

	/**
	 * @see #getValueStringWithAuto(IUPresentation, String)
	 * @param d ダイアグラム
	 * @param key 取得したい属性においてプレゼンテーションがもつスタイル名
	 * @return 得られる属性バリュー
	 */
	public static String getValueStringWithAuto(
			final UDiagram d, final String key) {
		String ret = null;
		// The diagram overload has no diagram-default step: its own map, then the project found
		// from the diagram itself, then the system.
		ret = d.getStyleMapFromKey(key);
		if (ret == null) {
			ret = d.getDefaultStyleFromProject(
					StyleSupportAccessor.getProject(d), key);
			if (ret == null) {
				ret = d.getDefaultStyleFromSystem(key);
			}
		}
		return ret;
	}

	/**
	 * @see #getValueStringWithAuto(IUPresentation, String)
	 * @param m プロジェクトモデル
	 * @param key 取得したい属性においてプレゼンテーションがもつスタイル名
	 * @return 得られる属性バリュー
	 */
	public static String getValueStringWithAuto(
			final UModel m, final String key) {
		String ret = null;
		// A model has no project step, only its own map and then the system default.
		ret = m.getStyleMapFromKey(key);
		if (ret == null) {
			ret = m.getDefaultStyleFromSystem(key);
		}
		return ret;
	}


	/**
	 * @see #getValueStringWithAuto(IUPresentation, String)
	 * @param uuc ユースケースオブジェクト
	 * @param key 取得したい属性においてプレゼンテーションがもつスタイル名
	 * @return 得られる属性バリュー
	 */
	public static String getValueStringWithAuto(
			final UUseCase uuc, final String key) {
		String ret = null;
		// The project is found starting from the use case itself rather than from a diagram.
		ret = uuc.getStyleMapFromKey(key);
		if (ret == null) {
			ret = uuc.getDefaultStyleFromProject(
					StyleSupportAccessor.getProject(uuc), key);
			if (ret == null) {
				ret = uuc.getDefaultStyleFromSystem(key);
			}
		}
		return ret;
	}

	// 以下のメソッドは getProject のためのみのヘルパーメソッド

	private static UModelElement getDiagramParent(
			final UDiagram uDiagram) {
		// The namespace is preferred. Only when it is null are interaction and statechart diagrams
		// traced to an owner; any other diagram type yields null, which ends the walk in
		// getProject.
		UModelElement ret = uDiagram.getNamespace();
		if (ret == null) {
			if (uDiagram instanceof UInteractionDiagram) {
				ret = getParent((UInteractionDiagram) uDiagram);
			} else if (uDiagram instanceof UStateChartDiagram) {
				ret = getParent((UStateChartDiagram) uDiagram);
			}
		}
		return ret;
	}

	private static UModelElement getParent(final UStateChartDiagram pd) {
		// A missing state machine gives no parent; otherwise the machine's context is the parent,
		// and it may itself be null.
		if (pd.getStateMachine() == null) {
			return null;
		} else {
			return pd.getStateMachine().getContext();
		}
	}

	private static UModelElement getParent(final UInteractionDiagram pd) {
		if (pd.getCollaboration() == null) {
			return null;
		} else if (pd.getCollaboration().getRepresentedClassifier() != null) {
			return pd.getCollaboration().getRepresentedClassifier();
		} else if (pd.getCollaboration().getRepresentedOperation() != null) {
			return pd.getCollaboration().getRepresentedOperation();
		} else {
			return null;
		}
	}

	/**
	 * ダイアグラムの属するプロジェクトを取得する.
	 * @param element ダイアグラムもしくはそのネームスペースになる要素
	 * @return ダイアグラムの属するプロジェクト
	 */
	public static UModel getProject(UModelElement element) {
		// A UModel only ends the walk when it has no namespace, so nested models keep climbing.
		// Example: a statechart diagram with no namespace, whose context is class C in package P
		// in root model M, is walked diagram to C to P to M, and M is returned.
		while (element != null) {
			if (element instanceof UModel
					&& element.getNamespace() == null) {
				return (UModel)element;
			} else if (element instanceof UDiagram) {
				element = getDiagramParent((UDiagram)element);
			} else {
				element = element.getNamespace();
			}
		}
		// Reached when the start element is null or the chain breaks before a root model.
		return ElementUtil.getCurrentModel();
	}
}
