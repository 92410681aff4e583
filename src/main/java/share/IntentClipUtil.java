/*
 * Builds ClipData for a share intent from a list of stream URIs and adds the read grant flag.
 */
package share;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

public final class IntentClipUtil {
    private IntentClipUtil() {
    }

    /** Puts the streams into the intent's ClipData and grants the receiver read access. */
    public static void setClipDataFromStreams(Intent intent, List<Uri> uris) {
        // The list must hold at least one URI; the first starts the clip with no label, and the
        // rest are appended in order.
        ClipData clip = ClipData.newRawUri(null, uris.get(0));
        for (int i = 1; i < uris.size(); i++) {
            clip.addItem(new ClipData.Item(uris.get(i)));
        }
        intent.setClipData(clip);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
