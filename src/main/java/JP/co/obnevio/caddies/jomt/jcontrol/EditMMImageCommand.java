/*
 * Attaches an image to each mind map topic among a set of presentations. By default this happens
 * in one document transaction; setTransactional(false) leaves the transaction to the caller. The
 * presentations come from setPresentations or, when none are given, from the active diagram
 * editor's selection. The image is resolved once, when the first topic is met: a preset image from
 * setImage or setParameter, else a file from setImageFile, else a file picked in the dialog built
 * by createImageChooser and read by loadImage. Each topic then gets its own ImagePresentation,
 * sized to the image and placed at the topic's location.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ImagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.io.File;

import javax.swing.ImageIcon;

import unnamed.ResourceManager;
import unnamed.IconLoader;
import unnamed.FileChooser;
import unnamed.IconHolder;
import unnamed.PresentationUtils;
import unnamed.BaseCommand;
import unnamed.ImageData;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * トピックのイメージの登録・変更を行うコマンドです。
 *
 */
public class EditMMImageCommand extends BaseCommand {

    /** 追加画像 */
    private ImageData image = null;

    /** 画像ファイル */
    private File imageFile = null;

    /** ダイアグラム */
    private UDiagram diagram;

    /** Undo表示 */
    private boolean showUndo = false;

    /** プレゼンテーション */
    private IUPresentation[] presentations;

    /** トランザクションの作成/発行 */
    private boolean useTransaction = true;

    /**
     *  デフォルトコンストラクタです。
     */
    public EditMMImageCommand() {
    }

