/*
 * Describes one row of a use-case description template: the tag, label and option held by the base
 * item, plus a line height, an editable flag, an initial value and a description. createItem
 * builds a row from the shared property store. It replaces unrecognized options with "none" and
 * rejects editable rows that have no tag. The option constants are localized labels from the
 * resource messages, with the prefixed resource key as fallback, so all option comparisons are
 * made on those strings. getKey gives the short key under which UCDescriptionTemplate stores and
 * removes the row's entries.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.MissingResourceException;

import unnamed.ResourceManager;

/**
 * ユースケース記述のテンプレートアイテム(一つの項目用)
 *
 */
public class UCDescriptionTemplateItem extends TemplateItem {

    /**
     * コンストラクタです。
     * 
     * @param item
     */
    public UCDescriptionTemplateItem(UCDescriptionTemplateItem item) {
        super(item);
        // With a null source the fields keep their defaults: height 0, not editable, and empty
        // initial value and description.
        if (item != null) {
            initialLineHeight = item.getInitialLineHeight();
            editable = item.isEditable();
            initialValue = item.getInitialValue();
            description = item.getDescription();
        }
    }

    /**
     * コンストラクタです。
     * 
     * @param tag
     *            タグ
     * @param label
     *            ラベル
     * @param option
     *            オプション
     * @param initialHeight
     *            内容部分高さ
     * @param editable
     *            編集可能
     * @param value
     *            初期値
     * @param description
     *            説明
     */
    public UCDescriptionTemplateItem(String tag, String label, String option, int initialHeight, boolean editable,
            String value, String description) {
        super(tag, label, option);
        this.initialLineHeight = initialHeight;
        this.editable = editable;
        this.initialValue = value;
        this.description = description;
    }

    public static UCDescriptionTemplateItem createItem(UCDescriptionProperty prop, String parentKey) {
        String optionValue = prop.getOptionValue(parentKey);
        // An option that is none of the predefined labels becomes "none", which isEditable treats
        // as editable.
        if (!isPredefined(optionValue)) {
            optionValue = "none";
        }

        String tagValue = prop.getTagValue(parentKey);

        // editable items need a tag
        if (isEditable(optionValue) && (tagValue == null || tagValue.equals(""))) {
            // A null result makes createTemplate skip this row.
            return null;
        }

        String labelValue = prop.getLabelValue(parentKey);

        // Editability is derived from the option and not read from the store. DEFAULT_INIT_HEIGHT
        // (20) is passed as the fallback line height.
        return new UCDescriptionTemplateItem(

        tagValue, labelValue, optionValue,

        prop.getInitialLineHeightWithDefault(parentKey, DEFAULT_INIT_HEIGHT),

        isEditable(optionValue), prop.getInitialValue(parentKey),

        prop.getDescription(parentKey));
    }

    private static String getUCDescriptionTemplateType(String type) {
        try {
            // On a missing message the prefixed key itself is returned, for example
            // ui.usecase_description_template_dialog.option.actor_name, so each constant still
            // gets a distinct value.
            type = "ui.usecase_description_template_dialog.option." + type;
            return ResourceManager.getProjectViewMessages().getString(type);
        } catch (MissingResourceException ex) {
            return type;
        }

    }

    public int getInitialLineHeight() {
        return initialLineHeight;
    }

    public boolean isEditable() {
        return editable;
    }

    public String getInitialValue() {
        return this.initialValue;
    }

    public Object clone() {
        UCDescriptionTemplateItem temItem = (UCDescriptionTemplateItem) super.clone();
        temItem.editable = editable;
        temItem.initialLineHeight = initialLineHeight;
        temItem.initialValue = initialValue;
        return temItem;
    }

    public static boolean isEditable(String option) {
        // Only these four options are read-only; any other value, including "none" or null, gives
        // true.
        if ((USECASE_NAME_TYPE.equals(option) || ACTOR_TYPE.equals(option) || USECASE_VARIATION.equals(option)) || SUB_USECASE.equals(option)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isPredefined(String option) {
        // Exactly these ten values count as predefined; comparison is by exact string equality
        // with the localized constants.
        if (USECASE_NAME_TYPE.equals(option) ||

        ACTOR_TYPE.equals(option) ||

        USECASE_VARIATION.equals(option) ||

        BASE_SEQ_TYPE.equals(option) ||

        EXCEPTION_SEQ_TYPE.equals(option) ||

        POST_CONDITION_TYPE.equals(option) ||

        PRE_CONDITION_TYPE.equals(option) ||

        "none".equals(option) ||

        USECASE_LEVEL_TYPE.equals(option) ||

        SUB_USECASE.equals(option)) {
            return true;
        }
        return false;
    }

    public String getKey() {
        String result = "";

        // An empty tag gives a fixed key for the four read-only options and an empty string for
        // any other option. Otherwise the text after the last dot is used, so "uc.items.goal"
        // gives "goal", while a tag with no dot or ending in a dot is returned whole.
        if (tag == null || tag.equals("")) {
            if (USECASE_NAME_TYPE.equals(option)) {
                result = "usecase";
            } else if (ACTOR_TYPE.equals(option)) {
                result = "actor";
            } else if (USECASE_VARIATION.equals(option)) {
                result = "variations";
            } else if (SUB_USECASE.equals(option)) {
                result = "subusecase";
            }

        } else {
            int index = tag.lastIndexOf(".");
            if (index != -1 && index + 1 < tag.length()) {
                result = tag.substring(index + 1);
            } else {
                result = tag;
            }
        }
        return result;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInitialLineHeight(int initialLineHeight) {
        this.initialLineHeight = initialLineHeight;
    }

    public void setInitialValue(String initialValue) {
        this.initialValue = initialValue;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public static boolean isUseCaseLevel(String level) {
        // Level names are matched exactly against the sub-keys of the use-case level option entry.
        String UCLevelList[] = getUseCaseLevelOptions();
        for (int i = 0; i < UCLevelList.length; i++) {
            if (UCLevelList[i].equals(level)) {
                return true;
            }
        }
        return false;
    }

    public static String[] getUseCaseLevelOptions() {
        try {
            // A MissingResourceException is ignored and an empty array is returned instead.
            return prop.getSubKeys("uc.description.usecase_level.option");
        } catch (MissingResourceException e) {
        }
        return new String[0];
    }

    private int initialLineHeight;

    private boolean editable;

    private String initialValue = "";

    private String description = "";

    public static final long serialVersionUID = 1514979605764855090L;

    /**
     * These constants are resolved once, when the class loads, so stored option values must match
     * the messages available at that time.
     */
    public static final String USECASE_NAME_TYPE = getUCDescriptionTemplateType("usecase_name");

    public static final String ACTOR_TYPE = getUCDescriptionTemplateType("actor_name");

    public static final String PRE_CONDITION_TYPE = getUCDescriptionTemplateType("pre_condition");

    public static final String POST_CONDITION_TYPE = getUCDescriptionTemplateType("post_Condition");

    public static final String BASE_SEQ_TYPE = getUCDescriptionTemplateType("base_sequence");

    public static final String EXCEPTION_SEQ_TYPE = getUCDescriptionTemplateType("exception_sequence");

    public static final String USECASE_VARIATION = getUCDescriptionTemplateType("usecase_variation_name");

    public static final String SUB_USECASE = getUCDescriptionTemplateType("sub_usecase_name");

    public static final String USECASE_LEVEL_TYPE = getUCDescriptionTemplateType("usecase_level");

    private static final int DEFAULT_INIT_HEIGHT = 20;

    private static UCDescriptionProperty prop = UCDescriptionProperty.getInstance();
}
