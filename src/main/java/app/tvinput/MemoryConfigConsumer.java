/*
 * Consumer that works on a shared AtomicReference in one of two ways. It either stores an
 * Optional's value there, or null when the Optional is absent, or it acquires an InstallationLock
 * and installs it only if the reference is empty. Kinds 1 and 2 behave the same and ignore the
 * emitted value; kind 0 and every kind above 2 do the store.
 */
package app.tvinput;

import com.google.common.base.Optional;
import by.rennelor.iptv4atv.tvinput.tvcontract.InstallationLock;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.atomic.AtomicReference;

public final class MemoryConfigConsumer implements Consumer {
    public final int kind;
    public final AtomicReference reference;

    public MemoryConfigConsumer(AtomicReference reference, int kind) {
        this.kind = kind;
        this.reference = reference;
    }

    @Override
    public final void accept(Object o) throws InstallationLock.AlreadyLockedException {
        switch (kind) {
            case 0:
                reference.set(((Optional) o).orNull());
                return;
            case 1:
                {
                    InstallationLock lock = InstallationLock.acquire();

                    boolean locked = false;

                    while (!locked) {
                        // compareAndSet fails while the slot is occupied. The loop retries only if
                        // the slot was emptied between that failure and the re-read, and stops as
                        // soon as it sees a non-null holder.
                        locked = reference.compareAndSet(null, lock);
                        if (!locked) {
                            // Another lock is already held.
                            if (reference.get() != null) {
                                break;
                            }
                        }
                    }

                    // locked ends false only when another value already occupied the reference;
                    // the lock acquired above is then not installed.
                    checks.Assertions.assertState("Failed to acquire lock", locked);
                    return;
                }
            case 2:
                {
                    InstallationLock lock = InstallationLock.acquire();

                    boolean locked = false;

                    while (!locked) {
                        locked = reference.compareAndSet(null, lock);
                        if (!locked) {
                            // Another lock is already held.
                            if (reference.get() != null) {
                                break;
                            }
                        }
                    }

                    checks.Assertions.assertState("Failed to acquire lock", locked);
                    return;
                }
            default:
                reference.set(((Optional) o).orNull());
                return;
        }
    }

}
