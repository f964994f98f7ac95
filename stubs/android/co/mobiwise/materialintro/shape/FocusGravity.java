/* Stand-in for materialintro (co.mobiwise.materialintro.shape.FocusGravity): where the focus sits
 * on the target. CENTER: on the target's centre. */
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    CENTER
}
