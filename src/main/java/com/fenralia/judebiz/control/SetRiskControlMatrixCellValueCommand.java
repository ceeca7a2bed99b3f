/*
 * Writes one edited table cell's value into a model element, chosen by the element's type and the
 * column's key. Callers set the target, column and value, then call execute. execute opens a
 * transaction on the current project's document, applies the value through a wrapper for that
 * element type, and commits. A failure rolls the transaction back and is reported through
 * MessageView rather than passed to the caller.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.commontable.CommonTable;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActionState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleObjectFlowState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRisk;

import com.fenralia.judebiz.model.Risk;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PropertyMap;

public class SetRiskControlMatrixCellValueCommand extends BaseCommand {

    /**
     * The element whose cell was edited. Only action states, object flow states and Risk elements
     * are written; for any other type a transaction still opens and commits with no change.
     */
    private PropertyMap target;
    /**
     * The new cell value. State names and string Risk columns take it through toString, so for
     * example the number 42 is stored as the text 42, while boolean and int Risk columns need it
     * to already be a Boolean or Integer.
     */
    private Object value;
    /**
     * Supplies the key that picks the property and, for Risk targets, the value type that picks
     * the setter.
     */
    private CommonTable.ColumnInfo column;
    /**
     * Replaced at the start of every execute, so it never carries over from an earlier call.
     */
    private EntityStore document;

    public void execute() {
        // Looked up on every call, so the command writes to whichever project is current when it
        // runs.
        document = AppContext.recentHistory.getCurrentProject().doc;
        try {
            // An unset field makes execute a no-op. This return comes before startTransaction, so
            // no transaction is left open.
            if (target == null || value == null || column == null) {
                return;
            }
            try {
                // Every write up to commitTransaction shares one transaction, so a failure
                // part-way leaves no partial change.
                document.startTransaction();
                if (target instanceof UActionState) {
                    SimpleActionState state =
                        new SimpleActionState(document, (UActionState) target);
                    // For states only the action_name column is stored; any other column writes
                    // nothing, but the transaction still commits.
                    if (column.getKey().equals("action_name")) {
                        state.setName(value.toString());
                    }
                } else if (target instanceof UObjectFlowState) {
                    SimpleObjectFlowState state =
                        new SimpleObjectFlowState(document, (UObjectFlowState) target);
                    // Same rule as for action states: only action_name is written.
                    if (column.getKey().equals("action_name")) {
                        state.setName(value.toString());
                    }
                } else if (target instanceof Risk) {
                    SimpleRisk risk = new SimpleRisk(document, (Risk) target);
                    // The column's value type picks the setter. The value must already have the
                    // matching boxed type, or the cast throws ClassCastException, which rolls the
                    // transaction back and the outer catch reports. A value type other than
                    // "string", "boolean" or "int" writes nothing.
                    String valueType = column.getValueType();
                    if (valueType.equals("string")) {
                        risk.setString(column.getKey(), value.toString());
                    } else if (valueType.equals("boolean")) {
                        risk.setBoolean(column.getKey(), (Boolean) value);
                    } else if (valueType.equals("int")) {
                        risk.setInt(column.getKey(), (Integer) value);
                    }
                }
                document.commitTransaction();
            } catch (BadTransactionException e) {
                // The error is reported first and then the transaction is rolled back; execute
                // returns normally afterwards.
                MessageView.reportException(e);
                document.rollbackTransaction();
            } catch (RuntimeException e) {
                // Rolls back, then rethrows; the rethrown exception is caught by the outer catch,
                // so execute itself does not throw it.
                document.rollbackTransaction();
                throw e;
            } finally {
            }
        } catch (Exception e) {
            // Also catches an exception thrown by rollbackTransaction inside either inner handler.
            MessageView.reportException(e);
        }
    }

    /**
     * All three setters must be called before execute, or execute returns without writing
     * anything.
     */
    public void setColumn(CommonTable.ColumnInfo column) {
        this.column = column;
    }

    public void setTarget(PropertyMap target) {
        this.target = target;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
