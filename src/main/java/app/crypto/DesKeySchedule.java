/*
 * Expands an 8-byte key block into sixteen 48-bit subkeys in the manner of the DES key schedule.
 * Fifty-six key bits are selected and split into two 28-bit halves. Each round rotates both halves
 * left by one or two positions and then picks 48 bits from them. generateSubkeys fills subkeys and
 * only then sets ready.
 */
package app.crypto;

final class DesKeySchedule {

    // Permutacja poczatkowa
    private final static byte[] initialPermutation = {
            57, 49, 41, 33, 25, 17, 9, 1,
            58, 50, 42, 34, 26, 18, 10, 2,
            59, 51, 43, 35, 27, 19, 11, 3,
            60, 52, 44, 36, 63, 55, 47, 39,
            31, 23, 15, 7, 62, 54, 46, 38,
            30, 22, 14, 6, 61, 53, 45, 37,
            29, 21, 13, 5, 28, 20, 12, 4};

    // Permutacja wyboru nr 2
    private final static byte[] keyPermutation = {
            14, 17, 11, 24, 1, 5, 3, 28,
            15, 6, 21, 10, 23, 19, 12, 4,
            26, 8, 16, 7, 27, 20, 13, 2,
            41, 52, 31, 37, 47, 55, 30, 40,
            51, 45, 33, 48, 44, 49, 39, 56,
            34, 53, 46, 42, 50, 36, 29, 32};

    // Przesuniecia w lewo
    private final static byte[] shiftSchedule = {
            1, 1, 2, 2,
            2, 2, 2, 2,
            1, 2, 2, 2,
            2, 2, 2, 1};

    // 16 podkluczy po 48 bitow
    byte[][] subkeys = new byte[16][6];

    //flaga okreslajaca czy klucz zostal wczesniej wygenerowany
    boolean ready = false;


    // Konwertuje wartosc bajtu na format bez znaku (int)
    private int unsigned(byte i) {
        return i & 0xFF;
    }

    /**
     * Bits are numbered from the low end of each byte; bitMask(7) gives 0x80, which as a byte is
     * -128, but masks are only compared against zero, so the sign does not matter.
     */
    private byte bitMask(int pos) {
        return (byte)(1 << pos);
    }

    void generateSubkeys(byte[] keyBlock) {
        byte[] permutedKey = new byte[7];

        // Subkey bits are only ever OR-ed in, so the subkeys must be cleared first, or a second
        // call would mix bits from two keys.
        for (int i = 0; i < 16; ++i)
            for (int j = 0; j < 6; ++j)
                subkeys[i][j] = 0;

        // Wyzeruj 56-bitowy klucz po permutacji
        for (int j = 0; j < 7; ++j)
            permutedKey[j] = 0;

        // Wykonaj permutacje poczatkowa
        for (int i = 0; i < 56; ++i) {
            // Table entries are 1-based bit positions counted from the low bit of byte 0; entry 57
            // reads bit 0 of byte 7.
            if ((keyBlock[(initialPermutation[i] - 1) / 8] & bitMask((initialPermutation[i] - 1) % 8)) != 0) {
                permutedKey[i / 8] |= bitMask(i % 8);
            }
        }

        // Wczytaj permutowany klucz do dwoch 28-bitowych polowek i przesun je w lewo
        long key0145 = unsigned(permutedKey[0]) + unsigned(permutedKey[1]) * (1 << 8)
                + unsigned(permutedKey[2]) * (1 << 16) + unsigned(permutedKey[3]) * (1 << 24);
        // The second half starts at the upper nibble of byte 3, and 4+8+8+8 bits give 28. The
        // first half also carries that nibble in bits 28 to 31, but selection only reads its bits
        // 0 to 27.
        long key2367 = (unsigned(permutedKey[3]) >> 4) + unsigned(permutedKey[4]) * (1 << 4)
                + unsigned(permutedKey[5]) * (1 << 12) + unsigned(permutedKey[6]) * (1 << 20);

        for (int i = 0; i < 16; ++i) {
            int j;

            // Shifting left and then, if bit 28 is set, XOR-ing with 0x10000001 clears bit 28 and
            // sets bit 0, which rotates the low 28 bits; for example 0x08000000 becomes
            // 0x00000001.
            key0145 <<= 1;
            if ((key0145 & 0x10000000) != 0)
                key0145 ^= 0x10000001;
            key2367 <<= 1;
            if ((key2367 & 0x10000000) != 0)
                key2367 ^= 0x10000001;
            // Rounds whose schedule entry is 2 rotate a second time; the sixteen entries add up to
            // 28, which is one full turn of each half.
            if (shiftSchedule[i] > 1) {
                key0145 <<= 1;
                if ((key0145 & 0x10000000) != 0)
                    key0145 ^= 0x10000001;
                key2367 <<= 1;
                if ((key2367 & 0x10000000) != 0)
                    key2367 ^= 0x10000001;
            }

            // Wykonaj permutacje wyboru nr 2 i zapisz podklucz [i].
            for (j = 0; j < 48; ++j)
                if (keyPermutation[j] <= 28) {
                    // Positions 1 to 28 come from the first half and 29 to 56 from the second;
                    // output bit j lands in bit j%8 of byte j/8 of this round's subkey.
                    if ((key0145 & 1 << (keyPermutation[j] - 1)) != 0)
                        subkeys[i][j / 8] |= bitMask(j % 8);
                } else {
                    if ((key2367 & 1 << (keyPermutation[j] - 29)) != 0)
                        subkeys[i][j / 8] |= bitMask(j % 8);
                }

        }
        ready = true;
    }
}
