/*
 * Moves a set of model elements under a new parent inside the document's transaction, and undoes
 * the whole move on any failure. execute walks the elements and finds each one's current owner
 * with getCurrentOwner. It skips elements already under the target, then picks a branch by element
 * type. Diagrams change their diagram parent, ER entities change package, and domain classifiers
 * under a domain parent first take on its properties. Other elements get a new namespace, or are
 * lifted to the top level when the target is not a namespace. Callers set elements and parent
 * before execute; setDoc and setUseTransaction are optional.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ElementUtil;

public class ChangeParentCommand extends BaseCommand {
    /**
     * Starts as the current project's document and setDoc replaces it. execute also registers it
     * with SimpleUmlUtil before any wrapper lookup.
     */
    private EntityStore doc;
    public UModelElement parent;
    private UModelElement[] elements;
    /**
     * When false, execute neither starts, commits nor rolls back a transaction, so the caller must
     * own the transaction around it.
     */
    private boolean useTransaction = true;

    public ChangeParentCommand() {
        doc = AppContext.recentHistory.
                getCurrentProject().doc;
    }

    public void setDoc(EntityStore doc) {
        this.doc = doc;
    }

    public void setUseTransaction(boolean useTransaction) {
        this.useTransaction = useTransaction;
    }

    public void setParent(UModelElement parent) {
        this.parent = parent;
    }

    public void setElements(UModelElement[] elements) {
        this.elements = elements;
    }

    public void execute() {
        try {
            if (this.useTransaction) {
                this.doc.startTransaction();
            }
            // Registered before the loop so that each getSimpleUml call below resolves against
            // this document.
            SimpleUmlUtil.setEntityStore(this.doc);

            SimpleUml instance = null;
            UModelElement owner;
            for (int i = 0; i < this.elements.length; i++) {
                UModelElement element = this.elements[i];
                instance = SimpleUmlUtil.getSimpleUml(element);
                owner = getCurrentOwner(element);
                // Null-safe equality check. An element already at the top level with a null
                // target, or already under the target, is left untouched and gets no
                // well-formedness check.
                if (owner == null ? this.parent == null : owner.equals(this.parent)) {
                    continue;
                }
                if (element instanceof UDiagram) {
                    // An ER diagram dropped on an ER model goes to that model's default package
                    // instead. The replacement is written to the parent field, so later elements
                    // in the same run target that package too.
                    if (element instanceof UERDiagram && this.parent instanceof UModel) {
                        SimpleModel m = (SimpleModel) SimpleUmlUtil.getSimpleUml(this.parent);
                        if (m.isERModel()) {
                            this.parent = ElementUtil.findDefaultPackage((UModel) this.parent);
                        }
                    }
                    ((SimpleDiagram) instance).setParent(this.parent);
                } else if (element instanceof EREntity) {
                    // The target must end up a package. After the optional default-package swap,
                    // the parent is cast to UPackage, and any other type fails with
                    // ClassCastException, which the generic handler reports before rolling back.
                    if (this.parent instanceof UModel) {
                        SimpleModel m = (SimpleModel) SimpleUmlUtil.getSimpleUml(this.parent);
                        if (m.isERModel()) {
                            this.parent = ElementUtil.findDefaultPackage((UModel) this.parent);
                        }
                    }
                    ((SimpleEREntity) instance).setNamespace((UPackage) this.parent, element);
                } else if (element instanceof UClassifier && SimpleClassifier.isDomain((UClassifier) element) &&
                           this.parent instanceof UClassifier && SimpleClassifier.isDomain((UClassifier) this.parent)) {
                    // Properties are pushed down the element's whole classifier subtree before its
                    // namespace changes.
                    propagateProperties((UClassifier) element, (UClassifier) this.parent);

                    reparent(owner, element, instance);
                } else if (this.parent instanceof UNamespace) {
                    reparent(owner, element, instance);
                } else {
                    // Lifting a package to the top level needs a name that no other top-level
                    // package has. A clash throws UMLSemanticsException, which shows the error and
                    // rolls back.
                    if (element instanceof UPackage) {
                        checkUniqueNameIn(this.doc, element.getNameString());
                    }
                    ((SimpleModelElement) instance).setNamespace(null, element);
                }
                // Checked per element, so a failure on a later element still rolls back the
                // earlier moves of the same run.
                element.ensureWellFormed();
                if (this.parent != null) {
                    this.parent.ensureWellFormed();
                }
            }
            if (this.useTransaction) {
                this.doc.commitTransaction();
            }
        }
        catch (UMLSemanticsException ex) {
            // Each handler shows its message and rolls back only when this command owns the
            // transaction.
            MessageView.showError("uml", ex.getMessage());
            if (this.useTransaction) {
                this.doc.rollbackTransaction();
            }
        }
        catch (BadTransactionException ex) {
            MessageView.reportException(ex);
            if (this.useTransaction) {
                this.doc.rollbackTransaction();
            }
        }
        catch (ERException ex) {
            MessageView.showError("er", ex.getMessage());
            if (this.useTransaction) {
                this.doc.rollbackTransaction();
            }
        }
        catch (Exception ex) {
            MessageView.reportException(ex);
            if (this.useTransaction) {
                this.doc.rollbackTransaction();
            }
        }
    }

    /**
     * 新たな親単語に合わせて単語の属性情報を変更します。
     * このメソッドは再帰的に呼び出されます。
     * @param u 現在の単語
     * @param d 変更後の親単語
     */
    private void propagateProperties(UClassifier u, UClassifier d) {
        // Each owned classifier is given the properties of its own owner u, not of d, so values
        // flow down the tree one level at a time. The owned-element list is fetched again on every
        // loop step.
        ERUtilities.changeToParentProperties(u, d);
        for (int i = 0; i < u.getAllOwnedElements().size(); i++) {
            if (u.getAllOwnedElements().get(i) instanceof UClassifier) {
                propagateProperties((UClassifier) u.getAllOwnedElements().get(i), u);
            }
        }
    }

    /**
     * Besides setting the namespace, an ER attribute drops its move-feature relations and then
     * recomputes its foreign keys, in that order.
     */
    public void reparent(UModelElement owner, UModelElement element, SimpleUml instance) {
            ((SimpleModelElement) instance).setNamespace((UNamespace) this.parent, element);
        if (instance instanceof SimpleERAttribute) {
            SimpleERAttribute sa = (SimpleERAttribute) instance;
            sa.removeMoveFeatureRelations();
            sa.adjustFKs();
        }
    }

    /**
     * Diagrams keep their owner as a diagram parent rather than a namespace, so the owner is read
     * through the SimpleDiagram wrapper. A diagram with no parent gives null.
     */
    private UModelElement getCurrentOwner(UModelElement element) {
        if (element instanceof UDiagram) {
            SimpleUml i = SimpleUmlUtil.getSimpleUml(element);
            if (((SimpleDiagram) i).getParent() != null) {
                return ((SimpleDiagram) i).getParent();
            } else {
                return null;
            }
        } else {
            return element.getNamespace();
        }
    }

    /**
     * Scans every entity under the store root and throws on the first top-level package whose text
     * matches name.
     */
    private void checkUniqueNameIn(EntityStore u, String name) {
        Iterator i = u.getRoot().entityIterator();
        while (i.hasNext()) {
            Object o = i.next();
            if (o instanceof UPackage && hasSameName((UPackage) o, name)) {
                throw new UMLSemanticsException("classifier_unique_name_error.message");
            }
        }
    }

    /**
     * Only packages with no namespace count, and the comparison uses toString rather than
     * getNameString.
     */
    private boolean hasSameName(UPackage up, String s) {
        if (up.getNamespace() == null &&
            s.equals(up.toString())) {
            return true;
        }
        return false;
    }
}
