/*
 * Edits one ER domain model element through a form of labeled fields: logical name, physical name,
 * data type, length and precision, default value, Not Null and a definition text. initComponents
 * must run first to build the fields. refreshContent then copies the element's values in, and
 * getElements checks the length against the chosen type and packs every field into one
 * ModelParameters. The updating flag is state shared by refreshContent and validate. While the
 * form is being filled, the flag turns off the length checks, so selecting the stored type raises
 * no errors. Each change of type selection re-runs validation through the combo's listener.
 */
package unnamed;

import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JPanel;

/**
 * ERのドメインを表示するパネル
 */
public class AttributeDomainPanel extends PropertyPanel {
	// フィールド
	public ModelUpdateTextField logicNameField = null; // 論理名
	public ModelUpdateTextField physicalNameField = null; // 物理名
	public ModelComboBox typeCombo = null; // タイプ
	public ModelUpdateTextField lengthField = null; // 桁・精度
	public ModelUpdateTextField defaultField = null; // デフォルト
	public ModelUpdateCheckBox notNullCheck = null; // Not Null
	public EditorTextArea definitionArea = null; // 定義
	
	/**
	 * True outside refreshContent. While it is false, validate only applies the rule that clears
	 * and disables the length field for types that take neither length nor precision.
	 */
	private boolean updating = true;
	
	// メインパネル
	public JPanel mainPanel = new JPanel();
	
	// レイアウト
	public ColumnLayout layoutHelper = new ColumnLayout();

    /**
     * コンポーネントの初期化
     */
    public void initComponents() {
    	// 無効化
    	setAllEnabled(false);
    	// 下部
    	JPanel subPanel = new JPanel(new BorderLayout());
    	// レイアウト
    	mainPanel.setLayout(layoutHelper);
    	// 論理名
    	buildLogicNameField();
    	// 物理名
    	buildPhysicalNameField();
    	// タイプ
    	buildTypeField();
    	// 桁・精度
    	buildLengthField();
    	// デフォルト
    	buildDefaultField();
    	// Not Null
    	buildNotNullField();
    	// 定義
    	this.addLabeledField(mainPanel,layoutHelper,"projectview.item.definition.label",null);
    	// BorderLayout's north slot keeps the labeled rows at their preferred height. The
    	// definition area is added to the same subPanel right after, below them.
    	subPanel.add(BorderLayout.NORTH,mainPanel);
		// 定義
		definitionArea = createScrollTextArea(subPanel);
		// -----
		add(subPanel);
		// 有効化
		setAllEnabled(true);
    }

	/**
	 * Not Nullフィールドを作成する。
	 */
	private void buildNotNullField() {
        notNullCheck = new ModelUpdateCheckBox();
        this.addLabeledField(mainPanel, layoutHelper, "projectview.item.er_constraint_notnull.label", notNullCheck);
	}

    /**
	 * デフォルトフィールドを作成する。
	 */
	private void buildDefaultField() {
        defaultField = new ModelUpdateTextField();
        this.addLabeledField(mainPanel, layoutHelper, "projectview.item.er_constraint_default.label", defaultField);
	}

