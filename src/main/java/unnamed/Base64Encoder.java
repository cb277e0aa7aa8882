/*
 * Encodes bytes as Base64 text, turning each group of three bytes into four characters from a
 * 64-character alphabet given at construction and handing any one- or two-byte tail to the
 * inherited encodeRemainder. The constructor passes '=' to the base class, the usual Base64 pad
 * character.
 */
package unnamed;

import java.io.IOException;

public final class Base64Encoder extends BaseEncoder {
    public Base64Encoder(String name, String alphabetKey) {
        super(new Base64Alphabet(name, alphabetKey.toCharArray()), Character.valueOf('='));
        // Each output character is looked up with a 6-bit value from 0 to 63, so the alphabet must
        // hold exactly 64 characters; this check runs only after super has already built the
        // alphabet.
        Assertions.checkArgument(alphabetKey.toCharArray().length == 64);
    }

    @Override
    public final void encodeChunks(StringBuilder appendable, byte[] input, int inputLength)
    throws IOException {
        int index = 0;
        int inpLength = input.length;
        // Only the first inputLength bytes are encoded, so inputLength may be smaller than
        // input.length but must not exceed it.
        Assertions.checkPositionIndexes(index, index + inputLength, inpLength);
        int remaining = inputLength;
        // Each full group of three bytes becomes four alphabet characters.
        while (remaining >= 3) {
            // The & 255 masks stop negative bytes from sign-extending. For example, bytes 0x4D
            // 0x61 0x6E pack to 0x4D616E, whose 6-bit slices are 19, 22, 5 and 46.
            int triple = ((input[index] & 255) << 16) | ((input[index + 1] & 255) << 8) | (input[index + 2] & 255);
            char[] chars = this.alphabet.chars;
            appendable.append(chars[triple >>> 18]);
            appendable.append(chars[(triple >>> 12) & 0x3f]);
            appendable.append(chars[(triple >>> 6) & 0x3f]);
            appendable.append(chars[triple & 0x3f]);
            index += 3;
            remaining -= 3;
        }
        // With inputLength 5, the loop runs once and leaves index 3, so the last two bytes go to
        // encodeRemainder.
        if (index < inputLength) {
            encodeRemainder(appendable, input, index, inputLength - index);
        }
    }
}
