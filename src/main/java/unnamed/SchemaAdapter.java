/*
 * Declares nine message operations named for size computation, writing, merging from input with an
 * extension lookup, creation, field equality and hashing, initialization checks, copying and
 * making immutable.
 */
package unnamed;

import java.io.IOException;

public interface SchemaAdapter {
	int getSerializedSize(ProtoMessage message);
	void writeTo(Object message, ProtoWriter output) throws IOException;
	void mergeFrom(Object message, FotaStatus2 input, ExtensionLookup extensions) throws IOException;
	ProtoMessage newInstance();
	boolean equalsFields(ProtoMessage first, ProtoMessage second);
	int hashFields(ProtoMessage targetOrNull);
	boolean isInitialized(Object message);
	void copy(Object src, Object dest);
	void makeImmutable(Object message);
}
