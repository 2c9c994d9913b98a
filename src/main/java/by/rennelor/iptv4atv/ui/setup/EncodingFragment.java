/*
 * Shows a leanback guided step for choosing a text encoding. It offers a default entry, one
 * checkable entry per supported charset in ENCODING_NAMES, and an editable entry for typing any
 * charset name. newInstance stores the title, the result key and the selected and default encoding
 * names. onCreateActions parses these names and records the Charset behind each action id in
 * charsetsById. A click on a listed entry, or a non-empty custom name, goes to saveResult, which
 * posts the charset's canonical name to the parent FragmentManager under the result key and pops
 * this step off the back stack.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.events.UserActionBase;
import app.toast.ToastUtils;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import analytics.Analytics;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EncodingFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("EncodingFragment");

    /** Result extras: the chosen encoding, and the id of the action it was chosen for. */
    public static final String RESULT_EXTRA_ENCODING = "result.string.encoding";
    public static final String RESULT_EXTRA_ACTION_ID = "result.long.action_id";
    /**
     * The custom entry uses 101 and the default entry 102. Listed charsets get ids counting up
     * from 103, so they never clash with the custom id.
     */
    public static final long CUSTOM_ENCODING_ACTION_ID = 101;
    public static final long DEFAULT_ENCODING_ACTION_ID = 102;

    public EncodingFragment() {
        // Explicit empty non-arg constructor.
    }

    /**
     * Sets the display order of the rows after the default entry. Names this runtime does not
     * support are logged and left out, and a name whose charset equals the default is skipped.
     */
    public static final ArrayList<String> ENCODING_NAMES = new ArrayList<>(Arrays.asList(
            // default one first
            "UTF-8",
            // unicode
            "UTF-16BE",
            "UTF-16LE",
            "UTF-16",

            "KOI8-R",
            "KOI8-U",
            "cp866",
            "windows-1250",
            "windows-1251",

            "windows-1252",
            "windows-1253",
            "windows-1254",
            "windows-1255",
            "windows-1256",

            "ISO-8859-1",
            "ISO-8859-2",
            "ISO-8859-3",
            "ISO-8859-4",
            "ISO-8859-5",
            "ISO-8859-6",
            "ISO-8859-7",
            "ISO-8859-8",
            "ISO-8859-9",
            "ISO-8859-10",
            "ISO-8859-13",
            "ISO-8859-14",
            "ISO-8859-15",
            "US-ASCII",
            "macintosh",

            // other internationals
            "Big5",
            "GBK",
            "gb18030",
            "EUC-JP",
            "EUC-KR",
            "Shift_JIS",
            "ISO-2022-JP",
            "ISO-2022-KR"
    ));

    /**
     * Maps action id to charset. It is filled in onCreateActions and read in
     * onGuidedActionClicked. Size is a hint, since the default adds one extra entry.
     */
    public final SparseArray<Charset> charsetsById = new SparseArray<>(ENCODING_NAMES.size());

    /**
     * title must be a string resource id, because onCreateGuidance passes it to getString.
     */
    public static EncodingFragment newInstance(int title, String resultKey, String selectedEncoding, String defaultEncoding) {
        EncodingFragment encodingFragment = new EncodingFragment();
        Bundle args = new Bundle(2);
        args.putString("arg.result.key", resultKey);
        args.putString("arg.string.encoding.selected", selectedEncoding);
        args.putString("arg.string.encoding.default", defaultEncoding);
        args.putInt("arg.int.title", title);
        encodingFragment.setArguments(args);
        return encodingFragment;
    }

    // #############################################################
    // GuidedStepFragment stuff
    // #############################################################

    @NonNull
    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        @StringRes int title = requireArguments().getInt("arg.int.title");
        String description = "";
        String breadcrumb = getString(R.string.iptv_setup_epg_encoding_breadcrumb);
        Drawable icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_setup_settings_encoding);

        return new GuidanceStylist.Guidance(getString(title), description, breadcrumb, icon);
    }

    @Override
    public final void onCreateActions(@NonNull List<GuidedAction> actions, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Both names go through parseCharset, so an illegal or unsupported name becomes the
        // platform default charset instead of failing here.
        Charset selected = parseCharset(args.getString("arg.string.encoding.selected", null));
        Charset defaultEncoding = parseCharset(args.getString("arg.string.encoding.default", null));

        // The counter starts at the default entry's id, and the post-increment in builder.id gives
        // 102 to the default and 103 to the first listed row. For example, with UTF-8 as default,
        // UTF-8 is skipped in the loop, UTF-16BE gets 103 and UTF-16LE gets 104.
        int actionId = (int) DEFAULT_ENCODING_ACTION_ID;
        charsetsById.put(actionId, defaultEncoding);

        Context context = requireContext();
        GuidedAction.Builder builder = new GuidedAction.Builder(context);
        builder.id(actionId++);
        builder.title(getString(R.string.iptv_setup_epg_encoding_action_default_title, defaultEncoding.displayName()));
        builder.description(joinAliases(defaultEncoding));
        // Charset equality compares canonical names, so a selected alias such as "utf8" still
        // checks the UTF-8 row.
        builder.checked(defaultEncoding.equals(selected));
        // check set shared by all encoding entries
        builder.checkSetId(200);
        actions.add(builder.build());

        // reuse
        builder = new GuidedAction.Builder(context)
                .multilineDescription(true)
                .checkSetId(200);

        // One builder is reused. id, title, description and checked are set again on every pass,
        // and build() runs once per entry, so each action keeps its own values.
        for (String name : ENCODING_NAMES) {
            try {
                Charset encoding = Charset.forName(name);
                if (defaultEncoding.equals(encoding)) {
                    // default one is already added!
                    continue;
                }

                charsetsById.put(actionId, encoding);
                builder.id(actionId++);
                builder.title(encoding.displayName());
                builder.description(joinAliases(encoding));
                builder.checked(encoding.equals(selected));
                actions.add(builder.build());
            } catch (UnsupportedCharsetException e) {
                LOG.warn("Charset [{}] is unsupported. Ignore.", name, e);
            }
        }

        // editable entry for a custom encoding name
        GuidedAction.Builder customBuilder = new GuidedAction.Builder(context);
        // 101 lies below the counter's range, and this entry has no check set, so it is never
        // checked together with the charset rows. Its empty edit title means nothing has been
        // entered yet.
        customBuilder.id(CUSTOM_ENCODING_ACTION_ID);
        customBuilder.title(R.string.iptv_setup_epg_encoding_action_custom_title);
        customBuilder.description(R.string.iptv_setup_epg_encoding_action_custom_desc);
        customBuilder.editable(true);
        customBuilder.editTitle("");
        customBuilder.inputType(1);
        actions.add(customBuilder.build());
    }

    /**
     * Creates String of all aliases of {@link Charset} object.
     */
    public static String joinAliases(Charset charset) {
        // The canonical name is left out, and " / " goes only between entries. For example,
        // aliases {"utf8", "unicode-1-1-utf-8"} give "utf8 / unicode-1-1-utf-8" in the set's
        // iteration order, and an empty set gives "".
        Set<String> aliases = charset.aliases();
        Iterator<String> i = aliases.iterator();

        StringBuilder aliasesStr = new StringBuilder();
        while (i.hasNext()) {
            String alias = i.next();
            if (!alias.equals(charset.name())) {
                aliasesStr = aliasesStr.append(aliasesStr.length() > 0 ? " / " : "")
                        .append(alias);
            }
        }
        return aliasesStr.toString();
    }

    @Override
    public final void onGuidedActionClicked(@NonNull GuidedAction action) {
        // A click on the custom entry does nothing here; its result arrives through getEditedActionResult.
        if (action.getId() != CUSTOM_ENCODING_ACTION_ID) {
            // Every row id built in onCreateActions has an entry, so the null fallback occurs only
            // for an id outside the map, and requireNonNull turns that case into an exception.
            Charset charset = charsetsById.get((int) action.getId(), null);
            //noinspection ConstantConditions
            Objects.requireNonNull(charset);

            reportUserAction(UserActionBase.create(
                    getString(R.string.a_setup_encoding_category),
                    getString(R.string.a_setup_event_encoding_selected)));
            // saveResult also pops this step, so a click ends the screen.
            saveResult(charset);
        }
        // in case of the custom entry - do nothing.
    }

    @Override
    public final long getEditedActionResult(@NonNull GuidedAction action) {
        // Null or empty text keeps focus on the current action and saves nothing. Otherwise the
        // typed name is parsed, the row title is replaced by the resulting display name, and the
        // result is saved before NEXT is returned.
        if (action.getEditTitle() != null && action.getEditTitle().length() > 0) {
            Charset encoding = parseCharset(action.getEditTitle().toString());
            action.setTitle(encoding.displayName());

            reportUserAction(UserActionBase.create(
                    getString(R.string.a_setup_encoding_category),
                    getString(R.string.a_setup_event_encoding_edited)));
            saveResult(encoding);
            return GuidedAction.ACTION_ID_NEXT;
        }
        return GuidedAction.ACTION_ID_CURRENT;
    }

    /**
     * An illegal name falls back to the platform default charset without a toast, while an
     * unsupported one shows a toast naming it. For example, "a b" (with a space) is illegal, and
     * "foo" is legal but unsupported; both lead to the default charset being saved.
     */
    public final Charset parseCharset(String encoding) {
        Charset parsedEncoding;
        try {
            parsedEncoding = Charset.forName(encoding);
        } catch (IllegalCharsetNameException e) {
            Analytics.hub().notifyError(e);
            parsedEncoding = Charset.defaultCharset();
        } catch (UnsupportedCharsetException e) {
            LOG.error("Unsupported charset encoding [{}]", encoding, e);
            ToastUtils.showText(requireContext(), getString(R.string.iptv_setup_epg_encoding_custom_unknown, encoding));
            Analytics.hub().notifyError(e);
            parsedEncoding = Charset.defaultCharset();
        }
        return parsedEncoding;
    }

    public final void saveResult(Charset result) {
        Bundle resultData = new Bundle();
        // The key string is the same as RESULT_EXTRA_ENCODING, and the value stored is the
        // canonical name, not the text the user typed.
        resultData.putString("result.string.encoding", result.name());
        FragmentManager fragmentManager = getParentFragmentManager();
        // The key comes from newInstance; if it is missing, an exception is thrown before any
        // result is posted.
        String key = requireArguments().getString("arg.result.key");
        //noinspection ConstantConditions
        Objects.requireNonNull(key);
        // The result is set before popBackStack, so it is posted even though this step is then
        // removed.
        fragmentManager.setFragmentResult(key, resultData);
        fragmentManager.popBackStack();
    }
}
