/*
 * Renders one diagram into an in-memory PNG-type image for preview instead of writing a file.
 * export builds a view for the first entry of diagrams and runs the overridden exportDiagram. That
 * override repeats the base class's bounds, grid and icon steps but stores the result in
 * previewImage, and it never asks for a name or writes anything. chooseFileName remembers the file
 * picked in its dialog, so later calls reuse it without asking again.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JFileChooser;

import unnamed.AppContext;
import unnamed.ElementKey;
import unnamed.Context;
import unnamed.DiagramEditorView;
import unnamed.DiagramViewWrapper;
import unnamed.FileChooserFactory;
import unnamed.GraphicsAdapter;
import unnamed.ImageFileFilter;
import unnamed.MessageView;
import unnamed.PrintableDiagram;
import unnamed.ShapeFigure;

public class JudeToPngForPreviewCommand extends JudeToPngCommand{

	/**
	 * Replaced on each exportDiagram call. It is assigned before drawing, so if drawing throws it
	 * holds a partly drawn image.
	 */
	private BufferedImage previewImage;

	private File selectedFile;

	public BufferedImage getPreviewImage(){
		return this.previewImage;
	}

	public void export() {
		if(!isFormatSupported()){
			return;
		}

		// diagrams must be set and non-empty, and only its first entry is rendered.
		UDiagram diagram = (UDiagram) this.diagrams.get(0);
		DiagramEditorView diagramView = createDiagramView(diagram);

		exportDiagram(diagramView, this.outputPath);

		diagramView.open();
	}

	/**
	 * Image File Chooserに表示するファイル名の指定画面を表示します。
	 */
	public String chooseFileName(DiagramEditorView diagramView) {
		if(this.multiMode){
			return diagramFileName(diagramView.getDiagram2());
		}else{
			// The dialog appears only until a file has been chosen once. A cancel leaves
			// selectedFile null, so the next call asks again.
			if(null == this.selectedFile){
				String userDir = AppContext.getUserDir();
				JFileChooser chooser = FileChooserFactory.createFileChooser(userDir);
				ImageFileFilter filter = createFileFilter();
				chooser.addChoosableFileFilter(filter);
				chooser.setFileFilter(filter);
				Context parentContext = AppContext.sessionManager.getProjectPane().getWrapper();
				Component parentDialog = ((ElementKey)parentContext).getComponent();
				if(JFileChooser.APPROVE_OPTION != chooser.showSaveDialog(parentDialog)){
					return null;
				}
				this.selectedFile = chooser.getSelectedFile();
			}
			String fileName = this.selectedFile.getAbsolutePath();
			AppContext.setUserDir(this.selectedFile.getParent());

			fileName = appendExtension(fileName);
			// Unlike the base class, there is no macOS branch and newlines in the name are not
			// replaced.
			if(new File(fileName).exists()){
				if(MessageView.countEntries("app", "ask_overwrite_file.message") != 0){
					return null;
				}
			}
			return fileName;
		}
	}

	/**
	 * ダイアグラムをプレビュー用のイメージに描画します。
	 *
	 * @param diagramView DiagramEditorView
	 * @param outputFolder 出力フォルダ(使用しない)
	 */
	public void exportDiagram(DiagramEditorView diagramView, String outputFolder){
		// prepare export.
		// 図のbounds範囲を少し広げる。
		PrintableDiagram pd = (PrintableDiagram) ((DiagramViewWrapper)diagramView.getSelectionModel()).getComponent();
		UPresentation[] presentations = getPresentations2(diagramView, pd);

		boolean isShow = AppContext.viewPreferences.getBooleanWithDefault("hyperlink.diagram_icon_image_visibility");
		Rectangle2D bounds = getBounds(isShow, presentations);
		double minX = bounds.getX() - 10.0;
		double minY = bounds.getY() - 10.0;
		// Same padding as the base class: 10 on each side, and at least 10 pixels each way.
		int width = (int) (Math.round(bounds.getWidth()) + 20.0);
		int height = (int) (Math.round(bounds.getHeight()) + 20.0);
		if(width < 10){
			width = 10;
		}
		if(height < 10){
			height = 10;
		}

		try{
			this.previewImage = createImage(width, height);
			Graphics2D g = createGraphics(bounds, this.previewImage);

			applyExportGrid(diagramView);
			setIconVisibility(isShow, diagramView);

                        ShapeFigure s2 = (ShapeFigure) diagramView.getDiagramElement().getViewElement().getFrame();
                        fillBackground(s2, diagramView, g, width, height);

			Rectangle2d area = new Rectangle2d(minX, minY, width, height);
			pd.drawPage(new GraphicsAdapter(g), PrintableDiagram.createUnscaledTransform(minX, minY, width, height), area);

			restoreIcons(diagramView, s2);
			applyGridVisibility(diagramView);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
