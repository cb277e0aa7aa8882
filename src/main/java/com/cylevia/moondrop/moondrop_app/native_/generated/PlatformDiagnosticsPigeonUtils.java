/*
 * Gives value-based equality and hashing for nested message data, and builds the reply lists sent
 * back over a Flutter channel. deepEquals and deepHash walk arrays, lists and maps recursively.
 * Both route floating-point values through doubleEquals/floatEquals and doubleHash/floatHash,
 * which fold -0.0 into 0.0 and count NaN as equal to NaN, so the hash follows the same rules as
 * the equality. wrapResult builds a one-element success reply, and wrapError builds a
 * three-element error reply.
 */
package com.cylevia.moondrop.moondrop_app.native_.generated;

import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.LogUtils;
import unnamed.MessageWrapper;

final class PlatformDiagnosticsPigeonUtils {
    public static final PlatformDiagnosticsPigeonUtils INSTANCE = new PlatformDiagnosticsPigeonUtils();

    private PlatformDiagnosticsPigeonUtils() {
    }

    /**
     * Two nulls are equal through the reference check, and a single null is never equal to a
     * non-null value. Arrays of the same primitive kind, Object arrays, Lists and Maps are
     * compared element by element. Mismatched container kinds, such as an int[] against a long[],
     * fall through to a.equals(b).
     */
    public static boolean deepEquals(Object a, Object b) {
        if (a == b) {
            return true;
        } else if (a != null && b != null) {
            if (a instanceof byte[] && b instanceof byte[]) {
                return Arrays.equals((byte[]) a, (byte[]) b);
            } else if (a instanceof int[] && b instanceof int[]) {
                return Arrays.equals((int[]) a, (int[]) b);
            } else if (a instanceof long[] && b instanceof long[]) {
                return Arrays.equals((long[]) a, (long[]) b);
            } else if (a instanceof double[] && b instanceof double[]) {
                // Uses a manual loop instead of Arrays.equals, which compares bit patterns and so
                // would treat 0.0 and -0.0 as different.
                double[] doublesA = (double[]) a;
                double[] doublesB = (double[]) b;
                if (doublesA.length != doublesB.length) {
                    return false;
                } else {
                    int length = doublesA.length;

                    for (int i = 0; i < length; ++i) {
                        double d = doublesA[i];
                        if (!doubleEquals(d, doublesB[i])) {
                            return false;
                        }
                    }

                    return true;
                }
            } else if (a instanceof float[] && b instanceof float[]) {
                float[] floatsA = (float[]) a;
                float[] floatsB = (float[]) b;
                if (floatsA.length != floatsB.length) {
                    return false;
                } else {
                    int length = floatsA.length;

                    for (int i = 0; i < length; ++i) {
                        float f = floatsA[i];
                        if (!floatEquals(f, floatsB[i])) {
                            return false;
                        }
                    }

                    return true;
                }
            } else if (a instanceof Object[] && b instanceof Object[]) {
                Object[] objectsA = (Object[]) a;
                Object[] objectsB = (Object[]) b;
                if (objectsA.length != objectsB.length) {
                    return false;
                } else {
                    int length = objectsA.length;

                    for (int i = 0; i < length; ++i) {
                        Object o = objectsA[i];
                        if (!deepEquals(o, objectsB[i])) {
                            return false;
                        }
                    }

                    return true;
                }
            } else if (a instanceof List && b instanceof List) {
                List listA = (List) a;
                List listB = (List) b;
                if (listA.size() != listB.size()) {
                    return false;
                } else {
                    Iterator itA = listA.iterator();
                    Iterator itB = listB.iterator();

                    // The sizes already match, so both iterators run out together.
                    while (itA.hasNext() && itB.hasNext()) {
                        if (!deepEquals(itA.next(), itB.next())) {
                            return false;
                        }
                    }

                    return true;
                }
            } else if (a instanceof Map && b instanceof Map) {
                // For each entry of mapA, mapB is scanned linearly with deepEquals on the keys.
                // This lets array keys match by content, which a hash lookup would not do, but the
                // cost is quadratic in the map size.
                Map mapA = (Map) a;
                Map mapB = (Map) b;
                if (mapA.size() != mapB.size()) {
                    return false;
                } else {
                    Iterator entriesA = mapA.entrySet().iterator();

                    Map.Entry entryA;
                    Map.Entry entryB;
                    Iterator entriesB;
                    // Every entry of mapA needs an entry in mapB with an equal key and an equal value.
                    do {
                        if (!entriesA.hasNext()) {
                            return true;
                        }

                        entryA = (Map.Entry) entriesA.next();
                        Object key = entryA.getKey();
                        entriesB = mapB.entrySet().iterator();

                        do {
                            if (!entriesB.hasNext()) {
                                return false;
                            }

                            entryB = (Map.Entry) entriesB.next();
                        } while (!deepEquals(key, entryB.getKey()));
                    } while (deepEquals(entryA.getValue(), entryB.getValue()));

                    // Reached when the first entry of mapB whose key matches has a value that
                    // differs.
                    return false;
                }
            } else if (a instanceof Double && b instanceof Double) {
                return doubleEquals(((Double) a).doubleValue(), ((Double) b).doubleValue());
            } else {
                // Boxed Float is normalised like Double; every other type uses its own equals.
                return a instanceof Float && b instanceof Float ? floatEquals(((Float) a).floatValue(), ((Float) b).floatValue()) : a.equals(b);
            }
        } else {
            return false;
        }
    }

