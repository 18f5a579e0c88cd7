package com.privedex.database;

public class Constants {

    public static class DEFALT_VALUE {
        // the bar's colour when "color" is not set
        public static final int DEFAULT_COLOR = 0xFFFFFFFF;
    }
}
