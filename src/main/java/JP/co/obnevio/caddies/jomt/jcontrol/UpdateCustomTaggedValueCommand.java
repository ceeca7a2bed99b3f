/*
 * Reads the custom tagged-value definitions from a properties file in the config directory and
 * synchronises the current project with them in a single transaction. Each definition is stored on
 * the current model as a tagged value "jude.tag.<id>", whose body is CRLF-separated key=value
 * lines for name, target, stereotype, defaultvalue and definition. Tags whose IDs are no longer
 * defined are removed first. Changed definitions are then removed and written again, and each
 * valid definition is applied to the collected elements through IconLoader.applyTagToElements.
 * execute fills targetElements before calling the helpers, which all read it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.CustomProperty;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.ResourceManager;
import unnamed.IconLoader;
import unnamed.ElementUtil;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * カスタムタグ値を更新します。
 */
public class UpdateCustomTaggedValueCommand extends BaseCommand {

	private List targetElements;

	private CustomProperty customProperty;

	public void execute() {

		// 設定ファイルの存在をチェックし、なければ処理を終了する
		String configPath =
			ResourceManager.getConfigDirectory()
				+ File.separator
				+ "jude_customproperty_def.properties";
		// Without the definition file the command reports an error and stops before touching the
		// project.
		if(!new File(configPath).exists()){
			MessageView.showError("app", "tell_user_file_not_exist.message");
			return;
		}

		Project document = AppContext.recentHistory.getCurrentProject();
		if(document == null){
			// With no open project the command returns silently.
			return;
		}
		EntityStore u = document.doc;

		// ターゲットとなる要素を抽出しておく
		targetElements = new ArrayList();
		// Collects every writable model element in the store except the current model itself; the
		// helpers apply tags to these and to no others.
		Iterator itr = u.getRoot().entityIterator();
		while(itr.hasNext()){
			Object entity = itr.next();
			if(entity instanceof UModelElement
				&& !(entity instanceof UModel && entity == ElementUtil.getCurrentModel())
				&& !((UModelElement) entity).isReadOnly()){
				targetElements.add(entity);
			}
		}

		// タグ値定義を読み込む
		customProperty = new CustomProperty();
		String[] ids = customProperty.getTaggedValueIds();

		// 各要素に反映させる
		try{
			// The store is registered with SimpleUmlUtil before the transaction starts, so the
			// SimpleModel and SimpleModelElement wrappers used below work on this document.
			SimpleUmlUtil.setEntityStore(u);
			u.startTransaction();

			// UModelの処理
			UModel root = ElementUtil.getCurrentModel();
			// A snapshot of the model's tagged values is taken once and passed to both steps:
			// stale definitions are removed before the current ones are applied.
			List tvlist = root.getTaggedValue();
			SimpleModel sm = new SimpleModel(u, root);

			// 定義から削除されたタグ値の後処理
			removeStaleTaggedValues(ids, tvlist, sm);

			// 対象を収集しタグ値定義を反映する
			applyTargetTags(ids, tvlist, sm);

			// The commit is reached only when both steps finish. A UMLSemanticsException rolls
			// back silently, while a BadTransactionException is reported and then rolled back.
			u.commitTransaction();

		}catch(UMLSemanticsException ex1){

			u.rollbackTransaction();

		}catch(BadTransactionException ex2){

			MessageView.reportException(ex2);
			u.rollbackTransaction();
		}
	}

