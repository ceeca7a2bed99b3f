/*
 * Makes sure the document has a root model, creating one under the key ProjectModel when
 * ElementUtil finds none. It then renames that model to the document's file name without its
 * directory. Nothing happens when no project is set.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.io.File;

import unnamed.ElementUtil;
import unnamed.ModelDocument;

/**
 * ProjectModelモデル矯正を行なうクラスです。<p>
 * 
 * @see JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelCommand
 *
 */
public class CorrectModelForProjectModelCommand extends CorrectModelCommand {

    /**
     * プロジェクトモデルを矯正します。<br>
     */
    public void doCorrect() throws IllegalModelTypeException {
        if (project == null){
            return;
        }
        final ModelDocument doc = project.doc;
        
        // 無い場合はモデルを生成
        if (ElementUtil.getModel(doc) == null) {
            doc.putEntry("ProjectModel", new SimpleModel(doc).createRootModel()); //$NON-NLS-1$
        }
        
        // モデル名称とファイル名称を同期させる
        String docName = doc.getDocumentName();
        // Keeps the part after the last File.separator. For example, with a slash separator,
        // models/sample.model becomes sample.model. With no separator, lastIndexOf gives -1 and
        // the whole name is kept.
        String fileName = docName.substring(docName.lastIndexOf(File.separator)+1);
        ElementUtil.getModel(doc).setNameString(fileName);
    }

}
