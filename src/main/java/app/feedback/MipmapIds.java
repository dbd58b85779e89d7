/*
 * Holds two mipmap resource ids as fixed integer literals.
 */
package app.feedback;

public abstract class MipmapIds {
    public static int mipmap2131689472 = 2131689472;
    public static int mipmap2131689473 = 2131689473;
}
