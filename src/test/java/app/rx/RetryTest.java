/*
 * Checks the retry helpers in Backoffs and RetryWhenFunction against RxJava sources that count
 * their own subscriptions. Each resubscription is one attempt, so the subscription counter,
 * together with the attempt numbers the backoff receives, shows how many retries ran and how they
 * were numbered. The backoff used in retry tests records its attempt and returns a delay of 1 to
 * keep the tests quick. Other tests check exponential and capped delays and the arguments they
 * refuse.
 */
package app.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;

import by.rennelor.soltedor.host.HostTestRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sign-in, token fetch and purchase registration are retried with backoff, and the catch-up
 * time-shift source is retried a fixed number of times.
 */
@RunWith(HostTestRunner.class)
public class RetryTest {

    private static final Logger LOG = LoggerFactory.getLogger("RetryTest");

    /**
     * Shared between the source lambdas and the assertions. JUnit creates a fresh instance per
     * test, so it starts at 0.
     */
    private final AtomicInteger subscriptions = new AtomicInteger();
    /**
     * Attempt numbers in the order the retry function passed them to the backoff.
     */
    private final List<Integer> attempts = new ArrayList<>();
    private final Backoffs.Backoff quickBackoff = attempt -> {
        attempts.add(attempt);
        return 1L;
    };

    /** Fails with a new error on each of the first failures subscriptions, then completes. */
    private Completable failing(int failures) {
        // defer reruns the lambda on each subscription, so the counter rises once per attempt. The
        // message carries the count, giving failure 6 on the sixth subscription.
        return Completable.defer(() -> subscriptions.incrementAndGet() <= failures
                ? Completable.error(new IOException("failure " + subscriptions.get()))
                : Completable.complete());
    }

    @Test
    public void signInSucceedsAfterRetriesWithOneBasedAttempts() {
        failing(2).retryWhen(Backoffs.retryFunction(null, quickBackoff, LOG, "auth"))
                .test().awaitDone(5, TimeUnit.SECONDS).assertComplete();

        // Two failures then success means three subscriptions, with backoff asked for attempts 1
        // and 2, numbered from 1.
        assertEquals(3, subscriptions.get());
        assertEquals(List.of(1, 2), attempts);
    }

    @Test
    public void givesUpWithTheSixthErrorAfterFiveRetries() {
        TestObserver<Void> observer = failing(Integer.MAX_VALUE)
                .retryWhen(Backoffs.retryFunction(null, quickBackoff, LOG, "fetch"))
                .test().awaitDone(5, TimeUnit.SECONDS);

        // Five retries are allowed, so the error from the sixth subscription, failure 6, reaches
        // the observer.
        observer.assertError(e -> "failure 6".equals(e.getMessage()));
        assertEquals(6, subscriptions.get());
        assertEquals(List.of(1, 2, 3, 4, 5), attempts);
    }

    @Test
    public void errorRejectedByThePredicateIsNotRetried() {
        // The predicate is false for IOException, and the first error is then delivered with no
        // retry or backoff.
        failing(Integer.MAX_VALUE)
                .retryWhen(Backoffs.retryFunction(e -> !(e instanceof IOException), quickBackoff, LOG, "token"))
                .test().awaitDone(5, TimeUnit.SECONDS).assertError(IOException.class);

        assertEquals(1, subscriptions.get());
        assertTrue(attempts.isEmpty());
    }

    @Test
    public void exponentialDelayGrowsByTheMultiplierWithinTheJitter() {
        ExponentialBackoff backoff = Backoffs.exponentialBackoff(1000, 2.0, 0.5);
        for (int i = 0; i < 50; i++) {
            // Base 1000, multiplier 2, jitter 0.5: attempt 1 is 1000 ± 50%, so 500..1500. Attempt
            // 3 is 1000·2² = 4000 ± 50%, so 2000..6000. The loop repeats because the jitter is
            // random.
            long first = backoff.apply(1);
            long third = backoff.apply(3);
            assertTrue("attempt 1: " + first, first >= 500 && first <= 1500);
            assertTrue("attempt 3: " + third, third >= 2000 && third <= 6000);
        }
    }

    @Test
    public void cappedDelayNeverPassesTheCap() {
        // Attempt 1 still falls in 500..1500. However the jitter falls, attempt 4 returns exactly
        // the 10000 cap.
        CappedBackoff backoff = new CappedBackoff(1000, 6.0, 10_000);
        for (int i = 0; i < 50; i++) {
            long first = backoff.apply(1);
            assertTrue("attempt 1: " + first, first >= 500 && first <= 1500);
            assertEquals(10_000, backoff.apply(4));
        }
    }

    @Test
    public void badBackoffParametersAndAttemptsAreRefused() {
        // Refused: a base of 0, a multiplier of 0.5, jitter of 1.0, and attempt 0, since attempts
        // start at 1.
        Runnable[] bad = {
                () -> Backoffs.exponentialBackoff(0, 2.0, 0.5),
                () -> Backoffs.exponentialBackoff(1000, 0.5, 0.5),
                () -> Backoffs.exponentialBackoff(1000, 2.0, 1.0),
                () -> Backoffs.exponentialBackoff(1000, 2.0, 0.5).apply(0),
        };
        for (int i = 0; i < bad.length; i++) {
            try {
                bad[i].run();
                fail("accepted case " + i);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void catchupSourceIsRetriedThreeTimesThenFails() {
        // Every subscription fails, and its message is numbered by the counter.
        Flowable<Object> source = Flowable.defer(() -> Flowable.error(new IOException("no src " + subscriptions.incrementAndGet())));

        // Three retries after the first try make four subscriptions, and the fourth error, no src
        // 4, is the one delivered.
        source.retryWhen(new RetryWhenFunction(null, 3, LOG, "src", 0))
                .test().awaitDone(5, TimeUnit.SECONDS)
                .assertError(e -> "no src 4".equals(((Throwable) e).getMessage()));
        assertEquals(4, subscriptions.get());
    }

    @Test
    public void catchupSourceRetriesOnlyTheErrorsThePredicateAccepts() {
        // The first error is an IOException, which the predicate accepts. The second is an
        // IllegalStateException, which it rejects, so retrying stops at two subscriptions.
        Single<Object> source = Single.defer(() -> subscriptions.incrementAndGet() == 1
                ? Single.error(new IOException("retry me"))
                : Single.error(new IllegalStateException("final")));

        // Only the absence of values is asserted; the subscription count shows where retrying
        // stopped.
        source.toFlowable()
                .retryWhen(new RetryWhenFunction((io.reactivex.rxjava3.functions.Predicate<Throwable>) e -> e instanceof IOException,
                        3, LOG, "src", 0))
                .test().awaitDone(5, TimeUnit.SECONDS)
                .assertNoValues();
        assertEquals(2, subscriptions.get());
    }
}
