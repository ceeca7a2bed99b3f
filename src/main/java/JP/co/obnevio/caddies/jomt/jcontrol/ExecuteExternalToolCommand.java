/*
 * Runs an external program named by toolName, reading its program path and argument template from
 * view preferences under toolName plus ".program" and ".arguments". Placeholders in the template
 * are replaced with the current project's document name and the active diagram's id, each wrapped
 * in double quotes. The quoted program and its arguments are split into words and started as a
 * separate process. On success, the tool is moved to the front of the saved recent-tools list.
 * setParameter must be called before execute, or execute does nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.IconLoader;
import unnamed.MessageView;

/**
 * 外部ツール実行コマンドクラスです。
 */
public class ExecuteExternalToolCommand extends BaseCommand {
    
    /**
     * ツールのプロパテ名。
     */
    private String toolName;
    
    /**
     * 実行します。
     */
    public void execute() {
        // toolName stays null until setParameter is called.
        if (toolName == null) {
            return;
        }
        String command = AppContext.viewPreferences.getStringWithDefault(toolName + ".program");
        if (command == null) {
            return;
        }
        
        try {
            command = command.trim();
            // Quoting keeps a program path that contains spaces as one word when the line is
            // split.
            command = "\"" + command + "\"";
            // The tool's output goes to the console of this program.
            new ProcessBuilder(splitCommandLine(this.appendArguments(command))).inheritIO().start();
            
            // This line is reached only when start did not throw, so a tool that fails to launch
            // is not added to the recent list.
            this.recordRecentTool(toolName);
            
        } catch (IOException ex) {
            MessageView.showError("app", "cannot_run_external_tool.message");
        }
    }
    
    /**
     * 外部ツール実行コマンドに引数を追加します。
     * 
     * @param command 外部ツール実行コマンド
     * @return 外部ツール実行コマンド (引数付き)
     */
    private String appendArguments(String command) {
        // A missing or empty argument template leaves just the quoted program.
        if (this.buildArguments().equals("")) {
            return command;
        }
        return command + " " + this.buildArguments();
    }
    
    /**
     * Splits a command line at the spaces outside double quotes; a quoted part is one word with the
     * text around it, without its quotes ("C:\a b\t.exe" -p "Demo" p="a b" gives C:\a b\t.exe, -p,
     * Demo and p=a b). Runtime.exec(String) would split at every space and keep the quotes.
     */
    private List splitCommandLine(String commandLine) {
        List words = new ArrayList();
        Matcher matcher = Pattern.compile("(?:\"[^\"]*\"|[^\\s\"])+").matcher(commandLine);
        while (matcher.find()) {
            words.add(matcher.group().replace("\"", ""));
        }
        return words;
    }

    /**
     * 引数を作成します。
     * 
     * @return 外部ツール実行コマンド用の引数。
     */
    private String buildArguments() {
        String arguments = AppContext.viewPreferences.getStringWithDefault(toolName + ".arguments");
        if (arguments == null) {
            return "";
        }
        
        Project project = AppContext.recentHistory.getCurrentProject();
        // Without an open project, the template is returned with its placeholders untouched. The
        // diagram placeholder is filled only when an editor with a diagram is active.
        if (project == null) {
            return arguments;
        }
        
        String projectName = project.doc.getDocumentName();
        // For example, -f ${current_project} with document name Demo becomes -f "Demo", which
        // splitCommandLine later turns into the two words -f and Demo.
        arguments = this.replacePlaceholder(arguments, "${current_project}", "\"" + projectName + "\"");
        
        DiagramEditorView diagramEditor = AppContext.sessionManager.getActiveDiagramEditor();
        if (diagramEditor == null) {
            return arguments;
        }
        if (diagramEditor.getDiagram2() == null) {
            return arguments;
        }
        String diagramId = diagramEditor.getDiagram2().getId();
        return this.replacePlaceholder(arguments, "${current_diagram}", "\"" + diagramId + "\"");
    }
    
    /**
     * プレースホルダを置換します。
     * 
     * @param src 置換先の文字列。
     * @param place プレースホルダ文字列。
     * @param placeholderTransitTo 置換文字列。
     * @return 置換した文字列。
     */
    private String replacePlaceholder(String src, String place, String placeholderTransitTo) {
        int placeholderOffset;
        int placeholderEndOffset;
        // Every occurrence is replaced, because the search starts again from the beginning of the
        // string after each substitution.
        do {
            placeholderOffset = src.indexOf(place);
            if (placeholderOffset == -1) {
                break;
            }
            String preString = src.substring(0, placeholderOffset);
            placeholderEndOffset = placeholderOffset + place.length();
            String postString = src.substring(placeholderEndOffset);
            src = preString + placeholderTransitTo + postString;
        } while (true);
        
        return src;
    }
    
    /**
     * 最近使用された外部ツールを記録します。
     * 
     * @param toolId 外部ツールID。
     */
    private void recordRecentTool(String toolId) {
        AppContext.recentHistory.addExternalTool(toolId);
        
        // 最近使用した順番("jude.recent_external_tool")のリストを保存します。
        String[] values = IconLoader.getStringArrayProperty("jude.recent_external_tool");
        // The values are copied into an ArrayList because the Arrays.asList view cannot grow or
        // shrink.
        List list = new ArrayList(Arrays.asList(values));
        if (list.contains(toolId)) {
            list.remove(toolId);
        }
        // This moves the tool to the front without duplicates: for the list a b c and tool b, the
        // result is b a c.
        list.add(0, toolId);
        
        AppContext.viewPreferences.setValue("jude.recent_external_tool",
                IconLoader.joinWithSpaces(list));
        AppContext.viewPreferences.store();
    }
    
    public void setParameter(String toolName) {
        this.toolName = toolName;
    }
}
