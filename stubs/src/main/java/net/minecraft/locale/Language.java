// Stand-in for the host's Language: the translations of the loaded mods.
package net.minecraft.locale;

public abstract class Language {
    /**
     * Before inject nothing is translated; the host preloads English.
     */
    private static volatile Language instance = new Language() {
        @Override
        public String getOrDefault(String key, String defaultValue) {
            return defaultValue;
        }
    };

    public static Language getInstance() { return instance; }
    public static void inject(Language language) { instance = language; }

    public abstract String getOrDefault(String key, String defaultValue);

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }
}
