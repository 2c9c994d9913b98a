package filepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Picks one openable document of any type through the storage access framework
 * (ACTION_OPEN_DOCUMENT). The grant may be made persistable by the result's receiver.
 */
public final class OpenDocumentContract extends ActivityResultContract<Void, Uri> {

    @Override
    public Intent createIntent(Context context, Void input) {
        return new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        return resultUri(resultCode, intent);
    }

    /**
     * The data Uri of a successful result; null when the picker was cancelled or gave no data.
     */
    public static Uri resultUri(int resultCode, Intent intent) {
        return resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
    }
}
