package privaza.android.baselib.model;

/**
 * A language of the app: the namespace its translations are kept under.
 */
public class LanguageModel {
    private String language_namespace;

    public String getLanguage_namespace() {
        return language_namespace;
    }
}
