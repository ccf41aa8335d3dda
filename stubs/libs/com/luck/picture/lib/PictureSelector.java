/*
 * Stand-in for PictureSelector 2 (not served here): reads the picked items back from the result
 * Intent of the picker that manager.PictureSelectorUtils2 opens (ACTION_GET_CONTENT): the data uri,
 * or the clip data's uris when several were picked. A file uri gives its path, any other uri its
 * text; the type comes from the name's extension, else from the Intent's type.
 */
package com.luck.picture.lib;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private PictureSelector() {
    }

    /**
     * PictureSelector itself reads the picked list from a serialized extra of the result Intent,
     * while this stub never looks at extras and rebuilds the items from the Intent's uris.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) return result;
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) result.add(toMedia(clip.getItemAt(i).getUri(), data.getType()));
            }
        } else if (data.getData() != null) {
            result.add(toMedia(data.getData(), data.getType()));
        }
        return result;
    }

    private static LocalMedia toMedia(Uri uri, String intentType) {
        String scheme = uri.getScheme();
        String path = scheme == null || "file".equals(scheme) ? uri.getPath() : uri.toString();
        String type = URLConnection.guessContentTypeFromName(path);
        if (type == null) type = intentType == null ? "" : intentType;
        return new LocalMedia(path, type);
    }
}
