/*
 * Wraps a UModel so that model-level edits and queries go through one delegate, on top of the
 * package behaviour it inherits. The create methods register a new UModelImp in the shared
 * entityStore and bind it as the delegate with setElement, so later calls on the same wrapper act
 * on the newest model. The ER checks read tagged values. The instance forms pass the tag to
 * isValidateTaggedValue with the text true, while the static forms only test whether the tag
 * exists. The datatype, domain and schema lookups return null unless this model itself passes the
 * instance ER check.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UModelImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.Collection;
import java.util.Iterator;

import unnamed.EntityStore;

/**
 * UMLのModelのmergeを行うクラス.
 * 
 */
public class SimpleModel extends SimplePackage {

	/**	ER図モデルフラグを表すタグ付き値名 */
	public static final String TAG_ER_MODEL = "jude.er.model";

	/** 委譲する先のUModel. */
	private UModel uModel;

	/**
	 * 生成.
	 * 
	 */
	public SimpleModel() {
		super();
	}

	/**
	 * 生成.
	 * 
	 * @param entityStore
	 *            サブモデルが含まれるrootモデルのEntityStore
	 */
	public SimpleModel(EntityStore entityStore) {
		super(entityStore);
	}

	/**
	 * 生成.
	 * 
	 * @param entityStore
	 *            サブモデルが含まれるrootモデルのEntityStore
	 * @param uModel
	 *            委譲する先のUModel.
	 */
	public SimpleModel(EntityStore entityStore, UModel uModel) {
		super(entityStore);

		setElement(uModel);
	}

	/**
	 * UModelを設定する.
	 * 
	 * @param element
	 *            UModel
	 */
	@Override
	public void setElement(UElement element) {

		// uModel changes only for a UModel. Any other element, null included, leaves the previous
		// delegate in place, yet super.setElement still receives it.
		if (element instanceof UModel) {
			this.uModel = (UModel) element;
		}
		super.setElement(element);
	}

	/**
	 * rootモデルを生成する.
	 * 
	 * @return 生成したrootモデル
	 */
	public UModel createRootModel() {
		UModel uModel = new UModelImp();
		entityStore.addEntity(uModel);
		setElement(uModel);
		// this.uModel is the model just created, because setElement bound it on the line above.
		// Unlike createModel, no namespace is set here.
		return this.uModel;
	}

	/**
	 * 指定したUPackageにモデルを生成する.
	 * 
	 * @param uPackage
	 *            モデルを置くネームスペース
	 * @return 生成したモデル
	 */
	public UModel createModel(UPackage uPackage) {
		UModel uModel = new UModelImp();
		entityStore.addEntity(uModel);
		setElement(uModel);

		// Placement comes after registration and binding, so the namespace link is made for an
		// entity already in entityStore.
		setNamespace(uPackage, uModel);

		return uModel;
	}

	/**
	 * 指定したUModelに名前を指定してモデルを生成する.
	 * 
	 * @param uPackage
	 *            モデルを置くネームスペース
	 * @param mName
	 *            モデルの名前
	 * @return 生成したモデル
	 *  
	 */
	public UModel createModel(UModel uPackage, String mName) {

		// モデルの生成作業
		UModel uModel = createModel(uPackage);
		// setName applies to this wrapper's current delegate, which createModel has just switched
		// to the new model, so the name lands on that model.
		setName(mName);

		return uModel;
	}


	/**
	 * 不整合チェック.
	 * 
	 */
	public void validate() {
		super.validate();

	}

	/*
	 * ER モデル ER Model
	 * ER モデルである場合にtrue
	 */
	public boolean isERModel() {
		UTaggedValue tag = getTaggedValue(TAG_ER_MODEL);
		if (tag == null) {
			return false;
		}
		// A present tag counts only when isValidateTaggedValue accepts it against the text true. A
		// missing tag returns false without that call.
		return isValidateTaggedValue(tag, "true");
	}

	/*
	 * ERデータタイプ定義 ER Datatype model
	 * ER データタイプを含むモデルである場合にtrue
	 */
	public boolean isERDataTypeModel() {
		UTaggedValue tag = getTaggedValue("jude.er.datatype.model");
		if (tag == null) {
			return false;
		}
		return isValidateTaggedValue(tag, "true");
	}