    /**
     * Mirrors deepEquals so that equal values hash alike: null gives 0, and arrays and Lists use
     * the 31*result+h scheme of Arrays.hashCode, with the float-aware hash applied to each
     * element.
     */
    public static int deepHash(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof byte[]) {
            return Arrays.hashCode((byte[]) value);
        } else if (value instanceof int[]) {
            return Arrays.hashCode((int[]) value);
        } else if (value instanceof long[]) {
            return Arrays.hashCode((long[]) value);
        } else {
            int result;
            int start;
            int length;
            if (value instanceof double[]) {
                result = 1;
                double[] doubles = (double[]) value;
                start = 0;
                length = doubles.length;

                for (int i = start; i < length; ++i) {
                    double element = doubles[i];
                    result = 31 * result + doubleHash(element);
                }

                return result;
            } else if (value instanceof float[]) {
                result = 1;
                float[] floats = (float[]) value;
                start = 0;
                length = floats.length;

                for (int i = start; i < length; ++i) {
                    float element = floats[i];
                    result = 31 * result + floatHash(element);
                }

                return result;
            } else if (value instanceof Object[]) {
                result = 1;
                Object[] objects = (Object[]) value;
                start = 0;
                length = objects.length;

                for (int i = start; i < length; ++i) {
                    Object element = objects[i];
                    result = 31 * result + deepHash(element);
                }

                return result;
            } else {
                Iterator iterator;
                if (value instanceof List) {
                    result = 1;

                    for (iterator = ((List) value).iterator(); iterator.hasNext(); result = 31 * result + deepHash(iterator.next())) {
                    }

                    return result;
                } else if (value instanceof Map) {
                    // Map entries are summed, so the result does not depend on iteration order.
                    // Because * binds tighter than ^, each entry adds (keyHash*31)^valueHash; for
                    // example, key hash 1 and value hash 2 give 31^2 = 29.
                    result = 0;

                    Map.Entry entry;
                    for (iterator = ((Map) value).entrySet().iterator(); iterator.hasNext(); result += deepHash(entry.getKey()) * 31 ^ deepHash(entry.getValue())) {
                        entry = (Map.Entry) iterator.next();
                    }

                    return result;
                } else if (value instanceof Double) {
                    return doubleHash(((Double) value).doubleValue());
                } else {
                    return value instanceof Float ? floatHash(((Float) value).floatValue()) : value.hashCode();
                }
            }
        }
    }

    public static boolean doubleEquals(double a, double b) {
        // Treats -0.0 as 0.0.
        if (a == 0.0) {
            a = 0.0;
        }

        if (b == 0.0) {
            b = 0.0;
        }

        // Under ==, NaN never equals itself, so two NaNs are made equal explicitly.
        return a == b || Double.isNaN(a) && Double.isNaN(b);
    }

    /**
     * Folds -0.0 into 0.0 to match doubleEquals. doubleToLongBits collapses every NaN to one
     * pattern, and the high and low 32 bits are XORed. For example, 1.0 has bits
     * 0x3FF0000000000000 and hashes to 0x3FF00000.
     */
    public static int doubleHash(double value) {
        if (value == 0.0) {
            value = 0.0;
        }

        long bits = Double.doubleToLongBits(value);
        return (int) (bits ^ bits >>> 32);
    }

    public static boolean floatEquals(float a, float b) {
        if (a == 0.0F) {
            a = 0.0F;
        }

        if (b == 0.0F) {
            b = 0.0F;
        }

        return a == b || Float.isNaN(a) && Float.isNaN(b);
    }

    /**
     * Float counterpart of doubleHash: -0.0F hashes like 0.0F, and floatToIntBits gives every NaN
     * the same hash.
     */
    public static int floatHash(float value) {
        if (value == 0.0F) {
            value = 0.0F;
        }

        return Float.floatToIntBits(value);
    }

    /**
     * A success reply is a one-element list holding the result, which may be null.
     */
    public static List<Object> wrapResult(Object result) {
        return MessageWrapper.singletonList(result);
    }

    /**
     * An error reply is always a three-element list. A FlutterError supplies its own code, message
     * and details. Any other Throwable gives its simple class name, its toString, and a string
     * holding its cause and stack trace.
     */
    public static List<Object> wrapError(Throwable exception) {
        if (exception instanceof FlutterError) {
            FlutterError error = (FlutterError) exception;
            return MessageWrapper.listOf(new Object[]{error.getCode(), error.getMessage(), error.getDetails()});
        } else {
            return MessageWrapper.listOf(new String[]{exception.getClass().getSimpleName(), exception.toString(), LogUtils.concat("Cause: ", exception.getCause(), ", Stacktrace: ", Log.getStackTraceString(exception))});
        }
    }
}
