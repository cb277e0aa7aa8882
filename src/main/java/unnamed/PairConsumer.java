/*
 * Passes a stored pair, spec and context to the Visitor given to accept, choosing the notification
 * from kind; an argument that is not a Visitor throws ClassCastException.
 */
package unnamed;

public final class PairConsumer implements Consumer2 {
    public final int kind;
    public final Pair2 pair;
    public final DataSpec spec;
    public final Context2 context;

    public PairConsumer(Pair2 pair2, DataSpec dataSpec, Context2 context2, int i) {
        this.kind = i;
        this.pair = pair2;
        this.spec = dataSpec;
        this.context = context2;
    }

    @Override
    public final void accept(Object obj) {
        // kind 0 calls notifyPrimary; any other kind calls notifySecondary with the same
        // arguments.
        switch (this.kind) {
            case 0:
                Visitor visitor = (Visitor) obj;
                Context2 context2 = this.context;
                Pair2 pair2 = this.pair;
                visitor.notifyPrimary(pair2.first, pair2.second, this.spec, context2);
                return;
            default:
                Visitor visitor2 = (Visitor) obj;
                Context2 context22 = this.context;
                Pair2 pair22 = this.pair;
                visitor2.notifySecondary(pair22.first, pair22.second, this.spec, context22);
                return;
        }
    }
}
