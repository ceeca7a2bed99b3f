/*
 * Gives a link that is also an object by inheriting all link state and behavior from ULinkImp.
 * Each object-side operation declared here either does nothing or returns null. Owned instances,
 * owned links, link ends, slots, classifiers and the component instance are therefore neither kept
 * nor reported. Callers of the list getters must expect null.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

/**
 * ULinkObjectのImpクラスです。
 */
public class ULinkObjectImp extends ULinkImp implements ULinkObject {

    public static final long serialVersionUID = 8900225828917999712L;

    public ULinkObjectImp() {
    }

    public List getAllOwnedInstances() {
        return null;
    }

    public void setOwnedInstance(UInstance ownedInstance) {

    }

    public List getAllOwnedLinks() {
        return null;
    }

    public void setOwnedLink(ULink ownedInstance) {

    }

    public void addLinkEnd(ULinkEnd linkEnd) {
    }

    public void removeLinkEnd(ULinkEnd linkEnd) {
    }

    public void removeAllLinkEnds() {
    }

    public List getAllLinkEnds() {
        return null;
    }

    public void addSlot(UAttributeLink slot) {
    }

    public void removeSlot(UAttributeLink slot) {
    }

    public void removeAllSlots() {
    }

    public List getAllSlots() {
        return null;
    }

    public void addOwnedInstance(UInstance instance) {
    }

    public void addOwnedLink(ULink link) {
    }

    public void removeAllOwnedInstances() {
    }

    public void removeAllOwnedLinks() {
    }

    public void removeOwnedInstance(UInstance instance) {
    }

    public void removeOwnedLink(ULink link) {
    }

    public void addClassifier(UClassifier classifier) {
    }

    public List getAllClassifiers() {
        return null;
    }

    public void removeAllClassifier() {
    }

    public void removeClassifier(UClassifier classifier) {
    }

    public UComponentInstance getComponentInstance() {
        return null;
    }

    public void setComponentInstance(UComponentInstance componentInstance) {
    }

    /**
     * Reports the same search type string as a plain link, so a search by type does not tell the
     * two apart.
     */
    public String getSearchableTypeString() {
        return "Link";
    }

}
