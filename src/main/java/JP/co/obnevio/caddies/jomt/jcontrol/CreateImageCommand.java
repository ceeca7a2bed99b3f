/*
 * Places an image on a diagram. execute makes a presentation at the click point when none was set,
 * takes the active editor's diagram when none was given, and asks the user for a JPEG, GIF or PNG
 * file unless an image or file was preset. It then loads the image, sizes the presentation and
 * adds it to the diagram inside a transaction. Cancelling the dialog, an unreadable file or an
 * unsupported extension ends execute before any transaction starts, and setImage or setImageFile
 * let a caller bypass the dialog.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadEntityException;
import JP.co.obnevio.caddies.jomt.jmodel.ImagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import unnamed.ResourceManager;
import unnamed.FileChooser;
import unnamed.ElementKey;
import unnamed.FileExtensionFilter;
import unnamed.PresentationUtils;
import unnamed.BaseCommand;
import unnamed.ImageData;
import unnamed.DefaultSizeResolver;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

public class CreateImageCommand extends BaseCommand {
	
	private ImagePresentation imagePresentation;

	private UDiagram diagram;

	/**
	 * Passed to AppContext.modeManager.update, but only after a successful placement.
	 */
	private boolean modified = false;

	/**
	 * Preset file or the user's pick; once set, no dialog is shown.
	 */
	private java.io.File imageFile = null;
	
	/** Whether the changes are wrapped in a transaction of their own */
	private boolean useTransaction = true;
	
	/**
	 * Once loaded the image is kept, so a later execute reuses it without reading the file again.
	 */
	private ImageData image;

	public void setImagePresentation(ImagePresentation imagePresentation) {
		this.imagePresentation = imagePresentation;
	}

	public void setDiagram(UDiagram diagram) {
		this.diagram = diagram;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Lets the user pick an image file, if none is set yet, and places it on the diagram.
	 */
	public void execute() {
		EntityStore mgr = AppContext.recentHistory.getCurrentProject().doc;
		DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
		try {
		    if (imagePresentation == null) {
		    	imagePresentation = new ImagePresentation();

		    	imagePresentation.setLocation(new Pnt2d(getClickPoint().x, getClickPoint().y));

		        int presentationCount = PresentationUtils.countPresentations(
		                editor.getDiagram2());
		        // Depth is one less than the number of presentations already on the editor's
		        // diagram.
		        imagePresentation.setDepth(presentationCount - 1);
		    } // if
		    if (diagram == null) {
		    	diagram = editor.getDiagram2();
		    } // if
			if (imagePresentation == null || diagram == null) return; 
			if (mgr == null) { return; }

			try {
				if (this.image == null) {
					if (imageFile == null) {
						if (ResourceManager.isMacOs()) {
							// On macOS an AWT FileDialog, filtered to the three image types and
							// opened in the remembered user directory, is used instead of the
							// FileChooser.
							Frame f = (Frame)((ElementKey)AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
							FileDialog fd = new FileDialog(f);
							fd.setMode(FileDialog.LOAD);
							FileExtensionFilter filter = new FileExtensionFilter();
							filter.setAcceptJpeg(true);
							filter.setAcceptGif(true);
							filter.setAcceptPng(true);
							fd.setFilenameFilter(filter);
							fd.setDirectory(AppContext.getUserDir());
							fd.show();
							// A null file name means the user cancelled, so nothing is changed.
							if (fd.getFile() == null) {
								return;
							}
							imageFile = new java.io.File(fd.getDirectory() + fd.getFile());
						} else {
							FileChooser openDialog = createOpenDialog();
							// A false result ends execute without changes, before any file is
							// read.
							if (!openDialog.isSaveMode()) {
								return;
							}
							imageFile = openDialog.getSelectedFile();
						}
						// Remembers the chosen folder as the starting directory for later dialogs.
						AppContext.setUserDir(imageFile.getParent());
					}
					if (!imageFile.canRead()) {
						MessageView.showInfo("app", "tell_open_fail.message");
						return;
					}
					this.image = loadImage(imageFile);
				}
				// loadImage returns null for an unsupported extension, so this message covers that
				// case too.
				if (image == null) {
					MessageView.showInfo(
					"app", "tell_open_fail.message");
					return;					
				}
				
				if (useTransaction) {
					mgr.startTransaction();
				}
				
                imagePresentation.setImage(image);
                
                DefaultSizeResolver resolver = 
                    new DefaultSizeResolver(imagePresentation);
                if (resolver.isDefaultUse()) {
                    imagePresentation.setAutoResize(false);
                    imagePresentation.setWidth(resolver.getDefaultWidth());
                    imagePresentation.setHeight(resolver.getDefaultHeight());
                } // if
                
				mgr.addEntity(imagePresentation);

				SimpleDiagram simpleDiagram = new SimpleDiagram(mgr, 
								diagram);
				simpleDiagram.addPresentation(imagePresentation, null);
				
				if (useTransaction) {
					mgr.commitTransaction();
				}
				// Reached only after the commit; any failure below skips this mode update.
				AppContext.modeManager.update(modified);

			} catch (BadEntityException e) {
				MessageView.reportException(e);
				if (useTransaction) {
					mgr.rollbackTransaction();
				}
			} catch (Exception e) {
				MessageView.reportException(e);
				if (useTransaction) {
					mgr.rollbackTransaction();
				}
			} catch (Error err) {
				MessageView.reportException(err);
				if (useTransaction) {
					mgr.rollbackTransaction();
				}
			}
		} catch (Exception err) {
			MessageView.reportException(err);
		}
	}
	
	public FileChooser createOpenDialog() {
		String userDir = AppContext.getUserDir();

		// Offers separate JPEG, GIF and PNG filters plus a combined filter covering all four
		// extensions.
		final FileChooser openDialog = AppContext.FigureFactory
				.createFileChooser(userDir, "Open Dialog");

		openDialog.setFilters(
				new String[] { "jpg", "jpeg", }, "JPEG Compressed Image Files");
		openDialog.setTitleAndButton("gif", "GIF Image Files");
		openDialog.setTitleAndButton("png", "PNG Image Files");
		openDialog.setFilterDescriptions(new String[] { "jpg", "jpeg", "gif",
				"png", }, "Supported Image Files");
		
		return openDialog;
	}
	
	public ImageData loadImage(File imageFile) {
		// Only JPEG, GIF and PNG files are accepted
		String filePath = imageFile.getAbsolutePath();
		String ext = filePath.toLowerCase();
		// The check runs on the lower-cased path, so PHOTO.JPG passes; any other extension yields
		// null without an attempt to load.
		if (!ext.endsWith(".jpg") 
			&& !ext.endsWith(".jpeg") 
			&& !ext.endsWith(".gif") 
			&& !ext.endsWith(".png")) {
			return null;
		} // if
		
		return AppContext.FigureFactory.loadImage(imageFile.getAbsolutePath());
	}
	
	public void setImageFile(File imageFile) {
		this.imageFile = imageFile;
	}
	
	public void setImage(ImageData image) {
		this.image = image;
	}
}