	/**
	 * タグ値定義をモデルと各要素に反映します。
	 * 
	 * @param ids タグ値のID
	 * @param tvlist 現在格納されているタグ値のリスト
	 * @param sm 対象となっているUModelのSimpleModel
	 */
	private void applyTargetTags(String[] ids, List tvlist, SimpleModel sm) {

		// 表示用キーリスト
		String invalidKeyList = "";
		// Starting the count at 1 puts a line break after every fifth invalid ID, so the fifth one
		// is followed by ", " and then a newline.
		int invalidKeyCount = 1;

		for(int i = 0; i < ids.length; i++){

			// タグ値定義情報
			String name = customProperty.getTargetName(ids[i]);
			String[] target = customProperty.getTargetClass(ids[i]);
			String[] stereo = customProperty.getTargetStereotype(ids[i]);
			String defaultValue = customProperty.getTargetDefaultValue(ids[i]);
			String def = customProperty.getTargetDefinition(ids[i]);

			// 不正なプロパティ定義は処理しない
			if(target == null
				|| name == null
				|| stereo == null
				|| def == null
				|| defaultValue == null){

				// A definition missing any of the five values is skipped and its ID is listed in
				// the warning shown after the loop.
				invalidKeyList = invalidKeyList + ids[i] + ", ";

				if(invalidKeyCount % 5 == 0){
					invalidKeyList = invalidKeyList + "\n";
				}
				invalidKeyCount++;
				continue;
			}

			// 以前のタグ値定義情報
			UTaggedValue oldValue = sm.getTaggedValue("jude.tag." + ids[i]);
			for(int j = 0; j < tvlist.size(); j++){
				UTaggedValue tv = (UTaggedValue) tvlist.get(j);
				// Only the stored entry whose tag is exactly "jude.tag.<id>" passes this check.
				if(tv.getTag().toString().indexOf("jude.tag.") != 0
					|| !tv.getTag()
						.toString()
						.equals("jude.tag." + ids[i])){
					continue;
				}

				String body = tv.getValue().getBody();
				// The stored definition counts as changed when its name, target, stereotype or
				// default value differs from the file, and the stored target list is non-empty; a
				// different definition text alone does not count. When it is changed, the old tag
				// is taken off the elements and the model entry is dropped.
				String[] props = body.split("\r\n");

				// 次の場合、変更があったものとして扱う
				// 名称、適用対象、ステレオタイプ、デフォルト値の変更
				if(!(name.equals(getPropertyValue(props, "name")[0])
					&& Arrays.equals(target, getPropertyValue(props, "target"))
					&& Arrays.equals(stereo, getPropertyValue(props, "stereotype"))
					&& defaultValue.equals(getPropertyValue(props, "defaultvalue")[0]))
					&& getPropertyValue(props, "target") != null
					&& getPropertyValue(props, "target").length != 0){

					// 旧情報のタグ値を消去
					removeFromTargetElements(getPropertyValue(props, "stereotype"), props);
					sm.removeTaggedValue("jude.tag." + ids[i]);
				}
			}

			// タグ値定義情報のモデルへの反映
			if(target != null && target.length != 0 && name != null && !name.equals("")){
				// The target and stereotype lines are written from the raw property strings, so
				// "target=A,B" is later parsed back by getPropertyValue as {"A","B"}. oldValue was
				// read before any removal, which lets applyToElements compare element values with
				// the previous default.
				sm.setTaggedValue("jude.tag." + ids[i],
					"name="
						+ name
						+ "\r\n"
						+ "target="
						+ customProperty.getString("tag." + ids[i] + ".target")
						+ "\r\n"
						+ "stereotype="
						+ customProperty.getString("tag." + ids[i] + ".stereotype")
						+ "\r\n"
						+ "defaultvalue="
						+ defaultValue
						+ "\r\n"
						+ "definition="
						+ def
						+ "\r\n");

				// タグ値定義情報を各要素に反映
				applyToElements(name, target, stereo, defaultValue, true, oldValue);
			}
		}

		// 不正なキー一覧リストの表示
		if(!invalidKeyList.equals("")){
			// One warning lists all invalid IDs together, after every definition has been
			// processed.
			MessageView.showErrorWithArgs("app",
				"warning_incorrect_keys.message",
				(Object[]) new String[]{ invalidKeyList });
		}
	}

	/**
	 * 定義から削除されたタグ値の削除を行います。
	 * 
	 * @param ids 現在定義されているタグ値のID
	 * @param tvlist 現在格納されているタグ値のリスト
	 * @param sm 対象となっているUModelのSimpleModel
	 */
	private void removeStaleTaggedValues(String[] ids, List tvlist, SimpleModel sm) {

		// Gets the "jude.tag." entries whose IDs are no longer defined.
		List oldtv = filterTaggedValues(ids, tvlist);
		for(int i = 0; i < oldtv.size(); i++){

			UTaggedValue tv = (UTaggedValue) oldtv.get(i);
			String name = tv.getTag().toString();
			String body = tv.getValue().getBody();
			String[] bodyList = body.split("\r\n");

			// This prefix check matters because filterTaggedValues only drops non-prefixed tags
			// inside its per-ID loop. With an empty ID array it returns every tag.
			if(name.indexOf("jude.tag.") == 0){

				// 消去されたタグ値定義からタグ値を削除
				removeFromTargetElements(getPropertyValue(bodyList, "stereotype"), bodyList);
				// Each stale entry is removed from the elements first, using its stored
				// stereotype, target, name and default, and then from the model.
				sm.removeTaggedValue(name);
			}
		}
	}

