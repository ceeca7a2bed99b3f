/*
 * Lets files dragged in from outside the application open as a project. registerDropTarget
 * attaches this mode as a copy-only drop listener on a component. drop ignores transfers that
 * start inside the application and passes other drops to acceptFileDrop. acceptFileDrop takes the
 * first model file from the dropped file list and dispatches an open-project command with its
 * absolute path. Every path through drop ends the drop as successful, whether or not a file was
 * opened. dispatchFileDropCommand is a separate route that sends a file, a drop location and a
 * target presentation to the command dispatcher.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.DnDFileCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenPrjSeqCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.CommandDispatcher;
import unnamed.IconLoader;

/**
 * ファイルDnDモードクラス。
 * 
 */
public class FileDnDMode extends JomtMode implements DropTargetListener {

    /**
     * javaFileListFlavor delivers the dropped files as a java.util.List of File objects, which is
     * the type extractDroppedFile casts the data to.
     */
    private DataFlavor fileFlavor = DataFlavor.javaFileListFlavor;

    /**
     * ドラッグがターゲットに入ったときに呼び出される。
     * 
     * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
     */
    public void dragEnter(DropTargetDragEvent e) {
    }

    /**
     * ドラッグしている間、カーソル位置が変化するたびに常に呼び出される。
     * 
     * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
     */
    public void dragOver(DropTargetDragEvent e) {
    }

    /**
     * ターゲットコンポーネントからカーソルが移動して、ドロップ・サイトのドロップ・ターゲットが
     * もはやアクティブでなくなった時に常に呼び出される。
     * 
     * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
     */
    public void dragExit(DropTargetEvent e) {
    }

    /**
     * ドロップアクションが変化したときに常に呼び出される。
     * 
     * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
     */
    public void dropActionChanged(DropTargetDragEvent e) {
    }

    /**
     * ドロップ動作を実行するために呼び出される。
     * 
     * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
     */
    public void drop(DropTargetDropEvent e) {
        // 自己のアプリからのドラッグは処理しない。
        if (e.isLocalTransfer()) {
            // A drag that starts inside this application is marked complete without being
            // accepted, so it never opens a project.
            e.dropComplete(true);
            return;
        }

        acceptFileDrop(e, fileFlavor);
    }

    public static void acceptFileDrop(DropTargetDropEvent e,
            DataFlavor flavor) {
        // The drop is accepted as a copy before its data is read, as the AWT drop protocol
        // expects.
        e.acceptDrop(DnDConstants.ACTION_COPY);
        File file = extractDroppedFile(e, flavor);
        // When no model file is found, or the data could not be read, the drop still ends as
        // successful, just without opening anything.
        if (file == null) {
            e.dropComplete(true);
            return;
        }
        openProject(file);
        // The drop is reported complete only after the open command has been handed to the
        // dispatcher.
        e.dropComplete(true);
    }

    /**
     * ファイルドロップコマンドを発行する
     */
    public void dispatchFileDropCommand(DropTargetDropEvent e, File file,
            IRectPresentation targetPresentation, Pnt2d location) {

        // The command carries the file, the drop point and the presentation under it, and the
        // dispatcher singleton runs it.
        DnDFileCommand command = new DnDFileCommand();
        command.setDropFile(file);
        command.setDropLocation(location);
        command.setTargetPresentation(targetPresentation);

        CommandDispatcher.getInstance().execute(command);

        // This method completes the drop itself, so the caller does not need to.
        e.dropComplete(true);
    }

    /**
     * ドロップしたファイルの中からモデルファイルを抽出する
     */
    private static File extractDroppedFile(DropTargetDropEvent e,
            DataFlavor flavor) {
        Transferable transferable = e.getTransferable();
        // Returns null when the source offers no file-list flavor, for example when plain text is
        // dragged in.
        if (!containsFlavor(transferable.getTransferDataFlavors(), flavor)) {
            return null;
        }
        if (supportsFlavor(transferable.getTransferDataFlavors(), flavor)) {
            List list = null;
            try {
                // Either failure of getTransferData is printed and leaves list null, and the next
                // check turns that into a null result.
                list = (List) transferable.getTransferData(flavor);
            } catch (UnsupportedFlavorException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (list == null) {
                return null;
            }

            // Files are tested in the order they are supplied, and the first one
            // IconLoader.isModelFile accepts is returned. If several model files are dropped, only
            // the first opens; if none qualifies, the result is null.
            for (int i = 0; i < list.size(); i++) {
                File file = (File) list.get(i);

                if (IconLoader.isModelFile(file) == true) {
                    return file;
                }
            }
        }
        return null;
    }

    private static void openProject(File file) {
        OpenPrjSeqCommand command = new OpenPrjSeqCommand();
        // The command receives the absolute path, so a relative File is resolved against the
        // current working directory here.
        command.setFile(file.getAbsolutePath());
        CommandDispatcher.getInstance().execute(command);
    }

    /**
     * 指定されたデータフレーバーのリストに、対象となるデータフレーバーが含まれているかどうかを返す。
     */
    private static boolean containsFlavor(DataFlavor[] flavors,
            DataFlavor flavor) {
        return supportsFlavor(flavors, flavor);
    }

    /**
     * 指定されたデータフレーバーのリストに、対象となるデータフレーバーが含まれているかどうかを返す。
     */
    private static boolean supportsFlavor(DataFlavor[] flavors,
            DataFlavor flavor) {
        for (int i = 0; i < flavors.length; i++) {
            // Matching uses DataFlavor.equals, which compares the MIME type and representation
            // class rather than object identity.
            if (flavor.equals(flavors[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 指定されたコンポーネントに対するドロップターゲットを登録する。
     * 
     * @param target
     *            ドロップターゲットを登録するコンポーネント
     */
    public void registerDropTarget(Component target) {
        // ドラグアンドドロップ機能のセットアップ
        int actions = DnDConstants.ACTION_COPY;
        // Only copy actions are allowed, and every drag event on target is delivered to this
        // mode's listener methods.
        DropTarget dropTarget = new DropTarget(target, actions, this);
        dropTarget.setActive(true);
    }
}
