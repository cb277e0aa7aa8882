package unnamed;

/** A data collection level (DataCollectionStatus). */
public interface CollectionLevel {
}
