/*
 * Rebuilds a string for a numeric id: reads its start and end offsets from the offset table, then
 * maps each position through the secondary strings to a character in the character blocks. All
 * tables are fixed static arrays, so calls share no changing state.
 */
package com.pridatra.gamebooster;

// Rebuilds strings from the offset table and the character blocks.
public class StringDecoder {

    private static final String[] offsetTable = {""};
    private static final String[] charBlocks = {
        ""
    };
    
    private static final String[] secondaryStrings = {
        "",
        "",
        "",
        "",
        ""
    };

    public static String decodeText(int id) {
        int blockIdx = id / 4096;
        int nextBlockIdx = (id + 1) / 4096;

        String blockStr = offsetTable[0];
        blockStr.toCharArray();

        // Each entry is a 32-bit start offset stored as two chars, low half first
        int localIdx = (id % 4096) * 2;
        // For example, chars 0x0010 and 0x0001 give start 0x10010.
        int start = (blockStr.charAt(localIdx) & 0xFFFF) | ((blockStr.charAt(localIdx + 1) & 0xFFFF) << 16);

        int nextLocalIdx = ((id + 1) % 4096) * 2;
        // The next id's start is this id's end, so the table needs an entry after the last id.
        int end = (blockStr.charAt(nextLocalIdx) & 0xFFFF) | ((blockStr.charAt(nextLocalIdx + 1) & 0xFFFF) << 16);

        int len = end - start;
        char[] result = new char[len];

        for (int i = 0; i < len; i++) {
            int globalIdx = start + i;
            // For example, position 8200 reads index 8 of secondaryStrings[1].
            int secIdx = globalIdx / 8192;
            int secOffset = globalIdx % 8192;

            char secChar = secondaryStrings[secIdx].charAt(secOffset);
            int cIdx = secChar & 0xFFFF;

            // The stored char is split the same way, so 8193 selects charBlocks[1] at index 1.
            int c1 = cIdx / 8192;
            int c2 = cIdx % 8192;

            result[i] = charBlocks[c1].charAt(c2);
        }

        return new String(result);
    }
}
