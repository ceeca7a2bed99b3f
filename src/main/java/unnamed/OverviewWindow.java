package unnamed;

import java.awt.Component;

/**
 * 図をテキストで表示するウィンドウ。<br>
 * The window holds the two text renderings of the current diagram: the header is the ASCII
 * rendering and the body the JIS rendering. Its presenter is a TextConversionDialog, which shows
 * one rendering at a time and switches between them.
 */
public class OverviewWindow extends DiagramComponentBase {

    /**
     * ASCII のテキスト
     */
    private String header = "";

    /**
     * JIS のテキスト
     */
    private String body = "";

    /**
     * Builds the window and opens its dialog.
     */
    public OverviewWindow() {
        // The controller is cast to CompositeFactoryImpl here and to TextConversionDialog in
        // getTextPanel, so the created presenter must be both.
        super();
        ((CompositeFactoryImpl) controller).activate();
    }

    /**
     * The presenter is the text dialog the current element factory creates.
     */
    public ProjectEventListener createController() {
        // The presenter depends on whichever element factory AppContext holds when the window is
        // built.
        return AppContext.elementFactory.createCompositeFactory();
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * @return ASCII で表したテキスト
     */
    public String toAscii() {
        // This is empty until setHeader is called.
        return header;
    }

    /**
     * @return JIS で表したテキスト
     */
    public String toJis() {
        return body;
    }

    /**
     * Shows the texts again, in the rendering the dialog is showing now.
     */
    public void refresh() {
        ((CompositeFactoryImpl) controller).deactivate();
    }

    /**
     * @return テキストを表示するダイアログ
     */
    public Component getTextPanel() {
        return TextConversionDialog.getDialog((TextConversionDialog) controller);
    }
}
