/*
 * Writes a ProcessDetails into a ValueHolder as four named fields: process name, pid, importance
 * and the default-process flag. The FieldKeys are built once at class load and shared by the
 * single INSTANCE.
 */
package unnamed;

import java.io.IOException;

public final class ProcessInfoEncoder implements ObjectEncoder2 {
    public static final ProcessInfoEncoder INSTANCE;
    public static final FieldKey processNameKey;
    public static final FieldKey pidKey;
    public static final FieldKey importanceKey;
    public static final FieldKey defaultProcessKey;

    static {
        INSTANCE = new ProcessInfoEncoder();
        processNameKey = FieldKey.of("processName");
        pidKey = FieldKey.of("pid");
        importanceKey = FieldKey.of("importance");
        defaultProcessKey = FieldKey.of("defaultProcess");
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // Both casts throw ClassCastException if the caller passes other types. Fields are written
        // in a fixed order: name, pid, importance, flag.
        ProcessDetails details = (ProcessDetails) value;
        ValueHolder holder = (ValueHolder) context;
        holder.add(ProcessInfoEncoder.processNameKey, details.processName);
        holder.addInt(ProcessInfoEncoder.pidKey, details.pid);
        holder.addInt(ProcessInfoEncoder.importanceKey, details.importance);
        holder.addBoolean(ProcessInfoEncoder.defaultProcessKey, details.defaultProcess);
    }
}
