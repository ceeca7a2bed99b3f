package com.fenralia.jude.api.inf.presentation;

/**
 * プレゼンテーションを表す基本インタフェースです。
 * 
 */
public interface IPresentation {
}
