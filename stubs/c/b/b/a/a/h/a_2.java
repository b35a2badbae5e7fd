// Stand-in for the ad host's SDK (not served here): the metadata listener base class.
package c.b.b.a.a.h;

public abstract class a_2 {
    public void onAdMetadataChanged() {
    }
}