	/*
	 * ERドメイン定義 Domain model
	 * ERドメインを含むモデルである場合にtrue
	 */
	public boolean isERDomainModel() {
		UTaggedValue tag = getTaggedValue("jude.er.domain.model");
		if (tag == null) {
			return false;
		}
		return isValidateTaggedValue(tag, "true");
	}

	/*
	 * ERモデルのタグ付き値を持つモデルである場合にtrue
	 */
	public static boolean isERModel(UModel model) {
		UTaggedValue tag = getTaggedValue(model, TAG_ER_MODEL);
		if (tag == null) {
			return false;
		}
		// The static form tests presence only, so a tag holding any value, false included, still
		// yields true here, unlike the instance method.
		return true;
	}

	/**
	 *
	 * ERデータタイプ定義のタグ付き値を持つモデルである場合にtrueを返す。
	 */
	public static boolean isERDataTypeModel(UModel model) {

		UTaggedValue tag = getTaggedValue(model,
				"jude.er.datatype.model");
		if (tag == null) {
			return false;
		}
		return true;
	}

	/**
	 *
	 * ERドメイン定義のタグ付き値を持つモデルである場合にtrueを返す。
	 */
	public static boolean isERDomainModel(UModel model) {

		UTaggedValue tag = getTaggedValue(model,
				"jude.er.domain.model");
		if (tag == null) {
			return false;
		}
		return true;
	}

	/**
	 * ERデータタイプ定義があるモデルを取得する。
	 * 
	 * @return ERデータタイプ定義をもつモデル
	 */
	public UModel getERDatatype() {
		// ERモデル以外は対象外
		if(!isERModel()){
			return null;
		}
		// メインモデルの直下に出来る
		SimpleModel simpleModel = new SimpleModel();
		Collection allOwnedElements = uModel.getAllOwnedElements();
		for (Iterator elmirate = allOwnedElements.iterator();elmirate.hasNext();) {
			Object elm = elmirate.next();
			if(elm instanceof UModel){
				simpleModel.setElement((UModel)elm);
				if(simpleModel.isERDataTypeModel()){
					// The first owned UModel in iteration order whose datatype tag passes is
					// returned, and any later match is ignored.
					return (UModel)elm;
				}				
			}
		}
		// Reached when no owned element is a qualifying UModel, including when the owned-element
		// collection is empty.
		return null;
	}

	/**
	 * ERドメイン定義があるモデルを取得する。
	 * 
	 * @return ERドメイン定義定義をもつモデル
	 */
	public UModel getERDomain() {
		// ERモデル以外は対象外
		if(!isERModel()){
			return null;
		}
		// メインモデルの直下に出来る
		SimpleModel simpleModel = new SimpleModel();
		Collection allOwnedElements = uModel.getAllOwnedElements();
		for (Iterator elmirate = allOwnedElements.iterator();elmirate.hasNext();) {
			Object elm = elmirate.next();
			if(elm instanceof UModel){
				simpleModel.setElement((UModel)elm);
				if(simpleModel.isERDomainModel()){
					return (UModel)elm;
				}				
			}
		}
		return null;
	}

	/**
	 *
	 * スキーマがあるモデルを取得する。
	 * @return スキーマをもつモデル
	 */
	public UPackage getERSchema() {
		// ERモデル以外は対象外
		if(!isERModel()){
			return null;
		}
		// このモデルの直下にERスキーマモデルが出来る
		SimplePackage spkg  = new SimplePackage();
		Collection allOwnedElements = uModel.getAllOwnedElements();
		for (Iterator elmirate = allOwnedElements.iterator();elmirate.hasNext();) {
			Object elm = elmirate.next();
			if(elm instanceof UPackage){
				spkg.setElement((UPackage)elm);
				if(spkg.isSchema()){
					return (UPackage)elm;
				}
			}
		}
		return null;
	}

	
	/**
	 * styleNameとclass名のマップを追加する
	 * @param styleName style
	 * @param className class
	 */
	public void addStyleMap(String styleName, String className) {
		// The model is marked modified in entityStore before its style-name to class-name map
		// changes.
		EntityStore.markActiveModified(this.uModel);
		this.uModel.addStyleMap(styleName, className);
	}
	
	/**
	 * styleとclass名のマップを削除する
	 */
	public void clearStyleMap () {
		// The clear is likewise preceded by marking the delegate modified.
		EntityStore.markActiveModified(this.uModel);
		this.uModel.clearStyleMap();
	}

}
