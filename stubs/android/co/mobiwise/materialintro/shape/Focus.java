/* Stand-in for materialintro (co.mobiwise.materialintro.shape.Focus): how much of the target the
 * focus covers. NORMAL: the whole target plus a margin. */
package co.mobiwise.materialintro.shape;

public enum Focus {
    NORMAL
}
