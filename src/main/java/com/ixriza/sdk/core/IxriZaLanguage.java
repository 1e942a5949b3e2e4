package com.ixriza.sdk.core;

/**
 * The languages a game can run the SDK in. Each has the code that the SDK sends to its servers
 * (IxriZaCore.getGameLanguageStr). Unity names a language by its index in this list.
 */
public enum IxriZaLanguage {
    ENGLISH("en"),
    ARABIC("ar"),
    DEUTSCH("de"),
    FRENCH("fr"),
    ESPANOL("es"),
    PORTUGAL("pt"),
    RUSSIAN("ru"),
    FARSI("fa"),
    ITALIAN("it"),
    TURKISH("tr"),
    KOREAN("ko"),
    JAPANESE("ja"),
    THAI("th"),
    INDONESIAN("id"),
    POLISH("pl"),
    ROMANIAN("ro"),
    DUTCH("nl"),
    VIETNAMESE("vi"),
    SWEDISH("sv"),
    SIMPLIFIED_CHINESE("zh-CN"),
    TRADITIONAL_CHINESE("zh-TW");

    private final String code;

    IxriZaLanguage(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns null for an index outside the list.
     */
    public static IxriZaLanguage getLanguageByIndex(int index) {
        IxriZaLanguage[] languages = values();
        return index >= 0 && index < languages.length ? languages[index] : null;
    }

    /**
     * The language of a code such as "zh-CN" or of a locale's language ("zh" with country "TW");
     * null when none matches.
     */
    static IxriZaLanguage getLanguageByLocale(String language, String country) {
        if ("zh".equals(language)) {
            return "TW".equals(country) || "HK".equals(country) ? TRADITIONAL_CHINESE : SIMPLIFIED_CHINESE;
        }
        // Java keeps the old code "in" for Indonesian.
        String code = "in".equals(language) ? "id" : language;
        for (IxriZaLanguage value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
