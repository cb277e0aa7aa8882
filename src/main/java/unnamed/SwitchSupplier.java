/*
 * Builds one of many values chosen by the id given at construction: invoke switches on id, where
 * ids 0 to 18 each have their own case and every other id falls to the default. Each call
 * recomputes its value, so cases that construct objects return a new one every time. Primitive
 * results come back boxed, so callers must cast the Object to the type that goes with their id.
 */
package unnamed;

import android.os.Build;

import androidx.camera.core.internal.compat.quirk.BackportedFixQuirk;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.viewmodel.ViewModelStoreProvider;

import com.cylevia.moondrop.moondrop_app.native_.generated.PlatformDiagnosticsApi;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.ListIterator;

import org.koin.viewmodel.BundleExtKt;

public final class SwitchSupplier implements ResultSupplier {
   public final int id;

   public SwitchSupplier(int id) {
      this.id = id;
   }

   @Override
   public final Object invoke() {
      switch (this.id) {
         case 0:
            // If nextInt(n) yields 0 to n-1, the sum runs from 65536 up to 2147418111 + 65536,
            // which is Integer.MAX_VALUE, so the result is never below 65536.
            return qn3.a.a().nextInt(2147418112) + 65536;
         case 1:
            // Ids 1, 5, 14, 13, 17 and 8 map, in that order, to StandardCodecBase arguments 0
            // through 5.
            return new StandardCodecBase(0);
         case 2: {
            // reading the field makes sure BackportedFixQuirk is initialized
            sh4 quirkState = BackportedFixQuirk.a;
            return new ResourceHolder();
         }
         case 3:
            return BundleExtKt.a();
         case 4:
            return new qr3();
         case 5:
            return new StandardCodecBase(1);
         case 6: {
            // Starts with two single-stream PRIV combinations, at 1080p and at 720p 16:9, then
            // appends whatever x42.a returns for each listed pair of sizes, keeping the order of
            // the additions.
            ArrayList combinations = new ArrayList();
            ig4 previewCombination = new ig4();
            lg4 privType = lg4.PRIV;
            jg4 size1080p = jg4.S1080P_16_9;
            xd4 streamUseCase = ng4.e;
            previewCombination.a(hn2.k(privType, size1080p, streamUseCase));
            combinations.add(previewCombination);
            ig4 previewCombination720p = new ig4();
            jg4 size720p = jg4.S720P_16_9;
            previewCombination720p.a(hn2.k(privType, size720p, streamUseCase));
            combinations.add(previewCombination720p);
            jg4 sizeMaximum16x9 = jg4.MAXIMUM_16_9;
            combinations.addAll(x42.a(size1080p, sizeMaximum16x9));
            jg4 sizeUhd = jg4.UHD;
            combinations.addAll(x42.a(size1080p, sizeUhd));
            combinations.addAll(x42.a(size1080p, jg4.S1440P_16_9));
            combinations.addAll(x42.a(size1080p, size1080p));
            combinations.addAll(x42.a(size720p, sizeMaximum16x9));
            combinations.addAll(x42.a(size720p, sizeUhd));
            combinations.addAll(x42.a(size720p, size1080p));
            jg4 sizeXVga = jg4.X_VGA;
            jg4 sizeMaximum4x3 = jg4.MAXIMUM_4_3;
            combinations.addAll(x42.a(sizeXVga, sizeMaximum4x3));
            combinations.addAll(x42.a(jg4.S1080P_4_3, sizeMaximum4x3));
            return combinations;
         }
         case 7: {
            // Every stream here uses ng4.e; the first combination is filled by n50.w, and the
            // combination n50.g returns for the list becomes the second, which then gets a 1080p
            // and a 1440p stream.
            ArrayList combinations = new ArrayList();
            ig4 firstCombination = new ig4();
            lg4 privType = lg4.PRIV;
            jg4 size1080p = jg4.S1080P_16_9;
            xd4 streamUseCase = ng4.e;
            n50.w(firstCombination, hn2.k(privType, size1080p, streamUseCase), privType, size1080p, streamUseCase);
            ig4 secondCombination = n50.g(combinations, firstCombination);
            secondCombination.a(hn2.k(privType, size1080p, streamUseCase));
            secondCombination.a(hn2.k(privType, jg4.S1440P_16_9, streamUseCase));
            combinations.add(secondCombination);
            ig4 thirdCombination = new ig4();
            thirdCombination.a(hn2.k(privType, size1080p, streamUseCase));
            thirdCombination.a(hn2.k(privType, jg4.UHD, streamUseCase));
            combinations.add(thirdCombination);
            ig4 fourthCombination = new ig4();
            fourthCombination.a(hn2.k(privType, size1080p, streamUseCase));
            n50.w(fourthCombination, hn2.k(lg4.YUV, size1080p, streamUseCase), privType, size1080p, streamUseCase);
            combinations.add(fourthCombination);
            return combinations;
         }
         case 8:
            return new StandardCodecBase(5);
         case 9:
            // Exact, case-sensitive comparison of the brand string, returned as a boxed Boolean.
            return Build.BRAND.equals("google");
         case 10: {
            s04[] typeParameters = new s04[0];
            DescriptorKinds kind = DescriptorKinds.e;
            u04 descriptor = null;
            // The descriptor is built only when ke4.k returns false for the name; on the other
            // path Log2.i gets the blank-name message and, if it returns, null is returned.
            if (!ke4.k("kotlin.Unit")) {
               if (kind == DescriptorKinds.b) {
                  Log2.i("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
               } else {
                  gh0 builder = new gh0("kotlin.Unit");
                  descriptor = new u04("kotlin.Unit", kind, builder.b.size(), sj.q(typeParameters), builder);
               }
            } else {
               Log2.i("Blank serial names are prohibited");
            }

            return descriptor;
         }
         case 11:
            return PlatformDiagnosticsApi.Companion.createCodec();
         case 12:
            // 2 << 24 equals 33554432, returned boxed as an Integer.
            return 2 << 24;
         case 13:
            return new StandardCodecBase(3);
         case 14:
            return new StandardCodecBase(2);
         case 15:
            return new ij(pe2.a);
         case 16: {
            String property;
            try {
               // android.os.SystemProperties is not in the public SDK, so it is reached by
               // reflection; any failure, such as an absent class or method, leaves property empty
               // instead of throwing.
               Class systemProperties = Class.forName("android.os.SystemProperties");
               Object value = systemProperties.getMethod("get", String.class, String.class)
                     .invoke(systemProperties, "ro.build.backported_fixes.alias_bitset.long_list", "");
               property = (String)value;
            } catch (Exception e) {
               property = "";
            }

            List<String> parts = (List<String>)ke4.p(property, new char[]{','});
            sk2 parsed = new sk2(10);
            // Only the leading run of numbers is kept: for parts 5, x and 7 the loop adds 5, stops
            // at x and never reaches 7.
            for (String part : parts) {
               try {
                  parsed.add(Long.parseLong(part));
               } catch (NumberFormatException e) {
                  // stop at the first entry that is not a number
                  break;
               }
            }

            sk2 values = MessageWrapper.b(parsed);
            long[] words = new long[values.b()];
            ListIterator iterator = values.listIterator(0);
            int index = 0;
            while (iterator.hasNext()) {
               words[index] = ((Number)iterator.next()).longValue();
               index++;
            }

            // BitSet.valueOf puts bit i of words[j] at index 64*j + i, so words {5} sets bits 0
            // and 2; trailing zero words are dropped, which makes size() 0 when words is empty or
            // all zero, and that case returns ab1.a.
            BitSet bits = BitSet.valueOf(words);
            int size = bits.size();
            if (size == 0) {
               return ab1.a;
            }

            v24 setBits = new v24(size);
            for (int bit = bits.nextSetBit(0); bit >= 0; bit = bits.nextSetBit(bit + 1)) {
               if (bits.get(bit)) {
                  setBits.add(bit);
               }

               // Without this check, bit + 1 would overflow to a negative index at
               // Integer.MAX_VALUE and nextSetBit would throw.
               if (bit == Integer.MAX_VALUE) {
                  break;
               }
            }

            return c34.a(setBits);
         }
         case 17:
            return new StandardCodecBase(4);
         case 18:
            return ViewModelLazy.a();
         default:
            // Reached for every id outside 0 to 18, such as 19 or -1.
            return ViewModelStoreProvider.c();
      }
   }

   /**
    * The captured object is ignored; only id affects invoke.
    */
   public SwitchSupplier(Object captured, int id) {
      this.id = id;
   }
}
