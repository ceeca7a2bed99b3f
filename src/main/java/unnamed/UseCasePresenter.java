package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.StateEditable;

public class UseCasePresenter extends AbstractDiagramView
           implements EditorPrintable
{

    /**
     * UUseCase Model
     *
     */
    private UUseCase useCase;

    /**
     * Page count
     *
     */
    private int pageCount = 0;

    /**
     * Unused.
     *
     */
    private String[] labels = null;

    /**
     * Unused.
     *
     */
    private int unusedCounter = 0;

    /**
	 * setPrinting で設定されるフラグ。
	 */
    private boolean dirty = false;

    // ///////////////////////////////////////////////////////////
    // constructor methods.
    // ///////////////////////////////////////////////////////////
    /**
     * Constructs the UseCasePresenter object
     *
     * @param useCase UUseCase Model
     */
    public UseCasePresenter(UUseCase useCase,UseCaseContext context) {
        this.useCase = useCase;
        // This view is the print delegate cast from the inherited view; it must be initialized
        // before any other call here.
        this.getPrintDelegate().initialize(useCase,context);
    }

    /**
     * onEntityEvent
     *
     * @param event EntityStoreEvent Model
     */
    public void onEntityEvent(EntityStoreEvent event) {
        this.getPrintDelegate().reset();
    }

    /**
     * UseCase label
     *
     * @return string label value
     */
    public String getLabel() {
        return this.useCase.getNameString();
    }

    /**
     * Get UseCase model
     *
     * @return UUseCase UseCase model
     */
    public UUseCase getUseCase() {
        return this.useCase;
    }

    // ///////////////////////////////////////////////////////////\
    // event(-ing) methods and override methods.
    // ///////////////////////////////////////////////////////////
    /**
     * Get printing explain information
     *
     * @return Map explain information
     */
    public Map getAttributeMap(){
        return this.getPrintDelegate().getSettings();
    }

    /**
     * release
     *
     */
    public void release() {
        this.reset();
        super.release();
    }

    /**
     * onClose
     *
     */
    public void onClose() {
        this.reset();
    }

    /**
     * reset
     *
     */
    public void reset() {
        this.getPrintDelegate().updateView();
    }

    /**
     * open Use case figure view
     *
     */
    public void open() {
        AppContext.recentHistory.getCurrentProject().doc.addStoreListener(this);
        this.getPrintDelegate().updateLayout();
        super.open();
    }

    /**
     * getPrintable
     *
     * @return Printable Printable object
     */
    public java.awt.print.Printable getPrintable() {
        return this.getPrintDelegate().getPrintable();
    }

    /**
     * 印刷ページ数をユーザ指定出力サイズに従って
     * 事前計算し、ＵＩに反映させます。
     *
     * @param pageFormat PageFormat Model
     * @return List 1ページ毎の印刷イメージのリスト
     */
    public List paginate(java.awt.print.PageFormat pageFormat) {
    	List l = new ArrayList();
        // The page count is stored so getPageCount matches the list size; every entry is a
        // separate preview printable from the delegate.
        this.pageCount = getPrintDelegate().getPageCount(pageFormat);
        for (int i=0;i<this.pageCount;i++) {
            l.add(this.getPrintableView());
        }
    	return l;
    }

    /**
     * Get UseCase printed view.
     *
     * @return Printable Printable object
     */
    public Printable getPrintableView() {
        return this.getPrintDelegate().getPreviewPrintable();
    }

    /**
     * 先頭 n 個の高さの合計を返します。
     *
     * @param n int page number
	 * @param heights double[] 描画しているテキストＣｏｍｐｏｎｅｎｔの高さの配列
     * @return double heights の先頭 n 個の合計
     */
    public double sumPrefix(int n, double[] heights) {
        // For example, n=2 with heights {3,4,5} gives 7; n larger than the array length throws.
        double sum = 0d;
        for (int i=0;i<n;i++) {
            sum += heights[i];
        }
		return sum;
    }

    /**
     * Compute print positions according to heights array.
     *
     * @param y_pos double[] postions table.
     * @param heights double[] heights table.
     * @return double[] get position.
     */
    public double[] computePositions(double[] y_pos, double[] heights){
        // y_pos must be at least as long as heights; for heights {10,20,30} the result is
        // {0,11,31}, with each position after the first offset by 1.
        double sum = 0;
        y_pos[0] = sum;
        for (int i=1;i<heights.length;i++) {
            sum += heights[i-1];
	        y_pos[i]= sum + 1;
        }
        return y_pos;
    }

    /**
     * Set UseCase Page count value
     *
     * @param value int page count value
     */
    public void setPageCount(int value) {
        this.pageCount = value;
    }

    /**
     * setPrinting
     *
     * @param bool flag value
     */
    public void setPrinting(boolean bool) {
        this.dirty = bool;
    }

    /**
     * Get print stragegy
     *
     * @return ProjectEventListener object
     */
    public ProjectEventListener createController() {
        return AppContext.elementFactory.createUseCaseFactory();
    }

    /**
     * Get real print delegate
     *
     * @return UseCasePrintView UC print view object
     */
    public UseCasePrintView getPrintDelegate() {
        return (UseCasePrintView)this.controller;
    }

    /**
     * Get UseCase page count value
     *
     * @return int UseCase page count value
     */
    public int getPageCount() {
        return this.pageCount;
    }

    public void setName(String name) {
        this.getPrintDelegate().setName(name);
    }

    /**
     * 印刷設定を返します。
     */

    public Object getState() {
        return this.getPrintDelegate().getPrintSettings();
    }

    /**
     * 画面印刷ページ数を返します。
     * @return 画面印刷ページ数
     *
     */
    public int getNumberOfPages(PageFormat format) {
        return this.getPrintDelegate().getPageCount(format);
    }

    /**
     * 画面印刷用のリソースを解放します。
     */

    public void releasePrintResources() {
    	this.getPrintDelegate().releaseResources();
    }

    /**
     * 対象がこのユースケースなら true を返します。
     */

    public boolean saveState(StateEditable edit) {
    	// This is a reference identity comparison, so only this exact use case object matches.
    	if ((edit == this.getUseCase()))return true;
    	return false;
    }

    /**
     * saveState と同じ判定を行います。
     */

    public boolean restoreState(StateEditable edit) {
        return saveState(edit);
    }

    public Object getTarget() {
     	return this.getUseCase();
    }

    public String getFileName() {
        return this.localize("editor.ucdescription.type");
    }

    /**
     * キャッシュを無効にします。
     */
    public void clearCache(){
    	this.getPrintDelegate().reset();
    }

}
