package com.pridatra.gamebooster;

public class StringDecoder {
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
}
