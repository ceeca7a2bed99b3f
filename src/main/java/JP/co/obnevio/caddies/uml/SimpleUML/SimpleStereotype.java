/*
 * Wraps a UStereotype and keeps its extended elements and their stereotype lists consistent in
 * both directions. Creation, through createStereotype or createModel from a parameter table,
 * registers the stereotype in the store, places it in the extended element's namespace and links
 * both ends. Several changes end by calling notifyObserverModels on an extended element's wrapper,
 * which is looked up through SimpleUmlUtil. Renaming also runs editSpecialStereotype, which
 * adjusts the first extended element's message or presentations.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UGeometry;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotypeImp;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import unnamed.EntityStore;

public class SimpleStereotype extends SimpleModelElement {

    /**
     * Public, and set only through setElement when it is given a UStereotype.
     */
    public UStereotype stereotype;

    public SimpleStereotype() {
    }

    public SimpleStereotype(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleStereotype(EntityStore entityStore, UStereotype stereotype) {
        super(entityStore);
        setElement(stereotype);
    }

    /**
     * ステレオタイプを作成し、拡張される要素に設定する
     *
     * @param extended
     *            拡張される要素
     */
    public UStereotype createStereotype(UModelElement extended) {
        UStereotype stereotype = new UStereotypeImp();
        entityStore.addEntity(stereotype);
        setElement(stereotype);
        EntityStore.markActiveModified(extended);
        // Uses the extended element's own namespace, so that element must already have a namespace
        // ownership.
        setNamespace(extended.getNamespaceOwnership().getNamespace(), extended);
        stereotype.addExtendedElement(extended);
        extended.addStereotype(stereotype);
        return stereotype;
    }

    public void setElement(UElement uElement) {
        if (uElement instanceof UStereotype) {
            this.stereotype = (UStereotype) uElement;
        }
        super.setElement(uElement);
    }

    /**
     * For each extended element, calls notify. For model elements it also calls
     * notifyObserverModels on their registered wrapper, handing the store to SimpleUmlUtil before
     * each lookup.
     */
    public void notifyObserverModels() {
        List listExtendedElemen = stereotype.getExtendedElements();
        for (int i = 0; i < listExtendedElemen.size(); i++) {
            UElement element = (UElement) listExtendedElemen.get(i);
            notify(element);
            if (element instanceof UModelElement) {
                SimpleUmlUtil.setEntityStore(entityStore);
                SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(element);
                simpleUml.notifyObserverModels();
            }

        }
    }

    /**
     * The element to extend is read from e2 and the name from n0. A missing e2 raises
     * IllegalParameterException before anything is created.
     */
    public UModelElement createModel(Hashtable hashtable) throws IllegalParameterException {
        UModelElement umlModelElement = (UModelElement) hashtable.get("e2");

        if (umlModelElement == null) {
            throw new IllegalParameterException();
        }
        createStereotype(umlModelElement);
        setName((String) hashtable.get("n0"));
        SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(umlModelElement);
        simpleUml.notifyObserverModels();
        return stereotype;
    }

    /**
     * After the base update, only the first extended element's wrapper is notified.
     */
    public void setParameters(Hashtable parameters) {
        super.setParameters(parameters);
        List list = stereotype.getExtendedElements();
        if (list != null && list.size() > 0) {
            UModelElement element = (UModelElement) list.get(0);
            SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(element);
            simpleUml.notifyObserverModels();
        }

    }

    /**
     * notifyObserverModels runs before setIcon is applied to the model.
     */
    public void setIcon(UGeometry icon) {
        EntityStore.markActiveModified(stereotype);
        notifyObserverModels();
        stereotype.setIcon(icon);
    }

    /**
     * Each extended element drops the stereotype through its SimpleModelElement wrapper and is
     * then notified. The array copy keeps the loop independent of removeStereotype changing the
     * extended list. The stereotype's own list is cleared afterwards, then the base removal runs.
     */
    public void remove() {
        EntityStore.markActiveModified(stereotype);

        Object[] targets = stereotype.getExtendedElements().toArray();
        for (int i = 0; i < targets.length; i++) {
            UModelElement uModelElement = (UModelElement) targets[i];
            EntityStore.markActiveModified(uModelElement);

            SimpleModelElement simpleModelElement = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(uModelElement);
            simpleModelElement.removeStereotype(stereotype);

            SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(uModelElement);
            simpleUml.notifyObserverModels();
        }
        stereotype.removeAllExtendedElements();
        super.remove();
    }

    public void validate() {
        validateIcon();
        validateExtendedElement();
        validateRequiredTag();
        validateStereotypeConstraint();
        validateStereotypes();
        super.validate();
    }

    private void validateIcon() {
        UGeometry icon = stereotype.getIcon();
        if (icon == null) {
            nullErrorMsg(stereotype, "icon");
        }
    }

    /**
     * An empty extended list is reported. Each listed element must be in the store and list this
     * stereotype in return.
     */
    private void validateExtendedElement() {
        UModelElement element;
        List elements = stereotype.getExtendedElements();
        if (elements.isEmpty()) {
            sizeErrorMsg(elements, "extendedElements");
        }
        List list;
        for (Iterator iter = elements.iterator(); iter.hasNext();) {
            element = (UModelElement) iter.next();
            if (!entityStore.containsEntity(element)) {
                entityStoreErrorMsg(element, "extendedElement");
            }
            list = element.getStereotypes();
            if (!list.contains(stereotype)) {
                inverseErrorMsg(element, "extendedElement");
            }
        }
    }

    private void validateRequiredTag() {
    }

    private void validateStereotypeConstraint() {
    }

    /**
     * A stereotype that carries stereotypes of its own is reported as an invalid reference.
     */
    private void validateStereotypes() {
        List stereotypes = stereotype.getStereotypes();
        if (stereotypes.size() > 0) {
            invalidReferenceErrorMsg(stereotype, "Stereotype");
        }
    }

    /**
     * The special-stereotype adjustment runs after every rename.
     */
    public void setName(String name) {
        super.setName(name);
        editSpecialStereotype();
    }

    /**
     * Links both ends and marks both modified; unlike createStereotype, it calls no
     * notifyObserverModels.
     */
    public void addExtendedElement(UModelElement element) {
        EntityStore.markActiveModified(element);
        EntityStore.markActiveModified(stereotype);

        stereotype.addExtendedElement(element);
        element.addStereotype(stereotype);
    }

    /**
     * Only the first extended element is considered, and an empty or null list means nothing is
     * done. A UMessage is handed to its SimpleMessage wrapper. Otherwise, any presentation in icon
     * notation whose isValidIcon is false is switched to normal notation.
     */
    public void editSpecialStereotype() {
        if (stereotype.getExtendedElements() == null ||
                stereotype.getExtendedElements().isEmpty()) {
            return;
        }
        UModelElement uModelElement = (UModelElement) stereotype.getExtendedElements().get(0);
        if (uModelElement instanceof UMessage) {
            SimpleMessage simpleMessage = (SimpleMessage) SimpleUmlUtil.getSimpleUml(uModelElement);
            simpleMessage.editSpecialStereotype(stereotype);

        } else {
            List listPresentation = uModelElement.getPresentations();
            for (Iterator iter = listPresentation.iterator(); iter.hasNext();) {
                IJomtPresentation jomtPresentation = (IJomtPresentation) iter.next();
                if (jomtPresentation.getNotationType() == IJomtPresentation.NOTATION_ICON &&
                        !(jomtPresentation.isValidIcon())) {
                    jomtPresentation.setNotationType(IJomtPresentation.NOTATION_NORMAL);
                }
            }

        }
    }
}
