/*
 * Predicate whose rule depends on kind. Kind 0 negates the delegate's verdict on a stream
 * descriptor. Any other kind tests a Throwable: it accepts every error when there is no delegate
 * and otherwise defers to the delegate.
 */
package app.epg.pipeline;

import app.files.StreamDescriptor;

import app.rx.Backoffs;

import by.rennelor.archive.AutodetectException;
import by.rennelor.iptv4atv.tvinput.tvcontract.epg.EpgStreamHelper$NotEpgException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import io.reactivex.rxjava3.functions.Predicate;

public final class TestPredicate implements Predicate {

    public final Predicate delegate;
    public final int kind;

    public TestPredicate(Predicate delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public boolean test(Object obj) throws Throwable {
        switch (kind) {
            case 0 :
                StreamDescriptor desc = (StreamDescriptor) obj;

                // The delegate is called without a null check in this branch.
                return !delegate.test(desc);

            case 1 :
            default :
                Throwable error = (Throwable) obj;
                int defaultAttempt = Backoffs.DEFAULT_ATTEMPT;
                return delegate == null || delegate.test(error);
        }
    }
}
