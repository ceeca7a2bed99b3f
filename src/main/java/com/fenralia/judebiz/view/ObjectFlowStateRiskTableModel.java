/*
 * Risk table model for object flow states; it adds nothing to the simple-state risk table model it
 * extends.
 */
package com.fenralia.judebiz.view;

public class ObjectFlowStateRiskTableModel extends SimpleStateRiskTableModel {

}
