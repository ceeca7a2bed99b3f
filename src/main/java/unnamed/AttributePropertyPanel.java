/*
 * Edits a UML attribute through a form of labeled widgets. initComponents creates each widget
 * once. refreshContent calls ensureInitialized and copies the attribute's current values into the
 * widgets, and buildParameters reads them back into a ModelParameters under short keys, which
 * getElements returns. canEdit parses text typed into the type box into a TypeExpression, and
 * resetType selects the model's own type again; all of these share the widget fields.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UChangeableKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * 属性のプロパティパネル。
 */

public class AttributePropertyPanel extends PropertyPanel {
	/* 属性名称のフィールド */
	public ModelUpdateTextField nameField = null;
	/* 属性型のボックス */
	public ModelComboBox typeBox = null;
	/* 初期値のフィールド */
	public ModelUpdateTextField initialValueField = null;
	/* 可視性のボックス */
	public ModelComboBox visibilityBox = null;
	/* スコープのボックス */
	public ModelComboBox staticBox = null;
	/* 変更可能のボックス */
	public ModelComboBox finalBox = null;
	/* 派生のボックス */
	public ModelComboBox derivedBox = null;
	/* 表明のテキスト */
	public EditorTextArea definitionField = null;
	/* 集約のボックス */
	public ModelComboBox aggregationBox = null;

	/**
	 * Column of labeled rows shared by the add helpers; each helper appends to it, so the call
	 * order in initComponents is the row order.
	 */
	public JPanel panel = new JPanel();

	public ColumnLayout layout = new ColumnLayout();

	/**
	 * クラスの初期化をします。
	 */
	public void initComponents() {
		setAllEnabled(false);
		JPanel tmpPanel = new JPanel(new BorderLayout());
		
		panel.setLayout(layout);

		/* 属性の名称を設定 */
		addNameField();
		/* 属性の型を設定 */
		addTypeBox();
		/* 集約を設定 */
		addAggregationBox();
		/* 初期値を設定 */
		addInitialValueField();
		/* 可視性を設定 */
		addVisibilityBox();
		/* スコープを設定 */
		addStaticBox();
		/* 変更可能を設定 */
		addFinalBox();
		/* 派生を設定 */
		addDerivedBox();

		/* 表明を設定 */
		addLabeledField(panel, layout
				, "projectview.item.definition.label", null);

		tmpPanel.add("North", panel);
		definitionField = createScrollTextArea(tmpPanel);
		
		add(tmpPanel);
		setAllEnabled(true);
	}

    /**
     * 集約を設定します。<BR>
     * 未設定、集約、コンポジションの三種から選択する。
     */
    private void addAggregationBox() {
        aggregationBox = new ModelComboBox();
        // Items are the UAggregationKind constants themselves, so refreshContent can select the
        // model's value directly and buildParameters passes the chosen constant on unchanged.
        aggregationBox.addItem(UAggregationKind.NONE);
        aggregationBox.addItem(UAggregationKind.AGGREGATE);
        aggregationBox.addItem(UAggregationKind.COMPOSITE);
        aggregationBox.setBackground(Color.white);
        addLabeledField(panel, layout
                , "projectview.item.aggregation.label", aggregationBox);
    }
    /**
     * 派生を設定します。<BR>
     * 派生か否か。
     */
    private void addDerivedBox() {
	    derivedBox = new ModelComboBox();
	    derivedBox.addItem(Boolean.TRUE);
	    derivedBox.addItem(Boolean.FALSE);
	    derivedBox.setBackground(Color.white);
	    addLabeledField(panel, layout
	            , "projectview.item.derived.label", derivedBox);
    }

	/**
	 * 変更可能を設定します。<BR>
	 */
	private void addFinalBox() {
		/* 初期化 */
		finalBox = new ModelComboBox();
		// TRUE stands for UChangeableKind.FROZEN and FALSE for NONE, in both refreshContent and
		// buildParameters.
		finalBox.addItem(Boolean.TRUE);
		finalBox.addItem(Boolean.FALSE);
		finalBox.setBackground(Color.white);
		addLabeledField(panel, layout
				, "projectview.item.final.label", finalBox);
	}

