/*
 * RxJava Consumer whose behaviour is picked by kind. Kind 0 takes the value as a Throwable, logs
 * it through the installation flow's logger and then runs onComplete. Any other kind takes the
 * value as an rxpermissions Permission and runs onComplete only for a denied request that still
 * allows a rationale. PermissionChecker uses kind 1 on the final permission result.
 */
package app.install;

import by.rennelor.archive.AutodetectException;
import by.rennelor.iptv.catchup.SrcEvaluateException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingExpiredException;
import by.rennelor.iptv4atv.tvinput.tvcontract.InstallationLock;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.iptv4atv.tvinput.tvcontract.epg.EpgStreamHelper$NotEpgException;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.TvContractLogoUtils$LogoHashUpdateException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

import com.tbruyelle.rxpermissions3.Permission;

public final class InstallProgressHandler implements Consumer {
    public final int kind;
    public final Action onComplete;

    public InstallProgressHandler(Action onComplete, int kind) {
        this.kind = kind;
        this.onComplete = onComplete;
    }

    @Override
    public void accept(Object object) throws Throwable,
        AutodetectException, SrcEvaluateException, 
        RecordingExpiredException, InstallationLock.AlreadyLockedException, 
        TvDao.DeleteException, EpgStreamHelper$NotEpgException, 
        TvContractLogoUtils$LogoHashUpdateException, 
        IOException, NoSuchAlgorithmException {
        // A value of the wrong type for the chosen kind fails with ClassCastException at the cast,
        // before onComplete can run.
        switch (this.kind) {
            case 0: {
                InstallationProgressFlow.logger.error("Installing progress got error\n", (Throwable) object);
                // onComplete runs after the error is logged; anything it throws propagates out of
                // accept.
                this.onComplete.run();
                return;
            }

            default: {
                Permission result = (Permission) object;
                // Other kinds run onComplete only when it is set, result.granted is false and
                // result.shouldShowRequestPermissionRationale is true; any other result is ignored.
                if (this.onComplete != null && !result.granted && result.shouldShowRequestPermissionRationale) {
                    this.onComplete.run();
                }
                return;
            }
        }
    }
}
