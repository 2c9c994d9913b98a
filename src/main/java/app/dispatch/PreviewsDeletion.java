package app.dispatch;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import io.reactivex.rxjava3.functions.Action;

import java.util.List;

/**
 * Kind 0 deletes the preview rows of the given uris in one batch. It must run off the main
 * thread.
 */
public final class PreviewsDeletion implements Action {

    public final int kind;
    public final List uris;

    public PreviewsDeletion(final int kind, final List uris) {
        this.kind = kind;
        this.uris = uris;
    }

    @Override
    public void run() throws TvDao.DeleteException {
        TvDao.deleteBatch(uris);
    }
}