	/**
	 * スコープを設定します。<BR>
	 */
	private void addStaticBox() {
		/* 初期化 */
		staticBox = new ModelComboBox();
		// TRUE stands for owner scope CLASSIFIER and FALSE for INSTANCE; buildParameters casts the
		// selection to Boolean and reads it, so it must hold one of these.
		staticBox.addItem(Boolean.TRUE);
		staticBox.addItem(Boolean.FALSE);
		staticBox.setBackground(Color.white);
		addLabeledField(panel, layout
				, "projectview.item.static.label", staticBox);
	}

	/**
	 * 可視性を設定します。<BR>
	 */
	private void addVisibilityBox() {
		/* 初期化 */
		visibilityBox = new ModelComboBox();
		visibilityBox.addItem(UVisibilityKind.PUBLIC);
		visibilityBox.addItem(UVisibilityKind.PROTECTED);
		visibilityBox.addItem(UVisibilityKind.PACKAGE);
		visibilityBox.addItem(UVisibilityKind.PRIVATE);
		visibilityBox.setBackground(Color.white);
		addLabeledField(panel, layout
				, "projectview.item.visibility.label", visibilityBox);
	}

	/**
	 * 初期値を設定します。<BR>
	 */
	private void addInitialValueField() {
		/* 初期化 */
		initialValueField = new ModelUpdateTextField();
		addLabeledField(panel, layout
				, "projectview.item.initial_value.label", initialValueField);
	}

	/**
	 * 型を設定します。<BR>
	 */
	private void addTypeBox() {
		/* 初期化 */
		typeBox = new ModelComboBox();
		// Editable so a type can be typed by name; canEdit later parses that text into a
		// TypeExpression.
		typeBox.setEditable(true);
		fillTypeCombo(typeBox, 0);
		typeBox.setBackground(Color.white);
		typeBox.setEditor(new TypeExpressionComboEditor());
		addLabeledField(panel, layout
				, "projectview.item.type.label", typeBox);
	}

	/**
	 * 名前を設定します。<BR>
	 */
	private void addNameField() {
		/* 初期化 */
		nameField = new ModelUpdateTextField();
		addLabeledField(panel, layout
				, "projectview.item.name.label", nameField);
	}

	/**
	 * 型のフィールドをリセットします。<BR>
	 */
	private void resetTypeBox() {
		// Clearing first drops items left from a previously shown element; resetType then selects
		// the model's current type, if it has one.
		typeBox.removeAllItems();
		fillTypeCombo(typeBox, 0);
		resetType();
		typeBox.doLayout();
	}
    
    /**
     * このタブ名を返します。
     * @return タイトル
     */
    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

	/**
	 * ターゲットエレメントを取得します。<BR>
	 */
	public List getElements() {
		// Returns a one-item list; building the parameters here can also show an error and change
		// the name or type widgets as side effects.
		List elementList = new ArrayList();
        elementList.add(buildParameters());
		return elementList;
	}