	/**
	 * @param stereo
	 *            ステレオタイプ
	 * @param props
	 *            タグ値定義
	 */
	private void removeFromTargetElements(String[] stereo, String[] props) {

		// Calls applyTagToElements with a final argument of false, the counterpart of the true
		// used when applying. The props must contain target, name and defaultvalue lines.
		Iterator itr = getTargetElements().iterator();
		while(itr.hasNext()){
			UModelElement me = (UModelElement) itr.next();
			for(int j = 0; j < getPropertyValue(props, "target").length; j++){
				IconLoader.applyTagToElements(
					me,
					getPropertyValue(props, "target")[j],
					stereo,
					getPropertyValue(props, "name")[0],
					getPropertyValue(props, "defaultvalue")[0],
					false);
			}
		}
	}

	/**
	 * 引数のリストから、「jude.tag.」で始まり現在のIDに含まれないタグ付き値を抽出します。
	 * 
	 * @param ids
	 *            現在定義されているタグ値のID。
	 * @param tvlist
	 *            タグ付き値のリスト。
	 * @return フィルタリングの結果を格納したList。
	 */
	private List filterTaggedValues(String[] ids, List tvlist) {

		List oldTvList = new ArrayList();
		oldTvList.addAll(tvlist);
		// Iterates backwards so that remove(i) never shifts an entry that has not been visited
		// yet. An entry is dropped when it matches a current ID or lacks the "jude.tag." prefix.
		for(int i = oldTvList.size() - 1; i >= 0; i--){
			String name = ((UTaggedValue) oldTvList.get(i)).getTag().toString();
			for(int j = 0; j < ids.length; j++){
				if(name.equals("jude.tag." + ids[j]) || name.indexOf("jude.tag.") != 0){
					oldTvList.remove(i);
					break;
				}
			}
		}
		return oldTvList;
	}

	/**
	 * @param defName
	 *            タグの名称
	 * @param target
	 *            適用対象一覧
	 * @param stereotype
	 *            ステレオタイプ
	 * @param defValue
	 *            デフォルト値
	 * @param initialize
	 * @param generalTag
	 *            モデルに格納されていた以前のタグ値定義
	 */
	private void applyToElements(
		String defName,
		String[] target,
		String[] stereotype,
		String defValue,
		boolean initialize,
		UTaggedValue generalTag) {

		// For each element, the previous definition decides whether to reapply. If the old name
		// matches and the element holds a value different from the old default, the element is
		// skipped, which keeps values the user edited. With no previous definition, any element
		// that already has a tag named defName is skipped.
		for(int i = 0; i < targetElements.size(); i++){

			Object entity = targetElements.get(i);

			// タグ処理に必要な要素を取り出す
			SimpleModelElement sue =
				(SimpleModelElement) SimpleUmlUtil.getSimpleUml((UModelElement) entity);

			// モデルに格納された、詳細設定のタグ値定義
			if(generalTag != null){

				// 旧情報
				String[] props = generalTag.getValue().getBody().split("\r\n");

				// 適用するタグ付き値と、元のタグ付き値が一致するかどうかをチェック
				if(getPropertyValue(props, "name")[0].equals(defName)){
					String defaultVal = getPropertyValue(props, "defaultvalue")[0];

					UTaggedValue tv = sue.getTaggedValue(defName);
					if(tv != null && !defaultVal.equals(tv.getValue().getBody())){
						continue;
					}
				}
			}else if(sue.getTaggedValue(defName) != null){
				continue;
			}

			// 適用対象ごとにタグ付き値を格納
			for(int j = 0; j < target.length; j++){
				// Null target entries are skipped; the remaining targets each get one
				// applyTagToElements call.
				if(target[j] == null){
					continue;
				}

				IconLoader.applyTagToElements(
					(UModelElement) entity,
					target[j],
					stereotype,
					defName,
					defValue,
					initialize);
			}
		}
	}

	/**
	 * propsから、nameで指定されたkeyの値を取得します。
	 * 
	 * @param props
	 *            key=valueの配列
	 * @param name
	 *            取得したいkey
	 * @return nameで指定されたkeyの値
	 */
	private String[] getPropertyValue(String[] props, String name) {

		// Each line must contain "=". Keys are matched with endsWith and the first match wins, and
		// null is returned when no key matches. The value is split on commas, so "stereotype=a,b"
		// gives {"a","b"} and "name=" gives {""}.
		for(int i = 0; i < props.length; i++){
			String current = props[i];
			String prop = current.substring(0, current.indexOf("="));
			String[] value =
				current.substring(current.indexOf("=") + 1, current.length()).split(",");
			if(prop.endsWith(name)){
				return value;
			}
		}
		return null;
	}

	/**
	 * @return targetElements を戻します。
	 */
	public List getTargetElements() {
		// Holds the elements collected by the most recent execute, or null before the first run.
		return targetElements;
	}
}
