/*
 * Clones the current project's selected model element and renames the copy with numbered suffixes
 * until the parent namespace, the source and the copy all pass their well-formedness checks. When
 * tree expansion is on, the work runs inside one document transaction. That transaction is
 * committed before the structure tree is touched; then the copy's tree node is collapsed and the
 * copy is selected in the main view. Failures are reported through MessageView and the transaction
 * is rolled back. setExpandTree and setNameOverride only take effect if called before execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jview.StructureTreeModel;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import javax.swing.tree.TreePath;

import unnamed.ElementUtil;
import unnamed.AppContext;
import unnamed.ModelTreeView;
import unnamed.ConflictTreeNode;
import unnamed.TreeHelper;
import unnamed.MessageView;
import unnamed.DiagramOption;

public class CloneMindmapFromPrjCommand extends CloneModelFromPrjCommand {

    /**
     * When true, execute opens and commits its own transaction and then shows the copy in the
     * structure tree; when false, no transaction is started here and the tree is left alone.
     */
    private boolean expandTree = true;
    private String  nameOverride;

    @Override
    public void execute() {
        document = AppContext.recentHistory.getCurrentProject().doc;
        UModelElement sourceElement = getSourceElement();
        if (document == null || sourceElement == null) {
            return;
        }
        // The id map is rebuilt from the document root on each run, so it reflects the model as it
        // is just before cloning.
        observableByName = ElementUtil.buildIdMap(document.getRoot());
        boolean inTransaction = false;
        try {
            if (expandTree) {
                document.startTransaction();
                inTransaction = true;
            }
            // Clears bookkeeping left from an earlier run, so the later remapping steps only see
            // mappings made by this clone.
            copyMaps.getAssocClassToCopy().clear();
            copyMaps.getCopyToAssocClass().clear();
            copyMaps.getCopyToSource().clear();
            copyMaps.getReplacedCopies().clear();
            UModelElement parentNs = getParentNamespace(sourceElement);
            SimpleUmlUtil.setEntityStore(document);
            // These pre-clone checks are outside the retry loop, so a UMLSemanticsException here
            // goes straight to the generic handler and rolls back.
            parentNs.ensureWellFormed();
            sourceElement.ensureWellFormed();
            clonedElement = cloneElement(sourceElement);
            if (nameOverride != null) {
                clonedElement.setNameString(nameOverride);
                // Restarts numbering, so the first rename gives nameOverride followed by _0.
                suffixCounter = 0;
            }
            // rename the copy until the model is well formed again
            for (;;) {
                try {
                    parentNs.ensureWellFormed();
                    sourceElement.ensureWellFormed();
                    clonedElement.ensureWellFormed();
                    break;
                } catch (UMLSemanticsException ex) {
                    // Each failed check takes the next suffix, for example source Map gives Map_0,
                    // then Map_1; the loop ends only once all three checks pass.
                    clonedElement.setNameString(generateUniqueName(sourceElement));
                }
            }
            if (expandTree) {
                document.commitTransaction();
                // Reset right after commit, so an exception during the tree update does not try to
                // roll back a committed transaction.
                inTransaction = false;
                DiagramOption editor = AppContext.sessionManager.getDiagramWindow()
                    .getMainViewModel();
                ModelTreeView tree = (ModelTreeView) ((TreeHelper) editor).getComponent();
                StructureTreeModel treeModel = (StructureTreeModel) tree
                    .getModel();
                ConflictTreeNode node = treeModel.getNode(clonedElement);
                TreePath info = new TreePath(node.getPath());
                tree.collapsePath(info);
                editor.selectElement(clonedElement);
            }
        } catch (BadTransactionException bex) {
            MessageView.reportException(bex);
            document.rollbackTransaction();
        } catch (Exception ex) {
            MessageView.reportException(ex);
            if (inTransaction) {
                document.rollbackTransaction();
            }
        }
    }

    /**
     * Builds base_n from the override, or else the source name, and post-increments suffixCounter,
     * so successive calls in one run never repeat a number.
     */
    private String generateUniqueName(UModelElement source) {
        String base = (nameOverride != null) ? nameOverride : source
            .getNameString();
        return (base + "_" + suffixCounter++);
    }

    public void setExpandTree(boolean flag) {
        expandTree = flag;
    }

    public void setNameOverride(String name) {
        nameOverride = name;
    }
}
