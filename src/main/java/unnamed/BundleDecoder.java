package unnamed;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

public final class BundleDecoder extends ValueDecoder {

   public final Bundle bundle;
   public int position;
   public String currentKey;
   public final SharedHolder options;

   public BundleDecoder(Bundle bundle, SharedHolder options) {
      options.getClass();
      this.bundle = bundle;
      this.options = options;
      this.currentKey = "";
   }

   @Override
   public final ValueDecoder withKey(TypeDescriptor serialDescriptor) {
      serialDescriptor.getClass();
      if (!EqualityUtils.areEqual(this.currentKey, "")) {
         Bundle bundle = this.bundle;
         String key = this.currentKey;
         return new BundleDecoder(BundleUtils.extractBundle(key, bundle), options);
      } else {
         return this;
      }
   }

   @Override
   public final boolean decodeBoolean() {
      String string = this.currentKey;
      string.getClass();

      boolean boolean1 = this.bundle.getBoolean(string, false);
      if (!boolean1 && this.bundle.getBoolean(string, true)) {
         MissingValues.throwMissing(string);
         throw null;
      }
      return boolean1;
   }

   @Override
   public final short decodeShort() {
      Bundle     bundle  = this.bundle;
      return (short) BundleUtils.getInt(this.currentKey, bundle);
   }

   @Override
   public final int decodeInt() {
      Bundle     bundle  = this.bundle;
      return BundleUtils.getInt(this.currentKey, bundle);
   }

   @Override
   public final float decodeFloat() {
      String string = this.currentKey;
      string.getClass();

      float float1 = this.bundle.getFloat(string, Float.MIN_VALUE);
      if (float1 == Float.MIN_VALUE && this.bundle.getFloat(string, Float.MAX_VALUE) == Float.MAX_VALUE) {
         MissingValues.throwMissing(string);
         throw null;
      }
      return float1;
   }

   @Override
   public final char decodeChar() {
      String string = this.currentKey;
      string.getClass();
      char char1 = this.bundle.getChar(string, '\u0000');
      if (char1 == '\u0000' && this.bundle.getChar(string, '\uffff') == '\uffff') {
         MissingValues.throwMissing(string);
         throw null;
      }
      return char1;
   }

   @Override
   public final byte decodeByte() {
      byte result = (byte) BundleUtils.getInt(this.currentKey, this.bundle);
      return result;
   }

   @Override
   public final long decodeLong() {
      String string = this.currentKey;
      string.getClass();

      long long1 = this.bundle.getLong(string, Long.MIN_VALUE);
      if (long1 == Long.MIN_VALUE && this.bundle.getLong(string, Long.MAX_VALUE) == Long.MAX_VALUE) {
         MissingValues.throwMissing(string);
         throw null;
      }
      return long1;
   }

   @Override
   public final double decodeDouble() {
      String string = this.currentKey;
      string.getClass();

      double double1 = this.bundle.getDouble(string, Double.MIN_VALUE);
      if (double1 == Double.MIN_VALUE && this.bundle.getDouble(string, Double.MAX_VALUE) == Double.MAX_VALUE) {
         MissingValues.throwMissing(string);
         throw null;
      }
      return double1;
   }

   @Override
   public final String decodeString() {
      String string = this.currentKey;
      string.getClass();
      String value = this.bundle.getString(string);
      if (value == null) {
         MissingValues.throwMissing(string);
         throw null;
      }
      return value;
   }

   @Override
   public final boolean hasNonNullValue() {
      String string = this.currentKey;
      string.getClass();

      boolean contains = this.bundle.containsKey(string);
      return !contains || this.bundle.get(string) != null;
   }

   @Override
   public final int decodeElementIndex(TypeDescriptor serialDescriptor) {
      serialDescriptor.getClass();
      final boolean isListOrMap = EqualityUtils.areEqual(serialDescriptor.getKind(), DescriptorKinds.LIST) || EqualityUtils.areEqual(serialDescriptor.getKind(), DescriptorKinds.MAP);
      final int size = isListOrMap ? this.bundle.size() : serialDescriptor.getElementsCount();

      while (this.position < size) {
         final String key = serialDescriptor.getElementName(this.position);
         if (!serialDescriptor.isElementOptional(this.position)) {
            this.currentKey = key;
            return this.position++;
         }
         key.getClass();
         if (this.bundle.containsKey(key)) {
            this.currentKey = key;
            return this.position++;
         }

         ++this.position;
      }

      return -1;
   }

