/*
 * Imports Java source files into the model document inside a single transaction. Each file is
 * parsed, pending references are applied, and return parameters are used to make interface
 * operations public and abstract. The user then picks elements in a chooser dialog shown on the
 * Swing event thread. Each chosen attribute is replaced by an association from its owner to its
 * type, and the view is refreshed. The finished flag is shared with the dialog callback, and
 * execute checks it after the dialog closes so that a cancel ends the run before anything is
 * converted.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import unnamed.AppContext;
import unnamed.BaseDialog;
import unnamed.CancellableTask;
import unnamed.ClassChooserDialog;
import unnamed.ElementKey;
import unnamed.JavaSourceParser;
import unnamed.Log;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.SyntaxException;
import unnamed.ParserException;
import unnamed.ProjectRegistry;
import unnamed.ResourceManager;

/**
 * Javaパースコマンドクラス。
 */
public class JavaParseCommand extends CancellableTask {

    /**
     * Source files to parse, each turned into a path with toString(); setFiles must be called
     * before execute, which reads its size with no null check.
     */
    private List files;

    /**
     * Model that receives the parsed elements; execute also sets it as the entity store and the
     * parser's model store, and opens and closes its transaction.
     */
    private ModelDocument document;

    /**
     * コンストラクタ。
     * 
     * @param document
     *            ドキュメント
     */
    public JavaParseCommand(ModelDocument document) {
        this.document = document;
        cancellable = true;

        // The project pane's component parents the progress dialog, so construction needs an open
        // session whose project pane exists.
        Frame frame = (Frame) ((ElementKey) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
        parentFrame = frame;
        setDialogTitle(localize("ui.dialog.java_parse.title"));
    }

    public void setFiles(List files) {
        this.files = files;
    }

    public BaseDialog createDialog(JFrame frame) {
        // chooseElements casts this dialog back to ClassChooserDialog, so an override must return
        // that type.
        BaseDialog dialog = new ClassChooserDialog(frame);
        dialog.setTitle(localize("ui.dialog.java_parse_chooser.title"));
        return dialog;
    }

    /**
     * Falls back to the key itself when the resource is missing, so an unknown key is shown as
     * text rather than failing the dialog.
     */
    public String localize(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
        }
        return key;
    }