	/**
	 * 現在の状態にあわせて、画面を更新します。<BR>
	 */
	public void refreshContent() {
		// Widgets are null until initialized, so this must come first; they stay disabled while
		// being filled.
		ensureInitialized();
		setAllEnabled(false);
		// The cast requires modelElement to be a UAttribute; the SimpleAttribute wrapper supplies
		// the read accessors used below.
		SimpleAttribute attribute
				= new SimpleAttribute(null, (UAttribute) this.modelElement);
		/* 名前を取得 */
		String name = attribute.getName();
		// A null name leaves the field's current text untouched; the same holds for the initial
		// value and visibility below.
		if (name != null) {
			nameField.setText(name);
		}
        /* 属性型 */
        UClassifier type = attribute.getType();
        /* 型パネルを再作成 */
        resetTypeBox();
        if (type != null) {
            // The type is shown together with the attribute's multiplicity, so the selected item
            // is a TypeExpression rather than the bare classifier.
            TypeExpression expr = new TypeExpression(type
                    , ((UAttribute) modelElement).getMultiplicity());
            typeBox.setSelectedItem(expr);
        }

        /* 集約 */
        UAggregationKind aggregation = attribute.getAggregation();
        if ((aggregation != null) && (aggregationBox != null)) {
            aggregationBox.setSelectedItem(aggregation);
        }

		/* 初期値 */
		String initialValue = attribute.getInitialValue();
		if (initialValue != null) {
			initialValueField.setText(initialValue);
		}

		/* 可視性 */
		UVisibilityKind visibility = attribute.getVisibility();
		if (visibility != null) {
			visibilityBox.setSelectedItem(visibility);
		}

		/* 変更可能 */
		UChangeableKind changeable = attribute.getChangeable();
		if (changeable != null) {
			// Only FROZEN shows as TRUE; every other non-null kind shows FALSE, and a null kind
			// leaves the box as it was.
			if (changeable.equals(UChangeableKind.FROZEN)) {
				finalBox.setSelectedItem(Boolean.TRUE);
			} else {
				finalBox.setSelectedItem(Boolean.FALSE);
			}
		}

		
		/* スコープ */
    if(attribute.getOwnerScope().equals(UScopeKind.CLASSIFIER)){
      // getOwnerScope must be non-null here; CLASSIFIER shows TRUE and every other scope FALSE.
      staticBox.setSelectedItem(Boolean.TRUE);
    }else{
      staticBox.setSelectedItem(Boolean.FALSE);
    }

		/* 派生 */
    if(attribute.isDerivedElement()) {
      derivedBox.setSelectedItem(Boolean.TRUE);
    } else {
      derivedBox.setSelectedItem(Boolean.FALSE);
    }

		// 表明
		String definition = attribute.getDefinition();
		if (definition != null) {
			// Line wrap is configured only when a definition exists; a null definition still
			// clears the area, so earlier text does not linger.
			configureLineWrap(definitionField);
			definitionField.setText(definition);
		} else {
			definitionField.setText("");
		}
		setAllEnabled(true);
	}

	/**
	 * パラメータを構築します。<BR>
	 */
	public ModelParameters buildParameters() {
		/* パラメータをしまう変数 */
		ModelParameters parameters = new ModelParameters(modelElement, 1,
				(attributeClass == null) ? (attributeClass = classForName("JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute")) : attributeClass);
		/* 名称の値を取得。 */
		String value = nameField.getText();
		if (value != null) {
			// The name is stored even when empty; the field then shows the model's name again, but
			// n0 keeps the empty string.
			parameters.put("n0", value);
            if (value.equals("")) {
                /* 空の場合は元の名前を再表示する */
                nameField.setText(modelElement.getNameString());
            }
		}

		/* 可視性の値を取得 */
		UVisibilityKind vKind = (UVisibilityKind) visibilityBox
				.getSelectedItem();
		if (vKind != null) {
			parameters.put("v1", vKind);
		}

		/* スコープ */
		UScopeKind scope = null;
		// The cast and booleanValue need a Boolean selection; TRUE gives CLASSIFIER, FALSE gives
		// INSTANCE, and o2 is always set.
		Boolean b = (Boolean) staticBox.getSelectedItem();
		if (b.booleanValue()) {
			scope = UScopeKind.CLASSIFIER;
		} else {
			scope = UScopeKind.INSTANCE;
		}
		parameters.put("o2", scope);

        //集約
        if (aggregationBox != null){
            Object value1 = aggregationBox.getSelectedItem();
            parameters.put("a3", value1);
        }

		/* 変更可能 */
		Boolean bb = (Boolean) finalBox.getSelectedItem();
		UChangeableKind cKind = (bb.equals(Boolean.TRUE)) ?
			UChangeableKind.FROZEN : UChangeableKind.NONE;
		parameters.put("c0", cKind);

    /* 派生 */
    parameters.put("i44",	derivedBox.getSelectedItem());
    
		/* 型の値を取得 */
		Object val = typeBox.getSelectedItem();
		// A String selection means the typed text was never turned into a TypeExpression. With the
		// inherited invalid flag set, the raw text goes under t2 once and the flag is cleared;
		// otherwise t2 is left out and the box returns to the model's type.
		if (val instanceof String) {
			if (invalid) {
				/* 入力された文字列をそのまま渡す */
				parameters.put("t2", val);
				invalid = false;
			} else {
				/* 型フィールドの初期化 */
				resetType();
			}
		} else if (val instanceof TypeExpression) {
            /* 指定されたものがプリミティブかつすでに図に表示されている属性だった場合は、
               それを許可しない */
            if(((TypeExpression) val).getClassifier() instanceof JUPrimitive
               && !modelElement.getPresentations().isEmpty()) {
                // A primitive type is refused for an attribute that already has presentations: an
                // error is shown, and both the box and t2 fall back to the model's type with the
                // newly chosen multiplicity.
                MessageView.showError("uml"
                        , "associationend_forbid_pimitive_type.message");
                TypeExpression beforetypeExpr = new TypeExpression(((UAttribute) modelElement).getType()
          , ((TypeExpression) val).getMultiplicity());
                typeBox.setSelectedItem(beforetypeExpr);
                parameters.put("t2", beforetypeExpr);
            }else{
            parameters.put("t2", val);
          }
		} else {
			// Any other selection, null included, is reported and t2 is left out.
			ErrorReporter.reportImpossibleAction();
		}

		/* 初期値 */
		String strInitailStr
				= initialValueField.getText();
		if (strInitailStr != null) {
			parameters.put("i4", strInitailStr);
		}

		/* 表明を設定 */
		String strDefinitionStr = definitionField.getText();
		if (strDefinitionStr != null) {
			parameters.put("d0", strDefinitionStr);
		}

		return parameters;
	}

