/*
 * Exports model elements from packages the user picks to a CSV file, and subclasses decide the
 * header and which elements become rows. execute shows the package chooser from createChooser,
 * then a save dialog, and keeps an existing target as a .bak backup. It then builds the whole text
 * in one StringBuffer: buildHeader first, then one row per element from collectElements through
 * appendRows. Each row has three quoted fields: label, namespace path and definition. Exceptions
 * are reported, and control still reaches the final endProgress call.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.BaseDialog;
import unnamed.ElementKey;
import unnamed.FileChooser;
import unnamed.LabelFormatter;
import unnamed.MessageView;
import unnamed.PropertyPanel;
import unnamed.ProjectTreeDialog;
import unnamed.ResourceManager;

/**
 * CSVファイル出力処理の抽象クラスです。
 */
public abstract class ExportElementListInCSVCommand extends
        BaseCommand {
    
    /**
     * {@inheritDoc}
     */
    public void execute() {
        try {
            // プロジェクトツリーを表示
            JFrame frame
                    = (JFrame) ((ElementKey) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
            // No preselected list is passed, and a subclass can override createChooser to offer
            // another dialog.
            BaseDialog dialog = this.createChooser(frame, null);
            dialog.setTitle(ResourceManager.getProjectViewMessages().
                    getString("ui.package_chooser_dialog.title"));
            dialog.setSize(400, 300);
            dialog.setLocationRelativeTo(frame);
            dialog.setVisible(true);
            // Cancelling the package chooser ends the command before any file dialog opens.
            if (!dialog.isConfirmed()) {
                return;
            }
            // With no package ticked there is nothing to write, and the user's file stays as it is.
            List packages = dialog.getSelectedElements();
            if (packages.isEmpty()) {
                return;
            }
            
            // ファイル保存ダイアログの表示
            String folderPath = AppContext.getUserDir();
            FileChooser chooser = AppContext.FigureFactory.createFileChooser(folderPath, "Save Dialog");
            chooser.setDefaultNameAndDir("csv", "CSV Files");
            // When isOverwrite returns false, the command stops with no file written.
            if (!chooser.isOverwrite()) {
                return;
            }
            
            // 選択されたフォルダはファイル選択する時の初期フォルダにする。
            File file = chooser.getSelectedFile();
            AppContext.setUserDir(file.getParent());
            
            String csvFilePath = file.getAbsolutePath();
            // The check ignores case: report becomes report.csv, while Data.CSV is kept as it is.
            if (!csvFilePath.toLowerCase().endsWith(".csv")) {
                csvFilePath += ".csv";
            }
            File csvFile = new File(csvFilePath);
            
            // ファイルが存在したら上書き処理
            if (csvFile.exists()) {
                int option = MessageView.countEntries(
                        "app", "ask_overwrite_file.message");
                // Any answer other than 0 cancels and leaves the existing file untouched.
                if (option != 0) {
                    AppContext.progressController.endProgress();
                    return;
                }
                // out.csv is kept as out.csv.bak, and an older backup is deleted first so that the
                // rename has a free name.
                String path = csvFile + ".bak";
                File bckupfile = new File(path);
                if (bckupfile.exists()) {
                    bckupfile.delete();
                }
                csvFile.renameTo(bckupfile);
            }
            
            // 割込禁止ON
            AppContext.progressController.startProgress();
            
            // 出力ヘッダーをStringBufferに記録
            StringBuffer buffer = this.buildHeader();
            List list = this.collectElements(packages);
            this.appendRows(list, buffer);
            
            // バッファの内容をcsvファイルに記録
            try {
                // FileWriter uses the platform's default character encoding.
                Writer writer = new BufferedWriter(new FileWriter(csvFile));
                this.writeBuffer(writer, buffer);
                writer.close();
                MessageView.showQuestion("app", "tell_exported.message");
                
            } catch (IOException ioe) {
                // A write failure shows a message instead of going to the general exception
                // report.
                MessageView.showInfo(
                        "app", "tell_save_fail.message");
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
        
        // 割込禁止OFF
        AppContext.progressController.endProgress();
    }
    
    /**
     * バッファに記録した内容をファイルに出力するようにします。
     */
    private void writeBuffer(Writer writer, StringBuffer buffer)
            throws IOException {
        writer.write(buffer.toString());
    }
    
    public abstract StringBuffer buildHeader();
    
    public abstract List collectElements(List packages);
    
    /**
     * リストからエレメントを取り出し、各要素の情報を
     * StringBufferに記録するようにします。
     */
    private void appendRows(List elements, StringBuffer buffer) {
        // Each element produces one line of three comma-separated fields, ending in a newline.
        for (Iterator i = elements.iterator(); i.hasNext();) {
            UModelElement element = (UModelElement) i.next();
            
            String label = LabelFormatter.label(element, false);
            label = this.quoteCsv(label);
            if (this.hasVisibility()) {
                // substring(1) drops the opening quote that quoteCsv added. Each branch below puts
                // that quote back before its word, and substring(2) removes the mark plus the
                // character after it.
                label = label.substring(1);
                // 先頭の+やーを"public"や"private"にします。
                if (label.startsWith("+")) {
                    label = "\"public " + label.substring(2);
                    
                } else if (label.startsWith("-")) {
                    label = "\"private " + label.substring(2);
                    
                } else if (label.startsWith("#")) {
                    label = "\"protected " + label.substring(2);
                    
                } else if (label.startsWith("~")) {
                    // The ~ mark gets no word, only the restored quote.
                    label = "\"" + label.substring(2);
                }
            }
            buffer.append(label);
            buffer.append(",");
            
            String namespace = this.quoteCsv(PropertyPanel.getNamespacePath(element));
            buffer.append(namespace);
            buffer.append(",");
            
            // A null definition becomes an empty, unquoted field.
            String definition = this.quoteCsv(element.getDefinitionString());
            buffer.append(definition);
            buffer.append("\n");
        }
    }
    
    /**
     * 先頭に可視性が付くかどうかを返します。
     */
    public boolean hasVisibility() {
        return false;
    }
    
    /**
     * CSVの処理の為に "\"" をエスケープし、ダブルクォートで囲みます。
     */
    private String quoteCsv(String src) {
        // For example, the text 5" wide becomes "5"" wide", while null yields an empty string
        // rather than a quoted empty field.
        if (src != null) {
            src = src.replaceAll("\"", "\"\"");
            return "\"" + src + "\"";
        }
        return "";
    }
    
    /**
     * Builds the package tree dialog with the given list, and execute calls it with null.
     */
    public BaseDialog createChooser(JFrame frame, java.util.List list) {
        return new ProjectTreeDialog(
                frame, list, false, false);
    }
}