    /**
     * 実行メソッド。
     */
    public void execute() {
        try {
            Log.logError("JavaParseCommand");
            // The entity store and the parser's model store are both set to this document before
            // any file is parsed.
            SimpleUmlUtil.setEntityStore(document);
            // Every early return below still passes through finally, which closes this transaction
            // with commitTransaction unless a parse error has rolled it back.
            document.startTransaction();
            JavaSourceParser.setModelStore(document);

            // import
            progress.setProgress(0);
            // The divisions by fileNum, resolveSize and chosen.size() sit inside loops that do not
            // run when the count is zero, so an empty file list still completes without an
            // arithmetic error.
            int fileNum = files.size();
            System.out.println("import fileNum = " + fileNum);

            Log.clear();
            for (int i = 0; i < fileNum; i++) {
                progress.appendMessage("Parsing: " + files.get(i).toString() + "\n");
                JavaSourceParser.parseFile(files.get(i).toString());
                // Parsing fills 0 to 35 percent; with 7 files, the third (i = 2) reports 2*35/7 =
                // 10, and integer division keeps every value below 35.
                progress.setProgress(i * 35 / fileNum);
            }
            progress.setProgress(35);
            Log.log("parse");
            progress.appendMessage("Resolving reference...\n");
            // Elements whose references were left open while parsing are queued in the parser;
            // each is applied by index, moving progress from 35 to 45.
            int resolveSize = JavaSourceParser.getPendingCount();
            System.out.println("resovle reference model size = " + resolveSize);
            for (int i = 0; i < resolveSize; i++) {
                JavaSourceParser.applyPending(i);
                progress.setProgress(35 + i * 10 / resolveSize);
            }
            progress.setProgress(45);
            Log.log("resolve reference");
            ProjectRegistry.clearAll();

            // Copied into final locals so that the anonymous Runnable below can read them.
            final int pendingCount = resolveSize;
            final List chosen = new ArrayList();
            final List list = new ArrayList();
            for (int i = 0; i < pendingCount; i++) {
                list.add(JavaSourceParser.getPendingElement(i));
            }

            adjustInterfaceOperations();
            Log.log("adjust visibility");

            // invokeAndWait blocks this worker thread until the dialog code on the event thread
            // returns; a cancel there sets finished, which is checked right after.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        chooseElements(pendingCount, chosen);
                    } catch (CancelException e) {
                        progress.appendMessage("Canceled.\n");
                        finished = true;
                    }
                }
            });
            Log.log("ui choose");

            // Returning on cancel skips the attribute conversion and the view update, while
            // finally still commits what was parsed.
            if (finished) {
                return;
            }

            // Only attributes among the chosen elements are converted; other kinds are passed
            // over. Progress runs from 45 to 50: for example, 4 chosen items give 45, 46, 47 and
            // 48.
            for (int i = 0; i < chosen.size(); i++) {
                UModelElement ume = (UModelElement) chosen.get(i);
                if (ume instanceof UAttribute) {
                    convertAttributeToAssociation((UAttribute) ume);
                }
                progress.setProgress(45 + i * 5 / chosen.size());
            }
            progress.setProgress(50);
            Log.log("attributeToAssociation");

            progress.setProgress(95);
            progress.appendMessage("Updating View...\n");
            document.updateView();
            Log.reset();
            progress.setProgress(100);
            progress.appendMessage("Done.\n");
        } catch (OutOfMemoryError e) {
            // Pending parser elements are dropped here; the transaction is not rolled back on this
            // path, so it is left to the finally block.
            JavaSourceParser.clearPending();
            progress.appendMessage("OutOfMemoryError occurs.\nFailed to parse.\n");
            if (!AppContext.isDebugMode()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        MessageView.showError("app", "out_of_memory.message");
                    }
                });
            }
            return;
        } catch (ParserException e) {
            // Nothing of a source that does not parse is kept, so the model is as before.
            document.rollbackTransaction();
            progress.appendMessage("Failed to parse." + e + "\n");
            MessageView.showError("app", "tell_not_imported.message");
            MessageView.printObject(e);
            progress.appendMessage("Failed.\n");
            return;
        } catch (SyntaxException e) {
            document.rollbackTransaction();
            progress.appendMessage("Failed to parse." + e + "\n");
            String message = e.getMessage();
            // Only the JDK 5 import message is shown as the exception's own key; any other
            // message, or none, falls back to the generic not-imported message.
            if (message == null
                    || !message.equals("unsupported_import_jdk5.message")) {
                message = "tell_not_imported.message";
            }
            MessageView.showError("app", message);
            MessageView.printObject(e);
            progress.appendMessage("Failed.\n");
            return;
        } catch (BadTransactionException e) {
            progress.appendMessage("Failed.\n");
            return;
        } catch (CancelException e) {
            progress.appendMessage("Canceled.\n");
            finished = true;
            return;
        } catch (Exception e) {
            MessageView.reportException(e);
            progress.appendMessage("Failed.\n");
            return;
        } finally {
            // Setting the progress can itself throw CancelException, so it is caught here to keep
            // commitTransaction from being skipped.
            try {
                progress.setProgress(100);
            } catch (CancelException e) {
                progress.appendMessage("Canceled.\n");
                finished = true;
            }
            // The check skips the commit after a parse or syntax error has already rolled the
            // transaction back.
            if (document.isInTransaction()) {
                document.commitTransaction();
            }
            Log.logWarning("JavaParseCommand");
        }
    }

    /**
     * 要素選択処理
     */
    private List chooseElements(int pendingCount, List chosen)
            throws CancelException {
        // The same component that the constructor casts to Frame is cast to JFrame here, so it
        // must be a JFrame for the dialog to open.
        JFrame frame = (JFrame) ((ElementKey)(AppContext.sessionManager.getProjectPane().getWrapper())).getComponent();
        BaseDialog dialog = createDialog(frame);
        dialog.setSize(600, 500);
        dialog.setLocationRelativeTo(frame);
        // When the dialog reports that it need not be shown, nothing is added and chosen stays
        // empty, so no attribute is converted.
        if (((ClassChooserDialog) dialog).needsDisplay()) {
            dialog.setVisible(true);
            if (!dialog.isConfirmed()) {
                // Closing without confirming throws CancelException, which the Runnable in execute
                // turns into finished = true.
                throw new CancelException();
            } else {
                List selected = dialog.getSelectedElements();
                if (selected != null) {
                    chosen.addAll(selected);
                }
            }
        }
        return chosen;
    }

    /**
     * インターフェースのオペレーションの公開範囲の調整を行う
     */
    private void adjustInterfaceOperations() {
        // Scans the same pending queue that was applied during resolution, looking for return
        // parameters in order to reach the operations that own them.
        for (int i = 0; i < JavaSourceParser.getPendingCount(); i++) {
            UModelElement model = JavaSourceParser.getPendingElement(i);
            if (model instanceof UParameter
                    && ((UParameter) model).getKind().equals(
                            UParameterDirectionKind.RETURN)) {
                UBehavioralFeature f = ((UParameter) model)
                        .getBehavioralFeature();
                if (f == null) {
                    // A return parameter with no behavioral feature ends the whole scan, so later
                    // pending elements are not visited.
                    return;
                }
                // Operations whose owner carries the interface stereotype are set public and
                // abstract through their SimpleOperation wrapper.
                if (SimpleModelElement.containsSpecifiedStereotype(f.getOwner(), "interface")) {
                    SimpleOperation op = (SimpleOperation) SimpleUmlUtil.getSimpleUml(f);
                    op.setVisibility(UVisibilityKind.PUBLIC);
                    op.setAbstract(true);
                }
            }
        }
    }

    /**
     * 属性を関連に変換する。
     * 
     * @param attr
     *            変換する属性
     */
    private void convertAttributeToAssociation(UAttribute attr) {
        // The owner becomes connection 0 and the type connection 1, following the array order
        // passed to createAssociation, so the type's end is the navigable one.
        UClassifier end1 = attr.getType();
        UClassifier end2 = attr.getOwner();

        SimpleAssociation associationFactory = new SimpleAssociation(document);
        UAssociation asso = associationFactory.createAssociation(new UClassifier[] { end2, end1 });
        // Name, multiplicity, changeability, owner scope (as target scope), initial value and
        // visibility move from the attribute to the type's end of the association.
        asso.getConnection(1).setNameString(attr.getNameString());
        asso.getConnection(1).setMultiplicity(attr.getMultiplicity());
        asso.getConnection(1).setChangeable(attr.getChangeable());
        asso.getConnection(1).setNavigableType("navigable");
        asso.getConnection(0).setNavigableType("non navigable");
        asso.getConnection(1).setTargetScope(attr.getOwnerScope());
        asso.getConnection(1).setInitialValue(attr.getInitialValue());
        asso.getConnection(1).setVisibility(attr.getVisibility());

        // The attribute is removed only after its values have been copied, since they are read
        // from it above.
        SimpleAttribute simpleAttr = new SimpleAttribute(document, attr);
        simpleAttr.remove();
    }
}
