/* Stand-in for materialintro (co.mobiwise.materialintro.shape.ShapeType): the focus outline. */
package co.mobiwise.materialintro.shape;

public enum ShapeType {
    CIRCLE
}