	/**
	 * 型フィールドの内容を検査します。<BR>
	 */
	public boolean canEdit() {
		/* 型のフィールド内容を検査 */
		if (!(typeBox.getSelectedItem() instanceof TypeExpression)) {
			// Only reached while the selection is not a TypeExpression; the raw editor text is
			// read, and an empty or null string vetoes the edit with an error.
			String strType = (String) typeBox.getEditor().getItem();
			if (strType == null || strType.equals("")) {
				MessageView.showError("uml"
						, "attribute_requires_type.message");
				return false;
			}
			/* StringからTypeExpressionに変換するパース */
			try {
				// A successful parse replaces the selection, so buildParameters takes its
				// TypeExpression path. A null result keeps the text and still allows the edit,
				// while a UMLSemanticsException shows its message and vetoes it.
				TypeExpression expr = parseTypeExpression(strType);
				if (expr != null) {
					typeBox.setSelectedItem(expr);
				}
			} catch (UMLSemanticsException e) {
				MessageView.showError("uml", e.getMessage());
				return false;
			}
		}
		return true;
	}

	/**
	 * 型フィールドをリセットします。<BR>
	 */
	public void resetType() {
		/* Attributeをキャスト */
		UAttribute attribute = (UAttribute) modelElement;
		/* Typeを取得 */
		UClassifier type = attribute.getType();
		if (type != null) {
            // When a primitive is found under the type's name, it replaces the model classifier,
            // so the box shows the primitive with the attribute's multiplicity.
            UPrimitive primitive = JUPrimitive.getPrimitive(type.getNameString());
			/* Multiplicityを取得 */
			UMultiplicity mul = attribute.getMultiplicity();
            TypeExpression primitiveExpr = null;
            if(primitive == null){
                primitiveExpr = new TypeExpression(type, mul);
            }else{
                primitiveExpr = new TypeExpression(primitive, mul);
            }
			typeBox.setSelectedItem(primitiveExpr);
		}
	}
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can be
     * used inline in buildParameters' conditional expression.
     */
    public static Class classForName(String name){
      try {
        return Class.forName(name);
      } catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    }
    
    /**
     * Static cache of the UAttribute Class, filled on the first buildParameters call and shared by
     * every panel afterwards.
     */
    public static Class attributeClass;
}
