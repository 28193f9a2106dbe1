// Stand-in for the platform's session: the form views the host registered, by page id.
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The host registers an open view under its page id. */
    public void addView(String pageId, IFormView view) {
        views.put(pageId, view);
    }

    public IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }
}
