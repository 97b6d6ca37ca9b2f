/*
 * Builds a new Appearance and PolygonMode on every call, so no two callers share one; with no
 * flags set, a mesh gets back-face culling, smooth shading and a default Material.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.PolygonMode;

/**
 * Builds appearances from flags: 4 draws both faces, 64 is flat and unlit.
 */
public final class AppearanceFactory {
  public static Appearance create(int flags) {
    Appearance appearance = new Appearance();
    PolygonMode mode = new PolygonMode();
    mode.setCulling((flags & 4) != 0 ? PolygonMode.CULL_NONE : PolygonMode.CULL_BACK);
    mode.setShading((flags & 64) != 0 ? PolygonMode.SHADE_FLAT : PolygonMode.SHADE_SMOOTH);
    appearance.setPolygonMode(mode);
    // M3G lights a mesh only when its appearance has a material, so leaving it out draws the mesh
    // unlit.
    if ((flags & 64) == 0) {
      appearance.setMaterial(new Material());
    }
    return appearance;
  }
}
