// Stand-in for androidx.renderscript.Element (see RenderScript.java): hands on to android.renderscript.Element.
package androidx.renderscript;

@SuppressWarnings("deprecation")
public class Element {
    final android.renderscript.Element platform;

    private Element(android.renderscript.Element platform) {
        this.platform = platform;
    }

    /** RGBA, 8 bits a channel. */
    public static Element U8_4(RenderScript rs) {
        return new Element(rs.platform == null ? null : android.renderscript.Element.U8_4(rs.platform));
    }
}
