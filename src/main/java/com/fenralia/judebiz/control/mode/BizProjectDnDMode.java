/*
 * Decides whether the project tree accepts a drag-and-drop move, and supplies the command that
 * performs an accepted move. analyzeSelection records which kinds of element are being dragged.
 * canDrop combines those flags with the element under the pointer, so analyzeSelection must run
 * for the current drag before canDrop. Accepted moves go through BizChangeParentCommand, so
 * Business elements are reparented between Organizations. Cases not handled here defer to the base
 * mode.
 */
package com.fenralia.judebiz.control.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.ChangeParentCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.ProjectDnDMode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Organization;
import com.fenralia.judebiz.model.RiskControlMatrix;

import java.awt.Point;
import java.awt.dnd.DropTargetDragEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

import unnamed.ActivityDiagramUtil;

public class BizProjectDnDMode extends ProjectDnDMode {

    /**
     * These flags summarise the current drag and are recomputed on each analyzeSelection call.
     */
    private boolean hasBusiness = false;
    private boolean hasDiagram = false;
    private boolean hasMatrix = false;

    /**
     * Moves use the business-aware reparenting instead of a plain namespace change.
     */
    public ChangeParentCommand createParentCommand() {
        return new BizChangeParentCommand();
    }

    public void analyzeSelection(List list) {
        // Reset first so flags from an earlier drag do not carry into this one.
        hasBusiness = false;
        hasDiagram = false;
        hasMatrix = false;
        // The unchecked cast requires every listed item to be a UModelElement, or iteration throws
        // ClassCastException.
        for (UModelElement element : (List<UModelElement>) list) {
            if (element instanceof UDiagram) {
                // Each diagram overwrites the flag, so it reflects the last diagram listed. For
                // example, a flow chart followed by an ordinary diagram leaves it false.
                hasDiagram = ActivityDiagramUtil.isFlowChart((UDiagram) element);
            } else if (element instanceof Business) {
                hasBusiness = true;
            } else if (element instanceof RiskControlMatrix) {
                hasMatrix = true;
            }
        }
        // The base mode's own analysis still runs after the flags are set.
        super.analyzeSelection(list);
    }

    public boolean canDrop(DropTargetDragEvent te) {
        // The drop is refused while row 0 is selected.
        if (tree.isRowSelected(0)) {
            return false;
        }
        Point point = te.getLocation();
        TreePath path = tree.getPathForLocation(point.x, point.y);
        // A pointer over no row refuses the drop.
        if (path == null) {
            return false;
        }
        UModelElement parent = getElement(path);
        // A location with no model element is treated as the root; whether that is allowed depends
        // on hasNonPackage.
        if (parent == null) {
            if (hasNonPackage(selectedElements)) {
                return false;
            }
            return true;
        }
        // A drop onto one of the dragged elements is refused.
        if (selectedElements.contains(parent)) {
            return false;
        }
        // Business and RiskControlMatrix nodes never accept a drop.
        if (parent instanceof Business) {
            return false;
        } else if (parent instanceof RiskControlMatrix) {
            return false;
        } else if (parent instanceof Organization) {
            // An Organization refuses features, matrices and flow-chart diagrams; anything else
            // goes on to the base check.
            if (containsFeature) {
                return false;
            }
            if (hasMatrix) {
                return false;
            }
            if (hasDiagram) {
                return false;
            }
        } else {
            if (hasDiagram) {
                return false;
            }
            if (hasMatrix) {
                return false;
            }
            // Under any parent other than an Organization, a drag that contains a Business is
            // refused.
            if (hasBusiness) {
                if (parent instanceof Organization) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        // Only drops not refused above reach the base mode's checks.
        return super.canDrop(te);
    }

    /**
     * For a Business or Organization target, returns true as soon as any selected element's parent
     * is missing or differs from the target. It returns false when all of them already sit under
     * the target, and also for an empty selection. For example, two businesses both under one
     * Organization, dropped on that Organization, give false.
     */
    public boolean hasOtherParent(UModelElement parent) {
        Iterator elements = selectedElements.iterator();
        if (parent instanceof Business) {
            while(elements.hasNext()) {
                UModelElement element = (UModelElement) elements.next();
                if (getParentElement(element) != null && getParentElement(element).equals(parent)) {
                    continue;
                }
                return true;
            }
            return false;
        } else if (parent instanceof Organization) {
            while(elements.hasNext()) {
                UModelElement element = (UModelElement) elements.next();
                if (getParentElement(element) != null && getParentElement(element).equals(parent)) {
                    continue;
                }
                return true;
            }
            return false;
        }
        return super.hasOtherParent(parent);
    }
}
