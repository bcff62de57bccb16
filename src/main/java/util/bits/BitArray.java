/*
 * Stores a growable sequence of bits packed 32 per int, where bit i sits in word i/32 at bit
 * position i&31. Bits are added only by appending, so size counts the bits written so far. Both
 * equals and hashCode read the whole word array together with size. clone copies the array, so a
 * clone and its source never share storage.
 */
package util.bits;

import java.util.Arrays;

public final class BitArray implements Cloneable {
    private int size;
    private int[] bits = new int[1];

    public BitArray() {
    }

    // Grows the word array when the requested number of bits exceeds 32 bits per word
    private void ensureCapacity(int requiredSize) {
        // bits.length << 5 is the capacity in bits, for example 2 words give 64.
        if (requiredSize > (this.bits.length << 5)) {
            int[] newWordArray = newWordArray(requiredSize);
            int[] words = this.bits;
            // Growth goes to exactly the required number of words, and the existing words are
            // copied over, so set bits are kept.
            System.arraycopy(words, 0, newWordArray, 0, words.length);
            this.bits = newWordArray;
        }
    }

    private static int[] newWordArray(int bitCount) {
        // Rounds up to whole words, so 33 bits need 2 words and 32 bits need 1.
        return new int[(bitCount + 31) / 32];
    }

    public void appendBit(boolean bit) {
        ensureCapacity(this.size + 1);
        if (bit) {
            int[] words = this.bits;
            int bitIndex = this.size;
            int wordIndex = bitIndex / 32;
            // A false bit needs no write, because new words start as zero.
            words[wordIndex] = (1 << (bitIndex & 31)) | words[wordIndex];
        }
        this.size++;
    }

    public void appendBitArray(BitArray other) {
        int otherSize = other.size;
        // Reserving the room up front lets the loop append without growing the array again.
        ensureCapacity(this.size + otherSize);
        for (int i = 0; i < otherSize; i++) {
            appendBit(other.get(i));
        }
    }

    public void appendBits(int value, int numBits) {
        if (numBits < 0 || numBits > 32) {
            throw new IllegalArgumentException("Num bits must be between 0 and 32");
        }
        ensureCapacity(this.size + numBits);
        while (numBits > 0) {
            // Appends from the highest of the low numBits bits down to the lowest. For example,
            // value 5 with numBits 3 appends true, false, true, and numBits 0 appends nothing.
            appendBit(((value >> (numBits - 1)) & 1) == 1);
            numBits--;
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (!(obj instanceof BitArray)) {
            return false;
        }
        BitArray other = (BitArray) obj;
        return this.size == other.size && Arrays.equals(this.bits, other.bits);
    }

    @Override // java.lang.Object
    public BitArray clone() {
        return new BitArray(this.bits.clone(), this.size);
    }

    @Override // java.lang.Object
    public int hashCode() {
        return (this.size * 31) + Arrays.hashCode(this.bits);
    }

    public boolean get(int i) {
        // There is no bounds check against size. For example, i = 37 reads word 1, bit 5.
        return (this.bits[i / 32] & (1 << (i & 31))) != 0;
    }

    public int getSize() {
        return this.size;
    }

    public int getSizeInBytes() {
        return (this.size + 7) / 8;
    }

    /**
     * Packs 8 bits per byte with the first bit in the top position, starting at bitOffset. For
     * example, the bits true, false, false, false, false, false, false, true give 0x81.
     */
    public void toBytes(int bitOffset, byte[] array, int offset, int numBytes) {
        for (int i = 0; i < numBytes; i++) {
            int theByte = 0;
            for (int j = 0; j < 8; j++) {
                if (get(bitOffset)) {
                    theByte |= 1 << (7 - j);
                }
                bitOffset++;
            }
            array[offset + i] = (byte) theByte;
        }
    }

    /**
     * Works on whole words, so both arrays must have the same size.
     */
    public void xor(BitArray other) {
        if (this.size != other.size) {
            throw new IllegalArgumentException("Sizes don't match");
        }
        int i = 0;
        while (true) {
            int[] words = this.bits;
            if (i >= words.length) {
                return;
            }
            words[i] = words[i] ^ other.bits[i];
            i++;
        }
    }

    @Override // java.lang.Object
    public String toString() {
        int bitCount = this.size;
        StringBuilder sb = new StringBuilder(bitCount + (bitCount / 8) + 1);
        for (int i = 0; i < this.size; i++) {
            // Puts a space before every group of 8 bits, so 9 bits show as " XXXXXXXX X" when all
            // are set.
            if ((i & 7) == 0) {
                sb.append(' ');
            }
            sb.append(get(i) ? 'X' : '.');
        }
        return sb.toString();
    }

    /**
     * Keeps the given array itself, without copying it.
     */
    BitArray(int[] bits, int size) {
        this.bits = bits;
        this.size = size;
    }
}
