/*
 * Base for wrappers that edit one UML element inside an EntityStore. It holds the store and the
 * element, gives default no-op or empty behaviour for naming, model creation, validation and
 * diagrams, and provides removal and change notification that mark elements as modified first. All
 * validation messages go through one static errorWriter shared by every wrapper and are dropped
 * while it is null.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;
import unnamed.ValidationListener;

public abstract class SimpleUml {
    /**
     * Store the element is registered in; remove and removeElementFromEntityStore dereference it,
     * so it must be set before either is called.
     */
    public EntityStore entityStore;
    public UElement element;
    /**
     * Shared by all wrappers; while it is null, every error message method returns without output.
     */
    public static ValidationListener errorWriter = null;

    public SimpleUml() {
    }

    public SimpleUml(EntityStore entityStore) {
        this.entityStore = entityStore;
    }

    /**
     * EntityStoreのセッタ。
     *
     * @param entityStore EntityStore
     */
    public void setEntityStore(EntityStore entityStore) {
        this.entityStore = entityStore;
    }

    /**
     * このエレメントを削除する。
     */
    public void remove() {
        // The element is marked before it changes, its observers are detached so it stops sending
        // updates, and the store removal is skipped when the element is not there.
        EntityStore.markActiveModified(element);
        element.deleteObservers();
        //Entity Storeからの削除
        if (entityStore.containsEntity(element)) {
            entityStore.removeEntity(element);
        }
    }

    /**
     * @param text String
     */
    public void setName(String text) {
    }

    public String getName() {
        return null;
    }

    public void setDefinition(String name) {
    }

    /**
     * UElementを設定する。
     *
     * @param uElement UElement
     */
    public void setElement(UElement uElement) {
        element = uElement;
    }

    public abstract void setParameters(Map map);

    public abstract Map getParameters();

    /**
     * このインスタンスのモデルを生成する。
     *
     * @return UModelElement
     */
    public UModelElement createModel(Hashtable recordMap)
            throws IllegalParameterException {
        return null;
    }

    /**
     * 関係しているモデルにnotifyする。
     *
     * @param uElement UElement
     */
    public void notify(UElement uElement) {
        // Null is skipped; otherwise the element is marked modified and flagged as changed for its
        // observers.
        if (uElement == null) {
            return;
        }
        EntityStore.markActiveModified(uElement);
        uElement.setChanged();
    }

    public void notifyObserverModels() {
    }

    /**
     * インスタンスのリセット。
     */
    public void reset() {
        // Goes through the setters, so subclass overrides of setEntityStore and setElement run as
        // well.
        setEntityStore(null);
        setElement(null);
    }

    public void validReferenceModel() {
    }

    public void changeMergeParent(UElement parentElement) {
        EntityStore.markActiveModified(parentElement);
        EntityStore.markActiveModified(element);
    }

    public void resetMergeRelation(UElement parent, boolean sc, boolean uc) {
        EntityStore.markActiveModified(element);
    }

    public void removeElementFromEntityStore() {
        // Unlike remove, this neither marks the element nor detaches its observers, and it does
        // not check membership first.
        entityStore.removeEntity(element);
    }

    public void validate() {
    }

    public void entityStoreErrorMsg(UElement uElement, String role) {
        // Unlike inverseErrorMsg, noPresentationErrorMsg and invalidReferenceErrorMsg, which call
        // getId on their argument, this one skips a null uElement.
        if (errorWriter == null || uElement == null) return;
        errorWriter.addError(element.getClass() + " : " + element.getId() +
                "  :  " + role + " : " + uElement.getId() + " : " +
                "ERROR : " + role + " doesn't contain in EntityStore.");
    }

    /**
     * The parameter shadows the field, so this.element is the wrapped element and element is the
     * one lacking presentations.
     */
    public void noPresentationErrorMsg(UElement element, String role) {
        if (errorWriter == null) return;
        errorWriter.addError(this.element.getClass() + " : " + this.element.getId() +
                "  :  " + role + " : " + element.getId() + " : " +
                "ERROR : " + role + " doesn't have any presentations.");
    }

    public void inverseErrorMsg(UElement uElement, String role) {
        if (errorWriter == null) return;
        errorWriter.addError(element.getClass() + " : " + element.getId() +
                "  :  " + role + " : " + uElement.getId() + " : " +
                "ERROR : " + role + " doesn't invert " + element);
    }

    public void sizeErrorMsg(List list, String msg) {
        if (errorWriter == null) return;
        StringBuffer buffer = new StringBuffer();
        buffer.append(element.getClass() + " : " + element.getId() + "  :  ");
        buffer.append("SIZE ERROR : " + msg);
        errorWriter.addError(buffer.toString());
    }

    public void nullErrorMsg(UElement uElement, String role) {
        if (errorWriter == null) return;
        errorWriter.addError(element.getClass() + " : " + element.getId() + "  :  " +
                "ERROR : " + uElement + " : " + role + " is null.");
    }

    public void notNullErrorMsg(UPresentation uPresentation, String role) {
        if (errorWriter == null) return;
        errorWriter.addError("ERROR : " + uPresentation + " : " + role + " isn't null.");
    }

    public static void errorMsg(String msg) {
        if (errorWriter == null) return;
        errorWriter.addError("ERROR : " + msg);
    }

    public static void errorMsg(UElement uElement, String msg) {
        if (errorWriter == null) return;
        errorWriter.addError("ERROR : " + uElement + " : " + msg);
    }

    /**
     * @param uElement UElement
     * @param role     String
     */
    public void invalidReferenceErrorMsg(UElement uElement, String role) {
        if (errorWriter == null) return;
        StringBuffer buffer = new StringBuffer();
        buffer.append(element.getClass() + " : " + element.getId() + "  :  ");
        buffer.append(role + " : " + uElement.getId() + " : ");
        buffer.append("ERROR : " + role + " is invalid.");
        errorWriter.addError(buffer.toString());
    }

    public List getDiagrams() {
        return getDiagrams(false);
    }

    public List getDiagrams(boolean diag) {
        // Returns a new empty list on each call, whatever the flag.
        return new ArrayList();
    }
}
