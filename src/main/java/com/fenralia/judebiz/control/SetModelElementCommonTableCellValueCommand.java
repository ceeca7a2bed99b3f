/*
 * Writes a value edited in a property table cell back to a model element. The caller sets the
 * element, the value and the column through the setters before execute runs. execute checks these,
 * picks the element kind and updates one property inside a document transaction. For a UClassifier
 * the column key chooses the property; for Business, Risk and Role the key is passed on as a
 * string property name.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.commontable.CommonTable;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleBusiness;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRisk;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRole;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Risk;
import com.fenralia.judebiz.model.Role;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 業務イベント-プロパティ画面で編集したモデルエンティティの名称を変更するためのコマンドクラス。
 * 
 */
public class SetModelElementCommonTableCellValueCommand extends BaseCommand {

    /**
     * Holds the same document as the local doc in execute and is set at the start of execute.
     */
    private EntityStore document;

    private UModelElement targetElement;

    private Object value;

    private CommonTable.ColumnInfo column;

    /**
     * 業務イベント-プロパティ画面で編集したモデルエンティティの名称を変更します。
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        document = doc;
        try {

            // ----------------------
            // 必要な値が設定されていない場合は例外を出さずに返す。
            if (targetElement == null) {
                return;
            }

            if (value == null) {
                return;
            }

            if (column == null) {
                return;
            }

            // ----------------------
            // 実行可能タイプかチェックする。

            if (!(targetElement instanceof UClassifier)
                    && !(targetElement instanceof Business)
                    && !(targetElement instanceof Risk)
                    && !(targetElement instanceof Role)) {
                // Any other element kind is ignored.
                return;
            }

            // ----------------------
            // 編集処理
            //
            // 操作を実行する前に現在トランザクションを実行しているか確認する。
            // トランザクションを実行している場合は何もせずに返す。
            if (document.isInTransaction()) {
                // Returns when a transaction is already open, so no nested transaction is started.
                return;
            }
            try {
                doc.startTransaction();

                if (targetElement instanceof UClassifier) {

                    SimpleClassifier simpleClassifier = new SimpleClassifier(
                            doc, (UClassifier)targetElement);
                    // The column key picks the property; a key that matches none of the branches
                    // still commits, with nothing changed.
                    String cellName = column.getKey();

                    if (cellName.equals("name")) {
                        simpleClassifier.setName(value.toString());
                    } else if (cellName.equals("visibility")) {
                        simpleClassifier.setVisibility((UVisibilityKind)value);
                    } else if (cellName.equals("parent_name")) {
                        // "parent_name" renames the element's namespace, not the element itself.
                        SimpleUmlUtil.getSimpleUml(targetElement.getNamespace()).setName(
                                value.toString());
                    } else if (cellName.equals("comment")) {
                        simpleClassifier.setDefinition(value.toString());
                    } else if (cellName.equals("static")) {
                        // The "static" column sets the final flag from a Boolean value.
                        simpleClassifier.setFinal(((Boolean)value)
                                .booleanValue());
                    }
                } else if (targetElement instanceof Business) {
                    // Only columns whose value type is "string" are written; the column key
                    // becomes the property name, and the value is stored as text.
                    if (column.getValueType().equals("string")) {
                        ((SimpleBusiness) SimpleUmlUtil.getSimpleUml(targetElement))
                                .setString(column.getKey(), value.toString());
                    }
                } else if (targetElement instanceof Risk) {
                    if (column.getValueType().equals("string")) {
                        ((SimpleRisk) SimpleUmlUtil.getSimpleUml(targetElement))
                                .setString(column.getKey(), value.toString());
                    }
                } else if (targetElement instanceof Role) {
                    if (column.getValueType().equals("string")) {
                        ((SimpleRole) SimpleUmlUtil.getSimpleUml(targetElement))
                                .setString(column.getKey(), value.toString());
                    }
                }

                doc.commitTransaction();
            } catch (BadTransactionException bte) {
                MessageView.reportException(bte);
                doc.rollbackTransaction();
            } catch (ClassCastException cce) {
                // A value of the wrong type fails its cast, is reported and is rolled back here:
                // for example, a non-Boolean for "static" or a non-UVisibilityKind for
                // "visibility".
                MessageView.reportException(cce);
                doc.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * プロパティ画面で選択中のテーブルカラムを設定します。
     * @param column プロパティ画面で選択中のテーブルカラム
     */
    public void setColumn(CommonTable.ColumnInfo column) {
        this.column = column;
    }

    /**
     * 名称を変更するモデルエンティティを設定します。
     * @param element 名称を変更するモデルエンティティ
     */
    public void setTargetElement(UModelElement element) {
        this.targetElement = element;
    }

    /**
     * 変更後の値を設定します。
     * @param value 変更後の値
     */
    public void setValue(Object value) {
        this.value = value;
    }

}
