package JP.co.obnevio.caddies.jomt.jmodel;

import java.io.Serializable;

/**
 * テンプレートに格納されるテンプレート項目を表すクラス。
 */
public class TemplateItem 
	implements Serializable, Cloneable {
	
	public static final long serialVersionUID = 
		-7420456348591398375L;

	/** テンプレートオプションとして、新たに文字列を入力する、を表す定数。 */
	public static final String NONE = "none";


	// タグ
	public String tag;
	// アイテムのラベル
	public String label;
	// オプション名
	public String option;
	
	public TemplateItem(String tag, String label, String option) {
		super();
		this.tag = tag;
		this.label = label;
		this.option = option;		
	}


	public TemplateItem(TemplateItem item) {
		super();
		// A null source leaves all three fields null.
		if (item != null){
			this.tag = item.tag;
			this.label = item.label;		
			this.option = item.option;		
		}
	}

	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}
	/**
	 * @return Returns the option.
	 */
	public String getOption() {
		return option;
	}
	/**
	 * @return Returns the tag.
	 */
	public String getTag() {
		return tag;
	}
	/**
	 * @param label The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * @param option The option to set.
	 */
	public void setOption(String option) {
		this.option = option;
	}
	/**
	 * @param tag The tag to set.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		try{
			// The fields are Strings and are shared, not copied. The assignments repeat what
			// super.clone() already did.
			TemplateItem result = (TemplateItem) super.clone();
			result.label = this.label;
			result.option = this.option;
			result.tag = this.tag;
			return result;
		}catch(CloneNotSupportedException e){
			// Cannot happen here, because the class implements Cloneable.
			throw new InternalError();
		}
	}
}
