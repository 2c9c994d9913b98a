package by.rennelor.iptv4atv.tvinput.tvcontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * Only one installation, update or clean-up may write the TV provider at a time; a lock left by a
 * run that never finished is taken over after 30 minutes.
 */
@RunWith(HostTestRunner.class)
public class InstallationLockTest {

    @After
    public void tearDown() {
        InstallationLock.release();
    }

    @Test
    public void secondInstallationWaitsUntilTheFirstReleases() throws Exception {
        InstallationLock.acquire();
        long first = InstallationLock.lockedAt;
        assertNotEquals(0L, first);

        InstallationLock.AlreadyLockedException e =
                assertThrows(InstallationLock.AlreadyLockedException.class, InstallationLock::acquire);
        assertEquals(first, e.lockedAt);
        assertEquals(first, InstallationLock.lockedAt);

        InstallationLock.release();
        InstallationLock.acquire();
        assertNotEquals(0L, InstallationLock.lockedAt);
    }

    @Test
    public void lockOlderThanThirtyMinutesIsTakenOver() throws Exception {
        long now = System.currentTimeMillis();
        InstallationLock.lockedAt = now - TimeUnit.MINUTES.toMillis(29);
        assertThrows(InstallationLock.AlreadyLockedException.class, InstallationLock::acquire);

        InstallationLock.lockedAt = now - TimeUnit.MINUTES.toMillis(31);
        InstallationLock.acquire();
        assertEquals(now, InstallationLock.lockedAt, 60_000);

        // A lock stamped far in the future, as after a clock change, is stale as well.
        InstallationLock.lockedAt = now + TimeUnit.HOURS.toMillis(1);
        InstallationLock.acquire();
        assertEquals(now, InstallationLock.lockedAt, 60_000);
    }
}
