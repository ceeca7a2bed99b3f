/*
 * Risk table model for action states; it adds nothing to the simple-state risk table model it
 * extends.
 */
package com.fenralia.judebiz.view;

public class ActionStateRiskTableModel extends SimpleStateRiskTableModel {

}
