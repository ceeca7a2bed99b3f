package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jcontrol.CloneModelFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelForCommentAnnotatedElementCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelForInvalidNamespaceCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelForProjectModelCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectPresentationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectTypeCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectUML2Command;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.File;

/**
 * テンプレートファイルを開くハンドラ
 *
 * Opens a project file as a template: the user chooses the file when none is given, the file is
 * read into a separate closed document, and the first diagram of the handler's diagram type is
 * taken from it. That diagram is then copied, with its models, into the project's document. A
 * full load also corrects the template's model as an import does; a simple load only reads it.
 */
public class ModelFileLoader {

    /**
     * 取り出すダイアグラムの種類 ("MindMap", "Activity Diagram")
     */
    private String diagramType;

    /**
     * 補正をせずに読み込む場合 true
     */
    private boolean simpleLoad = false;

    /**
     * 読み込んだファイルが以前のモデルバージョンだった場合 true
     */
    private boolean converted = false;

    /**
     * @param diagramType 取り出すダイアグラムの種類
     */
    public ModelFileLoader(String diagramType) {
        this.diagramType = diagramType;
    }

    /**
     * @param simpleLoad 補正をせずに読み込む場合 true
     */
    public void setSimpleLoad(boolean simpleLoad) {
        this.simpleLoad = simpleLoad;
    }

    /**
     * @return 最後に開いたファイルが以前のモデルバージョンだった場合 true
     */
    public boolean isConverted() {
        return converted;
    }

    /**
     * Without a file, the template open dialog asks for one, starting in the template directory
     * of the diagram type. A name ending in neither project extension gets FILE_EXTENTION.
     * @param file テンプレートファイル。null の場合はダイアログで選ぶ
     * @return 開くファイル。ダイアログが取り消された場合 null
     */
    public File resolveSaveFile(File file) {
        // The dialog starts in the template directory for this diagram type.
        if (file == null) {
            FileChooser chooser = AppContext.FigureFactory.createFileChooser(
                    getTemplateDirectory(), "Open Dialog");
            if (!chooser.isApproved()) {
                return null;
            }
            file = chooser.getSelectedFile();
        }
        // Compared in lower case, so the extension constants must be lower case to match.
        String path = file.getAbsolutePath().toLowerCase();
        if (!path.endsWith(Project.FILE_EXTENTION)
                && !path.endsWith(Project.FILE_EXTENTION_JUTH)) {
            // Appended to the path in its own case. "plan" becomes "plan" plus FILE_EXTENTION, and
            // a name with another extension, such as "a.txt", keeps it and gets a second one.
            file = new File(file.getAbsolutePath() + Project.FILE_EXTENTION);
        }
        return file;
    }

    /**
     * Reads the file into a new closed document and returns its first diagram of the type, by
     * name. A file that cannot be read is reported and gives null.
     * @param file テンプレートファイル
     * @return ダイアグラム。その種類のダイアグラムがない場合 null
     */
    public UDiagram openDiagram(File file) {
        // Reset first, so a failed open never reports the state of a previous file.
        converted = false;
        ModelDocument templateDocument = new ModelDocument();
        templateDocument.setClosed(true);
        EntityRoot root;
        try {
            root = templateDocument.loadRoot(file.getAbsolutePath());
        } catch (CancelException e) {
            MessageView.showInfo("app", "tell_open_fail.message");
            return null;
        } catch (NonCompatibleException e) {
            MessageView.showInfo("app", "noncompatible_model_error.message");
            return null;
        } catch (Exception e) {
            MessageView.reportException(e);
            return null;
        }
        // The root is set only after a successful load.
        templateDocument.setRoot(root);
        if (templateDocument.modelInfo != null) {
            // True when the file's model version is lower than the current one, for example 30
            // against 35. It stays false when the file has no model info.
            converted = templateDocument.modelInfo.getCurrentModelVersion()
                    < ModelDocument.modelVersion;
        }
        if (!simpleLoad) {
            // The corrections run before the search, so the diagram returned comes from the
            // corrected model.
            correctModel(new Project(templateDocument));
        }
        // Gives null when the template has no diagram of this type.
        return DiagramHelper.findDiagram(root, diagramType);
    }

    /**
     * Copies the template diagram, with the models its presentations show, into the document
     * under parent. The copy keeps the template's name; the template itself is left as it is.
     * @param store コピー先のドキュメント
     * @param parent 親要素
     * @param diagram テンプレートのダイアグラム
     * @return コピーしたダイアグラム
     */
    public UDiagram cloneDiagram(EntityStore store, UModelElement parent, UDiagram diagram) {
        CloneModelFromPrjCommand cloner = new CloneModelFromPrjCommand();
        cloner.document = store;
        // Points the SimpleUml helpers at the target store before the clone; the setting is not
        // restored afterwards.
        SimpleUmlUtil.setEntityStore(store);
        return (UDiagram) cloner.cloneDiagram(diagram, parent, false);
    }

    /**
     * Runs the corrections of an import on the template, without asking the user.
     */
    private void correctModel(Project template) {
        CorrectModelCommand[] commands = new CorrectModelCommand[] {
            new CorrectModelForProjectModelCommand(),
            new CorrectModelForInvalidNamespaceCommand(),
            new CorrectModelForCommentAnnotatedElementCommand(),
            new CorrectPresentationCommand(),
            new CorrectTypeCommand(),
            new CorrectUML2Command()
        };
        for (int i = 0; i < commands.length; i++) {
            commands[i].setProject(template);
            commands[i].setParameter("false");
            // Each command runs through the dispatcher, in array order.
            CommandDispatcher.getInstance().execute(commands[i]);
        }
    }

    private String getTemplateDirectory() {
        // diagramType must not be null here. Any type other than "MindMap" uses the activity
        // template directory.
        if (diagramType.equals("MindMap")) {
            return AppContext.getMindmapTemplatePath();
        }
        return AppContext.getActivityTemplatePath();
    }
}
