/*
 * Passes a fixed audio-curation Support value to a subscriber, and the kind chosen at construction
 * selects which static AudioCurationPublisher helper is called, so one class serves as several
 * different callbacks.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration.Support;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.AudioCurationPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.AudioCurationSubscriber;

import java.util.function.Consumer;

public final class AudioCurationConsumer implements Consumer {
   public final int kind;
   public final Support support;

   public AudioCurationConsumer(Support support, int kind) {
      this.kind = kind;
      this.support = support;
   }

   @Override
   public final void accept(Object value) {
      int kind = this.kind;
      Support support = this.support;
      // The consumer's raw Object argument must be an AudioCurationSubscriber, or this cast throws
      // ClassCastException.
      AudioCurationSubscriber subscriber = (AudioCurationSubscriber)value;
      // Kinds 0 to 4 each pick their own helper, and every other kind, negatives included, falls
      // through to the default helper.
      switch(kind) {
      case 0:
         AudioCurationPublisher.k(support, subscriber);
         break;
      case 1:
         AudioCurationPublisher.d(support, subscriber);
         break;
      case 2:
         AudioCurationPublisher.F(support, subscriber);
         break;
      case 3:
         AudioCurationPublisher.o(support, subscriber);
         break;
      case 4:
         AudioCurationPublisher.c(support, subscriber);
         break;
      default:
         AudioCurationPublisher.m(support, subscriber);
      }

   }

}
