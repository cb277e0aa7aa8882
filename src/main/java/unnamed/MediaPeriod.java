/*
 * Media period contract over k04, declaring preparation with a callback, stream selection over
 * parallel arrays, seeking and position queries.
 */
package unnamed;

public interface MediaPeriod extends k04 {
    void p(nt2 callback, long positionUs);

    void i();

    qm4 r();

    long o();

    long j(long positionUs);

    long f(long positionUs, wy3 seekParameters);

    long g(
        gu[] selections,
        boolean[] mayRetainStreamFlags,
        dx3[] streams,
        boolean[] streamResetFlags,
        long positionUs
    );

    void k(long positionUs);
}
