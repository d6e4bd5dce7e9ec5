// Stand-in for the Bigo SDK's base ad request: the slot to serve.
package sg.bigo.ads.api;

import java.util.function.Function;

public abstract class AdRequest {
    private final String slotId;

    protected AdRequest(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }

    /** The builder each request type extends with its own constructor. */
    public static class Builder<R extends AdRequest> {
        private final Function<String, R> create;
        private String slotId;

        protected Builder(Function<String, R> create) {
            this.create = create;
        }

        public Builder<R> withSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public R build() {
            return create.apply(slotId);
        }
    }
}
