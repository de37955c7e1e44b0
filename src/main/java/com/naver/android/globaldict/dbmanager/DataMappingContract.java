/*
 * Defines the short JSON keys used in dictionary entry objects, as two independent sets.
 * JsonEntryDataKeyAbb covers entry members and meanings. JsonDataKeyAbb covers entry summaries;
 * JNIDataManager and JNICNENDataManager add DICT_TYPE_FULL to each returned object, and
 * JNIDataManager also adds MARK_STATUS. The private constructor keeps the outer class from being
 * instantiated.
 */
package com.naver.android.globaldict.dbmanager;

public final class DataMappingContract {
    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private DataMappingContract() {}
    /**
     * JsonDataKeyAbb reuses these letters for other fields. For example, "c" is ENTRY_SEQ here but
     * TYPE there, so a key only has a meaning together with the set that wrote it.
     */
    public static abstract class JsonEntryDataKeyAbb {
        public static final String ENTRY_MEMBER_LIST = "a";
        public static final String ENTRY_NAME = "b";
        public static final String ENTRY_SEQ = "c";
        public static final String ENTRY_SUP_NUM = "d";
        public static final String STAR_MARK = "e";
        public static final String MEANS = "f";
        public static final String MEAN = "g";
        public static final String PART = "h";
        public static final String EXAMS = "i";
        public static final String EXAMPLE = "j";
        public static final String TRANSLATION_LIST = "k";
        public static final String PART_OF_SPEECH = "l";
        public static final String COLLOCATION_WORD = "m";
        public static final String PRNP_MEANS = "n";
        public static final String PRIME_MEAN = "o";
        public static final String PRON_LIST = "p";
        public static final String PRON_FILE_F = "q";
    }

    public static abstract class JsonDataKeyAbb {

        public static final String ENTRY_ID = "a";
        public static final String ENTRY_NAME = "b";
        public static final String TYPE = "c";
        public static final String PRON = "d";
        public static final String MP3 = "e";
        public static final String ENTRY_PRON_MP3 = "f";
        public static final String ENTRY_MEAN = "g";
        public static final String ENTRY_PRIORITY = "h";
        public static final String ENTRY_SUP_NUM = "i";
        public static final String ENTRY_STROKE = "j";
        public static final String TOTAL_STROKE = "k";
        public static final String STROKE_FILE_NAME = "l";
        public static final String HSK_LEVEL = "m";
        public static final String HAS_MP3 = "n";
        /**
         * Letters are not assigned in order: EXAMS to TRANSLATION take r to t, while o, p and q go
         * to the three keys below.
         */
        public static final String EXAMS = "r";
        public static final String EXAMPLE = "s";
        public static final String TRANSLATION = "t";

        public static final String SYMILARENTRY = "q";
        public static final String ENTRY_SEQ = "o";
        public static final String DICT_TYPE = "p";
        /**
         * These three keys are whole words, not letters, so they cannot clash with the
         * single-letter keys in the same object.
         */
        public static final String ONLINE_DATA = "online";
        public static final String MARK_STATUS = "mark";
        public static final String DICT_TYPE_FULL = "dicType";
    }
}