   @Override
   public final Object decodeSerializableValue(DecoderContext decoderContext) {
      decoderContext.getClass();
      final TypeDescriptor descriptor = decoderContext.getDescriptor();

      Object decoded;
      if (EqualityUtils.areEqual(descriptor, TypeTags.PARCELABLE)) {
         decoded = ParcelableDecoder.decode(this);
      } else if (EqualityUtils.areEqual(descriptor, TypeTags.SERIALIZABLE)) {
         decoded = SerializableDecoder.INSTANCE.decode(this);
      } else if (EqualityUtils.areEqual(descriptor, TypeTags.ARRAY)) {
         decoded = ArrayDecoder.INSTANCE.decode(this);
      } else if (EqualityUtils.areEqual(descriptor, TypeTags.ENUM)) {
         decoded = EnumDecoder.decode(this);
      } else if (EqualityUtils.areEqual(descriptor, TypeTags.NULLABLE) || EqualityUtils.areEqual(descriptor, TypeTags.NULLABLE_ALT)) {
         decoded = NullableDecoder.decode(this);
      } else if (!EqualityUtils.areEqual(descriptor, TypeTags.MAP) && !EqualityUtils.areEqual(descriptor, TypeTags.MAP_ALT)) {
         if (EqualityUtils.areEqual(descriptor, TypeTags.PARCELABLE_ARRAY)) {
            Parcelable[] parcelables = ParcelArrayDecoder.decode(this);
            // decode a sample element to learn the concrete array component type
            Object sample = decoderContext.decode(ArrayTypes.ARRAY_TYPE);
            ClassRef elementClass = ClassReflect.getKClass(sample.getClass());
            decoded = Arrays.copyOf(parcelables, parcelables.length, ArraySerializers.of(elementClass));
         } else if (EqualityUtils.areEqual(descriptor, TypeTags.PARCELABLE_LIST)) {
            decoded = ParcelArrayDecoder.decode(this);
         } else if (!EqualityUtils.areEqual(descriptor, TypeTags.LIST) && !EqualityUtils.areEqual(descriptor, TypeTags.MUTABLE_LIST)) {
            if (!EqualityUtils.areEqual(descriptor, TypeTags.SET) && !EqualityUtils.areEqual(descriptor, TypeTags.SET_ALT) && !EqualityUtils.areEqual(descriptor, TypeTags.SET_OTHER)) {
               decoded = null;
            } else {
               decoded = SetDecoder.INSTANCE.decode(this);
            }
         } else {
            decoded = ListDecoder.INSTANCE.decode(this);
         }
      } else {
         decoded = MapDecoder.INSTANCE.decode(this);
      }

      if (decoded != null) {
         return decoded;
      } else {
         TypeDescriptor valueDescriptor = decoderContext.getDescriptor();
         Bundle     bundle = this.bundle;
         String     key;
         if (EqualityUtils.areEqual(valueDescriptor, ArrayTags.INTEGER_LIST)) {
            key = this.currentKey;
            key.getClass();

            ArrayList<Integer> integerList = bundle.getIntegerArrayList(key);
            if (integerList == null) {
               MissingValues.throwMissing(key);
               throw null;
            }
            return integerList;
         } else {
            if (EqualityUtils.areEqual(valueDescriptor, ArrayTags.STRING_LIST)) {
               key = this.currentKey;
               key.getClass();
               ArrayList<String> stringList = bundle.getStringArrayList(key);
               if (stringList == null) {
                  MissingValues.throwMissing(key);
                  throw null;
               }
               return stringList;
            } else if (EqualityUtils.areEqual(valueDescriptor, ArrayTags.BOOLEAN_ARRAY)) {
               key = this.currentKey;
               key.getClass();
               boolean[] booleans = bundle.getBooleanArray(key);
               if (booleans == null) {
                  MissingValues.throwMissing(key);
                  throw null;
               }
               return booleans;
            } else if (EqualityUtils.areEqual(valueDescriptor, ArrayTags.CHAR_ARRAY)) {
               key = this.currentKey;
               key.getClass();
               char[] chars = bundle.getCharArray(key);
               if (chars == null) {
                  MissingValues.throwMissing(key);
                  throw null;
               }
               return chars;
            } else if (EqualityUtils.areEqual(valueDescriptor, ArrayTags.DOUBLE_ARRAY)) {
               key = this.currentKey;
               key.getClass();
               double[] doubles = bundle.getDoubleArray(key);
               if (doubles == null) {
                  MissingValues.throwMissing(key);
                  throw null;
               }
               return doubles;
            } else if (EqualityUtils.areEqual(valueDescriptor, ArrayTags.FLOAT_ARRAY)) {
               key = this.currentKey;
               key.getClass();
               float[] floats = bundle.getFloatArray(key);
               if (floats == null) {
                  MissingValues.throwMissing(key);
                  throw null;
               }
               return floats;
            } else if (EqualityUtils.areEqual(valueDescriptor, ArrayTags.INT_ARRAY)) {
               key = this.currentKey;
               key.getClass();
               int[] ints = bundle.getIntArray(key);
               if (ints == null) {
                  MissingValues.throwMissing(key);
                  throw null;
               }
               return ints;
            } else if (EqualityUtils.areEqual(valueDescriptor, ArrayTags.LONG_ARRAY)) {
               key = this.currentKey;
               key.getClass();
               long[] longs = bundle.getLongArray(key);
               if (longs == null) {
                  MissingValues.throwMissing(key);
                  throw null;
               }
               return longs;
            } else if (EqualityUtils.areEqual(valueDescriptor, ArrayTags.STRING_ARRAY)) {
               key = this.currentKey;
               key.getClass();
               String[] strings = bundle.getStringArray(key);
               if (strings == null) {
                  MissingValues.throwMissing(key);
                  throw null;
               }
               return strings;
            } else {
               return decoderContext.decode(this);
            }
         }
      }
   }

   @Override
   public final UpgradeManager getSerializersModule() {
      return this.options.config;
   }
}
