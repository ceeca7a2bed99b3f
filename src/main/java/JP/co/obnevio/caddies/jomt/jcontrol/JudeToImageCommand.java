/*
 * Renders UML diagrams into image files, and subclasses supply the format name, image buffer,
 * graphics, file filter, extension and encoder. execute has two modes. In single mode it exports
 * the active diagram editor to a file the user picks. In multi mode it builds a view for each
 * chosen diagram and writes it under an output folder, along a path made from the diagram's owner
 * and namespaces. exportDiagram pads the bounds, switches the grid and flagged figures to export
 * settings, draws the page, restores the screen settings and then writes the file. usedNames lives
 * for one multi-mode run and keeps two diagrams from sharing a file path.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

import unnamed.AbstractDiagramView;
import unnamed.BaseCommand;
import unnamed.BaseDialog;
import unnamed.ComponentInstanceDialog;
import unnamed.ElementKey;
import unnamed.Context;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.IconLoader;
import unnamed.DiagramViewWrapper;
import unnamed.DimensionProvider;
import unnamed.ExtensionPointFigure;
import unnamed.FileChooserFactory;
import unnamed.FileExtensionFilter;
import unnamed.GraphicsAdapter;
import unnamed.ImageFileFilter;
import unnamed.AppContext;
import unnamed.MessageView;
import unnamed.PresentationUtils;
import unnamed.PrintableDiagram;
import unnamed.ResourceManager;
import unnamed.ShapeFigure;
import unnamed.ElementUtil;

public abstract class JudeToImageCommand
	extends BaseCommand{
	/**
	 * Diagrams for multi mode. When null, execute asks the user to pick them and stores the choice
	 * here, so later runs reuse it.
	 */
	public List diagrams;
	/**
	 * Maps each path handed out in the current multi-mode run (folder plus name, before the
	 * extension) to the diagram that owns it.
	 */
	private Map usedNames = new HashMap();
	public boolean multiMode = false;
	/**
	 * Output folder for multi mode. exportDiagram joins it straight onto the relative file name,
	 * so a value set from outside must end with a separator, as the one from chooseOutputDirectory
	 * does.
	 */
	public String outputPath;
	/**
	 * When false, the current model is left out of folder paths, and a diagram owned directly by
	 * it goes into the output folder itself.
	 */
	private boolean includeNamespace = true;
	/**
	 * When true, the diagram's direct parent names its folder. When false, the namespace chain is
	 * climbed to the nearest package.
	 */
	private boolean flatOutput = true;
	public void setDiagrams(List diagrams) {
		this.diagrams = diagrams;
	}

	public abstract String getFormatName();

	public abstract boolean supportsTransparency();

	public void setOutputPath(String path){
		this.outputPath = path;
	}

	/**
	 * モードを設定します。
	 *
	 * @param mode 実行モード("multi"の場合は複数ダイアグラムを出力)
	 */
	public void setMode(String mode){
		// Only a case-insensitive "multi" has an effect, and it can only switch multi mode on.
		// Null or any other value leaves the flag as it was.
		if(mode != null){
			if(mode.equalsIgnoreCase("multi")){
				this.multiMode = true;
			}
		}
	}
	@Override
	public void execute() {
		// Stops silently, before any dialog opens, when ImageIO has no writer registered under
		// getFormatName.
		if(!isFormatSupported()){
			return;
		}

		if(this.multiMode){
			// The name table is cleared per run, so names from an earlier run do not push this
			// run's files to suffixed names.
			this.usedNames.clear();
			if(this.diagrams == null){
				Context parentContext = AppContext.sessionManager.getProjectPane().getWrapper();
				JFrame parentFrame = (JFrame) ((ElementKey) parentContext).getComponent();
				BaseDialog dlg = createChooserDialog(parentFrame);
				dlg.setSize(600, 500);
				dlg.setLocationRelativeTo(parentFrame);
				dlg.setVisible(true);
				if(!dlg.isConfirmed()){
					return;
				}
				this.diagrams = dlg.getSelectedElements();
			}

			if(diagrams.isEmpty()){
				return;
			}

			// A preset output path skips the folder dialog. chooseOutputDirectory returns an empty
			// string on cancel, which the next check catches.
			if(outputPath == null || outputPath.equals("")){
				outputPath = chooseOutputDirectory();
			}

			if(outputPath.equals("")){
				return;
			}

			Iterator it = diagrams.iterator();
			while(it.hasNext()){
				// Every selected element is cast to UDiagram, so the chooser must return diagrams
				// only. Each diagram gets a new view, and open is called on it only after its
				// image is written.
				UDiagram diagram = (UDiagram)it.next();
				DiagramEditorView diagramView = createDiagramView(diagram);

				exportDiagram(diagramView, outputPath);

				diagramView.open();
			}
		}else{
			DiagramEditorView diagramView =
				AppContext.sessionManager.getActiveDiagramEditor();
			if(null == diagramView){
				return;
			}

			// A null folder tells exportDiagram that chooseFileName already produced a full path.
			exportDiagram(diagramView, null);
		}
	}

	public boolean isFormatSupported(){
		boolean supported = false;
		String formatName = getFormatName();

		// Exact, case-sensitive match against the writer names ImageIO reports.
		String[] formatNames = ImageIO.getWriterFormatNames();
		for(int i = 0; i < formatNames.length; ++i){
			if(formatNames[i].equals(formatName)){
				supported = true;
				break;
			}
		}

		return supported;
	}

	/**
	 * イメージの出力フォルダを選択します。
	 *
	 * @return 選択された出力フォルダのパス
	 */
	public String chooseOutputDirectory(){
		JFileChooser chooser = FileChooserFactory.createFileChooser(AppContext.getUserDir());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setApproveButtonToolTipText(ResourceManager.getProjectViewMessages().getString("ui.dialog.select_directory.tooltip"));
		Context parentContext = AppContext.sessionManager.getProjectPane().getWrapper();
		Component parentDialog = ((ElementKey) parentContext).getComponent();
		if(JFileChooser.APPROVE_OPTION != chooser.showDialog(parentDialog, ResourceManager.getProjectViewMessages().getString("ui.button.select.label"))){
			return "";
		}

		java.io.File outputDir = chooser.getSelectedFile();
		// The returned path ends with a separator so file names can be appended directly. The
		// folder also becomes the user directory for later dialogs.
		String path = outputDir.getAbsolutePath() + java.io.File.separator;
		AppContext.setUserDir(outputDir.getAbsolutePath());

		return path;
	}

	public BaseDialog createChooserDialog(JFrame parent){
		BaseDialog dlg = new ComponentInstanceDialog(parent);
		dlg.setTitle(getMessage("ui.dialog.multi_image_diagram_chooser.title"));
		return dlg;
	}

	public String getMessage(String key){
		// Returns the key itself when no message exists, so a missing resource shows the key text
		// instead of failing.
		try{
			return ResourceManager.getProjectViewMessages().getString(key);
		}catch(MissingResourceException ex){
		}

		return key;
	}

	public DiagramEditorView createDiagramView(UDiagram diagram){
		DiagramViewInfo diagramViewInfo = new DiagramViewInfo(diagram, new CoordinateMapper());
		DimensionProvider dimProvider =
			AppContext.sessionManager.getProjectPane().getPalette();
		DiagramEditorView view = new DiagramEditorView(diagramViewInfo, dimProvider, false);

		return view;
	}

	/**
	 * ダイアグラムを指定されたフォルダに出力します。<br>
	 * ダイアグラムが単数の場合は、outputFolderにnullを指定します。
	 *
	 * @param diagramView DiagramEditorView
	 * @param outputFolder 出力フォルダ
	 */
	public void exportDiagram(DiagramEditorView diagramView, String outputFolder){
		// prepare export.
		// 図のbounds範囲を少し広げる。
		PrintableDiagram pd = (PrintableDiagram) ((DiagramViewWrapper)diagramView.getSelectionModel()).getComponent();
		// Falls back to the diagram's own presentations when the view returns none.
		UPresentation[] presentations = getPresentations2(diagramView, pd);

		boolean isShow = AppContext.viewPreferences.getBooleanWithDefault("hyperlink.diagram_icon_image_visibility");
		Rectangle2D bounds = getBounds(isShow, presentations);
		// Pads the drawing area by 10 on every side. Bounds (50.2, 30, 95.4, 40.6) give origin
		// (40.2, 20), width round(95.4)+20 = 115 and height round(40.6)+20 = 61. Any size under 10
		// is raised to 10.
		double minX = bounds.getX() - 10.0;
		double minY = bounds.getY() - 10.0;
		int width = (int) (Math.round(bounds.getWidth()) + 20.0);
		int height = (int) (Math.round(bounds.getHeight()) + 20.0);
		if(width < 10){
			width = 10;
		}
		if(height < 10){
			height = 10;
		}

		// The name is asked for before any drawing, so a cancelled dialog or a refused overwrite
		// costs no rendering.
		String fileName = chooseFileName(diagramView);
		if(null == fileName){
			return;
		}

		if(this.multiMode){
			// In multi mode the name is relative, so the folder is prefixed, and the owner and
			// namespace subfolders are created here.
			fileName = outputFolder + fileName;
			java.io.File parentFolder = new java.io.File(fileName).getParentFile();
			if(!parentFolder.exists()){
				parentFolder.mkdirs();
			}
			if(parentFolder.exists() && parentFolder.isFile()){
				// 出力フォルダと同名のファイルが存在した場合は、その位置に
				// 出力することは出来ないので処理を中止する。
				return;
			}
		}

		try{
			BufferedImage img = createImage(width, height);
			Graphics2D g = createGraphics(bounds, img);

			// The grid and flagged figures are switched to export settings only around the
			// drawPage call and switched back right after it.
			applyExportGrid(diagramView);
			setIconVisibility(isShow, diagramView);

                        ShapeFigure s2 = (ShapeFigure) diagramView.getDiagramElement().getViewElement().getFrame();
                        // Either clears the frame's opacity or paints a white background,
                        // depending on supportsTransparency. restoreIcons undoes the opacity
                        // change.
                        fillBackground(s2, diagramView, g, width, height);

			Rectangle2d area = new Rectangle2d(minX, minY, width, height);
			pd.drawPage(new GraphicsAdapter(g), PrintableDiagram.createUnscaledTransform(minX, minY, width, height), area);

			restoreIcons(diagramView, s2);
			applyGridVisibility(diagramView);

			// write.
			java.io.File file = new java.io.File(fileName);
			// With backups enabled, an existing a.png is renamed to a.png.bak before the new a.png
			// is written.
			if(file.exists()){
				// create backup file.
				if(isBackupEnabled()){
					java.io.File backup = new java.io.File(fileName + ".bak");
					file.renameTo(backup);
				}
                        }
			try{
				// An unopenable path shows the save-failure message. An Error thrown while
				// writing, such as running out of memory, shows the image-failure message.
				FileOutputStream out = new FileOutputStream(fileName);
				writeImage(img, g, out);
				out.close();
			}catch(java.io.FileNotFoundException ex){
				MessageView.showError("app", "tell_save_fail.message");
			}catch(java.io.IOException ex){
				ex.printStackTrace();
			}catch(Error e){
// メモリ不足などの例外処理
				MessageView.showError("app", "save_image_failure.message");
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}	}

	// 設定画面でのグリッドの表示状態に戻す
	public void applyGridVisibility(DiagramEditorView diagramView){
		// Sets both the view info's grid mode and the grid figure from the general grid
		// preference, undoing applyExportGrid.
		boolean isShow = AppContext.viewPreferences.getBoolean("grid.diagram_visibility");
		diagramView.getDiagramViewInfo().setGridMode(isShow);
		diagramView.getDiagramElement()
			.getViewElement()
			.getGrid()
			.setVisible(isShow);
	}
	public void applyExportGrid(DiagramEditorView diagramView){
		boolean defExportGrid = AppContext.viewPreferences.getBoolean("grid.diagram_visibility");

		// The export-specific preference applies only while the grid is shown on screen. Otherwise
		// the grid is left as it is.
		if (defExportGrid){
			boolean isShow = AppContext.viewPreferences.getBoolean("grid.export.image_visibility");
			diagramView.getDiagramViewInfo().setGridMode(isShow);
			diagramView.getDiagramElement()
				.getViewElement()
				.getGrid()
				.setVisible(isShow);
		}
	}
	public Rectangle2D getBounds(boolean isShow, UPresentation[] presentations){
		Rectangle2D bounds = null;
		if( isShow ){
			bounds = PresentationUtils.unionAllBounds( presentations );
		} else {
			bounds = PresentationUtils.unionBounds( presentations, true );
		}
		return bounds;
	}

	public void fillBackground(ShapeFigure s2, DiagramEditorView diagramView, Graphics2D g,
			int width, int height){
		// When false, the frame figure is made fully transparent. When true, a white rectangle
		// covering the whole image is painted first. Both shown subclasses return true.
		if(!supportsTransparency()){
			s2.setOpacity(0.0F);
		}else{
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
		}
	}

	public void setIconVisibility(boolean isShow, DiagramEditorView diagramView){
		// When the icon-image preference is off, figures flagged 512 are hidden. When it is on,
		// they are left untouched.
		if (!isShow) {
			setGridOnPresentations(diagramView, false);
		}
	}

	public void restoreIcons(DiagramEditorView diagramView, ShapeFigure s2){
		// Flagged figures are reset from the icon visibility preference, a different key from the
		// one read at export time. Opacity goes back to 1 only in the case where fillBackground
		// cleared it.
		setGridOnPresentations(diagramView, AppContext.viewPreferences.getBooleanWithDefault("hyperlink.diagram_icon_visibility"));
		if(!supportsTransparency()){
			s2.setOpacity(1.0F);
		}
	}

	private boolean isBackupEnabled(){
		return AppContext.viewPreferences.getBooleanWithDefault("file.create_backup_file_image_file");
	}

	/**
	 * exportDiagram calls createImage, then createGraphics, then writeImage for each file, and the
	 * graphics receive the drawing.
	 */
	public abstract BufferedImage createImage(int width, int height);

	public abstract Graphics2D createGraphics(Rectangle2D bounds, BufferedImage img);

	public abstract void writeImage(BufferedImage img, Graphics g, FileOutputStream out) throws java.io.IOException;

	public String chooseFileName(DiagramEditorView diagramView){
		if(this.multiMode){
			// Multi mode builds the name from the model and never shows a dialog.
			return diagramFileName(diagramView.getDiagram2());
		}else{
			String userDir = AppContext.getUserDir();
			java.io.File file = null;
			String fileName = "";
			// macOS uses the AWT save dialog with a filter chosen by format name. Any format other
			// than png, jpg and emf gets a filter with nothing enabled.
			if (ResourceManager.isMacOs()) {
				Context parentContext = AppContext.sessionManager.getProjectPane().getWrapper();
				Frame parentFrame = (Frame)((ElementKey)parentContext).getComponent();
				FileDialog saveDialog = new FileDialog(parentFrame);
				saveDialog.setMode(FileDialog.SAVE);
				FileExtensionFilter filter = new FileExtensionFilter();
				String formatName = getFormatName();
				if (formatName.equals("png")) {
					filter.setAcceptPng(true);
				} else if (formatName.equals("jpg")) {
					filter.setAcceptJpeg(true);
				} else if (formatName.equals("emf")) {
					filter.setAcceptEmf(true);
				}
				saveDialog.setFilenameFilter(filter);
				saveDialog.setDirectory(AppContext.getUserDir());
				saveDialog.show();
				if (null == saveDialog.getFile()) {
					return null;
				}
				file = new java.io.File(saveDialog.getDirectory() + saveDialog.getFile());
				fileName = saveDialog.getDirectory() + saveDialog.getFile();
			} else {
				JFileChooser chooser = FileChooserFactory.createFileChooser(userDir);
				ImageFileFilter filter = createFileFilter();
				chooser.addChoosableFileFilter(filter);
				chooser.setFileFilter(filter);
				Context parentContext = AppContext.sessionManager.getProjectPane().getWrapper();
				Component parentDialog = ((ElementKey)parentContext).getComponent();
				if(JFileChooser.APPROVE_OPTION != chooser.showSaveDialog(parentDialog)){
					return null;
				}

				file = chooser.getSelectedFile();
				fileName = file.getAbsolutePath();
			}
			AppContext.setUserDir(file.getParent());

			// The extension is added before the existence check, so for PNG "diagram" is checked
			// as "diagram.png".
			fileName = appendExtension(fileName);
			if(new java.io.File(fileName).exists()){
				// A nonzero result from the overwrite prompt returns null, and nothing is drawn or
				// written.
				if(MessageView.countEntries("app", "ask_overwrite_file.message") != 0){
					return null;
				}
			}
			return replaceNewlines(fileName);
		}
	}

	public abstract ImageFileFilter createFileFilter();

	public abstract String appendExtension(String fileName);

	private String replaceNewlines(String value){
		// replaceAll takes a regular expression, and "\n" matches newline characters, so "A\nB"
		// becomes "A_B".
		return value.replaceAll("\n", "_");
	}

	/**
	 * ダイアグラムのファイル名を取得します。
	 *
	 * @param diagram 対象のダイアグラム
	 * @return ダイアグラムのファイル名
	 */
	public String diagramFileName(UDiagram diagram){
		// With includeNamespace and flatOutput left true, diagram "Main" is owned by package "p",
		// whose namespace is model "M", which has no namespace. The folder is M/p/, then a suffix
		// is added if another diagram holds the name, then the extension, giving M/p/Main.png.
		String fileName = replaceNewlines(IconLoader.sanitizeFileName(diagram.getNameString()));
		fileName = diagramFolderPath(diagram) + fileName;
		fileName = uniqueFileName(fileName, diagram);
		fileName = appendExtension(fileName);
		return fileName;
	}

	/**
	 * ユニークなファイル名を取得します。<br>
	 * ファイル名が既に使用されていた場合は連番を付加します。<br>
	 *
	 * @param fileName ファイル名
	 * @param diagram ファイル名の元となっているダイアグラム
	 * @return ユニークなファイル名
	 */
	private String uniqueFileName(String fileName, UDiagram diagram){
		// A name held by the same diagram is reused. One held by another diagram gets "_0"
		// appended on each retry because count stays 0: "M/p/Main" becomes "M/p/Main_0", then
		// "M/p/Main_0_0" if that is also taken.
		Object owner = usedNames.get(fileName);
		int count = 0;
		while(owner != null && owner != diagram){
			fileName += "_" + String.valueOf(count);
			owner = usedNames.get(fileName);
		}

		usedNames.put(fileName, diagram);

		return fileName;
	}

	/**
	 * ダイアグラムを出力するフォルダのパスを取得します。
	 *
	 * @param diagram 対象のダイアグラム
	 * @return ダイアグラムを出力するフォルダのパス
	 */
	private String diagramFolderPath(UDiagram diagram){
		SimpleDiagram sd = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
		UModelElement owner = findOutputOwner(sd);
		// With includeNamespace off, a diagram owned by the current model goes straight into the
		// output folder.
		if(!this.includeNamespace && owner == ElementUtil.getCurrentModel()){
			return "";
		}

		String ownerPath = IconLoader.sanitizeFileName(owner.getNameString());
		// Enclosing namespaces come first, outermost first, then the owner, each followed by a
		// separator.
		return namespacePath(owner) + ownerPath + java.io.File.separator;
	}

	private UModelElement findOutputOwner(SimpleDiagram diagram){
		UModelElement owner = diagram.getParent();
		if(this.flatOutput){
			return owner;
		}

		// Climbs namespaces until it reaches a package, so a diagram whose parent sits in package
		// p lands in p's folder.
		while(!(owner instanceof UPackage)){
			owner = owner.getNamespace();
		}

		return owner;
	}

	public void setIncludeNamespace(boolean flg){
		this.includeNamespace = flg;
	}

	public void setFlatOutput(boolean flg){
		this.flatOutput = flg;
	}

	/**
	 * 名前空間を示すパスを取得します。
	 *
	 * @param modelElement 対象の要素
	 * @return 対象の要素の名前空間を示すパス
	 */
	private String namespacePath(UModelElement modelElement){
		// Recursion stops at an element with no namespace. When includeNamespace is off, it also
		// stops at the current model, leaving the model's name out.
		if(modelElement.getNamespace() == null){
			return "";
		}
		if(!this.includeNamespace && modelElement.getNamespace() == ElementUtil.getCurrentModel()){
			return "";
		}

		String ns = IconLoader.sanitizeFileName(modelElement.getNamespace().getNameString());
		return namespacePath(modelElement.getNamespace()) +  ns + java.io.File.separator;
	}

	private void setGridOnPresentations(AbstractDiagramView diagramView, boolean isShow){
		if(diagramView instanceof DiagramEditorView){
			DiagramEditorView diagramView3 = (DiagramEditorView) diagramView;
			List figures = diagramView3.getSelectionModel().getModelElements();
			Iterator it = figures.iterator();
			while (it.hasNext()) {
				ExtensionPointFigure figure = (ExtensionPointFigure) it.next();
				// Each element of the selection model's list is cast to ExtensionPointFigure, and
				// only those whose flags equal exactly 512 are toggled.
				if(figure.getFlags() == 512){
					figure.setVisible(isShow);
				}
			}
		}
	}

        public UPresentation[] getPresentations2(DiagramEditorView diagramView, PrintableDiagram pd) {
                UPresentation[] result = diagramView.getPresentations();
                if (null == result || result.length == 0) {
                        UDiagram diagram = diagramView.getDiagram2();
                        List pre = diagram.getPresentations();
                        result = (UPresentation[]) pre.toArray(new UPresentation[0]);
                }
                return result;
        }
} // end of file
