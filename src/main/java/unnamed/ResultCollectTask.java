/*
 * Runnable that passes its request to owner.b and, when that returns non-null, appends the result
 * to the owner's b collection.
 */
package unnamed;

public final class ResultCollectTask implements Runnable
{
    public final int mode;
    public final dl4 request;
    public final pu2 owner;

    public final void run() {
        int mode = this.mode;
        dl4 request = this.request;
        pu2 owner = this.owner;

        // Both cases run the same code, so mode has no effect on what run does.
        switch (mode)
        {
            case 0: {
                fe result = owner.b(request);
                if (result != null) {
                    owner.b.add(result);
                }

                return;
            }
            default: {
                fe result = owner.b(request);
                if (result != null) {
                    owner.b.add(result);
                }

                return;
            }
        }
    }

    /**
     * mode, owner and request are fixed here and read once at the start of run.
     */
    public ResultCollectTask(pu2 owner, dl4 request, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.request = request;
    }
}
