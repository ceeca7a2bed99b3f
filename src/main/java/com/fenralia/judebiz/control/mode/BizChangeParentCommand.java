/*
 * Moves a model element under a new parent and reports an element's current parent. Business
 * elements are handled specially: their parent is an Organization held through an organization
 * link rather than a namespace, and both organizations' business lists are updated on a move.
 * reparent reads its destination from the inherited parent field, so that field must be set before
 * reparent runs.
 */
package com.fenralia.judebiz.control.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.ChangeParentCommand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleBusiness;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOrganization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Organization;

public class BizChangeParentCommand extends ChangeParentCommand {
    /**
     * For a Business there are three updates: the business points at the new Organization, the old
     * organization removes it, and the new one adds it. simpleUml must then be a SimpleBusiness,
     * and oldParent and parent must both wrap as SimpleOrganization, or a cast throws
     * ClassCastException.
     */
    public void reparent(UModelElement oldParent, UModelElement element, SimpleUml simpleUml) {
        if (element instanceof Business) {
            ((SimpleBusiness) simpleUml).setOrganization((Organization) parent);
            ((SimpleOrganization) SimpleUmlUtil.getSimpleUml(oldParent))
                .removeBusinesses((Business) element);
            ((SimpleOrganization) SimpleUmlUtil.getSimpleUml(parent))
                .addBusinesses((Business) element);
        } else {
            ((SimpleModelElement) simpleUml).setNamespace((UNamespace) parent, element);
        }
    }

    /**
     * Returns the parent that matches how reparent stores it: a diagram's parent comes from its
     * SimpleDiagram wrapper, a business's from its Organization, and anything else from its
     * namespace.
     */
    public UModelElement getParent(UModelElement element) {
        if (element instanceof UDiagram) {
            SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(element);
            if (((SimpleDiagram) simpleUml).getParent() != null) {
                return ((SimpleDiagram) simpleUml).getParent();
            } else {
                // A diagram whose wrapper has no parent yields null.
                return null;
            }
        } else if (element instanceof Business) {
            return ((Business) element).getOrganization();
        } else {
            return element.getNamespace();
        }
    }
}