    /**
	 * 桁・精度フィールドを作成する。
	 */
	private void buildLengthField() {
        lengthField = new ModelUpdateTextField();
        // 桁・精度
        lengthField = new ModelUpdateTextField(10);
        // Selecting the whole text on focus lets a typed value replace the old length instead of
        // being inserted into it.
        lengthField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            	lengthField.selectAll();
            }
            public void focusLost(FocusEvent e) {}
        });
        // ラベル名
        this.addLabeledField(mainPanel, layoutHelper, "projectview.item.er_domain_length_and_precision.label", lengthField);
	}

	/**
	 * タイプフィールドを作成する。
	 */
	private void buildTypeField() {
        typeCombo = new ModelComboBox();
        // The list offers only the types from fillOwnedElements, and with setEditable(false) no
        // free-typed type name can be entered.
        typeCombo .setEditable(false);
        fillOwnedElements(typeCombo);
        typeCombo.setBackground(Color.white);
        // Every action event from the combo re-runs validation with showDialog true, including
        // those caused by setSelectedItem in refreshContent. With that flag an invalid length is
        // reset to the type's default without a message.
        typeCombo.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent ae) {
				validateInPanel(AttributeDomainPanel.this, true);
			}
        });
        // ラベル名
        this.addLabeledField(mainPanel, layoutHelper, "projectview.item.er_attribute_type.label", typeCombo);
	}	

	/**
	 * タイプ ・ 桁・精度・プロパティの値を確認する。
	 * @param showDialog
	 * @return 成功した場合true。
	 */
	private boolean validate(boolean showDialog){
	    
		UClassifier erDataType = (UClassifier)typeCombo.getSelectedItem();
		
		// With no type selected every check is skipped and the result is true.
		if(erDataType != null){
	        SimpleClassifier erData =
	            (SimpleClassifier)SimpleUmlUtil.getSimpleUml(erDataType);
	        
	        // Each flag is compared below with ERUtilities.NONE, REQUIRED or OPTIONAL and must be
	        // non-null, since equals is called on it.
	        String erDataTypeLength = erData.getERDataTypeLength();
	        String erDataTypePrcision = erData.getERDataTypePrcision();
	        
	        String length = lengthField.getText();
	        
	              
	        // Enabled again first, so a field locked for an earlier type that took no length
	        // becomes editable when another type is chosen.
	        lengthField.setEnabled(true);
	        
	        // Types taking neither length nor precision get an empty, locked field. This branch
	        // runs even while updating is false, so refreshContent also clears a stored length for
	        // such types.
	        if(erDataTypeLength.equals(ERUtilities.NONE)
	                && erDataTypePrcision.equals(ERUtilities.NONE)){
	            
                lengthField.setText("");
	            lengthField.setEnabled(false);
	        }
	        else if(updating
	                && erDataTypeLength.equals(ERUtilities.REQUIRED)
	                    && erDataTypePrcision.equals(ERUtilities.REQUIRED)){
                
                if(length.equals("")){
                    
                    showError(showDialog,"tell_length_and_precision_must.message");
                    return false;
                }
                
                // Both REQUIRED needs the comma form: "10, 2" passes, while "10" alone gives the
                // invalid-value message.
                if(!isValidLengthAndPrecision(length)){
                	
                	showError(showDialog,"tell_invalid_length_precision.message");
                	return false;
                }
	        }
            else if(updating
            		&& (erDataTypeLength.equals(ERUtilities.REQUIRED)
                    && erDataTypePrcision.equals(ERUtilities.NONE)
                    || erDataTypePrcision.equals(ERUtilities.REQUIRED)
                        && erDataTypeLength.equals(ERUtilities.NONE))){
                
                if(length.equals("")){
                    
                    showError(showDialog,"tell_length_or_precision_must.message");
                    return false;
                }
                
                // When one of the two is REQUIRED and the other NONE, only a plain digit run
                // passes, so "10" is accepted and "10,2" is not.
                if(!isValidLength(length)){
                    
                	showError(showDialog,"tell_invalid_length_precision.message");
                	return false;
                }
            }
	        else if(updating
	        		&& (erDataTypeLength.equals(ERUtilities.REQUIRED)
	                    && erDataTypePrcision.equals(ERUtilities.OPTIONAL)
	                    || erDataTypePrcision.equals(ERUtilities.REQUIRED)
	                        && erDataTypeLength.equals(ERUtilities.OPTIONAL))){
	            
                if(length.equals("")){
                    
                    showError(showDialog,"tell_length_or_precision_must.message");
                    return false;
                }
                // REQUIRED paired with OPTIONAL accepts either form, "10" or "10,2", but not an
                // empty field.
                if(!isValidLength(length) && !isValidLengthAndPrecision(length)){
                    
                    showError(showDialog,"tell_invalid_length_precision.message");
                    return false;
                }
	        }
	        else if(updating
	        		&& (!length.equals("")
	        		&& erDataTypeLength.equals(ERUtilities.OPTIONAL)
	        		&& erDataTypePrcision.equals(ERUtilities.OPTIONAL))){
	            // Both OPTIONAL: an empty field passes the whole chain, while any other text must
	            // be digits or the comma form.
	            if(!isValidLength(length) && !isValidLengthAndPrecision(length)){
                    
                    showError(showDialog,"tell_invalid_length_precision.message");
                    return false;
	            }
	        }
	        else if(updating && !length.equals("") && !isValidLength(length)){
                
                // Every remaining flag combination accepts an empty field and otherwise needs a
                // plain digit run.
                showError(showDialog,"tell_invalid_length_precision.message");
                return false;
	        }
		}
	      return true;
	}
	
	private void showError(boolean showDialog, String key){
	    UClassifier erDataType = (UClassifier)typeCombo.getSelectedItem();
        
        // Without a selected type there is no default to fall back on, so nothing is shown or
        // reset.
        if(erDataType == null){
            return;
        }
        
        SimpleClassifier erData =
            (SimpleClassifier)SimpleUmlUtil.getSimpleUml(erDataType);
        
        // A message is shown only when showDialog is false, as from getElements. With true, as
        // from the combo listener, the reset below happens silently.
        if(!showDialog){
            
            MessageView.showInfo("app",key);
            lengthField.selectAll();
            lengthField.requestFocus();
        }
        
        // In both cases the entered text is replaced by the selected type's default length.
        lengthField.setText(erData.getERDefaultLength());
	}
	
	private boolean isValidLengthAndPrecision(String str){
	    if(str == null || str.equals("")){
	        return false;
	    }
	    // Two digit runs, each possibly empty, separated by a comma and optional whitespace. The
	    // whole string must match, so "12, 3" and "12,3" pass but "12.3" and "12,3,4" do not.
	    return Pattern.matches("[0-9]*,\\s*[0-9]*",str);
	}
	
	private boolean isValidLength(String str){
		if(str == null || str.equals("")){
			return false;
		}
		
		// [0-9]* alone also matches the empty string, so the check above is what makes "" invalid.
		return Pattern.matches("[0-9]*",str);
	}
	
	/**
	 * 論理名フィールドを作成する。
	 */
	private void buildLogicNameField(){
		logicNameField = new ModelUpdateTextField();
		// ラベル名
		this.addLabeledField(mainPanel,layoutHelper,"projectview.item.logic_name.label",logicNameField);
	}
	
	/**
	 * 物理名フィールドを作成する。
	 */
	private void buildPhysicalNameField(){
		physicalNameField = new ModelUpdateTextField(10);
		// ラベル名
		this.addLabeledField(mainPanel,layoutHelper,"projectview.item.er_physical_name.label",physicalNameField);
	}
    
	public List getElements() {
		// The result of validate is not used here. An invalid length has by then been replaced by
		// the type's default, and createModelParameters reads that value.
		validate(false);
        List commands = new ArrayList();
        ModelParameters mp = createModelParameters();
        commands.add(mp);
        return commands;
    }
    
	public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }
    
	/**
	 * パネルの表示内容をモデル要素から更新します。
	 */
	public void refreshContent() {
		// Cleared first so that the setSelectedItem call below, which reaches validate through the
		// combo listener, reports no errors for stored values. It is set back as the last step.
		updating = false;
		ensureInitialized();
		// Fields stay disabled while being filled and are enabled again at the end.
		setAllEnabled(false);
		// Rebuilt before the stored type is selected, so that type can be among the combo's items.
		refreshTypeItems();
		SimpleClassifier simpleClassifier = new SimpleClassifier(null,(UClassifier)modelElement);
		// 論理名
		String logicName = simpleClassifier.getName();
		// A null name leaves whatever text the field held for the previous element.
		if(logicName != null){
			logicNameField.setText(logicName);
		}
		// 物理名
		String physicalName = LanguageAliasUtil.getAlias3(modelElement);
		physicalNameField.setText(physicalName);
		// 桁・精度
		String length = simpleClassifier.getERDomainLengthAndPrecision();
		if(length != null){
			// The length is filled before the type is selected, because that selection runs
			// validate. For a type taking neither length nor precision, validate clears the field
			// again.
			lengthField.setText(length);
		} else {
			lengthField.setText("");
		}
		// タイプ
		UClassifier type = ERUtilities.getERDataType(simpleClassifier.getERDomainType());
		// The stored type name was mapped back to a classifier by ERUtilities.getERDataType just
		// above.
		if(typeCombo != null){
			typeCombo.setSelectedItem(type);
		}
		// デフォルト
		String default_value = simpleClassifier.getERDefaultLength();
		if (default_value != null){
			defaultField.setText(default_value);
		} else {
			defaultField.setText("");
		}
		// Not Null
		boolean notNull = ((UClassifier)modelElement).getConstraint("Not Null")!=null;
		// Not Null is read as the presence of a constraint named "Not Null" on the element.
		notNullCheck.setSelected(notNull);
		
		// 定義
		String definition = simpleClassifier.getDefinition();
		if (definition != null) {
			// Line wrap is configured only when there is definition text to show.
			configureLineWrap(definitionArea);
			definitionArea.setText(definition);
		} else {
			definitionArea.setText("");
		}
		// -----
		setAllEnabled(true);
		updating = true;
	}
	
	/**
	 * 属性型のリストを再構築します。
	 */
	private void refreshTypeItems() {
		// The selection is saved and restored around the rebuild, so a type still present in the
		// new list stays chosen.
		Object backup = typeCombo.getSelectedItem();
		typeCombo.removeAllItems();
		fillOwnedElements(typeCombo);
		typeCombo.setSelectedItem(backup);
		typeCombo.setMinimumSize(new Dimension(20,5));
		typeCombo.doLayout();
	}
	
	/**
	 * ModelParametersの生成
	 */
	public ModelParameters createModelParameters() {
		// ModelParameterの生成
		ModelParameters parameters = new ModelParameters(modelElement,1,((uClassifierClass == null) ? ( uClassifierClass = AttributeDomainPanel.classForName("JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier") ) : uClassifierClass));
		// 論理名
		String name = logicNameField.getText();
		// Each field's value goes under its own key, and the type is added only when one is
		// selected. The Class object passed to the constructor above is looked up once through
		// classForName and kept in the static uClassifierClass.
		if(name != null) parameters.put("n0",name);
		// 物理名
		String physicalName = physicalNameField.getText();
		if(physicalName != null) parameters.put("alias3",physicalName);
		// タイプ
		UClassifier type = (UClassifier)typeCombo.getSelectedItem();
		if (type != null) parameters.put("d22",type);
		//　桁・精度
		String length = lengthField.getText();
		if(length != null) parameters.put("l7",length);
		// デフォルト
		String default_value = defaultField.getText();
		if(default_value != null) parameters.put("d21",default_value);
		// Not Null
		Boolean notNull = notNullCheck.isSelected();
		if(notNull != null) parameters.put("n6",notNull);
		// 定義
		String definition = definitionArea.getText();
		if(definition != null) parameters.put("d0",definition);
		// -----
		return parameters;
	}

    /**
     * 指定されたパネルの値を確認します。
     * @param target AttributeDomainPanel
     * @return boolean
     */
    public static boolean validateInPanel(final AttributeDomainPanel target, boolean showDialog){
        // Shared entry point used by the type combo's listener.
        return target.validate(showDialog);
    }
     
	// UClassifier のクラスのキャッシュ
	public static Class uClassifierClass;
    
	public static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			// A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so callers
			// need no try block.
			throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
