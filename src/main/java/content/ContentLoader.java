package content;

import android.content.Context;

/**
 * Loader of the app's content for one category and language. The screens only create it; a null
 * category or language means all categories and the app's language.
 */
public class ContentLoader {
    final Context context;
    final String category;
    final String language;

    public ContentLoader(Context context, String category, String language) {
        this.context = context;
        this.category = category;
        this.language = language;
    }
}
