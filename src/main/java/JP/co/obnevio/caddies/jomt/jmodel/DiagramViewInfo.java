package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.io.Serializable;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import unnamed.CoordinateMapper;
import unnamed.LanguageAliasUtil;

/**
 * DiagramViewInfo
 */
public class DiagramViewInfo implements Serializable, StateEditable{

    /**
	 * SerialUID
	 */
	public static final long serialVersionUID = 2349766621791766452L;

	/** ダイアグラム */
    private UDiagram dgm = null;

	/** ムービング処理 */
    private CoordinateMapper camera = null;

	/** グリッドモード */
	private boolean gridMode;
	/** 中心点設定モード */
	private boolean setCenterPntMode = true;

	/**
 	 * コンストラクタ
	 * @param d ダイアグラム
	 * @param c カメラ
	 */
	public DiagramViewInfo(UDiagram d, CoordinateMapper c) {
	    // Neither argument is checked; a null diagram makes getDiagramName, getDiagramType and
	    // toString fail later.
	    dgm = d;
	    camera = c;
	}

	/**
	 * ダイアグラムを返す
	 * @return ダイアグラム
	 */
	public UDiagram getDiagram() {
	    return dgm;
	}

	/**
	 * カメラを返す
	 * @return カメラ
	 */
	public CoordinateMapper getCamera() {
	    return camera;
	}

	/**
	 * ダイアグラムの名前を返す
	 */
	public String getDiagramName() {
		return LanguageAliasUtil.formatName(dgm);
	}

	/**
	 * ダイアグラムのタイプを返す
	 */
	public String getDiagramType() {
		return dgm.getDiagramType();
	}

	/* (非 Javadoc)
	 * @see javax.swing.undo.StateEditable#restoreState(java.util.Hashtable)
	 */
	public void restoreState(Hashtable hashtable) {
	}

	/* (非 Javadoc)
	 * @see javax.swing.undo.StateEditable#storeState(java.util.Hashtable)
	 */
	public void storeState(Hashtable hashtable) {
	}

	/**
	 * 文字出力
	 */
	public String toString() {
		return dgm.toString();
	}

	/**
	 * @param camera
	 */
	public void setCamera(CoordinateMapper camera) {
		this.camera = camera;
	}
	/**
	 * @return gridMode
	 */
	public boolean isGridMode() {
		return gridMode;
	}
	/**
	 * @param gridMode セットする gridMode
	 */
	public void setGridMode(boolean gridMode) {
		this.gridMode = gridMode;
	}
	/**
	 * @return setCenterPntMode
	 */
	public boolean isSetCenterPntMode() {
		return setCenterPntMode;
	}
	/**
	 * @param setCenterPntMode セットする setCenterPntMode
	 */
	public void setSetCenterPntMode(boolean setCenterPntMode) {
		this.setCenterPntMode = setCenterPntMode;
	}
}
