/*
 * Maps each supported display language to a position index, a native-language name and a Locale.
 * getSequenceID and getLanguageCodeBySequenceID convert between constants and the indices 0–9.
 * getLanguageNameByLocale uses that index to pick from the name array, so the two switches and the
 * array order must stay in step. Unknown indices fall back to EN.
 */
package com.torsario.level.multilang;

import java.util.Locale;

/**
 * Supported display languages. The declaration order defines the sequence IDs
 * and must match the order of {@link #getLanguageNameArray()}.
 */
public enum LanguageCode {

    DE, // German
    EN, // English
    ES, // Spanish
    FR, // French
    PT, // Portuguese
    RU, // Russian
    ZH,// Traditional Chinese
    ZH_CN,//簡體
    JA,// Japanese
    KO;//한국어

    /**
     * Builds a new array on every call. Index i holds the name for the constant whose sequence ID
     * is i; for example, index 7 is the simplified Chinese name, which goes with ZH_CN.
     */
    public static String[] getLanguageNameArray() {
        return new String[]{ "Deutsch", "English", "Español", "Français", "Português" , "Русский", "繁體中文", "简体中文","日本語","한국어" };
    }

    /**
     * IDs outside 0–9, such as -1 or 10, match no case and return EN, the initial value.
     */
    public static LanguageCode getLanguageCodeBySequenceID(int seqId) {
        LanguageCode representativeCode = EN;
        switch (seqId) {
            case 0:
                representativeCode = DE;
                break;
            case 1:
                representativeCode = EN;
                break;
            case 2:
                representativeCode = ES;
                break;
            case 3:
                representativeCode = FR;
                break;
            case 4:
                representativeCode = PT;
                break;
            case 5:
                representativeCode = RU;
                break;
            case 6:
                representativeCode = ZH;
                break;
            case 7:
                representativeCode = ZH_CN;
                break;
            case 8:
                representativeCode = JA;
                break;
            case 9:
                representativeCode = KO;
                break;
        }
        return representativeCode;
    }

    /**
     * IDs come from this explicit switch, not from ordinal(), though each currently equals the
     * constant's declaration position. Every constant has a case, so the default only matters if a
     * constant is added without one; a null code throws NullPointerException at the switch.
     */
    public static int getSequenceID(LanguageCode code) {
        int retSequenceID;

        switch (code) {
            case DE:
                retSequenceID = 0;
                break;
            case EN:
                retSequenceID = 1;
                break;
            case ES:
                retSequenceID = 2;
                break;
            case FR:
                retSequenceID = 3;
                break;
            case PT:
                retSequenceID = 4;
                break;
            case RU:
                retSequenceID = 5;
                break;
            case ZH:
                retSequenceID = 6;
                break;
            case ZH_CN:
                retSequenceID = 7;
                break;
            case JA:
                retSequenceID = 8;
                break;
            case KO:
                retSequenceID = 9;
                break;
            default :
                retSequenceID = 1;
                break;
        }

        return retSequenceID;
    }

    /**
     * For example, RU gives ID 5, which selects "Русский".
     */
    public static String getLanguageNameByLocale(LanguageCode code) {
        final int sequenceID = getSequenceID(code);
        return getLanguageNameArray()[sequenceID];
    }

    // Carefully update!
    public static Locale getLocaleFormatByLocale(LanguageCode code) {
        // ENGLISH is the result for any constant without a case below. EN and the four East Asian
        // codes get ENGLISH; the five European codes other than EN get FRANCE.
        Locale locale = Locale.ENGLISH;
        switch (code) {
            case EN:
                locale = Locale.ENGLISH;
                break;
            case FR:
            case DE:
            case ES:
            case RU:
            case PT:
                locale = Locale.FRANCE;
                break;
            case ZH:
            case JA:
            case KO:
            case ZH_CN:
                locale = Locale.ENGLISH;
                break;
        }
        return locale;
    }

}
