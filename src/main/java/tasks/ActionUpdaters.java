package tasks;

import androidx.leanback.widget.GuidedAction;
import androidx.work.WorkInfo;

import app.playlist.install.InstallationInfo;

import by.rennelor.iptv4atv.ui.setup.SetupLandingFragment;
import by.rennelor.soltedor.R;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.functions.Consumer;

import prefs.store.CachedPreference;

/**
 * Kind 5 shows the state of the playlist update work (an Optional of WorkInfo.State) on the
 * landing's reload action. While the work is queued or running the action says so and offers a
 * cancel sub-action; otherwise the sub-action is removed and the description is built from the
 * stored installation again. A null action (no installation stored) ignores every state.
 */
public final class ActionUpdaters implements Consumer {

    public final int kind;
    public final SetupLandingFragment fragment;
    public final GuidedAction action;
    public final CachedPreference installation;

    public ActionUpdaters(int kind, SetupLandingFragment fragment, GuidedAction action, CachedPreference installation) {
        this.kind = kind;
        this.fragment = fragment;
        this.action = action;
        this.installation = installation;
    }

    @Override
    public void accept(Object value) {
        if (action == null) {
            return;
        }
        WorkInfo.State state = (WorkInfo.State) ((Optional) value).orNull();
        if (state != null && !state.isFinished()) {
            action.setDescription(fragment.getString(R.string.iptv_setup_landing_update_running_desc));
            GuidedAction cancel = new GuidedAction.Builder(fragment.requireContext())
                    .id(SetupLandingFragment.CANCEL_UPDATE_ID)
                    .title(R.string.iptv_setup_landing_update_cancel_title)
                    .build();
            action.setSubActions(ImmutableList.of(cancel));
        } else {
            action.setSubActions(null);
            InstallationInfo info = (InstallationInfo) ((Optional) installation.get()).orNull();
            if (info != null) {
                fragment.updatePlaylistDescription(action, info);
            }
        }
        fragment.notifyActionChanged(fragment.findActionPositionById(SetupLandingFragment.RELOAD_PLAYLIST_ID));
    }
}
