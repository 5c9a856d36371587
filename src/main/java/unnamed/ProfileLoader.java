/*
 * Request record that sends the language plus a nested client-info record built from a VideoFeed's
 * fields. The response body is then parsed into a BitmapFont and passed to the target through
 * profile.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ProfileLoader
        extends AnalyticsEvent implements EventHandler
{
    public final boolean handle(RequestRecord request, ResponseBody response) throws IOException {
        InputStream in = response.openBody();
        // Any other outcome passes null to the target instead; both paths report the response as
        // handled by returning true.
        if (response.remainingLength == 200 && in != null) {
            BitmapFont p = new BitmapFont();
            p.load(in);
            profile.setTarget(p);
            return true;
        } else {
            profile.setTarget((Object) null);
            return true;
        }
    }

    public BitmapFont profile;

    public ProfileLoader(VideoFeed f, ResultCallback target) {
        super(TagTables.upgradeRequest);
        put(3, AppState.getLanguage());
        AnalyticsEvent s = new AnalyticsEvent(TagTables.clientInfo);
        s.put(2, f.query);
        s.put(3, f.searchTerm);
        s.put(4, f.body);
        s.put(5, f.videoId);
        s.put(6, f.title);
        s.put(7, f.queryParams);
        s.put(8, null);
        putNested(1, s);
        profile = new BitmapFont(target);
    }
}
