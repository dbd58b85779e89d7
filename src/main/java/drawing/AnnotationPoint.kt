/*
 * Holds a point of a drawing as mutable x and y floats.
 */
package drawing

class AnnotationPoint(var x: Float, var y: Float)
