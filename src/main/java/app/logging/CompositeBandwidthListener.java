package app.logging;

import com.google.android.exoplayer2.upstream.DataSource;

import qa.h_2;
import qa.m_2;

import sb.h1_2;
import sb.z_2;

/**
 * Composite listener that multiplexes supplied transfer listeners.
 */
public final class CompositeBandwidthListener implements m_2 {

    /**
     * Filled once in the constructor, so every callback reaches the same listeners in the same
     * order.
     */
    public final h1_2 listeners;

    /**
     * Listeners are called in the order they are passed here.
     */
    public CompositeBandwidthListener(m_2... listeners) {
        this.listeners = z_2.I(listeners);
    }

    @Override
    public void a(DataSource dataSource, h_2 dataSpec, boolean isNetwork, int bytesTransferred) {
        // All four callbacks fan out the same way: each listener in order, with the same
        // arguments. An exception from one listener stops delivery to the listeners after it.
        sb.a_2 iterator = listeners.listIterator(0);
        while (iterator.hasNext()) {
            ((m_2) iterator.next()).a(dataSource, dataSpec, isNetwork, bytesTransferred);
        }
    }

    @Override
    public void b(DataSource dataSource, h_2 dataSpec, boolean isNetwork) {
        sb.a_2 iterator = listeners.listIterator(0);
        while (iterator.hasNext()) {
            ((m_2) iterator.next()).b(dataSource, dataSpec, isNetwork);
        }
    }

    @Override
    public void c(DataSource dataSource, h_2 dataSpec, boolean isNetwork) {
        sb.a_2 iterator = listeners.listIterator(0);
        while (iterator.hasNext()) {
            ((m_2) iterator.next()).c(dataSource, dataSpec, isNetwork);
        }
    }

    @Override
    public void e(DataSource dataSource, h_2 dataSpec, boolean isNetwork) {
        sb.a_2 iterator = listeners.listIterator(0);
        while (iterator.hasNext()) {
            ((m_2) iterator.next()).e(dataSource, dataSpec, isNetwork);
        }
    }
}
