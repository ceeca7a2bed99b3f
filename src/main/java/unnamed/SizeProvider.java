/*
 * Marker interface adding no members to ProjectNodeMarker.
 */
package unnamed;

public interface SizeProvider extends ProjectNodeMarker{}
