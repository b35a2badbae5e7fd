// Stand-in for the ad host's SDK (not served here): a marker for the adapter's callback holder.
package c.b.b.a.a.h;

public interface d_2 {
}
