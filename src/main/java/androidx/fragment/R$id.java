/*
 * Declares three fixed integer constants that other code can reference by name.
 */
package androidx.fragment;

public final class R$id {

  /**
   * These are compile-time constants, so code that reads them gets the values copied in when it is
   * compiled.
   */
  public static final int fragment_container_view_tag = 0x7f0a0317;
  public static final int special_effects_controller_view_tag = 0x7f0a062d;
  public static final int visible_removing_fragment_view_tag = 0x7f0a072c;
}
