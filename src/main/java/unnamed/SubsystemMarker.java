package unnamed;

/**
 * マーカーインターフェース。
 */
public interface SubsystemMarker extends Descriptor {}
