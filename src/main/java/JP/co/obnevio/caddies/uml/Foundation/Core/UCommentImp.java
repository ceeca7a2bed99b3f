/*
 * Holds a note's text and the model elements it annotates, and reports itself to searches as a
 * "Note". Every mutator marks the object changed through setChanged. storeState and restoreState
 * save and reload the body and the annotation list in a Hashtable alongside the superclass state.
 * The comment's parent name and XMI namespace both come from the diagram of its first
 * presentation, and readObject blanks any stored name.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

public class UCommentImp extends UModelElementImp implements UComment {

    public static final long serialVersionUID = -8993269414381549519L;

    public List annotatedElement = new ArrayList(0);
    public String body = ""; //$NON-NLS-1$

    public void addAnnotatedElement(UModelElement element) {
        annotatedElement.add(element);
        setChanged();
    }

    public List getAnnotatedElement() {
        return annotatedElement;
    }

    public void removeAllAnnotatedElements() {
        // An already empty list returns without calling setChanged, so clearing nothing leaves the
        // change flag alone.
        if (!annotatedElement.isEmpty()) {
            annotatedElement.clear();
            setChanged();
        }
    }

    public void removeAnnotatedElement(UModelElement element) {
        if (!annotatedElement.isEmpty()) {
            annotatedElement.remove(element);
            setChanged();
        }
    }

    public void setBody(String String) {
        body = String;
        setChanged();
    }

    public void setEncodeBody(String str) {
        // The incoming text goes through ColorParser.urlDecode before it is stored through
        // setBody.
        setBody(ColorParser.urlDecode(str));
        setChanged();
    }

    public String getBody() {
        return body;
    }

    public void storeState(Hashtable ht) {
        // Null fields are skipped, so restoreState finds no key for them and keeps its current
        // value.
        if (body != null) {
            ht.put("c14", body); //$NON-NLS-1$
        }
        if (annotatedElement != null) {
            ht.put("a18", ColorParser.copyList(annotatedElement)); //$NON-NLS-1$
        }
        super.storeState(ht);
    }

    public void restoreState(Hashtable ht) {
        // Marked changed before any value is read, even when the table holds neither key.
        setChanged();
        String strBody = (String) ht.get("c14"); //$NON-NLS-1$
        if (strBody != null) {
            body = strBody;
        }
        List annotatedelementList = (List) ht.get("a18"); //$NON-NLS-1$
        if (annotatedelementList != null) {
            annotatedElement = ColorParser.copyList(annotatedelementList);
        }
        super.restoreState(ht);
    }

    public String getParentName() {
        String parent = ""; //$NON-NLS-1$
        List presentations = getPresentations();
        // Only the first presentation's diagram is used, and with no presentation or no diagram
        // the result is "". For example, a diagram "Main" whose parent name is "pkg" gives
        // "pkg::Main", and an empty parent name gives just "Main".
        if (presentations != null && presentations.size() > 0) {
            IUPresentation presentation = (IUPresentation) presentations.get(0);
            UDiagram diagram = presentation.getDiagram();
            if (diagram != null) {
                String name = diagram.getNameString();
                String parentStr = diagram.getParentName();
                if (parentStr != null && !parentStr.equals("")) { //$NON-NLS-1$
                    name = parentStr + "::" + name; //$NON-NLS-1$
                }
                parent = name;
            }
        }
        return parent;
    }

    public String toString() {
        return body;
    }

    public String getSearchableTypeString() {
        return "Note"; //$NON-NLS-1$
    }

    public boolean equivalent(UElement element) {
        // Always false, so no element counts as equivalent to a comment.
        return false;
    }

    public Object clone() {
        UCommentImp obj = (UCommentImp) super.clone();
        // The copy gets its own empty list, so it starts with no annotated elements and later
        // edits to either list do not reach the other.
        obj.annotatedElement = new ArrayList();
        return obj;
    }

    public boolean attributesEqual(UElement element) {
        if (super.attributesEqual(element)) {
            // Once the superclass check passes, the argument is cast to UModelElement and
            // UComment, so it must be a comment; visibility and body (compared by
            // IconLoader.objectsEqual) must then both match.
            if (!visibilityEqual((UModelElement) element)) {
                return false;
            }
            UComment comment = (UComment) element;
            return IconLoader.objectsEqual(body, comment.getBody());
        }
        return false;
    }

    public void copyAttributes(UElement element) {
        super.copyAttributes(element);
        UComment comment = (UComment) element;
        body = comment.getBody();
    }

    public List getSurviveTogetherElements(boolean self, List referenceRequired) {
        super.getSurviveTogetherElements(self, referenceRequired);
        List ignoreElements = new ArrayList();
        // When self is set, the first presentation's diagram is handed on as an element to ignore;
        // this reads get(0), so at least one presentation must exist. The filled referenceRequired
        // list is what gets returned.
        if (self) {
            IUPresentation presentation = (IUPresentation) getPresentations()
                    .get(0);
            ignoreElements.add(presentation.getDiagram());
        }
        addSubElementsIntoSurviveTogetherElements(self, referenceRequired,
            ignoreElements);
        return referenceRequired;
    }

    private void readObject(ObjectInputStream ois) throws IOException,
            ClassNotFoundException {
        ois.defaultReadObject();
        // After deserialization any stored name is reset to "", so comments always come back
        // unnamed.
        if (!getNameString().equals("")) { //$NON-NLS-1$
            setNameString(""); //$NON-NLS-1$
        }
    }

    public UElement getXMINamespace() {
        // The namespace is taken from the first presentation's diagram, and with no presentation
        // or no diagram the result is null.
        if (!this.presentation.isEmpty()) {
            IUPresentation presentation = (IUPresentation) this.presentation.get(0);
            UDiagram diagram = presentation.getDiagram();
            if (diagram != null) {
                return diagram.getXMINamespace();
            }
        }
        return null;
    }
}
