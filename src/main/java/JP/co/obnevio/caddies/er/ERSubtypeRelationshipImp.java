package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizationImp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

/**
 * サブタイプリレーションシップの実装クラスです。<br>
 * The generalization's supertype is the parent entity and its subtype the child entity.
 */
public class ERSubtypeRelationshipImp extends UGeneralizationImp implements ERSubtypeRelationship {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * グループ番号
	 */
	private int group = 0;

	/**
	 * 識別子属性
	 */
	private ERAttribute discriminatorAttribute = null;

	/**
	 * 確定かどうか
	 */
	private boolean isConclusive = false;

	/**
	 * サブタイプの外部キー
	 */
	private List subTypeFKs = new ArrayList();

	public ERSubtypeRelationshipImp() {
		super();
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		setChanged();
		this.group = group;
	}

	public ERAttribute getDiscriminatorAttribute() {
		return discriminatorAttribute;
	}

	public void setDiscriminatorAttribute(ERAttribute discriminatorAttribute) {
		setChanged();
		this.discriminatorAttribute = discriminatorAttribute;
	}

	public boolean isConclusive() {
		return isConclusive;
	}

	public void setConclusive(boolean isConclusive) {
		setChanged();
		this.isConclusive = isConclusive;
	}

	public List getSubTypeFKs() {
		return subTypeFKs;
	}

	public void addSubTypeFK(ERAttribute subTypeFK) {
		setChanged();
		subTypeFKs.add(subTypeFK);
	}

	public void removeSubTypeFK(ERAttribute subTypeFK) {
		setChanged();
		subTypeFKs.remove(subTypeFK);
	}

	public void removeAllSubTypeFKs() {
		setChanged();
		subTypeFKs.clear();
	}

	/**
	 * 保存状態を作成します。<br>
	 *
	 * @param states - 保存状態を格納するHashtable
	 */
	public void storeState(Hashtable states) {
		// The keys written here must match those read in restoreState. A null field is not
		// written; e43 records whether a discriminator was set, so that restoreState resets it
		// when it was null. Without e43, restoreState leaves the field unchanged.
		super.storeState(states);
		states.put("g2", new Integer(group));
		if (discriminatorAttribute != null) {
			states.put("e32", discriminatorAttribute);
		}
		states.put("e43", Boolean.valueOf(discriminatorAttribute != null));
		states.put("e33", Boolean.valueOf(isConclusive));
		if (subTypeFKs != null) {
			states.put("e37", ColorParser.copyList(subTypeFKs));
		}
	}

	/**
	 * 状態を復元します。<br>
	 *
	 * @param states - 保存状態を格納するHashtable
	 */
	public void restoreState(Hashtable states) {
		if (states.get("g2") != null) {
			group = ((Integer) states.get("g2")).intValue();
		}
		if (states.get("e32") != null || Boolean.FALSE.equals(states.get("e43"))) {
			discriminatorAttribute = (ERAttribute) states.get("e32");
		}
		if (states.get("e33") != null) {
			isConclusive = ((Boolean) states.get("e33")).booleanValue();
		}
		if (states.get("e37") != null) {
			subTypeFKs = ColorParser.copyList((List) states.get("e37"));
		}
		super.restoreState(states);
	}
}
