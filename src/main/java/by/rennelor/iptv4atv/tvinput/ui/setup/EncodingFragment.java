/*
 * Shows a single-choice list of character sets and returns the canonical name of the chosen one to
 * the fragment that opened this step. The arguments carry the current and default names and a
 * title resource. onCreateActions turns them into a default entry, one entry per supported name
 * from the fixed list, and an editable entry for any other name. A click or a completed edit
 * reports an analytics event, sends the result through the target fragment's onActivityResult and
 * pops this step off the back stack. Names that fail to parse fall back to the platform default
 * charset.
 */
package by.rennelor.iptv4atv.tvinput.ui.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;

import core.common.analytics.events.AnalyticsEvent;
import core.common.checks.Checks;
import core.common.crash.CrashReporter;
import core.common.ui.toast.Toasts;

import io.reactivex.subjects.Subject;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncodingFragment extends BaseFragment {

    public static final Logger logger = LoggerFactory.getLogger("EncodingFragment");

    /**
     * Id of the editable entry for a typed name; it lies below CHARSET_BASE, so it cannot clash
     * with the list ids.
     */
    private static final int CUSTOM = 1000;

    /**
     * Id of the default entry; listed charsets follow at 2001, 2002 and so on.
     */
    private static final int CHARSET_BASE = 2000;

    private static final String ARG_CHARSET_NAME = "arg.encoding.encoding.selected";

    private static final String ARG_DEFAULT_CHARSET_NAME = "arg.encoding.encoding.default";

    private static final String ARG_TITLE = "arg.encoding.title";

    /**
     * Result key that holds Charset.name(), the canonical name.
     */
    private static final String EXTRA_CHARSET = "extra.encoding";

    /**
     * The order here is the order shown; names the runtime does not support are skipped when the
     * actions are built.
     */
    @NonNull
    public static final ArrayList<String> charsetNames = new ArrayList<>(
            Arrays.asList("UTF-8",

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

                    "ISO-8859-1", // West Europe
                    "ISO-8859-2", // East Europe
                    "ISO-8859-3", // Southeast Europe
                    "ISO-8859-4", // Scandinavia/Baltic
                    "ISO-8859-5", // Cyrillic
                    "ISO-8859-6", // Arabic
                    "ISO-8859-7", // Greek
                    "ISO-8859-8", // Hebrew

                    "ISO-8859-9", // Turkish
                    "ISO-8859-10", // Nordic
                    "ISO-8859-13", // Baltic Rim
                    "ISO-8859-14", // Celtic
                    "ISO-8859-15", // West Europe

                    "US-ASCII",

                    "macintosh",

                    "Big5",
                    "GBK",
                    "gb18030",

                    "EUC-JP",
                    "EUC-KR",
                    "Shift_JIS",

                    "ISO-2022-JP",
                    "ISO-2022-KR"
            )
    );

    // actionId -> Charset
    public final SparseArray<Charset> charsets = new SparseArray<>(charsetNames.size());

    /**
     * Either name may be null, which later resolves to the platform default charset; title is a
     * string resource id read back in onCreateGuidance.
     */
    public static EncodingFragment newInstance(@Nullable String currentValue, @Nullable String defaultValue, int title) {
        EncodingFragment fragment = new EncodingFragment();
        Bundle args = new Bundle(2);
        args.putString(ARG_CHARSET_NAME, currentValue);
        args.putString(ARG_DEFAULT_CHARSET_NAME, defaultValue);
        args.putInt(ARG_TITLE, title);

        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(@Nullable Bundle savedState) {
        Bundle args = getArguments();
        Checks.checkNotNull(args);
        int title = args.getInt(ARG_TITLE);
        return new GuidanceStylist.Guidance(
                getString(title),
                "",
                getString(R.string.iptv_setup_epg_encoding_breadcrumb),
                requireContext().getDrawable(R.drawable.ic_setup_settings_encoding));
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, @Nullable Bundle savedState) {
        Bundle args = getArguments();
        Checks.checkNotNull(args);
        String currentValue = args.getString(ARG_CHARSET_NAME, null);
        // current only decides which entry starts checked.
        Charset current = parseCharset(currentValue);

        String defaultValue = args.getString(ARG_DEFAULT_CHARSET_NAME, null);
        Charset defaultCharset = parseCharset(defaultValue);

        int action = CHARSET_BASE;
        // The default always comes first at id 2000, even when its name is not in the list.
        charsets.put(action, defaultCharset);

        Context context = requireContext();
        actions.add(new GuidedAction.Builder(context)
                .id((long) action)
                .title(getString(R.string.iptv_setup_epg_encoding_action_default_title, defaultCharset.displayName()))
                .description(describeAliases(defaultCharset))
                .checked(defaultCharset.equals(current))
                .checkSetId(200)
                .build());
        ++action;

        // One builder is reused: shared settings are set once, and id, title, description and
        // check state are overwritten before each build. Check set 200 matches the default entry,
        // so all charset entries form one radio group.
        GuidedAction.Builder builder = new GuidedAction.Builder(context)
                .multilineDescription(true)
                .checkSetId(200);
        for (String charsetName : charsetNames) {
            try {
                Charset charset = Charset.forName(charsetName);
                // The default is skipped here so it appears only once; e.g. with default UTF-8,
                // UTF-16BE takes id 2001.
                if (defaultCharset.equals(charset)) {
                    continue;
                }

                charsets.put(action, charset);
                builder.id((long) action)
                        .title(charset.displayName())
                        .description(describeAliases(charset))
                        .checked(charset.equals(current));
                actions.add(builder.build());
                // The id grows only for entries actually added, so ids stay contiguous from 2000.
                ++action;
            } catch (UnsupportedCharsetException e) {
                // An unsupported name is logged and consumes no id.
                logger.warn("Charset [{}] is unsupported. Ignore.", charsetName, e);
            }
        }

        // Editable entry whose text is handled in onGuidedActionEditedAndProceed, not on click.
        actions.add(new GuidedAction.Builder(context)
                .id((long) CUSTOM)
                .title(R.string.iptv_setup_epg_encoding_action_custom_title)
                .description(R.string.iptv_setup_epg_encoding_action_custom_desc)
                .editable(true)
                .editTitle("")
                .editInputType(InputType.TYPE_CLASS_TEXT)
                .build());
    }

    @Override
    public void onGuidedActionClicked(@NonNull GuidedAction action) {
        int actionId = (int) action.getId();
        // Clicking the custom entry only starts editing, so nothing is returned here.
        if (actionId != CUSTOM) {
            Charset selected = charsets.get(actionId, null);
            // Every non-custom id was put into the map in onCreateActions.
            Checks.checkNotNull(selected);
            reportEvent(R.string.a_setup_event_encoding_selected);
            returnCharset(selected);
        }
    }

    @Override
    public long onGuidedActionEditedAndProceed(@NonNull GuidedAction action) {
        CharSequence text = action.getEditTitle();
        if (text == null || text.length() == 0) {
            // Empty text keeps focus on the edit entry and returns nothing.
            return GuidedAction.ACTION_ID_CURRENT;
        }

        // An unknown name still yields a charset because parseCharset falls back to the platform
        // default; e.g. a misspelled name returns the default charset's name.
        Charset entered = parseCharset(text.toString());
        action.setTitle(entered.displayName());
        reportEvent(R.string.a_setup_event_encoding_edited);
        returnCharset(entered);

        // Returned after popBackStack has already been requested for this step.
        return GuidedAction.ACTION_ID_NEXT;
    }

    /**
     * Calls the target fragment directly; the opener must have set a target, or the check throws.
     * The result is delivered before the back stack pop is requested.
     */
    public final void returnCharset(@NonNull Charset charset) {
        Intent result = new Intent();
        result.putExtra(EXTRA_CHARSET, charset.name());

        Fragment target = getTargetFragment();
        Checks.checkNotNull(target);
        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
        requireFragmentManager().popBackStack();
    }

    /**
     * The event carries only the category and action names, not the charset.
     */
    public final void reportEvent(@StringRes int action) {
        AnalyticsEvent event = AnalyticsEvent.create(
                getString(R.string.a_setup_encoding_category),
                getString(action));

        // Dropped when no lifecycleSubject is set.
        Subject<Object> lifecycleSubject = this.lifecycleSubject;
        if (lifecycleSubject != null) {
            lifecycleSubject.onNext(event);
        }
    }

    @NonNull
    public final Charset parseCharset(@Nullable String charsetName) {
        // Null, from a missing argument, means the platform default.
        if (charsetName == null) {
            return Charset.defaultCharset();
        }
        try {
            return Charset.forName(charsetName);
        } catch (IllegalCharsetNameException e) {
            CrashReporter.getInstance().logException(e);
            return Charset.defaultCharset();
        } catch (UnsupportedCharsetException e) {
            // Unsupported names are logged, shown in a toast and reported; all three failure paths
            // return the platform default.
            logger.error("Unsupported charset encoding [{}]", charsetName, e);
            Toasts.showText(requireContext(),
                    getString(R.string.iptv_setup_epg_encoding_custom_unknown, charsetName), 1);
            CrashReporter.getInstance().logException(e);
            return Charset.defaultCharset();
        }
    }

    @NonNull
    public static String describeAliases(@NonNull Charset charset) {
        // The canonical name is left out and the rest are joined with " / " in the set's iteration
        // order; e.g. two aliases a and b give "a / b", and no aliases give an empty description.
        Set<String> aliases = charset.aliases();
        StringBuilder out = new StringBuilder();
        for (String alias : aliases) {
            if (alias.equals(charset.name())) {
                continue;
            }

            if (out.length() > 0) {
                out.append(" / ");
            }

            out.append(alias);
        }

        return out.toString();
    }
}
