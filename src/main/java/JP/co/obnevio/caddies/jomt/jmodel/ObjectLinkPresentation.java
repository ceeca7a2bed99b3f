/*
 * Presents a UML link between objects as a binary relation line with two role labels, one for each
 * link end (connections 0 and 1). The getters create the labels on first use and attach them to
 * this presentation as composite parent. Each time updatePoints runs, both labels are re-labelled
 * and re-centred on points taken from the first and last line segments. storeState saves label
 * clones, restoreState puts them back, clone gives the copy its own labels, and validate checks
 * the diagram and server links before the superclass check.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import javax.swing.undo.StateEditable;

import unnamed.LanguageAliasUtil;
import unnamed.ModelDocument;

/**
 * Object Link をプレゼンテーションするクラスです。
 */
public class ObjectLinkPresentation extends BinaryRelationPresentation
		implements IObjectLinkPresentation {

	////////////////////////////////////////////////////////////////////////////////
	// Variables
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * 直列化のためのバージョン。
	 * このクラスの名前空間が変更された場合書き換える必要がある。
	 */
	public static final long serialVersionUID = 2212191479300976650L;

	/** ロールAのプレゼンテーションです。 */
	public ILabelPresentation roleAPresentation;

	/** ロールBのプレゼンテーションです。 */
	public ILabelPresentation roleBPresentation;


	////////////////////////////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////
	// IModelElementPresentation implements

	/**
	 * 妥当なモデルエレメントかを判定します。
	 * @param modelElement モデルエレメント
	 * @return 妥当な場合true
	 */
	public boolean isValidModel( UModelElement modelElement ){
		// Only links are accepted; the superclass finishes the check.
		if( modelElement instanceof ULink ){
			return( super.isValidModel( modelElement ));
		}
		return( false );
	}

	public ULinkEnd getLinkEndA(){
		if( model == null ){
			return(null);
		}
		// Connection 0 is end A, and getLinkEndB reads connection 1; a null model gives null.
		return(((ULink)model).getConnection( 0 ));
	}

	public ULinkEnd getLinkEndB(){
		if( model == null ){
			return(null);
		}
		return(((ULink)model).getConnection( 1 ));
	}

	public void updateRoleAPresentation(){
		ULinkEnd linkEnd;

		// Does nothing until the label exists; getRoleAPresentation creates the label and then
		// calls this method.
		if( roleAPresentation == null ){
			return;
		}
		setChanged();
		linkEnd = getLinkEndA();
		if( linkEnd == null ){
			roleAPresentation.setLabel(( "" ));
		}else{
			roleAPresentation.setLabel(
				LanguageAliasUtil.formatName( linkEnd )
				);
		}
		// The label is resized before it is placed, because centring uses its new width and
		// height. Example: a default point of (27, -18) and a 40 x 12 label give the location (7,
		// -24).
		roleAPresentation.resize();
		Pnt2d pnt = getDefaultRoleAPnt();
		if( pnt != null ){
			pnt.setLocation(
				pnt.x - roleAPresentation.getWidth() / 2,
				pnt.y - roleAPresentation.getHeight() / 2
				);
			roleAPresentation.setLocation( pnt );
		}
	}

	/**
	 * ロールＡの初期点を取得します。
	 * @return ロールＡの初期点
	 */
	public Pnt2d getDefaultRoleAPnt(){
		Pnt2d[] pnts = getOuterPoints();
		// Falls back to all points when there are no outer points; at least two points are needed
		// because index 1 is read.
		if( pnts == null ){
			pnts = getAllPoints();
		}
		if( pnts == null ){
			return null;
		}
		// A first segment shorter than about 0.003 has no usable direction, so the first point
		// itself is returned.
		if( pnts[ 0 ].distanceSq( pnts[ 1 ]) < 1e-05 ){
			return( pnts[ 0 ]);
		}else{
			Pnt2d pntA = new Pnt2d( pnts[ 0 ]);
			Vec2d vec = new Vec2d( pnts[ 0 ], pnts[ 1 ]);
			// Example: points (0,0) then (100,0) give the unit vector (1,0) and the perpendicular
			// (0,-1), so the point lies 27 along the line and 18 to the side, at (27,-18).
			vec.normalize();
			Vec2d v = new Vec2d( vec.y, -vec.x );
			vec.scale( 27 );
			pntA.add( vec );
			v.scale( 18 );
			pntA.add( v );
			return( pntA );
		}
	}

	/**
	 * ロールＢの初期点を取得します。
	 * @return ロールＢの初期点
	 */
	public Pnt2d getDefaultRoleBPnt(){
		Pnt2d[] pnts = getOuterPoints();
		if( pnts == null ){
			pnts = getAllPoints();
		}
		if( pnts == null ){
			return null;
		}
		// Works from the last point back toward the one before it, with the perpendicular (-y, x)
		// taken on that reversed direction. Example: a line ending (0,0),(100,0) gives (73,-18).
		int point = pnts.length - 1;
		if( pnts[ point ].distanceSq( pnts[ point - 1 ]) < 1e-05 ){
			return( pnts[ 0 ]);
		}else{
			Pnt2d pntB = new Pnt2d( pnts[ point ]);
			Vec2d vec = new Vec2d( pnts[ point ], pnts[ point - 1 ]);
			vec.normalize();
			Vec2d v = new Vec2d( -vec.y, vec.x );
			vec.scale( 27 );
			pntB.add( vec );
			v.scale( 18 );
			pntB.add( v );
			return( pntB );
		}
	}

	/**
	 * 多重度Ａの初期点を取得します。
	 * @return 多重度Ａの初期点
	 */
	public Pnt2d getDefaultMultiplicityAPnt(){
		Pnt2d[] pnts = getOuterPoints();
		if( pnts == null ){
			pnts = getAllPoints();
		}
		if( pnts == null ){
			return null;
		}
		if( pnts[ 0 ].distanceSq( pnts[ 1 ]) < 1e-05 ){
			return( pnts[ 0 ]);
		}else{
			Pnt2d pntMulA = new Pnt2d( pnts[ 0 ]);
			Vec2d vec = new Vec2d( pnts[ 0 ], pnts[ 1 ]);
			vec.normalize();
			// Scaling before the perpendicular is built makes both offsets 18. Example:
			// (0,0),(100,0) gives vec (18,0) and v (0,18), so the point is (18,18).
			vec.scale( 18 );
			pntMulA.add( vec );
			Vec2d v = new Vec2d( -vec.y, vec.x );
			pntMulA.add( v );
			return( pntMulA );
		}
	}

	/**
	 * ロールＢのプレゼンテーションを更新します。
	 */
	public void updateRoleBPresentation(){
		ULinkEnd linkEnd;

		if( roleBPresentation == null ){
			return;
		}
		setChanged();
		linkEnd = getLinkEndB();
		if( linkEnd == null ){
			roleBPresentation.setLabel(( "" ));
		}else{
			roleBPresentation.setLabel(
				LanguageAliasUtil.formatName( linkEnd )
				);
		}

		roleBPresentation.resize();
		Pnt2d pnt = getDefaultRoleBPnt();
		if( pnt != null ){
			pnt.setLocation(
				pnt.x - roleBPresentation.getWidth() / 2,
				pnt.y - roleBPresentation.getHeight() / 2
				);
			roleBPresentation.setLocation( pnt );
		}
	}

	/**
	 * ロールＡのラベルを取得します。
	 * @return ロールＡのラベル
	 */
	public ILabelPresentation getRoleAPresentation(){
		if( roleAPresentation == null ){
			// On first request this creates a LabelPresentation, attaches it, and fills in its
			// text and position.
			setChanged();
			setRoleAPresentation( new LabelPresentation());
			updateRoleAPresentation();
		}
		return( roleAPresentation );
	}

	/**
	 * ロールＡのラベルを設定します。
	 * @param pRole ロールＡのラベル
	 */
	public void setRoleAPresentation( ILabelPresentation pRole ){
		setChanged();
		// The old label is detached before it is replaced; pRole must not be null, since it is
		// attached right away.
		if( this.roleAPresentation != null ){
			this.roleAPresentation.setCompositeParent( null );
		}
		this.roleAPresentation = pRole;
		this.roleAPresentation.setCompositeParent( this );
	}

	/**
	 * ロールＢのラベルを取得します。
	 * @return ロールＢのラベル
	 */
	public ILabelPresentation getRoleBPresentation(){
		if( roleBPresentation == null ){
			setChanged();
			setRoleBPresentation( new LabelPresentation());
			updateRoleBPresentation();
		}
		return( roleBPresentation );
	}

	/**
	 * ロールＢのラベルを設定します。
	 * @param pRole ロールＢのラベル
	 */
	public void setRoleBPresentation( ILabelPresentation pRole ){
		setChanged();
		if( this.roleBPresentation != null ){
			this.roleBPresentation.setCompositeParent( null );
		}
		this.roleBPresentation = pRole;
		this.roleBPresentation.setCompositeParent( this );
	}

	/**
	 * クライアントリンクの点をすべて更新します。
	 */
	public void updatePoints( ){
		super.updatePoints();
		updateRoleAPresentation();
		updateRoleBPresentation();
	}

	/**
	 * 保持する点を囲む枠を取得します。
	 * @return 点を囲む枠
	 */
	public Rectangle2d getBoundsRect(){
		// Both getters below create any missing label, so a bounds query also builds the labels.
		// An empty line rectangle is replaced by role A's bounds rather than merged with them.
		Rectangle2d rect = super.getBoundsRect();
		if( rect.isEmpty() ){
			rect.setRect( getRoleAPresentation().getBoundsRect() );
		}else{
			rect.add( getRoleAPresentation().getBoundsRect() );
		}
		rect.add( getRoleBPresentation().getBoundsRect() );
		return( rect );
	}

	/**
	 * オブザーバの状態が更新された際に呼び出されるメソッドです。
	 * @param observed 監視対象
	 * @param arg 変更情報
	 */
	public void update( Observable observed, Object arg ){
		// Ignored while the presentation is invalid; the change argument is dropped, and observers
		// receive null.
		if( isValid() ){
			setChanged();
			super.update( observed, null );
			notifyObservers( null );
		}
	}

	/**
	 * 自身の持つ状態を保存します。
	 * @param state 保持する状態
	 */
	public void storeState( Hashtable state ){
		if( roleAPresentation != null ){
			// Labels are stored as clones, so later edits to the live labels leave the saved state
			// unchanged; the casts require LabelPresentation instances.
			state.put( "roleA", ((LabelPresentation)roleAPresentation).clone() );
		}

		if( roleBPresentation != null ){
			state.put( "roleB", ((LabelPresentation)roleBPresentation).clone() );
		}
		super.storeState( state );
	}

	/**
	 * 保持する状態に変更します。
	 * @param state 状態
	 */
	public void restoreState( Hashtable state ){
		setChanged();
		Object work;

		work = null;
		work = state.get( "roleA" );
		if( work != null ){
			// The stored object is installed directly, not copied, and attached to this link
			// again; a missing key keeps the current label.
			roleAPresentation = (LabelPresentation)work;
			roleAPresentation.setCompositeParent( this );
		}

		work = null;
		work = state.get( "roleB" );
		if( work != null ){
			roleBPresentation = (LabelPresentation)work;
			roleBPresentation.setCompositeParent( this );
		}
		super.restoreState( state );
	}

	/**
	 * このオブジェクトのコピーを生成します。
	 * @return コピー
	 */
	public Object clone(){
		ObjectLinkPresentation p = (ObjectLinkPresentation)super.clone();

		if( roleAPresentation != null ){
			// The copy's field still refers to the original's label; clearing it first stops
			// setRoleAPresentation from detaching that label from this presentation.
			p.roleAPresentation = null;
			p.setRoleAPresentation( (ILabelPresentation)roleAPresentation.clone());
		}

		if( roleBPresentation != null ){
			p.roleBPresentation = null;
			p.setRoleBPresentation( (ILabelPresentation)roleBPresentation.clone());
		}
		return( p );
	}

	/**
	 * 自身の状況を示す文字列を取得します。
	 * @return 自身の状況を示す文字列
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append( "[Link," );

		sb.append( super.toString());
		sb.append( "]" );
		return( sb.toString());
	}

	/**
	 * オブジェクトの持つエンティティの妥当性を検査します。
	 * @param doc 対応するドキュメント
	 */
	public void validate( ModelDocument doc ){
		// Checks run in order: diagram first, then servers, then the superclass checks.
		validateDiagram( doc );
		validateServer( doc );
		super.validate( doc );
	}

	/**
	 * ダイアグラムのエンティティ関係を検証します。
	 * @param doc 対応するドキュメント
	 */
	private void validateDiagram( ModelDocument doc ){
		UDiagram dgm = getDiagram();
		if( dgm != null ){
			// Reports an error when the document lacks the diagram or when the diagram does not
			// list this presentation.
			if( doc.containsEntity( (StateEditable)dgm ) == false ){
				 entityErrorMsg( this, "diagram" );
			}
			if( dgm.getPresentations().contains( this ) == false ){
				 inverseErrorMsg( this, "diagram" );
			}
		}
	}

	/**
	 * このプレゼンテーションが参照するサーバのプレゼンテーションに関して、
	 * エンティティ関係を検証します。
	 * @param doc 対応するドキュメント
	 */
	private void validateServer( ModelDocument doc ){
		List<UPresentation> list = getServers();
		// Fewer than two servers is reported as a size error; otherwise each server must be in the
		// document and must list this link among its clients.
		if( list.size() >= 2 ){
			for (Object obj : list) {
				if( doc.containsEntity((UPresentation)obj)==false ){
					 entityErrorMsg( this, "serverPs" );
				}
				if( ((UPresentation)obj).getClients().contains(this)==false ){
					 inverseErrorMsg( this, "serverPs" );
				}
			}
		}else{
			sizeErrorMsg( list, "servers" );
		}
	}
}
