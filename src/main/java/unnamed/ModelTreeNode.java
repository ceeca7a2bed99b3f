/*
 * Tree node whose text tells references apart by hash code: a presentation reference shows its
 * presentation's hash code if it has one, else its element's, else only its own text; other user
 * objects use their toString, and a missing one shows "null".
 */
package unnamed;

public class ModelTreeNode extends ConflictTreeNode {
    public String toString(){
        String s = "";
        if (userObject == null) {
            s = "null";
        }else if (userObject instanceof PresentationRef) {
            PresentationRef pres = (PresentationRef)userObject;
            if (pres.getPresentation() != null) {
                s = pres.toString() + "(" + pres.getPresentation().hashCode() + ")";
            }else if (pres.getElement() != null) {
                s = pres.toString() + "(" + pres.getElement().hashCode() + ")";
            }else {
                s = pres.toString();
            }
        }else {
            s = userObject.toString();
        }
        return s;
    }

    public ModelTreeNode() {
        super();
    }

    public ModelTreeNode(Object userObject) {
        super(userObject);
    }

    public ModelTreeNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }
}
