package unnamed;

/**
 * マーカーインターフェース。Marks the presenter that forwards the closing of its window
 * (WindowClosingHandler).
 */
public interface ElementMarker {}