    /**
     * 各種アクションの実行メソッドです。
     */
    public void execute() {

        try {
            EntityStore doc =
                AppContext.recentHistory.getCurrentProject().doc;
            // With no active diagram editor, or no diagram in it, the command returns before
            // touching presentations or the document.
            DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
            if (editor == null) {
                return;
            }
            // ダイアグラム取得
            diagram = editor.getDiagram2();
            if (diagram == null) {
                return;
            }

            // プレゼンテーション取得
            if (presentations == null || presentations.length == 0) {
                // The editor's selection is stored in the field. A second execute on the same
                // command reuses it instead of reading the selection again.
                presentations = editor.getPresentations();
            }
            // プレゼンテーション未選択の場合は、何もしない。
            if (presentations == null || presentations.length == 0) {
                return;
            }

            // Transaction開始
            try {

                // When useTransaction is false, the caller owns the transaction. The cancel and
                // failure paths below roll back only when this flag is set.
                if (useTransaction) {
                    doc.startTransaction();
                }

                // プレゼンテーションの繰り返し処理
                for (int i = 0; i < presentations.length; i++) {

                    IUPresentation p = presentations[i];

                    // Non-topic presentations are skipped before the image step. If none of them
                    // is a topic, no dialog opens and the transaction commits with no change.
                    if (! (p instanceof IMMTopicPresentation)) {
                        continue;
                    }

                    IMMTopicPresentation topic = (IMMTopicPresentation) p;

                    // 登録済みかチェック
                    if (image == null) {
                        // 画像ファイルを選択
                        if (imageFile == null) {
                            // 画像選択ダイアログ
                            FileChooser fc = createImageChooser();
                            // The image is resolved on the first topic only and then reused for
                            // every later topic. setImage and setParameter skip the file step,
                            // and setImageFile skips only the dialog.
                            if (fc.isApproved()) {
                                imageFile = fc.getSelectedFile();
                                imageFile = fc.getSelectedFile();
                                // The chosen file's folder becomes the user directory, which
                                // createImageChooser reads as the dialog's starting folder next
                                // time.
                                AppContext.setUserDir(imageFile.getParent());
                            } else {
                                // undo vector除去
                                if (useTransaction) {
                                    // Cancelling can only happen while the first topic is handled,
                                    // so no topic has been changed yet when the transaction is
                                    // rolled back.
                                    doc.rollbackTransaction();
                                }
                                return;
                            }
                        }
                        if (!imageFile.canRead()) {
                            // ファイルが開けない/不正値なら、エラーダイアログ表示してキャンセル
                            MessageView.showInfo("app", "tell_open_fail.message");
                            // undo vector除去
                            if (useTransaction) {
                                doc.rollbackTransaction();
                            }
                            return;
                        }

                        // loadImage returns null for an unsupported extension. The check below
                        // turns that into the same error message and rollback as an unreadable
                        // file.
                        image = loadImage(imageFile);
                    }

                    if (image == null) {
                        // ファイルが開けない/不正値なら、エラーダイアログ表示してキャンセル
                        MessageView.showInfo("app", "tell_open_fail.message");
                        // undo vector除去
                        if (useTransaction) {
                            doc.rollbackTransaction();
                        }
                        return;
                    }

                    ImagePresentation presentation = new ImagePresentation();
                    // Depth is one less than the number of presentations on the diagram; for
                    // example, with 12 presentations the image gets depth 11.
                    presentation.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
                    presentation.setImage(image);
                    presentation.setCompositeParent(topic);
                    // The size is the image's own width and height, so a 200 by 100 pixel file
                    // yields a 200 by 100 presentation.
                    presentation.setWidth(image.getWidth(null));
                    presentation.setHeight(image.getHeight(null));
                    presentation.setLocation(topic.getLocation());

                    // The topic is marked modified in the store before its image presentation is
                    // replaced.
                    EntityStore.markActiveModified(topic);
                    topic.setImagePresentation(presentation);

                    // The editor goes back to the default mode for each topic: nothing in this class
                    // changes showUndo from false.
                    AppContext.modeManager.update(showUndo);

                } // end of for-loop.

                // transaction終了
                if (useTransaction) {
                    doc.commitTransaction();
                }

            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);

                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            }
        } catch (final Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     *      画像ファイルをロードし、ImageDataを返します。
     *
     *      @param   file                   	Image ファイル
     *      @return  ImageData              	ImageData
     */
    public ImageData loadImage(File file) {

        ImageData imageData = null;

        // Lower-casing lets the suffix test accept upper-case names: "C:\Pics\Logo.PNG" becomes
        // "c:\pics\logo.png" and matches "png". Any other ending, such as ".bmp", leaves the
        // result null.
        String filename = file.getAbsolutePath().toLowerCase();

        if (filename.endsWith("jpg")
            || filename.endsWith("jpeg")
            || filename.endsWith("gif")
            || filename.endsWith("png")) {

            imageData = AppContext.FigureFactory.loadImage(file.getAbsolutePath());
        }

        return imageData;
    }

    /**
     * イメージファイル選択ダイアログを作ります。
     */
    public FileChooser createImageChooser() {

        // The dialog opens in the user directory that execute updates after each approved choice.
        String dir = AppContext.getUserDir();
        String title = "Open Dialog";
        FileChooser fc = AppContext.FigureFactory.createFileChooser(dir, title);

        // 拡張子
        String[] extension1 = new String[] { "jpg","jpeg" };
        fc.setFilters(extension1, "JPEG Compressed Image Files");
        fc.setTitleAndButton("gif", "GIF Image Files");
        fc.setTitleAndButton("png", "PNG Image Files");
        // These four extensions are the same ones loadImage accepts.
        String[] ext = new String[] { "jpg", "jpeg", "gif", "png" };
        fc.setFilterDescriptions(ext, "Supported Image Files");

        return fc;
    }

    /**
     * 画像グループを設定します。
     * @param imageGroup
     */
    public void setParameter(String imageGroup) {
        // A null group leaves image unchanged. A group such as "blue" builds the key
        // "diagramview.popupmenu.edit_mm_image.group.blue.image", and the resource value for that
        // key is passed to loadImageIcon.
        if (imageGroup != null) {
            ImageIcon icon = IconLoader.loadImageIcon(
             ResourceManager.getDiagramEditorMessages().getString(
                "diagramview.popupmenu.edit_mm_image.group." + imageGroup + ".image"));
            // Once image is set, execute skips both the file dialog and loadImage.
            this.image = new IconHolder(icon);
        }
    }

    /**
     * 画像ファイルを設定します。
     * @param imageFile
     */
    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    /**
     * プレゼンテーションを設定します。
     * @param presentations
     */
    public void setPresentations(IUPresentation[] presentations) {
        this.presentations = presentations;
    }

    /**
     * トランザクション発行を設定します。
     * @param useTransaction
     */
    public void setTransactional(boolean useTransaction) {
		// This sets the field declared in this class, which is the one execute reads. With false,
		// execute neither starts, commits nor rolls back a transaction.
		this.useTransaction = useTransaction;
	}

    /**
     * イメージを設定します。
     * @param image
     */
    public void setImage(ImageData image) {
        this.image = image;
    }

}
