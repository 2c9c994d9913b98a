/*
 * Builds a get-content intent for one openable file of any MIME type, optionally wrapped in the
 * system chooser. It turns the picker's result into the picked Uri through the same helper
 * OpenDocumentContract uses, so both pickers give null alike on cancel.
 */
package filepicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Picks one openable file of any type with ACTION_GET_CONTENT, optionally through the system
 * chooser titled with title.
 */
public final class GetContentContract extends ActivityResultContract<Void, Uri> {

    public final String title;
    public final boolean showChooser;

    public GetContentContract(String title, boolean showChooser) {
        this.title = title;
        this.showChooser = showChooser;
    }

    @Override
    public Intent createIntent(Context context, Void input) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*");
        // When showChooser is false, title is never used.
        return showChooser ? Intent.createChooser(intent, title) : intent;
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        return OpenDocumentContract.resultUri(resultCode, intent);
    }
}
