package filepicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.Fragment;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the file pickers of a fragment. A picker is either a contract or, for pickers of this
 * app, a Callable that builds the intent to start; either way the result is the picked Uri, or
 * null when nothing was picked.
 */
public final class FilePicker {

    public static final Logger LOG = LoggerFactory.getLogger("FilePicker");

    /**
     * Like Fragment.registerForActivityResult, so it must be called before the fragment is
     * created.
     */
    public static <I, O> ActivityResultLauncher<I> register(Fragment fragment,
                                                            ActivityResultContract<I, O> contract,
                                                            ActivityResultCallback<O> callback) {
        return fragment.registerForActivityResult(contract, callback);
    }

    public static ActivityResultLauncher<Void> register(Fragment fragment,
                                                        Callable<Intent> intentFactory,
                                                        ActivityResultCallback<Uri> callback) {
        return register(fragment, new IntentContract(intentFactory), callback);
    }

    /**
     * Starts the intent that the factory builds at launch time and hands back the result's data
     * Uri.
     */
    public static final class IntentContract extends ActivityResultContract<Void, Uri> {

        public final Callable<Intent> intentFactory;

        public IntentContract(Callable<Intent> intentFactory) {
            this.intentFactory = intentFactory;
        }

        @Override
        public Intent createIntent(Context context, Void input) {
            try {
                return intentFactory.call();
            } catch (Exception e) {
                throw new IllegalStateException("Failed to create picker intent", e);
            }
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            return OpenDocumentContract.resultUri(resultCode, intent);
        }
    }
}
