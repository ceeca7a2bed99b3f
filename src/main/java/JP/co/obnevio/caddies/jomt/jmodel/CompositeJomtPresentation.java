package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

/**
 * CompositeJomtPresentationクラス。
 *
 */

public class CompositeJomtPresentation
    extends JomtPresentation
    implements ICompositeJomtPresentation
{

    /** オブジェクトの直列化バージョンID */
    public static final long serialVersionUID = 4054890495186835072L;

    /**
     * Constructor
     */
    public CompositeJomtPresentation()
    {
    }

    /**
     * validなModel要素か検査する。
     * @param modelElement UModelElement
     * @return boolean
     */
    public boolean isValidModel( UModelElement modelElement )
    {
        return true;
    }

    /**
     * 引数に指定した要素を、組成図形の構成要素に追加する。
     *
     * @param e 追加する IJomtPresentation オブジェクト
     */
    public void add( IJomtPresentation e )
    {
        // Membership is recorded only on the element side, through its group. getElements reads it
        // back from getClients, so the two must stay consistent.
        e.setGroup( this );
    }

    /**
     * この組成図形から指定された要素を削除する。
     *
     * @param e 削除する IJomtPresentation オブジェクト
     */
    public void remove( IJomtPresentation e )
    {
        // Removal relies on unsetGroup to also drop the element from this group's clients, because
        // contains and getElementNum read the clients list.
        e.unsetGroup();
    }

    /**
     * 指定の要素がこの組成図形の構成要素に含まれているなら true を返す。
     *
     * @param e 識別する IJomtPresentation オブジェクト
     * @return 指定のオブジェクトをこの図形が含んでいるなら true
     */
    public boolean contains( IJomtPresentation e )
    {
        return getElements().contains( e );
    }

    /**
     * この組成図形が持つ要素の数を返す。
     *
     * @return この組成図形が含む要素の数
     */
    public int getElementNum()
    {
        return getElements().size();
    }

    /**
     * この組成図形が持つ全ての要素を取得する。
     *
     * @return この組成図形が持つ要素の List オブジェクト
     */
    public List getElements()
    {
        // The elements are exactly the clients list, so any other client registered on this figure
        // is counted as an element.
        return getClients();
    }

    /**
     * isValidPReference() の結果を返す。
     * @return boolean
     */
    public boolean isValid()
    {
        // isValidPReference always returns true, so update always forwards to the superclass and
        // notifies observers.
        return isValidPReference();
    }

    /**
     * 常に true を返す。
     * @return boolean
     */
    public boolean isValidPReference()
    {
        return true;
    }

    /**
     * 対応するモデル要素の情報の変更を受取るupdateメソッド。
     * @param o Observable
     * @param arg Object
     */
    public void update( Observable o, Object arg )
    {
        if( isValid() )
        {
            // The original argument is dropped, and both the superclass and the observers receive
            // null.
            super.update( o, null );
            notifyObservers( null );
        }
    }

    /**
     * 図形の各パラメータの値を引数のディクショナリへ格納する。
     * ( JomtPresentation クラスからオーバライドされる )
     *
     * @param dict 各パラメータを格納するディクショナリ
     */
    public void storeState( Hashtable dict )
    {
        super.storeState( dict );
    }

    /**
     * ディクショナリから各パラメータの値を取り出して、
     * この JomtPresentation オブジェクトの状態を書き換える。
     * ( JomtPresentation クラスよりオーバライドされる )
     *
     * @param dict パラメータの値を読み取るディクショナリ
     */
    public void restoreState( Hashtable dict )
    {
        // setChanged is called before the restore so that a later notifyObservers publishes the
        // restored state.
        setChanged();
        super.restoreState( dict );
    }

    /**
     * CompositeJomtPresentationを複製する。
     */
    public Object clone()
    {
        return super.clone();
    }
    /**
     * CompositeJomtPresentationのメッセージ表現文字列を生成して返す。
     *
     * @return メッセージ表現文字列
     */
    public String toString()
    {
        StringBuffer ret = new StringBuffer();
        ret.append( "[Composite," );
        ret.append( super.toString() );
        ret.append( "]" );
        return ret.toString();
    }
}
