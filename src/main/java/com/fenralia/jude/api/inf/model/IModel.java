package com.fenralia.jude.api.inf.model;

/**
 * モデル (プロジェクト) を表すインタフェースです。
 * 
 */
public interface IModel extends IPackage {
}
