package com.fenralia.jude.api.inf.model;

/**
 * 関連クラス を表すインタフェースです。
 * 
 */
public interface IAssociationClass extends IAssociation, IClass {
}
