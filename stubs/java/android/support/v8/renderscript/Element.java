/* Replacement for RenderScript's Element (see RenderScript.java): only 8-bit RGBA pixels. */
package android.support.v8.renderscript;

public class Element {

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
