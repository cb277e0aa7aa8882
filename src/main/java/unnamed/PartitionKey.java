package unnamed;

import java.util.Objects;

/** A flash range of one side, by its address (hex) and role ("0" agent, "1" partner). */
public final class PartitionKey {
    public String address;
    public String role;

    @Override
    public boolean equals(Object o) {
        return o instanceof PartitionKey && Objects.equals(this.address, ((PartitionKey) o).address)
                && Objects.equals(this.role, ((PartitionKey) o).role);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.address, this.role);
    }
}
