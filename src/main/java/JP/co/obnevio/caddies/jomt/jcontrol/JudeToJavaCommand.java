/*
 * Exports Java source files for classifiers the user picks from a tree of packages. execute reads
 * the current project document and asks for an output folder. It then shows a TreeSelectionDialog
 * backed by an anonymous ExportTreeModel listing packages and the classifiers JavaExporter
 * reports. For each selected classifier it builds the expected file path, and if any such file
 * exists but cannot be written, it shows an error and exports nothing. Otherwise it passes the
 * folder and selection to exportJava.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ElementKey;
import unnamed.Context;
import unnamed.ErrorReporter;
import unnamed.FileChooserFactory;
import unnamed.JavaExporter;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.ResourceManager;
import unnamed.TreeSelectionDialog;
import unnamed.ElementUtil;

public class JudeToJavaCommand
	extends BaseCommand {


	public void execute(){
		try{
			ModelDocument md = AppContext.recentHistory.getCurrentProject().doc;

			// Without an open document the command only prints a debug line and stops.
			if (md == null) {
				ErrorReporter.debugPrint(" Displays Message ");
				return;
			}
			Context context = AppContext.sessionManager.getProjectPane().getWrapper();
			JFrame parent = null;
			// parent stays null when the context is not an ElementKey, leaving the dialogs
			// without an owner.
			if (context instanceof ElementKey) {
				parent = (JFrame) ((ElementKey) context).getComponent();
			}

			JFileChooser chooser = FileChooserFactory.createFileChooser(AppContext.getUserDir());
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setApproveButtonToolTipText(ResourceManager.getProjectViewMessages().getString("ui.dialog.select_directory.tooltip"));
			if(JFileChooser.APPROVE_OPTION != chooser.showDialog(parent, ResourceManager.getProjectViewMessages().getString("ui.button.select.label"))){
				return;
			}
			// The chosen folder becomes the user directory, and it is read from the chooser again
			// after the tree dialog closes.
			AppContext.setUserDir(chooser.getSelectedFile().getPath());

			JavaExporter exporter = new JavaExporter(md);
			final ModelDocument doc = md;
			final List classifiers = exporter.getExportClassifiers();

			TreeSelectionDialog dialog = new TreeSelectionDialog(parent, new ExportTreeModel(){
				public ModelDocument document;
				// A private token that stands for the top level. Its children are the elements
				// with a null namespace.
				public Object rootToken = new Object();
				public List excludedItems;

				{
					this.excludedItems = classifiers;
					this.document = doc;
				}

				public Object getRoot(){
					return rootToken;
				}

				// Only the root token and packages are selectable.
				public boolean isSelectable(Object value){
					return value == rootToken || value instanceof UPackage;
				}

				public List getChildren(Object value){
					UNamespace namespace = (value == rootToken) ? null : (UNamespace) value;
					List children = new ArrayList();

					// Each call scans every element of the document and keeps the listed
					// classifiers and packages that sit directly in the given namespace. ER models
					// and schema packages are left out.
					Iterator it = document.getAllElements().iterator();
					while(it.hasNext()){
						Object elm = it.next();

						// classifiersで指定された要素、パッケージだけを対象にします。
						if(!this.excludedItems.contains(elm) && !(elm instanceof UPackage)){
							continue;
						}

						if(((UModelElement) elm).getNamespace() != namespace){
							continue;
						}

						if(elm instanceof UModel){
							// ERモデルの場合は除外します。
							UModel model = (UModel) elm;
							if(SimpleModel.isERModel(model) ||
								SimpleModel.isERDataTypeModel(model) ||
								SimpleModel.isERDomainModel(model)){
								continue;
							}
						}
						if (elm instanceof UPackage) {
							// ERスキーマの場合は除外しています
							SimplePackage simplePkg = (SimplePackage)SimpleUmlUtil.getSimpleUml((UPackage)elm);
							if(simplePkg.isSchema()){
								continue;
							}
						}

						children.add(elm);
					}

					return children;
				}
			});

			dialog.setTitle(ResourceManager.getProjectViewMessages().getString("ui.dialog.jude_to_java_select_java.title"));
			dialog.setSize(550, 400);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
			if(!dialog.isConfirmed()){
				return;
			}

			List elements = dialog.getSelectedItems();

			String pathName = chooser.getSelectedFile().getPath();

			// One existing read-only target file cancels the whole export before anything is
			// written.
			if(!findUnwritableFiles(pathName, elements).isEmpty()){
				MessageView.showError("app", "cannot_write_export_file.message");
				return;
			}

			exporter.exportJava(pathName, elements);

			MessageView.showDetail("app", "tell_exported.message");
		}catch(java.io.FileNotFoundException ex){
			MessageView.showError("app", "cannot_write_export_file.message");
		}catch (Exception e) {
			MessageView.reportException(e);
		}
	}

	private List findUnwritableFiles(String basePath, List items){
		List unwritableFiles = new ArrayList();
		Iterator it = items.iterator();
		while(it.hasNext()){
			Object item = it.next();
			if(!(item instanceof UClassifier)){
				continue;
			}

			// Only classifiers are checked, and files that do not exist yet pass.
			java.io.File file = new java.io.File(JavaExporter.sanitizeFileName(buildFilePath((UClassifier) item, basePath)));
			if(file.exists() && !file.canWrite()){
				unwritableFiles.add(file);
			}
		}

		return unwritableFiles;
	}

	/**
	 * With base "/out", class Foo in package b inside package a inside the model gives "/out/" +
	 * "a\b" + "/" + "Foo.java" = "/out/a\b/Foo.java". A class whose namespace is not a package
	 * gives "/out//Foo.java".
	 */
	private String buildFilePath(UClassifier clssf, String basePath){
		if(clssf == null){
			return "";
		}

		UNamespace ns = clssf.getNamespace();
		StringBuffer buf = new StringBuffer(basePath);       // 出力フォルダ名

		if (!basePath.endsWith("/")) buf.append("/"); // '/'が付いていない場合を考慮する。
		if (ns instanceof UPackage) {
			buf.append(buildPackagePath((UPackage)ns));   // パッケージのパス
		}
		buf.append("/");                             // 区切る '/'
		buf.append(clssf.getNameString());        // クラス名
		buf.append(".java");

		return buf.toString();
	}

	private String buildPackagePath(UPackage up){
		ModelDocument md = AppContext.recentHistory.getCurrentProject().doc;
		StringBuffer buf = new StringBuffer();
		if (null == md) {
			return buf.toString();
		}
		// パッケージがモデル要素に等しいとき何もしない
		if (up == ElementUtil.getModel(md) ) {
			return buf.toString();
		}
		// バッファの初期化
		buf.append(up.getName().getName());          // 直前のパッケージ名

		// Walks outward, inserting each enclosing package name and a backslash at the front, so
		// the outermost package ends up first. The walk ends at a null namespace or at the model.
		while( true ) {
			up = (UPackage)up.getNamespace(); // 次のパッケージを取得

			// 次のパッケージがnullかモデル要素に等しいとき終了
			if (null == up || up == ElementUtil.getModel(md) ) {
				break;
			}

			buf.insert(0,'\\');
			buf.insert( 0, up.getName().getName() ); // 次のパッケージ名
		}

		return buf.toString();
	}
} // end of file
